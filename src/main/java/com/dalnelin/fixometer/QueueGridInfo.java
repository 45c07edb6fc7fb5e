/*
 * Defines the thirteen columns of the queue detail grid: group, server, the Queue itself and its
 * type, followed by nine counts held as Integer, from Size to Get Count. Positions 0 to 12 are
 * therefore the only valid values for QueueDetailModel's index constants.
 */
package com.dalnelin.fixometer;

//===========================================================================
class QueueGridInfo extends GridInfo
//===========================================================================
{
    /**
     * Held at 1 so that a configuration saved with these settings keeps loading;
     * MyObjectInputStream substitutes the local descriptor whenever the stored serialVersionUID
     * differs.
     */
    static final long serialVersionUID = 1L;

//---------------------------------------------------------------------------
    QueueGridInfo()
//---------------------------------------------------------------------------
    {
        // The order must match the index constants in QueueDetailModel. Each column class
        // chooses the renderer registered in QueueDetail.
        columns_ = new Column[] {new Column("Server Group", String.class, true, -1),
                                 new Column("Server", String.class, true, -1),
                                 new Column("Queue", Queue.class, true, -1),
                                 new Column("Type", String.class, true, -1),
                                 new Column("Size", Integer.class, true, -1),
                                 new Column("Top", Integer.class, true, -1),
                                 new Column("Bottom", Integer.class, true, -1),
                                 new Column("Sleep Count", Integer.class, true, -1),
                                 new Column("Put Fail Count", Integer.class, true, -1),
                                 new Column("Get Fail Count", Integer.class, true, -1),
                                 new Column("In TPS", Integer.class, true, -1),
                                 new Column("Out TPS", Integer.class, true, -1),
                                 new Column("Get Count", Integer.class, true, -1)};
    }
}

//===========================================================================
