package com.dalnelin.fixometer;

import java.util.StringTokenizer;

/**
 * Holds information about a Sequence Queue.
 */
class SequenceQueueInfo extends QueueInfo {
	SequenceQueueInfo( String name , int top , int bottom , int size , int sleepCount ) {
		super( name , top , bottom, size, sleepCount );
	}

	/**
	 * Parses a SequenceQueueInfo from its string form.
	 */
	static SequenceQueueInfo fromString( String str ) {

		/*
		 * Sample input string:
	     * queue1_in: top=1  bottom=1  size=0  sleep_count=0
		 */ 

		// grab the name and parse out the rest
		int ndx = str.indexOf(": top=");
		// The input must contain ": top=", since an index of -1 would make substring throw.
		String name = str.substring(0,ndx);
		// Skipping two characters drops ": " so the tokens start at "top=1". The four tag=value
		// pairs must follow in the order top, bottom, size, sleep_count.
		StringTokenizer st = new StringTokenizer(str.substring(ndx + 2)," ");
		int top = ParseUtils.parseValueFromTagValuePair(st.nextToken());
		int bottom = ParseUtils.parseValueFromTagValuePair(st.nextToken());
		int size = ParseUtils.parseValueFromTagValuePair(st.nextToken());
		int sleepCount = ParseUtils.parseValueFromTagValuePair(st.nextToken());

		return new SequenceQueueInfo( name, top, bottom, size, sleepCount );
	}
}
