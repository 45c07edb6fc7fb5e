/*
 * Serves as the table model for session rows, one ServerDetailItem per row, turning each column
 * number into a value read from the row's SessionInfo, with FIX-only fields falling back to empty
 * text or zero. checkAnimation reads per-group queue thresholds and the connect state to put rows
 * into or out of the Animator's queue. The Animator calls stateChanged back, which repaints the
 * row's Status cell on the Swing event thread. doCommand passes operator commands to the row's
 * Server after a security check, prompting for a number where one is needed.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.SessionInfo;
import com.dalnelin.appia.protocols.fix.FIXSessionInfo;

import java.awt.Point;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class SessionDetailModel extends ServerDetailModel implements Animator.AnimationListener
{
	static final int QUEUED_IN = 0;
	static final int QUEUED_OUT = 1;
	
	/**
	 * Raw model column numbers, passed to getDisplayedValue and getValueAtRaw; SESSION holds the
	 * row's ServerDetailItem itself and identifies the row.
	 */
	private static final int SERVER_GROUP    =  0;
	private static final int SESSION         =  1;
	private static final int REMOTE_FIRM_ID  =  2;
	private static final int LOCAL_FIRM_ID   =  3;
	private static final int STATUS          =  4;
	private static final int DESCRIPTION     =  5;
	private static final int CONTACT         =  6;
	private static final int NET_ADDRESSES   =  7;
	private static final int PORT            =  8;
	private static final int VERSION         =  9;
	private static final int NUM_QUEUED_IN   = 10;
	private static final int NUM_QUEUED_OUT  = 11;
	private static final int SEQ_NUM_IN      = 12;
	private static final int SEQ_NUM_OUT     = 13;
	private static final int MSGS_IN         = 14;
	private static final int MSGS_OUT        = 15;
	private static final int BYTES_IN        = 16;
	private static final int BYTES_OUT       = 17;
	private static final int LAST_IN         = 18;
	private static final int LAST_OUT        = 19;
	private static final int REJECTS         = 20;
	private static final int ORDERS          = 21;
	private static final int EXEC_ACKS       = 22;
	private static final int EXECUTIONS      = 23;
	private static final int CANCELS         = 24;
	private static final int INDICATIONS     = 25;
	private static final int ALLOCATIONS     = 26;
	
	/**
	 * Holds the per-group settings read by checkAnimation; df_ formats the last-in and last-out
	 * times in the default date-time style.
	 */
	private FIXometerConfig   fc_ = FIXometerConfig.instance();
	private DateFormat        df_ = DateFormat.getDateTimeInstance();
	
	SessionDetailModel(SessionDetail sessionDetail, GridInfo gi)
	{
		super(sessionDetail, gi);
		// Kept for the row and column hit-testing in getToolTipText.
		sessionDetail_ = sessionDetail;
	}
	protected int getIdentifyingColumnNumber() {return SESSION;}
	/**
	 * Only the count columns are summed; sequence numbers, ports, versions and times are left out
	 * of totals.
	 */
	protected boolean shouldTotal(int col, Object object)
	{
		return col == NUM_QUEUED_IN
					|| col == NUM_QUEUED_OUT
					|| col == MSGS_IN
					|| col == MSGS_OUT
					|| col == BYTES_IN
					|| col == BYTES_OUT
					|| col == REJECTS
					|| col == ORDERS
					|| col == EXEC_ACKS
					|| col == EXECUTIONS
					|| col == CANCELS
					|| col == INDICATIONS
					|| col == ALLOCATIONS;
	}
	protected Object getDisplayedValue(ServerDetailItem sdi, int col)
	{
		// These two columns are answered even for a dead server, so the row can still be
		// identified.
		if (col == SERVER_GROUP) return sdi.getServer().getServerGroup().getName();
		else if (col == SESSION) return sdi;
		
		// A dead server or missing info gives null, which shows as a blank cell.
		if (sdi.getServer().isDead()) return null;
		
		SessionInfo si = (SessionInfo) sdi.getInfo();
		if (si == null) return null;
		
		long tempTime;
		switch (col)
		{
			// Non-FIX sessions get empty text here and 0 in the FIX count columns below, so those
			// columns stay numeric for totals.
			case REMOTE_FIRM_ID: return (si instanceof FIXSessionInfo) 
				? ((FIXSessionInfo) si).getRemoteFirmID() : "";
			case LOCAL_FIRM_ID:  return (si instanceof FIXSessionInfo) 
				? ((FIXSessionInfo) si).getLocalFirmID() : "";
			// Wrapped so the column can be sorted.
			case STATUS:         return new ComparableConnectState(si.getConnectState());
			case DESCRIPTION:    return si.getDescription();
			case CONTACT:        return si.getContact();
			case NET_ADDRESSES:  return new ComparableStringArray(si.getNetAddresses());
			case PORT:           return "" + si.getPort();
			case VERSION:        return "" + si.getProtocolVersion();
			// Queued-in needs sdi to be a Connection; queued-out below is derived, e.g.
			// OutMsgSeqNum 105 and LastOutMsgSeqNum 100 give 105 - 1 - 100 = 4.
			case NUM_QUEUED_IN:  return new Integer(((Connection) sdi).getMaxInboundQueueSize());
			// Send back the diff.
			case NUM_QUEUED_OUT: return new Integer(si.getOutMsgSeqNum() - 1 - si.getLastOutMsgSeqNum());
			case SEQ_NUM_IN:     return new Integer(si.getInMsgSeqNum());
			case SEQ_NUM_OUT:    return new Integer(si.getOutMsgSeqNum());
			case MSGS_IN:        return new Integer(si.getInMsgCount());
			case MSGS_OUT:       return new Integer(si.getOutMsgCount());
			case BYTES_IN:       return new Long(si.getInByteCount());
			case BYTES_OUT:      return new Long(si.getOutByteCount());
			// A time of 0 is shown as empty text instead of being formatted as a date.
			case LAST_IN:        
				tempTime = si.getLastInMsgTime();
				return tempTime == 0 ? "" : df_.format(new Date(tempTime));
			case LAST_OUT:
				tempTime = si.getLastOutMsgTime();
				return tempTime == 0 ? "" : df_.format(new Date(tempTime));
			case REJECTS:        return new Integer((si instanceof FIXSessionInfo)
				? ((FIXSessionInfo) si).getRejectCount() : 0);
			case ORDERS:         return new Integer((si instanceof FIXSessionInfo)
				? ((FIXSessionInfo) si).getOrderCount() : 0);
			case EXEC_ACKS:      return new Integer((si instanceof FIXSessionInfo)
				? ((FIXSessionInfo) si).getExecutionAckCount() : 0);
			case EXECUTIONS:     return new Integer((si instanceof FIXSessionInfo)
				? ((FIXSessionInfo) si).getExecutionCount() : 0);
			case CANCELS:        return new Integer((si instanceof FIXSessionInfo)
				? ((FIXSessionInfo) si).getCancelCount() : 0);
			case INDICATIONS:    return new Integer((si instanceof FIXSessionInfo)
				? ((FIXSessionInfo) si).getIoiCount() : 0);
			case ALLOCATIONS:    return new Integer((si instanceof FIXSessionInfo)
				? ((FIXSessionInfo) si).getAllocationCount() : 0);
		}
		// Any column number not handled above gives null.
		return null;
	}
	/**
	 * Puts a row in the animation queue when a FIX session is disconnected without a normal
	 * logout, or when either queue count exceeds its threshold, and takes it out only when neither
	 * holds.
	 */
	protected void checkAnimation(ServerDetailItem sdi)
	{
		boolean normalLogout = false;
		boolean withinThreshold = false;
		
		int blockRef = sdi.getServer().getServerGroup().getBlockReference();
		// Configuration attributes 16 and 17 hold the queued in/out thresholds.
		int queuedInThreshold = fc_.getInt(blockRef, 16);
		int queuedOutThreshold = fc_.getInt(blockRef, 17);
		SessionInfo si = (SessionInfo) sdi.getInfo();
		
		// If normal logout, make sure not in animation queue.
		if (!(si instanceof FIXSessionInfo)
			|| ((FIXSessionInfo) si).getNormalLogoutFlag())
		{
			// Non-FIX sessions and normal logouts count as normal, so a disconnect alone does not
			// animate them.
			normalLogout = true;
		}
		else
		{
			// Disconnected without a normal logout: animate, adding only if not already queued so
			// the request is not duplicated.
			if (si.getConnectState() == ConnectState.DISCONNECTED)
			{
				if (!Animator.isInAnimation(this, sdi))
					Animator.addToAnimation(new Animator.AnimationRequest(this, sdi));
			}
			else
				normalLogout = true;
		}
		
		// If queued in or queued out is above threshold, add to 
		// animation queue unless already in animation queue.
		// Otherwise, ensure it is not in animation queue.
		int queuedIn = 0, queuedOut = 0;
		// Non-FIX sessions stop here, before the threshold test and the removal step.
		if (!(si instanceof FIXSessionInfo))
			return;
		// Reuses getDisplayedValue so the queue figures match what the table shows.
		queuedIn = ((Integer) getDisplayedValue(sdi, NUM_QUEUED_IN)).intValue();
		queuedOut = ((Integer) getDisplayedValue(sdi, NUM_QUEUED_OUT)).intValue();
		// Example: with both thresholds at 50, queued-in 10 and queued-out 60 fails this test and
		// the row is animated.
		if (queuedIn <= queuedInThreshold && queuedOut <= queuedOutThreshold)
		{
			withinThreshold = true;
		}
		else
		{
			if (!Animator.isInAnimation(this, sdi))
				Animator.addToAnimation(new Animator.AnimationRequest(this, sdi));
		}
		boolean isAnimated = Animator.isInAnimation(this, sdi);
		// Removal needs all three, so a row stays animated while it is disconnected abnormally or
		// over either threshold.
		if (normalLogout && withinThreshold && isAnimated)
			Animator.removeFromAnimation(this, sdi);
	}
	/**
	 * Checks first so only a row already in the queue is removed.
	 */
	protected void removeFromAnimation(ServerDetailItem sdi)
	{
		if (Animator.isInAnimation(this, sdi)) 
			Animator.removeFromAnimation(this, sdi);
	}
	ServerDetailItem getConnection(int row)
	{
		return (ServerDetailItem) getValueAtRaw(row, SESSION);
	}
	/**
	 * A null cell, from a dead server or missing info, reads as 0 queued.
	 */
	int getNumQueuedIn(int row)
	{
		Object obj = getValueAtRaw(row, NUM_QUEUED_IN);
		if (obj == null)
			return 0;
		return ((Integer) obj).intValue();
	}
	int getNumQueuedOut(int row)
	{
		Object obj = getValueAtRaw(row, NUM_QUEUED_OUT);
		if (obj == null)
			return 0;
		return ((Integer) obj).intValue();
	}
	/**
	 * Unrecognised command strings fall through and do nothing.
	 */
	void doCommand(int row, String command)
	{
		Connection c = (Connection) getValueAtRaw(row, SESSION);
		Server server = c.getServer();
		// If the group's security check fails, the command is dropped without further notice.
		if (!server.getServerGroup().checkSecurity(false))
			return;
		
		if (command.equals("CONNECT"))
		{
			server.connect(c);
		}
		else if (command.equals("DISCONNECT"))
		{
			server.disconnect(c);
		}
		else if (command.equals("SEND_TEST_REQUEST"))
		{
			server.sendTestRequest(c);
		}
		else if (command.equals("SEND_SEQUENCE_RESET"))
		{
			// Cancelling the prompt abandons the command; the same holds for the two resets below.
			Integer num = promptForNumber("New Sequence #");
			if (num == null) return;
			server.sendSequenceReset(c, num);
		}
		else if (command.equals("RESET_INCOMING_SEQUENCE"))
		{
			Integer num = promptForNumber("New Expected Incoming Sequence #");
			if (num == null) return;
			server.resetIncomingSequence(c, num);
		}
		else if (command.equals("RESET_OUTGOING_SEQUENCE"))
		{
			Integer num = promptForNumber("New Expected Outgoing Sequence #");
			if (num == null) return;
			server.resetOutgoingSequence(c, num);
		}
		else if (command.equals("END_OF_DAY"))
		{
			server.runEndOfDay(c);
		}
		else if (command.equals("HOLD"))
		{
			server.hold(c);
		}
		else if (command.equals("RELEASE"))
		{
			server.release(c);
		}
		else if (command.equals("SERVICE_DOWN"))
		{
			server.serviceDown(c);
		}
		else if (command.equals("SERVICE_UP"))
		{
			server.serviceUp(c);
		}
		else if (command.equals("SUSPEND"))
		{
			server.suspend(c);
		}
		else if (command.equals("RESUME"))
		{
			server.resume(c);
		}
	}
	/**
	 * Repeats the dialog until the text parses or the user cancels; " 42 " trims to 42, while "4x"
	 * shows an error and asks again.
	 */
	private Integer promptForNumber(String prompt)
	{
		while (true)
		{
			String str = JOptionPane.showInputDialog(
				FIXometer.getInstance(), prompt,
				"Enter a Number", JOptionPane.QUESTION_MESSAGE);
			if (str == null) return null;
			try
			{
				return new Integer(Integer.parseInt(str.trim()));
			}
			catch (NumberFormatException nfe)
			{
				JOptionPane.showMessageDialog(FIXometer.getInstance(), 
					"Illegal Numeric Format", "Illegal Numeric Format",
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Finds the model row holding the item passed in, comparing with equals and scanning rows from
	 * index 1 upward.
	 */
	public void stateChanged(Object call_data)
	{
		ServerDetailItem conn = (ServerDetailItem) call_data;
		ServerDetailItem comp;
		int index = -1;

		for(int i=1; i<getRowCount(); i++)
		{
			comp = (ServerDetailItem) getValueAtRaw(i, SESSION);
			if (conn.equals(comp))
			{
				index = i;
				break;
			}
		}
		
		// An item not found in the scanned rows gets no repaint.
		if (index == -1) 
			return;
		
		// Final copy so the anonymous Runnable can read the row index.
		final int _index = index;
		// Posts the cell update to the Swing event thread, because table model events must fire
		// there. The model column is the screen one; a hidden Status column has none.
		SwingUtilities.invokeLater(
			new Runnable() { public void run()
				{ if (getScreenColumn(STATUS) >= 0) fireTableCellUpdated(_index, getScreenColumn(STATUS)); } }
				);
	}
	/**
	 * Returns an HTML tooltip listing a session's network addresses, or empty text for any other
	 * cell, for a point outside the table, or for a row with no addresses.
	 */
	String getToolTipText(Point pt)
	{
		int row = sessionDetail_.rowAtPoint(pt);
		int col = sessionDetail_.columnAtPoint(pt);
		if (row < 0 || col < 0)
			return "";
		TableColumnModel tcm = sessionDetail_.getColumnModel();
		TableColumn tableColumn = tcm.getColumn(col);
		// Turns the view column into the model index, since the user may have reordered columns.
		col = tableColumn.getModelIndex();
		if (getRawColumn(col) != NET_ADDRESSES)
			return "";
		
		ComparableStringArray csa = 
				(ComparableStringArray) getValueAt(row, col);
		String[] array = null;
		if (csa != null)
			array = csa.array_;
		if (array == null || array.length == 0)
			return "";
		
		// Builds a bold header naming the session, then one list item per address.
		StringBuffer sb = new StringBuffer();
		sb.append("<html><B>");
		sb.append(getValueAtRaw(row, SESSION));
		sb.append(" Net Addresses</B><UL>");
		for (int i = 0; i < array.length; i++)
			sb.append("<LI>" + array[i]);
		
		return sb.toString();
	}
	
	/**
	 * The table this model serves; set once in the constructor.
	 */
	private SessionDetail sessionDetail_;
}
