/*
 * Maps each thread row to the values shown in its six columns. The column constants must match the
 * order of the columns in AppiaThreadGridInfo. The server group, server and thread columns are
 * always filled. The status columns come from the item's AppiaThreadInfo and are blank while the
 * server is dead or has no info yet.
 */
package com.dalnelin.fixometer;

//===========================================================================
class AppiaThreadDetailModel extends ServerDetailModel
//===========================================================================
{
    /**
     * The column indices, from 0 to 5, index the column array built in AppiaThreadGridInfo, so
     * reordering either one means reordering both.
     */
    private static final int SERVER_GROUP = 0;
    private static final int SERVER       = 1;
    private static final int THREAD_NAME  = 2;
    private static final int ALIVE        = 3;
    private static final int PRIORITY     = 4;
    private static final int DAEMON       = 5;

    private AppiaThreadDetail appiaThreadDetail_;

//---------------------------------------------------------------------------
    AppiaThreadDetailModel(AppiaThreadDetail appiaThreadDetail, GridInfo gridInfo)
//---------------------------------------------------------------------------
    {
        super(appiaThreadDetail, gridInfo);
        appiaThreadDetail_ = appiaThreadDetail;
    }

//---------------------------------------------------------------------------
    protected int getIdentifyingColumnNumber()
//---------------------------------------------------------------------------
    {
        // The thread-name column identifies a row.
        return(THREAD_NAME);
    }

//---------------------------------------------------------------------------
    protected boolean shouldTotal(int col, Object o)
//---------------------------------------------------------------------------
    {
        // No column of this table is totalled, whatever its value.
        return(false);
    }

//---------------------------------------------------------------------------
    public void stateChanged(Object call_data)
//---------------------------------------------------------------------------
    {
    }

//---------------------------------------------------------------------------
    protected Object getDisplayedValue(ServerDetailItem item, int col)
//---------------------------------------------------------------------------
    {
        if (col == SERVER_GROUP)
        {
            return(item.getServer().getServerGroup().getName());
        }

        if (col == SERVER)
        {
            return(item.getServer().getName());
        }

        if (col == THREAD_NAME)
        {
            // The item itself is returned rather than a string, so the renderer registered for the
            // AppiaThread column class decides what text appears.
            return(item);
        }

        // Past this point the values depend on live data, so a dead server blanks every remaining
        // column.
        if (item.getServer().isDead())
        {
            return(null);
        }

        AppiaThreadInfo ati = (AppiaThreadInfo) item.getInfo();
        if (ati == null)
        {
            return(null);
        }

        switch(col)
        {
            case ALIVE :
            {
                // Booleans are wrapped in ComparableBoolean to match the declared column class,
                // which selects the check-box renderer.
                return(new ComparableBoolean(ati.isAlive()));
            }

            case PRIORITY :
            {
                return(new Integer(ati.getPriority()));
            }

            case DAEMON :
            {
                return(new ComparableBoolean(ati.isDaemon()));
            }

            default :
            {
                return(null);
            }
        }
    }

//---------------------------------------------------------------------------
    protected void checkAnimation(ServerDetailItem item)
//---------------------------------------------------------------------------
    {
    }

//---------------------------------------------------------------------------
    protected void removeFromAnimation(ServerDetailItem item)
//---------------------------------------------------------------------------
    {
    }
}

//===========================================================================
