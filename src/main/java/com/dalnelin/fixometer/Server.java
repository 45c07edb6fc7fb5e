/*
 * Tracks one remote server for the monitor and relays what happens on it to ServerListener
 * objects. The constructor starts a daemon thread that drains middleware events from bq_, and a
 * SearchForLife thread that retries the connection once a second. Once connected, the server loads
 * snapshots of sessions, middlewares, queues and threads, and an UpdateStats thread reloads them
 * on the group's sampling period. Each reload keeps the existing Connection, Middleware, Queue and
 * AppiaThread objects when they match, so GUI objects survive between samples. Operator actions go
 * out as text commands through the connection pool, and most remote failures end in
 * fireServerDeath, which stops the stats thread, marks the server dead and starts a new search.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.GlobalData;
import com.dalnelin.appia.middleware.InboundQueueInfo;
import com.dalnelin.appia.middleware.MiddlewareEvent;
import com.dalnelin.appia.middleware.MiddlewareEventListenerIF;
import com.dalnelin.appia.middleware.MiddlewareInfo;
import com.dalnelin.appia.middleware.SessionInfo;
import com.dalnelin.appia.protocols.fix.FIXSessionInfo;
import com.dalnelin.utils.LiteBlockingQueue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Server extends ServerEntity implements MiddlewareEventListenerIF
{
	/**
	 * Every constructed Server is appended here and never removed, so closeDownAll reaches each
	 * one.
	 */
	private static Vector			servers_					= 	new Vector();
	/**
	 * Shared by all servers; a server is added after a successful connect and removed in markDead.
	 */
	private static LiveServerMonitor liveServerMonitor_			= 	new LiveServerMonitor();

	private String 	ip_;
	private int		monitorPort_;
	private int		xferPort_;
	private ServerGroup			serverGroup_;
	
	/**
	 * Null before the first connect and while dead. It is replaced under eventLock_ on connect and
	 * cleared under poolLock_ on failure or death, so readers check it for null or catch the
	 * resulting exception.
	 */
	private AppiaConnectionPool	appiaConnectionPool_;
	/**
	 * Distinct Integer instances used only as monitors: poolLock_ guards disposal,
	 * connectionsLock_ guards connections_, connectionGroups_ and firmIdsToConnections_, and
	 * eventLock_ orders a connect against event handling.
	 */
	private Integer poolLock_ = new Integer(0);		
	private Integer connectionsLock_ = new Integer(0);		
	private Integer eventLock_ = new Integer(0);

	/**
	 * These arrays start empty and are only ever replaced whole, never changed in place, so an
	 * array a getter has returned stays a stable snapshot.
	 */
	private Group[]		    connectionGroups_ = new Group[0];
	private Connection[]	connections_ = new Connection[0];
	private Middleware[]	middlewares_ = new Middleware[0];
	private Queue[]			queues_		 = new Queue[0];
	private AppiaThread[]	appiaThreads_= new AppiaThread[0];;


	/**
	 * Maps each connection's firm id, which is the session ID, to its Connection; loadConnections
	 * rebuilds it on every reload.
	 */
	private Hashtable		firmIdsToConnections_		= 	new Hashtable();
	private String			defaultName_;
	private String			name_ = null;
	private Vector			listeners				=	new Vector();
	/**
	 * Starts true so the first successful connect is a change to alive; fireServerDeath relies on
	 * it to act once per change.
	 */
	private boolean			dead = true;
	private MessageArea		msgArea			= 	MessageArea.getInstance();
	private boolean			firstAlive_				= 	true;

	/**
	 * Null when no stats thread runs; set by startUpdateStatsThread and cleared by
	 * fireServerDeath.
	 */
	private		UpdateStats			updateStatsThread_	= 	null;
	/**
	 * The group gives seconds, so a group frequency of 5 gives a 5000 ms sleep between refreshes.
	 */
	private		int					samplingFrequency_msec_;

	/**
	 * onMiddlewareEvent only puts events here, and the constructor's thread takes them, so events
	 * are handled one at a time and in arrival order.
	 */
	private	LiteBlockingQueue		bq_;

	/**
	 * Sleeps one second before each attempt, so even the first try comes a second after start, and
	 * it loops until a connect succeeds. Interrupts are ignored.
	 */
	private class SearchForLife extends Thread
	{
		public void run()
		{
			do
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ie)
				{};
			}
			while (!establishConnectionToServer());
			
			// establishConnectionToServer has already marked the server alive; this only tells the
			// listeners.
			fireServerLife();
		}
	}

	/**
	 * Reloads the snapshots in a loop until killIt is called. The flag is checked once per cycle,
	 * so the thread ends after its current sleep and update.
	 */
	private class UpdateStats extends Thread
	{
		private boolean done = false;
		
		public void run()
		{
			while (!done)
			{
				// The sleep comes first, so the first refresh happens one full period after the
				// thread starts.
				try 	{Thread.sleep(samplingFrequency_msec_); } 	catch (Exception e) {};
				updateStats();
			}
		}
			
		private void killIt()
		{
			done = true;
		}
	}

	/**
	 * Registers itself in servers_ before any field is set and starts two threads that use this
	 * object before the constructor returns. serverGroup must not be null.
	 */
	public Server(String defaultName, String ip, int monitorPort, int xferPort,ServerGroup serverGroup)
	{
		super(null);
		servers_.addElement(this);
		defaultName_			=   defaultName;
		ip_						=	ip;
		monitorPort_			=	monitorPort;
		xferPort_				=	xferPort;
		serverGroup_			=	serverGroup;
		bq_						=	new LiteBlockingQueue(defaultName);
		samplingFrequency_msec_ = 	(serverGroup.getSamplingFrequency() * 1000);

		// Loops forever handing each queued event to processEvent; it is a daemon so it does not
		// keep the JVM alive.
		Thread t = new Thread()
			{
				public void run()
				{
					while (true)
					{
						processEvent((MiddlewareEvent)bq_.get());
					}
				}
			};
		t.setDaemon(true);
		t.start();

		// The first connection attempt runs on its own thread, so construction never waits for the
		// remote server.
		SearchForLife searchForLife = new SearchForLife();	
		searchForLife.start();

	}

	/**
	 * Only disposes each server's pool; it neither marks servers dead nor stops their threads.
	 */
	static void closeDownAll()
	{
		for (int i=0; i<servers_.size(); i++)
			((Server)servers_.elementAt(i)).closeDown();
	}

	private void closeDown()
	{
		synchronized (poolLock_)
		{			
			if (appiaConnectionPool_ != null)
				appiaConnectionPool_.dispose();
		}
	}
	
	/**
	 * Joining the group name and the default name with "!" makes the same default name in two
	 * groups hash differently.
	 */
	public int hashCode()
	{
		return (serverGroup_.getName() + "!" + defaultName_).hashCode();
	}
	
	public Server getServer()
	{
		return this;
	}
	ServerGroup getServerGroup()
	{
		return serverGroup_;
	}

	/**
	 * Builds a new pool and loads all four snapshots under eventLock_, and marks the server alive
	 * only after every load has run. A throw from any step disposes the pool and returns false so
	 * SearchForLife tries again. loadQueueInfo and loadThreadInfo catch their own failures and
	 * report death instead of throwing.
	 */
	private  boolean establishConnectionToServer()
	{
		try
		{
			synchronized (eventLock_)
			{			
				appiaConnectionPool_= 	new AppiaConnectionPool(ip_,monitorPort_,defaultName_,this);
				loadConnections();
				loadMiddlewares();
				loadQueueInfo();
				loadThreadInfo();
				// markAlive runs before the monitor learns of the server, so the stats thread is
				// already running when the server is monitored.
				markAlive();
				liveServerMonitor_.addServer(this);
			}
			return true;
		}
		catch (Exception e){
			synchronized (poolLock_)
			{
				if (appiaConnectionPool_ != null)
				{
					appiaConnectionPool_.dispose();
					appiaConnectionPool_ = null;
				}
			}
			// Only a server that was alive is marked dead here; while dead, the calling
			// SearchForLife keeps retrying, and markDead would start another one.
			if (!dead)
				markDead();
			return false;
		}
	}
	
	void reregister()
	{
		
	}
	
	/**
	 * Adding the same listener twice has no effect; the check and the add are atomic under the
	 * Vector's monitor.
	 */
	public void addServerListener(ServerListener sl)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(sl))
				listeners.addElement(sl);
		}
	}
	
	public void removeServerListener(ServerListener sl)
	{
		synchronized (listeners)
		{
			if (listeners.contains(sl))
				listeners.removeElement(sl);
		}
	}
	
	/**
	 * Can be called from any thread, including the stats thread itself through updateStats and the
	 * load methods, so the stats thread is stopped first and never joined from itself.
	 */
	void fireServerDeath()
	{

		try
		{
			// When no stats thread exists, synchronizing on the null field throws
			// NullPointerException. The catch below absorbs it, so the method still reaches the
			// death check.
			synchronized (updateStatsThread_)
			{
				if (updateStatsThread_ != null)
				{
					updateStatsThread_.killIt();
					if (updateStatsThread_ != Thread.currentThread())
						try{updateStatsThread_.join(2000);}catch(InterruptedException ie){}
					updateStatsThread_ = null;
				}
			}
		}
		catch (NullPointerException npe)
		{};
		
		// Returning here makes markDead and the death event happen once per change of state,
		// however many failing calls report death, also from two threads at once.
		synchronized (this)
		{
			if (dead)
				return;
			markDead();
		}
		// Fired outside the lock, so listener code cannot hold the monitor of this server.
		fireServerEvent(new ServerEvent(this, ServerEvent.SERVER_DEAD));
	}

	void fireServerLife()
	{
		fireServerEvent(new ServerEvent(this, ServerEvent.SERVER_ALIVE));
	}

	void fireServerHAStatusChange()
	{
		fireServerEvent(new ServerEvent(this, ServerEvent.SERVER_HA_STATUS_CHANGED));
	}

	void fireServerConnectionStatsUpdate()
	{
		fireServerEvent(new ServerEvent(this, ServerEvent.SERVER_CONNECTION_STATS_UPDATE));
	}

	/**
	 * A firm id missing from the last loaded list (a session created since) loads the list again
	 * first. Info is refreshed outside the lock because it is a remote call.
	 */
	void fireServerConnectionChanged(String connectionName)
	{
		Connection connection;
		synchronized (connectionsLock_)
		{
			connection = (Connection) firmIdsToConnections_.get(connectionName); 
		}
		if (connection == null)
		{
			try {loadConnections();} catch (Exception e) {return;}
			connection = lookupConnection(connectionName);
			if (connection == null)
				return;
		}
		// Refreshes the session info with a remote call before listeners see the change, so they
		// read current state.
		connection.setInfo(getSessionInfoForConnection(connection));
		fireServerEvent(new ServerEvent(this, ServerEvent.SERVER_CONNECTION_CHANGED, connection));
	}

	/**
	 * Iterates a clone, so a listener may add or remove listeners during dispatch. Listeners run
	 * on the thread that fired the event: the event thread, the stats thread, a search thread or a
	 * command caller.
	 */
	private void fireServerEvent(ServerEvent se)
	{
		Vector copy = (Vector)listeners.clone();
		for (int i=0; i<copy.size(); i++)
			((ServerListener)copy.elementAt(i)).serverChanged(se);
	}


	/**
	 * Starts a thread only when none exists, so repeated markAlive calls never run two at once.
	 */
	private void startUpdateStatsThread()
	{
		if (updateStatsThread_ == null)
		{
			updateStatsThread_ = new UpdateStats();
			updateStatsThread_.start();
		}
	}
	/**
	 * getName in the message contacts the server, so a failure at this point already reports
	 * death.
	 */
	private void markAlive()
	{
		dead = false;
		if (firstAlive_)
		{
			firstAlive_ = false;
		}
		
		msgArea.showInfo(this, "Server " + getName() + " is UP!!!");
			startUpdateStatsThread();
	}
	/**
	 * Order matters: the server leaves the monitor, the pool is disposed, the middleware, queue
	 * and thread snapshots are emptied, and dead is set before a new search starts. connections_
	 * and connectionGroups_ keep their last contents.
	 */
	private void markDead()
	{
		liveServerMonitor_.removeServer(this);
		synchronized (poolLock_)
		{
			if (appiaConnectionPool_ != null)
			{
				appiaConnectionPool_.dispose();
				appiaConnectionPool_ = null;
			}
		}
		middlewares_			= new Middleware[0];
		queues_					= new Queue[0];
		appiaThreads_			= new AppiaThread[0];
		dead = true;
		SearchForLife searchForLife = new SearchForLife();	
		searchForLife.start();
		// With the pool cleared, getName falls back to the cached or default name.
		msgArea.showError(this, "Server " + getName() + " is DOWN!!!");

		firstAlive_ = false;
	}

	
	boolean isDead()
	{
		return dead;
	}
	
	public String toString()
	{
		return getName();
	}
	
	/**
	 * With group "G", name "S", ip "h" and port 7001 on a standby server, the result is "[G]: S
	 * (Stand By) @ h PORT: 7001".
	 */
	String getDetailedName()
	{
		String status =	isDead() 
		 					? "Down"
		 					: isPrimary()
		 						? "Primary"
		 						: "Stand By";

		return "[" + serverGroup_.getName() + "]: " + getName() + " (" + status + ") @ "
										+ ip_ + " PORT: " + monitorPort_;
	}
	/**
	 * Asks the server for its name on each call and caches it in name_. On failure it reports
	 * death and returns the last cached name, or defaultName_ when that is null or empty.
	 */
	String getName()
	{
		try
		{
			GlobalData gd = appiaConnectionPool_.getGlobalData();
			name_ = gd.getName();
		}
		catch (Exception e){
			fireServerDeath();
		}

		return ((name_ == null) || (name_.length() == 0)) 
		 		? defaultName_ 
				: name_;
	}
	String getIPAddress()
	{
		return ip_;
	}		

	int getMonitorPort()
	{
		return monitorPort_;
	}
	int getXFerPort()
	{
		return xferPort_;
	}
	/**
	 * A server not configured for HA counts as primary. A missing pool gives false, and a failed
	 * call reports death and gives false.
	 */
	boolean isPrimary()
	{
		try
		{
			if (appiaConnectionPool_ == null)
				return false;
			GlobalData gd = appiaConnectionPool_.getGlobalData();
			return (gd.isPrimary() || !gd.isHA());
		}
		catch (Exception e){
			fireServerDeath();
		}
		
		return false;
	}
		
	/**
	 * Unlike isPrimary, this passes the failure on to the caller after reporting death.
	 */
	boolean isConfiguredForHighAvailability()throws Exception
	{
		try
		{
			if (appiaConnectionPool_ == null)
				return false;
			GlobalData gd = appiaConnectionPool_.getGlobalData();
			return gd.isHA();
		}
		catch (Exception e){
			fireServerDeath();
			throw e;
		}
		
	}
	
	/**
	 * Returns null when there is no pool, which loadConnections treats as no sessions. Sorting by
	 * session ID keeps the list order stable from one reload to the next.
	 */
	private SessionInfo[] getAllSessionInfo() throws Exception
	{
		if (appiaConnectionPool_ == null)
			return null;
		try
		{
			SessionInfo[] sis = appiaConnectionPool_.getAllSessionInfo();
			Arrays.sort(sis, new Comparator(){
				public int compare(Object o1, Object o2) {
					SessionInfo si1 = (SessionInfo)o1;
					SessionInfo si2 = (SessionInfo)o2;
					return si1.getSessionID().compareTo(si2.getSessionID());
				}
				public boolean equals(Object obj) {
					return super.equals(obj);
				}
			});
			return sis;
		}
		catch (Exception e){
			fireServerDeath();
			throw e;
		}

	
	}
	
	/**
	 * Sorted by ID so the order of reloaded middlewares is stable; null when there is no pool.
	 */
	private MiddlewareInfo[] getAllMiddlewareInfo() throws Exception
	{
		if (appiaConnectionPool_ == null)
			return null;
		try
		{
			MiddlewareInfo[] mis = appiaConnectionPool_.getAllMiddlewareInfo();
			Arrays.sort(mis, new Comparator(){
				public int compare(Object o1, Object o2) {
					MiddlewareInfo mi1 = (MiddlewareInfo)o1;
					MiddlewareInfo mi2 = (MiddlewareInfo)o2;
					return mi1.getID().compareTo(mi2.getID());
				}
				public boolean equals(Object obj) {
					return super.equals(obj);
				}
			});

			return mis;
		}
		catch (Exception e){
			fireServerDeath();
			throw e;
		}
	}
	
	/**
	 * A linear scan that matches the firm id exactly; it returns null when no connection matches.
	 */
	Connection lookupConnection(String name)
	{
		synchronized (connectionsLock_)
		{
			for (int i=0; i<connections_.length; i++)
				if (connections_[i].getFirmId().equals(name))
					return connections_[i];
		}
		return null;
	}

    /**
     * Returns the current array itself; because loads replace the array rather than fill it, the
     * caller's copy does not change under it.
     */
    Group[] getConnectionGroups()
    {
        synchronized (connectionsLock_)
        {
            return connectionGroups_;
        }
    }

	Connection[] getConnections()
	{
		synchronized (connectionsLock_)
		{
			return connections_;
		}
	}
	
	/**
	 * Read without a lock; the field is swapped to a new array on each reload.
	 */
	Middleware[] getMiddlewares()
	{
		return middlewares_;
	}

	Queue[] getQueues()
	{
		return queues_;
	}

	AppiaThread[] getAppiaThreads()
	{
		return appiaThreads_;
	}

	/**
	 * Returns a new array on each call, empty when nothing matches; connections without a group
	 * never match.
	 */
	Connection[] getConnectionsForGroup(Group group)
	{
		Vector connections = new Vector();
		synchronized (connectionsLock_)
		{
			for (int i=0; i<connections_.length; i++)
			{
				Group tmpGroup = connections_[i].getGroup();
				if (tmpGroup != null && tmpGroup.equals(group))
					connections.addElement(connections_[i]);
			}
		}
		Connection[] groupConnections = new Connection[connections.size()];
		connections.copyInto(groupConnections);
		
		return groupConnections;
	}
	
	/**
	 * Returns null without a pool or a connection, and also after a failed remote call, which
	 * reports death.
	 */
	private SessionInfo getSessionInfoForConnection(Connection connection)
	{
		// A session not in the loaded list has no connection yet; that is no sign of a dead server.
		if (appiaConnectionPool_ == null || connection == null)
			return null;
		try
		{
			return appiaConnectionPool_.getSessionInfo(connection.getFirmId());
		}
		catch (Exception e){
			fireServerDeath();
		}
		return null;
	}
	

	/**
	 * Takes the largest queue size for this firm id across all middlewares, and 0 when none lists
	 * it. Sizes 3 and 7 in two middlewares give 7.
	 */
	int getMaxInboundQueueSizeForConnection(Connection conn)
	{
		int	maxQueueSize = 0;
		for (int i=0; i<middlewares_.length; i++)
		{
			InboundQueueInfo[] iqis = middlewares_[i].getInboundQueueInfo();
			for (int j=0; j<iqis.length; j++)
			{
				if (iqis[j].getSessionID().equals(conn.getFirmId()))
				maxQueueSize = Math.max(maxQueueSize, iqis[j].getQueueSize());
			}
		}
		return maxQueueSize;
	}
			
	/**
	 * A null argument targets all connections. The command is logged only after it has been sent
	 * without an exception.
	 */
	void connect(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("connect", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Connect Request");
		}
		catch (Exception e){
			fireServerDeath();
		}
	}

	void disconnect(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("disconnect", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Disconnect Request");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}
	void sendTestRequest(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("test_request", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Test Request");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}

	/**
	 * The value follows the scope, e.g. group G and 5 give "seq_reset group G 5".
	 */
	void sendSequenceReset(Object groupOrConnection, int val)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("seq_reset", groupOrConnection) + " " + val);
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Sequence Reset to " + val);
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}
	/**
	 * For all connections and 1 the command is "in_msg_seq_num all 1".
	 */
	void	resetIncomingSequence(Object groupOrConnection, int val)
	{
		String cmd = formConnectionBasedCommand("in_msg_seq_num", groupOrConnection);
		cmd += " " + val;
		try 
		{
			appiaConnectionPool_.operatorCommand(cmd);
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Reset Incoming Sequence to " + val);
		}
		catch (Exception e)
		{
			fireServerDeath();
		}

	}
	void	resetOutgoingSequence(Object groupOrConnection, int val)
	{
		String cmd = formConnectionBasedCommand("out_msg_seq_num", groupOrConnection);
		cmd += " " + val;
		try 
		{
			appiaConnectionPool_.operatorCommand(cmd);
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Reset Outgoing Sequence to " + val);
		}
		catch (Exception e)
		{
			fireServerDeath();
		}

	}
	/**
	 * Refreshes each target's session info, then asks for confirmation when any target is
	 * connected or still has queued messages. Declining or closing either dialog aborts.
	 * Connections already suspended or disconnected after the first dialog stay that way if the
	 * second dialog is declined.
	 */
	void runEndOfDay(Object groupOrConnection)
	{
		try 
		{
			Connection[] conns = null;
			synchronized (connectionsLock_)
			{
				// getConnectionsForGroup takes the same lock again, which Java monitors allow from
				// the same thread.
				if (groupOrConnection == null)
					conns = connections_;
				else if (groupOrConnection instanceof Group)
					conns = getConnectionsForGroup((Group)groupOrConnection);
				else
					conns = new Connection[]{(Connection)groupOrConnection};
			}
			Vector connectionsThatAreConnected = new Vector();
			Vector connectionsWithNonEmptyQueues = new Vector();
			for(int i=0; i<conns.length; i++)
			{
				SessionInfo si = getSessionInfoForConnection(conns[i]);
				conns[i].setInfo(si);
				if (si.getConnectState() != ConnectState.DISCONNECTED)
					connectionsThatAreConnected.addElement(conns[i]);
				// Out messages are pending when the next out sequence number minus one is above
				// the last one recorded: with 11 and 8, 10 - 8 = 2, so the connection is listed.
				if ((conns[i].getMaxInboundQueueSize() > 0) || ((si.getOutMsgSeqNum()-1) - si.getLastOutMsgSeqNum()) > 0)
					connectionsWithNonEmptyQueues.addElement(conns[i]);
			}


			boolean shouldSuspend = serverGroup_.getSuspendOnEOD();

			if (connectionsThatAreConnected.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				for (int i=0; i<connectionsThatAreConnected.size(); i++)
				{
					if (i>0)
						sb.append(", ");
					sb.append(connectionsThatAreConnected.elementAt(i).toString());
				}
				
				int answer = JOptionPane.showConfirmDialog(FIXometer.getInstance(),
					"You are trying to run \"End of Day\" and the following connections are up:\n" +
								sb.toString() + "\n" +
					" They will be " + (shouldSuspend ? "suspended" : "disconnected") + ".\n\n" +
					"Do you wish to continue?", 
											"End Of Day Warning", 
											JOptionPane.YES_NO_OPTION,
											JOptionPane.WARNING_MESSAGE);
				// Closing the dialog counts as No.
				if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION)
					return;
				else
					for (int i=0; i<connectionsThatAreConnected.size(); i++)
						if (shouldSuspend)
							suspend(connectionsThatAreConnected.elementAt(i));
						else
							disconnect(connectionsThatAreConnected.elementAt(i));
			}
			if (connectionsWithNonEmptyQueues.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				for (int i=0; i<connectionsWithNonEmptyQueues.size(); i++)
				{
					if (i>0)
						sb.append(", ");
					sb.append(connectionsWithNonEmptyQueues.elementAt(i).toString());
				}
				int answer = JOptionPane.showConfirmDialog(FIXometer.getInstance(),
					"You are trying to run \"End of Day\" while there are queued messages on\n" +
					"connections: " + sb.toString() + "\n" +
					" These message will be lost. You should display them and print them.\n\n" +
					"Do you wish to continue?", 
											"End Of Day Warning", 
											JOptionPane.YES_NO_OPTION,
											JOptionPane.WARNING_MESSAGE);
				if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION)
					return;
			}
			// Connections handled after the first dialog are skipped here, so each target is
			// suspended at most once.
			if (shouldSuspend)
			{
				for (int i=0; i<conns.length; i++)
					if (!connectionsThatAreConnected.contains(conns[i]))
						suspend(conns[i]);
			}

			// The eod command uses the original scope, not the filtered lists.
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("eod", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "End Of Day");
		}
		catch (Exception e){
			fireServerDeath();
		}
	}

	
	void hold(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("hold", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Hold");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}
	void release(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("release", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Release");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}
	void serviceDown(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("service_down", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Service Down");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}
	void serviceUp(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("service_up", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Service Up");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}
	void suspend(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("suspend", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Suspend");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}
	void resume(Object groupOrConnection)
	{
		try 
		{
			appiaConnectionPool_.operatorCommand(formConnectionBasedCommand("resume", groupOrConnection));
			serverGroup_.logCommand((groupOrConnection == null) ? "ALL" : groupOrConnection.toString(), "Resume");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}

	/**
	 * Refuses while any connection is not DISCONNECTED and stops checking at the first active one.
	 * The remote lookups run while connectionsLock_ is held.
	 */
	void recoverFromLogFile()
	{
		try
		{
			boolean active = false;
			synchronized (connectionsLock_)
			{
				for(int i=0; i<connections_.length; i++)
				{
					SessionInfo si = getSessionInfoForConnection(connections_[i]);
					connections_[i].setInfo(si);
					if (si.getConnectState() != ConnectState.DISCONNECTED)
					{
						active = true;
						break;
					}
				}
			}
			if (active)
			{
				JOptionPane.showMessageDialog(FIXometer.getInstance(),
							"Cannot Recover Server: " + getServerGroup() + " While Connections Are Active",
							"Cannot Recover", 
							JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Takes no scope argument; the command applies to the whole server.
			appiaConnectionPool_.operatorCommand("recover_from_log_file");
			serverGroup_.logCommand("", "Initiating Recovery From Log File");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}

	void reloadConfiguration()
	{
		try
		{
			appiaConnectionPool_.operatorCommand("reload_configuration");
			serverGroup_.logCommand("", "Reloading Server Configuration");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
	}

	/**
	 * Returns the command's output, or an empty string when the call fails and death is reported.
	 */
	String executeCommand(String cmd)
	{
		String result = "";
		try 
		{
			result = appiaConnectionPool_.operatorCommand(cmd);
			msgArea.showInfo(this, "Results from Command: " + cmd + ":\n" + result);
			serverGroup_.logCommand("", "Performing Command: '" + cmd + "'");
		}
		catch (Exception e)
		{
			fireServerDeath();
		}
		return result;
	}

	
	/**
	 * Builds the command text: ("hold", null) gives "hold all", a group G gives "hold group G",
	 * and a connection C gives "hold C", using toString.
	 */
	private String formConnectionBasedCommand(String cmd, Object groupOrConnection)
	{
		cmd += " ";
		if (groupOrConnection == null)
			cmd += "all";
		else
		{
			if (groupOrConnection instanceof Group)
				cmd += "group ";
			cmd += groupOrConnection.toString();
		}
		return cmd;
	}

	/**
	 * A throw from loadConnections or loadMiddlewares skips the stats event for this cycle; those
	 * methods have already reported death.
	 */
	private void updateStats()
	{
		try
		{
			loadConnections();
			loadMiddlewares();
			loadQueueInfo();
			loadThreadInfo();
		}
		catch (Exception e)
		{
			return;
		}
		fireServerConnectionStatsUpdate();
}
	
	/**
	 * Builds a fresh Connection for each session and shares one Group per name within the pass.
	 * Each new Connection is then swapped for an equal old one, if any, and the arrays and map are
	 * replaced under the lock before session info is pushed. With no session info, both lists
	 * become empty.
	 */
	private  void loadConnections() throws Exception
	{
		SessionInfo[] sis = getAllSessionInfo();

		Hashtable groupNameToGroup = new Hashtable();
		Vector connectionVector = new Vector();

		// The old snapshot is copied without the lock; only the final swap is guarded.
		Connection[] connectionsCopy = new Connection[connections_.length];
		Group[] connectionGroupsCopy = new Group[connectionGroups_.length];

		System.arraycopy(connections_, 0, connectionsCopy, 0, connections_.length);
		System.arraycopy(connectionGroups_, 0, connectionGroupsCopy, 0, connectionGroups_.length);

		Vector newConnections = new Vector();
		Vector newGroups = new Vector();

		//First Create a  Vector of The new Connection objects and a HashTable of the 
		//ConnectionGroup objects obtained from the server. (Map 'em by the Server provided name)
		if (sis != null)
		{
			for (int i=0;i<sis.length; i++)
			{
				String groupName = sis[i].getGroup();
				Group group = null; 
				// A null or empty group name leaves the connection without a group.
				if (groupName != null && groupName.length() > 0)
				{
					group = (Group)groupNameToGroup.get(groupName);
					if (group == null)
					{
						group = new Group(groupName, this);
						groupNameToGroup.put(groupName,group);
					}
				}
				connectionVector.addElement(new Connection(sis[i].getSessionID(), this, group));
			}
		}

		// Try and backmap the new list to the old list so that Object Identity and hence GUI objects are preserved
		// between sampling iterations.
	    for(int i=0; i<connectionVector.size(); i++)
		{	
			Connection conn = (Connection)connectionVector.elementAt(i);
			boolean found = false;
			int ndx;
			for (ndx = 0; ndx<connectionsCopy.length; ndx++)
			{
				// Matching relies on Connection.equals; a matched old object is kept and the new
				// one is dropped.
				if (conn.equals(connectionsCopy[ndx]))
				{
					found = true;
					break;
				}
			}

			if (!found)
				newConnections.addElement(conn);
			else
				newConnections.addElement(connectionsCopy[ndx]);
		}

		// Create ther Group objects from the Hashtable we created earlier
		Enumeration groupNames = groupNameToGroup.keys();
		while (groupNames.hasMoreElements())
		{
			String key = (String)groupNames.nextElement();
			newGroups.addElement(groupNameToGroup.get(key));
		}
			
		Connection[] newConnectionsArray = new Connection[newConnections.size()];
		Group[]	 newGroupsArray = new Group	 [newGroups.size()];
		
		newConnections.copyInto(newConnectionsArray);
		newGroups.copyInto(newGroupsArray);


		synchronized (connectionsLock_)
		{
			connections_			= 	newConnectionsArray;
			connectionGroups_		=	newGroupsArray;
			firmIdsToConnections_.clear();
			for (int i=0; i<connections_.length; i++)
			{
				Connection connection = connections_[i];
				firmIdsToConnections_.put(connection.getFirmId(), connection);
			}
		}

		if (sis == null)
		{
			return;
		}

		for (int i=0; i<sis.length; i++)
		{
			
			SessionInfo si = sis[i];
			// Info is pushed through the map, so each session reaches the kept old object when one
			// matched.
			Connection conn = (Connection)firmIdsToConnections_.get(si.getSessionID());
			if (conn != null)
				conn.setInfo(si);
		}
	}
	
	/**
	 * Matches middlewares by ID, updating a matched old object in place and creating one for each
	 * new ID. IDs that are gone are dropped, and entries whose type equals the socket type checked
	 * below are left out.
	 */
	private  void loadMiddlewares() throws Exception
	{

		Middleware copy[] = new Middleware[middlewares_.length];
		System.arraycopy(middlewares_, 0, copy, 0, middlewares_.length);
	
		MiddlewareInfo[] mis = getAllMiddlewareInfo();
		Vector newMiddlewares = new Vector();
	
		if (mis != null)
		{
			for (int i=0; i<mis.length; i++)
			{
				if (mis[i].getType().equalsIgnoreCase("FIXometer Socket"))
					continue;

				boolean found = false;
				int ndx;
				for (ndx = 0; ndx<copy.length; ndx++)
				{
					if (mis[i].getID().equals(copy[ndx].getId()))
					{
						found = true;
						break;
					}
				}
				
				if (!found)
					newMiddlewares.addElement(new Middleware(this,mis[i]));
				else
				{
					copy[ndx].setInfo(mis[i]);
					newMiddlewares.addElement(copy[ndx]);
				}		
			}
		}

		Middleware[] newArray = new Middleware[newMiddlewares.size()];
		newMiddlewares.copyInto(newArray);
		middlewares_ = newArray;
	}
	
	/**
	 * Sends the queue command and parses each output line. Lines starting with "[" become blocking
	 * queue info and all others sequence queue info, and a line that fails to parse is printed and
	 * skipped. A failure of the command itself reports death.
	 */
	private void loadQueueInfo()
	{
		try
		{
			String result = appiaConnectionPool_.operatorCommand("queue");
			// StringTokenizer merges adjacent delimiters, so blank lines and CRLF endings yield no
			// empty tokens.
			StringTokenizer st = new StringTokenizer(result, "\n\r");
			Vector queueInfoVector = new Vector();
			while (st.hasMoreTokens())
			{
				String line = st.nextToken();
				try
				{
					if (line.startsWith("["))
					{
						BlockingQueueInfo bqi = BlockingQueueInfo.fromString(line);
						queueInfoVector.addElement(bqi);
					}
					else
					{
						
						SequenceQueueInfo sqi = SequenceQueueInfo.fromString(line);
						queueInfoVector.addElement(sqi);
					}
				}
				catch (Exception e)
				{
					System.out.println("Error parsing queue description: " + line +". Please report to FIX Support.");
				}
			}


			Queue copy[] = new Queue[queues_.length];
			System.arraycopy(queues_, 0, copy, 0, queues_.length);
		
			Vector newQueues = new Vector();
			for (int i=0; i<queueInfoVector.size(); i++)
			{
				QueueInfo qi =(QueueInfo)queueInfoVector.elementAt(i);
				boolean found = false;
				int ndx;
				for (ndx = 0; ndx<copy.length; ndx++)
				{
					// A match needs the same name and the same info class, so a blocking queue and
					// a sequence queue sharing a name stay separate objects.
					if (qi.getName().equals(copy[ndx].getID()) && qi.getClass().equals(copy[ndx].getInfo().getClass()))
					{
						found = true;
						break;
					}
				}
				
				if (!found)
					newQueues.addElement(new Queue(this,qi));
				else
				{
					copy[ndx].setInfo(qi);
					newQueues.addElement(copy[ndx]);
				}		
			}
	
			Queue[] newArray = new Queue[newQueues.size()];
			newQueues.copyInto(newArray);
			queues_ = newArray;
		}
		catch(Exception e)
		{
			fireServerDeath();
		}
	}

	
	/**
	 * Parses the list_threads output after one heading line and matches threads to the old objects
	 * by name. Output with no lines makes the first nextToken throw, which the outer catch handles
	 * as a failure and reports death.
	 */
	private void loadThreadInfo()
	{
		try
		{
			String result = appiaConnectionPool_.operatorCommand("list_threads");
			StringTokenizer st = new StringTokenizer(result, "\n\r");
			st.nextToken();  //Skip heading
			Vector appiaThreadInfoVector = new Vector();
			while (st.hasMoreTokens())
			{
				String line = st.nextToken();
				try
				{
					AppiaThreadInfo ati = AppiaThreadInfo.fromString(line);
					appiaThreadInfoVector.addElement(ati);
				}
				catch (Exception e)
				{
					System.out.println("Error parsing thread description: " + line +". Please report to FIX Support.");
				}
			}

			AppiaThread copy[] = new AppiaThread[appiaThreads_.length];
			System.arraycopy(appiaThreads_, 0, copy, 0, appiaThreads_.length);
		
			Vector newAppiaThreads = new Vector();
			for (int i=0; i<appiaThreadInfoVector.size(); i++)
			{
				AppiaThreadInfo ati =(AppiaThreadInfo)appiaThreadInfoVector.elementAt(i);
				boolean found = false;
				int ndx;
				for (ndx = 0; ndx<copy.length; ndx++)
				{
					if (ati.getName().equals(copy[ndx].getName()))
					{
						found = true;
						break;
					}
				}
				
				if (!found)
					newAppiaThreads.addElement(new AppiaThread(this,ati));
				else
				{
					copy[ndx].setInfo(ati);
					newAppiaThreads.addElement(copy[ndx]);
				}		
			}
	
			AppiaThread[] newArray = new AppiaThread[newAppiaThreads.size()];
			newAppiaThreads.copyInto(newArray);
			appiaThreads_ = newArray;
		}
		catch(Exception e)
		{
			fireServerDeath();
		}
	}
	
	/**
	 * Only enqueues, so the caller returns at once and processing happens on the event thread.
	 */
	public void onMiddlewareEvent(MiddlewareEvent me)
		{
			bq_.put(me);
		}

	/**
	 * Reading the session ID under eventLock_ makes event handling wait while a connect sequence
	 * holds that lock. Any Throwable is printed and swallowed so the drain loop keeps running, and
	 * event types without a case are ignored.
	 */
	private void processEvent(MiddlewareEvent me)
		{
			try
			{		    

			    String sessionID;
				synchronized(eventLock_)
				{
					sessionID = me.getSessionID();
				}
				switch (me.getEventType())
				{
					// Shows the success message, then refreshes and announces the connection.
					case 23210:
					{
						msgArea.showInfo(Server.this, "Connection to " + sessionID + " succeeded");	
						fireServerConnectionChanged(sessionID);		
					}
					break;
			
					case 23211:
					{
						// An error appears when the session info is FIX session info without the
						// normal-logout flag. Any other case, null info included, shows a warning.
						SessionInfo si = getSessionInfoForConnection(lookupConnection(sessionID));
						if (si instanceof FIXSessionInfo && !((FIXSessionInfo)si).getNormalLogoutFlag())
							msgArea.showError(Server.this, "Connection to " + sessionID + " is down");
						else
							msgArea.showWarning(Server.this, "Connection to " + sessionID + " logged out");
						fireServerConnectionChanged(sessionID);		
						break;
					}
					case 23212:
					{
						String msg = "End of Day Processing Complete for ";
						// A null or empty session ID stands for all connections, so a stats update
						// is fired instead of a single connection change.
						if (sessionID == null || sessionID.length() == 0)
						{
							msg += " All Connections";
							fireServerConnectionStatsUpdate();
						}
						else
						{
							msg += sessionID;
							fireServerConnectionChanged(sessionID);		
						}
						msgArea.showInfo(Server.this, msg);	
						break;
					}
		
					case 23213:
					{
						msgArea.showError(Server.this, "Connection to " + sessionID + " is down");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
		
					case 23214:
					{
						msgArea.showError(Server.this, "Connection to " + sessionID + " timed out");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
		
					
					case 23220:
					{
						msgArea.showStatusChange(Server.this, "Connection to " + sessionID + " on hold");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
					
					case 23221:
					{
						msgArea.showStatusChange(Server.this, "Connection to " + sessionID + " released");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
					case 23222:
					{
						msgArea.showStatusChange(Server.this, "Connection to " + sessionID + " suspended");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
					case 23223:
					{
						msgArea.showStatusChange(Server.this, "Connection to " + sessionID + " resumed");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
					case 23224:
					{
						msgArea.showStatusChange(Server.this, "Connection to " + sessionID + " is 'SERVICE UP'");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
					case 23225:
					{
						msgArea.showStatusChange(Server.this, "Connection to " + sessionID + " is 'SERVICE DOWN'");	
						fireServerConnectionChanged(sessionID);		
						break;
					}
					// The event data is cast to String; any other type throws and is caught by the
					// outer handler.
					case 23303:
					{
						msgArea.showInfo(Server.this, (String)(me.getEventData()));	
						break;
					}
					// HA primary / secondary switch
					case 23440:
					case 23441:
					{
						fireServerHAStatusChange();
						break;
					}

					// Same handling as the message case above: the event data is shown as text.
					case 23450:
					{
						msgArea.showInfo(Server.this, (String)(me.getEventData()));	
						break;
					}
					
				}
			}
			catch (Throwable e){e.printStackTrace();}
		}
}
