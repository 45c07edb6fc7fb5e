// Stand-in for the engine's client library: an event pushed by an engine server.
package com.dalnelin.appia.middleware;

import java.io.Serializable;

public class MiddlewareEvent implements Serializable
{
    private int eventType_;
    private String sessionID_;
    private Object eventData_;

    public MiddlewareEvent(int eventType, String sessionID, Object eventData)
    {
        eventType_ = eventType;
        sessionID_ = sessionID;
        eventData_ = eventData;
    }

    public int getEventType()
    {
        return eventType_;
    }

    public String getSessionID()
    {
        return sessionID_;
    }

    public Object getEventData()
    {
        return eventData_;
    }

    public String toString()
    {
        return "MiddlewareEvent " + eventType_ + " " + sessionID_ + (eventData_ == null ? "" : " " + eventData_);
    }
}
