/*
 * Identifies one inbound queue by server, middleware and session ID, where an empty session ID
 * means the global queue. getInfo finds the matching InboundQueueInfo in the middleware's current
 * info on each call. equals, hashCode and compareTo all use the same server, middleware id and
 * session ID, so sorting goes by server, then middleware, then queue.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.InboundQueueInfo;
import com.dalnelin.appia.middleware.MiddlewareInfo;

//----------------------------------------------------------------
class MiddlewareInboundQueueInfo
	extends ServerDetailItem
//----------------------------------------------------------------
{
	
	private Middleware middleware_;
	private String qid_;
	
	MiddlewareInboundQueueInfo(Server server, Middleware middleware, String qid)
	//--------------------------------------------------------------------------
	{
		super(server);
		middleware_ = middleware;
		qid_ = qid;
	}
	
	public Object getInfo()
	//---------------------
	{
		
		MiddlewareInfo mi = (MiddlewareInfo)middleware_.getInfo();
		
		InboundQueueInfo[] iqis = mi.getInboundQueueInfo();
		if (iqis == null)
		{
			return null;	
		}
		for (int i = 0; i < iqis.length; i++)
		{
			// The first entry whose session ID matches is returned.
			if (iqis[i].getSessionID().equals(qid_))
			{
				return iqis[i];	
			}
		}
		return null;
		
	}
	
	Middleware getMiddleware()
	//------------------------
	{
		return middleware_;	
	}
	
	public String toString()
	//----------------------
	{
		if (qid_.length() == 0)
		{
			return "GLOBAL";	
		}
		return qid_;
	}

	public int compareTo(Object o)
	//----------------------------
	{
		MiddlewareInboundQueueInfo miqi = (MiddlewareInboundQueueInfo)o;
		String key1 = makeKey();
		String key2 = miqi.makeKey();
		return key1.compareTo(key2);
	}
	
	private String makeKey()
	//----------------------
	{
		// Example: server "s1", middleware id "m2" and session "Q" give "s1:m2:Q"; the global
		// queue gives "s1:m2:".
		return server_ + ":" + middleware_.getId() + ":" + qid_;
	}
	
	String getSessionID()
	//-------------------
	{
		return qid_;	
	}
	
	public boolean equals(Object o)
	//-----------------------------
	{
		if (!(o instanceof MiddlewareInboundQueueInfo))
		{
			return false;	
		}
		
		MiddlewareInboundQueueInfo miqi = (MiddlewareInboundQueueInfo)o;
		// Middlewares are compared by id, not by object, so a rebuilt Middleware with the same id
		// still matches.
		return server_.equals(miqi.server_) &&
				middleware_.getId().equals(miqi.middleware_.getId()) &&
					qid_.equals(miqi.qid_);
	}
	
	public int hashCode()
	//-------------------
	{
		return makeKey().hashCode();	
	}
	
}
