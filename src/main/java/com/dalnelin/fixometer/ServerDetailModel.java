/*
 * Supplies table data for a ServerDetail view. Each row is an Object array indexed by GridInfo
 * column and held in cache_, and the identifying column holds the ServerDetailItem itself, so rows
 * are matched by item equality. ColumnMap translates between screen columns and these actual
 * columns, skipping columns GridInfo marks as hidden. loadData reconciles the rows with a new item
 * list and rebuilds an optional totals row kept at index 0. Each reload or GridInfo change
 * re-sorts by the active column and then merges runs of equal cells in the view.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.table.attributiveCellTable.AttributiveCellTableModel;

import java.util.Vector;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

abstract class ServerDetailModel extends AttributiveCellTableModel implements GridInfoListener {
    private ServerDetail        table_ ;
    private String[]            headers_ ;
    private ColumnMap           columnMap_ ;
    private GridInfo            gridInfo_ ;

    /**
     * getIdentifyingColumnNumber gives the actual column whose cell holds the row's
     * ServerDetailItem; shouldTotal decides per column whether values add into the totals row, and
     * is also called with a null value when totals are reset.
     */
    abstract protected int getIdentifyingColumnNumber() ;
    abstract protected boolean shouldTotal(int col, Object value) ;
    abstract Object getDisplayedValue(ServerDetailItem item, int col) ;
    abstract protected void checkAnimation(ServerDetailItem item) ;
    abstract protected void removeFromAnimation(ServerDetailItem item) ;

    /**
     * The cache_, indexes_ and activeColumn_ initializers run before this body, so the column map
     * build and sort triggered by setGridInfo see an empty cache; headers are copied only
     * afterwards, and with a totals row zeroOutTotals creates it as row 0.
     */
    ServerDetailModel(ServerDetail table, GridInfo gridInfo) {
        table_ = table ;
        headers_ = new String[gridInfo.getColumnCount()] ;
        columnMap_ = new ColumnMap() ;

        setGridInfo(gridInfo) ;

        for (int i = 0; i < headers_.length; i++)
            headers_[i] = gridInfo_.getName(i) ;

        if (table_.isTopLineTotal())
            zeroOutTotals() ;
    }

    /**
     * Two mutually inverse index arrays sized to the full GridInfo column count, holding -1 for
     * hidden actual columns and for unused screen slots.
     */
    private class ColumnMap {
        int[]           screenToActual_ ;
        int[]           actualToScreen_ ;

        int screenToActual(int col) {
            return screenToActual_[col] ;
        }

        int actualToScreen(int col) {
            return actualToScreen_[col] ;
        }
    }

    /**
     * Detaching from the previous GridInfo ensures only the current one triggers column map
     * rebuilds.
     */
    void setGridInfo(GridInfo gi) {
        if (gridInfo_ != null)
            gridInfo_.removeGridInfoListener(this) ;

        gridInfo_ = gi ;

        gridInfo_.addGridInfoListener(this) ;

        buildColumnMap() ;
    }

    GridInfo getGridInfo() {
        return gridInfo_ ;
    }

    public void gridInfoChanged(GridInfoEvent gie) {
        buildColumnMap() ;
    }

    /**
     * The view's current column order, by header value, and widths are captured first because the
     * structure-change event fired below can rebuild the view's columns; they are reapplied at the
     * end.
     */
    private void buildColumnMap() {
        TableColumnModel tcm ;
        int columnCount ;
        Vector columnOrdering = null ;
        Vector columnWidths = null ;

        tcm = table_.getColumnModel() ;
        columnCount = tcm.getColumnCount() ;

        if (columnCount > 0) {
            columnOrdering = new Vector() ;
            columnWidths = new Vector() ;

            for (int i = 0; i < columnCount; i++) {
                TableColumn col = tcm.getColumn(i) ;

                columnOrdering.addElement(col.getHeaderValue()) ;
                columnWidths.addElement(new Integer(col.getWidth())) ;
            }
        }

        columnLag_ = 0 ;

        columnMap_.screenToActual_ = new int[gridInfo_.getColumnCount()] ;
        columnMap_.actualToScreen_ = new int[gridInfo_.getColumnCount()] ;

        for (int i = 0; i < columnMap_.screenToActual_.length; i++)
            columnMap_.actualToScreen_[i] = columnMap_.screenToActual_[i] = -1 ;

        // Example with four columns and column 1 hidden: screenToActual becomes [0, 2, 3, -1],
        // actualToScreen becomes [0, -1, 1, 2] and columnLag_ is 1, so the model reports three
        // columns.
        for (int i = 0, ndx = 0; i < gridInfo_.getColumnCount(); i++)
            if (gridInfo_.getDisplayed(i)) {
                columnMap_.screenToActual_[ndx] = i ;
                columnMap_.actualToScreen_[i] = ndx++ ;
            } else {
                columnMap_.actualToScreen_[i] = -1 ;
                columnLag_++ ;
            }

        fireTableStructureChanged() ;
        doSort() ;

        // Each saved header is placed at the next slot not held by a column missing from the saved
        // order, so saved columns regain their relative order and their saved widths as preferred
        // widths.
        if (columnOrdering != null) {
            int loc = 0 ;

            for (int i = 0; i < columnOrdering.size(); i++) {
                int ndx ;
                Object identifier ;

                identifier = columnOrdering.elementAt(i) ;

                // Headers no longer found in the column model are skipped.
                try {
                    ndx = tcm.getColumnIndex(identifier) ;
                } catch (Exception e) {
                    continue ;
                }

                while (true) {
                    TableColumn col = tcm.getColumn(loc) ;

                    if (columnOrdering.indexOf(col.getHeaderValue()) >= 0) {
                        tcm.getColumn(ndx).setPreferredWidth(((Integer)columnWidths.elementAt(i)).intValue()) ;
                        tcm.moveColumn(ndx, loc++) ;
                        break ;
                    } else
                        loc++ ;
                }
            }
        }

    }

    /**
     * Screen index to GridInfo index; slots past the visible count give -1.
     */
    protected int getRawColumn(int col) {
        return columnMap_.screenToActual(col) ;
    }

    /**
     * GridInfo index to screen index, -1 when that column is hidden.
     */
    protected int getScreenColumn(int col) {
        return columnMap_.actualToScreen(col) ;
    }

    /**
     * Number of hidden GridInfo columns, subtracted from headers_.length in getColumnCount.
     */
    private int                 columnLag_ = 0 ;

    /**
     * Rows in display order, each an Object array of GridInfo column length; row 0 is the totals
     * row when the table has one.
     */
    private Vector cache_ = new Vector() ;

    /**
     * Sort column as a GridInfo index, starting at the identifying column.
     */
    private int                 activeColumn_ = getIdentifyingColumnNumber() ;
    private boolean             activeColumnReversed_ = false ;

    void loadData(Vector newItems) {
        Server server ;
        int identifyingCol ;

        identifyingCol = getIdentifyingColumnNumber() ;

        // First pass drops rows whose item is absent from newItems, skipping the totals row; i--
        // revisits the index the next row shifted into.
        for (int i = table_.isTopLineTotal() ? 1 : 0; i < cache_.size(); i++) {
            ServerDetailItem oldItem = (ServerDetailItem) ((Object[])cache_.elementAt(i))[identifyingCol] ;

            if (!newItems.contains(oldItem)) {
                cache_.removeElementAt(i) ;

                fireTableRowsDeleted(i, i) ;

                removeFromAnimation(oldItem) ;

                i-- ;
            }
        }

        // totals is set only when there is a totals row, which zeroOutTotals resets to zero before
        // the sums are rebuilt below.
        Object[] totals = null ;

        if (table_.isTopLineTotal()) {
            zeroOutTotals() ;
            totals = (Object[])cache_.elementAt(0) ;
        }

        for (int i = 0; i < newItems.size(); i++) {
            int j = 0 ;
            ServerDetailItem item = (ServerDetailItem) newItems.elementAt(i) ;

            if (item == null)
                continue ;

            server = item.getServer() ;

            // Dead servers get a row of their displayed values once and are never totalled or
            // updated afterwards.
            if (server.isDead()) {
                processDeadServer(server, item) ;
                continue ;
            }

            Object[] s = new Object[gridInfo_.getColumnCount()] ;

            for (int ndx = 0; ndx < s.length; ndx++) {
                Object o = getDisplayedValue(item, ndx) ;

                // A null value routes the item through processDeadServer, which adds a row only if
                // none with this item exists yet, and leaves that cell null in s.
                if (o == null)
                    processDeadServer(server, item) ;
                else {
                    s[ndx] = o ;

                    // Sums are kept as long and stored back in the column's type: a total of 5
                    // plus a value of 7 gives 12, wrapped as Long for Long columns and cast to int
                    // otherwise.
                    if (shouldTotal(ndx, o)) {
                        Number num = (Number)totals[ndx] ;
                        long runningTotal = num.longValue() + ((Number)s[ndx]).longValue() ;

                        if (gridInfo_.getType(ndx).equals(Long.class))
                            totals[ndx] = new Long(runningTotal) ;
                        else
                            totals[ndx] = new Integer((int)runningTotal) ;
                    }
                }
            }

            // j moves with k; a match breaks out with j below the row count so nothing is
            // inserted, while no match leaves j equal to the row count and the row is appended.
            for (int k = 0; k < cache_.size(); j++, k++) {
                Object[] t = (Object[]) cache_.elementAt(k) ;

                // A matching row is normally updated in place by copying s into its existing
                // array.
                if (item.equals(t[getIdentifyingColumnNumber()])) {
                    checkAnimation(item) ;

                    // Without sorting, a match at a different index than the item's position in
                    // newItems (past the totals row) is removed. Setting j to the new size makes
                    // the block below append it again.
                    if (!table_.isSortable() && i != k - (table_.isTopLineTotal() ? 1 : 0)) {
                        cache_.removeElementAt(k) ;

                        fireTableRowsDeleted(k, k) ;

                        j = cache_.size() ;
                    } else
                        for (int h = 0; h < s.length; h++)
                            t[h] = s[h] ;

                    break ;
                }
            }

            if (j == cache_.size()) {
                checkAnimation(item) ;

                cache_.insertElementAt(s, j) ;

                fireTableRowsInserted(j, j) ;
            }
        }

        // Sorting also redoes cell merging; then every row is reported updated, since in-place
        // updates and totals fire no event of their own.
        doSort() ;

        fireTableRowsUpdated(0, cache_.size() - 1) ;
    }

    /**
     * Row 0 is reused when the cache has rows and created only when empty, so any existing first
     * row is treated as the totals row. Integer and Long columns get zero when shouldTotal allows
     * and an empty string otherwise, String columns get an empty string and other types null.
     */
    private void zeroOutTotals() {
        Object[] s ;

        if (cache_.size() == 0)
            s = new Object[headers_.length] ;
        else
            s = (Object[])cache_.elementAt(0) ;

        s[0] = "Totals" ;

        for (int i = 1; i < gridInfo_.getColumnCount(); i++) {
            Class clazz = gridInfo_.getType(i) ;

            if (clazz.equals(Integer.class)) {
                if (shouldTotal(i, null))
                    s[i] = new Integer(0) ;
                else
                    s[i] = "" ;
            } else
                if (clazz.equals(Long.class)) {
                    if (shouldTotal(i, null))
                        s[i] = new Long(0L) ;
                    else
                        s[i] = "" ;
                } else
                    if (clazz.equals(String.class))
                        s[i] = "" ;
                    else
                        s[i] = null ;
        }

        if (cache_.size() == 0) {
            cache_.addElement(s) ;

            fireTableStructureChanged() ;
        }
    }

    /**
     * Builds a full row of displayed values and appends it only when no non-totals row already
     * holds this item.
     */
    private void processDeadServer(Server server, ServerDetailItem item) {
        Object[] s = new Object[headers_.length] ;

        for (int i = 0; i < s.length; i++)
            s[i] = getDisplayedValue(item, i) ;

        boolean alreadyFound = false ;
        // Unless the cache is shorter than this starting offset, j ends equal to cache_.size(), so
        // the new row goes at the end.
        int j = table_.isTopLineTotal() ? 1 : 0 ;

        for (int k = table_.isTopLineTotal() ? 1 : 0; k < cache_.size(); k++) {
            Object[] t = (Object[]) cache_.elementAt(k) ;

            if (item.equals(t[getIdentifyingColumnNumber()]))
                alreadyFound = true ;

            j++ ;
        }

        if (!alreadyFound && j == cache_.size()) {
            cache_.insertElementAt(s, j) ;

            fireTableRowsInserted(j, j) ;
        }
    }

    /**
     * With sorting on, the active sort column's header gets a "* " prefix; sorting by actual
     * column 2 shown at screen column 1 makes screen column 1 read "* " plus its name.
     */
    public String getColumnName(int column) {
        if (table_.isSortable() && column == columnMap_.actualToScreen(activeColumn_))
            return "* " + headers_[columnMap_.screenToActual(column)] ;
        else
            return headers_[columnMap_.screenToActual(column)] ;
    }

    public int getColumnCount() {
        // headers_ is null until the constructor body runs, and then the count is 0.
        return headers_ == null ? 0 : headers_.length - columnLag_ ;
    }

    public int getRowCount() {
        return cache_ == null ? 0 : cache_.size() ;
    }

    public Object getValueAt(int r, int c) {
        return ((Object[])cache_.elementAt(r))[columnMap_.screenToActual(c)] ;
    }

    /**
     * Takes a GridInfo column directly, as the sort code does.
     */
    protected Object getValueAtRaw(int r, int c) {
        return ((Object[])cache_.elementAt(r))[c] ;
    }

    public Class getColumnClass(int c) {
        return gridInfo_.getType(columnMap_.screenToActual(c)) ;
    }

    /**
     * Writes straight into the cached row without firing any table event.
     */
    public void setValueAt(Object val, int r, int c) {
        Object[] ar = (Object[])cache_.elementAt(r);

        ar[columnMap_.screenToActual(c)] = val ;
    }

    public boolean isCellEditable(int r, int c) {
        return false ;
    }

    int getSortColumn() {
        return activeColumn_ ;
    }

    boolean isActiveSortColumnReversed() {
        return activeColumnReversed_ ;
    }

    /**
     * column is a screen index when screen is true, otherwise a GridInfo index; after sorting
     * every view header is rewritten so only the new sort column carries the "* " marker.
     */
    void sortColumn(TableColumnModel tcm, int column, boolean reverseSort, boolean screen) {
        activeColumn_ = screen ? columnMap_.screenToActual(column) : column ;

        doSort(reverseSort) ;

        for (int i = 0; i < getColumnCount(); i++)
            tcm.getColumn(i).setHeaderValue(getColumnName(table_.convertColumnIndexToModel(i))) ;

        fireTableRowsUpdated(0, cache_.size() - 1) ;
    }

    private void doSort() {
        doSort(activeColumnReversed_) ;
    }

    /**
     * Numeric columns sort descending when reverseSort is false and ascending when true, other
     * types the opposite, because compare negates results when ascending_ is false; rows are then
     * rebuilt into a new Vector in the order of indexes_.
     */
    private void doSort(boolean reverseSort) {
        if (table_.isSortable()) {
            Vector newCache ;

            activeColumnReversed_ = reverseSort ;

            String columnName = gridInfo_.getName(activeColumn_) ;

            if (gridInfo_.getType(activeColumn_) == Integer.class)
                ascending_ = reverseSort ;
            else if (gridInfo_.getType(activeColumn_) == Long.class)
                ascending_ = reverseSort ;
            else
                ascending_ = !reverseSort ;

            sortByColumn() ;

            newCache = new Vector() ;

            for (int i = 0; i < indexes_.length; i++)
                newCache.addElement(cache_.elementAt(indexes_[i])) ;

            cache_.removeAllElements() ;
            cache_ = newCache ;
        }

        // Merging runs even when the table isn't sortable.
        combineSimilar() ;
    }

    /**
     * Earlier merges are split first; then for each visible column with a merge-similar key
     * column, runs of two or more consecutive rows with equal non-null keys are merged in that
     * column, never including the totals row.
     */
    private void combineSimilar() {
        boolean combined = false ;

        if (getRowCount() > 0)
            table_.splitAll() ;

        for (int i = 0; i < gridInfo_.getColumnCount(); i++) {
            int mergeSimilar = gridInfo_.getMergeSimilar(i) ;

            if (mergeSimilar >= 0) {
                int screenColumn = columnMap_.actualToScreen(i) ;

                if (screenColumn >= 0) {
                    Object prev = "" ;
                    int startRow = table_.isTopLineTotal() ? 1 : 0 ;

                    for (int j = table_.isTopLineTotal() ? 1 : 0; j < cache_.size(); j++) {
                        Object[] s = (Object[])cache_.elementAt(j) ;

                        // Example with a totals row and keys A, A, B, B, B in rows 1 to 5: at row
                        // 3 the key changes, rows 1 and 2 merge and startRow becomes 3; after the
                        // loop rows 3 to 5 merge.
                        if (s[mergeSimilar] == null || !s[mergeSimilar].equals(prev)) {
                            if (j - startRow > 1) {
                                int ndx = 0 ;
                                int[] rows = new int[j - startRow] ;

                                for (int k = startRow; k < j; k++) {
                                    rows[ndx] = k ;
                                    ndx++ ;
                                }

                                table_.combine(rows, new int[] {columnMap_.actualToScreen(i)}) ;

                                combined = true ;
                            }

                            startRow = j ;
                        }

                        prev = s[mergeSimilar] ;
                    }

                    // The final run is merged only when it spans at least two rows.
                    if ((cache_.size() - 1) - startRow > 0) {
                        int[] rows = new int[cache_.size() - startRow] ;

                        for (int j = 0, k = startRow; k < cache_.size(); j++, k++)
                            rows[j] = k ;

                        table_.combine(rows, new int[] {columnMap_.actualToScreen(i)}) ;

                        combined = true ;
                    }
                }
            }
        }

        if (combined) {
            table_.revalidate() ;
            table_.repaint() ;
        }
    }

    /**
     * Only the active column is used as a sort key.
     */
    private void sortByColumn() {
        this.reallocateIndexes() ;
        this.sortingColumns_.removeAllElements() ;
        this.sortingColumns_.addElement(new Integer(activeColumn_)) ;
        sort() ;
    }

    private void sort() {
        // Sorting starts at index 1 with a totals row, so that row stays first; the clone gives
        // both arrays the same starting contents, which shuttleSort relies on.
        shuttleSort(this.indexes_.clone(), this.indexes_, table_.isTopLineTotal() ? 1 : 0, this.indexes_.length) ;
    }

    /**
     * Merge sort over row indexes that swaps the two arrays at each level: halves are sorted into
     * from using to as their source, then merged into to. Taking from the left half on ties keeps
     * equal rows in their current order.
     */
    private void shuttleSort(int from[], int to[], int low, int high) {
        if (high - low < 2)
            return ;

        int middle = (low + high) / 2 ;

        shuttleSort(to, from, low, middle) ;
        shuttleSort(to, from, middle, high) ;

        int p = low ;
        int q = middle ;

        /**
         * This is an optional short-cut; at each recursive call,
         * check to see if the elements in this subset are already
         * ordered.  If so, no further comparisons are needed; the
         * sub-array can just be copied.  The array must be copied rather
         * than assigned otherwise sister calls in the recursion might
         * get out of sinc.  When the number of elements is three they
         * are partitioned so that the first set, [low, mid), has one
         * element and and the second, [mid, high), has two. We skip the
         * optimisation when the number of elements is three or less as
         * the first compare in the normal merge will produce the same
         * sequence of steps. This optimisation seems to be worthwhile
         * for partially ordered lists but some analysis is needed to
         * find out how the performance drops to Nlog(N) as the initial
         * order diminishes - it may drop very quickly.
         */
        if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
            for(int i = low; i < high; i++)
                to[i] = from[i];
            return;
        }

        // A normal merge.

        for(int i = low; i < high; i++) {
            if (q >= high || (p < middle && compare(from[p], from[q]) <= 0))
                to[i] = from[p++];
            else
                to[i] = from[q++];
        }
    }

    /**
     * Rows and column index cache_ directly by GridInfo column; a value that isn't Comparable
     * prints a message and ends the process.
     */
    public int compareRowsByColumn(int row1, int row2, int column) {
        Comparable o1 = null ;
        Comparable o2 = null ;

        try {
            o1 = (Comparable)getValueAtRaw(row1, column);
            o2 = (Comparable)getValueAtRaw(row2, column);
        } catch (ClassCastException cce) {
            System.out.println("Grid Column Info contains non-comparable class : " + cce.getMessage());
            System.exit(-1);
        }

        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) { // Define null less than everything.
            return -1;
        } else if (o2 == null) {
            return 1;
        }

        return o1.compareTo(o2);
    }

    private int compare(int row1, int row2) {
        for (int level = 0; level < sortingColumns_.size(); level++) {
            Integer column = (Integer)sortingColumns_.elementAt(level);
            int result = compareRowsByColumn(row1, row2, column.intValue());

            if (result != 0)
                return ascending_ ? result : -result;
        }

        return 0;
    }

    /**
     * Permutation of cache_ positions produced by the sort.
     */
    private int[] indexes_ = new int[0] ;
    /**
     * Sort keys as Integer GridInfo columns, most significant first.
     */
    private Vector sortingColumns_ = new Vector() ;
    private boolean ascending_ ;

    /**
     * Identity order over every row, totals row included.
     */
    private void reallocateIndexes() {
        int rowCount = this.getRowCount() ;

        // Set up a new array of indexes with the right number of elements
        // for the new data model.
        this.indexes_ = new int[rowCount] ;

        for (int row = 0 ; row < rowCount ; row++)
            this.indexes_[row] = row ;
    }

}
