/*
 * A callback run after setColumnDisplayValues changes at least one column's displayed flag.
 */
package com.dalnelin.fixometer;

import java.util.EventListener;

public interface GridInfoListener extends EventListener
{
  void gridInfoChanged(GridInfoEvent gie);
}
