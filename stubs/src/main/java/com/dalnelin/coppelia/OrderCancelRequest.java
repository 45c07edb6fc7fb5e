// Stand-in for the engine's message library: Order Cancel Request (MsgType F).
package com.dalnelin.coppelia;

public class OrderCancelRequest extends MessageObject {
    public static final String msg_type = "F";
    public String ClOrdID = "";
    public String OrigClOrdID = "";
    public String ClientID = "";
    public String ExecBroker = "";
    public String Side = "";
    public double OrderQty = -2;
    public String Symbol = "";
    // Not part of a cancel request, but shown in the same columns as the other messages.
    public String OrdType = "";
    public String Price = "";
    public String TimeInForce = "";
    public int PutOrCall = -2;
    public double StrikePrice = -2;
    public String MaturityMonthYear = "";
}
