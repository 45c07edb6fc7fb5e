/*
 * Shows the results of a RunnableQuery as FIX messages in a modal singleton dialog, and can print
 * them or export them to CSV. There are two views: a raw view, which is a JList of pipe-delimited
 * strings, and a detailed view, which is a TradeTreeTable. showIt calls init, which resets state
 * and swaps the center component, and then getResultsAndDisplay. That method runs the query on its
 * own thread, waits for it, and then loads rows on another thread. The loading threads parse each
 * string with convert2MessageObject and hand batches to Swing through invokeLater. Threads
 * coordinate through the volatile flags killRetrieval_ and retrievalDone_, and messageObjects_
 * keeps the parsed messages in row order for printing.
 */
package com.dalnelin.fixometer;

import com.dalnelin.coppelia.Header;
import com.dalnelin.coppelia.MessageObject;
import com.dalnelin.coppelia.protocols.fix.ParserData2MessageObject;
import com.dalnelin.coppelia.protocols.fix.String2ParserData;
import com.dalnelin.gui.beans.printing.HardcopyWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One instance listens to its own popup menu items, to mouse events on both views, and to
 * selection changes in both the list and the tree table.
 */
public class ResultsDialog  extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.MouseListener, javax.swing.event.ListSelectionListener {
	/**
	 * This chooser is the one owned by FIXometer, so the CSV filter and title set in the static
	 * block also apply wherever else that chooser is shown.
	 */
	private static javax.swing.JFileChooser fileChooser_;
	private static CsvFileFilter            csvFileFilter_;

	static {
		// getInstance() is called first so that FIXometer's file chooser exists before it is read
		// and configured.
		FIXometer.getInstance(); // Ensure that the file chooser has been initialized.
		fileChooser_ = FIXometer.getInstance().getFileChooser();
		csvFileFilter_ = new CsvFileFilter();
		// instance_ is declared further down without an initializer, so the value assigned here
		// survives the rest of class initialization.
		instance_ = new ResultsDialog(FIXometer.getInstance());
		fileChooser_.addChoosableFileFilter(csvFileFilter_);
		fileChooser_.setFileFilter(csvFileFilter_);
		fileChooser_.setDialogTitle("Save As");
		// Clears any preselected file; export later preselects the next free Messages<n>.csv name.
		fileChooser_.setSelectedFile(null);
	}

	static ResultsDialog getInstance() {
		return instance_;
	}

	private static ResultsDialog instance_;
	/**
	 * Holds the print, export and refresh enable switches that the loading and selection code turn
	 * on and off.
	 */
	ResultsDialogMenuBar resultsDialogMenuBar_ = new ResultsDialogMenuBar(this);
	private javax.swing.JPanel bottomPanel_ = new javax.swing.JPanel();
	private javax.swing.JPanel buttonPanel_ = new javax.swing.JPanel();
	javax.swing.JTextField statusField_ = new javax.swing.JTextField();
	private javax.swing.JButton closeButton_ = new javax.swing.JButton("Close");
	private javax.swing.JScrollPane scrollList_ = new javax.swing.JScrollPane();
	TradeTreeTable ttt_;
	javax.swing.JList list_; // Raw data
	/**
	 * The model for list_; the raw loader feeds it strings in batches of up to 1000, on the event
	 * thread.
	 */
	BulkListModel blm_ = new BulkListModel();
	private static String BEGIN_STRING = "8=FIX.";
	private javax.swing.JPopupMenu popup_            = new javax.swing.JPopupMenu();
	private javax.swing.JMenuItem  printMenuItem_    = new javax.swing.JMenuItem();
	private javax.swing.JMenuItem  exportMenuItem_   = new javax.swing.JMenuItem();
	/**
	 * Parsed messages in the order they were accepted. In raw mode, element i belongs to list row
	 * i because both are appended together, and print relies on this to map selected rows back to
	 * messages.
	 */
	private java.util.Vector       messageObjects_   = new java.util.Vector();
	/**
	 * Set by close on the event thread and read by the loading thread between rows, which is why
	 * it is volatile.
	 */
	private volatile boolean       killRetrieval_    = false;
	/**
	 * Number of messages accepted by the current load; reset at the start of each presentation run
	 * and shown in the status field afterwards.
	 */
	int knt_;
	/**
	 * Ends the RUNNING blink loop in startAnimation once loading finishes, whether it succeeds or
	 * fails.
	 */
	volatile boolean retrievalDone_;
	/**
	 * Starts at 1 and only grows, so suggested export names keep moving forward across exports
	 * within one run.
	 */
	private int   fileNumber_                = 1;
	boolean       raw_;
	private boolean includeExecReports_;
	RunnableQuery rq_;
	/**
	 * Whichever of scrollList_ or ttt_ currently sits in the CENTER slot; null until the first
	 * init.
	 */
	private javax.swing.JComponent centerComponent_ = null;

	/**
	 * The dialog is modal and owned by the FIXometer frame. Any exception from jbInit is printed
	 * and construction carries on, which leaves a partly built dialog.
	 */
	private ResultsDialog(java.awt.Frame parentFrame) {
		super(parentFrame, "Query Results", true);
		popup_.add(printMenuItem_);
		popup_.add(new javax.swing.JSeparator());
		popup_.add(exportMenuItem_);
		printMenuItem_.setText("Print ...");
		printMenuItem_.addActionListener(this);
		exportMenuItem_.setText("Export ...");
		exportMenuItem_.addActionListener(this);
		this.setJMenuBar(resultsDialogMenuBar_);

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.setSize(900, 400);
	}

	/**
	 * init starts background retrieval before show. Because the dialog is modal, show blocks the
	 * caller until the dialog is closed, while loading continues on the worker threads.
	 */
	static void showIt(RunnableQuery rq, String[] tables, boolean raw) {
		instance_.init(rq, tables, raw);
		instance_.show();
	}

	/**
	 * Prepares the singleton for a new query. Flags and menu switches are reset first, so nothing
	 * from a previous run leaks into this one.
	 */
	void init(RunnableQuery rq, String[] tables, boolean raw) {
		killRetrieval_ = false;
		retrievalDone_ = false;
		rq_ = rq;
		includeExecReports_ = false;
		// Execution reports are included only if one of the table names is exactly
		// "ExecutionReport".
		for (int i = 0; i < tables.length; i++)
			if (tables[i].equals("ExecutionReport"))
				includeExecReports_ = true;
		raw_ = raw;
		// Print and export stay disabled until valueChanged sees a usable selection.
		resultsDialogMenuBar_.enablePrint(false);
		resultsDialogMenuBar_.enableExport(false);

		if (raw) {
			list_.getSelectionModel().clearSelection();
			blm_.clear();
		} else {
			ttt_.clear();
		}

		try {
			// Removes the current view only when it belongs to the other mode. For example, going
			// from raw to detailed removes the JScrollPane so that ttt_ can take its place, while
			// two detailed queries in a row keep ttt_ in place.
			if (centerComponent_ != null &&
			    ((raw && (centerComponent_ instanceof TradeTreeTable))
			     ||
			     (!raw && (centerComponent_ instanceof javax.swing.JScrollPane))
			    )
			   ) {
				getContentPane().remove(centerComponent_);
				centerComponent_ = null;
			}

			if (centerComponent_ == null) {
				if (raw) {
					// list_ is put back into the scroll pane's viewport each time the raw view is
					// rebuilt.
					scrollList_.getViewport().add(list_);
					centerComponent_ = scrollList_;
				} else {
					centerComponent_ = ttt_;
				}

				getContentPane().add(centerComponent_, java.awt.BorderLayout.CENTER);
			}

			getResultsAndDisplay();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Records each column in view order: its current width, and its model index at that position.
	 * For example, if the user dragged model column 2 to the front, columnOrdering[0] is 2.
	 */
	ResultsDialogConfig getConfiguration() {
		// Get the widths and models of all columns.
		javax.swing.table.TableColumnModel tcm = ttt_.getTreeTable().getColumnModel();
		int columnCount = tcm.getColumnCount();
		int[] columnWidths = new int[columnCount];
		int[] columnOrdering = new int[columnCount];

		for (int i = 0; i < columnCount; i++) {
			javax.swing.table.TableColumn col = tcm.getColumn(i);
			columnWidths[i] = col.getWidth();
			columnOrdering[i] = col.getModelIndex();
		}

		// Widths are indexed by view position, not by model index, and setConfiguration reads them
		// back the same way.
		return new ResultsDialogConfig(columnWidths, columnOrdering, ttt_.getGridInfo());
	}

	/**
	 * Applies a saved grid layout, column order and widths. The arrays in rdc must be at least as
	 * long as the current column count.
	 */
	void setConfiguration(ResultsDialogConfig rdc) {
		ttt_.setGridInfo(rdc.gridInfo_);
		// Order the columns.
		javax.swing.table.TableColumnModel tcm = ttt_.getTreeTable().getColumnModel();
		int columnCount = tcm.getColumnCount();
		// Snapshot of the columns in view order taken before any move, so the indexes looked up
		// below are not disturbed by the moves themselves.
		java.util.Vector origColumnOrder = new java.util.Vector();

		for (int i = 0; i < columnCount; i++)
			origColumnOrder.addElement(tcm.getColumn(i));

		for (int i = 0; i < columnCount; i++) {
			// The column named by the saved ordering is found by its header value and moved to
			// position i. Headers therefore act as the column identity here.
			javax.swing.table.TableColumn col = (javax.swing.table.TableColumn) origColumnOrder.elementAt(rdc.columnOrdering_[i]);
			int cur_loc = tcm.getColumnIndex(col.getHeaderValue());
			tcm.moveColumn(cur_loc, i);
		}

		// Set the widths of all columns.
		for (int i = 0; i < columnCount; i++)
			tcm.getColumn(i).setPreferredWidth(rdc.columnWidths_[i]);
	}

	GridInfo getGridInfo() {
		return ttt_.getGridInfo();
	}

	/**
	 * Uses three threads. A manager thread clears the view on the event thread and then runs the
	 * query and waits for it. Only after that does it start the presentation thread, which loads
	 * the rows. The animation thread blinks the status until retrievalDone_ is set.
	 */
	void getResultsAndDisplay() {
		retrievalDone_ = false;
		startAnimation();
		final Thread presentationThread = new Thread() {
			public void run() {
				try {
					knt_         = 0;

					try {
						if (raw_)
							loadRawResults();
						else
							loadDetailedResults();
					} finally {
						// This is in a finally block, so the status count and the Refresh switch
						// are updated even when loading throws an SQLException. That exception is
						// then printed by the outer catch.
						retrievalDone_ = true;
						javax.swing.SwingUtilities.invokeLater(new Runnable() {
							                                               public void run() {
								                                               statusField_.setText("" + knt_ + " Results Found");
								                                               resultsDialogMenuBar_.enableRefresh(true);
							                                               }
						                                               });
					}
				} catch (java.sql.SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		};
		Thread managerThread = new Thread() {
			public void run() {
				// Waits for the clear, so it cannot come after the results are loaded.
				try { javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
					                                               public void run() {
						                                               if (raw_) {
							                                               list_.getSelectionModel().clearSelection();
							                                               blm_.clear();
						                                               } else {
							                                               ttt_.clear();
						                                               }
					                                               }
				                                               }); } catch (Exception _e) { }
				// The query runs on its own thread, and join makes the presentation wait until
				// getResultsVector has the query's results.
				Thread queryThread = new Thread(rq_);
				queryThread.start();

				try {
					queryThread.join();
				} catch (Exception _e) {
				}

				presentationThread.start();
			}
		};
		managerThread.start();
	}

	/**
	 * Shows "RUNNING" and a blank status in turn every 500 ms. Each queued update checks
	 * retrievalDone_ again, so an update that was queued before loading finished does not
	 * overwrite the final "N Results Found" text.
	 */
	private void startAnimation() {
		Thread animationThread = new Thread() {
			public void run() {
				while (!retrievalDone_) {
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						                                               public void run() {
							                                               if (!retrievalDone_) {
								                                               statusField_.setText("RUNNING");
							                                               }
						                                               }
					                                               });

					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
					}

					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						                                               public void run() {
							                                               if (!retrievalDone_) {
								                                               statusField_.setText("");
							                                               }
						                                               }
					                                               });

					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}
		};
		animationThread.start();
	}

	/**
	 * Both views report selection changes here. Selecting only row 0 of the tree table counts as
	 * no selection. Export stays disabled in raw mode, because export writes rows only for the
	 * tree view.
	 */
	public void valueChanged(javax.swing.event.ListSelectionEvent lse) {
		int[] rows;

		if (raw_)
			rows = list_.getSelectedIndices();
		else
			rows = ttt_.getSelectedRows();

		boolean enabled = rows.length > 0;
		if ((!raw_) && (rows.length == 1) && (rows[0] == 0))
			enabled = false;
		resultsDialogMenuBar_.enablePrint(enabled);
		resultsDialogMenuBar_.enableExport(raw_ ? false : enabled);
	}

	/**
	 * Every mouse callback forwards to checkPopup, because isPopupTrigger becomes true on press on
	 * some platforms and on release on others.
	 */
	public void mouseClicked(java.awt.event.MouseEvent me) {
		checkPopup(me);
	}

	public void mousePressed(java.awt.event.MouseEvent me) {
		checkPopup(me);
	}

	public void mouseEntered(java.awt.event.MouseEvent me) {
		checkPopup(me);
	}

	public void mouseExited(java.awt.event.MouseEvent me) {
		checkPopup(me);
	}

	public void mouseReleased(java.awt.event.MouseEvent me) {
		checkPopup(me);
	}

	/**
	 * The popup opens only over one of the two views and only when at least one row is selected,
	 * so print and export always have something to act on.
	 */
	private void checkPopup(java.awt.event.MouseEvent me) {
		java.awt.Component c = (java.awt.Component) me.getSource();

		if ((c == list_) || (c == ttt_.getTreeTable())) {
			if (me.isPopupTrigger()) {
				int[] rows;
				if (!raw_)
					rows = ttt_.getSelectedRows();
				else
					rows = list_.getSelectedIndices();

				if ((rows != null) && (rows.length > 0))
					popup_.show(c, me.getX(), me.getY());
			}
		}
	}

	/**
	 * Reads column 1 (the FIX string) and column 2 (a timestamp) from every result set, in the
	 * order the results come back. This loader does not sort. Each result is closed even when the
	 * loop is cut short by close.
	 */
	final void loadRawResults() throws java.sql.SQLException {
		messageObjects_.removeAllElements();
		// A queue of batches shared with the event thread. Each runnable posted below removes the
		// head batch, and invokeLater runs runnables in the order they were posted, so batches
		// reach blm_ in order.
		final java.util.Vector vectorVector = new java.util.Vector();
		java.util.Vector v = new java.util.Vector();
		// Get all results first, then determine which ones are "good" message objects.
		java.util.Vector strings = new java.util.Vector();
		java.util.Vector timestamps = new java.util.Vector();
		java.util.Vector resultVector = rq_.getResultsVector();

		for (int i = 0; i < resultVector.size(); i++) {
			Result result = (Result)resultVector.elementAt(i);
			java.sql.ResultSet rs = result.getResultSet();

			while (rs.next()) {
				// Left by break, so this result and each one after it is still closed below.
				if (killRetrieval_)
					break;

				strings.addElement(rs.getString(1));
				timestamps.addElement(rs.getTimestamp(2));
			}

			result.close();
		}

		String[] str_array = new String[strings.size()];
		java.sql.Timestamp[] ts_array = new java.sql.Timestamp[timestamps.size()];
		strings.copyInto(str_array);
		timestamps.copyInto(ts_array);

		for (int i = 0; i < str_array.length; i++) {
			if (killRetrieval_)
				return;

			String resultStr = str_array[i];
			MessageObject mo = convert2MessageObject(resultStr);

			// Unless execution reports were asked for, any message whose class name contains
			// "ExecutionReport" is dropped, both from the list and from messageObjects_.
			if ((includeExecReports_) || (mo.getClass().getName().indexOf("ExecutionReport") < 0)) {
				messageObjects_.addElement(mo);
				// Character 1 is the FIX field separator (SOH); it is shown as '|' so the list
				// rows are readable.
				v.addElement(resultStr.replace((char)1, '|'));
				knt_++;

				// Each 1000 accepted strings are handed over as a batch. For example, 2500
				// accepted strings go over as batches of 1000 and 1000, and the last 500 go over
				// after the loop.
				if (knt_ % 1000 == 0) {
					vectorVector.addElement(v);
					v = new java.util.Vector();

					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						                                               public void run() {
							                                               java.util.Vector aVector = (java.util.Vector) vectorVector.elementAt(0);
							                                               vectorVector.removeElementAt(0);
							                                               blm_.addVector(aVector);
						                                               }
					                                               });
				}
			}
		}

		// The last partial batch is posted here. It is empty when the count is an exact multiple
		// of 1000, and it is skipped when the loop returned early because of killRetrieval_.
		vectorVector.addElement(v);
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			                                               public void run() {
				                                               java.util.Vector aVector = (java.util.Vector)vectorVector.elementAt(0);
				                                               vectorVector.removeElementAt(0);
				                                               blm_.addVector(aVector);
			                                               }
		                                               });
	}

	/**
	 * Recursive merge sort over the inclusive range low to high. It sorts ts in ascending order
	 * and moves the entries of messages in step with it. The check high < 0 lets an empty array
	 * pass, since callers pass length - 1. Equal timestamps keep their input order, because the
	 * left entry is taken unless it is strictly after the right one.
	 */
	private void mergesort(java.sql.Timestamp[] ts, Object[] messages, int low, int high) {
		if (low == high || high < 0)
			return;

		int length = high - low + 1;
		int pivot = (low + high) / 2;
		mergesort(ts, messages, low, pivot);
		mergesort(ts, messages, pivot + 1, high);
		java.sql.Timestamp[] working = new java.sql.Timestamp[length];
		Object[] working2 = new Object[length];

		for (int i = 0; i < length; i++) {
			working[i] = ts[i + low];
			working2[i] = messages[i + low];
		}

		int m1 = 0;
		// m1 and m2 index the left and right halves inside the working copy; the right half starts
		// just past pivot.
		int m2 = pivot - low + 1;

		// Merge timestamps and their messages together, keeping them in step.
		for (int i = 0; i < length; i++) {
			if (m2 > high - low) {
				ts[i + low] = working[m1];
				messages[i + low] = working2[m1++];
			} else if (m1 > pivot - low) {
				ts[i + low] = working[m2];
				messages[i + low] = working2[m2++];
			} else if (working[m1].after(working[m2])) {
				ts[i + low] = working[m2];
				messages[i + low] = working2[m2++];
			} else {
				ts[i + low] = working[m1];
				messages[i + low] = working2[m1++];
			}
		}
	}

	/**
	 * Unlike the raw loader, this sorts by timestamp and adds each message to the tree. Only
	 * messages that addMessage accepts are counted and kept in messageObjects_.
	 */
	final void loadDetailedResults() throws java.sql.SQLException {
		messageObjects_.removeAllElements();
		java.util.Vector strings = new java.util.Vector();
		java.util.Vector timestamps = new java.util.Vector();
		java.util.Vector resultVector = rq_.getResultsVector();

		for (int i = 0; i < resultVector.size(); i++) {
			Result result = (Result)resultVector.elementAt(i);
			java.sql.ResultSet rs = result.getResultSet();

			while (rs.next()) {
				// Left by break, so this result and each one after it is still closed below.
				if (killRetrieval_)
					break;

				strings.addElement(rs.getString(1));
				timestamps.addElement(rs.getTimestamp(2));
			}

			result.close();
		}

		String[] str_array = new String[strings.size()];
		java.sql.Timestamp[] ts_array = new java.sql.Timestamp[timestamps.size()];
		strings.copyInto(str_array);
		timestamps.copyInto(ts_array);
		// In time order, so each replace or cancel is in the tree before the reports that follow it.
		mergesort(ts_array, str_array, 0, ts_array.length - 1);
		// Must be set before any addMessage call, since it controls which messages the tree
		// accepts.
		ttt_.setIncludeExecReports(includeExecReports_);

		for (int i = 0; i < str_array.length; i++) {
			if (killRetrieval_)
				return;

			String resultStr = str_array[i];
			MessageObject mo = convert2MessageObject(resultStr);

			if (ttt_.addMessage(mo)) {
				messageObjects_.addElement(mo);
				knt_++;

				// For every 1000 accepted messages, a structure-changed event from the root is
				// posted so the tree shows progress. The event after the loop shows whatever
				// remains.
				if (knt_ % 1000 == 0)
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
										       public void run() {
											       ttt_.getModel().fireTreeStructureChanged(this, ((TradeTreeTableModel.MessageNode)ttt_.getModel().getRoot()).getPath(), null, null);
										       }
									       });
			}
		}

		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			                                               public void run() {
				                                               ttt_.getModel().fireTreeStructureChanged(
						                                               this,
						                                               ((TradeTreeTableModel.MessageNode)ttt_.getModel().getRoot()).getPath(),
						                                               null, null);
			                                               }
		                                               });
	}

	/**
	 * The public fields of Header are fetched once per dialog and reused for the header of each
	 * printed message.
	 */
	private Field[] headerFields = Header.class.getFields();

	/**
	 * Picks the parser classes from the message's BeginString and loads them by name. The string
	 * must start with that field, so that the first 'F' is the one in "FIX", and the part before
	 * the first SOH must contain at least two dots.
	 */
	private MessageObject convert2MessageObject(String fixString) {
		// Determine which class to use to parse this message.
		int beginIndex = fixString.indexOf('F');
		int end = fixString.indexOf((char)1);
		// Example: "8=FIX.4.2" followed by SOH yields "FIX.4.2", then "FIX_4_2", and removing the
		// second underscore gives "FIX_42".
		String version = fixString.substring(beginIndex, end);
		version = version.replace('.', '_');
		int secondUnderscoreIndex = version.indexOf("_", version.indexOf("_") + 1);
		version = version.substring(0, secondUnderscoreIndex) + version.substring(secondUnderscoreIndex + 1);

		// A version ending in a letter gets a trailing underscore. For example, "FIX_44A" becomes
		// "FIX_44A_", which is the suffix then used in the class names.
		if (Character.isLetter(version.charAt(version.length() - 1)))
			version += "_";

		String2ParserData str2pd = (String2ParserData)str2pds_.get(version);

		if (str2pd == null) {
			java.util.StringTokenizer st = new java.util.StringTokenizer(version, "_");
			String pkg = "";

			// The package is the version's tokens in lowercase, joined together; "FIX_42" gives
			// "fix42", so the class is String2ParserData_FIX_42G in package fix42.
			while (st.hasMoreTokens())
				pkg += st.nextToken().toLowerCase();

			try {
				final Class clazz = Class.forName("com.dalnelin.coppelia.protocols.fix." + pkg + ".String2ParserData_" + version + "G");
				str2pd = ((String2ParserData)clazz.newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parsers are cached per version in static tables, so each version's classes are
			// loaded once and shared by every call.
			str2pds_.put(version, str2pd);
		}

		ParserData2MessageObject pd2mo = (ParserData2MessageObject)pd2mos_.get(version);

		if (pd2mo == null) {
			java.util.StringTokenizer st = new java.util.StringTokenizer(version, "_");
			String pkg = "";

			while (st.hasMoreTokens())
				pkg += st.nextToken().toLowerCase();

			try {
				final Class clazz = Class.forName("com.dalnelin.coppelia.protocols.fix." + pkg + ".ParserData2MessageObject_" + version);
				pd2mo = ((ParserData2MessageObject)clazz.newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}

			pd2mos_.put(version, pd2mo);
		}

		// The string is first parsed into parser data, and that data is then turned into a message
		// object.
		return pd2mo.parse(str2pd.parse(fixString));
	}

	private static java.util.Hashtable pd2mos_ = new java.util.Hashtable();
	private static java.util.Hashtable str2pds_ = new java.util.Hashtable();

	public void actionPerformed(java.awt.event.ActionEvent ae) {
		if (ae.getSource() == printMenuItem_) {
			print();
		} else if (ae.getSource() == exportMenuItem_) {
			export();
		}
	}

	/**
	 * Prints the selected messages two fields per line. Cancelling the print dialog, which shows
	 * up as PrintCanceledException, ends the method before anything is printed.
	 */
	void print() {
		HardcopyWriter hw;

		try {
			hw = new HardcopyWriter(FIXometer.getInstance(), "Print FIX Message", 8, 0.75, 0.75, 0.75, 0.75);
		} catch (HardcopyWriter.PrintCanceledException hwpce) {
			return;
		}

		java.io.PrintWriter out = new java.io.PrintWriter(hw);
		// Ensure that the FIX data is loaded.
		FIXData.init();
		int i;
		boolean first_on_page = true;

		if (!raw_) {
			Object[] o = ttt_.getSelectedItems();

			for (i = 0; i < o.length; i++) {
				try {
					// First a dry run with test=true counts the fields without printing. With two
					// fields per line, 7 fields need (7 + 1) / 2 = 4 lines.
					int lines = (printMessageObject((MessageObject)o[i], hw, out, true) + 1) / 2; // There are two columns on the page.
					// Every message after the first on a page also needs room for the two blank
					// separator lines. For example, 4 lines with 5 remaining gives 6 > 5, so a
					// page break is inserted.
					if ((first_on_page && (lines > hw.getRemainingLinesOnPage())) || (!first_on_page && ((lines + 2) > hw.getRemainingLinesOnPage()))) {
						out.flush();
						hw.flush();
						hw.pageBreak();
					} else if (!first_on_page) {
						out.println();
						out.println();
					}

					printMessageObject((MessageObject)o[i], hw, out, false);
					first_on_page = false;
				} catch (IllegalAccessException iae) {
					iae.printStackTrace();
				}
			}
		} else {
			// In raw mode, the selected list indexes are mapped to messages through
			// messageObjects_, which is in the same order as the list rows.
			int[] rows = list_.getSelectedIndices();

			for (i = 0; i < rows.length; i++) {
				if (rows[i] >= 0) {
					MessageObject mo = (MessageObject)messageObjects_.elementAt(rows[i]);

					try {
						int lines = (printMessageObject(mo, hw, out, true) + 1) / 2; // There are two columns on the page.
						if ((first_on_page && (lines > hw.getRemainingLinesOnPage())) || (!first_on_page && ((lines + 2) > hw.getRemainingLinesOnPage()))) {
							out.flush();
							hw.flush();
							hw.pageBreak();
						} else if (!first_on_page) {
							out.println();
							out.println();
						}

						printMessageObject(mo, hw, out, false);
						first_on_page = false;
					} catch (IllegalAccessException iae) {
						iae.printStackTrace();
					}
				}
			}
		}

		out.close();
		hw.close();
	}

	/**
	 * Walks the message's public fields by reflection, skipping static fields, ackData_ and
	 * trailer. The header field is printed as its own fields, in its place. Returns how many
	 * fields printed, or would have printed when test is true, and print uses that count to size
	 * the message.
	 */
	private int printMessageObject(MessageObject mo, HardcopyWriter hw, java.io.PrintWriter out, boolean test) throws IllegalAccessException {
		int      fieldKount = 0;
		Class    clazz      = mo.getClass();
		Field[]  flds       = clazz.getFields();

		for (int i = 0; i < flds.length; i++) {
			if (Modifier.isStatic(flds[i].getModifiers()) || (flds[i].getName().equals("ackData_")) || (flds[i].getName().equals("trailer")))
				continue;

			if (flds[i].getName().equals("header")) {
				Header header = (Header) flds[i].get(mo);

				for (int j = 0; j < headerFields.length; j++) {
					if (Modifier.isStatic(headerFields[j].getModifiers()))
						continue;

					if (printField(headerFields[j], header, fieldKount, hw, out, test))
						fieldKount++;
				}

				continue;
			}

			if (printField(flds[i], mo, fieldKount, hw, out, test))
				fieldKount++;
		}

		// An odd count leaves the last line half filled, so it is ended here; this keeps the next
		// message from starting in the right column.
		if (!test && (fieldKount % 2 != 0)) {
			out.println();
			out.flush();
			hw.flush();
		}

		return fieldKount;
	}

	/**
	 * Prints one field, using kount to choose the column: an even kount goes on the left, and an
	 * odd kount is padded to mid-line and ends the line. A negative number counts as absent. A
	 * negative scalar is not printed at all, and a negative entry in an array is skipped. Returns
	 * false when nothing would be printed.
	 */
	private boolean printField(Field fld, Object mo, int kount, HardcopyWriter hw, java.io.PrintWriter out, boolean test) throws IllegalAccessException {
		StringBuffer sb = new StringBuffer();
		Object o = fld.get(mo);

		if (o.getClass().isArray()) {
			int len = java.lang.reflect.Array.getLength(o);

			for (int i = 0; i < len; i++) {
				Object o1 = java.lang.reflect.Array.get(o, i);
				if ((o1 instanceof Number) && (((Number) o1).intValue() < 0))
					continue;

				if (sb.length() > 0) {
					sb.append(", ");
				}

				String str;

				if (o1 instanceof String) {
					// Each value is translated through FIXData by field name. If no text comes
					// back, the raw value is printed instead.
					str = FIXData.getValue(fld.getName(), (String)o1);
				} else {
					str = FIXData.getValue(fld.getName(), o1.toString());
				}

				if ((str == null) || (str.length() == 0))
					sb.append(o1);
				else
					sb.append(str);
			}
		} else {
			if ((o instanceof Number) && (((Number) o).intValue() < 0))
				return false;

			String str;

			if (o instanceof String) {
				str = FIXData.getValue(fld.getName(), (String)o);
			} else {
				str = FIXData.getValue(fld.getName(), o.toString());
			}

			if ((str == null) || (str.length() == 0))
				sb.append(o);
			else
				sb.append(str);
		}

		if (sb.length() > 0) {
			if (test)
				return true;
			boolean middleOfPage = (kount % 2 != 0);

			if (middleOfPage) {
				// Flushed first so that getCharactersOnCurrentLine counts the text already written
				// on this line. With 80 characters per line and 30 used, 10 spaces are added. If
				// the line is already past the middle, only 1 space is added.
				out.flush();
				hw.flush();
				int middle = hw.getCharactersPerLine() / 2;
				int spacesToAdd = Math.max(middle - hw.getCharactersOnCurrentLine(), 1);

				for (int i = 0; i < spacesToAdd; i++)
					out.print(' ');
			}

			// The field name is printed in bold and the value in plain text.
			hw.setFontStyle(java.awt.Font.BOLD);
			out.print(fld.getName() + ": ");
			hw.setFontStyle(java.awt.Font.PLAIN);
			out.print(sb.toString());

			if (kount % 2 != 0)
				out.println();
			out.flush();
			hw.flush();
			return true;
		}

		return false;
	}

	/**
	 * Sets the flag that makes the loading loops stop at their next row. The query thread itself
	 * is left to finish.
	 */
	void close() {
		dispose();
		killRetrieval_ = true;
	}

	/**
	 * Both views are built once here and reused by every later init. The selection and mouse
	 * listeners are attached to the tree table's inner table, because that is the component that
	 * produces the events.
	 */
	void jbInit() throws Exception {
		list_ = new javax.swing.JList();
		list_.setModel(blm_);
		list_.addMouseListener(this);
		list_.addListSelectionListener(this);
		ttt_ = new TradeTreeTable(new ResultsDialogGridInfo());
		ttt_.getTreeTable().addMouseListener(this);
		ttt_.getTreeTable().getSelectionModel().addListSelectionListener(this);
		closeButton_.addActionListener(new java.awt.event.ActionListener() {
			                                               public void actionPerformed(java.awt.event.ActionEvent ae) {
				                                               close();
			                                               }
		                                               });
		bottomPanel_.setLayout(new java.awt.BorderLayout());
		this.getContentPane().add(bottomPanel_, java.awt.BorderLayout.SOUTH);

		bottomPanel_.add(buttonPanel_, java.awt.BorderLayout.CENTER);

		javax.swing.JPanel statusFieldPanel = new javax.swing.JPanel();
		statusFieldPanel.add(statusField_);
		statusField_.setEditable(false);
		statusField_.setPreferredSize(new java.awt.Dimension(150, 25));
		statusField_.setOpaque(false);

		resultsDialogMenuBar_.enableRefresh(false);

		bottomPanel_.add(statusFieldPanel, java.awt.BorderLayout.EAST);
		buttonPanel_.add(closeButton_);
	}

	void export() {
		// Suggests the first free Messages<n>.csv name. The loop keeps showing the dialog until
		// the user cancels, picks a new file, or agrees to overwrite.
		fileChooser_.setSelectedFile(getFile());
		int i;
		File f;
		while (true) {
			i = fileChooser_.showSaveDialog(this);

			if (i != javax.swing.JFileChooser.APPROVE_OPTION)
				return;

			f = fileChooser_.getSelectedFile();
			String file = f.toString();
			int ndx = file.lastIndexOf(".csv");

			// ".csv" is appended unless the name already ends in it. "out" becomes "out.csv", and
			// "a.csv.bak" becomes "a.csv.bak.csv". The file written is the one checked below.
			if ((ndx < 0) || ((ndx + 4) != file.length()))
				f = new File(file + ".csv");

			if (f.exists()) {
				int answer = javax.swing.JOptionPane.showConfirmDialog(this, new String[] {
					                                               f + " exists.",
					                                               "Do you wish to overwrite it?"
				                                               },
				                                               "File Exists", javax.swing.JOptionPane.YES_NO_CANCEL_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE);

				if (answer == javax.swing.JOptionPane.YES_OPTION)
					break;

				// "No" or closing the dialog asks again; anything else cancels.
				if ((answer != javax.swing.JOptionPane.NO_OPTION) && (answer != javax.swing.JOptionPane.CLOSED_OPTION))
					return;
			} else
				break;
		}

		java.io.FileOutputStream fos;
		java.io.BufferedOutputStream bos;
		java.io.PrintWriter pw;

		try {
			// If the file can't be opened, a message goes to standard error and the export ends.
			fos = new FileOutputStream(f);
			bos = new java.io.BufferedOutputStream(fos);
			pw = new java.io.PrintWriter(bos);
		} catch (Exception e) {
			System.err.println("Cannot write file: " + f);
			return;
		}

		// Only the tree view writes data: one heading line, then one comma-delimited line for each
		// selected item.
		if (!raw_) {
			pw.println(ttt_.getColumnHeadingsCommaDelimited());
			String[] data = ttt_.getSelectedItemsCommaDelimited();

			for (i = 0; i < data.length; i++)
				pw.println(data[i]);
		}

		try {
			pw.flush();
			pw.close();
			bos.flush();
			bos.close();
			fos.flush();
			fos.close();
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Looks for the first Messages<n>.csv, relative to the working directory, that doesn't exist
	 * yet. For example, if Messages1.csv and Messages2.csv exist, it returns Messages3.csv and
	 * leaves fileNumber_ at 3. The name is reused until that file actually exists.
	 */
	private File getFile() {
		while (true) {
			String fileName = "Messages" + fileNumber_ + ".csv";
			File f = new File(fileName);

			if (!f.exists())
				return f;

			fileNumber_++;
		}
	}
}
