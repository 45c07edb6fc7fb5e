// Stand-in for the engine's client library: receives the events an engine server pushes.
package com.dalnelin.appia.middleware;

public interface MiddlewareEventListenerIF
{
    /** Called on the interface's reader thread; must not block. */
    void onMiddlewareEvent(MiddlewareEvent me);
}
