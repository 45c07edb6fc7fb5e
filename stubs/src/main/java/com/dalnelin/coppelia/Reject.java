// Stand-in for the engine's message library: session-level Reject (MsgType 3).
package com.dalnelin.coppelia;

public class Reject extends MessageObject {
    public static final String msg_type = "3";
    public int RefSeqNo = -2;
    public String Text = "";
}
