/*
 * An event sent to GridInfoListeners; its source is the GridInfo whose displayed columns changed.
 */
package com.dalnelin.fixometer;

import java.util.EventObject;

class GridInfoEvent extends EventObject
{
  GridInfoEvent(Object source)
  {
    super(source);
  }
}
