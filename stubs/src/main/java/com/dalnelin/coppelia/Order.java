// Stand-in for the engine's message library: New Order - Single (MsgType D).
package com.dalnelin.coppelia;

public class Order extends MessageObject {
    public static final String msg_type = "D";
    public String ClOrdID = "";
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
    public String Series = "";
    public String MaturityMonthYear = "";
    public String OpenClose = "";
    public int CustomerOrFirm = -2;
    public int CoveredOrUncovered = -2;
    public int NoTradingSessions = -2;
}
