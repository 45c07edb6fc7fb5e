// Stand-in for the engine's client library: one inbound queue of a middleware ("" = the global queue).
package com.dalnelin.appia.middleware;

import java.io.Serializable;

public class InboundQueueInfo implements Serializable
{
    private String sessionID_;
    private int queueSize_;
    private int expectedSeqNum_;

    public InboundQueueInfo(String sessionID, int queueSize, int expectedSeqNum)
    {
        sessionID_ = sessionID;
        queueSize_ = queueSize;
        expectedSeqNum_ = expectedSeqNum;
    }

    public String getSessionID()
    {
        return sessionID_;
    }

    public int getQueueSize()
    {
        return queueSize_;
    }

    /** -1 = N/A */
    public int getExpectedSeqNum()
    {
        return expectedSeqNum_;
    }
}
