// Stand-in for the maker's utility library: an unbounded FIFO whose get() waits for an element.
package com.dalnelin.utils;

import java.util.LinkedList;

public class LiteBlockingQueue
{
    private String name_;
    private LinkedList list_ = new LinkedList();

    public LiteBlockingQueue(String name)
    {
        name_ = name;
    }

    public synchronized void put(Object o)
    {
        list_.addLast(o);
        notifyAll();
    }

    public synchronized Object get()
    {
        while (list_.isEmpty())
        {
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {}
        }
        return list_.removeFirst();
    }

    public String toString()
    {
        return name_;
    }
}
