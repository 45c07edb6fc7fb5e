package com.dalnelin.fixometer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Polls the heartbeat times every 5 seconds. It asks a server to re-register once its last
 * heartbeat is more than 6000 ms old. The thread starts as soon as the object is built.
 */
class LiveServerMonitor extends Thread {
   private final static long TIME_LIMIT = 6000;

   private Hashtable heartbeatRecords_ = new Hashtable();

   LiveServerMonitor() {
      start();
   }

   void addServer(Server s) {
      // A 0 entry means tracked but not yet heard from, so the run loop skips it.
      heartbeatRecords_.put(s, new Long(0));
   }

   void removeServer(Server s) {
      heartbeatRecords_.remove(s);
   }

   void recordHeartbeat(Server s) {
      if (heartbeatRecords_.get(s) == null) {
         // Heartbeats from servers that are not being tracked are ignored.
         return;
      }
      // replace, not put: a server removed since the check above is not added back.
      heartbeatRecords_.replace(s, new Long(System.currentTimeMillis()));
   }

   public void run() {
      while (true) {
         Enumeration servers = heartbeatRecords_.keys();
         Server s;
         long heartbeat;
         long now = System.currentTimeMillis();
         while (servers.hasMoreElements()) {
            s = (Server) servers.nextElement();
            // A server removed since the keys were taken counts as 0 and is skipped.
            heartbeat = ((Long) heartbeatRecords_.getOrDefault(s, new Long(0))).longValue();
            // A server can be overdue for up to about 11 s before it is noticed. It is
            // re-registered again on every pass until a new heartbeat arrives.
            if ((heartbeat != 0) && (now - heartbeat > TIME_LIMIT)) {
               s.reregister();
            }
         }
         try {
            sleep(5000);
         } catch (InterruptedException ie) {}
      }
   }
}
