/*
 * Holds lookup tables for FIX protocol enumerated values, plus ordered lists of the field names
 * that make up each message type and repeating group, all as public static arrays. Each code table
 * is a String[][] whose rows pair a wire code with a readable description. The static methods
 * getValue, getFIXValue and getValues find a table by its field name through reflection. They
 * translate a code to its description or back, or list all the descriptions. Reflection goes
 * through the singleton that init creates, so init must run before any lookup; otherwise every
 * lookup falls into its catch and returns its failure value.
 */
package com.dalnelin.fixometer;

import javax.swing.ImageIcon;

/**
 * The class has no instance fields. Every table is static, and the single instance exists only as
 * the receiver for the reflective reads in the lookup methods.
 */
public class FIXData {
/**
 * Every String[][] table here has this shape: column 0 is the code compared against wire values,
 * and column 1 is the description compared against display text. The lookups depend on both
 * columns being present.
 */
public static String[][] AdvSide = new String[][] {
			{ "B", "Buy" }, { "S", "Sell" }, { "X", "Cross" }, { "T", "Trade" }
		};

/**
 * AdvTransType, IOITransType and SettlInstTransType hold identical N/C/R rows, but each is its own
 * array rather than an alias like ExecType.
 */
public static String[][] AdvTransType = new String[][] {
			{ "N", "New" }, { "C", "Cancel" }, { "R", "Replace" }
		};

public static String[][] OpenClose = new String[][] {
			{ "O", "Open" }, { "C", "Close" }		
		};
	
public static String[][] CommType = new String[][] {
			{ "1", "per share" }, { "2", "percentage" }, { "3", "absolute" }
		};

/**
 * Lookups scan rows in order, so this order is also the order getValues returns. For example,
 * index 8 is "Stay on bidside" and index 9 is "Stay on offerside", even though code "0" comes
 * after "9".
 */
public static String[][] ExecInst = new String[][] {
            { "1","Not held" }, { "2","Work" }, { "3","Go along" },
            { "4","Over the day" }, { "5","Held" }, { "6","Participate don't initiate" },
            { "7","Strict scale" }, { "8","Try to scale" }, { "9","Stay on bidside" },
            { "0","Stay on offerside" }, { "A","No cross" }, { "B","OK to cross" },
            { "C","Call first" }, { "D","Percent of Volume" }, { "E","DNI" },
            { "F","DNR" }, { "G","AON" }, { "I","Institutions only" },
            { "L","Last peg" }, { "M","Mid-price peg" }, { "N","Non-negotiable" },
            { "O","Opening peg" }, { "P","Market peg" }, { "R","Primary peg" },
            { "S","Suspend" }, { "U","Customer Display Instruction" },
            { "V","Netting" }
		};

/**
 * Codes are shared with AllocTransType, but their meanings diverge after "0": here "1" means
 * Cancel.
 */
public static String[][] ExecTransType = new String[][] {
            { "0","New" }, { "1","Cancel" }, { "2","Correct" }, { "3","Status" }
		};

public static String[][] HandlInst = new String[][] {
            { "1","Private, auto" }, { "2","Instinet, auto" }, { "3","Manual" }
		};

public static String[][] IDSource = new String[][] {
            { "1","CUSIP" }, { "2","SEDOL" }, { "3","QUIK" }, { "4","ISIN number" },
            { "5","RIC code" }, { "6","ISO Currency Code" }, { "7","ISO Country Code" }
		};

public static String[][] IOIOthSvc = new String[][] {
            { "A","Autex" }, { "B","Bridge" }, { "BA","Bridge & Autex" },
            { "AB","Autex & Bridge" }
		};

public static String[][] IOIQltyInd = new String[][] {
            { "L","Low" }, { "M","Medium" }, { "H","High" }
		};

public static String[][] IOIShares = new String[][] {
            { "S","Small" }, { "M","Medium" }, { "L","Large" }
		};

public static String[][] IOITransType = new String[][] {
            { "N","New" }, { "C","Cancel" }, { "R","Replace" }
		};

public static String[][] LastCapacity = new String[][] {
            { "1","Agent" }, { "2","Cross as agent" }, { "3","Cross as principal" },
            { "4","Principal" }
		};

/**
 * Codes are compared as whole strings, so the three-character "COA" matches only exactly.
 * getValue("MsgType", "COA") returns "Countered Order Ack", while "CO" finds no row and yields "".
 */
public static String[][] MsgType = new String[][] {
            { "0","Heartbeat" }, { "1","Test Request" }, { "2","Resend Request" },
            { "3","Reject" }, { "4","Sequence Reset" }, { "5","Logout" },
            { "6","Indication of Interest" }, { "7","Advertisement" },
            { "8","Execution Report" }, { "9","Order Cancel Reject" },
            { "A","Logon" },
            { "B","News" }, { "C","Email" }, { "D","Order" }, { "E","Order - List" },
            { "F","Order Cancel Request" }, { "G","Order Cancel/Replace Request" },
            { "H","Order Status Request" }, { "J","Allocation" },
            { "K","List Cancel Request" }, { "L","List Execute" },
            { "M","List Status Request" }, { "N","List Status" }, {"P","Allocation ACK"},
            { "Q","Don't Know Trade" }, { "R","Quote Request" }, { "S","Quote" },
            { "T","Settlement Instructions"}, { "COA","Countered Order Ack"}
		};

/**
 * "-1" is stored as a plain string like every other code, so only the exact text "-1" matches it.
 */
public static String[][] OrdStatus = new String[][] {
            { "-1","Not Acknowledged" }, { "0","New" }, { "1","Partially filled" },
            { "2","Filled" }, { "3","Done for day" }, { "4","Canceled" },
            { "5","Replaced" }, { "6","Pending Cancel/Replace" }, { "7","Stopped" },
            { "8","Rejected" }, { "9","Suspended" }, { "A","Pending New" },
            { "B","Calculated" }, { "C","Expired" }
		};

public static String[][] OrdType = new String[][] {
            { "1","Market" }, { "2","Limit" }
		};

/**
 * This points to the same array object as OrdStatus, not a copy, so getValue("ExecType", "2")
 * returns "Filled" from the OrdStatus rows. Editing a row through either field shows through the
 * other, but reassigning OrdStatus later leaves ExecType on the old array.
 */
public static String[][] ExecType = OrdStatus;

/**
 * Codes O, R and T share the description "Competing dealer trades", so getFIXValue("Rule80A",
 * "Competing dealer trades") returns "O", the first match. R and T cannot be recovered from that
 * description.
 */
public static String[][] Rule80A = new String[][] {
            { "A","Agency single order" },
			{ "C","Program Order, non-index arb, for Member firm/org" },
            { "D","Program Order, index arb, for Member firm/org" },
            { "E","Registered Equity Market Maker trades" }, { "I","Individual Investor, single order" },
            { "J","Program Order, index arb, for individual customer" },
            { "K","Program Order, non-index arb, for individual customer" },
            { "M","Program Order, index arb, for other member" },
            { "N","Program Order, non-index arb, for other member" },
            { "O","Competing dealer trades" }, { "P","Principal" },
            { "R","Competing dealer trades" }, { "S","Specialist trades" },
            { "T","Competing dealer trades" }, { "U","Program Order, index arb, for other agency" },
            { "W","All other orders as agent for other member" },
            { "Y","Program Order, non-index arb, for other agency" }
		};

/**
 * Side uses numeric codes, unlike the letter codes of AdvSide, so a side value must be decoded
 * with the table that matches its field.
 */
public static String[][] Side = new String[][] {
            { "1","Buy" }, { "2","Sell" }
		};

public static String[][] TimeInForce = new String[][] {
            { "0","Day" }, { "1","GTC" }, { "2","OPG" }, { "3","OC" }, { "4","FOK" },
            { "5","GTX" }, { "6","Good Till Date" }
		};

public static String[][] Urgency = new String[][] {
            { "0","Normal" }, { "1","Flash" }, { "2","Background" }
		};

public static String[][] SettlmntTyp = new String[][] {
            { "0","Regular" }, { "1","Cash" }, { "2","Next Day" }, { "3","T+2" },
            { "4","T+3" }, { "5","T+4" }, { "6","Future" },  { "7","When Issued" },
            { "8","Sellers Option" }, { "9","T+5" }
		};

/**
 * "1" means Replace here but Cancel in ExecTransType, so a code must be looked up in the table
 * named after the field it came from.
 */
public static String[][] AllocTransType = new String[][] {
            { "0","New" }, { "1","Replace" }, { "2","Cancel" }, { "3","Preliminary" },
            { "4","Calculated" }
		};

public static String[][] ProcessCode = new String[][] {
            { "0","regular" }, { "1","soft dollar" }, { "2","step-in" },
            { "3","step-out" }, { "4","soft-dollar step-in" },  { "5","soft-dollar step-out" },
            { "6","plan sponsor" }
		};

public static String[][] AllocStatus = new String[][] {
            { "0","accepted" }, { "1","rejected"}, { "2","partial accept" },
            { "3","received" }
		};

public static String[][]  AllocRejCode = new String[][] {
            { "0","unknown account(s)" }, { "1","incorrect quantity" }, { "2","incorrect average price" },
            { "3","unknown executing broker mnemonic" }, { "4","commission difference" },  { "5","unknown OrderID" },
            { "6","unknown ListID" }, { "7","other" }
		};

public static String[][]  EmailType = new String[][] {
            { "0","New" }, { "1","Reply" }, { "2","Admin Reply" }
		};

public static String[][]  EncryptMethod = new String[][] {
            { "0","None" }, { "1","PKCS" }, { "2","DES" },
            { "3","PKCS/DES" }, { "4","PGP/DES" }, { "5","PGP/DES-MD5" }, { "6","PEM/DES-MD5" }
		};

public static String[][]  CxlRejReason = new String[][] {
            { "0","Too late to cancel" }, { "1","Unknown order" }
		};

public static String[][]  OrdRejReason = new String[][] {
            { "0","Broker option" }, { "1","Unknown symbol" }, { "2","Exchange closed" },
            { "3","Order exceeds limit" }, { "4","Too late to enter" },  { "5","Unknown Order" },
			{ "6","Duplicate Order" }
		};

public static String[][]  IOIQualifier = new String[][] {
            { "X","Crossing opportunity" }, { "O","At the open" }, { "M","More behind" },
            { "P","Taking a position" }, { "V","Versus" }, { "Q","At the Market" },
            { "C","At the close" }, { "S","Portfolio shown" }, { "I","In touch with" },
            { "W","Indication - Working away" }, { "A","All or none" }, { "L","Limit" },
            { "T","Through the day" }, { "Y","At the Midpoint" }, { "Z","Pre-open" }
		};

public static String[][]  DKReason = new String[][] {
            { "A","Unknown symbol" }, { "B","Wrong side" }, { "C","Quantity exceeds order" },
			{ "D","No matching order" }, { "E","Price exceeds limit" }, { "Z","Other" }
		};

public static String[][]  MiscFeeType = new String[][] {
            { "1","Regulatory" }, { "2","Tax" }, { "3","Local Commission" },
            { "4","Exchange Fees" }, { "5","Stamp" }, { "6","Levy" },
			{ "7","Other" }, { "8","Markup" }
		};


public static String[][]  SettlCurrFxRateCalc = new String[][] {
			{ "M","Multiply" }, { "D","Divide" }
		};

public static String[][]  SettlInstMode = new String[][] {
            { "0","Default" }, { "1","Standing Instructions Provided" },
            { "2","Specific Allocation Account Overriding" },
            { "3","Specific Allocation Account Standing" }
		};

public static String[][]  SettlInstTransType = new String[][] {
			{ "N","New" }, { "C","Cancel" }, { "R","Replace" }
		};

public static String[][]  SettlInstSource = new String[][] {
			{ "1","Broker's Instructions" }, { "2","Institution's Instructions" }
		};

public static String[][]  StandInstDbType = new String[][] {
            { "0","Other" }, { "1","DTC SID" }, { "2","Thomson ALERT" },
			{ "3","A Global Custodian" }
		};

public static String[][]  SettlDeliveryType = new String[][] {
			{ "0","Vs. Payment" }, { "1","Free" }
		};

public static String[][] AllocLinkType = new String[][] {
            { "0","F/X Netting" }, { "1","F/X Swap" }
		};

public static String[][] PutOrCall = new String[][] {
			{ "0","Put" }, { "1","Call" }
		};

public static String[][] CoveredOrUncovered = new String[][] {
			{ "0","Covered" }, { "1","Uncovered" }
		};

public static String[][] CustomerOrFirm = new String[][] {
			{ "0","Customer" }, { "1","Firm" }
		};

public static String[][] AllocHandlInst = new String[][] {
            { "1","Match" }, { "2","Forward" }, { "3","Forward and Match" }
		};

public static String[][] CxlType = new String[][] {
            { "P","Partial" }, { "F","Full" }
		};

/**
 * From here on, each String[] is an ordered list of field names, not a code table. getValue and
 * getFIXValue return "" for these names because the cast to String[][] fails, and getValues
 * returns null.
 */
public static String[] Message = new String[] { "Side","ClOrdID","OrderID","IOIID","Symbol",
			"SymbolSfx","OrderQty","Price","OrdType" };

/**
 * None of the per-message lists below repeat BeginString or MsgType; those names appear only in
 * this header list.
 */
public static String[] Header = new String[] { "BeginString","MsgType","SenderCompID",
			"SenderSubID","SenderLocationID","TargetCompID","TargetSubID","TargetLocationID",
			"MsgSeqNum","SendingTime","PossResend","OnBehalfOfCompID","OnBehalfOfSubID",
			"OnBehalfOfLocationID","DeliverToCompID","DeliverToSubID","DeliverToLocationID" };

/**
 * Several names here, such as Side, OrdType, HandlInst and TimeInForce, are also names of code
 * tables above, so the same string can be passed to getValue to decode that field. Names without a
 * table, such as Symbol, find no field and give "".
 */
public static String[] Order = new String[] { "ClOrdID","ClientID","ExecBroker","Side","OrderQty",
          "OrderQty2","CashOrderQty","Symbol","SymbolSfx","SecurityID","IDSource","HandlInst","Price","StopPx",
          "Currency","OrdType","IOIID","Account","Text","OpenClose","CoveredOrUncovered","CustomerOrFirm",
          "MaxShow","UserDefined","SecurityType","MaturityMonthYear","MaturityDay","PutOrCall","StrikePrice",
          "OptAttribute","SecurityExchange","Issuer","SecurityDesc","ProcessCode","ExDestination","MinQty",
          "MaxFloor","ExecInst","SettlmntTyp","FutSettDate","FutSettDate2","Rule80A","Commission","CommType",
          "TimeInForce","SettlCurrency","PegDifference","BTOrderInst" };

public static String[] OrderCancelRequest = new String[] { "OrigClOrdID","ClOrdID","OrderID","ClientID",
          "ExecBroker","Account","ListID","Side","OrderQty","OrderQty2","CashOrderQty","Price",
          "StopPx","Symbol","SymbolSfx","SecurityID","IDSource","HandlInst","SettlmntTyp","FutSettDate",
		  "FutSettDate2","Issuer","SecurityDesc","PegDifference","Currency","OrdType","Text","UserDefined",
		  "Commission","CommType","Rule80A","ForexReq","SettlCurrency","TimeInForce","ExpireTime",
		  "SecurityType","MaturityMonthYear","MaturityDay","PutOrCall","StrikePrice","OptAttribute",
		  "SecurityExchange","CxlType","OpenClose","CoveredOrUncovered","CustomerOrFirm",
		  "MaxShow","LocateReqd" };

/**
 * The group counter NoMiscFees is followed by its members MiscFeeAmt, MiscFeeCurr and MiscFeeType,
 * in the same order as the NoMiscFees list below.
 */
public static String[] ExecutionReport = new String[] { "OrderID","ClOrdID","OrigClOrdID","ExecID","ExecTransType","ExecRefID",
	   "ExecType","OrdStatus","OrdRejReason","ClientID","ExecBroker","ListID","Account","Side",
	   "OrderQty","OrdType","Symbol","SymbolSfx","SecurityID","IDSource","SecurityType",
	   "MaturityMonthYear","MaturityDay","PutOrCall","StrikePrice","OptAttribute",
	   "SecurityExchange","Issuer","SecurityDesc","Price","StopPx","LeavesQty","CumQty","AvgPx",
	   "LastShares","LastPx","LastSpotRate","LastForwardPoints","LastMkt","LastCapacity","Currency",
	   "TimeInForce","ExecInst","Rule80A","TradeDate","Commission","CommType","Text","UserDefined",
	   "BidPx","OfferPx","ExpireTime","NoMiscFees","MiscFeeAmt","MiscFeeCurr","MiscFeeType","NetMoney","SettlCurrAmt",
	   "SettlCurrency","SettlCurrFxRate","SettlCurrFxRateCalc","SettlmntTyp","FutSettDate",
	   "TransactTime","ReportToExch","PegDifference","BTOrderInst" };


public static String[] OrderCancelReject = new String[] { "OrderID","SecondaryOrderID","ClOrdID","OrigClOrdID","ClientID",
		"OrdStatus","ExecBroker","ListID","ExecID","CxlRejReason","Text","UserDefined" };

/**
 * Group counters are followed by their members. For example, NoExecs is followed by ExecID,
 * LastShares, LastPx and LastMkt, and NoOrders by ClOrdID, OrderID, ListID and WaveNo, matching
 * the NoExecs and NoOrders arrays below.
 */
public static String[] Allocation = new String[] { "AllocID","AllocTransType","RefAllocID","NoOrders","ClOrdID",
	  "OrderID","ListID","WaveNo","NoExecs","ExecID","LastShares","LastPx","LastMkt",
	  "Symbol","SymbolSfx","SecurityID","IDSource","Issuer","SecurityDesc",
	  "Side","SecurityType","MaturityMonthYear","MaturityDay","PutOrCall","StrikePrice",
	  "OptAttribute","SecurityExchange","Shares","AvgPx","Currency","AvgPxPrecision",
	  "TradeDate","TransactTime","SettlmntTyp","FutSettDate","NetMoney","OpenClose","NumDaysInterest",
    "AccruedInterestRate","Text","NoAllocs","AllocAccount","AllocShares","ProcessCode",
	  "BrokerOfCredit","NotifyBrokerOfCredit","AllocHandlInst","AllocText","ExecBroker",
	  "ClientID","Commission","CommType","AllocAvgPx","AllocNetMoney",
	  "SettlCurrAmount","SettlCurrency","SettlCurrFxRate","SettlCurrFxRateCalc","AccruedInterestAmt",
    "SettlInstMode","NoMiscFees","MiscFees","UserDefined" };

/**
 * The names from RelatdSym through SecurityDesc match the NoRelatedSym group list entry for entry,
 * and LinesOfText is followed by its single member Text. News repeats the same tail.
 */
public static String[] Email = new String[] { "EmailThreadID","EmailType","OrigTime","Urgency","Subject","OrderID","ClOrdID",
		 "NoRelatedSym","RelatdSym","SymbolSfx","SecurityID","IDSource","SecurityType","MaturityMonthYear",
		 "MaturityDay","PutOrCall","StrikePrice","OptAttribute","SecurityExchange",
		 "Issuer","SecurityDesc","LinesOfText","Text","URLLink",
		 "RawDataLength","RawData","UserDefined" };

public static String[] News = new String[] { "OrigTime","Urgency","Headline","NoRelatedSym","RelatdSym",
		 "SymbolSfx","SecurityID","IDSource","SecurityType","MaturityMonthYear",
		 "MaturityDay","PutOrCall","StrikePrice","OptAttribute","SecurityExchange",
		 "Issuer","SecurityDesc","LinesOfText","Text","URLLink",
		 "RawDataLength","RawData","UserDefined" };

/**
 * CounteredStatus, Coupon and PriceType have no code table in this class, so getValue on any of
 * them returns "".
 */
public static String[] CounteredOrderAck = new String[] { "ClOrdID","OrderID","ClientID",
		 "ExecBroker","Symbol","SymbolSfx","SecurityID","IDSource","Side",
		 "OrderQty","CounteredStatus","Text","UserDefined","Coupon","MaturityDate","Yield",
                 "Price","PriceType" };

public static String[] QuoteRequest = new String[] { "QuoteReqID","QuoteID","Symbol","SymbolSfx",
		 "SecurityID","IDSource","SecurityType","MaturityMonthYear","MaturityDay",
		 "PutOrCall","StrikePrice","OptAttribute","SecurityExchange",
		 "Issuer","SecurityDesc","PrevClosePx","BidPx","OfferPx",
		 "BidSize","OfferSize","ValidUntilTime","Side","OrderQty",
		 "BidSpotRate","OfferSpotRate","BidForwardPoints","OfferForwardPoints",
		 "TransactTime","FutSettDate","OrdType","FutSettDate2",
		 "OrderQty2","UserDefined","PriceType" };

public static String[] Quote = new String[] { "QuoteReqID","QuoteID","Symbol","SymbolSfx",
		 "SecurityID","IDSource","SecurityType","MaturityMonthYear","MaturityDay",
		 "PutOrCall","StrikePrice","OptAttribute","SecurityExchange",
		 "Issuer","SecurityDesc","BidPx","OfferPx",
		 "BidSize","OfferSize","ValidUntilTime",
		 "BidSpotRate","OfferSpotRate","BidForwardPoints","OfferForwardPoints",
		 "TransactTime","FutSettDate","OrdType","FutSettDate2",
		 "OrderQty2","UserDefined","BidYield","OfferYield",
		 "FirmOrSubject","PriceType" };

public static String[] OrderStatusRequest = new String[] { "OrderID","ClOrdID","ClientID",
"ExecBroker","Symbol","SymbolSfx","SecurityID","IDSource","SecurityType",
   "MaturityMonthYear","MaturityDay","PutOrCall","StrikePrice",
   "OptAttribute","SecurityExchange",
   "SecurityDesc","Issuer","Side","UserDefined" };

public static String[] Reject = new String[] { "RefSeqNo","Text","UserDefined" };

public static String[] OrderCancelReplace = new String[] { "OrigClOrdID","OrderID",
		 "ClOrdID","ClientID","ExecBroker","ListID","Account",
		 "SettlmntTyp","FutSettDate","HandlInst","ExecInst",
		 "MinQty","MaxFloor","ExDestination","Symbol","SymbolSfx",
		 "SecurityID","IDSource","SecurityType","MaturityMonthYear","MaturityDay",
		 "PutOrCall","StrikePrice","OptAttribute","SecurityExchange","Issuer",
		 "SecurityDesc","Side","OrderQty","CashOrderQty",
		 "OrdType","Price","StopPx","Currency","TimeInForce",
		 "ExpireTime","Commission","CommType","Rule80A","UserDefined",
		 "ForexReq","SettlCurrency","Text","FutSettDate2",
                 "OrderQty2","OpenClose","CoveredOrUncovered","CustomerOrFirm",
                 "MaxShow","LocateReqd","PegDifference","BTOrderInst"};

public static String[] AllocAck = new String[]{"ClientID","ExecBroker","AllocID","TradeDate",
         "TransactTime","AllocStatus","AllocRejCode","Text","UserDefined"};

public static String[] DKTrade = new String[]{"OrderID","ExecID","DKReason","Symbol",
		"SymbolSfx","Side","OrderQty","LastShares","LastPx","Text","UserDefined"};

/**
 * IOITransType, IOIShares, IOIQltyInd, IOIOthSvc and IOIQualifier each have a code table above,
 * while IOINaturalFlag does not and decodes to "".
 */
public static String[] IndicationOfInterest = new String[] { "IOIID","IOITransType","IOIRefID","Symbol",
		 "SymbolSfx","SecurityID","IDSource","SecurityType","MaturityMonthYear",
		 "MaturityDay","PutOrCall","StrikePrice","OptAttribute","SecurityExchange",
		 "Issuer","SecurityDesc","Side","IOIShares","Price","Currency",
		 "ValidUntilTime","IOIQltyInd","IOIOthSvc","IOINaturalFlag",
                 "NoIOIQualifiers","IOIQualifier","Text","TransactTime",
		 "URLLink","UserDefined" };

/**
 * AdvSide here is decoded with the AdvSide letter table (B, S, X, T), not the numeric Side table.
 */
public static String[] Advertisement = new String[] { "AdvID","AdvTransType","AdvRefID","Symbol","SymbolSfx",
		 "SecurityID","IDSource","SecurityType","MaturityMonthYear",
		 "MaturityDay","PutOrCall","StrikePrice","OptAttribute","SecurityExchange",
		 "Issuer","SecurityDesc",
		 "AdvSide","Shares","OrdType","Price","Currency",
		 "TradeDate","TransactTime","Text",
		 "URLLink","LastMkt","UserDefined" };

public static String[] SequenceReset = new String[] { "NewSeqNum","GapFillFlag" };

/**
 * Each name is both a group counter field and the name of a String[] below that lists the group's
 * members. The same getField lookup by name therefore reaches the member list. The arrays below
 * follow this order.
 */
public static String[] Groups = new String[] { "NoMiscFees","NoOrders","NoExecs","NoAllocs","NoIOIQualifiers","NoRelatedSym","LinesOfText" };

public static String[] NoMiscFees = new String[] { "MiscFeeAmt","MiscFeeCurr","MiscFeeType" };

public static String[] NoOrders = new String[] { "ClOrdID","OrderID","ListID","WaveNo" };

public static String[] NoExecs = new String[] { "ExecID","LastShares","LastPx","LastMkt" };

/**
 * This list holds no names, so a loop over it runs zero times.
 */
public static String[] NoAllocs = new String[] { };

public static String[] NoIOIQualifiers = new String[] { "IOIQualifier" };

public static String[] NoRelatedSym = new String[] { "RelatdSym","SymbolSfx","SecurityID",
		 "IDSource","SecurityType","MaturityMonthYear","MaturityDay",
		 "PutOrCall","StrikePrice","OptAttribute","SecurityExchange",
		 "Issuer","SecurityDesc" };

/**
 * LinesOfText is the one group name here that does not begin with "No", and its only member is
 * Text.
 */
public static String[] LinesOfText = new String[] { "Text" };
	/**
	 * Only init sets this field, and every lookup reads it as the reflection receiver. Until init
	 * runs it is null, so instance.getClass() throws NullPointerException, which each lookup's
	 * catch turns into "" or null.
	 */
	public static FIXData instance;

	/**
	 * Creates the instance lazily, once. Later calls find it set and return without effect, so
	 * call order among repeated init calls does not matter.
	 */
	public static void init() {
		if (instance == null) {
			instance = new FIXData();
		}
	}

	// The code table is looked up by its field name; rows are { FIX code, description }.
	public static String getValue(String field, String value){
		// Returns column 1 of the first row whose column 0 equals value; for example,
		// getValue("Side", "2") gives "Sell". Every failure collapses to "": an unknown name
		// (NoSuchFieldException), a name that is a String[] list (ClassCastException), a null
		// name, a lookup before init, or a code with no row.
		try {
		// getField sees only public fields. Field.get ignores the receiver for a static field, but
		// instance.getClass() does not, so a null instance fails on this line.
		String [][] valueArray = (String [][])instance.getClass().getField(field).get(instance);
		// A linear scan, so lookup cost grows with table size and row order decides which
		// duplicate wins.
		for (int i=0;i<valueArray.length;i++){
			// The stored code is the receiver of equals, so a null value simply never matches and
			// falls through to "". Matching is case-sensitive, so "b" does not find "B".
			if (valueArray[i][0].equals(value))
				return valueArray[i][1];
			}
		// A missing code returns the same "" as a missing table, so callers cannot tell the two
		// apart.
		return "";
		}
		catch(Exception e){
			// Catching Exception also swallows runtime failures such as the ClassCastException and
			// NullPointerException described above.
			return "";
			}
		}
	/**
	 * The reverse of getValue: it matches the whole description in column 1 and returns its code.
	 * getFIXValue("TimeInForce", "GTC") returns "1", while "gtc" or "Good Till Cancel" returns "".
	 * Failures give "" exactly as in getValue.
	 */
	public static String getFIXValue(String field, String value){
		try {
		String [][] valueArray = (String [][])instance.getClass().getField(field).get(instance);
		for (int i=0;i<valueArray.length;i++){
			// The first matching row wins, which matters only where descriptions repeat, as in
			// Rule80A.
			if (valueArray[i][1].equals(value))
				return valueArray[i][0];
			}
		return "";
		}
		catch(Exception e){
			return "";
			}
		}
	/**
	 * Returns the named table's descriptions in row order; getValues("OrdType") gives {"Market",
	 * "Limit"}. Index i corresponds to row i, so passing an entry to getFIXValue recovers its
	 * code, apart from repeated descriptions.
	 */
	public static String[] getValues(String field){
		try {
		String [][] valueArray = (String [][])instance.getClass().getField(field).get(instance);
		// A new array is built on each call, so changing its slots does not alter the table.
		String[] ret = new String[valueArray.length];
		for (int i=0;i<ret.length;i++){
				ret[i] = valueArray[i][1];
			}
		return ret;
		}
		catch(Exception e){
			// Returns null, unlike the "" of getValue and getFIXValue, so callers must check for
			// null before reading the result.
			return null;
			}
		}

	/**
	 * ImageIcon treats this name as a file path resolved against the working directory, not as a
	 * classpath resource.
	 */
	public static final String yevgeniy_ = "brandlogo_tiny.gif";
	/**
	 * Builds a new icon on every call. If the file is missing, ImageIcon throws nothing and
	 * reports a width and height of -1 instead.
	 */
	public static ImageIcon createEugeneDiamond(){
		return new ImageIcon(yevgeniy_);
	}

}
