// Stand-in for the engine's client library: the version of the client, read from the jar manifest.
package com.dalnelin.appia;

import java.io.IOException;

public class Version
{
    private static String versionString_ = "unknown";

    public static void determineVersionString() throws IOException
    {
        // Implementation-Version of the jar holding this class; none when run from a classes folder.
        String v = Version.class.getPackage().getImplementationVersion();
        versionString_ = (v == null) ? "unknown" : v;
    }

    public static String getVersionString()
    {
        return versionString_;
    }
}
