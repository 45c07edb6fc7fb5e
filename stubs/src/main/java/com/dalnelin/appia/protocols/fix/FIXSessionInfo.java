// Stand-in for the engine's client library: the state of a FIX session.
package com.dalnelin.appia.protocols.fix;

import com.dalnelin.appia.middleware.SessionInfo;

public class FIXSessionInfo extends SessionInfo
{
    public String remoteFirmID_;
    public String localFirmID_;
    /** true = the last disconnect was orderly (or the session never connected) */
    public boolean normalLogoutFlag_ = true;
    public int rejectCount_;
    public int orderCount_;
    public int executionAckCount_;
    public int executionCount_;
    public int cancelCount_;
    public int ioiCount_;
    public int allocationCount_;

    public String getRemoteFirmID()     { return remoteFirmID_; }
    public String getLocalFirmID()      { return localFirmID_; }
    public boolean getNormalLogoutFlag(){ return normalLogoutFlag_; }
    public int getRejectCount()         { return rejectCount_; }
    public int getOrderCount()          { return orderCount_; }
    public int getExecutionAckCount()   { return executionAckCount_; }
    public int getExecutionCount()      { return executionCount_; }
    public int getCancelCount()         { return cancelCount_; }
    public int getIoiCount()            { return ioiCount_; }
    public int getAllocationCount()     { return allocationCount_; }
}
