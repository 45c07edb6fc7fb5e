/*
 * A tree model that also supplies table columns: each cell is read, checked and written by tree
 * node plus column index.
 */
package com.dalnelin.gui.beans;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel
{
   public int getColumnCount();
   public String getColumnName(int column);
   public Class getColumnClass(int column);
   public Object getValueAt(Object node, int column);
   public boolean isCellEditable(Object node, int column);
   public void setValueAt(Object aValue, Object node, int column);
}
