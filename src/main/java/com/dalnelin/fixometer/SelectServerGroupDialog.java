/*
 * Asks the user to pick one server group in a modal dialog and hands the choice back through
 * getSelectedServerGroup. show clears the last choice; OK stores the list's selected group and
 * Cancel keeps null, and both hide the dialog, which returns control to the caller of show. OK
 * stays disabled until a list item is selected, and the first selection event also makes it the
 * default button. recursionHold_ makes each listener ignore calls that arrive while one is already
 * running.
 */
package com.dalnelin.fixometer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectServerGroupDialog extends JDialog implements ActionListener,
	ListSelectionListener
{
    private JPanel buttonPanel_ = new JPanel();
    private JButton cancelButton_ = new JButton("Cancel");
    private JButton okButton_ = new JButton("OK");
    private Box mainPanel_ = Box.createVerticalBox();
    private JPanel serverGroupPanel_ = new JPanel();
    private JList serverGroups_ = new JList();
    private JScrollPane serverGroupsScrollPane_ = new JScrollPane();
    /**
     * True while a listener runs; the other listener returns at once if it sees it set.
     */
    private boolean recursionHold_ = false;
    private DefaultListModel serverGroupsListModel_ = new DefaultListModel();
    /**
     * Cleared after the first selection event sets the default button.
     */
    private boolean firstActivation_ = true;
    private XFerManager xferManager_ = new XFerManager(this);
    private ConfigurationActionDialog configurationActionDialog = new
	ConfigurationActionDialog();
    private ServerGroup selectedServerGroup_ = null;

    public SelectServerGroupDialog(JDialog owner,
				   ServerGroupList serverGroupList)
    {
	super(owner, "Select Destination Server Group", true);

	try
	{
	    jbInit();

	    setLocationRelativeTo(owner);

	    // An empty listener makes the glass pane take mouse events whenever it is visible.
	    getGlassPane().addMouseListener(new MouseAdapter()
	    {
	    });

	    okButton_.setEnabled(false);
	    okButton_.addActionListener(this);
	    cancelButton_.addActionListener(this);

	    serverGroups_.setModel(serverGroupsListModel_);
	    serverGroups_.addListSelectionListener(this);

	    Vector serverGroups = serverGroupList.getServerGroups();

	    for (int i = 0; i < serverGroups.size(); i++)
	    {
		serverGroupsListModel_.addElement(serverGroups.elementAt(i));
	    }

	    pack();
	}
	catch (Exception ex)
	{
	    ex.printStackTrace();
	}
    }

    /**
     * Resets the result before showing, so a dialog reused for a second pick returns null unless
     * OK is pressed again.
     */
    public void show()
    {
	selectedServerGroup_ = null;

	super.show();
    }

    public void valueChanged(javax.swing.event.ListSelectionEvent lse)
    {
	if (recursionHold_)
	{
	    return;
	}

	try
	{
	    recursionHold_ = true;

	    checkEnableOKButton();
	}
	finally
	{
	    recursionHold_ = false;
	}
    }

    ServerGroup getSelectedServerGroup()
    {
	return (selectedServerGroup_);
    }

    public void actionPerformed(java.awt.event.ActionEvent ae)
    {
	if (recursionHold_)
	{
	    return;
	}

	recursionHold_ = true;

	try
	{
	    Object source = ae.getSource();

	    if (source == okButton_)
	    {
		// OK is enabled only with a selected item, so this is expected to be non-null.
		selectedServerGroup_ = (ServerGroup) serverGroups_.
		    getSelectedValue();
	    }

	    // Both OK and Cancel hide the dialog; only the stored result differs.
	    setVisible(false);
	}
	finally
	{
	    recursionHold_ = false;
	}
    }

    private void checkEnableOKButton()
    {
	int index = serverGroups_.getSelectedIndex();
	okButton_.setEnabled(index >= 0);

	if (firstActivation_)
	{
	    getRootPane().setDefaultButton(okButton_);
	    firstActivation_ = false;
	}
    }

    void jbInit() throws Exception
    {
	// No fixed size, so the list grows with its groups and the scroll pane can scroll.
	serverGroups_.setPreferredSize(null);
	// Single selection, so getSelectedValue names exactly the one group chosen.
	serverGroups_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	serverGroupsScrollPane_.setPreferredSize(new Dimension(100, 150));
	serverGroupPanel_.setBorder(new TitledBorder("Server Groups"));
	setResizable(false);
	getContentPane().add(buttonPanel_, BorderLayout.SOUTH);
	buttonPanel_.add(okButton_);
	buttonPanel_.add(cancelButton_);
	getContentPane().add(mainPanel_, BorderLayout.CENTER);
	mainPanel_.add(serverGroupPanel_);
	serverGroupPanel_.add(serverGroupsScrollPane_);
	serverGroupsScrollPane_.getViewport().add(serverGroups_);
    }
}
