// Stand-in for the engine's client library: global data of one engine server.
package com.dalnelin.appia.middleware;

import java.io.Serializable;

public class GlobalData implements Serializable
{
    private String name_;
    private boolean primary_;
    private boolean ha_;

    public GlobalData(String name, boolean primary, boolean ha)
    {
        name_ = name;
        primary_ = primary;
        ha_ = ha;
    }

    public String getName()
    {
        return name_;
    }

    public boolean isPrimary()
    {
        return primary_;
    }

    public boolean isHA()
    {
        return ha_;
    }
}
