/*
 * Shows one middleware's status and filtering configuration in a modal dialog. The constructor
 * builds the component tree in jbInit and packs it once. Each call to show(Middleware) copies the
 * middleware's info and config into those same components and opens the dialog, so one instance
 * can be reused for different middlewares. The status, format and filter controls sit inside two
 * nested root panes whose glass panes catch mouse clicks. The only action wired up is the OK
 * button, which hides the dialog and lets show return.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.MiddlewareConfig;
import com.dalnelin.appia.middleware.MiddlewareInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MiddlewarePropertiesDialog extends JDialog {
    /**
     * Both root panes exist only to give a group of controls its own glass pane, which jbInit
     * makes visible so that it absorbs mouse clicks.
     */
    JRootPane rootPane1 = new JRootPane();
    JRootPane rootPane2 = new JRootPane();
    /**
     * Built in jbInit: border1, border2 and border4 are empty padding borders, and border5 and
     * border7 are the titled etched frames.
     */
    Border border1, border2, border4, border5, border7;

    JPanel namePanel = new JPanel();
    JLabel nameLabel = new JLabel("Middleware Name: ");
    JLabel name = new JLabel();
    JPanel typePanel = new JPanel();
    JLabel typeLabel = new JLabel("Middleware Type: ");
    JLabel type = new JLabel();
    JCheckBox reliableCheckBox = new JCheckBox("Reliable");
    JCheckBox connectedCheckBox = new JCheckBox("Connected");

    JPanel inMsgFormatRadioButtonPanel = new JPanel();
    ButtonGroup inMsgFormatButtonGroup = new ButtonGroup();
    JRadioButton rawDataRadioButton = new JRadioButton("Raw Data");
    JRadioButton xmlRadioButton = new JRadioButton("XML");
    JRadioButton middlewareObjectRadioButton = new JRadioButton("Middleware Object");
    JRadioButton fullObjectRadioButton = new JRadioButton("Full Object");

    /**
     * Filter flags copied from MiddlewareConfig; their labels are set in jbInit, which lays them
     * out in two columns of panel1.
     */
    JCheckBox sessionMessages = new JCheckBox();
    JCheckBox globalMessages = new JCheckBox();
    JCheckBox applicationMessages = new JCheckBox();
    JCheckBox messageValidatedEvents = new JCheckBox();
    JCheckBox messageCommitEvents = new JCheckBox();
    JCheckBox messageSentEvents = new JCheckBox();
    JCheckBox sessionEvents = new JCheckBox();

    JPanel messageTypesPanel = new JPanel();
    JLabel messageTypesLabel = new JLabel("Message Types");
    JScrollPane messageTypesScrollPane = new JScrollPane();
    /**
     * Each list owns a DefaultListModel, which setupList casts back to and refills on every show.
     */
    JList messageTypesList = new JList(new DefaultListModel());

    JPanel sessionIDsPanel = new JPanel();
    JLabel sessionIDsLabel = new JLabel("Session IDs");
    JScrollPane sessionIDsScrollPane = new JScrollPane();
    JList sessionIDsList = new JList(new DefaultListModel());

    JPanel checkRemotePanel = new JPanel();
    JLabel checkRemoteLabel = new JLabel("Check Remote");
    JScrollPane checkRemoteScrollPane = new JScrollPane();
    JList checkRemoteList = new JList(new DefaultListModel());

    JPanel okButtonPanel = new JPanel();
    JButton okButton = new JButton("OK");

    /**
     * Unnamed layout containers; jbInit nests them into the dialog's sections.
     */
    JPanel jPanel4 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel11 = new JPanel();
    JPanel jPanel9 = new JPanel();
    JPanel panel1 = new JPanel();
    JPanel jPanel8 = new JPanel();

    public MiddlewarePropertiesDialog()
    {
        // Modal with the application's main frame as owner, so opening it blocks the caller until
        // OK or the window close hides it.
        super(FIXometer.getInstance(), "Middleware Status and Configuration", true);
        jbInit();
        // pack sizes the dialog once from the preferred sizes set in jbInit; since jbInit makes it
        // non-resizable, that size is kept for every later show.
        pack();
    }

    /**
     * Fills every control from the middleware's MiddlewareInfo and its MiddlewareConfig, then
     * opens the dialog; because the dialog is modal, the call returns only after it is hidden.
     * getInfo must return a MiddlewareInfo or the cast throws ClassCastException.
     */
    void show(Middleware middleware)
    {
        MiddlewareInfo mi = (MiddlewareInfo)middleware.getInfo();
        name.setText(mi.getID());
        type.setText(mi.getType());
        reliableCheckBox.setSelected(mi.isReliable());
        connectedCheckBox.setSelected(mi.isConnected());

        MiddlewareConfig mc = mi.getConfig();

        // 0 = raw data, 1 = XML, 2 = middleware object, 3 = full object
        switch (mc.InMsgFormat) {
        // A value outside 0 to 3 selects nothing here, so the radio button chosen on an earlier
        // show stays selected, or none on the first show.
        case 0:
            rawDataRadioButton.setSelected(true);
            break;
        case 1:
            xmlRadioButton.setSelected(true);
            break;
        case 2:
            middlewareObjectRadioButton.setSelected(true);
            break;
        case 3:
            fullObjectRadioButton.setSelected(true);
            break;
        }
        sessionMessages.setSelected(mc.SessionMessages);
        globalMessages.setSelected(mc.GlobalMessages);
        applicationMessages.setSelected(mc.ApplicationMessages);
        messageValidatedEvents.setSelected(mc.MessageValidatedEvents);
        messageCommitEvents.setSelected(mc.MessageCommitEvents);
        messageSentEvents.setSelected(mc.MessageSentEvents);
        sessionEvents.setSelected(mc.SessionEvents);
        // Each list is cleared before refilling, so entries from a previously shown middleware do
        // not remain.
        setupList(messageTypesList, mc.MessageTypes);
        setupList(sessionIDsList, mc.SessionIDs);
        setupList(checkRemoteList, mc.CheckRemote);
        // Calls the inherited no-argument show, not this overload; it blocks until the dialog is
        // hidden.
        super.show();
    }

    /**
     * Replaces the list's contents with vals in array order; a null array leaves the list empty.
     * The list must use a DefaultListModel, as every list created in this class does.
     */
    private void setupList(JList list, String[] vals)
    {
        DefaultListModel dlm = (DefaultListModel)list.getModel();
        dlm.clear();
        if (vals != null)
            for (int i = 0; i < vals.length; i++)
                dlm.addElement(vals[i]);
    }

    /**
     * Builds the whole component tree once, from the constructor before pack. At the top of the
     * content pane, jPanel11 holds jPanel2 (name and type rows, then rootPane2 with the reliable,
     * connected and in-message-format controls) above jPanel9. jPanel9 is the titled filtering
     * frame with rootPane1's seven check boxes and jPanel8's three lists. The OK button panel sits
     * at the bottom.
     */
    void jbInit()
    {
        border1 = BorderFactory.createEmptyBorder(0,10,0,10);
        border2 = BorderFactory.createEmptyBorder(0,0,10,0);
        border4 = BorderFactory.createEmptyBorder(0,5,0,5);
        border5 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),"Middleware Filtering Settings");
        border7 = new TitledBorder(BorderFactory.createEtchedBorder(),"In Message Format");

        messageTypesLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        sessionIDsLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        checkRemoteLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        // Grouping the four format buttons means selecting one in show clears the others.
        inMsgFormatButtonGroup.add(rawDataRadioButton);
        inMsgFormatButtonGroup.add(xmlRadioButton);
        inMsgFormatButtonGroup.add(middlewareObjectRadioButton);
        inMsgFormatButtonGroup.add(fullObjectRadioButton);

        // A visible glass pane with a mouse listener, even an empty one, receives the mouse events
        // over its root pane, so clicking does not toggle the seven filter check boxes.
        rootPane1.getGlassPane().setVisible(true);
        rootPane1.getGlassPane().addMouseListener(new MouseAdapter() {});

        // OK only hides the dialog; nothing is written back to the middleware, and the blocked
        // show call then returns.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setVisible(false);
            }
        });
        setResizable(false);
        reliableCheckBox.setPreferredSize(new Dimension(175, 25));
        nameLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel4.setLayout(new BorderLayout());
        jPanel4.setBorder(border1);
        jPanel2.setLayout(new GridBagLayout());
        jPanel2.setBorder(border2);
        typeLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        typeLabel.setMaximumSize(new Dimension(108, 17));
        typeLabel.setMinimumSize(new Dimension(108, 17));
        typeLabel.setPreferredSize(new Dimension(108, 17));
        typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel11.setLayout(new BorderLayout());
        sessionMessages.setText("Session Messages");
        globalMessages.setText("Global Messages");
        messageCommitEvents.setText("Message Commit Events");
        applicationMessages.setText("Application Messages");
        sessionEvents.setText("Session Events");
        messageSentEvents.setText("Message Sent Events");
        messageValidatedEvents.setText("Message Validated Events");
        panel1.setLayout(new GridBagLayout());
        jPanel9.setLayout(new BorderLayout());
        jPanel9.setBorder(border5);
        // A left-aligned row with 30 pixels between the three list panels and no vertical gap.
        jPanel8.setLayout(new FlowLayout(FlowLayout.LEADING, 30, 0));
        messageTypesPanel.setLayout(new BorderLayout());
        messageTypesPanel.setPreferredSize(new Dimension(100, 110));
        sessionIDsPanel.setLayout(new BorderLayout());
        sessionIDsPanel.setPreferredSize(new Dimension(100, 110));
        checkRemotePanel.setLayout(new BorderLayout());
        checkRemotePanel.setPreferredSize(new Dimension(120, 110));
        // 53 by 60 is only a preferred size; BorderLayout stretches each scroll pane to fill its
        // panel below the label.
        checkRemoteScrollPane.setPreferredSize(new Dimension(53, 60));
        sessionIDsScrollPane.setPreferredSize(new Dimension(53, 60));
        messageTypesScrollPane.setPreferredSize(new Dimension(53, 60));
        jPanel11.setBorder(border4);
        // Four rows, one per format value 0 to 3 handled in show.
        inMsgFormatRadioButtonPanel.setLayout(new GridLayout(4,1));
        inMsgFormatRadioButtonPanel.setBorder(border7);
        getContentPane().add(okButtonPanel, BorderLayout.SOUTH);
        okButtonPanel.add(okButton);
        getContentPane().add(jPanel11, BorderLayout.NORTH);
        typePanel.add(typeLabel);
        typePanel.add(type);
        jPanel2.add(namePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(typePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        namePanel.add(nameLabel);
        namePanel.add(name);
        rootPane2.getContentPane().add(jPanel4);
        // The same glass-pane arrangement as rootPane1, here catching clicks on the reliable and
        // connected boxes and the format radio buttons.
        rootPane2.getGlassPane().setVisible(true);
        rootPane2.getGlassPane().addMouseListener(new MouseAdapter() {});
        // Weights of 1.0 with BOTH fill let this row take jPanel2's spare space, and ipadx adds 43
        // pixels to its width.
        jPanel2.add(rootPane2, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 43, 0));
        jPanel4.add(reliableCheckBox, BorderLayout.WEST);
        jPanel4.add(connectedCheckBox, BorderLayout.CENTER);
        jPanel4.add(inMsgFormatRadioButtonPanel, BorderLayout.EAST);
        inMsgFormatRadioButtonPanel.add(rawDataRadioButton);
        inMsgFormatRadioButtonPanel.add(xmlRadioButton);
        inMsgFormatRadioButtonPanel.add(middlewareObjectRadioButton);
        inMsgFormatRadioButtonPanel.add(fullObjectRadioButton);
        jPanel11.add(jPanel9, BorderLayout.CENTER);
        jPanel9.add(rootPane1, BorderLayout.NORTH);
        rootPane1.getContentPane().add(panel1);
        // Column 0 holds the three message-kind boxes and column 1 the four event boxes. The 0.5
        // weights on row 0 split extra width evenly between the columns, and every box is indented
        // 50 pixels.
        panel1.add(globalMessages, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 50, 0, 0), 0, 0));
        panel1.add(applicationMessages, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
        panel1.add(sessionMessages, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
        panel1.add(sessionEvents, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
        panel1.add(messageValidatedEvents, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
        panel1.add(messageCommitEvents, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
        panel1.add(messageSentEvents, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
        jPanel9.add(jPanel8, BorderLayout.SOUTH);
        sessionIDsPanel.add(sessionIDsLabel, BorderLayout.NORTH);
        sessionIDsPanel.add(sessionIDsScrollPane, BorderLayout.CENTER);
        jPanel8.add(messageTypesPanel);
        sessionIDsScrollPane.getViewport().add(sessionIDsList, null);
        jPanel8.add(sessionIDsPanel);
        messageTypesPanel.add(messageTypesLabel, BorderLayout.NORTH);
        messageTypesPanel.add(messageTypesScrollPane, BorderLayout.CENTER);
        jPanel8.add(checkRemotePanel);
        messageTypesScrollPane.getViewport().add(messageTypesList, null);
        checkRemotePanel.add(checkRemoteLabel, BorderLayout.NORTH);
        checkRemotePanel.add(checkRemoteScrollPane, BorderLayout.CENTER);
        checkRemoteScrollPane.getViewport().add(checkRemoteList, null);
        jPanel11.add(jPanel2, BorderLayout.NORTH);
        // Makes Enter trigger OK, hiding the dialog.
        getRootPane().setDefaultButton(okButton);
    }
}
