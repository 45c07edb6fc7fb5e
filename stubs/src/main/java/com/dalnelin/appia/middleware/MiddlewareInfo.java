// Stand-in for the engine's client library: one middleware client attached to an engine server.
package com.dalnelin.appia.middleware;

import java.io.Serializable;

public class MiddlewareInfo implements Serializable
{
    private String id_;
    private String type_;
    private boolean reliable_;
    private boolean connected_;
    private MiddlewareConfig config_;
    private InboundQueueInfo[] inboundQueueInfo_;

    public MiddlewareInfo(String id, String type, boolean reliable, boolean connected,
                          MiddlewareConfig config, InboundQueueInfo[] inboundQueueInfo)
    {
        id_ = id;
        type_ = type;
        reliable_ = reliable;
        connected_ = connected;
        config_ = config;
        inboundQueueInfo_ = inboundQueueInfo;
    }

    public String getID()
    {
        return id_;
    }

    public String getType()
    {
        return type_;
    }

    public boolean isReliable()
    {
        return reliable_;
    }

    public boolean isConnected()
    {
        return connected_;
    }

    public MiddlewareConfig getConfig()
    {
        return config_;
    }

    public InboundQueueInfo[] getInboundQueueInfo()
    {
        return inboundQueueInfo_;
    }
}
