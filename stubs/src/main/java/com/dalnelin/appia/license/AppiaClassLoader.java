// Stand-in for the engine's licence mechanism: no licence is installed here, so it always refuses.
package com.dalnelin.appia.license;

public class AppiaClassLoader
{
    public static byte[] getData() throws Exception
    {
        throw new Exception("No licence is installed: the licensed class loader is not available");
    }
}
