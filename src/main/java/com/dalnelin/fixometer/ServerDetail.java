package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.table.attributiveCellTable.AttributiveCellTable;

import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * AttributiveCellTable subclass that displays dynamic data for a server.<br />
 * This is a general class that is used to handle a table that appears on the 
 * "Detail" tab.
 * <p>
 * The GUI is made up of a header, and below that is a table.  Clicking on the
 * header will cause the table to be sorted.
 */
abstract class ServerDetail extends AttributiveCellTable implements ServerListener {

	// the servers whose events we're listening to
	private Vector serversToMonitor_ = new Vector();

	// "base" objects that the ServerDetail is looking at.
	private Object[] baseObjects_;
	// these objects are derived from the base objects.
	private Vector objectsToReport_  = new Vector();

	// Title that will be stuck at the head of the tab
	private String baseTitle_ = "";

	// keep track of whether or not we're sortable.
	private boolean sortable_ = false;
	// keep track or whether or not we show the top line with the totals
	private boolean topLineTotal_ = false; 

	private FontMetrics fm_;
	
	private boolean visible_ = false;

	/**
	 * 
	 * @param baseTitle String that will be the header for the display
	 * @param sortable <code>true</code> if the header row is clickable to enable a sort
	 * @param topLineTotals <code>true</code> if the top line of the table should be a summary of the columns 
	 */
	ServerDetail( String baseTitle, boolean sortable, boolean topLineTotals ) {
		// save a few things
		baseTitle_ = baseTitle;
		sortable_ = sortable;
		topLineTotal_ = topLineTotals;

		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);

		// allow for deep scrolling
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setAutoCreateColumnsFromModel(true);

		// add in some renderers for primitive numbers and string arrays
		setDefaultRenderer(int.class, getDefaultRenderer(Number.class));
		setDefaultRenderer(long.class, getDefaultRenderer(Number.class));
		setDefaultRenderer(ComparableStringArray.class, new StringArrayRenderer());

		// add a mouse listener - we can sort the result
		JTableHeader jth = getTableHeader();
		if( sortable == true ) {
			// The header only reacts to clicks when the table was built as sortable.
			jth.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					if (me.getClickCount() == 1 && getModel() != null) {
						// map the click position to a model column
						TableColumnModel tcm = getColumnModel();
						int viewColumn = tcm.getColumnIndexAtX(me.getX());
						int column     = convertColumnIndexToModel(viewColumn);
						// The index is -1 when the click lands to the right of the last column.
						if (column == -1) {
							return;
						}

						// sort on the clicked column; the shift state is passed to the sorter
						int shiftPressed = me.getModifiers() & InputEvent.SHIFT_MASK;

						((ServerDetailModel)getModel()).sortColumn(tcm, column, (shiftPressed != 0), true);
					}
				}
			});
		}

		// set up our model - that will take care of the GUI stuff
		ServerDetailModel model = createModel();
		setModel(model);
		// Subclasses can rely on the model already being installed when onModelSet runs.
		onModelSet();

		// base the initial width on the header, or the current width, whichever is more
		TableColumnModel tcm = getColumnModel();
		fm_ = Toolkit.getDefaultToolkit().getFontMetrics(jth.getFont());
		for( int i = 0 ; i < tcm.getColumnCount() ; i++ ) {
			String name = model.getColumnName(i);
			TableColumn col = tcm.getColumn(i);
			int initialWidth = col.getWidth();
			int strWidth = fm_.stringWidth(name);
			int max = Math.max(initialWidth, strWidth);
			// For example, a 60 px header name in a 75 px column gives a preferred width of 90.
			col.setPreferredWidth(max + 15);
		}
		
		// If our ancestor component is not visible, don't fire the updates.
		// When we become visible again, reload the data.
		addAncestorListener(new AncestorListener() {
		
			public void ancestorMoved(AncestorEvent ae) {}
			
			public void ancestorRemoved(AncestorEvent ae) {
				// While hidden, updates still set the title but skip loadData.
				visible_ = false;
			}
			
			public void ancestorAdded(AncestorEvent ae) {
				visible_ = true;
				// refresh using the first of the servers that we're looking at 
				if ( serversToMonitor_.size() > 0 ) {
					Server server = (Server) serversToMonitor_.elementAt(0);
					// Event type 3 rebuilds the item list and reloads it. serverChanged ignores
					// servers not being monitored, so any monitored server will do.
					serverChanged(new ServerEvent(server, ServerEvent.SERVER_CONNECTION_STATS_UPDATE));
				}
			}
		});
	}

	/**
	 * Called to create a new model that is able to collect data for this table.
	 */
	protected abstract ServerDetailModel createModel();

	/**
	 * Called right after a new model is set on the table.
	 */
	protected abstract void onModelSet();

	boolean isSortable() {
		return sortable_;
	}

	boolean isTopLineTotal() {
		return topLineTotal_;
	}

	GridInfo getGridInfo() {
		return ((ServerDetailModel)getModel()).getGridInfo();
	}
	
	/**
	 * Returns the current configuration in a flat object.
	 */
	ServerDetailConfig getConfiguration() {
		TableColumnModel tcm = getColumnModel();
		int columnCount = tcm.getColumnCount();
		int[] columnWidths = new int[columnCount];
		int[] columnOrdering = new int[columnCount];
		for( int i = 0 ; i < columnCount ; i++ ) {
			// capture both the width and the original model order
			TableColumn col = tcm.getColumn(i);
			columnWidths[i] = col.getWidth();
			// columnOrdering[i] is the model index of the column now at view position i.
			columnOrdering[i] = col.getModelIndex();
		}

		ServerDetailConfig sdc = new ServerDetailConfig(
				((ServerDetailModel)getModel()).getSortColumn(),
				((ServerDetailModel)getModel()).isActiveSortColumnReversed(),
				columnWidths,
				columnOrdering,
				((ServerDetailModel)getModel()).getGridInfo() );
		return sdc;
	}

	/**
	 * Applies a configuration previously returned by getConfiguration()
	 */
	void setConfiguration( ServerDetailConfig sdc ) {
		// set the grid first, then the sort column and reversal
		((ServerDetailModel)getModel()).setGridInfo(sdc.gridInfo_);
		((ServerDetailModel)getModel()).sortColumn(getColumnModel(), sdc.sortColumn_, sdc.reversed_, false);

		// walk through the column ordering
		TableColumnModel tcm = getColumnModel();
		int columnCount = tcm.getColumnCount();
		Vector origColumnOrder = new Vector();
		// Expects the columns to still be in model order. columnOrdering_ holds model indexes, but
		// here they pick from the columns listed in current view order.
		for( int i = 0 ; i < columnCount ; i++ )
			origColumnOrder.addElement(tcm.getColumn(i));
		// move them into the new order
		for( int i = 0 ; i < columnCount ; i++ ) {
			TableColumn col = (TableColumn)origColumnOrder.elementAt(sdc.columnOrdering_[i]);
			// The lookup goes by header value, so every header must be distinct.
			int cur_loc = tcm.getColumnIndex(col.getHeaderValue());
			// Each move fills position i, and later moves only touch positions after it, so
			// earlier placements hold.
			tcm.moveColumn(cur_loc,i);
		}

		// set up the widths for these shiny new columns
		for( int i = 0 ; i < columnCount ; i++ ) {
			// Widths are applied after the moves, so columnWidths_[i] belongs to view position i,
			// matching getConfiguration. Both arrays need at least columnCount entries.
			tcm.getColumn(i).setPreferredWidth(sdc.columnWidths_[i]);
		}
	}

	protected void load( Object[] o ) {
		// stop listening to the servers we were monitoring
		for( int i = 0 ; i < serversToMonitor_.size() ; i++ )
			((Server)serversToMonitor_.elementAt(i)).removeServerListener(this);
		// Listeners are dropped first. breakOutObjects refills serversToMonitor_, and the loop at
		// the end registers each of those servers once.
		serversToMonitor_.removeAllElements();

		// capture this off for re-use
		baseObjects_ = o;
		
		// determine how our panel is going to be populated at the moment
		breakOutObjects();

		// and capture this off.  This data should be what's broken out above.
		final Vector copyOfObjectsToReport = (Vector)objectsToReport_.clone();
		
		// update the title and load the data on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setTitle( copyOfObjectsToReport );
				if ( visible_ )
					((ServerDetailModel)getModel()).loadData( copyOfObjectsToReport );
			}
		});
		
		// grab all of the servers that we're listening to and start again
		for( int i = 0 ; i < serversToMonitor_.size() ; i++ )
			((Server)serversToMonitor_.elementAt(i)).addServerListener(this);
	}

	// set up the title, counting the copy of the items that is loaded with it
	private void setTitle( Vector objects ) {
		StringBuffer sb = new StringBuffer();

		// This is going to be a title like so:
		//   Sessions for: Server 1; Cluster A - Displaying 3 items
		for( int i = 0 ; i < baseObjects_.length ; i++ ) {
			// separator
			if( i > 0 ) sb.append("; ");
			// name
			sb.append(baseObjects_[i].toString());
		}
		sb.insert(0, baseTitle_ + " for: ");
		
		// now modify this baby to show the number of objects being displayed
		sb.append(" - Displaying ");
		int size = objects.size();
		sb.append(size);
		sb.append(" item");
		// this isn't that clean but it works
		if( size != 1 ) sb.append('s');
		
		// and stick it onto the title
		
		// we assume that our grandparent is a JComponent that carries the titled border
		((JComponent)getParent().getParent()).setBorder(new TitledBorder(sb.toString()));
	}

	/**
	 * Extracts the items this server detail reports for the given entity.
	 */
	protected abstract Vector extractItems( ServerEntity se );

	/**
	 * Breaks out the objects that this server detail was supposed to look at.
	 */
	private void breakOutObjects() {
		// remove the previous info.
		objectsToReport_.removeAllElements();

		// sanity check
		if ( baseObjects_ == null )
			return;

		for( int i = 0 ; i < baseObjects_.length ; i++ ) {
			// Server, ServerGroup and ServerGroupList are tested before the general ServerEntity
			// case. Groups and lists expand to their servers, and any other type throws.
			if ( baseObjects_[i] instanceof Server ) {
				incorporateServerObjects( (ServerEntity)baseObjects_[i] );
			}
			else if ( baseObjects_[i] instanceof ServerGroup ) {
				ServerGroup sg = (ServerGroup)baseObjects_[i];
				Vector servers = sg.getServers();
				for( int j = 0 ; j < servers.size() ; j++ )
					incorporateServerObjects( ((ServerEntity)servers.elementAt(j)) );
			}
			else if ( baseObjects_[i] instanceof ServerGroupList ) {
				ServerGroupList sgl = (ServerGroupList)baseObjects_[i];
				Vector serverGroups = sgl.getServerGroups();
				for( int j = 0 ; j < serverGroups.size() ; j++ ) {
					ServerGroup serverGroup = (ServerGroup)serverGroups.elementAt(j);
					Vector servers = serverGroup.getServers();
					for( int k = 0 ; k < servers.size() ; k++ )
						incorporateServerObjects( ((ServerEntity)servers.elementAt(k)) );
				}
			}
			else if( baseObjects_[i] instanceof ServerEntity ) {
				incorporateServerObjects( (ServerEntity)baseObjects_[i] );
			}
			else {
				throw new IllegalStateException("Trying to tabulate a non ServerEntity");
			}
		}
	}

	private void incorporateServerObjects( ServerEntity se ) {
		// get the server for this guy
		Server server = se.getServer();

		// if the server isn't in the vector of servers object, put it in there.
		if ( serversToMonitor_.contains(server) == false )
			serversToMonitor_.addElement(server);

		// grab the items
		Vector v = extractItems( se );

		// walk through all the items pushing them in there
		for( int j = 0 ; j < v.size() ; j++ ) {
			Object o = v.elementAt(j);
			// Duplicates are detected with equals, and the first occurrence keeps its place.
			if ( objectsToReport_.contains(o) == false )
				objectsToReport_.addElement(o);
		}
	}

	public void serverChanged( ServerEvent se ) {
		// only events of types 0, 2, 3 and 4 are handled, the others are ignored

		// get the server
		Server server = (Server) se.getSource();
		if ( serversToMonitor_.contains(server) == false )
			return;

		// types 0, 2 and 3 require the objects to be broken out again;
		// type 4 only reloads the current data
		switch ( se.getType() ) {
			case ServerEvent.SERVER_DEAD:
				// FALLTHROUGH
			case ServerEvent.SERVER_HA_STATUS_CHANGED:
				// FALLTHROUGH
			case ServerEvent.SERVER_CONNECTION_STATS_UPDATE:
				// re-construct the servers we're looking at and the corresponding vector of stuff
				breakOutObjects();
				// a server new to the list is listened to as well (a listener is added only once)
				for( int i = 0 ; i < serversToMonitor_.size() ; i++ )
					((Server)serversToMonitor_.elementAt(i)).addServerListener(this);
			// Cases 0, 2 and 3 fall through into 4 on purpose, so all four reload. Other types
			// return without touching the display.
			case ServerEvent.SERVER_CONNECTION_CHANGED:
				break;
			default:
				return;
		}

		// gotta get a clone of the objects to report, since that's a critical section with 
		// respect to the event thread loading the data
		final Vector copyOfObject = (Vector)objectsToReport_.clone();

		// show these objects now
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setTitle( copyOfObject );
				if ( visible_ )
					((ServerDetailModel)getModel()).loadData( copyOfObject );
			}
		});
	}


	/**
	 * String array renderer. Displays the first item, and if there are multiple items, 
	 * appends a "...".
	 */
	private class StringArrayRenderer extends DefaultTableCellRenderer {
		/**
		 * Need this to set the string appropriately
		 */
		public void setValue(Object value) {
			ComparableStringArray csa = (ComparableStringArray)value;
			String[] strArray = null;
			if ( csa != null )
				strArray = csa.array_;

			// A null value or an empty array shows as blank text.
			if ( strArray == null || strArray.length == 0 ) {
				setText("");
			}
			else {
				String text = strArray[0];
				// For example, {"A","B"} is shown as "A ...".
				if ( strArray.length > 1 ) text = text + " ...";
				setText(text);
			}
		}

		/**
		 * Reinstalls the UI delegate and then clears the foreground
		 * and background colours.
		 */
		public void updateUI() {
			super.updateUI();
			// Clearing the stored colours makes each cell fall back to the table's own foreground
			// and background.
			setForeground(null);
			setBackground(null);
		}
	}
}
