package com.dalnelin.gui.beans;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel: keeps the root and the tree model listeners. Subclasses supply the
 * children and the column values.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
   protected Object root;
   private EventListenerList listeners_ = new EventListenerList();

   //---------------------------------------------------------------------------
   public AbstractTreeTableModel(Object root)
   {
      this.root = root;
   }

   //---------------------------------------------------------------------------
   public Object getRoot()
   {
      return root;
   }

   //---------------------------------------------------------------------------
   public int getIndexOfChild(Object parent, Object child)
   {
      // Counts over the children the subclass shows; getChild may give null for a hidden one.
      for (int i = 0; i < getChildCount(parent); i++)
      {
         if (child.equals(getChild(parent, i))) return i;
      }
      return -1;
   }

   //---------------------------------------------------------------------------
   public void valueForPathChanged(TreePath path, Object newValue)
   {
   }

   //---------------------------------------------------------------------------
   public boolean isCellEditable(Object node, int column)
   {
      // The tree column takes clicks so that its nodes can be expanded and collapsed.
      return getColumnClass(column) == TreeTableModel.class;
   }

   //---------------------------------------------------------------------------
   public void setValueAt(Object aValue, Object node, int column)
   {
   }

   //---------------------------------------------------------------------------
   public void addTreeModelListener(TreeModelListener l)
   {
      listeners_.add(TreeModelListener.class, l);
   }

   //---------------------------------------------------------------------------
   public void removeTreeModelListener(TreeModelListener l)
   {
      listeners_.remove(TreeModelListener.class, l);
   }

   //---------------------------------------------------------------------------
   protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children)
   {
      TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
      TreeModelListener[] l = listeners_.getListeners(TreeModelListener.class);
      // Last added first, as Swing's own models do.
      for (int i = l.length - 1; i >= 0; i--) l[i].treeNodesChanged(e);
   }

   //---------------------------------------------------------------------------
   public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children)
   {
      TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
      TreeModelListener[] l = listeners_.getListeners(TreeModelListener.class);
      for (int i = l.length - 1; i >= 0; i--) l[i].treeStructureChanged(e);
   }
}
