/*
 * Copies a ConnectState's integer state into a subclass. Instances compare equal when their states
 * match and sort by ascending state number.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.ConnectState;

class ComparableConnectState extends ConnectState implements Comparable
{
  ComparableConnectState(ConnectState cs)
  {
    super(cs.getState());
  }


  ComparableConnectState(int state)
  {
    super(state);
  }


  public boolean equals(Object o)
  {
    if ((o == null) ||
        !(o instanceof ComparableConnectState))
    {
      return false;
    }

    return (getState() == ((ComparableConnectState)o).getState());
  }


  /**
   * Comparing with < and > rather than subtracting keeps the sign right even for far-apart int
   * states.
   */
  public int compareTo(Object o)
  {
    ComparableConnectState ccs = (ComparableConnectState)o;

    if (getState() < ccs.getState())
    {
      return -1;
    }

    if (getState() > ccs.getState())
    {
      return 1;
    }

    return 0;
  }
}
