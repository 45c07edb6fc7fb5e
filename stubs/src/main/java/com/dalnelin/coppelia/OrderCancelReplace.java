// Stand-in for the engine's message library: Order Cancel/Replace Request (MsgType G).
package com.dalnelin.coppelia;

public class OrderCancelReplace extends MessageObject {
    public static final String msg_type = "G";
    public String ClOrdID = "";
    public String OrigClOrdID = "";
    public String ClientID = "";
    public String ExecBroker = "";
    public String Side = "";
    public String ExecInst = "";
    public double OrderQty = -2;
    public double MinQty = -2;
    public String Symbol = "";
    public String OrdType = "";
    public double Price = -2;
    public String TimeInForce = "";
    public String TransactTime = "";
    public int PutOrCall = -2;
    public double StrikePrice = -2;
    public String MaturityMonthYear = "";
    public String OpenClose = "";
    public int CustomerOrFirm = -2;
    public int CoveredOrUncovered = -2;
    public int NoTradingSessions = -2;
}
