/*
 * Groups a server's blocking queues under one tree entry, labelled "Blocking Queues". getQueues
 * filters the server's queues on each call rather than caching them.
 */
package com.dalnelin.fixometer;

import java.util.Vector;

//===========================================================================
class BlockingQueueGroup extends ServerEntity
//===========================================================================
{
//---------------------------------------------------------------------------
    BlockingQueueGroup(Server server)
//---------------------------------------------------------------------------
    {
        super(server);
    }

//---------------------------------------------------------------------------
    public String toString()
//---------------------------------------------------------------------------
    {
        return("Blocking Queues");
    }

//---------------------------------------------------------------------------
    Queue[] getQueues()
//---------------------------------------------------------------------------
    {
        // server_ is the server passed to the constructor and held by ServerEntity.
        Queue[] queues = server_.getQueues();
        Vector v = new Vector();

        for (int i = 0; i < queues.length; i++)
        {
            // A queue whose info is not a BlockingQueueInfo is left out, including one whose info
            // is null, since instanceof is false for null.
            if (queues[i].getInfo() instanceof BlockingQueueInfo)
            {
                v.addElement(queues[i]);
            }
        }

        // The result is a new array sized to the matches, empty when there are none.
        Queue[] retArray = new Queue[v.size()];
        v.copyInto(retArray);

        return(retArray);
    }
}

//===========================================================================
