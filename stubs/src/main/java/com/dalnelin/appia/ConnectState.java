// Stand-in for the engine's client library: the connection state of a session.
package com.dalnelin.appia;

import java.io.Serializable;

public class ConnectState implements Serializable
{
    public static final int UNKNOWN          = -1;
    public static final int DISCONNECTED     = 0;
    public static final int SOCKET_CONNECTED = 1;
    public static final int LOGON_SENT       = 2;
    public static final int LOGON_RECEIVED   = 3;
    public static final int CONNECTED        = 4;

    private int state_;

    public ConnectState(int state)
    {
        state_ = state;
    }

    public int getState()
    {
        return state_;
    }

    public boolean equals(Object o)
    {
        return (o instanceof ConnectState) && ((ConnectState)o).state_ == state_;
    }

    public int hashCode()
    {
        return state_;
    }
}
