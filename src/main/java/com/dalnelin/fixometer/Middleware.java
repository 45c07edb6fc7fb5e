/*
 * Wraps one MiddlewareInfo record that belongs to a server. Through InfoHolder the record can be
 * replaced with a newer one while the wrapper object stays the same. Two wrappers are equal when
 * they have the same server and the same record ID, and that ID is also the display string.
 * getInboundQueueInfo returns the record's inbound queues sorted by session ID, or an empty array
 * when the record has none.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.InboundQueueInfo;
import com.dalnelin.appia.middleware.MiddlewareInfo;

import java.util.Arrays;
import java.util.Comparator;

class Middleware extends ServerEntity implements InfoHolder {
   private MiddlewareInfo mi_;

   Middleware(Server server, MiddlewareInfo mi) {
      super(server);
      mi_ = mi;
   }

   // InfoHolder implementation:

   public void setInfo(Object o) {
      // A non-null argument that is not a MiddlewareInfo throws ClassCastException here.
      mi_ = (MiddlewareInfo)o;
   }

   public Object getInfo() {
      return mi_;
   }

   public boolean equals(Object o) {
      if (!(o instanceof Middleware)) {
         return false;
      }

      Middleware comp = (Middleware)o;
      // Compares by record ID rather than by the record object, so a wrapper still equals its
      // earlier self after setInfo swaps in a newer record with the same ID.
      return (server_.equals(comp.server_)) && (mi_.getID().equals(comp.mi_.getID()));
   }

   public String toString() {
      return mi_.getID();
   }

   String getId() {
      return mi_.getID();
   }

   InboundQueueInfo[] getInboundQueueInfo() {
      InboundQueueInfo[] iqis = mi_.getInboundQueueInfo();
      if (iqis == null) {
         iqis = new InboundQueueInfo[0];
      }
      // Queues without a session ID sort first, the rest by session ID.
      java.util.Arrays.sort(iqis, new Comparator() {
      public int compare(Object o1, Object o2) {
         InboundQueueInfo iqi1 = (InboundQueueInfo)o1;
         InboundQueueInfo iqi2 = (InboundQueueInfo)o2;
         // Null entries and empty session IDs sort first and count as equal. For example, session
         // IDs B, an empty one, and A come out as the empty one, A, B.
         if (((iqi1 == null) || (iqi1.getSessionID().length() == 0)) &&
            ((iqi2 == null) || (iqi2.getSessionID().length() == 0))) {
            return 0;
         } else if ((iqi1 == null) ||
            (iqi1.getSessionID().length() == 0)) {
            return -1;
         } else if ((iqi2 == null) ||
             (iqi2.getSessionID().length() == 0)) {
            return 1;
         } else {
            return iqi1.getSessionID().compareTo(iqi2.getSessionID());
         }
      }});
      return iqis;
   }
}
