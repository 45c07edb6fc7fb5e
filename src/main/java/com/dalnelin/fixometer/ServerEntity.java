/*
 * Ties an entity to its server; passing null makes the entity its own server, so it must then be a
 * Server.
 */
package com.dalnelin.fixometer;

abstract class ServerEntity {
    protected Server            server_ ;

    ServerEntity(Server server) {
        if (server == null)
            server_ = (Server)this ;
        else
            server_ = server ;
    }

    Server getServer() {
        return server_ ;
    }
}
