/*
 * Holds the socket middleware connection a Server uses to query an Appia instance. The constructor
 * opens one interface to the given host and port, configures it and registers the Server as its
 * event listener. Each query method (global data, session info, middleware info, operator
 * commands) fetches that interface under this object's lock and forwards the call, and dispose
 * unregisters and closes it. Query methods must not be called after dispose, since the interface
 * is then null.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.GlobalData;
import com.dalnelin.appia.middleware.MiddlewareConfig;
import com.dalnelin.appia.middleware.MiddlewareInfo;
import com.dalnelin.appia.middleware.MiddlewareInterfaceFactory;
import com.dalnelin.appia.middleware.SessionInfo;
import com.dalnelin.appia.middleware.socket.SocketMiddlewareInterface;

import java.rmi.dgc.VMID;

class AppiaConnectionPool {

    private static final int POOL_SIZE = 5;

    private String ip_;
    private int port_;
    private String name_;
    private Server server_;
    private SocketMiddlewareInterface eventInterface_;
    private SocketMiddlewareInterface[] interfacePool_;
    private boolean[] inUse_;
    private int currentInterface_;

    AppiaConnectionPool(String ip, int port, String name, Server server) throws Exception {

        interfacePool_ = new SocketMiddlewareInterface[POOL_SIZE];
        inUse_ = new boolean[POOL_SIZE];
        currentInterface_ = 0;

        ip_ = ip;
        port_ = port;
        name_ = name;
        server_ = server;

        for (int i = 0; i < POOL_SIZE; i ++) {
            inUse_[i] = false;
        }

        // This interface for events only
        try {
            // A VMID string is used as the connection name; it is unique across virtual machines,
            // so each connection gets a distinct name.
            eventInterface_ = (SocketMiddlewareInterface)MiddlewareInterfaceFactory.getSocketMiddlewareInterface(ip_, port_, new VMID().toString());

            final MiddlewareConfig mc = new MiddlewareConfig();
            // Application messages are switched off for this interface.
            mc.ApplicationMessages = false;
            mc.InMsgFormat = 0;
            eventInterface_.setMiddlewareConfig(mc);

            // add this server as a listener to events
            eventInterface_.addMiddlewareEventListener(server);

        } catch (Exception e) {
            // An interface opened before the failure is closed again.
            dispose();
            // The original exception is rethrown after cleanup, so the caller sees why the
            // connection failed.
            throw e;
        }
    }

    /**
     * Each step swallows its own exception, so close still runs if unregistering fails. Calling
     * dispose a second time does nothing, because the field is then null.
     */
    synchronized void dispose() {
        try {
            if (eventInterface_ != null) {
                try {
                    eventInterface_.removeMiddlewareEventListener(server_);
                } catch (Exception ignore) {}
                try {
                    eventInterface_.close();
                } catch (Exception ignore) {}
                eventInterface_ = null;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    private synchronized SocketMiddlewareInterface getInterface() {
        return eventInterface_;
    }

    private synchronized void releaseInterface(SocketMiddlewareInterface smi) {
    }

    /**
     * Every query method follows this pattern: getInterface and releaseInterface bracket the call,
     * with release in finally so it runs even when the call throws.
     */
    GlobalData getGlobalData() throws Exception {
        SocketMiddlewareInterface smi = null;
        try {
            smi = getInterface();
            return smi.getGlobalData();
        } finally {
            releaseInterface(smi);
        }
    }

    SessionInfo[] getAllSessionInfo() throws Exception {
        SocketMiddlewareInterface smi = null;
        try {
            smi = getInterface();
            return smi.getAllSessionInfo();
        } finally {
            releaseInterface(smi);
        }
    }

    SessionInfo getSessionInfo(String firmID) throws Exception {
        SocketMiddlewareInterface smi = null;
        try {
            smi = getInterface();
            return smi.getSessionInfo(firmID);
        } finally {
            releaseInterface(smi);
        }
    }

    MiddlewareInfo[] getAllMiddlewareInfo() throws Exception {
        SocketMiddlewareInterface smi = null;
        try {
            smi = getInterface();
            return smi.getAllMiddlewareInfo();
        } finally {
            releaseInterface(smi);
        }
    }

    String operatorCommand(String cmd) throws Exception {
        SocketMiddlewareInterface smi = null;
        try {
            smi = getInterface();
            return smi.operatorCommand(cmd);
        } finally {
            releaseInterface(smi);
        }
    }
}
