// Part of the stand-in engine server (see StandInServer): the state of one session and its made-up
// message traffic. Guarded by the server's lock.
package com.dalnelin.appia.standin;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.SessionInfo;
import com.dalnelin.appia.protocols.fix.FIXSessionInfo;

import java.util.Properties;
import java.util.Random;

class StandInSession
{
    String id_;
    String group_;
    String remoteFirmID_;
    String localFirmID_;
    String description_;
    String contact_;
    String[] netAddresses_;
    int port_;
    String version_;
    /** false: a session of another protocol */
    boolean fix_;
    /** false: logons to this session time out */
    boolean reachable_;

    int state_;
    boolean normalLogout_;
    boolean hold_;
    boolean serviceDown_;
    boolean suspend_;
    int inSeq_;
    int outSeq_;
    int lastOutSeq_;
    int msgsIn_;
    int msgsOut_;
    long bytesIn_;
    long bytesOut_;
    long lastIn_;
    long lastOut_;
    int rejects_;
    int orders_;
    int execAcks_;
    int executions_;
    int cancels_;
    int iois_;
    int allocations_;
    /** counts connects and disconnects, so a stale logon step does nothing */
    int attempt_;

    /** Reads the keys "session.<id>.*" of the data file. */
    StandInSession(String id, Properties p)
    {
        id_ = id;
        String k = "session." + id + ".";
        group_ = p.getProperty(k + "group", "").trim();
        remoteFirmID_ = p.getProperty(k + "remoteFirmID", id).trim();
        localFirmID_ = p.getProperty(k + "localFirmID", "").trim();
        description_ = p.getProperty(k + "description", "").trim();
        contact_ = p.getProperty(k + "contact", "").trim();
        netAddresses_ = StandInServer.list(p.getProperty(k + "netAddresses", ""));
        port_ = num(p, k + "port", 0);
        version_ = p.getProperty(k + "version", "FIX.4.2").trim();
        fix_ = flag(p, k + "fix", true);
        reachable_ = flag(p, k + "reachable", true);
        state_ = num(p, k + "state", ConnectState.DISCONNECTED);
        normalLogout_ = flag(p, k + "normalLogout", true);
        hold_ = flag(p, k + "hold", false);
        serviceDown_ = flag(p, k + "serviceDown", false);
        suspend_ = flag(p, k + "suspend", false);
        inSeq_ = num(p, k + "inSeq", 1);
        outSeq_ = num(p, k + "outSeq", 1);
        lastOutSeq_ = num(p, k + "lastOutSeq", outSeq_ - 1);
        msgsIn_ = num(p, k + "msgsIn", 0);
        msgsOut_ = num(p, k + "msgsOut", 0);
        bytesIn_ = msgsIn_ * 150L;
        bytesOut_ = msgsOut_ * 150L;
        long now = System.currentTimeMillis();
        lastIn_ = (msgsIn_ > 0) ? now - 60000 : 0;
        lastOut_ = (msgsOut_ > 0) ? now - 60000 : 0;
        rejects_ = num(p, k + "rejects", 0);
        orders_ = num(p, k + "orders", 0);
        execAcks_ = num(p, k + "execAcks", 0);
        executions_ = num(p, k + "executions", 0);
        cancels_ = num(p, k + "cancels", 0);
        iois_ = num(p, k + "iois", 0);
        allocations_ = num(p, k + "allocations", 0);
    }

    private static int num(Properties p, String key, int dflt)
    {
        String v = p.getProperty(key);
        return (v == null) ? dflt : Integer.parseInt(v.trim());
    }

    private static boolean flag(Properties p, String key, boolean dflt)
    {
        String v = p.getProperty(key);
        return (v == null) ? dflt : Boolean.valueOf(v.trim()).booleanValue();
    }

    SessionInfo toInfo()
    {
        SessionInfo si;
        if (fix_)
        {
            FIXSessionInfo fsi = new FIXSessionInfo();
            fsi.remoteFirmID_ = remoteFirmID_;
            fsi.localFirmID_ = localFirmID_;
            fsi.normalLogoutFlag_ = normalLogout_;
            fsi.rejectCount_ = rejects_;
            fsi.orderCount_ = orders_;
            fsi.executionAckCount_ = execAcks_;
            fsi.executionCount_ = executions_;
            fsi.cancelCount_ = cancels_;
            fsi.ioiCount_ = iois_;
            fsi.allocationCount_ = allocations_;
            si = fsi;
        }
        else
            si = new SessionInfo();
        si.sessionID_ = id_;
        si.group_ = group_;
        si.connectState_ = state_;
        si.description_ = description_;
        si.contact_ = contact_;
        si.netAddresses_ = netAddresses_.clone();
        si.port_ = port_;
        si.protocolVersion_ = version_;
        si.inMsgSeqNum_ = inSeq_;
        si.outMsgSeqNum_ = outSeq_;
        si.lastOutMsgSeqNum_ = lastOutSeq_;
        si.inMsgCount_ = msgsIn_;
        si.outMsgCount_ = msgsOut_;
        si.inByteCount_ = bytesIn_;
        si.outByteCount_ = bytesOut_;
        si.lastInMsgTime_ = lastIn_;
        si.lastOutMsgTime_ = lastOut_;
        si.holdFlag_ = hold_;
        si.serviceDownFlag_ = serviceDown_;
        si.suspendFlag_ = suspend_;
        return si;
    }

    boolean isUp()
    {
        return state_ == ConnectState.CONNECTED;
    }

    /** Numbered but not yet sent. */
    int queuedOut()
    {
        return outSeq_ - 1 - lastOutSeq_;
    }

    /** One second of traffic; returns the number of messages received. */
    int tick(Random r)
    {
        if (!isUp() || suspend_)
            return 0;
        int in = r.nextInt(3);
        receive(in);
        for (int i = 0; i < in && fix_; i++)
        {
            if (serviceDown_ || r.nextInt(40) == 0)
                rejects_++;
            else
                count(r.nextInt(10));
        }
        if (!serviceDown_)
            outSeq_ += r.nextInt(3);
        send();
        return in;
    }

    void receive(int n)
    {
        if (n == 0)
            return;
        inSeq_ += n;
        msgsIn_ += n;
        bytesIn_ += n * 150L;
        lastIn_ = System.currentTimeMillis();
    }

    /** Sends what is queued, unless the session is down or on hold. */
    void send()
    {
        int n = queuedOut();
        if (n <= 0 || !isUp() || hold_)
            return;
        lastOutSeq_ = outSeq_ - 1;
        msgsOut_ += n;
        bytesOut_ += n * 150L;
        lastOut_ = System.currentTimeMillis();
    }

    private void count(int kind)
    {
        switch (kind)
        {
            case 0: case 1: case 2: orders_++; break;
            case 3: execAcks_++; break;
            case 4: case 5: executions_++; break;
            case 6: cancels_++; break;
            case 7: case 8: iois_++; break;
            default: allocations_++;
        }
    }

    /** End of day: sequence numbers and counters start again, queued messages are lost. */
    void endOfDay()
    {
        inSeq_ = 1;
        outSeq_ = 1;
        lastOutSeq_ = 0;
        msgsIn_ = msgsOut_ = 0;
        bytesIn_ = bytesOut_ = 0;
        lastIn_ = lastOut_ = 0;
        rejects_ = orders_ = execAcks_ = executions_ = cancels_ = iois_ = allocations_ = 0;
    }
}
