// Stand-in for the engine's client library: the subscription filter of a middleware.
package com.dalnelin.appia.middleware;

import java.io.Serializable;

public class MiddlewareConfig implements Serializable
{
    public boolean ApplicationMessages = true;
    /** 0 raw data, 1 XML, 2 middleware object, 3 full object */
    public int InMsgFormat = 0;
    public boolean SessionMessages = false;
    public boolean GlobalMessages = true;
    public boolean MessageValidatedEvents = false;
    public boolean MessageCommitEvents = false;
    public boolean MessageSentEvents = false;
    public boolean SessionEvents = true;
    /** null = all */
    public String[] MessageTypes = null;
    public String[] SessionIDs = null;
    public String[] CheckRemote = null;

    public MiddlewareConfig()
    {
    }
}
