/*
 * Callback through which a tree's selection changes arrive as ServerGroupTreeEvent.
 */
package com.dalnelin.fixometer;

public interface ServerGroupTreeListener {
  public void selectedObjectChanged(ServerGroupTreeEvent sgte);
}
