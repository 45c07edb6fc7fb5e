package com.dalnelin.fixometer;

import java.util.Vector;

/**
 * Groups the sequence queues of a server.
 */
class SequenceQueueGroup extends ServerEntity {
	
	SequenceQueueGroup( Server server ) {
		super(server);
	}
	
	public String toString() {
		return "Sequence Queues";
	}
	
	/**
	 * returns all sequence queues for this server
	 */
	Queue[] getQueues() {
		Queue[] queues = server_.getQueues();
		Vector v = new Vector();
		// Keeps only queues whose info is a SequenceQueueInfo, in server order; an empty array
		// comes back when none match.
		for( int i = 0 ; i < queues.length ; i++ )
			if ( queues[i].getInfo() instanceof SequenceQueueInfo )
				v.addElement(queues[i]);
		Queue[] retArray = new Queue[v.size()];
		v.copyInto(retArray);
		return retArray;
	}
}
