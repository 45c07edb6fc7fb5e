/*
 * Wraps a String array so that rows compare equal element by element and sort by their first
 * element.
 */
package com.dalnelin.fixometer;

class ComparableStringArray implements Comparable
{
  public String[] array_;

  ComparableStringArray(String[] array)
  {
    array_ = array;
  }


  public boolean equals(Object o)
  {
    if ((o == null) ||
        !(o instanceof ComparableStringArray))
    {
      return false;
    }

    ComparableStringArray csa = (ComparableStringArray)o;

    if (array_.length != csa.array_.length)
    {
      return false;
    }

    for (int i = 0; i < array_.length; i++)
    {
      if (!array_[i].equals(csa.array_[i]))
      {
        return false;
      }
    }

    return true;
  }


  /**
   * Element by element, like equals.
   */
  public int hashCode()
  {
    return java.util.Arrays.hashCode(array_);
  }


  /**
   * Orders by the first element only, so the array must be non-empty. Two arrays that differ only
   * after index 0 compare as 0 even though equals returns false.
   */
  public int compareTo(Object o)
  {
    return array_[0].compareTo(((ComparableStringArray)o).array_[0]);
  }
}
