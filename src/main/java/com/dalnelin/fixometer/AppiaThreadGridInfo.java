/*
 * Declares the six columns of the thread table, with their titles and value classes. The column
 * order fixes the indices used by AppiaThreadDetailModel, and the value classes pick the renderers
 * set in AppiaThreadDetail.
 */
package com.dalnelin.fixometer;

//===========================================================================
class AppiaThreadGridInfo extends GridInfo
//===========================================================================
{
//---------------------------------------------------------------------------
    AppiaThreadGridInfo()
//---------------------------------------------------------------------------
    {
        columns_ = new Column[] {new Column("Server Group", String.class, true, -1),
                                 new Column("Server", String.class, true, -1),
                                 new Column("Thread Name", AppiaThread.class, true, -1),
                                 new Column("Alive", ComparableBoolean.class, true, -1),
                                 new Column("Priority", Integer.class, true, -1),
                                 new Column("Daemon", ComparableBoolean.class, true, -1)};
    }
}

//===========================================================================
