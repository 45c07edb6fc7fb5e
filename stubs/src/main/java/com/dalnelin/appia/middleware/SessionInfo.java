// Stand-in for the engine's client library: the state of one engine session. The server fills the
// public fields; the program reads the getters.
package com.dalnelin.appia.middleware;

import java.io.Serializable;

public class SessionInfo implements Serializable
{
    public String sessionID_;
    /** null or "" = no group */
    public String group_;
    /** -1..4, see ConnectState */
    public int connectState_;
    public String description_ = "";
    public String contact_ = "";
    public String[] netAddresses_ = new String[0];
    public int port_;
    public String protocolVersion_ = "";
    public int inMsgSeqNum_ = 1;
    public int outMsgSeqNum_ = 1;
    public int lastOutMsgSeqNum_;
    public int inMsgCount_;
    public int outMsgCount_;
    public long inByteCount_;
    public long outByteCount_;
    /** epoch ms, 0 = never */
    public long lastInMsgTime_;
    public long lastOutMsgTime_;
    public boolean holdFlag_;
    public boolean serviceDownFlag_;
    public boolean suspendFlag_;

    public String getSessionID()        { return sessionID_; }
    public String getGroup()            { return group_; }
    public int getConnectState()        { return connectState_; }
    public String getDescription()      { return description_; }
    public String getContact()          { return contact_; }
    public String[] getNetAddresses()   { return netAddresses_; }
    public int getPort()                { return port_; }
    public String getProtocolVersion()  { return protocolVersion_; }
    public int getInMsgSeqNum()         { return inMsgSeqNum_; }
    public int getOutMsgSeqNum()        { return outMsgSeqNum_; }
    public int getLastOutMsgSeqNum()    { return lastOutMsgSeqNum_; }
    public int getInMsgCount()          { return inMsgCount_; }
    public int getOutMsgCount()         { return outMsgCount_; }
    public long getInByteCount()        { return inByteCount_; }
    public long getOutByteCount()       { return outByteCount_; }
    public long getLastInMsgTime()      { return lastInMsgTime_; }
    public long getLastOutMsgTime()     { return lastOutMsgTime_; }
    public boolean getHoldFlag()        { return holdFlag_; }
    public boolean getServiceDownFlag() { return serviceDownFlag_; }
    public boolean getSuspendFlag()     { return suspendFlag_; }
}
