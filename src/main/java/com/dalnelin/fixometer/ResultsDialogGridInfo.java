/*
 * Defines the 33 columns, indices 0 to 32, of the formatted results. Only the first column has
 * class TreeTableModel; TradeTreeTable registers its tree renderer and its click-forwarding editor
 * for that class, so this is the one column that draws the tree and opens or closes nodes, and
 * TradeTreeTable gives it a preferred width of 150. Every other column is String, and export
 * writes each value quoted through String.valueOf, in view order. Three columns, Secondary Order
 * ID, Series and Trading Sessions, are passed false rather than true.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.TreeTableModel;

//===========================================================================
class ResultsDialogGridInfo extends GridInfo
//===========================================================================
{
    /**
     * Kept at 1 like the other GridInfo subclasses; ResultsDialogConfig is Serializable and holds
     * a GridInfo, and when one is read through MyObjectInputStream a stored descriptor whose
     * serialVersionUID differs from the local one is replaced by the local descriptor.
     */
    static final long serialVersionUID = 1L;

//---------------------------------------------------------------------------
    ResultsDialogGridInfo()
//---------------------------------------------------------------------------
    {
        // The order must match the case labels of TradeTreeTableModel.getValueAt. Column 0 holds
        // the tree; the names must be unique, since columns are found by name.
        columns_ = new Column[] {new Column("Message Type", TreeTableModel.class, true, -1),
                                 new Column("Target", String.class, true, -1),
                                 new Column("Sender", String.class, true, -1),
                                 new Column("Sending Time", String.class, true, -1),
                                 new Column("Transact Time", String.class, true, -1),
                                 new Column("ID", String.class, true, -1),
                                 new Column("Secondary Order ID", String.class, false, -1),
                                 new Column("Client ID", String.class, true, -1),
                                 new Column("Exec Broker", String.class, true, -1),
                                 new Column("Side", String.class, true, -1),
                                 new Column("Exec Inst", String.class, true, -1),
                                 new Column("Order Qty", String.class, true, -1),
                                 new Column("Min Qty", String.class, true, -1),
                                 new Column("Symbol", String.class, true, -1),
                                 new Column("Ord Type", String.class, true, -1),
                                 new Column("Price", String.class, true, -1),
                                 new Column("Time In Force", String.class, true, -1),
                                 new Column("Exec Type", String.class, true, -1),
                                 new Column("Ord Status", String.class, true, -1),
                                 new Column("Leaves Qty", String.class, true, -1),
                                 new Column("Last Shares", String.class, true, -1),
                                 new Column("Last Px", String.class, true, -1),
                                 new Column("Avg Px", String.class, true, -1),
                                 new Column("Cxl Qty", String.class, true, -1),
                                 new Column("Put Or Call", String.class, true, -1),
                                 new Column("Strike Price", String.class, true, -1),
                                 new Column("Series", String.class, false, -1),
                                 new Column("Maturity", String.class, true, -1),
                                 new Column("Open Close", String.class, true, -1),
                                 new Column("Customer Or Firm", String.class, true, -1),
                                 new Column("Covered Or Uncovered", String.class, true, -1),
                                 new Column("Trading Sessions", String.class, false, -1),
                                 new Column("Poss Dup", String.class, true, -1)};
    }
}

//===========================================================================
