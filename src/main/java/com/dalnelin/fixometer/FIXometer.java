/*
 * Builds and runs the main Swing window of the monitoring tool: a left pane of four tabbed trees
 * over one shared server group list, a right pane whose CardLayout shows the detail view paired
 * with the selected tree, a message area below, and an optional banner toolbar. The constructor
 * wires each tree to its own detail view as a listener and restores two flags and four detail
 * configurations from a gzipped object file, which exit writes back in the same order. Alarms
 * enter through displayAlarm and hideAlarm, which move their work onto the Swing thread. Server
 * commands run through performCommand on a new thread per call. Startup goes through main, which
 * loads this class via a deserialized class loader and calls _main reflectively.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.license.AppiaClassLoader;
import com.dalnelin.configurator.IniFileFilter;
import com.dalnelin.gui.beans.Icons;
import com.dalnelin.gui.beans.SplashScreen;
import com.dalnelin.gui.beans.TrackingSplitPane;
import com.dalnelin.gui.beans.singleRowTabbedPane.SingleRowTabbedPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Main frame for the dalnelin FIXometer tool.
 *  <p>
 *  The application is divided into roughly two main areas.<br>
 *  The first area is on the left of the window and contains four trees:<br>
 *  <li> Sessions Tree
 *  <li> Middleware Tree
 *  <li> Queues Tree
 *  <li> Threads Tree
 *  <p>
 *  These trees are arranged in server groups so that you can view the 
 *  status of all configured servers on all configured grids.<br>
 *  Note that the first area is influenced by the 
 *  selected tab of the trees. In other words the four trees are laid out on top of 
 *  each other.<br>
 *  The corresponding second area on the right of the FIXometer displays the 
 *  details for each of the four trees listed above ie depending on the tab that is 
 *  selected in the first area the corresponding detail will be displayed in the second 
 *  area.
 *  <p>
 *  And finally a message area that displays useful information.
 */
public class FIXometer extends JFrame {

	private JFileChooser fileChooser_;
	
	/**
	 * Set by the constructor, so getInstance returns null until a frame has been built.
	 */
	private static FIXometer theInstance_ = null;
	static FIXometer getInstance() {
		return theInstance_;
	}
	
	/**
	 * True only when the fixometer.debug property equals ON in any case; the default OFF leaves it
	 * false. When true, the constructor starts the memory report thread.
	 */
	public static boolean debug_ = System.getProperty("fixometer.debug","OFF").equalsIgnoreCase("ON");

	/**
	 * Always ends with a separator once the static block has run, so callers can append a file
	 * name directly.
	 */
	public static String tempDirectory_;
	
	/**
	 * Card names in detailPanel_; the tab change listener shows one of these four cards.
	 */
	private static final String SESSION_DETAIL			= "SESSION_DETAIL";
	private static final String MIDDLEWARE_DETAIL 		= "MIDDLEWARE_DETAIL";
	private static final String QUEUE_DETAIL 			= "QUEUE_DETAIL";
	private static final String APPIA_THREAD_DETAIL 	= "APPIA_THREAD_DETAIL";
	
	/**
	 * Name of the file under filePath_ that holds the saved detail configurations.
	 */
	static final String CONFIG_FILE	= "FIXometer.cfg";

	private MainMenuBar							mainMenuBar_;
	/**
	 * Top holds the trees and details, bottom the message area; the 0.7 split is set again once
	 * the window opens.
	 */
	private JSplitPane							frontSplitPane_		= new TrackingSplitPane(JSplitPane.VERTICAL_SPLIT, 0.7);
	private JSplitPane							splitPane_			= new JSplitPane();
	private JPanel								serverGroupPanel_	= new JPanel();
	private ToolBar 							toolbar_ 			= new ToolBar();
	private MessageArea							messageArea_		= new MessageArea();
	private ServerGroupList						serverGroupList_;
	
	private SingleRowTabbedPane					singleRowTabbedPane_ = null;
	
	private JPanel								detailPanel_		= new JPanel();
	private CardLayout							detailPanelLayout_	= new CardLayout();
	private SessionTree							sessionTree_;
	private SessionDetail						sessionDetail_;
	private MiddlewareTree						middlewareTree_;
	private MiddlewareDetail					middlewareDetail_;
	private QueueTree							queueTree_;
	private QueueDetail							queueDetail_;
	private AppiaThreadTree						appiaThreadTree_;
	private AppiaThreadDetail					appiaThreadDetail_;
	
	private FindConnectionDialog					findConnectionDialog_		= null;
	private GridPreferenceDialog					gridPreferenceDialog_		= null;
	private DownloadFromServerDialog				downloadFromServerDialog_	= null;
	private ConfigurationActionDialog				configurationActionDialog_	= null;
	private DownloadLogFileDialog					downloadLogFileDialog_		= null;
	private FIXometerConfig 						fc_							= FIXometerConfig.instance();
															
	private String									filePath_;
	
	private AlarmDialog								alarmDialog_		= null;
	/**
	 * Guards the lazy creation of alarmDialog_ in ensureAlarmDialog.
	 */
	private Integer									alarmDialogLock_	= new Integer(0);
	/**
	 * Read from setting 3 of the configuration; when true, displayAlarm brings the frame to the
	 * front.
	 */
	private boolean									toFrontOnAlarm_;
	
	/**
	 * Assigned only in windowOpened, so waitCursor and defaultCursor depend on the window having
	 * been opened.
	 */
	private Component								glassPane_;

	private String									configFileName_;
	/**
	 * True unless the fixometer.banner property is OFF; it decides whether alarms go to the
	 * toolbar or to an AlarmDialog.
	 */
	private boolean									showBanner_			= !System.getProperty("fixometer.banner","ON").equalsIgnoreCase("OFF");
	
	static {
		// Adds a trailing separator if missing, so "/tmp" becomes "/tmp/" while "/tmp/" is left as
		// it is.
		tempDirectory_ = System.getProperty("java.io.tmpdir");
		if (!tempDirectory_.endsWith(File.separator)) {
			tempDirectory_ += File.separator;
		}
	}
	
	/**
	 *  Returns the file chooser of this application. 
	 *  Used to initialize any file choosers. 
	 */
	JFileChooser getFileChooser(){
		return fileChooser_;
	}
	
	/**
	 *	Initialize the main FIXometer frame
	 */
	private FIXometer(String[] args) {
		super("FIXometer");
		// Published before the frame is complete, so any code called during the rest of
		// construction that uses getInstance sees a partly built frame.
		theInstance_ = this;
		
		// Must run before settings are read from fc_ below.
		FIXometerConfig.initialize(args);
		
		filePath_ = fc_.getString(4);

		// The trailing separator makes the concatenation below form a path, so "conf" gives
		// "conf/FIXometer.cfg".
		if (!filePath_.endsWith(File.separator)) {
			filePath_ += File.separator;
		}
		configFileName_ = filePath_ + CONFIG_FILE;
	
		File filePathDir ;
		// The chooser starts in the canonical settings directory; if that cannot be resolved, it
		// falls back to the working directory.
		try{
			filePathDir = new File(filePath_).getCanonicalFile();
		}catch(IOException ioe){
			ioe.printStackTrace();
			filePathDir = new File(System.getProperty("user.dir"));
		}

		fileChooser_ = new JFileChooser(filePathDir);
		
		toFrontOnAlarm_ 	= fc_.getBoolean(3);
		// Created before the four trees, which all take this same list.
		serverGroupList_ 	= new ServerGroupList(this);
		EmailManager.loadEmailNotifications();
				
		mainMenuBar_=new MainMenuBar(this);
		setJMenuBar(mainMenuBar_);
		
		// The left side gets the tabbed pane of trees later, once the trees exist.
		splitPane_.add(serverGroupPanel_, JSplitPane.LEFT);
	
		// The detail views must exist before restoreConfiguration, which calls setConfiguration on
		// each of them.
		sessionDetail_			= new SessionDetail();
		middlewareDetail_		= new MiddlewareDetail();
		queueDetail_			= new QueueDetail();
		appiaThreadDetail_		= new AppiaThreadDetail();

		// CardLayout shows the first card added, so the session detail is visible before any tab
		// change.
		detailPanel_.setLayout(detailPanelLayout_);
		detailPanel_.add(new JScrollPane(sessionDetail_), 		SESSION_DETAIL);
		detailPanel_.add(new JScrollPane(middlewareDetail_), 	MIDDLEWARE_DETAIL);
		detailPanel_.add(new JScrollPane(queueDetail_), 		QUEUE_DETAIL);
		detailPanel_.add(new JScrollPane(appiaThreadDetail_),	APPIA_THREAD_DETAIL);
		
		splitPane_.add(detailPanel_, JSplitPane.RIGHT);
		frontSplitPane_.add(splitPane_, JSplitPane.TOP);

		frontSplitPane_.add(messageArea_, JSplitPane.BOTTOM);
		getContentPane().add(frontSplitPane_, BorderLayout.CENTER);
		// The close box does not close the frame by itself; the window listeners added below
		// decide what a close does.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		restoreConfiguration();
		
		setSize(800,500);
		
		addWindowListener(new BasicWindowMonitor());
		// Proportional divider locations only take effect once the split pane is realized on
		// screen, so they are set when the window opens. The inner divider is queued with
		// invokeLater so the outer split has been laid out first. The empty mouse listener lets
		// the glass pane swallow clicks while waitCursor shows it.
		addWindowListener(new WindowAdapter() {
			
			public void windowOpened(WindowEvent we) {
				glassPane_ = getGlassPane();
				glassPane_.addMouseListener(new MouseAdapter(){});
				frontSplitPane_.setDividerLocation(0.7);
				
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						splitPane_.setDividerLocation(0.25);
					}
				});
			}
		});
		
		singleRowTabbedPane_ = new SingleRowTabbedPane(4,4);

		singleRowTabbedPane_.setTabPlacement(SwingConstants.BOTTOM);
		
		// Each tree notifies only its paired detail view, so a selection in one tree updates just
		// that view.
		sessionTree_ 		= new SessionTree(serverGroupList_);
		sessionTree_.addServerGroupTreeListener(sessionDetail_);
		middlewareTree_ 	= new MiddlewareTree(serverGroupList_);
		middlewareTree_.addServerGroupTreeListener(middlewareDetail_);
		queueTree_ 			= new QueueTree(serverGroupList_);
		queueTree_.addServerGroupTreeListener(queueDetail_);
		appiaThreadTree_ 	= new AppiaThreadTree(serverGroupList_);
		appiaThreadTree_.addServerGroupTreeListener(appiaThreadDetail_);
			
		serverGroupPanel_.setLayout(new BorderLayout());
		// Preferred width for the left pane; the divider is moved to 25% when the window opens.
		serverGroupPanel_.setPreferredSize(new Dimension(150, 40));
		
		//use a 10 point font for the tabs
		Font font = singleRowTabbedPane_.getFont();
		
		singleRowTabbedPane_.setFont(new Font(font.getName(), font.getStyle(), 10));
		
		// Each tab holds a JScrollPane around its tree, which is why the change listener tests
		// isAncestorOf rather than comparing the tab with the tree.
		singleRowTabbedPane_.addTab("Sessions", 		new JScrollPane(sessionTree_));
		singleRowTabbedPane_.addTab("Middleware", 		new JScrollPane(middlewareTree_));
		singleRowTabbedPane_.addTab("Queues", 			new JScrollPane(queueTree_));
		singleRowTabbedPane_.addTab("Threads", 			new JScrollPane(appiaThreadTree_));
		
		
		//need to switch sub details in the panel depending on the
		//page selected in the tabbed pane.
		singleRowTabbedPane_.addChangeListener(new ChangeListener(){
			
			// The selected component is the tab's JScrollPane, so the cast holds. If no tree
			// matches, the visible card stays unchanged.
			public void stateChanged(ChangeEvent ce){
				Component comp = singleRowTabbedPane_.getSelectedComponent();
				
				if(((JComponent)comp).isAncestorOf(sessionTree_)){
					detailPanelLayout_.show(detailPanel_, SESSION_DETAIL);
				}
				else if(((JComponent)comp).isAncestorOf(middlewareTree_)){
					detailPanelLayout_.show(detailPanel_, MIDDLEWARE_DETAIL);
				}
				else if(((JComponent)comp).isAncestorOf(queueTree_)){
					detailPanelLayout_.show(detailPanel_, QUEUE_DETAIL);
				}
				else if(((JComponent)comp).isAncestorOf(appiaThreadTree_)){
					detailPanelLayout_.show(detailPanel_, APPIA_THREAD_DETAIL);
				}
			}
		});
		
		serverGroupPanel_.add(singleRowTabbedPane_, BorderLayout.CENTER);
				
		// With the banner off, the toolbar is never added and alarms go to an AlarmDialog instead.
		if(showBanner_) {
			getContentPane().add(toolbar_, BorderLayout.NORTH);
		}
		if (debug_) {
			//start a daemon thread to report memory usage
			Thread t = new Thread(new Runnable() {
				public void run() {
					
					NumberFormat nf = NumberFormat.getInstance();
					Runtime rt = Runtime.getRuntime();
					while (true) {
						try {
							Thread.sleep(5000);
							System.gc();
							long free = rt.freeMemory();
							long total = rt.totalMemory();
							long used = total - free;
							
							System.out.println("Memory used: " + nf.format(used));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}); 
			t.setDaemon(true);
			t.start();
		}
	}
	
	
	/**
	 *  Restore the fixometer configuration file
	 */
	private void restoreConfiguration() {
		
		FileInputStream 	fis;
		
		// A missing or unreadable file returns silently and keeps the current settings.
		try {
			fis = new FileInputStream(new File(configFileName_));
		} catch (IOException ioe) {
			return;
		}
		
		// Reads in the exact order saveConfiguration writes: two booleans, then the session,
		// middleware, queue and thread configurations. Changing one method requires the same
		// change in the other. Any failure prints a message, but flags already applied stay
		// applied.
		try{
			GZIPInputStream gzis = new GZIPInputStream(fis);
			ObjectInputStream ois = new MyObjectInputStream(gzis);
			
			Alarm.setUseAlarm(ois.readBoolean());
			EmailManager.setUseEmailNotification(ois.readBoolean());
			
			ServerDetailConfig sessionDetailConfig 		= (ServerDetailConfig)ois.readObject();
			ServerDetailConfig middlewareDetailConfig 	= (ServerDetailConfig)ois.readObject();
			ServerDetailConfig queueDetailConfig 		= (ServerDetailConfig)ois.readObject();			
			ServerDetailConfig appiaThreadDetailConfig 	= (ServerDetailConfig)ois.readObject();

			sessionDetail_.setConfiguration(sessionDetailConfig);
			middlewareDetail_.setConfiguration(middlewareDetailConfig);
			queueDetail_.setConfiguration(queueDetailConfig);
			appiaThreadDetail_.setConfiguration(appiaThreadDetailConfig);
	
			ois.close();
			gzis.close();
		}catch (Exception e) {
			System.out.println("Cannot restore from " + configFileName_);
			try{ fis.close(); }catch(IOException ioe){}
		}
	}
	
	/**
	 *  Save the fixometer configuration file
	 */
	private void saveConfiguration() {
		
		// The configurations are gathered before the file is opened.
		ServerDetailConfig sessionDetailConfig 		= sessionDetail_.getConfiguration();
		ServerDetailConfig middlewareDetailConfig 	= middlewareDetail_.getConfiguration();
		ServerDetailConfig queueDetailConfig 		= queueDetail_.getConfiguration();
		ServerDetailConfig appiaThreadDetailConfig 	= appiaThreadDetail_.getConfiguration();
		
		FileOutputStream fos;
	
		try {
			// Opening the stream replaces any existing file. A write failure only prints a
			// message, and exit still proceeds.
			fos = new FileOutputStream(new File(configFileName_));
			
			GZIPOutputStream gzos	= new GZIPOutputStream(fos);
			ObjectOutputStream oos	= new ObjectOutputStream(gzos);
			
			oos.writeBoolean(Alarm.getUseAlarm());
			oos.writeBoolean(EmailManager.getUseEmailNotification());
			
			oos.writeObject(sessionDetailConfig);
			oos.writeObject(middlewareDetailConfig);
			oos.writeObject(queueDetailConfig);
			oos.writeObject(appiaThreadDetailConfig);
			
			// Closing the object stream also closes the gzip stream, which writes the gzip
			// trailer; without that trailer, restoreConfiguration cannot read the file.
			oos.flush();
			oos.close();
			
		} catch(IOException ioe) {
			System.out.println("Cannot save to " + configFileName_);
		}
	}
	
	/**
	 * The visible glass pane, with its empty mouse listener, blocks mouse input to the frame until
	 * defaultCursor hides it again.
	 */
	void waitCursor() {
		glassPane_.setVisible(true);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	
	
	void defaultCursor() {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		glassPane_.setVisible(false);
	}
	
	
	/**
	 * May be called from any thread; the work is queued onto the Swing thread. The alarm is
	 * matched by reference against the three shared alarm instances to add a menu entry; other
	 * alarms are only displayed.
	 */
	void displayAlarm(final Alarm alarm) {
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				if (showBanner_) {
					toolbar_.displayAlarm(alarm);
				} else {
					ensureAlarmDialog();
					alarmDialog_.displayAlarm(alarm);
				} 
				
				if (alarm == Alarm.serverDownAlarm_) {
					mainMenuBar_.addServerDownAlarm();
				} else if (alarm == Alarm.connectionDownAlarm_) {
					mainMenuBar_.addConnectionDownAlarm();
				} else if (alarm == Alarm.connectionOverThresholdAlarm_){
					mainMenuBar_.addConnectionOverThresholdAlarm();
				}
				
				if (toFrontOnAlarm_)
					toFront();
			}
		});
	}
	


	
	
	
	
	/**
	 * Mirrors displayAlarm. In dialog mode, nothing is hidden if no dialog has been created yet,
	 * so none is created just to hide an alarm.
	 */
	void hideAlarm(final Alarm alarm) {
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				if (showBanner_) {
					toolbar_.hideAlarm(alarm);
				} else {
					if (alarmDialog_ != null) {
						alarmDialog_.hideAlarm(alarm);
					}
				} 
				
				if (alarm == Alarm.serverDownAlarm_) {
					mainMenuBar_.removeServerDownAlarm();
				} else if (alarm == Alarm.connectionDownAlarm_) {
					mainMenuBar_.removeConnectionDownAlarm();
				} else if (alarm == Alarm.connectionOverThresholdAlarm_) {
					mainMenuBar_.removeConnectionOverThresholdAlarm();
				} 
			}
		});
	}
	
	/**
	 * Creates the dialog at most once, under alarmDialogLock_.
	 */
	private void ensureAlarmDialog() {
		synchronized(alarmDialogLock_) {
			if (alarmDialog_ == null) {
				alarmDialog_ = new AlarmDialog();
			}
		}
	}
	
	ServerGroupList getServerGroupList() {
		return serverGroupList_;
	}
	
	
	SessionDetail getSessionDetail() {
		return sessionDetail_;
	}
	
	MiddlewareDetail getMiddlewareDetail() {
		return middlewareDetail_;
	}
		
	QueueDetail getQueueDetail() {
		return queueDetail_;
	}
	
	AppiaThreadDetail getAppiaThreadDetail() {
		return appiaThreadDetail_;
	}
	
	
	/**
	 * Only an explicit yes continues; then all servers are closed down, the configuration is
	 * saved, and the JVM exits with status 0.
	 */
	void exit() {
		
		int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to exit ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
			return;
		}
		
		Server.closeDownAll();
		saveConfiguration();
		System.exit(0);
	}
	
	
	void about() {
	
		AboutDialog ad = new AboutDialog(this,"/icons/AppiaFIXometer.gif");
		ad.show();
	}
	
	
	
	/**
	 * Every group must have a primary server; the first group without one shows an error and
	 * cancels the whole command before anything is sent. A group that fails checkSecurity also
	 * aborts the command. The work then runs on a new thread, so the Swing thread is not held by
	 * the server calls.
	 */
	void performCommand(final String commandName, final ServerGroup[] serverGroups, final Object[] objects, final String arg) {

		final Server[] 	servers = new Server[serverGroups.length];
		
		for (int i = 0; i < serverGroups.length; i++) {
			
			servers[i] = serverGroups[i].getPrimary();
			if (servers[i] == null) {
				JOptionPane.showMessageDialog(this, "No Primary Server Running In Server Group: " + serverGroups[i] + ".\n\nCommand canceled", "No Primary Server", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		for (int i = 0; i < serverGroups.length; i++) {
			if (!serverGroups[i].checkSecurity(false)) {
				return;
			}
		}
		
		Thread t = new Thread() {
			
			public void run() {
				// Recovery uses only the primary servers and ignores objects, after a
				// confirmation.
				if (commandName.equals("RecoverFromLogFile")) {
					int answer = JOptionPane.showConfirmDialog(FIXometer.this, "Are You Sure ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
						return;
					}
					for (int i = 0; i < servers.length; i++) {
						servers[i].recoverFromLogFile();
					}
					
				} else if (commandName.equals("ExecuteCommand")) {
					// Sends arg unchanged to every primary server.
					for (int i = 0; i < servers.length; i++) {
						servers[i].executeCommand(arg);
					}
				}  else {
					 
					// These five commands need a yes before anything is sent.
					if (commandName.equals("Disconnect") ||
						commandName.equals("Hold")		 ||
						commandName.equals("ServiceDown")||
						commandName.equals("Suspend")	 ||
						commandName.equals("EOD")) {
							int answer = JOptionPane.showConfirmDialog(FIXometer.this, "Are You Sure ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
							if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
								return;
							}
					}
					
					// Without objects, each command goes to every primary server with a null
					// target. With objects, each object goes to its own server. Numeric commands
					// parse arg with Integer.valueOf, so "100" becomes 100, while a non-numeric
					// arg throws and ends this thread.
					if (objects == null && (commandName.equals("Connect")		||
										   commandName.equals("Disconnect")		||
										   commandName.equals("TestRequest")	||
										   commandName.equals("SequenceReset")	||
										   commandName.equals("ResetIncoming")	||
										   commandName.equals("ResetOutgoing")	||
										   commandName.equals("EOD")			||
										   commandName.equals("Hold")			||
										   commandName.equals("Release")		||
										   commandName.equals("ServiceDown")	||
										   commandName.equals("ServiceUp")		||
										   commandName.equals("Suspend")		||
										   commandName.equals("Resume"))) {
							for (int i = 0; i < servers.length; i++) {
								if 	   (commandName.equals("Connect"))				servers[i].connect(null);
								else if(commandName.equals("Disconnect"))			servers[i].disconnect(null);
								else if(commandName.equals("TestRequest"))			servers[i].sendTestRequest(null);
								else if(commandName.equals("SequenceReset"))		servers[i].sendSequenceReset(null, Integer.valueOf(arg));
								else if(commandName.equals("ResetIncoming"))		servers[i].resetIncomingSequence(null, Integer.valueOf(arg));
								else if(commandName.equals("ResetOutgoing"))		servers[i].resetOutgoingSequence(null, Integer.valueOf(arg));
								else if(commandName.equals("EOD"))					servers[i].runEndOfDay(null);
								else if(commandName.equals("Hold"))					servers[i].hold(null);
								else if(commandName.equals("Release"))				servers[i].release(null);
								else if(commandName.equals("ServiceDown"))			servers[i].serviceDown(null);
								else if(commandName.equals("ServiceUp"))			servers[i].serviceUp(null);
								else if(commandName.equals("Suspend"))				servers[i].suspend(null);
								else if(commandName.equals("Resume"))     			servers[i].resume(null);
							}
					} else {
						for (int i = 0; i < objects.length; i++) {
							Server server;
							// Any object that is not a Connection is cast to Group.
							if (objects[i] instanceof Connection) {
								server = ((Connection)objects[i]).getServer();
							} else {
								server = ((Group)objects[i]).getServer();
							}
							if 		(commandName.equals("Connect"))				server.connect(objects[i]);
							else if(commandName.equals("Disconnect"))			server.disconnect(objects[i]);
							else if(commandName.equals("TestRequest"))			server.sendTestRequest(objects[i]);
							else if(commandName.equals("SequenceReset"))		server.sendSequenceReset(objects[i], Integer.valueOf(arg));
							else if(commandName.equals("ResetIncoming"))		server.resetIncomingSequence(objects[i], Integer.valueOf(arg));
							else if(commandName.equals("ResetOutgoing"))		server.resetOutgoingSequence(objects[i], Integer.valueOf(arg));
							else if(commandName.equals("EOD"))					server.runEndOfDay(objects[i]);
							else if(commandName.equals("Hold"))					server.hold(objects[i]);
							else if(commandName.equals("Release"))				server.release(objects[i]);
							else if(commandName.equals("ServiceDown"))			server.serviceDown(objects[i]);
							else if(commandName.equals("ServiceUp"))			server.serviceUp(objects[i]);
							else if(commandName.equals("Suspend"))				server.suspend(objects[i]);
							else if(commandName.equals("Resume"))     			server.resume(objects[i]);
							else												return;  // should never happen
						}
					}
				}
			}
		};
		t.start();
	}
	
	
	
	/**
	 * Each of these dialogs is created on first use and then reused.
	 */
	void launchGridPreferencesDialog(GridInfo gridInfo) {
		if (gridPreferenceDialog_ == null) gridPreferenceDialog_ = new GridPreferenceDialog(this);
		gridPreferenceDialog_.show(gridInfo);
	}
	
	
	
	
	void launchFindConnectionDialog() {
		if (findConnectionDialog_ == null) findConnectionDialog_ = new FindConnectionDialog(this, serverGroupList_);
		findConnectionDialog_.show();
	}
	
	
	
	void launchDownloadFromServerDialog() {
		if (downloadFromServerDialog_ == null) downloadFromServerDialog_ = new DownloadFromServerDialog(this, serverGroupList_);
		downloadFromServerDialog_.show();
	}
	
	
	
	/**
	 * Reopens the chooser until it is cancelled, it fails, or a file other than FIXometer's own
	 * configuration file is chosen. Canonical paths are compared, so a relative path to that same
	 * file is rejected too.
	 */
	void openConfigurationFile() {
		
		fileChooser_.resetChoosableFileFilters();
		fileChooser_.addChoosableFileFilter(new IniFileFilter());
		fileChooser_.setFileFilter(new IniFileFilter());
		
		// Choose file dialog
		fileChooser_.setDialogTitle("Open");
		while (true) {
			int answer = fileChooser_.showOpenDialog(FIXometer.this);
			if (answer == JFileChooser.CANCEL_OPTION || answer == JFileChooser.ERROR_OPTION) {
				return;
			}
			File selectedFile = fileChooser_.getSelectedFile();
			
			// a path that cannot be resolved is rejected like the configuration file itself
			boolean badSelection;
			try {
				badSelection = selectedFile.getCanonicalPath().equals(fc_.getConfigFile().getCanonicalPath());
			} catch (Exception e) {
				e.printStackTrace();
				badSelection = true;
			}
			if (!badSelection) {
				if (configurationActionDialog_ == null) {
					configurationActionDialog_ = new ConfigurationActionDialog();
				}
				configurationActionDialog_.show(ConfigurationActionDialog.OPENING_FILE, null, fileChooser_.getSelectedFile());
				return;
			}
			JOptionPane.showMessageDialog(FIXometer.this, new String[]{"You have selected FIXometer's configuration file.", "\n", "Please select another file."}, "Bad File Selection", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	
	
	/**
	 * Unlike the other dialogs, a new one is built on every call.
	 */
	void launchSecurityLogonAdministrationDialog() {
		SecurityLogonAdministrationDialog slad = new SecurityLogonAdministrationDialog(serverGroupList_);
	slad.show();
	}
	
	
	void launchDownloadLogFileDialog() {
		if (downloadLogFileDialog_ == null) downloadLogFileDialog_ = new DownloadLogFileDialog(this);
		downloadLogFileDialog_.show();
	}
	
	
	
	
	/**
	 * Delegates to the session tree.
	 */
	void showConnection(Connection conn) {
		sessionTree_.showConnection(conn);
	}
	
	
	/**
	 *  Reads the licensed class loader and starts _main through it
	 */
	public static void main(String[] args){
  		// Deserializes a ClassLoader from the gzipped bytes supplied by AppiaClassLoader, loads
  		// this class through it, and calls its static _main with the same arguments; invoke
  		// ignores its first argument for a static method. Any failure is printed, and the
  		// application does not start.
  		try{
    		ByteArrayInputStream bin = new ByteArrayInputStream(AppiaClassLoader.getData());
    		java.util.zip.GZIPInputStream gin = new java.util.zip.GZIPInputStream(bin);
    		ObjectInputStream ois = new ObjectInputStream(gin);
    		ClassLoader loader = (ClassLoader)ois.readObject();

			ois.close();
    		Class clazz = loader.loadClass("com.dalnelin.fixometer.FIXometer");
    
    		java.lang.reflect.Method m = clazz.getMethod("_main",new Class[]{String[].class});
    		m.invoke(clazz,new Object[]{args});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 *  Main method to launch the fixometer application
	 */
	public static void _main(String[] args){
		// If the system look and feel cannot be set, Swing keeps its default.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The splash screen stays up while the constructor runs and is hidden afterwards.
		SplashScreen ss = new SplashScreen("/icons/AppiaFIXometer.gif");
		ss.setVisible(true);
		
		//start myapp	
		FIXometer fixometer = new FIXometer(args);
		try{
			// A missing icon is ignored and the default icon stays.
			fixometer.setIconImage(Icons.getIconFromFileOnPath("/icons/x.gif").getImage());
		}catch(Exception ex) {}
		
		ss.setVisible(false);
		// Shown on the Swing thread, where server messages already reach the message area; from
		// this thread the two deadlock over the tree lock.
		try{
			// invokeAndWait blocks until the frame has been made visible; any exception from it is
			// ignored.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { fixometer.setVisible(true); } });
		}catch(Exception ex) {}
	}
	
}
