package com.dalnelin.fixometer;

/**
 * Base class for the items that can be contained by ServerDetail objects.
 */
abstract class ServerDetailItem extends ServerEntity implements Comparable {
	
	/**
	 * Subclasses must supply compareTo as well as getInfo.
	 */
	ServerDetailItem( Server server ) {
		super(server);
	}

	/**
	 * Returns the info object for this item.
	 */
	abstract Object getInfo();
}
