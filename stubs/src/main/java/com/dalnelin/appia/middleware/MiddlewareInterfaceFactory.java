// Stand-in for the engine's client library: opens middleware connections to an engine server.
package com.dalnelin.appia.middleware;

import com.dalnelin.appia.middleware.socket.SocketMiddlewareInterface;

public class MiddlewareInterfaceFactory
{
    /** Throws at once when the server cannot be reached. */
    public static SocketMiddlewareInterface getSocketMiddlewareInterface(String host, int port, String clientId) throws Exception
    {
        return new SocketMiddlewareInterface(host, port, clientId);
    }
}
