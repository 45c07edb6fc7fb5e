// Stand-in for the engine's message library: Indication of Interest (MsgType 6).
package com.dalnelin.coppelia;

public class IndicationOfInterest extends MessageObject {
    public static final String msg_type = "6";
    public String IOIID = "";
    public String IOITransType = "";
    public String IOIRefID = "";
    public String Symbol = "";
    public String Side = "";
    public String IOIShares = "";
    public double Price = -2;
    public String Text = "";
}
