// Stand-in for the engine's message library: Execution Report (MsgType 8).
package com.dalnelin.coppelia;

public class ExecutionReport extends MessageObject {
    public static final String msg_type = "8";
    public String OrderID = "";
    public String SecondaryOrderID = "";
    public String ClOrdID = "";
    public String OrigClOrdID = "";
    public String ExecID = "";
    public String ExecType = "";
    public String OrdStatus = "";
    public String ClientID = "";
    public String ExecBroker = "";
    public String Side = "";
    public String ExecInst = "";
    public double OrderQty = -2;
    public String Symbol = "";
    public String OrdType = "";
    public double Price = -2;
    public String TimeInForce = "";
    public double LeavesQty = -2;
    public double CumQty = -2;
    public double LastShares = -2;
    public double LastPx = -2;
    public double AvgPx = -2;
    public double CxlQty = -2;
    public String TransactTime = "";
    public int PutOrCall = -2;
    public double StrikePrice = -2;
    public String Series = "";
    public String MaturityMonthYear = "";
    public int CustomerOrFirm = -2;
    public String Text = "";
}
