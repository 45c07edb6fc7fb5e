/*
 * A modal dialog that searches the primary server of each chosen server group for a connection by
 * name and, on a hit, asks the main window to show it. The groups come from the ServerGroupList
 * given at construction. The "All Server Groups" box selects or clears every group, while picking
 * groups by hand unticks it. OK is enabled only when at least one group is selected and the search
 * text is non-empty. recursionHold_ keeps the list and checkbox handlers from setting each other
 * off.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FindConnectionDialog extends JavelinDialog implements ActionListener, ListSelectionListener, DocumentListener
{
  private JPanel buttonPanel_ = new JPanel();
  private JButton cancelButton_ = new JButton();
  private JButton okButton_ = new JButton();
  private Box mainPanel_ = Box.createVerticalBox();
  private JPanel serverGroupPanel_ = new JPanel();
  private JList serverGroups_ = new JList();
  private JCheckBox allServerGroups_ = new JCheckBox();
  private JScrollPane serverGroupsScrollPane_ = new JScrollPane();
  private JPanel connectionPanel_ = new JPanel();
  private JLabel searchLabel_ = new JLabel();
  private JTextField searchText_ = new JTextField();

  /**
   * True while a handler changes the other control, so the selection events fired by
   * setSelectedIndices in actionPerformed reach valueChanged and return without unticking the box.
   */
  private boolean recursionHold_ = false;
  private DefaultListModel serverGroupsListModel_ = new DefaultListModel();
  private FIXometer fixometer_;


  public FindConnectionDialog(FIXometer fixometer,ServerGroupList serverGroupList)
  {
    super(fixometer,"Find Connection",true);
    fixometer_ = fixometer;

    try
    {
      jbInit();

      // OK starts disabled because nothing is selected and the text is empty.
      okButton_.setEnabled(false);
      okButton_.addActionListener(this);
      cancelButton_.addActionListener(this);

      serverGroups_.setModel(serverGroupsListModel_);
      serverGroups_.addListSelectionListener(this);
      Vector serverGroups = serverGroupList.getServerGroups();
      // The model holds the groups in getServerGroups order; doSearch casts list indices back to
      // ServerGroup through this model.
      for(int i=0;i<serverGroups.size();i++)
        serverGroupsListModel_.addElement(serverGroups.elementAt(i));

      allServerGroups_.addActionListener(this);
      searchText_.getDocument().addDocumentListener(this);

      this.pack();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Makes OK the default (Enter) button the first time it is enabled, and only then.
   */
  private boolean firstActivation_ = true;


  public void valueChanged(ListSelectionEvent lse)
  {
    if(recursionHold_)
      return;

    try
    {
      recursionHold_ = true;
      // Any manual selection change unticks the box, even if every group ends up selected.
      allServerGroups_.setSelected(false);
      checkEnableOkButton();
    }
    finally
    {
      recursionHold_ = false;
    }
  }

  public void actionPerformed(ActionEvent ae)
  {
    if(recursionHold_)
      return;
    recursionHold_ = true;

    try
    {
      Object source = ae.getSource();
      if(source == okButton_)
      {
        // A failed search leaves the dialog open so the text or groups can be changed and tried
        // again.
        if(doSearch())
          this.setVisible(false);
      }
      else if(source == cancelButton_)
        this.setVisible(false);
      else if(source == allServerGroups_)
      {
        if(!allServerGroups_.isSelected())
        {
          // setSelectedIndices fires selection events, but recursionHold_ is true here, so
          // valueChanged ignores them and the box keeps its new state.
          serverGroups_.setSelectedIndices(new int[0]);
        }
        else
        {
          // With 3 groups this builds {0,1,2}, selecting every row.
          int indices[] = new int[serverGroupsListModel_.getSize()];
          for(int i=0;i<indices.length;i++)
            indices[i] = i;
          serverGroups_.setSelectedIndices(indices);
        }

        checkEnableOkButton();
      }
    }
    finally
    {
      recursionHold_ = false;
    }
  }

  public void insertUpdate(DocumentEvent de)
  {
    checkEnableOkButton();
  }

  public void removeUpdate(DocumentEvent de)
  {
    checkEnableOkButton();
  }

  /**
   * Attribute changes leave the text as it is, so the OK state cannot change.
   */
  public void changedUpdate(DocumentEvent de)
  {
  }

  private void checkEnableOkButton()
  {
    int indices[] = serverGroups_.getSelectedIndices();
    String text = searchText_.getText();
    // For example, one selected group and text "A" enable OK; clearing the text disables it again.
    if(indices == null || indices.length == 0 || text == null || text.length() == 0)
      okButton_.setEnabled(false);
    else
    {
      okButton_.setEnabled(true);
      if(firstActivation_)
      {
        getRootPane().setDefaultButton(okButton_);
        firstActivation_ = false;
      }
    }
  }

  /**
   * Groups are tried in selection order, and the first primary server that finds the name wins;
   * later groups are not searched.
   */
  private boolean doSearch()
  {
    int indices[] = serverGroups_.getSelectedIndices();
    Server server;
    Connection conn;

    for(int i=0;i<indices.length;i++)
    {
      ServerGroup serverGroup = (ServerGroup)serverGroupsListModel_.elementAt(indices[i]);
      server = serverGroup.getPrimary();
      conn = null;

      String name = searchText_.getText();
      // A group without a primary server is skipped.
      if(server != null)
      {
        conn = server.lookupConnection(name);
        if(conn != null)
        {
          fixometer_.showConnection(conn);
          return true;
        }
      }
      // Not-found is reported only after the last selected group misses. With groups {A,B}, a miss
      // on A moves on to B, and a miss on B shows the dialog.
      if(conn == null && i == indices.length - 1)
      {
        JOptionPane.showMessageDialog(this,"Connection '" + name + "' Not Found","Connection Not Found",JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return false;
  }

  void jbInit() throws Exception
  {
    cancelButton_.setText("Cancel");
    okButton_.setText("OK");
    allServerGroups_.setText("All Server Groups");
    // No fixed size, so the list grows with its groups and the scroll pane can scroll.
    serverGroups_.setPreferredSize(null);
    serverGroupsScrollPane_.setPreferredSize(new Dimension(100, 150));
    searchLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
    searchLabel_.setText("Search For:");
    searchText_.setPreferredSize(new Dimension(150, 21));
    serverGroupPanel_.setBorder(new TitledBorder("Server Group Specification"));
    connectionPanel_.setBorder(new TitledBorder("Connection Specification"));
    this.setResizable(false);
    getContentPane().add(buttonPanel_, BorderLayout.SOUTH);
    buttonPanel_.add(okButton_, null);
    buttonPanel_.add(cancelButton_, null);
    getContentPane().add(mainPanel_, BorderLayout.CENTER);
    mainPanel_.add(serverGroupPanel_, null);
    serverGroupPanel_.add(allServerGroups_, null);
    serverGroupPanel_.add(serverGroupsScrollPane_, null);
    mainPanel_.add(connectionPanel_, null);
    connectionPanel_.add(searchLabel_, null);
    connectionPanel_.add(searchText_, null);
    // The list is put into the scroll pane's viewport, which makes the pane's fixed 100x150 size
    // scroll a long list.
    serverGroupsScrollPane_.getViewport().add(serverGroups_, null);
  }
}
