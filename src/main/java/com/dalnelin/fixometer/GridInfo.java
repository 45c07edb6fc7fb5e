/*
 * A base class for a table's column description. Subclasses fill columns_ with each column's name,
 * type, displayed flag and merge setting, and callers read these by column index. Registered
 * listeners get a GridInfoEvent whenever setColumnDisplayValues changes at least one displayed
 * flag. The listener list is transient and rebuilt on deserialization, so listeners are not saved
 * and must register again.
 */
package com.dalnelin.fixometer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

public abstract class GridInfo implements Serializable
{
  private transient Vector listeners_ = new Vector();

  static class Column implements Serializable
  {
    /**
     * A fixed serialVersionUID keeps saved Column objects readable while the fields stay
     * compatible.
     */
    static final long serialVersionUID = 6946297993499478498L;
    String name_;
    Class type_;
    boolean displayed_;
    int mergeSimilar_;

    Column(String name,Class type,boolean displayed,int mergeSimilar)
    {
      name_ = name;
      type_ = type;
      displayed_ = displayed;
      mergeSimilar_ = mergeSimilar;
    }

    String getName()
    {
      return name_;
    }
    Class getType()
    {
      return type_;
    }
    boolean getDisplayed()
    {
      return displayed_;
    }
    int getMergeSimilar()
    {
      return mergeSimilar_;
    }
  }

  /**
   * Subclasses set this; every index getter reads it directly, so it must be filled before use.
   */
  protected Column columns_[];

  String getName(int i)
  {
    return columns_[i].getName();
  }

  Class getType(int i)
  {
    return columns_[i].getType();
  }

  boolean getDisplayed(int i)
  {
    return columns_[i].getDisplayed();
  }

  void setDisplayed(int i,boolean val)
  {
    columns_[i].displayed_ = val;
  }

  int getMergeSimilar(int i)
  {
    return columns_[i].getMergeSimilar();
  }

  private Column[] getColumns()
  {
    return columns_;
  }

  int getColumnCount()
  {
    return columns_.length;
  }

  void addGridInfoListener(GridInfoListener gil)
  {
    synchronized(listeners_)
    {
      // A duplicate registration is ignored, so each listener gets each event once.
      if(!listeners_.contains(gil))
        listeners_.addElement(gil);
    }
  }

  void removeGridInfoListener(GridInfoListener gil)
  {
    synchronized(listeners_)
    {
      if(listeners_.contains(gil))
        listeners_.removeElement(gil);
    }
  }

  void setColumnDisplayValues(boolean vals[])
  {
    boolean dirty = false;
    // Walks vals by its own length, so vals must not be longer than columns_. With 5 columns and 3
    // values, only the first three flags are updated.
    for(int i=0;i<vals.length;i++)
    {
      if(getDisplayed(i) != vals[i])
      {
        dirty = true;
        setDisplayed(i,vals[i]);
      }
    }

    // Passing back the current flags changes nothing and sends no event.
    if(!dirty)
      return;

    broadcastEvent();
  }

  private void broadcastEvent()
  {
    GridInfoEvent gie = new GridInfoEvent(this);
    // Listeners are called in registration order on the caller's thread, all with the same event.
    for(int i=0;i<listeners_.size();i++)
      ((GridInfoListener)listeners_.elementAt(i)).gridInfoChanged(gie);
  }


  private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
  {
    in.defaultReadObject();
    // Transient fields come back null, and the add and remove methods synchronize on this Vector,
    // so it must be recreated.
    listeners_ = new Vector();
  }
}
