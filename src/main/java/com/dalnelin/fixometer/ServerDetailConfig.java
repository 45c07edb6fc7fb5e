package com.dalnelin.fixometer;

import java.io.Serializable;

/**
 * Configuration information concerning a 
 * particular ServerDetail.
 */
class ServerDetailConfig implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved configurations readable while the fields stay
	 * compatible.
	 */
	static final long serialVersionUID = 1890903890119722218L;
	// the widths of the columns
	int[] columnWidths_;
	// the model index of the column at each position.
	// This is the core of the column ordering
	int[] columnOrdering_;
	// the column that is sorted by
	int sortColumn_;
	// whether or not the sort is reversed
	boolean reversed_;
	// the grid settings
	GridInfo gridInfo_;
	
	ServerDetailConfig( int sortColumn, boolean reversed, int[] columnWidths, int[] columnOrdering, GridInfo gridInfo ) {
		// The arrays are kept by reference, so later changes made by the caller show up here.
		sortColumn_ = sortColumn;
		reversed_ = reversed;
		columnWidths_ = columnWidths;
		columnOrdering_ = columnOrdering;
		gridInfo_ = gridInfo;
	}
}
