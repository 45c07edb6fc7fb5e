/*
 * Wraps a boolean so that it can be matched by value and sorted, with false ordered before true.
 */
package com.dalnelin.fixometer;

class ComparableBoolean implements Comparable
{
  private boolean  val_;

  ComparableBoolean(boolean val)
  {
    val_ = val;
  }


  public boolean equals(Object o)
  {
    if ((o == null) ||
        !(o instanceof ComparableBoolean))
    {
      return false;
    }

    return (val_ == ((ComparableBoolean)o).val_);
  }


  boolean getValue()
  {
    return val_;
  }


  /**
   * The argument is cast, so comparing with anything but a ComparableBoolean throws
   * ClassCastException.
   */
  public int compareTo(Object o)
  {
    ComparableBoolean cb = (ComparableBoolean)o;

    if (val_ == cb.val_)
    {
      return 0;
    }
    else if (val_)
    {
      return 1;
    }
    else
    {
      return -1;
    }
  }
}
