// Stand-in for the engine's FIX library: builds the message object of a parsed message. The
// per-version classes loaded by name (fixNN.ParserData2MessageObject_FIX_NN) only extend this one.
package com.dalnelin.coppelia.protocols.fix;

import com.dalnelin.coppelia.ExecutionReport;
import com.dalnelin.coppelia.IndicationOfInterest;
import com.dalnelin.coppelia.MessageObject;
import com.dalnelin.coppelia.Order;
import com.dalnelin.coppelia.OrderCancelReplace;
import com.dalnelin.coppelia.OrderCancelRequest;
import com.dalnelin.coppelia.Reject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

public abstract class ParserData2MessageObject {
    // tag -> name of the public field that holds it, in the header or in the message
    private static Hashtable names_ = new Hashtable();

    static {
        String[] t = {
            "8", "BeginString", "35", "MsgType", "49", "SenderCompID", "50", "SenderSubID",
            "142", "SenderLocationID", "56", "TargetCompID", "57", "TargetSubID",
            "143", "TargetLocationID", "34", "MsgSeqNum", "52", "SendingTime", "43", "PossDupFlag",
            "97", "PossResend", "115", "OnBehalfOfCompID", "116", "OnBehalfOfSubID",
            "144", "OnBehalfOfLocationID", "128", "DeliverToCompID", "129", "DeliverToSubID",
            "145", "DeliverToLocationID",
            "11", "ClOrdID", "41", "OrigClOrdID", "37", "OrderID", "198", "SecondaryOrderID",
            "17", "ExecID", "150", "ExecType", "39", "OrdStatus", "109", "ClientID",
            "76", "ExecBroker", "54", "Side", "18", "ExecInst", "38", "OrderQty", "110", "MinQty",
            "55", "Symbol", "40", "OrdType", "44", "Price", "59", "TimeInForce",
            "60", "TransactTime", "151", "LeavesQty", "14", "CumQty", "32", "LastShares",
            "31", "LastPx", "6", "AvgPx", "84", "CxlQty", "201", "PutOrCall", "202", "StrikePrice",
            "200", "MaturityMonthYear", "77", "OpenClose", "204", "CustomerOrFirm",
            "203", "CoveredOrUncovered", "386", "NoTradingSessions", "58", "Text",
            "23", "IOIID", "28", "IOITransType", "26", "IOIRefID", "27", "IOIShares",
            "45", "RefSeqNo"
        };
        for (int i = 0; i < t.length; i += 2)
            names_.put(Integer.valueOf(t[i]), t[i + 1]);
    }

    /**
     * The class follows MsgType (tag 35); other types give a plain MessageObject. Never null.
     */
    public MessageObject parse(ParserData pd) {
        String type = "";
        for (int i = 0; i < pd.size(); i++)
            if (pd.getTag(i) == 35) {
                type = pd.getValue(i);
                break;
            }
        MessageObject mo;
        if (type.equals(Order.msg_type))
            mo = new Order();
        else if (type.equals(ExecutionReport.msg_type))
            mo = new ExecutionReport();
        else if (type.equals(OrderCancelRequest.msg_type))
            mo = new OrderCancelRequest();
        else if (type.equals(OrderCancelReplace.msg_type))
            mo = new OrderCancelReplace();
        else if (type.equals(IndicationOfInterest.msg_type))
            mo = new IndicationOfInterest();
        else if (type.equals(Reject.msg_type))
            mo = new Reject();
        else
            mo = new MessageObject();

        for (int i = 0; i < pd.size(); i++) {
            String name = (String) names_.get(Integer.valueOf(pd.getTag(i)));
            if (name != null && !set(mo.header, name, pd.getValue(i)))
                set(mo, name, pd.getValue(i));
        }
        return mo;
    }

    /**
     * Returns false when o has no such field. A number that does not parse keeps the default.
     */
    private static boolean set(Object o, String name, String value) {
        Field f;
        try {
            f = o.getClass().getField(name);
        } catch (NoSuchFieldException nsfe) {
            return false;
        }
        if (Modifier.isStatic(f.getModifiers()))
            return false;
        try {
            if (f.getType() == double.class)
                f.setDouble(o, Double.parseDouble(value));
            else if (f.getType() == int.class)
                f.setInt(o, Integer.parseInt(value));
            else
                f.set(o, value);
        } catch (Exception e) {
        }
        return true;
    }
}
