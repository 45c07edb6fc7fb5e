/*
 * Supplies the cell values and totalling rules for queue rows in the server detail table, with one
 * raw column number per constant from 0 to 12. Server group, server and name come straight from
 * the row item, so they show even for a dead server. Every other column is null when the server is
 * dead or the item has no QueueInfo. Sequence queues give -1 for the columns only blocking queues
 * fill, and shouldTotal leaves -1 out of totals, matching the N/A shown by the queue detail
 * renderer.
 */
package com.dalnelin.fixometer;

class QueueDetailModel extends ServerDetailModel
{
   /**
    * Raw column numbers; getTopColumn and getBottomColumn hand TOP and BOTTOM to the renderer.
    */
   private static final int SERVER_GROUP = 0;
   private static final int SERVER = 1;
   private static final int NAME = 2;
   private static final int TYPE = 3;
   private static final int SIZE = 4;
   private static final int TOP = 5;
   private static final int BOTTOM = 6;
   private static final int SLEEP_COUNT = 7;
   private static final int PUT_FAIL_COUNT = 8;
   private static final int GET_FAIL_COUNT = 9;
   private static final int INBOUND_TPS = 10;
   private static final int OUTBOUND_TPS = 11;
   private static final int GET_COUNT = 12;

   private QueueDetail queueDetail_;

   QueueDetailModel(QueueDetail queueDetail, GridInfo gridInfo)
   {
      super(queueDetail, gridInfo);

      queueDetail_ = queueDetail;
   }

   protected int getIdentifyingColumnNumber()
   {
      return(NAME);
   }

   /**
    * Only the count and rate columns are summed, and never a -1 cell. Example: a blocking queue's
    * put-fail count of 2 is totalled, while a sequence queue's -1 in that column is skipped.
    */
   protected boolean shouldTotal(int col, Object o)
   {
      if ((o != null) && (o instanceof Integer))
      {
         if (((Integer)o).intValue() == -1)
         {
            return(false);
         }
      }

      return((col == SIZE) || (col == SLEEP_COUNT) || (col == PUT_FAIL_COUNT) ||
           (col == GET_FAIL_COUNT) || (col == INBOUND_TPS) || (col == OUTBOUND_TPS) || (col == GET_COUNT));
   }

   protected Object getDisplayedValue(ServerDetailItem item, int col)
   {
      if (col == SERVER_GROUP)
      {
         return(item.getServer().getServerGroup().getName());
      }

      if (col == SERVER)
      {
         return(item.getServer().getName());
      }

      if (col == NAME)
      {
         // Returns the row item itself; getIdentifyingColumnNumber points at this column.
         return(item);
      }

      if (item.getServer().isDead())
      {
         return(null);
      }

      QueueInfo qi = (QueueInfo)item.getInfo();

      if (qi == null)
      {
         return(null);
      }

      switch (col)
      {
         case TYPE:
            // Any QueueInfo that is not a BlockingQueueInfo is labelled Sequence.
            return((qi instanceof BlockingQueueInfo) ? "Blocking" : "Sequence");
         case SIZE:
            return(new Integer(qi.getSize()));
         case TOP:
            return(new Integer(qi.getTop()));
         case BOTTOM:
            return(new Integer(qi.getBottom()));
         case SLEEP_COUNT:
            return(new Integer(qi.getSleepCount()));
         case PUT_FAIL_COUNT:
         case GET_FAIL_COUNT:
         case INBOUND_TPS:
         case OUTBOUND_TPS:
		 case GET_COUNT:
            if (qi instanceof SequenceQueueInfo)
            {
               //
               // Sequence Queues have no values for these columns.
               //
               return(new Integer(-1));
            }

            // Only a non-sequence info reaches this cast, and it must be a BlockingQueueInfo.
            BlockingQueueInfo bqi = (BlockingQueueInfo)qi;

            switch (col)
            {
               case PUT_FAIL_COUNT:
                  return(new Integer(bqi.getPutFailCount()));
               case GET_FAIL_COUNT:
                  return(new Integer(bqi.getGetFailCount()));
               case INBOUND_TPS:
                  return(new Integer(bqi.getInTPS()));
               case OUTBOUND_TPS:
                  return(new Integer(bqi.getOutTPS()));
			   case GET_COUNT:
				  return(new Integer(bqi.getGetCount()));
               default:           // never happens;
                  return(null);
            }
         default:
            return(null);
      }
   }

   /**
    * No-op hooks: this model keeps no animation or state-change bookkeeping for queue rows.
    */
   protected void checkAnimation(ServerDetailItem item)
   {
   }

   protected void removeFromAnimation(ServerDetailItem item)
   {
   }

   public void stateChanged(Object call_data)
   {
   }

   int getTopColumn()
   {
      return(TOP);
   }

   int getBottomColumn()
   {
      return(BOTTOM);
   }
}
