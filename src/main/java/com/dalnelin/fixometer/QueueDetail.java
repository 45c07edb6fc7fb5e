/*
 * Shows queues as rows of a server detail table and keeps that table in step with the server group
 * tree. A tree selection change passes the selected objects to load. extractItems turns one entity
 * into the queues it covers: a single queue, every queue of a blocking or sequence group, or every
 * queue of a server. createModel builds a QueueDetailModel and keeps it in model_, which the
 * integer renderer asks to map a view column to its raw column. Integer cells read -1 as not
 * applicable and show N/A, except in the top and bottom columns, where -1 is shown as a number.
 */
package com.dalnelin.fixometer;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

class QueueDetail extends ServerDetail implements ServerGroupTreeListener
{
   /**
    * Set by createModel; the integer renderer reads its raw-column mapping and the top and bottom
    * column numbers from it.
    */
   private QueueDetailModel model_;

   QueueDetail()
   {
      super("Queue Detail", true, true);

      // Registered per column class, so every Queue column and every Integer column in this table
      // uses these renderers.
      setDefaultRenderer(Queue.class, new QueueRenderer());
      setDefaultRenderer(Integer.class, new SometimesNAIntegerRenderer());
   }

   protected ServerDetailModel createModel()
   {
      model_ = new QueueDetailModel(this, new QueueGridInfo());
      return(model_);
   }

   protected void onModelSet()
   {
   }

   public void selectedObjectChanged(ServerGroupTreeEvent sgte)
   {
      Object[] o = sgte.getSelectedObjects();
      load(o);
   }

   /**
    * Entity types other than the four handled here yield an empty vector, as does a server whose
    * getQueues returns null.
    */
   protected Vector extractItems(ServerEntity se)
   {
      Vector v = new Vector();

      if (se instanceof Queue)
      {
         v.addElement(se);
      }
      else if (se instanceof BlockingQueueGroup)
      {
         BlockingQueueGroup bqg = (BlockingQueueGroup)se;

         Queue[] queues = bqg.getQueues();

         for (int i = 0; i < queues.length; i++)
         {
            v.addElement(queues[i]);
         }
      }
      else if (se instanceof SequenceQueueGroup)
      {
         SequenceQueueGroup sqg = (SequenceQueueGroup)se;

         Queue[] queues = sqg.getQueues();

         for (int i = 0; i < queues.length; i++)
         {
            v.addElement(queues[i]);
         }
      }
      else if (se instanceof Server)
      {
         Server server = (Server)se;

         Queue[] queues = server.getQueues();

         if (queues == null)
         {
            return(v);
         }

         for (int i = 0; i < queues.length; i++)
         {
            v.addElement(queues[i]);
         }
      }

      return(v);
   }

   /**
    * Shows a queue by its ID, and a null cell as empty text.
    */
   private class QueueRenderer extends DefaultTableCellRenderer
   {
      public void setValue(Object value)
      {
         Queue queue = (Queue)value;

         if (queue == null)
         {
            setText("");
         }
         else
         {
            setText(queue.getID());
         }
      }

      /**
       * Clears the colours installed by the look and feel so unselected cells take the table's own
       * foreground and background.
       */
      public void updateUI()
      {
         super.updateUI();

         setForeground(null);
         setBackground(null);
      }
   }

   /**
    * Decides per cell whether -1 means not applicable. legit_ is set in
    * getTableCellRendererComponent and read by setValue, which the superclass call invokes, so the
    * flag must be set before that call.
    */
   private class SometimesNAIntegerRenderer extends DefaultTableCellRenderer
   {
      /**
       * Taken from the enclosing table when the renderer is built in the QueueDetail constructor.
       */
      private TableColumnModel tcm_ = getColumnModel();
      private boolean legit_;

      public Component getTableCellRendererComponent(JTable table,
                                                     Object value, boolean isSelected, boolean hasFocus, int row,
                                                     int column)
      {
         // Maps the view column through the column model to a model index, then through the detail
         // model to its raw column number, so moved columns still match TOP and BOTTOM.
         int trueCol = model_.getRawColumn(tcm_.getColumn(column).getModelIndex());

         if ((trueCol == model_.getTopColumn()) ||
             (trueCol == model_.getBottomColumn()))
         {
            legit_ = true;
         }
         else
         {
            legit_ = false;
         }

         return(super.getTableCellRendererComponent(table, value, isSelected,
                                                    hasFocus, row, column));
      }

      public void setValue(Object value)
      {
         if (value instanceof Integer)
         {
            Integer val = (Integer)value;

            // Example: -1 in the size column shows a centred N/A, while -1 in the top column falls
            // through and shows -1 right-aligned.
            if ((val == null) || (val.intValue() == -1))
            {
               if (!legit_)
               {
                  super.setValue("N/A");
                  setHorizontalAlignment(SwingConstants.CENTER);
                  return;
               }
            }
         }

         // A null cell value is not an Integer, so it also lands here and is drawn right-aligned
         // with empty text.
         setHorizontalAlignment(SwingConstants.RIGHT);

         super.setValue(value);
      }

      public void updateUI()
      {
         super.updateUI();

         setForeground(null);
         setBackground(null);
      }
   }
}
