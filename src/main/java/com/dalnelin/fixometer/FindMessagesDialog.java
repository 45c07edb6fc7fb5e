/*
 * Collects search criteria for stored messages in a tabbed dialog and turns them into a database
 * query that is handed to a results window. The constructor builds the widgets through jbInit,
 * sets all four date and time widgets to today's local midnight, and fills the server-group and
 * firm-id combo boxes, each headed by an ALL entry. The dialog instance is the listener for its
 * buttons, combo box, check boxes, message-type list and field focus. A shared recursionHold_ flag
 * stops the tick box and the list from triggering each other while one of them updates the other.
 * Pressing Find runs doFind, which checks the sequence numbers and the date range, marks a bad
 * field with a red border, and otherwise wraps a DBServer query in a RunnableQuery for
 * ResultsDialog.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.calendar.JCalendarField;
import com.dalnelin.gui.beans.datetime.DateTimeEditor;
import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog registers itself as the listener for its own widgets, so actionPerformed tells its
 * sources apart by identity with ==.
 */
public class FindMessagesDialog extends JavelinDialog implements ActionListener, ListSelectionListener, ChangeListener,
        FocusListener {
    /**
     * Placeholder put at index 0 of both the server-group and firm-id models; choosing index 0
     * means no filter on that criterion, and doFind and updateFirmIdModel test for it by index
     * rather than by comparing this text.
     */
    private static final String ALL = "... ALL ...";
    private FIXometer fixometer_;
    private ServerGroupList serverGroupList_;
    private Box mainPanel_ = Box.createVerticalBox();
    private JPanel resultFormatPanel_ = new JPanel();
    private ButtonGroup resultFormatButtonGroup_ = new ButtonGroup();
    private JRadioButton formattedRadioButton_ = new JRadioButton("Formatted");
    private JRadioButton rawRadioButton_ = new JRadioButton("Raw");
    private TitledBorder resultFormatBorder_;
    private JTabbedPane searchCriteriaTabbedPane_ = new JTabbedPane();
    private JPanel symbolIdPanel_ = new JPanel();
    private JTextField orderIdTextField_ = new JTextField();
    private JTextField symbolIdTextField_ = new JTextField();
    private JPanel orderIdPanel_ = new JPanel();
    private JPanel execBrokerPanel_ = new JPanel();
    private JTextField execBrokerTextField_ = new JTextField();
    private JPanel databaseAndOrderInfoPanel_ = new JPanel();
    private JPanel timeRangePanel_ = new JPanel();
    private JPanel endingTimePanel_ = new JPanel();
    private JPanel sequenceNumberPanel_ = new JPanel();
    private JPanel endingSequenceNumberPanel_ = new JPanel();
    private JTextField endingSequenceNumber_ = new JTextField();
    private JPanel messageTypePanel_ = new JPanel();
    private JPanel ackTypePanel_ = new JPanel();
    private JRadioButton all_ = new JRadioButton("All");
    private JRadioButton acked_ = new JRadioButton("Acked");
    private JRadioButton nonAcked_ = new JRadioButton("UnAcked");
    private JPanel firmIdPanel_ = new JPanel();
    private JComboBox firmId_ = new JComboBox();
    private DefaultComboBoxModel firmIdModel_;
    private DateTimeEditor endingTime_ = new DateTimeEditor(0, DateFormat.MEDIUM);
    private DateTimeEditor startingTime_ = new DateTimeEditor(0, DateFormat.MEDIUM);
    private JPanel startingTimePanel_ = new JPanel();
    private JPanel startingSequenceNumberPanel_ = new JPanel();
    private JTextField startingSequenceNumber_ = new JTextField();
    /**
     * The list items come from DBServer.ALL_TABLES; the selected ones are passed to the query as
     * table names and compared with table names in doFind's formatted-results warning.
     */
    private JList messageTypes_ = new JList(DBServer.ALL_TABLES);
    private JCheckBox allMessageTypes_ = new JCheckBox();
    /**
     * Last seen tick state of allMessageTypes_, kept so stateChanged can ignore ChangeEvents that
     * do not flip the tick.
     */
    private boolean allMessageTypesSelected_ = false;
    private JPanel topButtonPanel_ = new JPanel();
    private JButton cancelButton_ = new JButton("Cancel");
    private JButton findButton_ = new JButton("Find");
    private JButton helpButton_ = new JButton("Help");
    private JPanel helpButtonPanel_ = new JPanel();
    private JPanel otherButtonPanel_ = new JPanel();
    private JComboBox serverGroup_ = new JComboBox();
    private DefaultComboBoxModel serverGroupModel_;
    private JLabel serverGroupLabel_ = new JLabel();
    private JPanel serverGroupPanel_ = new JPanel();
    private JLabel toDateLabel_ = new JLabel();
    private JCalendarField toCalendar_ = new JCalendarField();
    private JPanel toDatePanel_ = new JPanel();
    private JLabel firmIDLabel_ = new JLabel();
    private JLabel orderIdLabel_ = new JLabel();
    private JLabel symbolIdLabel_ = new JLabel();
    private JLabel execBrokerLabel_ = new JLabel();
    private TitledBorder searchCriteriaBorder_;
    private JLabel fromDateLabel_ = new JLabel();
    private JCalendarField fromCalendar_ = new JCalendarField();
    private JPanel fromDatePanel_ = new JPanel();
    private JCheckBox startingTimeCheckBox_ = new JCheckBox("Starting Time");
    private JCheckBox endingTimeCheckBox_ = new JCheckBox("Ending Time");
    private JLabel startingSequenceNumberLabel_ = new JLabel();
    private JLabel endingSequenceNumberLabel_ = new JLabel();
    Component glassPane_;
    /**
     * Marker put on a field that failed validation in doFind; oldBorder_ keeps the border it
     * replaced.
     */
    private Border redBorder_ = BorderFactory.createLineBorder(Color.red, 2);
    /**
     * The single saved border; null means no field is marked, and only one marked field is
     * remembered at a time.
     */
    private Border oldBorder_ = null;
    /**
     * Set while one handler runs, so that events fired by its own changes, such as list selection
     * events during setSelectedIndices, are dropped by the other handlers instead of undoing the
     * change.
     */
    private boolean recursionHold_ = false;
    private Calendar workCal = Calendar.getInstance();

    public FindMessagesDialog(FIXometer fixometer) {
        super(fixometer, "Find Messages", true);
        fixometer_ = fixometer;
        // Must be added before jbInit runs: jbInit ticks allMessageTypes_, and that change has to
        // reach stateChanged so that every message type starts out selected.
        allMessageTypes_.addChangeListener(this);
        this.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent we) {
                glassPane_ = getGlassPane();
                glassPane_.addMouseListener(new MouseAdapter() {
                });
            }
        });
        try {
            jbInit();
            this.pack();
        } catch (Exception ex) {
            // A failure while building the layout is only printed; construction goes on with
            // whatever widgets were set up.
            ex.printStackTrace();
        }

        Calendar today = Calendar.getInstance();
        today = normalizeCalendarToLocalMidnight(today);
        // From and to start on the same day, which passes doFind's range check because equal dates
        // are not "before" each other.
        fromCalendar_.setDate(today);
        startingTime_.setDate(today.getTime());
        endingTime_.setDate(today.getTime());
        toCalendar_.setDate(today);

        serverGroupList_ = fixometer_.getServerGroupList();
        firmIdModel_ = new DefaultComboBoxModel();
        firmId_.setModel(firmIdModel_);
        // Cloning gives a separate Vector, so inserting ALL at index 0 leaves the list returned by
        // getServerGroupNames unchanged.
        Vector v = (Vector) ((serverGroupList_.getServerGroupNames())).clone();
        v.insertElementAt(ALL, 0);
        serverGroupModel_ = new DefaultComboBoxModel(v);
        serverGroup_.addActionListener(this);
        serverGroup_.setModel(serverGroupModel_);
        // setModel fires no action event, so the firm list is filled here for the first time.
        updateFirmIdModel();

        /** Show the text in the list in bold italic */
        Font oldFont = messageTypes_.getFont();
        // Keeps the list's font family and size and changes only the style.
        messageTypes_.setFont(new Font(oldFont.getName(), Font.BOLD | Font.ITALIC, oldFont.getSize()));
        // Time filters start switched off: the editors stay disabled until their check boxes are
        // ticked, and doFind passes null for any unticked time.
        startingTimeCheckBox_.setSelected(false);
        startingTime_.setEnabled(false);
        endingTimeCheckBox_.setSelected(false);
        endingTime_.setEnabled(false);
    }

    /**
     * Mirrors the All Message Types tick into the list. Ticked selects every index from 0 to
     * size-1, so a list of 5 gives {0,1,2,3,4}; unticked clears the selection with an empty index
     * array.
     */
    public void stateChanged(ChangeEvent ce) {
        // Rollover, arm and press fire here too; only a change of the tick goes on.
        boolean tickChanged = allMessageTypes_.isSelected() != allMessageTypesSelected_;
        // The remembered state is updated even when recursionHold_ makes the method return. For
        // example, when the user clicks one type, valueChanged unticks the box, this records false
        // and returns, and the clicked type stays the only selection.
        allMessageTypesSelected_ = allMessageTypes_.isSelected();
        if (recursionHold_ || !tickChanged)
            return;
        try {
            recursionHold_ = true;
            int[] indices;
            if (allMessageTypes_.isSelected()) {
                ListModel lm = messageTypes_.getModel();
                indices = new int[lm.getSize()];
                for (int i = 0; i < indices.length; i++)
                    indices[i] = i;
            } else {
                indices = new int[0];
            }
            // This fires valueChanged for the list, which returns at once because recursionHold_
            // is set here, so the tick is not undone.
            messageTypes_.setSelectedIndices(indices);
        } finally {
            // Released in finally so that an exception from the list cannot leave every later
            // event ignored.
            recursionHold_ = false;
        }
    }

    /**
     * Any list change not made by stateChanged unticks the box, even when the user has selected
     * every entry by hand.
     */
    public void valueChanged(ListSelectionEvent lse) {
        if (recursionHold_)
            return;
        try {
            recursionHold_ = true;
            allMessageTypes_.setSelected(false);
        } finally {
            recursionHold_ = false;
        }
    }

    /**
     * The flag is held for the whole handler, including doFind and its message boxes, so events
     * handled by the other listener methods while it runs are ignored.
     */
    public void actionPerformed(ActionEvent ae) {
        if (recursionHold_)
            return;
        recursionHold_ = true;
        try {
            JComponent source = (JComponent) ae.getSource();
            if (source == findButton_) {
                doFind();
            } else if (source == helpButton_) {
                JOptionPane.showMessageDialog(this, "Not Yet Implemented");
            } else if (source == cancelButton_) {
                // Hides rather than disposes, so the dialog and the criteria entered in it remain
                // for the next showing.
                this.setVisible(false);
            } else if (source == serverGroup_) {
                // Fires when the user picks a server group; the firm list is rebuilt to match it.
                updateFirmIdModel();
            } else if (source == startingTimeCheckBox_) {
                startingTime_.setEnabled(startingTimeCheckBox_.isSelected());
            } else if (source == endingTimeCheckBox_) {
                endingTime_.setEnabled(endingTimeCheckBox_.isSelected());
            } else if (source == startingSequenceNumber_ ||
                    source == endingSequenceNumber_ ||
                    source == fromCalendar_) {
                // Enter in a sequence field, or an action from the from-date picker, clears a red
                // marker left by a failed Find.
                checkBorder(source);
            }
        } finally {
            recursionHold_ = false;
        }
    }

    public void focusGained(FocusEvent fe) {
    }

    public void focusLost(FocusEvent fe) {
        // Leaving a marked field puts its original border back through checkBorder.
        checkBorder((JComponent) fe.getSource());
    }

    /**
     * Puts the saved border back on the given component and clears the slot, so later calls do
     * nothing until doFind marks a field again.
     */
    private void checkBorder(JComponent comp) {
        if (oldBorder_ != null) {
            comp.setBorder(oldBorder_);
            oldBorder_ = null;
        }
    }

    /**
     * Rebuilds the firm-id choices for the selected server group: ALL comes first, then each
     * connection of the group's primary server in the order getConnections returns them. Index 0
     * (ALL) or -1 (nothing selected) leaves only ALL, and so does a group with no primary.
     */
    private void updateFirmIdModel() {
        firmIdModel_.removeAllElements();
        firmIdModel_.addElement(ALL);
        if (serverGroup_.getSelectedIndex() <= 0)
            return;
        String selectedServerGroup = (String) serverGroup_.getSelectedItem();
        ServerGroup serverGroup = serverGroupList_.getServerGroup(selectedServerGroup);
        Server primary = serverGroup.getPrimary();
        if (primary == null)
            return;
        Connection[] connections = primary.getConnections();
        for (int j = 0; j < connections.length; j++)
            firmIdModel_.addElement(connections[j]);
    }

    /**
     * Checks the form in this order: starting sequence, ending sequence, date range, then the
     * formatted-results warning. The first failure shows a message and returns without querying,
     * and a field that failed gets the red border and the focus.
     */
    private void doFind() {
        Vector serverGroups;
        // Index 0 is the ALL entry and means every server group.
        if (serverGroup_.getSelectedIndex() == 0)
            serverGroups = serverGroupList_.getServerGroups();
        else {
            serverGroups = new Vector();
            serverGroups.addElement(serverGroupList_.getServerGroup((String) serverGroup_.getSelectedItem()));
        }

        /**
         * If there is only one server group and they've picked a specific
         * firmId, then use that as a key
         */
        Vector firmIds;
        // A null firmIds means no firm filter. It is also null when the list holds a single group
        // and ALL is picked in both combos, because the firm index is still 0.
        if (serverGroups.size() > 1 ||
                firmId_.getSelectedIndex() == 0)
            firmIds = null;
        else {
            firmIds = new Vector();
            ServerGroup serverGroup = (ServerGroup) (serverGroups.elementAt(0));
            Server primary = serverGroup.getPrimary();
            // With no primary server the Vector stays empty rather than null.
            if (primary != null) {
                Connection[] connections = primary.getConnections();
                if (firmId_.getSelectedIndex() == 0)
                    for (int i = 0; i < connections.length; i++)
                        firmIds.addElement(connections[i]);
                else
                    firmIds.addElement(firmId_.getSelectedItem());
            }
        }
        boolean rawMode = rawRadioButton_.isSelected();
        // Selected values come back in list order; with nothing selected this is an empty array,
        // which is passed on as it is.
        Object[] tables = messageTypes_.getSelectedValues();
        /** copy the items from tables to tableStr */
        String[] tableStr = new String[tables.length];
        // System.arraycopy checks each element's type at run time and fills the String[] that
        // doQuery and ResultsDialog take.
        System.arraycopy(tables, 0, tableStr, 0, tables.length);

        // -1 stands for an unset bound; a blank field keeps it, and typing -1 gives the same
        // value.
        int start_seq = -1, end_seq = -1;
        // The text is trimmed first, so " 42 " parses as 42, while "4.2" or "abc" goes to the
        // error path.
        String startSeqText = startingSequenceNumber_.getText().trim();
        if (startSeqText.length() > 0)
            try {
                start_seq = Integer.parseInt(startSeqText);
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(this, "Starting Sequence Number Has Illegal Format",
                        "Illegal Numberic Format",
                        JOptionPane.ERROR_MESSAGE);
                // Shows the Sequence Number tab, saves the field's border in oldBorder_ before
                // painting it red so that checkBorder can restore it, and moves the focus there;
                // when the focus leaves the field later, the border is restored.
                searchCriteriaTabbedPane_.setSelectedComponent(sequenceNumberPanel_);
                oldBorder_ = startingSequenceNumber_.getBorder();
                startingSequenceNumber_.setBorder(redBorder_);
                startingSequenceNumber_.requestFocus();
                return;
            }
        String endSeqText = endingSequenceNumber_.getText().trim();
        if (endSeqText.length() > 0)
            try {
                end_seq = Integer.parseInt(endSeqText);
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(this, "Ending Sequence Number Has Illegal Format",
                        "Illegal Numberic Format",
                        JOptionPane.ERROR_MESSAGE);
                searchCriteriaTabbedPane_.setSelectedComponent(sequenceNumberPanel_);
                oldBorder_ = endingSequenceNumber_.getBorder();
                endingSequenceNumber_.setBorder(redBorder_);
                endingSequenceNumber_.requestFocus();
                return;
            }

        // Both dates go through DBServer.normalizeDate before the comparison. Equal dates pass,
        // and only a to-date strictly before the from-date is rejected; the starting and ending
        // times are not compared with each other.
        if ((DBServer.instance().normalizeDate(toCalendar_.getDate().getTime(), false).before(
                DBServer.instance().normalizeDate(fromCalendar_.getDate().getTime(), false)))) {
            JOptionPane.showMessageDialog(FIXometer.getInstance(),
                    "'From date' must precede 'To date'",
                    "Invalid date range",
                    JOptionPane.ERROR_MESSAGE);
            searchCriteriaTabbedPane_.setSelectedComponent(databaseAndOrderInfoPanel_);
            oldBorder_ = fromCalendar_.getBorder();
            fromCalendar_.setBorder(redBorder_);
            fromCalendar_.requestFocus();
            return;
        }

        // An unticked time check box sends null, whatever its disabled editor holds.
        Date startingTimeToUse = startingTimeCheckBox_.isSelected() ? startingTime_.getDate() : null;
        Date endingTimeToUse = endingTimeCheckBox_.isSelected() ? endingTime_.getDate() : null;

        // Raw mode skips this check. In formatted mode the loop asks once, at the first
        // IndicationOfInterest or Reject table: No or closing the box stops the find, and Yes
        // breaks out so the question is not asked again for the other table.
        if (!rawMode)
            for (int i = 0; i < tableStr.length; i++)
                if (tableStr[i].equals("IndicationOfInterest") ||
                        tableStr[i].equals("Reject")) {
                    int answer = JOptionPane.showConfirmDialog(this, "You have requested 'Formatted Results' and have chosen to see\nIndications" +
                            " of Interest or Reject messages which do appear in this table.\n\nDo you wish to continue anyway?",
                            "Find Message Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION)
                        return;
                    break;
                }

        // start_seq and end_seq are assigned more than once, so the anonymous class below cannot
        // capture them; these final copies can.
        final int start_seq0 = start_seq, end_seq0 = end_seq;

        // Wraps the query in an object handed to ResultsDialog rather than running it here. The
        // criteria fixed above are captured now, but the date pickers and the order, symbol and
        // exec-broker fields are read only when run is called.
        RunnableQuery rq = new RunnableQuery() {
            // Null until run has finished; getResultsVector returns it as it is.
            private Vector resultsVector = null;

            public void run() {
                resultsVector = DBServer.instance().doQuery(tableStr,
                        serverGroups,
                        firmIds,
                        DBServer.BOTH,
                        fromCalendar_.getDate().getTime(),
                        toCalendar_.getDate().getTime(),
                        startingTimeToUse,
                        endingTimeToUse,
                        orderIdTextField_.getText().trim(),
                        symbolIdTextField_.getText().trim(),
                        execBrokerTextField_.getText().trim(),
                        start_seq0,
                        end_seq0);
            }

            public Vector getResultsVector() {
                return resultsVector;
            }
        };
        ResultsDialog.showIt(rq, tableStr, rawMode);
    }

    /**
     * Given a Calendar whose fields in the time zone of the local machine, create
     * a like-dated Calendar instance whose fields are set so that a call to
     * java.sql.Timestamp.toString() would return that date with "00:00:00.000" in
     * the time part rather than that the time part of the Calendar.
     */
    private Calendar normalizeCalendarToLocalMidnight(Calendar cal) {
        // Clones first so the caller's Calendar is left unchanged; for example, 14:37:05.250 on a
        // given date becomes 00:00:00.000 on that same date.
        cal = (Calendar) (cal.clone());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Registers the listeners and lays out the dialog: a vertical box with the search-criteria
     * tabs above the result-format radios, and along the bottom Help on the left with Find and
     * Cancel on the right.
     */
    void jbInit() throws Exception {
        // These three widgets get both action and focus listeners because they are the fields
        // doFind can mark red, and either event lets checkBorder restore them.
        startingSequenceNumber_.addActionListener(this);
        startingSequenceNumber_.addFocusListener(this);
        endingSequenceNumber_.addActionListener(this);
        endingSequenceNumber_.addFocusListener(this);
        fromCalendar_.addActionListener(this);
        fromCalendar_.addFocusListener(this);
        resultFormatBorder_ = new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),
                "Result Format");
        searchCriteriaBorder_ = new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1),
                "Search Criteria");
        resultFormatPanel_.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        resultFormatButtonGroup_.add(rawRadioButton_);
        resultFormatButtonGroup_.add(formattedRadioButton_);
        // Raw is the default format, so the formatted-results warning in doFind appears only after
        // the user switches to Formatted.
        rawRadioButton_.setSelected(true);
        resultFormatPanel_.setBorder(resultFormatBorder_);
        resultFormatPanel_.setPreferredSize(new Dimension(221, 50));

        serverGroup_.setPreferredSize(new Dimension(128, 24));
        firmId_.setPreferredSize(new Dimension(128, 24));
        fromCalendar_.setPreferredSize(new Dimension(128, 24));
        toCalendar_.setPreferredSize(new Dimension(128, 24));
        orderIdTextField_.setPreferredSize(new Dimension(128, 24));
        symbolIdTextField_.setPreferredSize(new Dimension(128, 24));
        execBrokerTextField_.setPreferredSize(new Dimension(128, 24));

        databaseAndOrderInfoPanel_.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        databaseAndOrderInfoPanel_.setPreferredSize(new Dimension(200, 185));
        databaseAndOrderInfoPanel_.setLayout(new GridLayout(6, 1));
        endingSequenceNumber_.setPreferredSize(new Dimension(60, 21));
        searchCriteriaTabbedPane_.setBorder(searchCriteriaBorder_);
        searchCriteriaTabbedPane_.setPreferredSize(new Dimension(480, 350));
        endingTime_.setPreferredSize(new Dimension(100, 21));
        startingSequenceNumber_.setPreferredSize(new Dimension(60, 21));
        messageTypes_.setPreferredSize(new Dimension(150, 125));
        messageTypes_.addListSelectionListener(this);
        allMessageTypes_.setText("All Message Types");
        // The list listener is already attached, but ticking still selects every type:
        // stateChanged holds recursionHold_ while it selects, so valueChanged does not untick the
        // box again.
        allMessageTypes_.setSelected(true);  // initialize the message types selected list.
        cancelButton_.addActionListener(this);
        findButton_.addActionListener(this);
        helpButton_.addActionListener(this);
        helpButtonPanel_.setPreferredSize(new Dimension(100, 37));
        topButtonPanel_.setLayout(new BorderLayout());
        serverGroupLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        serverGroupLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
        serverGroupLabel_.setText("Server Group:");
        toDateLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        toDateLabel_.setPreferredSize(new Dimension(78, 17));
        toDateLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
        toDateLabel_.setText("To Date:");
        toCalendar_.setPreferredSize(new Dimension(128, 24));
        firmIDLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        firmIDLabel_.setPreferredSize(new Dimension(78, 17));
        firmIDLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
        firmIDLabel_.setText("Firm Id:");
        orderIdLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        orderIdLabel_.setPreferredSize(new Dimension(78, 17));
        orderIdLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
        orderIdLabel_.setText("Order Id:");
        symbolIdLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        symbolIdLabel_.setPreferredSize(new Dimension(78, 17));
        symbolIdLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
        symbolIdLabel_.setText("Symbol Id:");
        execBrokerLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        execBrokerLabel_.setPreferredSize(new Dimension(78, 17));
        execBrokerLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
        execBrokerLabel_.setText("Exec Broker:");
        fromDateLabel_.setText("From Date:");
        fromDateLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
        fromDateLabel_.setPreferredSize(new Dimension(78, 17));
        fromDateLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        startingTimeCheckBox_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        startingTimeCheckBox_.setPreferredSize(new Dimension(95, 17));
        startingTimeCheckBox_.addActionListener(this);
        endingTimeCheckBox_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        endingTimeCheckBox_.setPreferredSize(new Dimension(95, 17));
        endingTimeCheckBox_.addActionListener(this);
        startingTimePanel_.setPreferredSize(new Dimension(300, 31));
        endingTimePanel_.setPreferredSize(new Dimension(300, 31));
        startingSequenceNumberLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        startingSequenceNumberLabel_.setText("Starting Sequence Number:");
        endingSequenceNumberLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        endingSequenceNumberLabel_.setPreferredSize(new Dimension(156, 17));
        endingSequenceNumberLabel_.setText("Ending Sequence Number:");
        messageTypePanel_.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        messageTypePanel_.setLayout(new GridBagLayout());
        startingTime_.setPreferredSize(new Dimension(100, 21));
        timeRangePanel_.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        sequenceNumberPanel_.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        this.getContentPane().add(mainPanel_, BorderLayout.CENTER);
        mainPanel_.add(searchCriteriaTabbedPane_);
        // Tabs are added in this order: Database & Order Info, Time Range, Sequence Number,
        // Message Type; doFind switches to the first or the third one by component when a check
        // fails.
        searchCriteriaTabbedPane_.add(databaseAndOrderInfoPanel_, "Database & Order Info");

        databaseAndOrderInfoPanel_.add(serverGroupPanel_);
        serverGroupPanel_.add(serverGroupLabel_);
        serverGroupPanel_.add(serverGroup_);
        databaseAndOrderInfoPanel_.add(firmIdPanel_);
        firmIdPanel_.add(firmIDLabel_);
        firmIdPanel_.add(firmId_);
        databaseAndOrderInfoPanel_.add(fromDatePanel_);
        fromDatePanel_.add(fromDateLabel_);
        fromDatePanel_.add(fromCalendar_);
        databaseAndOrderInfoPanel_.add(toDatePanel_);
        toDatePanel_.add(toDateLabel_);
        toDatePanel_.add(toCalendar_);
        databaseAndOrderInfoPanel_.add(orderIdPanel_);
        orderIdPanel_.add(orderIdLabel_);
        orderIdPanel_.add(orderIdTextField_);
        databaseAndOrderInfoPanel_.add(symbolIdPanel_);
        symbolIdPanel_.add(symbolIdLabel_);
        symbolIdPanel_.add(symbolIdTextField_);
        databaseAndOrderInfoPanel_.add(execBrokerPanel_);
        execBrokerPanel_.add(execBrokerLabel_);
        execBrokerPanel_.add(execBrokerTextField_);
        searchCriteriaTabbedPane_.add(timeRangePanel_, "Time Range");

        timeRangePanel_.add(startingTimePanel_);
        startingTimePanel_.add(startingTimeCheckBox_);
        startingTimePanel_.add(startingTime_);
        timeRangePanel_.add(endingTimePanel_);
        endingTimePanel_.add(endingTimeCheckBox_);
        endingTimePanel_.add(endingTime_);
        searchCriteriaTabbedPane_.add(sequenceNumberPanel_, "Sequence Number");
        sequenceNumberPanel_.add(startingSequenceNumberPanel_);
        startingSequenceNumberPanel_.add(startingSequenceNumberLabel_);
        startingSequenceNumberPanel_.add(startingSequenceNumber_);
        sequenceNumberPanel_.add(endingSequenceNumberPanel_);
        endingSequenceNumberPanel_.add(endingSequenceNumberLabel_);
        endingSequenceNumberPanel_.add(endingSequenceNumber_);
        searchCriteriaTabbedPane_.add(messageTypePanel_, "Message Type");
        JPanel messageTypeSubPanel = new JPanel();
        messageTypeSubPanel.add(allMessageTypes_);
        messageTypeSubPanel.add(messageTypes_);
        GridBagConstraints gbc = new GridBagConstraints();
        // The same constraints object is reused below, so the original fill is saved here and
        // restored for the radio buttons.
        int oldfill = gbc.fill;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.75;
        messageTypePanel_.add(messageTypeSubPanel, gbc);

        ackTypePanel_.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Ord Status"),
                BorderFactory.createEmptyBorder(5, 10, 5, 5)));
        ackTypePanel_.setLayout(new GridBagLayout());
        // All and Acked take UnAcked's preferred size so the three radio buttons get equal widths.
        all_.setPreferredSize(nonAcked_.getPreferredSize());
        acked_.setPreferredSize(nonAcked_.getPreferredSize());
        all_.setSelected(true);
        gbc.gridy = 0;
        gbc.ipadx = 75;
        gbc.fill = oldfill;
        ackTypePanel_.add(all_, gbc);
        gbc.gridy = 1;
        ackTypePanel_.add(acked_, gbc);
        gbc.gridy = 2;
        ackTypePanel_.add(nonAcked_, gbc);
        // A separate button group makes the three status buttons mutually exclusive, with All
        // selected at the start.
        ButtonGroup bg = new ButtonGroup();
        bg.add(all_);
        bg.add(acked_);
        bg.add(nonAcked_);
        gbc.gridy = 1;
        gbc.ipadx = 0;
        gbc.fill = GridBagConstraints.BOTH;

        // The result-format panel sits under the tabs in the vertical box.
        mainPanel_.add(resultFormatPanel_);
        resultFormatPanel_.add(rawRadioButton_);
        resultFormatPanel_.add(formattedRadioButton_);
        this.getContentPane().add(topButtonPanel_, BorderLayout.SOUTH);

        topButtonPanel_.add(helpButtonPanel_, BorderLayout.WEST);
        helpButtonPanel_.add(helpButton_);
        topButtonPanel_.add(otherButtonPanel_, BorderLayout.EAST);
        otherButtonPanel_.add(findButton_);
        otherButtonPanel_.add(cancelButton_);
        // The dialog has a fixed size: the panels use the preferred sizes set above, and pack in
        // the constructor sizes the dialog from them.
        this.setResizable(false);
    }
}
