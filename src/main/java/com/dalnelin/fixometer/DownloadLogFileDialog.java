/*
 * Lets the user pick a server from a tree, a date and a log-or-reject type, fetch the matching
 * file from that server, and save it to a chosen path. Selecting a server makes the tree call
 * selectedObjectChanged, which turns on the Download button. Pressing it runs doDownload, which
 * builds the file name from the date and radio buttons and hands it to the XFerManager. When the
 * transfer reports success, the dialog hides and saveToFile runs later on the event thread, asking
 * where to put the file and moving it there. Cancel only hides the dialog.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.calendar.JCalendarField;
import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 *  A dialog used to download log files from a FIXometer session.
 */
class DownloadLogFileDialog extends JavelinDialog
   implements ActionListener, ServerGroupTreeListener
{
  private JPanel jPanel1 = new JPanel();
  private JButton cancelButton_ = new JButton();
  private JButton downloadButton_ = new JButton();
  private JPanel jPanel2 = new JPanel();
  private JPanel jPanel4 = new JPanel();
  private ServerGroupTree serverGroupTree_;
  private JPanel jPanel3 = new JPanel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JRadioButton rejectFileRadioButton_ = new JRadioButton("Reject File");
  private JRadioButton logFileRadioButton_ = new JRadioButton("Log File");
  private JPanel jPanel5 = new JPanel();
  private JPanel jPanel6 = new JPanel();
  private Border border4;
  private Border border5;
  private JPanel jPanel7 = new JPanel();
  private JPanel jPanel8 = new JPanel();
  private JCalendarField date_ = new JCalendarField();
  private Border border6;
  private ButtonGroup logFileTypeButtonGroup_ = new ButtonGroup();
  /**
   * Lets the first server selection make Download the root pane's default button; later selections
   * leave the default as it is.
   */
  private boolean firstActivation_ = true;
  /**
   * Gives the eight-digit year, month and day part of the requested file name.
   */
  private SimpleDateFormat df_ = new SimpleDateFormat("yyyyMMdd");
  private XFerManager xferManager_ = new XFerManager(this);
  /**
   * The chooser comes from the FIXometer singleton, so other code shares it; saveToFile therefore
   * replaces its filters and title on each use.
   */
  private JFileChooser fileChooser_ = FIXometer.getInstance().getFileChooser();
  
  /**
   *  Constructs a <code>DownloadLogFileDialog</code>.
   *
   *@param  owner The owner of this dialog.
   */
  DownloadLogFileDialog(JFrame owner)
  {
    super(owner, "Download Log File", true);
    
    // Download stays off until the tree reports a server selection, so doDownload is reached only
    // after a server has been selected.
    downloadButton_.setEnabled(false);
    downloadButton_.addActionListener(this);
    cancelButton_.addActionListener(this);
    
    serverGroupTree_ = new ServerGroupTree(FIXometer.getInstance().getServerGroupList())
    {
      public void serverChanged(ServerEvent se)
      {
        // Finds the tree node for the server that raised the event, using the node map kept by
        // ServerGroupTree.
        final DefaultMutableTreeNode serverNode = (DefaultMutableTreeNode)serversToNodes_.get(se.getSource());
        
        switch (se.getType())
        {
          case ServerEvent.SERVER_DEAD:
          case ServerEvent.SERVER_ALIVE:
          case ServerEvent.SERVER_HA_STATUS_CHANGED:
            // The node's redraw is queued on the event thread so the tree model is changed only
            // there; other event types change nothing here.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                ((DefaultTreeModel)getModel()).nodeChanged(serverNode);
              }
            });
            break;
        }
      }
      
      // With this empty override, addServerDetail contributes nothing under server nodes in this
      // tree.
      @Override
      protected void addServerDetail(DefaultMutableTreeNode serverNode)
      {
      }
    };
    
    serverGroupTree_.addServerGroupTreeListener(this);
    
    try  
    {
      // If building the layout throws, the trace is printed and the dialog is still created,
      // possibly incomplete.
      jbInit();
      // Selecting after jbInit, once both buttons share the group, makes Log File the starting
      // type.
      logFileRadioButton_.setSelected(true);
      // Single selection means the last component of the selection path is the one node that
      // doDownload reads.
      serverGroupTree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      serverGroupTree_.setExpandsSelectedPaths(true);
      pack();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }	
  }
  
  /**
   *  Starts the download or, for the cancel button, hides the dialog.
   *
   *@param  ae The action event.
   */
  public void actionPerformed(ActionEvent ae)
  {
    Object source = ae.getSource();
    
    // Only the Download and Cancel buttons register this listener, so any other source is Cancel,
    // which just hides the dialog.
    if (source == downloadButton_)
    {
      doDownload();
    }
    else
    {
      setVisible(false);
    }
  }
  
  /**
   *  Downloads the chosen log file from the selected server and, on success, lets the user save it.
   */
  private void doDownload()
  {
    // The last component of the selected path is the server node, and its user object is cast to
    // Server.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)serverGroupTree_.getSelectionPath().getLastPathComponent();
    final Server server = (Server)node.getUserObject();
    
    // download the file
    xferManager_.downloadLogFile(server, makeLogFileName(), new XFerManagerListener() 
    {
      public void xferCompleted(final XFerManagerEvent xfme)
      {
        // A failed transfer leaves the dialog open and does nothing here. Success hides the dialog
        // first, then defers the save prompt to the event thread, where Swing dialogs belong.
        if (xfme.wasSuccessful())
        {
          setVisible(false);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              saveToFile(xfme.getFile());
            }
          });
        }
      }
    });
  }
  
  /**
   *  Generates a log file name for download.
   *
   *@return    The name of the log or reject file for the chosen date.
   */
  private String makeLogFileName()
  {
    // For a date whose yyyyMMdd text is d, Log File gives "C" + d + ".log"; choosing Reject File
    // changes only the extension, to ".rej".
    return "C" + df_.format(date_.getDate().getTime()) + "." + (logFileRadioButton_.isSelected() ? "log" : "rej");
  }
  
  /**
   *  Saves the contents of the specified <code>File</code> into a user-specified file. Utilized
   *  a <code>JFileChooser</code> to present user with an opportunity to choose save location.
   *
   *@param  file The file to be saved.
   */
  private void saveToFile(File file)
  {
    FileFilter filter;
    
    // The type is read again here, so the radio buttons decide both the requested name and the
    // offered file filter.
    if (logFileRadioButton_.isSelected())
    {
      filter = new LogFileFilter();
    }
    else
    {
      filter = new RejFileFilter();
    }
    
    // Clearing first drops any filters left by earlier uses of the shared chooser.
    fileChooser_.resetChoosableFileFilters();
    fileChooser_.addChoosableFileFilter(filter);
    fileChooser_.setFileFilter(filter);
    fileChooser_.setDialogTitle("Save As");
    
    // The loop shows the chooser again after the user refuses to overwrite. It ends on cancel, or
    // after one move attempt to a new path or a confirmed overwrite.
    while (true)
    {
      int choice = fileChooser_.showSaveDialog(this);
      
      if (choice == JFileChooser.APPROVE_OPTION)
      {
        File saveFile = fileChooser_.getSelectedFile();
        
        if (saveFile.exists())
        {
          // Answering No or closing this prompt returns to the chooser instead of giving up.
          int answer = JOptionPane.showConfirmDialog(this, new String[] {saveFile + " exists.", "Do you wish to overwrite it?"}, "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          
          if (answer == JOptionPane.YES_OPTION)
          {
            // The existing file is removed before the move.
            saveFile.delete();
          }
          else if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION)
          {
            continue;
          }
          else
          {
            return;
          }
        }
        
        // The downloaded file is moved rather than copied, so it is no longer at its original path
        // afterwards. Files.move also works across file systems; a failure is shown.
        try
        {
          Files.move(file.toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ioe)
        {
          JOptionPane.showMessageDialog(this, new String[] {"Cannot save " + saveFile, ioe.toString()}, "Save Failed", JOptionPane.ERROR_MESSAGE);
        }
        // The loop ends after the single move attempt whether it worked or not; a failed move has
        // already shown its error.
        break;
      }
      else
      {
        // Cancelling the chooser leaves the downloaded file at the path the transfer gave it.
        return;
      }
    }
  }
  
  /**
   *  Enables the download button only while a server is selected.
   *
   *@param  sgte The selection event.
   */
  public void selectedObjectChanged(ServerGroupTreeEvent sgte)
  {
    Object[] selectedObjects = sgte.getSelectedObjects();

    // Only the first selected object is checked. A multi-selection that starts with a server still
    // turns Download on, while a null or empty selection, or a non-Server first object, turns it
    // off.
    if ((selectedObjects == null) || selectedObjects.length == 0 || !(selectedObjects[0] instanceof Server))
    {
      downloadButton_.setEnabled(false);
    }
    else
    {
      downloadButton_.setEnabled(true);
      
      if (firstActivation_)
      {
        getRootPane().setDefaultButton(downloadButton_);
        firstActivation_ = false;
      }
    }
  }
  
  /**
   *  Builds the dialog's components and layout.
   *
   *@exception  Exception If the layout cannot be built.
   */
  private void jbInit() throws Exception
  {
    // Each border pairs a title with inner padding; the numbers are the top, left, bottom and
    // right insets in pixels.
    border4 = BorderFactory.createCompoundBorder(new TitledBorder("Server"), BorderFactory.
        createEmptyBorder(10, 5, 5, 5));
    border5 = BorderFactory.createCompoundBorder(new TitledBorder("Log File Date"), BorderFactory.
        createEmptyBorder(5, 0, 5, 5));
    border6 = BorderFactory.createCompoundBorder(new TitledBorder("Log File Type"), BorderFactory.
        createEmptyBorder(0, 5, 0, 0));
    cancelButton_.setText("Cancel");
    downloadButton_.setText("Download");
    jPanel2.setLayout(new GridBagLayout());
    jPanel3.setLayout(new BorderLayout());
    logFileTypeButtonGroup_.add(logFileRadioButton_);
    logFileTypeButtonGroup_.add(rejectFileRadioButton_);
    jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.Y_AXIS));
    jPanel4.setLayout(new BorderLayout());
    jPanel6.setLayout(new BorderLayout());
    jPanel5.setBorder(border6);
    jPanel3.setBorder(border4);
    jPanel3.setPreferredSize(new Dimension(150, 175));
    jPanel8.setBorder(border5);
    jPanel7.setMinimumSize(new Dimension(10, 30));
    jPanel7.setPreferredSize(new Dimension(10, 40));
    date_.setPreferredSize(new Dimension(150, 21));
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(downloadButton_, null);
    jPanel1.add(cancelButton_, null);
    this.getContentPane().add(jPanel2, BorderLayout.CENTER);
    // Both columns fill their cells, and spare width is split by the weights 0.4 and 0.6, so 100
    // extra pixels give the server tree 40 and the options column 60.
    jPanel2.add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 0.4, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 5), 0, 0));
    jPanel3.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(serverGroupTree_);
    jPanel2.add(jPanel4, new GridBagConstraints(1, 0, 1, 1, 0.6, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 5), 0, 0));
    jPanel4.add(jPanel5, BorderLayout.SOUTH);
    jPanel5.add(logFileRadioButton_);
    jPanel5.add(rejectFileRadioButton_);
    jPanel4.add(jPanel6, BorderLayout.NORTH);
    jPanel6.add(jPanel7, BorderLayout.NORTH);
    jPanel6.add(jPanel8, BorderLayout.SOUTH);
    jPanel8.add(date_);
  }
}
