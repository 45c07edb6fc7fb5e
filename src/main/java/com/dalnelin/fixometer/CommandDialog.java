/*
 * Collects the target and an optional argument for one command, then hands them to the parent's
 * performCommand when OK is pressed. show() rebuilds the server group list from the parent and
 * selects the first entry, and valueChanged reacts by refilling the connection and group lists
 * from each selected group's primary server. The lists and their "Select All" check boxes keep
 * each other in step through the shared recursionHold flag, which makes listeners ignore events
 * raised while code is changing selections. checkEnableOkButton runs after each selection, tab or
 * text change and sets whether OK is enabled, and the OK handler checks the argument with checkArg
 * before hiding the dialog and sending the command.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Keymap;

/** A dialog that can be used to Send FIX Commands. Such commands
  * can be connection based, or non connection based. In connection based commands the
  * user can choose which connections to receive the command; otherwise it will be sent to all.
  */
public class CommandDialog extends JavelinDialog implements ActionListener, ChangeListener, ListSelectionListener, DocumentListener
{
    // GUI fields
    private JPanel topPanel_= new JPanel();
    private JPanel buttonPanel_= new JPanel();
    private JButton cancelButton= new JButton();
    private JButton okButton= new JButton();

    private JPanel serverGroupPanel_= new JPanel();
    private JScrollPane serverGroupScrollPane_= new JScrollPane();
    private JList serverGroupList_= new JList();
    private JCheckBox selectAllServerGroups_= new JCheckBox("Select All");
    private TitledBorder serverGroupBorder_= new TitledBorder("Server Group Selection");

    private TitledBorder connectionBorder_= new TitledBorder("Connection Selection");
    private JTabbedPane connectionTabbedPane_= new JTabbedPane();

    private JScrollPane connectionScrollPane_= new JScrollPane();
    private JScrollPane groupScrollPane_= new JScrollPane();
    private JList connectionList_= new JList();
    private JList groupList_= new JList();
    private JCheckBox selectAllConnections_= new JCheckBox("Select All");
    private JCheckBox selectAllGroups_= new JCheckBox("Select All");

    private JPanel byConnectionPanel= new JPanel();
    private JPanel byGroupPanel= new JPanel();

    private JPanel argPanel_;
    /**
     * The type the argument text must fit. It is String unless show() got a non-null default
     * value, in which case it is that value's class; checkArg accepts only String and Integer.
     */
    private Class argClass_;
    private JTextField argField_;
    private JLabel argLabel_;

    /**
     * Set while a handler is changing selections itself, so that the selection and action events
     * this raises are ignored instead of re-entering the handlers; each handler clears it in a
     * finally block.
     */
    private boolean recursionHold= false;

    private DefaultListModel serverGroupListModel_= new DefaultListModel();
    private DefaultListModel connectionListModel_= new DefaultListModel();
    private DefaultListModel groupListModel_= new DefaultListModel();

    // parent and support fields
    private ServerGroupList serverGroups_;
    /**
     * The parent: show() reads the server groups from it and the OK handler passes the command to
     * it.
     */
    private FIXometer fixometer_;

    private String commandName_;
    private String commandID_;
    /**
     * When true, OK stays disabled until at least one entry is selected in the visible tab's list.
     */
    private boolean connectionBased_;

    /** show the dialog.
      * @param title - the dialog title.
      * @param commandID - the ID of the command to perform.
      * @param commandName - the command name, used as the OK button text.
      * @param connectionBased - are we sending the command to particular connections?
      * @param argPromptString - the argument prompt, or null if the command takes no argument.
      * @param defaultValue - the default argument value, or null.
      */
    void show(String title, String commandID, String commandName, boolean connectionBased, String argPromptString, Object defaultValue)
    {
        setTitle(title);
        // Read again on each show so the list reflects the parent's current server groups.
        serverGroups_= fixometer_.getServerGroupList();
        commandName_= commandName;
        commandID_= commandID;
        connectionBased_= connectionBased;

        // The hold makes valueChanged ignore selection events raised while the model is rebuilt,
        // so the connection lists are refilled only once, below.
        recursionHold= true;
        serverGroupListModel_.clear();
        Vector serverGroups= serverGroups_.getServerGroups();
        for (int i= 0; i < serverGroups.size(); i++)
        {
            ServerGroup serverGroup= (ServerGroup) serverGroups.elementAt(i);
            serverGroupListModel_.addElement(serverGroup);
        }
        recursionHold= false;
        // Selecting index 0 after the hold is released fires valueChanged, which fills the
        // connection and group lists from the first server group; with no server groups nothing is
        // selected.
        if(serverGroups.size() > 0)
            serverGroupList_.setSelectedIndex(0);

        okButton.setText(commandName);

        // The default value's class becomes the rule for checkArg: an Integer default of 5 shows
        // "5" and makes OK require a whole number.
        argClass_= String.class;
        if(argPromptString== null)
        {
            // Removing the panel also sets its parent to null, which makes checkEnableOkButton
            // skip the blank-argument rule.
            if(topPanel_.isAncestorOf(argPanel_))
                topPanel_.remove(argPanel_);
        }
        else
        {
            argLabel_.setText(argPromptString);
            if(defaultValue== null)
                argField_.setText("");
            else
            {
                argField_.setText(defaultValue.toString());
                argClass_= defaultValue.getClass();
            }
            if(!topPanel_.isAncestorOf(argPanel_))
                topPanel_.add(argPanel_, BorderLayout.SOUTH);
        }
        // The connection and group tabs are shown only for connection-based commands.
        if(connectionBased)
        {
            if(!topPanel_.isAncestorOf(connectionTabbedPane_))
                topPanel_.add(connectionTabbedPane_, BorderLayout.CENTER);
        }
        else
        {
            if(topPanel_.isAncestorOf(connectionTabbedPane_))
                topPanel_.remove(connectionTabbedPane_);
        }
        // For the "EOD" command every entry is preselected; selecting all server groups first
        // refills the connection and group lists, so the next two calls select all of the
        // refreshed entries.
        if(commandID.equals("EOD"))
        {
            selectAllServerGroups();
            selectAllConnections();
            selectAllGroups();
        }

        // Enter presses OK; the static block below stops text fields from taking the Enter key
        // first.
        getRootPane().setDefaultButton(okButton);
        pack();
        show();
    }

    static
    {
        // Remove the Enter binding from the shared JTextField keymap so that
        // Enter in a text field reaches the dialog's default button.
        JTextField f =new JTextField();
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        Keymap map= f.getKeymap();
        map.removeKeyStrokeBinding(enter);

    }
    /** Create the dialog.
      * @param fixometer The parent
      */
    public CommandDialog(FIXometer fixometer)
    {
        // The dialog is modal; its title is set on each show().
        super(fixometer, "", true);
        fixometer_= fixometer;

        try
        {
            // A failure while building the components is only printed, so the dialog may then be
            // shown partly built.
            jbInit();
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // The list models and selection listeners are attached here; jbInit only registers the
        // button, check box and text listeners.
        serverGroupList_.setModel(serverGroupListModel_);
        serverGroupList_.addListSelectionListener(this);
        connectionList_.setModel(connectionListModel_);
        connectionList_.addListSelectionListener(this);
        groupList_.setModel(groupListModel_);
        groupList_.addListSelectionListener(this);
        connectionTabbedPane_.addChangeListener(this);
    }

    /** invoked when a button or check box on the dialog box is clicked.
      * @param ae The action event.
      */
    public void actionPerformed(ActionEvent ae)
    {
        // Events raised while another handler is changing selections are ignored.
        if (recursionHold)
            return;
        recursionHold= true;
        try
        {
            Object source= ae.getSource();
            if (source== okButton)
            {
                // An invalid argument leaves the dialog open; the finally block still runs.
                if(!checkArg())
                    return;
                setVisible(false);
                Object[] selectedObjects= null;
                int indices[];
                // On the connection tab, selectedObjects stays null when every connection is
                // selected: 3 of 3 selected gives null, 2 of 3 gives an array of two. The group
                // tab always gives an array, even an empty one.
                if (connectionTabbedPane_.getSelectedComponent()== byConnectionPanel)
                {
                    indices= connectionList_.getSelectedIndices();
                    if (indices.length< connectionListModel_.getSize())
                    {
                        selectedObjects= new Connection[indices.length];
                        for (int i= 0; i< indices.length; i++)
                            selectedObjects[i]= connectionListModel_.elementAt(indices[i]);
                    }
                }
                else
                {
                    indices= groupList_.getSelectedIndices();
                    selectedObjects= new Group[indices.length];
                    for (int i= 0; i< indices.length; i++)
                        selectedObjects[i]= groupListModel_.elementAt(indices[i]);
                }
                indices= serverGroupList_.getSelectedIndices();
                ServerGroup[] selectedServerGroups= new ServerGroup[indices.length];
                for (int i= 0; i< indices.length; i++)
                    selectedServerGroups[i]= (ServerGroup) serverGroupListModel_.get(indices[i]);
                // The argument is passed with surrounding spaces removed.
                fixometer_.performCommand(commandID_, selectedServerGroups, selectedObjects, argField_.getText().trim());

            }
            else if (source== cancelButton)
                setVisible(false);
            else if (source== selectAllServerGroups_)
            {
                // The hold is released so that the selection change reaches valueChanged, which
                // refills the connection and group lists; clearing the selection makes
                // valueChanged reselect index 0.
                recursionHold= false;
                if (!selectAllServerGroups_.isSelected())
                    serverGroupList_.setSelectedIndices(new int[0]);
                 else
                    selectAllServerGroups();
            }
            else if (source== selectAllConnections_)
            {
                // Here the hold stays set, so valueChanged does not change the check box again,
                // which already shows the user's choice.
                if (!selectAllConnections_.isSelected())
                    connectionList_.setSelectedIndices(new int[0]);
                 else
                    selectAllConnections();
            }
            else if (source== selectAllGroups_)
            {
                if (!selectAllGroups_.isSelected())
                    groupList_.setSelectedIndices(new int[0]);
                 else
                    selectAllGroups();
            }
        }
        finally
        {
            // Runs even after an early return, so the OK button always matches the new state.
            checkEnableOkButton();
            recursionHold= false;
        }
    }

    /**
     * Returns true for String arguments. For Integer it parses the trimmed text, so " 42 " passes,
     * while "4x" shows an error message and returns false. Any other class prints a stack trace
     * and throws.
     */
    private boolean checkArg()
    {
        if(argClass_== String.class)
            return true;
        if(argClass_== Integer.class)
        {
            String text= argField_.getText().trim();
            try
            {
                Integer.parseInt(text);
                return true;
            }
            catch(NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(this, "'"+text+"'"+" is not a valid number", "Illegal Numeric Format", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        RuntimeException rte= new RuntimeException("Unknown Type");
        rte.printStackTrace();
        throw rte;

    }

    /**
     * Builds the index array 0 to size-1; an empty model gives an empty array, which clears the
     * selection.
     */
    private void selectAllServerGroups()
    {
        int size= serverGroupListModel_.getSize();
        int[] indices= new int[size];
        for (int i= 0; i< size; i++)
            indices[i]= i;
        serverGroupList_.setSelectedIndices(indices);
    }

    private void selectAllGroups()
    {
        int size= groupListModel_.getSize();
        int[] indices= new int[size];
        for (int i= 0; i< size; i++)
            indices[i]= i;
        groupList_.setSelectedIndices(indices);
    }

    private void selectAllConnections()
    {
        int size= connectionListModel_.getSize();
        int[] indices= new int[size];
        for (int i= 0; i< size; i++)
            indices[i]= i;
        connectionList_.setSelectedIndices(indices);
    }


    /**
     * Typing or deleting argument text can change whether OK is enabled.
     */
    public void insertUpdate(DocumentEvent de)
    {
        checkEnableOkButton();
    }

    public void removeUpdate(DocumentEvent de)
    {
        checkEnableOkButton();
    }

    /**
     * Attribute changes do not change the text, so there is nothing to check.
     */
    public void changedUpdate(DocumentEvent de)
    {
    }

    /**
     * Switching tabs changes which list checkEnableOkButton reads.
     */
    public void stateChanged(ChangeEvent ce)
    {
        checkEnableOkButton();
    }

    /** invoked when the list selection changes.
      * @param lse - the ListSelectionEvent
      */
    public void valueChanged(ListSelectionEvent lse)
    {
        // Called before the hold test so that events raised by other handlers still update the OK
        // button.
        checkEnableOkButton();
        if (recursionHold)
            return;
        try
        {
            recursionHold= true;
            if (lse.getSource()== connectionList_)
            {
                int[] selectedIndices= connectionList_.getSelectedIndices();
                // The check box is ticked only when every entry is selected: 4 of 4 ticks it, and
                // an empty list with nothing selected also ticks it, since 0 equals 0.
                if (selectedIndices!= null && selectedIndices.length == connectionListModel_.size())
                    selectAllConnections_.setSelected(true);
                else
                    selectAllConnections_.setSelected(false);
                // The finally block still runs after this return.
                return;
            }
            if (lse.getSource()== groupList_)
            {
                int[] selectedIndices= groupList_.getSelectedIndices();
                if (selectedIndices!= null && selectedIndices.length == groupListModel_.size())
                    selectAllGroups_.setSelected(true);
                else
                    selectAllGroups_.setSelected(false);
                return;
            }
            if (lse.getSource()== serverGroupList_)
            {
                int[] selectedIndices= serverGroupList_.getSelectedIndices();
                // The server group list is kept with at least one entry selected. The hold is
                // released so that reselecting index 0 refills the connection and group lists.
                if(selectedIndices== null || selectedIndices.length== 0)
                {
                    recursionHold= false;
                    serverGroupList_.setSelectedIndex(0);
                    selectAllServerGroups_.setSelected(false);
                }
                else
                {
                    selectAllServerGroups_.setSelected(selectedIndices.length == serverGroupListModel_.getSize());
                    // OK is disabled while the lists are rebuilt; the finally block sets it again
                    // from the new selection.
                    okButton.setEnabled(false);
                    // The rebuilt lists start with nothing selected, so their check boxes are
                    // cleared.
                    selectAllConnections_.setSelected(false);
                    selectAllGroups_.setSelected(false);
                    connectionListModel_.clear();
                    groupListModel_.clear();
                    ServerGroup serverGroup;
                    Server server;
                    Connection[] connections;
                    Group[] groups;
                    // The connection and group lists collect entries from the primary server of
                    // each selected group, in selection order. A group with no primary server adds
                    // nothing, and a server with no group array adds only connections.
                    for(int i= 0; i< selectedIndices.length; i++)
                    {
                        serverGroup=(ServerGroup) serverGroupListModel_.elementAt(selectedIndices[i]);
                        server= serverGroup.getPrimary();
                        if (server!= null)
                        {
                            connections= server.getConnections();
                            for (int j= 0; j< connections.length; j++)
                                connectionListModel_.addElement(connections[j]);
                            groups= server.getConnectionGroups();
                            if(groups!= null)
                            {
                                for (int j= 0; j< groups.length; j++)
                                    groupListModel_.addElement(groups[j]);
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            checkEnableOkButton();
            recursionHold= false;
        }
    }

    /**
     * Reads the list of whichever tab is selected, even when the tabbed pane is not shown.
     */
    private void checkEnableOkButton()
    {
       int[] selectedIndices;
       if (connectionTabbedPane_.getSelectedComponent()== byConnectionPanel)
           selectedIndices= connectionList_.getSelectedIndices();
       else
           selectedIndices= groupList_.getSelectedIndices();
        // OK is disabled when a connection-based command has nothing selected, or when the
        // argument panel is shown and its text is blank or only spaces.
        if (  (connectionBased_ && (selectedIndices== null || selectedIndices.length<= 0))
            || (argPanel_.getParent()!= null && argField_.getText().trim().length()<= 0))
            okButton.setEnabled(false);
        else
            okButton.setEnabled(true);
    }

    /**
     * Builds the fixed layout: server groups at the top, buttons at the bottom. show() adds and
     * removes the tabbed pane in the centre and the argument panel at the bottom of the top panel.
     */
    void jbInit() throws Exception
    {
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);
        // Escape anywhere in the window sends an action event from the cancel button, so
        // actionPerformed hides the dialog as if Cancel were pressed.
        cancelButton.registerKeyboardAction(this, "EscapeKey", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // OK stays disabled until checkEnableOkButton first runs.
        okButton.setEnabled(false);
        okButton.addActionListener(this);
        selectAllConnections_.addActionListener(this);
        selectAllGroups_.addActionListener(this);
        selectAllServerGroups_.addActionListener(this);
        topPanel_.setLayout(new BorderLayout());
        serverGroupPanel_.setBorder(serverGroupBorder_);
        connectionScrollPane_.setPreferredSize(new Dimension(100, 132));
        connectionTabbedPane_.setBorder(connectionBorder_);
        connectionTabbedPane_.setPreferredSize(new Dimension(300, 200));
        groupScrollPane_.setPreferredSize(new Dimension(100, 132));
        getContentPane().add(topPanel_, BorderLayout.CENTER);
        topPanel_.add(serverGroupPanel_, BorderLayout.NORTH);
        serverGroupPanel_.add(selectAllServerGroups_);
        serverGroupPanel_.add(serverGroupScrollPane_);
        serverGroupScrollPane_.getViewport().add(serverGroupList_);
        connectionTabbedPane_.add(byConnectionPanel, "By Connection ID");
        byConnectionPanel.add(selectAllConnections_);
        byConnectionPanel.add(connectionScrollPane_);
        connectionTabbedPane_.add(byGroupPanel, "By Group ID");
        byGroupPanel.add(selectAllGroups_);
        byGroupPanel.add(groupScrollPane_);

        // Built here but added to the top panel by show() only when a prompt is given.
        argPanel_= new JPanel();
        argPanel_.setBorder(new TitledBorder(""));
        argPanel_.setLayout(new BorderLayout());
        argLabel_= new JLabel("blah");
        argLabel_.setHorizontalAlignment(JLabel.RIGHT);
        argField_= new JTextField(15);
        // Text changes call insertUpdate or removeUpdate, which update the OK button.
        argField_.getDocument().addDocumentListener(this);
        argPanel_.add(argLabel_, BorderLayout.WEST);
        argPanel_.add(argField_, BorderLayout.CENTER);


        connectionScrollPane_.getViewport().add(connectionList_);
        groupScrollPane_.getViewport().add(groupList_);
        getContentPane().add(buttonPanel_, BorderLayout.SOUTH);
        buttonPanel_.add(okButton);
        buttonPanel_.add(cancelButton);
        setResizable(false);
    }

}
