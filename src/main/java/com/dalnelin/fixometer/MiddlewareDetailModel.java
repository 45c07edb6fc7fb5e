/*
 * Table model behind MiddlewareDetail, with five GridInfo columns: server group, middleware,
 * queue, queue size and expected sequence number. getDisplayedValue maps each queue item to its
 * cells, giving the item itself in the queue column so the renderer and stateChanged can use it.
 * checkAnimation puts a queue into the Animator when its size is over the configured threshold and
 * takes it out otherwise. The Animator calls back stateChanged, which finds the item's row and
 * repaints its queue cell on the event dispatch thread. showProperties opens a properties dialog
 * for the middleware in a given row.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.InboundQueueInfo;

import javax.swing.SwingUtilities;

//----------------------------------------------------------
class MiddlewareDetailModel
	extends ServerDetailModel
	implements Animator.AnimationListener
//----------------------------------------------------------
{
	
	private static final int SERVER_GROUP      = 0;
	private static final int MIDDLEWARE_ID     = 1;
	private static final int QUEUE_ID          = 2;
	private static final int QUEUE_SIZE        = 3;
	private static final int EXPECTED_SEQ_NUM  = 4;
	
	private MiddlewareDetail middlewareDetail_;
	private FIXometerConfig fc_ = FIXometerConfig.instance();
	/**
	 * Created on the first showProperties call and reused after that.
	 */
	private MiddlewarePropertiesDialog mpd_ = null;
	
	MiddlewareDetailModel(MiddlewareDetail middlewareDetail, GridInfo gridInfo)
	//-------------------------------------------------------------------------
	{
		super(middlewareDetail, gridInfo);
		middlewareDetail_ = middlewareDetail;
	}
	
	int getExpectedSeqNumColumn()
	//---------------------------
	{
		return EXPECTED_SEQ_NUM;
	}
	
	protected int getIdentifyingColumnNumber()
	//----------------------------------------
	{
		return QUEUE_ID;
	}
	
	protected boolean shouldTotal(int col, Object o)
	//----------------------------------------------
	{
		// No column of this table is totalled.
		return false;
	}
	
	protected Object getDisplayedValue(ServerDetailItem item, int col)
	//------------------------------------------------------------------
	{
		
		// The server group and queue columns are filled even for a dead server; every other column
		// is null then.
		if (col == SERVER_GROUP)
		{
			return item.getServer().getServerGroup().getName();
		}
		else if (col == QUEUE_ID)
		{
			return item;	
		}
		
		if (item.getServer().isDead())
		{
			return null;	
		}
		
		MiddlewareInboundQueueInfo miqi = (MiddlewareInboundQueueInfo)item;
		Middleware middleware = miqi.getMiddleware();
		if (middleware == null)
		{
			return null;
		}
		// Null when the middleware no longer lists this session ID.
		InboundQueueInfo iqi = (InboundQueueInfo)miqi.getInfo();
		if (iqi == null)
		{
			return null;	
		}
		switch (col)
		{
			case MIDDLEWARE_ID:
				return middleware;
			case QUEUE_SIZE:
				// Example: a queue size of 0 is shown as 0; a sequence number of -1 is shown by
				// the view as "N/A".
				return new Integer(iqi.getQueueSize());
			case EXPECTED_SEQ_NUM:
				return new Integer(iqi.getExpectedSeqNum());
		}
		return null;
		
		
	}
	
	protected void checkAnimation(ServerDetailItem item)
	//--------------------------------------------------
	{
		
		boolean withinThreshold = false;
		int block_ref = item.getServer().getServerGroup().getBlockReference();
		// 16 is the queued-in threshold setting
		int queuedInThreshold = fc_.getInt(block_ref, 16);
		MiddlewareInboundQueueInfo miqi = (MiddlewareInboundQueueInfo)item;
		// A queue the middleware no longer lists is skipped.
		if (miqi.getInfo() == null)
		{
			return;
		}
		int queuedIn = ((InboundQueueInfo)miqi.getInfo()).getQueueSize();
		// Example: with a threshold of 100, a queue size of 101 starts animation and a size of
		// exactly 100 counts as within threshold.
		if (queuedIn > queuedInThreshold)
		{
			if (!Animator.isInAnimation(this, item))
			{
				Animator.addToAnimation(new Animator.AnimationRequest(this, item));
			}
		}
		else
		{
			withinThreshold = true;
		}
		
		// Used only in the within-threshold case, where an item still animated is removed.
		boolean isAnimated = Animator.isInAnimation(this, item);
		if (withinThreshold)
		{
			if (isAnimated)
			{
				Animator.removeFromAnimation(this, item);	
			}
		}
		
	}
	
	protected void removeFromAnimation(ServerDetailItem item)
	//------------------------------------------------------
	{
		if (Animator.isInAnimation(this, item))
		{
			Animator.removeFromAnimation(this, item);	
		}	
	}

	public void stateChanged(final Object call_data)
	//------------------------------------------
	{
		ServerDetailItem conn = (ServerDetailItem)call_data;
		int index = -1;
		
		// Linear scan by equals, which matches on server, middleware id and session ID rather than
		// on identity.
		for (int i = 0; i < getRowCount(); i++)
		{
			ServerDetailItem comp = (ServerDetailItem)getValueAtRaw(i, QUEUE_ID);
			if (conn.equals(comp))
			{
				index = i;
				break;	
			}
		}
		
		// An item that is no longer a row in the table needs no repaint.
		if (index == -1)
		{
			return;	
		}
		
		final int _index = index;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The model column is the screen one; a hidden queue column has none.
				if (getScreenColumn(QUEUE_ID) >= 0)
					fireTableCellUpdated(_index, getScreenColumn(QUEUE_ID));
			}
		});
		
	}
	
	void showProperties(int row)
	//--------------------------
	{
		if (mpd_ == null)
		{
			mpd_ = new MiddlewarePropertiesDialog();	
		}
		// Takes the Middleware object held in the middleware column of that row.
		Middleware middleware = (Middleware)getValueAtRaw(row, MIDDLEWARE_ID);
		mpd_.show(middleware);
	}
	
}
