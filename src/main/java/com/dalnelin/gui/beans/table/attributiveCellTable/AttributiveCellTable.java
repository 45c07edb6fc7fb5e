package com.dalnelin.gui.beans.table.attributiveCellTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Table that shows cells merged down a column (see AttributiveCellTableModel) as one cell
 * painted with the value of its top row. Rows, hit testing and editing stay those of JTable.
 */
public class AttributiveCellTable extends JTable
{
   //---------------------------------------------------------------------------
   public AttributiveCellTable()
   {
      super();
   }

   //---------------------------------------------------------------------------
   /**
    * Merges the given adjacent rows, top first, into one cell in each given model column.
    */
   public void combine(int[] rows, int[] columns)
   {
      ((AttributiveCellTableModel)getModel()).combine(rows, columns);
   }

   //---------------------------------------------------------------------------
   public void splitAll()
   {
      ((AttributiveCellTableModel)getModel()).splitAll();
   }

   //---------------------------------------------------------------------------
   private AttributiveCellTableModel spans()
   {
      // JTable installs a plain model of its own while it is being built.
      return (getModel() instanceof AttributiveCellTableModel) ? (AttributiveCellTableModel)getModel() : null;
   }

   //---------------------------------------------------------------------------
   @Override
protected void paintComponent(Graphics g)
   {
      // The UI paints every cell as usual; each merged cell is then painted over once across all
      // of its rows, which also hides the grid lines between them.
      super.paintComponent(g);
      AttributiveCellTableModel spans = spans();
      Rectangle clip = g.getClipBounds();
      if (spans == null || clip == null) return;
      int first = rowAtPoint(new Point(0, clip.y));
      int last = rowAtPoint(new Point(0, clip.y + clip.height - 1));
      if (first < 0) return;
      if (last < 0) last = getRowCount() - 1;

      for (int column = 0; column < getColumnCount(); column++)
      {
         Rectangle cell = getCellRect(first, column, true);
         if (cell.x >= clip.x + clip.width || cell.x + cell.width <= clip.x) continue;
         // A column being dragged by its header is drawn by the UI elsewhere; it shows unmerged.
         if (getTableHeader() != null && getTableHeader().getDraggedColumn() == getColumnModel().getColumn(column)) continue;
         int modelColumn = convertColumnIndexToModel(column);
         for (int row = first; row <= last; row++)
         {
            int top = spans.topRow(row, modelColumn);
            int bottom = Math.min(top + spans.spanRows(top, modelColumn), getRowCount()) - 1;
            if (bottom <= top) continue;
            Rectangle r = getCellRect(top, column, false).union(getCellRect(bottom, column, false));
            Component c = prepareRenderer(getCellRenderer(top, column), top, column);
            g.setColor(c.getBackground());
            g.fillRect(r.x, r.y, r.width, r.height);
            SwingUtilities.paintComponent(g, c, this, r);
            row = bottom;
         }
      }
   }

   //---------------------------------------------------------------------------
   @Override
public void repaint(long tm, int x, int y, int width, int height)
   {
      // A repaint of some rows of a merged cell, say for a selection or a value change, takes in
      // all of its rows so that it is never painted half old and half new.
      AttributiveCellTableModel spans = spans();
      if (spans != null && height > 0)
      {
         int first = rowAtPoint(new Point(0, y));
         int last = rowAtPoint(new Point(0, y + height - 1));
         if (first >= 0 && last >= 0)
         {
            for (int column = 0; column < getColumnCount(); column++)
            {
               int modelColumn = convertColumnIndexToModel(column);
               first = spans.topRow(first, modelColumn);
               int top = spans.topRow(last, modelColumn);
               last = Math.max(last, Math.min(top + spans.spanRows(top, modelColumn), getRowCount()) - 1);
            }
            Rectangle r = getCellRect(first, 0, true).union(getCellRect(last, 0, true));
            height = Math.max(y + height, r.y + r.height) - Math.min(y, r.y);
            y = Math.min(y, r.y);
         }
      }
      super.repaint(tm, x, y, width, height);
   }
}
