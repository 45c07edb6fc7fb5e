/*
 * Shows a modal dialog listing the server groups. When one is chosen, Download fetches its
 * configuration through an XFerManager, and on success the dialog hides itself and opens a
 * ConfigurationActionDialog in download-complete mode with the fetched file. The list is filled
 * once in the constructor, and selection changes turn the Download button on or off. The
 * recursionHold_ flag is shared by both listener methods, so events that arrive while one of them
 * is running are ignored.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays a dialog windows that lets the user specify which server group's configuration to download.
 * 
 */
public class DownloadFromServerDialog extends JavelinDialog implements ActionListener, ListSelectionListener
{	
    ///////////////////////////////////////////////////////////////
    // GUI components
    ///////////////////////////////////////////////////////////////
    private JPanel buttonPanel_ = new JPanel();
    private JButton cancelButton_ = new JButton("Cancel");
    private JButton downloadButton_ = new JButton("Download");
    private Box mainPanel_ = Box.createVerticalBox();
    private JPanel serverGroupPanel_ = new JPanel();
    private JList serverGroups_ = new JList();
    private JScrollPane serverGroupsScrollPane_ = new JScrollPane();
    /**
     * True only while valueChanged or actionPerformed is running; an event arriving then returns
     * at once.
     */
    private boolean recursionHold_ = false;
    private DefaultListModel serverGroupsListModel_ = new DefaultListModel();
    /**
     * Cleared the first time a selection enables Download, so the default button is set only once.
     */
    private boolean firstActivation_ = true;
    
    ///////////////////////////////////////////////////////////////
    // Instance variables / collaborators
    ///////////////////////////////////////////////////////////////
    private XFerManager xferManager_ = new XFerManager(this);   
    /**
     * Created once along with this dialog and reused for every download; each show call overwrites
     * its mode, group and file.
     */
    private ConfigurationActionDialog configurationActionDialog = new ConfigurationActionDialog();

    /**
     * Constructs a new Download From Server dialog.
     * @param owner the JFrame for this dialog.
     * @param serverGroupList the list of server groups to choose from.
     */
    public DownloadFromServerDialog(JFrame owner, ServerGroupList serverGroupList)
    {
        super(owner, "Download Server Configuration", true);
        try
        {
            jbInit();
            getGlassPane().addMouseListener(new MouseAdapter() {});
            
            // Stays disabled until checkEnableDownloadButton sees a selection.
            downloadButton_.setEnabled(false);
            downloadButton_.addActionListener(this);
            cancelButton_.addActionListener(this);
            serverGroups_.setModel(serverGroupsListModel_);
            serverGroups_.addListSelectionListener(this);

            // The groups are copied into the model only here, so groups added to the list later do
            // not appear in this dialog.
            Vector serverGroups = serverGroupList.getServerGroups();
            
            for ( int i = 0; i < serverGroups.size(); i++ ) {
                serverGroupsListModel_.addElement(serverGroups.elementAt(i));
            }
            
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

	///////////////////////////////////////////////////////////////
	// ListSelectionListener Methods
	///////////////////////////////////////////////////////////////
    public void valueChanged(ListSelectionEvent lse)
    {
    	// Guards against re-entry while a selection change is being handled.
    	if ( recursionHold_ )
    		return;
    	
    	try
    	{
    		recursionHold_ = true;
    		checkEnableDownloadButton();	
    	}
    	finally
    	{
    		// Released in finally so an exception cannot leave the dialog ignoring every later
    		// event.
    		recursionHold_ = false;	
    	}
    }

	///////////////////////////////////////////////////////////////
	// ActionListener Methods
	///////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent ae)
	{
		// The flag is also set for the whole download request, so a second click during doDownload
		// is ignored.
		if ( recursionHold_ )
			return;
	
		recursionHold_ = true;
	
		try
		{
			Object source = ae.getSource();
			
			// Any source other than Download is treated as Cancel.
			if ( source == downloadButton_ )
				doDownload();
			else
				setVisible(false); // cancel button
		}
		finally
		{
			recursionHold_ = false;
		}
	}

	///////////////////////////////////////////////////////////////
	// Other Methods
	///////////////////////////////////////////////////////////////
    private void checkEnableDownloadButton()
    {
    	int[] indices = serverGroups_.getSelectedIndices();
    	// An empty result means nothing is selected, for example after the selection is cleared,
    	// so Download is disabled again.
    	if ( indices == null || indices.length == 0 ) {
    		downloadButton_.setEnabled(false);
    	} else {
    		downloadButton_.setEnabled(true);
    		
    		// Set download button as default button first time it is activated
    		if ( firstActivation_ ) {
    			// After this, Enter triggers Download; the default stays set, so it is not set
    			// again.
    			getRootPane().setDefaultButton(downloadButton_);
    			firstActivation_ = false;
   			
    		}
    	}
    }
    
    /**
     * Downloads the selected configuration file from the selected server group.
     */
    private void doDownload()
    {
        // Download is enabled only while a selection exists, and single-selection mode gives
        // exactly one index.
        int index = serverGroups_.getSelectedIndex();
        // Declared final so the anonymous listener can pass the group on to the action dialog.
        final ServerGroup serverGroup = (ServerGroup)serverGroupsListModel_.elementAt(index);
    
        xferManager_.downloadServerConfiguration(serverGroup, new XFerManagerListener() {
            public void xferCompleted(XFerManagerEvent xfme) {
                if (xfme.wasSuccessful()) {
                    // On failure nothing happens, so this dialog stays open for another attempt.
                    setVisible(false);
                    configurationActionDialog.show(ConfigurationActionDialog.DOWNLOAD_COMPLETE, serverGroup, xfme.getFile());
                }
            }        
        });
    }

	///////////////////////////////////////////////////////////////
	// GUI setup
	///////////////////////////////////////////////////////////////
    void jbInit() throws Exception
    {
        // No fixed size, so the list grows with its groups and the scroll pane can scroll.
        serverGroups_.setPreferredSize(null);
        // Single selection matches doDownload, which reads only one index.
        serverGroups_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The fixed scroll pane size sets the visible list area, because the list itself has no
        // preferred size.
        serverGroupsScrollPane_.setPreferredSize(new Dimension(100, 150));
        serverGroupPanel_.setBorder(new TitledBorder("Server Groups"));
        setResizable(false);
        getContentPane().add(buttonPanel_, BorderLayout.SOUTH);
        buttonPanel_.add(downloadButton_);        
        buttonPanel_.add(cancelButton_);
        getContentPane().add(mainPanel_, BorderLayout.CENTER);
        mainPanel_.add(serverGroupPanel_);
        serverGroupPanel_.add(serverGroupsScrollPane_);
        serverGroupsScrollPane_.getViewport().add(serverGroups_);        
    }
}
