/*
 * Wraps one QueueInfo for a server as a ServerDetailItem, with the info replaceable through the
 * InfoHolder methods. Two queues are equal when they share the server, the queue name and the
 * concrete QueueInfo class, and hashCode hashes the same three parts. The name serves as display
 * text, ID and sort key; compareTo casts its argument to Queue and compares names alone.
 */
package com.dalnelin.fixometer;

class Queue extends ServerDetailItem implements InfoHolder
{
    private QueueInfo qi_;

    Queue(Server server,
          QueueInfo qi)
    {
        super(server);
        qi_ = qi;
    }

    public void setInfo(Object info)
    {
        qi_ = (QueueInfo)info;
    }


    public Object getInfo()
    {
        return qi_;
    }


    public boolean equals(Object other)
    {
        if (!(other instanceof Queue ))
            return false;
        Queue comp = (Queue)other;
        return server_.equals(comp.server_) &&
            qi_.getName().equals(comp.qi_.getName()) &&
            qi_.getClass().equals(comp.qi_.getClass());
    }


    public String toString()
    {
        return qi_.getName();
    }


    String getID()
    {
        return qi_.getName();
    }


    public int compareTo(Object other)
    {
        return qi_.getName().compareTo(((Queue)other).qi_.getName());
    }


    public int hashCode()
    {
        return (server_ + ":" + qi_.getClass() + ":" + qi_.getName()).hashCode();
    }
}
