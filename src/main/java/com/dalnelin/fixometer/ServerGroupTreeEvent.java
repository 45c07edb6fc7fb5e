/*
 * Event whose source is the tree that fired it, carrying the objects selected in that tree.
 */
package com.dalnelin.fixometer;

import java.util.EventObject;

class ServerGroupTreeEvent extends EventObject {

  ServerGroupTreeEvent(ServerGroupTree sgt, Object[] selectedObjects) {
    super(sgt);
    selectedObjects_=selectedObjects;
  }

  Object[] getSelectedObjects() {
    return selectedObjects_;
  }
  
  private Object[] selectedObjects_;
}
