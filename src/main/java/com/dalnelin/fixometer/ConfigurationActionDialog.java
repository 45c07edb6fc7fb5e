/*
 * Shows a modal dialog that, after a server group's configuration has been downloaded or a
 * configuration file has been opened, lets the user edit that file in the Configurator, copy it to
 * another file, or upload it to a server group with or without a reload. show stores the mode,
 * target group and file in fields and enables the radio buttons for that mode. actionPerformed,
 * reached from OK or Cancel, reads those fields and dispatches on whichever radio button is
 * selected. The Configurator runs on a background thread while the glass pane and wait cursor
 * block input. Uploads go through an XFerManager callback that hides the dialog only when the
 * transfer succeeds, so show must run before any action.
 */
package com.dalnelin.fixometer;

import com.dalnelin.configurator.Configurator;
import com.dalnelin.configurator.IniFileFilter;
import com.dalnelin.gui.beans.Icons;
import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Displays a dialog that asks the user what action to take when a configuration file has been opened or downloaded.
 * 
 */
public class ConfigurationActionDialog extends JavelinDialog implements
                                                               ActionListener {
    ///////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////
    static final int DOWNLOAD_COMPLETE = 0;
    /**
     * Mode passed to show for an opened file: both upload buttons are enabled, and actionPerformed
     * clears serverGroup_ so that an upload always asks which group to use.
     */
    static final int OPENING_FILE = 1;

    ///////////////////////////////////////////////////////////////
    // GUI components
    ///////////////////////////////////////////////////////////////
    private JPanel    panel1                                  = new JPanel();
    private JPanel    jPanel1                                 = new JPanel();
    private JPanel    jPanel2                                 = new JPanel();
    private JButton   cancel_                                 = new JButton(
                                                                      "Cancel");
    private JButton   ok_                                     = new JButton(
                                                                      "OK");
    private ButtonGroup buttonGroup1                          = new ButtonGroup();
    private JRadioButton uploadToServerRadioButton_           = new JRadioButton(
                                                                      "Upload to Server");
    private JRadioButton saveConfigurationToFileRadioButton_ = new JRadioButton(
                                                                      "Save Configuration to File");
    private JRadioButton configuratorRadioButton_            = new JRadioButton(
                                                                      "Edit Configuration with Configurator");
    private JRadioButton uploadToServerAndReloadRadioButton_ = new JRadioButton(
                                                                      "Upload to Server and Reload Configuration");
    private JLabel       jLabel1                             = new JLabel();
    /**
     * Loaded once per dialog when the field is initialised, and placed by jbInit in jLabel1 to the
     * left of the configurator button.
     */
    private Icon      configuratorIcon                        = Icons.getIconFromFileOnPath("/icons/configIcon.gif");

    ///////////////////////////////////////////////////////////////
    // Instance variables and collaborators
    ///////////////////////////////////////////////////////////////
    private File        file_                                 = null;
    private ServerGroup serverGroup_;
    /**
     * Static, so every instance of this dialog uses the one chooser returned by the FIXometer
     * instance when the class is loaded; saveToFile resets its filters and title before each use.
     */
    private static JFileChooser fileChooser_                  = FIXometer
                                                                      .getInstance()
                                                                      .getFileChooser();
    /**
     * Performs the uploads; its callbacks arrive through the XFerManagerListener given in
     * uploadToServer.
     */
    private XFerManager  xferManager_                         = new XFerManager(
                                                                      this);
    /**
     * Built on the first upload that needs a group, then reused for later uploads.
     */
    private SelectServerGroupDialog selectServerGroupDialog_  = null;
    /**
     * Set by show and read by actionPerformed to decide whether the group given to show is kept.
     */
    private int         type_;

    public ConfigurationActionDialog() {
        super(FIXometer.getInstance(), "Configuration Action", true);
        try {
            jbInit();
            // An empty listener still makes the glass pane take mouse events, so while
            // launchConfigurator shows it, clicks do not reach the dialog's buttons.
            getGlassPane().addMouseListener(new MouseAdapter() {
            });
            pack();
        } catch (Exception ex) {
            // A failure in jbInit is only printed, so construction still completes, possibly with
            // an incomplete layout.
            ex.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////
    // Instance Methods
    ///////////////////////////////////////////////////////////////
    void show(int type, ServerGroup serverGroup, File file) {
        // These three fields are what the action methods read later, so they are set before any
        // widget changes.
        type_ = type;
        serverGroup_ = serverGroup;
        file_ = file;

        // Download mode disables both upload buttons and forces the configurator button on, so a
        // previously chosen upload button cannot stay selected while disabled; launchConfigurator
        // re-enables the uploads after the Configurator returns.
        if (type == DOWNLOAD_COMPLETE) {
            setTitle(serverGroup + " Configuration File Download Complete");
            uploadToServerAndReloadRadioButton_.setEnabled(false);
            uploadToServerRadioButton_.setEnabled(false);
            configuratorRadioButton_.setSelected(true);
        } else if (type == OPENING_FILE) {
            // A type other than the two constants changes neither the title nor the buttons,
            // leaving them as the last call set them.
            setTitle("Configuration File: " + file);
            uploadToServerAndReloadRadioButton_.setEnabled(true);
            uploadToServerRadioButton_.setEnabled(true);
        }
        // The dialog is modal, so this call blocks the caller until the dialog is hidden.
        super.show();
    }

    public void actionPerformed(ActionEvent ae) {
        // Cancel only hides the dialog; every other source, which is the OK button, falls through
        // to the selected action.
        if (ae.getSource() == cancel_) {
            setVisible(false);
            return;
        }

        // With an opened file, the group is discarded on each OK so uploadToServer prompts for
        // one; after a download, the downloaded group stays the upload target.
        if (type_ == OPENING_FILE)
            serverGroup_ = null;

        // Only the save branch hides the dialog here; the Configurator leaves it open so the user
        // can upload afterwards, and the upload branches hide it from their callback on success.
        if (configuratorRadioButton_.isSelected()) {
            launchConfigurator();
        } else if (uploadToServerRadioButton_.isSelected()) {
            uploadToServer(false);
        } else if (uploadToServerAndReloadRadioButton_.isSelected()) {
            uploadToServer(true);
        } else if (saveConfigurationToFileRadioButton_.isSelected()) {
            saveToFile();
            setVisible(false);
        }
    }

    private void launchConfigurator() {
        // The glass pane blocks mouse input and the wait cursor shows work in progress until the
        // thread below restores both.
        getGlassPane().setVisible(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Configurator.slave runs off the event thread so the dialog keeps repainting; the restore
        // step waits until slave returns.
        Thread t = new Thread() {
            @Override
			public void run() {
                // file_ must already be set by show, or getAbsolutePath throws a
                // NullPointerException on this thread.
                Configurator.slave(new String[] { "Appia",
                        file_.getAbsolutePath() },
                        ConfigurationActionDialog.this);

                // Back on the event thread for the Swing changes.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setCursor(Cursor.getDefaultCursor());
                        getGlassPane().setVisible(false);
                        // In download mode this is the only place the upload buttons become
                        // enabled again, so uploading a download first needs a Configurator run.
                        uploadToServerAndReloadRadioButton_.setEnabled(true);
                        uploadToServerRadioButton_.setEnabled(true);
                    }
                });
            }
        };

        // Returns immediately, and the modal dialog stays visible while the thread works.
        t.start();
    }

    private void saveToFile() {
        // Reset before adding, so repeated saves on the shared static chooser do not pile up
        // duplicate INI filters.
        fileChooser_.resetChoosableFileFilters();
        fileChooser_.addChoosableFileFilter(new IniFileFilter());
        fileChooser_.setFileFilter(new IniFileFilter());
        fileChooser_.setDialogTitle("Save As");

        File saveFile;
        // Repeats until the user approves an acceptable target; cancelling the chooser returns
        // without copying anything.
        while (true) {
            int i = fileChooser_.showSaveDialog(this);
            if (i != JFileChooser.APPROVE_OPTION)
                return;

            // A new, non-existent file skips every check below and leaves the loop at the final
            // break.
            saveFile = fileChooser_.getSelectedFile();
            if (saveFile.exists()) {
                try {
                    // Canonical paths are compared so that a relative or linked path to
                    // FIXometer's own configuration file is still caught; rejecting it reopens the
                    // chooser. If resolving either path throws, the trace is printed and the
                    // overwrite question is still asked.
                    if (saveFile.getCanonicalPath().equals(
                            FIXometerConfig.instance().getConfigFile().getCanonicalPath())) {
                        JOptionPane.showMessageDialog(this, new String[] {
                                        "You have selected FIXometer's configuration file.",
                                        "\n", "Please select another file." },
                                "Bad File Selection", JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The String array shows as two lines of message text.
                int answer = JOptionPane.showConfirmDialog(this, new String[] {
                                saveFile + " exists.",
                                "Do you wish to overwrite it?" }, "File Exists",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                // Yes clears the old target and accepts it; the copy below also replaces any
                // existing file.
                if (answer == JOptionPane.YES_OPTION) {
                    // The old target is removed before the copy.
                    saveFile.delete();
                    break;
                }

                // "No" or closing the dialog lets the user pick another file
                if (answer != JOptionPane.NO_OPTION
                        && answer != JOptionPane.CLOSED_OPTION) {
                    return;
                }

                continue;
            }

            // Reached only for a file that does not exist yet.
            break;
        }

        // The working file is copied, so an opened file stays where it is; a failure is shown.
        try {
            Files.copy(file_.toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ioe) {
            // The message shows the target and the exception text; actionPerformed still hides the
            // dialog after this returns.
            JOptionPane.showMessageDialog(this, new String[] { "Cannot save " + saveFile, ioe.toString() },
                    "Save Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Uploads the server configuration to the specified server group.
     * 
     * @param reload if true, the configuration on the specified server group will be reloaded on upload success.
     */
    void uploadToServer(final boolean reload) {
        // A null group, which is always the case with an opened file, is resolved by asking the
        // user.
        if (serverGroup_ == null) {
            // The list is taken from FIXometer once, when the selection dialog is first created.
            if (selectServerGroupDialog_ == null)
                selectServerGroupDialog_ = new SelectServerGroupDialog(this,
                        FIXometer.getInstance().getServerGroupList());

            selectServerGroupDialog_.show();
            // No selection returns without uploading and leaves this dialog open for another
            // choice.
            serverGroup_ = selectServerGroupDialog_.getSelectedServerGroup();
            if (serverGroup_ == null)
                return;
        }

        // The result comes back in xferCompleted, which runs the reload and close steps.
        xferManager_.uploadServerConfiguration(serverGroup_, file_,
                new XFerManagerListener() {
                    @Override
					public void xferCompleted(XFerManagerEvent xfme) {
                        // Reload is attempted only when the upload succeeded and was asked for,
                        // and it targets the group's primary server.
                        if (xfme.wasSuccessful() && reload) {
                            Server server = serverGroup_.getPrimary();
                            if (server != null) {
                                server.reloadConfiguration();
                            } else {
                                // With no primary server the reload is reported as impossible, but
                                // the dialog still closes below because the upload itself
                                // succeeded.
                                JOptionPane
                                        .showMessageDialog(
                                                FIXometer.getInstance(),
                                                new String[] {
                                                        "No primary server is running in server group "
                                                                + serverGroup_,
                                                        "Cannot reload configuration file" },
                                                "Cannot Reload Configuration",
                                                JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // A failed upload leaves the dialog open so the user can retry or pick
                        // another action.
                        if (xfme.wasSuccessful())
                        // close the dialog
                            setVisible(false);
                    }
                });
    }

    ///////////////////////////////////////////////////////////////
    // GUI setup
    ///////////////////////////////////////////////////////////////
    void jbInit() throws Exception {
        // Builds the layout: OK and Cancel along the bottom, and in the centre a titled grid with
        // the icon in column 0, row 0 and the four radio buttons in column 1, rows 0 to 3.
        panel1.setLayout(new BorderLayout());
        // Both buttons share actionPerformed, which tells them apart by event source.
        cancel_.addActionListener(this);
        ok_.addActionListener(this);
        // The fixed preferred sizes give the radio buttons their width in the grid, since
        // GridBagConstraints.NONE keeps them from being stretched.
        uploadToServerRadioButton_.setPreferredSize(new Dimension(260, 25));
        saveConfigurationToFileRadioButton_.setPreferredSize(new Dimension(260,
                25));
        jPanel1.setLayout(new GridBagLayout());
        configuratorRadioButton_.setPreferredSize(new Dimension(220, 25));
        uploadToServerAndReloadRadioButton_
                .setPreferredSize(new Dimension(260, 25));
        jLabel1.setIcon(configuratorIcon);
        jPanel1.setBorder(new TitledBorder("Select Action")); 
        
        getContentPane().add(panel1);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(ok_);
        jPanel2.add(cancel_);
        panel1.add(jPanel1, BorderLayout.CENTER);
        // The configurator button is placed on the same row as the icon label.
        jPanel1.add(configuratorRadioButton_,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jLabel1,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        
        jPanel1.add(saveConfigurationToFileRadioButton_,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(uploadToServerRadioButton_,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(uploadToServerAndReloadRadioButton_,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        
        // The group makes the four actions mutually exclusive, which the if-else chain in
        // actionPerformed relies on.
        buttonGroup1.add(configuratorRadioButton_);
        buttonGroup1.add(saveConfigurationToFileRadioButton_);
        buttonGroup1.add(uploadToServerRadioButton_);
        buttonGroup1.add(uploadToServerAndReloadRadioButton_);
        // The default choice matches what show forces in download mode.
        configuratorRadioButton_.setSelected(true);        
    }
}
