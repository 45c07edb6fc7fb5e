package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.SessionInfo;

/**
 * Represents a connection to a firm on a server.
 *
 */
class Connection extends ServerDetailItem implements InfoHolder
{
	///////////////////////////////////////////////////////////////
	// Instance Variables
	///////////////////////////////////////////////////////////////
    private SessionInfo sessionInfo_;
    private String firmId_;
    private Group group_;
 
	///////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////
    /**
     * Creates this Connection object.
     * @param firmId the firm id of the channel that is being connected to.
     * @param group the group that this connection belongs to.
     */
    Connection(String firmId, Server server, Group group)
    {
    	super(server);
    	firmId_ = firmId;
    	group_ = group;
    }

	///////////////////////////////////////////////////////////////
	// InfoHolder Methods
	///////////////////////////////////////////////////////////////
    /**
     * Returns the session info object if one has been set.
     */    
    @Override
	public Object getInfo()
    {
        return sessionInfo_;
    }
    
    /**
     * Sets a reference to the session info object.
     */
	public void setInfo(Object sessionInfo)
    {
        // Accepts null. Any object that is not a SessionInfo throws ClassCastException.
        sessionInfo_ = (SessionInfo)sessionInfo;
    }
    
	///////////////////////////////////////////////////////////////
	// Accessors
	///////////////////////////////////////////////////////////////
    /**
     * Returns the name of this connection, which is the firmID.
     * @return the firm id
     */
    @Override
    public String toString()
    {
    	return firmId_;
    }
    
    /**
     * Returns the firmID for this connection.
     * @return the firm id
     */
    String getFirmId()
    {
    	return firmId_;
    }
    
	///////////////////////////////////////////////////////////////
	// Other methods
	///////////////////////////////////////////////////////////////
	@Override
	public int hashCode()
	{
		// The group is left out here. equals also requires matching server and firm, so equal
		// connections still hash alike.
		return firmId_.hashCode() + server_.hashCode();
	}    
	
    Group getGroup()
    {
        return group_;
    }
    
    public int getMaxInboundQueueSize()
    {
        return server_.getMaxInboundQueueSizeForConnection(this);
    }

	@Override
	public boolean equals(Object obj)
	{
        if ( ! ( obj instanceof Connection ) )
            return false;
            
        // Two connections with no server and no firm are equal, whatever their groups.
        if ( server_ == null && ((Connection)obj).server_ == null && firmId_ == null && ((Connection)obj).firmId_ == null )    
            return true;    
       
        if ( server_ == null || firmId_ == null )
            return false;
        
        if ( ((Connection)obj).server_ == null || ((Connection)obj).firmId_ == null )
            return false;
        
        // Groups must both be null or be equal before server and firm are compared.
        if ( group_ == null && ((Connection)obj).group_ != null ) {
        	return false;
        }
        
        if ( group_ != null && ((Connection)obj).group_ == null ) {
        	return false;
        }
            
        if ( group_ != null && !group_.equals(((Connection)obj).group_) )
        	return false;
        
		return server_.equals(((Connection)obj).server_) && firmId_.equals(((Connection)obj).firmId_);
	}
	
	/**
	 * Connections with no group sort after those with one. Otherwise they are ordered by group
	 * name, a NUL, then firm id, e.g. group "A" with firm "X1" gives key "A\0X1"; NUL sorts first,
	 * so group "A" comes before group "AB" whatever the firms. Two ungrouped
	 * connections compare by firm id alone. A non-Connection argument throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		String groupStr;
		String key1;
		
		if ( group_ == null )
			groupStr = "";
		else 
			groupStr = group_.toString();
		
		key1 = groupStr + "\0" + toString();
		
		Connection conn2 = (Connection)o;

		String groupStr2;
		String key2;
		
		Group group2 = conn2.getGroup();
		
		if ( group2 == null )
			groupStr2 = "";
		else 
			groupStr2 = group2.toString();
		
		key2 = groupStr2 + "\0" + conn2.toString();
		
		if ( group_ == null && group2 != null )
			return 1;
		else if ( group_ != null && group2 == null )
			return -1;
		else
			return key1.compareTo(key2);		
	}
}
