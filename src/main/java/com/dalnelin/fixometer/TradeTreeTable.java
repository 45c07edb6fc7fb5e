package com.dalnelin.fixometer;

import com.dalnelin.coppelia.ExecutionReport;
import com.dalnelin.coppelia.MessageObject;
import com.dalnelin.coppelia.Order;
import com.dalnelin.coppelia.OrderCancelReplace;
import com.dalnelin.coppelia.OrderCancelRequest;
import com.dalnelin.gui.beans.TreeTableModel;
import com.dalnelin.gui.beans.TreeTableModelAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

// TradeTreeTable - the formatted results: a table whose first column is a tree of orders, each
// with its replaces, cancels and execution reports beneath it
class TradeTreeTable extends JPanel {
  private TradeTreeTableModel model_;
  private TreeRenderer tree_;
  private JTable table_;
  // execution reports are always added, so orders get their status, but shown only when asked for
  private boolean includeExecReports_ = true;
  // ClOrdID of each order, replace and cancel -> ClOrdID of the order it belongs to
  private Hashtable orderIds_ = new Hashtable();

  TradeTreeTable(GridInfo gi) {
    super(new BorderLayout());
    // The model first, then the tree and the table; setGridInfo reaches into the table's adapter.
    model_ = new TradeTreeTableModel(this);
    tree_ = new TreeRenderer(model_);
    table_ = new JTable(new TreeTableModelAdapter(model_, tree_));
    tree_.setRowHeight(table_.getRowHeight());
    // rows are selected in the table only
    tree_.setSelectionModel(null);
    table_.setDefaultRenderer(TreeTableModel.class, tree_);
    table_.setDefaultEditor(TreeTableModel.class, new TreeEditor());
    table_.setIntercellSpacing(new Dimension(0, 0));
    table_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    model_.setGridInfo(gi);
    table_.getColumnModel().getColumn(0).setPreferredWidth(150);

    // A structure change collapses the tree; the root is opened again once JTree has handled it.
    model_.addTreeModelListener(new TreeModelListener() {
      public void treeNodesChanged(TreeModelEvent e) {
      }

      public void treeNodesInserted(TreeModelEvent e) {
      }

      public void treeNodesRemoved(TreeModelEvent e) {
      }

      public void treeStructureChanged(TreeModelEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            tree_.expandRow(0);
          }
        });
      }
    });
    add(new JScrollPane(table_), BorderLayout.CENTER);
  }

  JTable getTreeTable() {
    return table_;
  }

  TradeTreeTableModel getModel() {
    return model_;
  }

  GridInfo getGridInfo() {
    return model_.getGridInfo();
  }

  void setGridInfo(GridInfo gi) {
    model_.setGridInfo(gi);
  }

  boolean getIncludeExecReports() {
    return includeExecReports_;
  }

  void setIncludeExecReports(boolean include) {
    includeExecReports_ = include;
  }

  void clear() {
    orderIds_.clear();
    model_.clear();
  }

  int[] getSelectedRows() {
    return table_.getSelectedRows();
  }

  // Adds a message under its order. Replaces, cancels and execution reports are given the
  // ClOrdID of their order, so they sit one level below it whatever chain of ids led there.
  // Returns false for messages that are not shown.
  boolean addMessage(MessageObject mo) {
    if (mo instanceof Order) {
      Order order = (Order)mo;
      orderIds_.put(order.ClOrdID, order.ClOrdID);
      model_.addOrder(order, order.ClOrdID);
      return true;
    }

    if (mo instanceof ExecutionReport) {
      ExecutionReport exec = (ExecutionReport)mo;
      model_.addExecutionReport(exec, orderId(exec.ClOrdID));
      return includeExecReports_;
    }

    String clOrdID;
    String origClOrdID;

    if (mo instanceof OrderCancelReplace) {
      clOrdID = ((OrderCancelReplace)mo).ClOrdID;
      origClOrdID = ((OrderCancelReplace)mo).OrigClOrdID;
    } else if (mo instanceof OrderCancelRequest) {
      clOrdID = ((OrderCancelRequest)mo).ClOrdID;
      origClOrdID = ((OrderCancelRequest)mo).OrigClOrdID;
    } else {
      return false;
    }

    String id = orderId(origClOrdID);

    // A ClOrdID seen before, or equal to its order's, would send the model's id walk round in
    // circles.
    if (orderIds_.containsKey(clOrdID) || clOrdID.equals(id)) {
      return false;
    }

    // an order not among the results is stood in for by the first message that names it
    if (!orderIds_.containsKey(id)) {
      orderIds_.put(id, id);
    }
    orderIds_.put(clOrdID, id);

    if (mo instanceof OrderCancelReplace) {
      model_.addOrderCancelReplace((OrderCancelReplace)mo, id);
    } else {
      model_.addOrderCancelRequest((OrderCancelRequest)mo, id);
    }
    return true;
  }

  private String orderId(String clOrdID) {
    String id = (String)orderIds_.get(clOrdID);

    return id == null ? clOrdID : id;
  }

  private TradeTreeTableModel.MessageNode getNode(int row) {
    return (TradeTreeTableModel.MessageNode)tree_.getPathForRow(row).getLastPathComponent();
  }

  // The messages of the selected rows; the root holds none.
  Object[] getSelectedItems() {
    Vector items = new Vector();
    int[] rows = table_.getSelectedRows();

    for (int i = 0; i < rows.length; i++) {
      MessageObject mo = getNode(rows[i]).getMessage();

      if (mo != null) {
        items.addElement(mo);
      }
    }
    return items.toArray();
  }

  String getColumnHeadingsCommaDelimited() {
    StringBuffer sb = new StringBuffer();

    for (int c = 0; c < table_.getColumnCount(); c++) {
      if (c > 0) {
        sb.append(',');
      }
      sb.append(quote(table_.getColumnName(c)));
    }
    return sb.toString();
  }

  // One line per selected message, columns in view order. Values are quoted: dates contain commas.
  String[] getSelectedItemsCommaDelimited() {
    Vector lines = new Vector();
    int[] rows = table_.getSelectedRows();

    for (int i = 0; i < rows.length; i++) {
      TradeTreeTableModel.MessageNode node = getNode(rows[i]);

      if (node.getMessage() == null) {
        continue;
      }

      StringBuffer sb = new StringBuffer();

      for (int c = 0; c < table_.getColumnCount(); c++) {
        if (c > 0) {
          sb.append(',');
        }
        sb.append(quote(model_.getValueAt(node, table_.convertColumnIndexToModel(c))));
      }
      lines.addElement(sb.toString());
    }

    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  private static String quote(Object value) {
    return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
  }

  // The tree drawn in the first column: each cell paints the whole tree shifted up to its own row.
  private class TreeRenderer extends JTree implements TableCellRenderer {
    private int visibleRow_;

    TreeRenderer(TreeModel model) {
      super(model);
    }

    public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, 0, w, table_.getHeight());
    }

    public void paint(Graphics g) {
      g.translate(0, -visibleRow_ * getRowHeight());
      super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
      Color background = isSelected ? table.getSelectionBackground() : table.getBackground();
      DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)getCellRenderer();

      setBackground(background);
      renderer.setBackgroundNonSelectionColor(background);
      renderer.setTextNonSelectionColor(isSelected ? table.getSelectionForeground() : table.getForeground());
      visibleRow_ = row;
      return this;
    }
  }

  // Never edits: it hands clicks in the first column to the tree, so its nodes open and close.
  private class TreeEditor extends AbstractCellEditor implements TableCellEditor {
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column) {
      return tree_;
    }

    public Object getCellEditorValue() {
      return null;
    }

    public boolean isCellEditable(EventObject e) {
      if (e instanceof MouseEvent) {
        MouseEvent me = (MouseEvent)e;
        int x = table_.getCellRect(0, table_.columnAtPoint(me.getPoint()), true).x;

        tree_.dispatchEvent(new MouseEvent(tree_, me.getID(), me.getWhen(), me.getModifiersEx(),
            me.getX() - x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
      }
      return false;
    }
  }
}
