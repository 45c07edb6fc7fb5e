/*
 * Presents a TreeTableModel as a flat table whose rows are exactly the rows the JTree currently
 * shows. Each cell call maps the table row to the tree path at that row and forwards the path's
 * last node, with the column, to the tree table model. Listeners on tree expansion and on every
 * kind of model change queue a full data change for later on the event thread, so the table
 * re-reads its row count and values only after the tree has updated its own rows.
 */
package com.dalnelin.gui.beans;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table model over a TreeTableModel: one row per row the JTree shows, columns from the tree
 * table model. Expanding, collapsing or changing the tree changes the table's data.
 */
public class TreeTableModelAdapter extends AbstractTableModel
{
   /**
    * Holds the columns and the cell values; rows come only from tree_.
    */
   private TreeTableModel treeTableModel_;
   /**
    * Holds the row layout: which nodes are visible and in what order.
    */
   private JTree tree_;

   //---------------------------------------------------------------------------
   public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
   {
      treeTableModel_ = treeTableModel;
      tree_ = tree;

      // The JTree updates its rows in listeners of its own, which may run after these, so the
      // table hears of each change once the current event is over.
      tree.addTreeExpansionListener(new TreeExpansionListener() {
         public void treeExpanded(TreeExpansionEvent e) { delayedFireTableDataChanged(); }
         public void treeCollapsed(TreeExpansionEvent e) { delayedFireTableDataChanged(); }
      });
      treeTableModel.addTreeModelListener(new TreeModelListener() {
         public void treeNodesChanged(TreeModelEvent e) { delayedFireTableDataChanged(); }
         public void treeNodesInserted(TreeModelEvent e) { delayedFireTableDataChanged(); }
         public void treeNodesRemoved(TreeModelEvent e) { delayedFireTableDataChanged(); }
         public void treeStructureChanged(TreeModelEvent e) { delayedFireTableDataChanged(); }
      });
   }

   //---------------------------------------------------------------------------
   public int getColumnCount()
   {
      return treeTableModel_.getColumnCount();
   }

   //---------------------------------------------------------------------------
   public String getColumnName(int column)
   {
      return treeTableModel_.getColumnName(column);
   }

   //---------------------------------------------------------------------------
   public Class getColumnClass(int column)
   {
      return treeTableModel_.getColumnClass(column);
   }

   //---------------------------------------------------------------------------
   public int getRowCount()
   {
      // Collapsed children have no row, so this count changes with each expansion or collapse.
      return tree_.getRowCount();
   }

   //---------------------------------------------------------------------------
   private Object nodeForRow(int row)
   {
      // The row must lie in 0..getRowCount()-1, the rows the tree shows at this moment.
      TreePath path = tree_.getPathForRow(row);
      return path.getLastPathComponent();
   }

   //---------------------------------------------------------------------------
   public Object getValueAt(int row, int column)
   {
      return treeTableModel_.getValueAt(nodeForRow(row), column);
   }

   //---------------------------------------------------------------------------
   public boolean isCellEditable(int row, int column)
   {
      // For AbstractTreeTableModel subclasses, only the tree column answers true here, so that
      // clicks reach the tree for expanding and collapsing.
      return treeTableModel_.isCellEditable(nodeForRow(row), column);
   }

   //---------------------------------------------------------------------------
   public void setValueAt(Object value, int row, int column)
   {
      treeTableModel_.setValueAt(value, nodeForRow(row), column);
   }

   //---------------------------------------------------------------------------
   private void delayedFireTableDataChanged()
   {
      // Each event queues its own runnable, so several changes within one event give the same
      // number of separate full refreshes.
      SwingUtilities.invokeLater(new Runnable() {
         public void run()
         {
            // Tells the table that any row, and the row count, may have changed.
            fireTableDataChanged();
         }
      });
   }
}
