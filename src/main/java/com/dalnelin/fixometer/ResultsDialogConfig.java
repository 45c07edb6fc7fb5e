package com.dalnelin.fixometer;

import java.io.Serializable;

/**
 * Column layout of the formatted results.
 */
class ResultsDialogConfig implements Serializable {
	static final long serialVersionUID = 4718390221540861277L;
	// the widths of the columns, in view order
	int[] columnWidths_;
	// the model index of the column at each position
	int[] columnOrdering_;
	// the grid settings
	GridInfo gridInfo_;

	ResultsDialogConfig(int[] columnWidths, int[] columnOrdering, GridInfo gridInfo) {
		columnWidths_ = columnWidths;
		columnOrdering_ = columnOrdering;
		gridInfo_ = gridInfo;
	}
}
