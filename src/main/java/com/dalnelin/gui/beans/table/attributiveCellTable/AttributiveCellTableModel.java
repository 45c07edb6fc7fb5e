package com.dalnelin.gui.beans.table.attributiveCellTable;

import javax.swing.table.DefaultTableModel;

/**
 * Table model that also knows which of its cells are merged into one. Cells merge down a column:
 * span_[row][column] is 0 for a plain cell, n at the top of a cell merged over n rows, and -k in
 * a row k rows below that top.
 */
public class AttributiveCellTableModel extends DefaultTableModel
{
   private int[][] span_;

   //---------------------------------------------------------------------------
   public AttributiveCellTableModel()
   {
      super();
      // A subclass is not set up yet here, so its counts may well be 0.
      span_ = new int[getRowCount()][getColumnCount()];
   }

   //---------------------------------------------------------------------------
   void combine(int[] rows, int[] columns)
   {
      // rows is a run of adjacent rows, top first; each given column gets one cell over them.
      for (int c = 0; c < columns.length; c++)
      {
         span_[rows[0]][columns[c]] = rows.length;
         for (int r = 1; r < rows.length; r++) span_[rows[r]][columns[c]] = rows[0] - rows[r];
      }
   }

   //---------------------------------------------------------------------------
   void splitAll()
   {
      // Also sizes the store to the rows and columns the model has now.
      span_ = new int[getRowCount()][getColumnCount()];
   }

   //---------------------------------------------------------------------------
   int topRow(int row, int column)
   {
      // Cells outside the store, as after rows were added and before the next splitAll, are
      // plain cells; so is a row whose top no longer reaches down to it.
      // One read of span_: a repaint may ask from another thread while splitAll replaces it.
      int[][] span = span_;
      if (row < 0 || row >= span.length || column < 0 || column >= span[row].length) return row;
      int top = row + span[row][column];
      if (span[row][column] < 0 && top >= 0 && top + spanRows(top, column) > row) return top;
      return row;
   }

   //---------------------------------------------------------------------------
   int spanRows(int row, int column)
   {
      int[][] span = span_;
      if (row < 0 || row >= span.length || column < 0 || column >= span[row].length) return 1;
      return Math.max(span[row][column], 1);
   }
}
