/*
 * Event-listener callback that receives each ServerEvent passed to serverChanged.
 */
package com.dalnelin.fixometer;

public interface ServerListener extends java.util.EventListener
{
  public void serverChanged(ServerEvent se);
}
