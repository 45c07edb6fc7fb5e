/*
 * Defines the five columns of the middleware detail grid, from server group through expected
 * sequence number, each with its heading and value class.
 */
package com.dalnelin.fixometer;

//===========================================================================
class MiddlewareGridInfo extends GridInfo
//===========================================================================
{
    /**
     * Fixed at 1; MyObjectInputStream reads a saved descriptor whose serialVersionUID differs with
     * the local one instead, so a stored grid layout still loads.
     */
    static final long serialVersionUID = 1L;

//---------------------------------------------------------------------------
    MiddlewareGridInfo()
//---------------------------------------------------------------------------
    {
        // The order must match the index constants in MiddlewareDetailModel. Each column class
        // chooses the renderer registered in MiddlewareDetail.
        columns_ = new Column[] {new Column("Server Group", String.class, true, -1),
                                 new Column("Middleware", Middleware.class, true, -1),
                                 new Column("Queue", MiddlewareInboundQueueInfo.class, true, -1),
                                 new Column("Queue Size", Integer.class, true, -1),
                                 new Column("Expected Seq #", Integer.class, true, -1)};
    }
}

//===========================================================================
