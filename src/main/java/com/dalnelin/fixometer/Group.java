/*
 * A named group on a server, identified by its id string and its server; its connections are
 * looked up through that server.
 */
package com.dalnelin.fixometer;

class Group  extends ServerEntity
{
    private String groupId_;

    Group(String groupId,Server server)
    {
        super(server);
        groupId_ = groupId;
    }

    public String toString()
    {
        return groupId_;
    }

    String getId()
    {
        return groupId_;
    }

    Connection[] getConnections()
    {
        return server_.getConnectionsForGroup(this);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof Group))
            return false;
        // Two groups whose server and id are both null are equal; any other null on either side
        // makes them unequal.
        if(server_ == null && ((Group)o).server_ == null &&
           groupId_ == null && ((Group)o).groupId_ == null)
            return true;
        if(server_ == null || ((Group)o).server_ == null ||
           groupId_ == null || ((Group)o).groupId_ == null)
            return false;
        return server_.equals(((Group)o).server_) &&
               groupId_.equals(((Group)o).groupId_);
    }

    /**
     * Equal groups have equal servers and ids, so the summed hashes match.
     */
    public int hashCode()
    {
        return server_.hashCode() + groupId_.hashCode();
    }
}
