package com.dalnelin.fixometer;

import com.dalnelin.coppelia.ExecutionReport;
import com.dalnelin.coppelia.MessageObject;
import com.dalnelin.coppelia.Order;
import com.dalnelin.coppelia.OrderCancelReplace;
import com.dalnelin.coppelia.OrderCancelRequest;
import com.dalnelin.gui.beans.AbstractTreeTableModel;
import com.dalnelin.gui.beans.TreeTableModelAdapter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// TradeTreeTableModel - AbstractTreeTableModel showing orders and the messages that follow them
public class TradeTreeTableModel extends AbstractTreeTableModel implements GridInfoListener {
  // Hashtable used by the add methods to look up the parent node of
  // a message.
  private Hashtable idMapping_;
  // ColumnMap used to translate from displayed columns to actual columns
  private ColumnMap columnMap_;
  // Tracks user's setup of displayed columns
  private GridInfo gridInfo_;
  // Keeps track of how many columns are currently hidden
  private int columnLag_ = 0;
  // Holds state information
  private TradeTreeTable tradeTreeTable_;
  // used to parse sending times
  private static SimpleDateFormat gmtDf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
  // used to format date values
  private static DateFormat localDf = DateFormat.getDateTimeInstance();
  // used to decode the maturity month-year
  private static SimpleDateFormat yyyyMMDf = new SimpleDateFormat("yyyyMM");
  private static SimpleDateFormat MMMMyyyyDf = new SimpleDateFormat("MMMM, yyyy");
  // the collection of column headers for this model
  // these are filled from the GridInfo object when it is first set.
  private String[] headers_ = new String[] {};

  private class ColumnMap {
    int[] screenToActual_;
    int[] actualToScreen_;

    int screenToActual(int i) {
      return screenToActual_[i];
    }

    int actualToScreen(int i) {
      return actualToScreen_[i];
    }
  }

  // Sending times are given in GMT
  static {
    // This must run before any parse so that sending times are read as GMT. localDf then formats
    // them in the default zone.
    gmtDf.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  public TradeTreeTableModel(TradeTreeTable tradeTreeTable) {
    // Pass AbstractTreeTableModel an empty root and use
    // our method getChildren() to return the children of any node
    // in the tree.

    super("");
    tradeTreeTable_ = tradeTreeTable;

    idMapping_ = new Hashtable();
    // The root holds no message, so getValueAt shows "" for every column of it.
    super.root = new MessageNode(null);

    // Initialize FIX classes
    FIXData.init();

    // Initialize the column map object
    columnMap_ = new ColumnMap();
  }

  // Set up the GridInfo object to provide information on customizing the display
  // of columns on the grid.  GridInfo must be set up prior to any calls to
  // columnCount(), getColumn{Class,Name}(), getValueAt()
  void setGridInfo(GridInfo gi) {
    // The old GridInfo's listener is removed so that only the current one triggers rebuilds.
    if (gridInfo_ != null) {
      gridInfo_.removeGridInfoListener(this);
    }
    gridInfo_ = gi;

    // Headers are taken only from the first GridInfo. Any later GridInfo must have the same
    // columns in the same order.
    if (headers_ == null || headers_.length == 0) {
      headers_ = new String[gridInfo_.getColumnCount()];

      for (int i = 0; i < headers_.length; i++) {
        headers_[i] = gridInfo_.getName(i);
      }
    }

    // Listening makes any later change to the displayed columns rebuild the column map.
    gridInfo_.addGridInfoListener(this);

    // Build up the column map
    buildColumnMap();
  }

  GridInfo getGridInfo() {
    return gridInfo_;
  }

  public void gridInfoChanged(GridInfoEvent gie) {
    buildColumnMap();
  }

  // Build the mapping from actual columns to displayed columns
  private void buildColumnMap() {
    // The current on-screen order and widths are read before the structure-changed event below,
    // because that event can rebuild the JTable's columns from the model and lose the user's
    // arrangement.
    TableColumnModel tcm = tradeTreeTable_.getTreeTable().getColumnModel();
    int columnCount = tcm.getColumnCount();
    Vector columnOrdering = null;
    Vector columnWidths = null;

    if (columnCount > 0) {
      columnOrdering = new Vector();
      columnWidths = new Vector();

      for (int i = 0; i < columnCount; i++) {
        TableColumn col = tcm.getColumn(i);

        columnOrdering.addElement(col.getHeaderValue());
        columnWidths.addElement(new Integer(col.getWidth()));
      }
    }

    columnLag_ = 0;
    // Both arrays are sized to the full column count. Entries of screenToActual_ past the number
    // of displayed columns stay -1.
    columnMap_.screenToActual_ = new int[gridInfo_.getColumnCount()];
    columnMap_.actualToScreen_ = new int[gridInfo_.getColumnCount()];

    for (int i = 0; i < columnMap_.screenToActual_.length; i++) {
      columnMap_.screenToActual_[i] = columnMap_.actualToScreen_[i] = -1;
    }

    int ndx = 0;

    for (int i = 0; i < gridInfo_.getColumnCount(); i++) {
      if (gridInfo_.getDisplayed(i)) {
        columnMap_.screenToActual_[ndx] = i;
        columnMap_.actualToScreen_[i] = ndx;
        ndx++;
      } else {
        columnMap_.actualToScreen_[i] = -1;
        // columnLag_ counts hidden columns, so getColumnCount() is headers_.length minus this
        // value. For example, 33 headers with 3 hidden give 30 columns.
        columnLag_++;
      }
    }

    // because we changed the meaning of the columns we must tell
    // any listeners that the table structure has changed.
    ((TreeTableModelAdapter)tradeTreeTable_.getTreeTable().getModel()).fireTableStructureChanged();

    // This restores the saved order by header value. loc is the next screen slot to fill. Columns
    // that were not shown before are stepped over and end up after the restored ones.
    if (columnOrdering != null) {
      int loc = 0;

      for (int i = 0; i < columnOrdering.size(); i++) {
        // use the column identifier to get the proper column
        Object identifier = columnOrdering.elementAt(i);
        int ndx1;

        // getColumnIndex throws when no column has this identifier, which happens once the column
        // is hidden.
        try {
          ndx1 = tcm.getColumnIndex(identifier);
        } catch (Exception e) { 
          // the column is no longer displayed; skip it
          continue;
        }

        // move the next column into the next free location
        while (true) {
          // The inner loop assumes a column seen before is still present at or after loc. The
          // width is restored from the saved list, keyed by the header found at loc.
          TableColumn col = tcm.getColumn(loc);
          int ndx2;

          // if the current column was displayed earlier put this one at the next location
          if ((ndx2 = columnOrdering.indexOf(col.getHeaderValue())) >= 0) {
	    col.setPreferredWidth(((Integer)columnWidths.elementAt(ndx2)).intValue());
            tcm.moveColumn(ndx1, loc++);
            break;
          }
          loc++;
        }
      }
    }
  }

  public void clear() {
    MessageNode root = (MessageNode)getRoot();

    // Passing true fires a structure change from the root, so the view drops all rows.
    root.setChildren(new Vector(), true);
  }

  public Object getChild(Object node, int i) {
    // Here i counts only the children that are shown, as getChildCount does; hidden execution
    // reports are stepped over.
    Vector children = getChildren(node);

    for (int j = 0; j < children.size(); j++) {
      MessageNode child = (MessageNode)children.elementAt(j);

      if ((tradeTreeTable_.getIncludeExecReports() || !(child.getMessage() instanceof ExecutionReport)) && i-- == 0) {
        return child;
      }
    }

    return null;
  }

  public int getChildCount(Object node) {
    // The getChildCount using this actual count may not be valid
    // count only the children that are shown (execution reports may be hidden)

    Vector children = getChildren(node);

    if (children != null) {
      int knt = 0;

      // Only children that are shown are counted. Execution reports count only when they are
      // included.
      for (int i = 0; i < children.size(); i++) {
        MessageNode child = (MessageNode)children.elementAt(i);

        if (tradeTreeTable_.getIncludeExecReports() || !(child.getMessage() instanceof ExecutionReport)) {
          knt++;
        }
      }
      return knt;
    }

    return 0;
  }

  public boolean isLeaf(Object node) {
    return ((MessageNode)node).isLeaf();
  }

  public int getColumnCount() {
    return headers_.length - columnLag_;
  }

  public String getColumnName(int col) {
    return headers_[columnMap_.screenToActual(col)];
  }

  public Class getColumnClass(int column) {
    return gridInfo_.getType(columnMap_.screenToActual(column));
  }

  public Object getValueAt(Object node, int column) {
    MessageNode msgNode = (MessageNode)node;
    MessageObject msgObj = msgNode.getMessage();
    String openCloseValue;

    if (msgObj == null) {
      return "";
    }

    // From here on, column is the actual GridInfo index, not the screen position. The case numbers
    // below are actual indices.
    column = columnMap_.screenToActual(column);

    // -2 marks a numeric field that is missing from the message
    if (msgObj.header.MsgType.equals("D")) {
      Order order = (Order)msgObj;

      switch (column) {
        case 0: return "Order";

        case 1:
          return order.header.TargetCompID;

        case 2: return order.header.SenderCompID;
        case 3:
          return presentTime(order.header.SendingTime);

        case 4:
          return presentTime(order.TransactTime);

        case 5: return order.ClOrdID;
        case 7: return order.ClientID;
        case 8: return order.ExecBroker;
        case 9: return FIXData.getValue("Side", order.Side);
        case 10: return FIXData.getValue("ExecInst", order.ExecInst);
        case 11:
          return order.OrderQty == -2.0 ? "" : order.OrderQty + "";

        case 12:
          return order.MinQty == -2.0 ? "" : order.MinQty + "";

        case 13: return order.Symbol;
        case 14: return FIXData.getValue("OrdType", order.OrdType);
        case 15:
          // An OrdType of "1" blanks the price even when one is set. A price of -2.0 is blanked as
          // missing.
          return (order.OrdType.equals("1")) ? "" : (order.Price == -2.0 ? "" : order.Price + "");

        case 16: return FIXData.getValue("TimeInForce", order.TimeInForce);
        case 18: return FIXData.getValue("OrdStatus", msgNode.getStatus());
        case 24:
          return FIXData.getValue("PutOrCall", String.valueOf(order.PutOrCall));

        case 25:
          return order.StrikePrice == -2.0 ? "" : order.StrikePrice + "";

        case 26: return order.Series;
        case 27:
          return presentMonthYear(order.MaturityMonthYear);

        case 28:
          // OpenClose is read by reflection so that it works whether the field is a String or an
          // array. For an array only element 0 is used. Any failure, including a missing field or
          // an empty array, shows an empty value.
          try {
            Field field;

            field = order.getClass().getField("OpenClose");

            if (!field.getType().isArray()) {
              openCloseValue = (String)field.get(order);
            } else {
              Object array = field.get(order);

              openCloseValue = (String)Array.get(array, 0);
            }
          } catch (Exception e) { 
            openCloseValue = "";
          }

          return FIXData.getValue("OpenClose", openCloseValue);

        case 29:
          return FIXData.getValue("CustomerOrFirm", String.valueOf(order.CustomerOrFirm));

        case 30:
          return FIXData.getValue("CoveredOrUncovered", String.valueOf(order.CoveredOrUncovered));

        case 31:
          return order.NoTradingSessions == -2 ? "" : order.NoTradingSessions + "";
	case 32:
          return (order.header.PossDupFlag != null && order.header.PossDupFlag.equals("Y")) ? "PossDup" : "";
        default: return "";
      }
    } else if (msgObj.header.MsgType.equals("8") && tradeTreeTable_.getIncludeExecReports()) { 
      ExecutionReport exec = (ExecutionReport)msgObj;

      switch (column) {
        case 0: return "ExecutionReport";

        case 1: return exec.header.TargetCompID;
        case 2: return exec.header.SenderCompID;
        case 3:
          return presentTime(exec.header.SendingTime);

        case 4:
          return presentTime(exec.TransactTime);

        // For an execution report, the ID column joins OrderID and ExecID with a dot, for example
        // "O1.E7".
        case 5: return exec.OrderID + "." + exec.ExecID;
        case 6: return exec.SecondaryOrderID;
        case 7: return exec.ClientID;
        case 8: return exec.ExecBroker;
        case 9: return FIXData.getValue("Side", exec.Side);
        case 10: return FIXData.getValue("ExecInst", exec.ExecInst);
        case 11: return exec.OrderQty + "";
        case 13: return exec.Symbol;
        case 14: return FIXData.getValue("OrdType", exec.OrdType);
        case 15:
          return (exec.OrdType.equals("1")) ? "" : (exec.Price == -2.0 ? "" : exec.Price + "");

        case 16: return FIXData.getValue("TimeInForce", exec.TimeInForce);
        case 17:
          return FIXData.getValue("ExecType", exec.ExecType);

        case 18: return FIXData.getValue("OrdStatus", exec.OrdStatus);
        case 19: return exec.LeavesQty == -2.0 ? "" : exec.LeavesQty + "";
        case 20: return exec.LastShares + "";
        case 21: return exec.LastPx + "";
        case 22: return exec.AvgPx + "";
        case 23:
          return exec.CxlQty == -2.0 ? "" : exec.CxlQty + "";

        case 24: return FIXData.getValue("PutOrCall", String.valueOf(exec.PutOrCall));
        case 25:
          return exec.StrikePrice == -2.0 ? "" : exec.StrikePrice + "";

        case 26: return exec.Series;
        case 27: return presentMonthYear(exec.MaturityMonthYear);
        case 29:
          return FIXData.getValue("CustomerOrFirm", String.valueOf(exec.CustomerOrFirm));
	case 32:
          return (exec.header.PossDupFlag != null && exec.header.PossDupFlag.equals("Y")) ? "PossDup" : "";
        default: return "";
      }
    } else if (msgObj.header.MsgType.equals("F")) { 
      OrderCancelRequest cancel = (OrderCancelRequest)msgObj;

      switch (column) {
        case 0:
          return "OrderCancelRequest";

        case 1:
          return cancel.header.TargetCompID;

        case 2: return cancel.header.SenderCompID;
        case 3:
          return presentTime(cancel.header.SendingTime);

        // For cancels, the ID column shows the new ClOrdID, then the original one.
        case 5: return cancel.ClOrdID + "." + cancel.OrigClOrdID;
        case 7: return cancel.ClientID;
        case 8: return cancel.ExecBroker;
        case 9: return FIXData.getValue("Side", cancel.Side);
        case 11:
          return cancel.OrderQty == -2.0 ? "" : cancel.OrderQty + "";

        case 13: return cancel.Symbol;
        case 14: return FIXData.getValue("OrdType", cancel.OrdType);
        case 15:
          return cancel.OrdType.equals("1") ? "" : cancel.Price + "";

        case 16: return FIXData.getValue("TimeInForce", cancel.TimeInForce);
        case 24:
          return FIXData.getValue("PutOrCall", String.valueOf(cancel.PutOrCall));

        case 25:
          return cancel.StrikePrice == -2.0 ? "" : cancel.StrikePrice + "";

        case 27:
          return presentMonthYear(cancel.MaturityMonthYear);

	case 32:
          return (cancel.header.PossDupFlag != null && cancel.header.PossDupFlag.equals("Y")) ? "PossDup" : "";
        default: return "";
      }
    } else if (msgObj.header.MsgType.equals("G")) { 
      OrderCancelReplace cancel = (OrderCancelReplace)msgObj;

      switch (column) {
        case 0:
          return "OrderCancelReplace";

        case 1:
          return cancel.header.TargetCompID;

        case 2: return cancel.header.SenderCompID;
        case 3:
          return presentTime(cancel.header.SendingTime);

        case 4:
          return presentTime(cancel.TransactTime);

        case 5: return cancel.ClOrdID + "." + cancel.OrigClOrdID;
        case 7: return cancel.ClientID;
        case 8: return cancel.ExecBroker;
        case 9: return FIXData.getValue("Side", cancel.Side);
        case 10: return FIXData.getValue("ExecInst", cancel.ExecInst);
        case 11:
          return cancel.OrderQty == -2.0 ? "" : cancel.OrderQty + "";

        case 12:
          return cancel.MinQty == -2.0 ? "" : cancel.MinQty + "";

        case 13: return cancel.Symbol;
        case 14: return FIXData.getValue("OrdType", cancel.OrdType);
        case 15:
          return cancel.OrdType.equals("1") ? "" : (cancel.Price == -2.0 ? "" : cancel.Price + "");

        case 16: return FIXData.getValue("TimeInForce", cancel.TimeInForce);
        case 24:
          return FIXData.getValue("PutOrCall", String.valueOf(cancel.PutOrCall));

        case 25:
          return cancel.StrikePrice == -2.0 ? "" : cancel.StrikePrice + "";

        case 27:
          return presentMonthYear(cancel.MaturityMonthYear);

        case 28: return FIXData.getValue("OpenClose", cancel.OpenClose);
        case 29:
          return FIXData.getValue("CustomerOrFirm", String.valueOf(cancel.CustomerOrFirm));

        case 30:
          return FIXData.getValue("CoveredOrUncovered", String.valueOf(cancel.CoveredOrUncovered));

        case 31:
          return cancel.NoTradingSessions == -2 ? "" : cancel.NoTradingSessions + "";
	case 32:
          return (cancel.header.PossDupFlag != null && cancel.header.PossDupFlag.equals("Y")) ? "PossDup" : "";
        default: return "";
      }
    } else {
      return "";
    }
  }

  /**
   * A "yyyyMM" value is shown as the full month name, a comma, and the year. A null or unparseable
   * value shows as "".
   */
  private String presentMonthYear(String moyr) {
    try {
      Date date = yyyyMMDf.parse(moyr);

      return MMMMyyyyDf.format(date);
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Input follows "yyyyMMdd-HH:mm:ss". A null or unparseable value shows as "".
   */
  private String presentTime(String gmtTime) {
    try {
      Date date = gmtDf.parse(gmtTime);

      return localDf.format(date);
    } catch (Exception e) {
      return "";
    }
  }

  protected void addMessageNode(MessageNode parent, MessageNode msgNode) {
    Vector children = parent.getChildren();

    if (children == null) {
      children = new Vector();
    }

    children.addElement(msgNode);
    // No tree event is fired here. Callers must notify listeners themselves.
    parent.setChildren(children, false);
  }

  // Adds a new Order to the table

  public void addOrder(Order order, String uniqueID) {
    MessageNode root = (MessageNode)getRoot();
    MessageNode newNode = new MessageNode(root, order);
    newNode.setUniqueID(uniqueID);
    addMessageNode(root, newNode);
  }

  // Adds a new ExecutionReport to the table as a child of the node found by
  // following the id mapping from uniqueID.  Returns the index of that node
  // within its parent.

  public int addExecutionReport(ExecutionReport exec, String uniqueID) {
    Stack stack = new Stack();
    MessageNode msgNode;
    String id;
    int row = 0;

    // follow the id mapping starting at uniqueID, pushing each id
    for (id = uniqueID; id != null; id = (String)idMapping_.get(id)) {
      stack.push(id);
    }

    // the last id reached by the mapping is now on top of the stack

    msgNode = (MessageNode)getRoot();

    // walk down the tree structure, one level per identifier
    while (!stack.empty()) {
      id = (String)stack.pop();

      Vector msgs = msgNode.getChildren();
      int size = msgs.size();

      for (int i = 0; i < size; i++) {
        MessageNode msg = (MessageNode)msgs.elementAt(i);

        // When no child matches at a level, msgNode keeps the last match. The new node is then
        // attached there, or under the root if nothing matched.
        if (msg.getUniqueID().equals(id)) {
          msgNode = msg;
          // row is the index within the parent at the last level that matched. It is 0 when
          // nothing matched.
          row = i;
          break;
        }
      }
    }

    // The status of the node the report attaches to becomes the report's OrdStatus. Column 18 of
    // an order shows this value.
    msgNode.updateStatus(exec.OrdStatus);

    MessageNode newNode = new MessageNode(msgNode, exec);
    newNode.setUniqueID(uniqueID);
    addMessageNode(msgNode, newNode);
    return row;
  }

  public void addOrderCancelRequest(OrderCancelRequest cancel, String uniqueID) {
    Stack stack = new Stack();
    MessageNode msgNode;
    String id;

    // The mapping is stored before the walk. A later message carrying this ClOrdID as its uniqueID
    // then resolves through uniqueID.
    idMapping_.put(cancel.ClOrdID, uniqueID);

    // follow the id mapping starting at uniqueID, pushing each id
    for (id = uniqueID; id != null; id = (String)idMapping_.get(id)) {
      stack.push(id);
    }

    // the last id reached by the mapping is now on top of the stack

    msgNode = (MessageNode)getRoot();

    // walk down the tree structure, one level per identifier
    while (!stack.empty()) {
      id = (String)stack.pop();

      Vector msgs = msgNode.getChildren();
      int size = msgs.size();

      for (int i = 0; i < size; i++) {
        MessageNode msg = (MessageNode)msgs.elementAt(i);

        if (msg.getUniqueID().equals(id)) {
          msgNode = msg;
          break;
        }
      }
    }

    MessageNode newNode = new MessageNode(msgNode, cancel);
    newNode.setUniqueID(uniqueID);
    addMessageNode(msgNode, newNode);
  }

  public void addOrderCancelReplace(OrderCancelReplace cancel, String uniqueID) {
    Stack stack = new Stack();
    MessageNode msgNode;
    String id;

    idMapping_.put(cancel.ClOrdID, uniqueID);

    // follow the id mapping starting at uniqueID, pushing each id
    for (id = uniqueID; id != null; id = (String)idMapping_.get(id)) {
      stack.push(id);
    }

    // the last id reached by the mapping is now on top of the stack

    msgNode = (MessageNode)getRoot();

    // walk down the tree structure, one level per identifier
    while (!stack.empty()) {
      id = (String)stack.pop();

      Vector msgs = msgNode.getChildren();
      int size = msgs.size();

      for (int i = 0; i < size; i++) {
        MessageNode msg = (MessageNode)msgs.elementAt(i);

        if (msg.getUniqueID().equals(id)) {
          msgNode = msg;
          break;
        }
      }
    }

    MessageNode newNode = new MessageNode(msgNode, cancel);
    newNode.setUniqueID(uniqueID);
    addMessageNode(msgNode, newNode);
  }

  // Returns the children of the given node
  protected Vector getChildren(Object node) {
    MessageNode msgNode = (MessageNode)node;
    return msgNode.getChildren();
  }

  // This class keeps track of the MessageNodes that make up the structural tree of
  // messages.
  class MessageNode {
    protected MessageObject message;
    protected String status;
    private MessageNode parent;
    protected Vector children = new Vector();
    protected String uniqueID;

    protected MessageNode(MessageObject message) {
      this(null, message);
    }

    protected MessageNode(MessageNode parent, MessageObject message) {
      this.parent = parent;
      this.message = message;
      // "-1" is the status until an execution report updates it.
      status = "-1";
    }

    public MessageObject getMessage() {
      return message;
    }

    public String getStatus() {
      return status;
    }

    public void updateStatus(String newStatus) {
      status = newStatus;
    }

    public void setUniqueID(String id) {
      uniqueID = id;
    }

    public String getUniqueID() {
      return uniqueID;
    }

    public boolean isLeaf() {
      if (children == null) {
        return true;
      }

      if (children.size() == 0) {
        return true;
      }

      // With execution reports hidden, a node whose children are all execution reports is shown as
      // a leaf.
      if (tradeTreeTable_.getIncludeExecReports()) {
        return false;
      } else {
        for (int i = 0; i < children.size(); i++) {
          MessageNode child = (MessageNode)children.elementAt(i);

          if (!(child.getMessage() instanceof ExecutionReport)) {
            return false;
          }
        }
        return true;
      }
    }

    protected MessageNode getParent() {
      return parent;
    }

    protected Vector getChildren() {
      return children;
    }

    protected MessageNode[] getPath() {
      return getPathToRoot(this, 0);
    }

    /**
     * The recursion counts depth on the way to the root, sizes the array at the null above it, and
     * fills it on return. For root, order, then execution report, the array has 3 slots: root in
     * [0], order in [1], report in [2]. A null node at depth 0 yields null.
     */
    protected MessageNode[] getPathToRoot(MessageNode aNode, int depth) {
      MessageNode[] retNodes;
      // This method recurses, traversing towards the root in order
      // size the array. On the way back, it fills in the nodes,
      // starting from the root and working back to the original node.

      // Check for null, in case someone passed in a null node, or
      // they passed in an element that isn't rooted at root.
      if (aNode == null) {
        if (depth == 0)
          return null;
        else
          retNodes = new MessageNode[depth];
      } else {
        depth++;
        retNodes = getPathToRoot(aNode.getParent(),depth);
        retNodes[retNodes.length - depth] = aNode;
      }
      return retNodes;
    }

    public void setChildren(Vector newChildren, boolean generateEvent) {
      children = newChildren;

      if (generateEvent) {
        MessageNode[] path = getPath();
        fireTreeStructureChanged(TradeTreeTableModel.this, path,
	  null, null);
      }
    }

    /**
     * Nothing is fired for the root. For other nodes, events are fired for this node and then its
     * parent. The parent's own event is skipped when it is the root.
     */
    protected void propagateNodeChange() {
      if (parent != null) {
        nodeChanged();
        parent.nodeChanged();
      }
    }

    protected void nodeChanged() {
      MessageNode parent = getParent();

      if (parent != null) {
        MessageNode[] path = parent.getPath();
        // The index comes from getIndexOfChild, so it reflects the visible children, not the raw
        // vector.
        int[] index = { getIndexOfChild(parent, this) };
        Object[] children = { this };

        fireTreeNodesChanged(TradeTreeTableModel.this, path, index,
	  children);
      }
    }

    public String toString() {
      if (message == null) {
        return "";
      }

      if (message.header.MsgType.equals("D")) {
        return "Order";
      } else if (message.header.MsgType.equals("8")) {
        ExecutionReport exec = (ExecutionReport)message;

	// An execution report with OrdStatus "0" is labelled as an acknowledgement.
	if (exec.OrdStatus.equals("0")) {
          return "Acknowledgement";
        } else {
          return "ExecutionReport";
        }
      } else if (message.header.MsgType.equals("F")) {
        return "OrderCancelRequest";
      } else if (message.header.MsgType.equals("G")) {
        return "OrderCancelReplace";
      }
      return "";
    }
  }
}
