/*
 * Holds one queue's name, top, bottom, size and sleep count, set only by the constructor and read
 * through package getters. Subclasses tell blocking from sequence queues.
 */
package com.dalnelin.fixometer;

abstract class QueueInfo
{
   private String name_;
   private int top_;
   private int bottom_;
   private int size_;
   private int sleepCount_;

   QueueInfo(String name, int top, int bottom, int size, int sleepCount)
   {
      name_ = name;
      top_ = top;
      bottom_ = bottom;
      size_ = size;
      sleepCount_ = sleepCount;
   }

   /**
    * Includes the class so a blocking and a sequence queue with the same name get different keys,
    * e.g. "class com.dalnelin.fixometer.BlockingQueueInfo!Q1".
    */
   static String makeKey(String name, Class clazz)
   {
      return(clazz + "!" + name);
   }

   /**
    * Example output: name=Q1 top=0 bottom=3 size=3 sleepCount=0.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      sb.append("name=");
      sb.append(name_);
      sb.append(" top=");
      sb.append(top_);
      sb.append(" bottom=");
      sb.append(bottom_);
      sb.append(" size=");
      sb.append(size_);
      sb.append(" sleepCount=");
      sb.append(sleepCount_);

      return(sb.toString());
   }

   String getName()
   {
      return(name_);
   }

   /**
    * Read by the detail model for the top column, where -1 is shown as a plain number.
    */
   int getTop()
   {
      return(top_);
   }

   int getBottom()
   {
      return(bottom_);
   }

   int getSize()
   {
      return(size_);
   }

   int getSleepCount()
   {
      return(sleepCount_);
   }
}
