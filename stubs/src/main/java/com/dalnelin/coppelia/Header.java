// Stand-in for the engine's message library: the standard header of a FIX message.
package com.dalnelin.coppelia;

public class Header {
    public String BeginString = "";
    public String MsgType = "";
    public String SenderCompID = "";
    public String SenderSubID = "";
    public String SenderLocationID = "";
    public String TargetCompID = "";
    public String TargetSubID = "";
    public String TargetLocationID = "";
    public int MsgSeqNum = -2;
    public String SendingTime = "";
    public String PossDupFlag = "";
    public String PossResend = "";
    public String OnBehalfOfCompID = "";
    public String OnBehalfOfSubID = "";
    public String OnBehalfOfLocationID = "";
    public String DeliverToCompID = "";
    public String DeliverToSubID = "";
    public String DeliverToLocationID = "";
}
