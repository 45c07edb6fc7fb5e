/*
 * Server event with one of five type codes, whose source is the given Server. Only
 * SERVER_CONNECTION_CHANGED events can carry a Connection; building any other type with one throws
 * IllegalStateException.
 */
package com.dalnelin.fixometer;

import java.util.EventObject;

class ServerEvent extends EventObject {
    static final int                SERVER_DEAD = 0 ;
    static final int                SERVER_ALIVE = 1 ;
    static final int                SERVER_HA_STATUS_CHANGED = 2 ;
    static final int                SERVER_CONNECTION_STATS_UPDATE = 3  ;
    static final int                SERVER_CONNECTION_CHANGED = 4  ;

    private int                     type_ ;
    /**
     * Stays null unless built through the three-argument constructor.
     */
    private Connection              connection_ = null ;

    ServerEvent(Server server, int type) {
        super(server) ;

        type_ = type ;
    }

    ServerEvent(Server server, int type, Connection connection) {
        this(server, type);

        if (type != SERVER_CONNECTION_CHANGED)
            throw new IllegalStateException() ;

        connection_ = connection ;
    }

    int getType() {
        return type_ ;
    }

    Connection getConnection() {
        return connection_ ;
    }
}
