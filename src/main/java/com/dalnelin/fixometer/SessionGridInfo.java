/*
 * Defines the 27 columns, indices 0 to 26, of the session detail grid. The Session column holds a
 * Connection object rather than its name, Status a ConnectState and Net Addresses a
 * ComparableStringArray; everything else is String, Integer or Long. Only Bytes In and Bytes Out
 * are Long, while the thirteen other numeric columns, from Queued In to Allocations, are Integer.
 * Port, Last In and Last Out are held as String, not as numbers.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.ConnectState;

//===========================================================================
class SessionGridInfo extends GridInfo
//===========================================================================
{
    /**
     * Held at 1 like the other GridInfo subclasses here; when read through MyObjectInputStream, a
     * stored descriptor with a different serialVersionUID is swapped for the local one.
     */
    static final long serialVersionUID = 1L;

//---------------------------------------------------------------------------
    SessionGridInfo()
//---------------------------------------------------------------------------
    {
        // The order must match the index constants in SessionDetailModel. Totalled columns are
        // Integer or Long, as zeroOutTotals expects.
        columns_ = new Column[] {new Column("Server Group", String.class, true, -1),
                                 new Column("Session", Connection.class, true, -1),
                                 new Column("Remote Firm ID", String.class, true, -1),
                                 new Column("Local Firm ID", String.class, true, -1),
                                 new Column("Status", ConnectState.class, true, -1),
                                 new Column("Description", String.class, true, -1),
                                 new Column("Contact", String.class, true, -1),
                                 new Column("Net Addresses", ComparableStringArray.class, true, -1),
                                 new Column("Port", String.class, true, -1),
                                 new Column("Version", String.class, true, -1),
                                 new Column("Queued In", Integer.class, true, -1),
                                 new Column("Queued Out", Integer.class, true, -1),
                                 new Column("Seq # In", Integer.class, true, -1),
                                 new Column("Seq # Out", Integer.class, true, -1),
                                 new Column("Msgs In", Integer.class, true, -1),
                                 new Column("Msgs Out", Integer.class, true, -1),
                                 new Column("Bytes In", Long.class, true, -1),
                                 new Column("Bytes Out", Long.class, true, -1),
                                 new Column("Last In", String.class, true, -1),
                                 new Column("Last Out", String.class, true, -1),
                                 new Column("Rejects", Integer.class, true, -1),
                                 new Column("Orders", Integer.class, true, -1),
                                 new Column("Exec Acks", Integer.class, true, -1),
                                 new Column("Executions", Integer.class, true, -1),
                                 new Column("Cancels", Integer.class, true, -1),
                                 new Column("Indications", Integer.class, true, -1),
                                 new Column("Allocations", Integer.class, true, -1)};
    }
}

//===========================================================================
