/*
 * Lets the user view and toggle the security logon of each server group that enforces
 * entitlements, in a modal dialog. The group list is filtered once in the constructor, and each
 * table read asks the group for its live logon state, so firing a data change after a toggle shows
 * the new status. Change Status is enabled only while a row is selected. On a logged-on group it
 * logs off and confirms with a message; otherwise it calls checkSecurity(false). The status
 * renderer looks up the row's group before drawing so it can name the logged-on user.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class SecurityLogonAdministrationDialog extends JavelinDialog implements
        ActionListener, ListSelectionListener
{
    private JPanel buttonPanel_ = new JPanel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTable jTable1 = new JTable();
    private JButton dismissButton_ = new JButton("Dismiss");
    private JButton changeStatusButton_ = new JButton("Change Status");
    private ServerGroupList serverGroupList_;
    /**
     * Only the groups enforcing entitlements, in the order getServerGroups returned them; table
     * row r is element r.
     */
    private Vector serverGroups_;

    public SecurityLogonAdministrationDialog(ServerGroupList serverGroupList)
    {
        super(FIXometer.getInstance(), "Security Logon Administration", true);

        serverGroupList_ = serverGroupList;

        serverGroups_ = new Vector();

        Vector allServerGroups = serverGroupList.getServerGroups();

        for (int i = 0; i < allServerGroups.size(); i++)
        {
            ServerGroup serverGroup = (ServerGroup) allServerGroups.
                                      elementAt(i);

            // Groups that do not enforce entitlements get no row, so they cannot be logged on or
            // off here.
            if (serverGroup.isEnforcingEntitlements())
            {
                serverGroups_.addElement(serverGroup);
            }
        }

        setupTable();

        // Listeners and packing happen only if the layout is built; a failure is printed and the
        // dialog is left as far as it got.
        try
        {
            jbInit();
            changeStatusButton_.addActionListener(this);
            dismissButton_.addActionListener(this);
            pack();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void setupTable()
    {
        jTable1.setModel(new SecurityTableModel());
        // Column 1 reports Boolean.class, so this renderer draws the status column; column 0 has
        // no renderer of its own and falls back to the table's default.
        jTable1.setDefaultRenderer(Boolean.class,
                                   new SecurityLogonStatusRenderer());

        jTable1.getSelectionModel().addListSelectionListener(this);
    }

    private class SecurityLogonStatusRenderer extends DefaultTableCellRenderer
    {
        private ServerGroup currentServerGroup_;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            // Stored before the superclass call, because that call invokes setValue, which needs
            // the row's group to name the user. The view row goes straight to the model, so view
            // and model rows must match.
            currentServerGroup_ = (ServerGroup)
                                  jTable1.getModel().getValueAt(row, 0);

            return (super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column));
        }

        public void setValue(Object value)
        {
            if ( ( (Boolean) value).booleanValue())
            {
                setText("Logged On As " + currentServerGroup_.getCurrentUser());
            }
            else
            {
                setText("Not Logged On");
            }
        }
    }

    private class SecurityTableModel extends AbstractTableModel
    {
        /**
         * Column 0 returns the group itself and any other column its logon flag, read fresh on
         * each call.
         */
        public Object getValueAt(int r, int c)
        {
            ServerGroup serverGroup = (ServerGroup)
                                      serverGroups_.elementAt(r);

            if (c == 0)
            {
                return (serverGroup);
            }
            else
            {
                return (new Boolean(serverGroup.isLoggedOn()));
            }
        }

        public int getRowCount()
        {
            return (serverGroups_.size());
        }

        public int getColumnCount()
        {
            return (2);
        }

        public Class getColumnClass(int c)
        {
            switch (c)
            {
                case 0:
                    return (ServerGroup.class);
                case 1:
                    return (Boolean.class);
                default:
                    return (Object.class);
            }
        }

        public String getColumnName(int c)
        {
            switch (c)
            {
                case 0:
                    return ("Server Group");
                case 1:
                    return ("Security Logon Status");
                default:
                    return ("");
            }
        }
    }

    void jbInit() throws Exception
    {
        getContentPane().add(buttonPanel_, BorderLayout.SOUTH);
        buttonPanel_.add(changeStatusButton_);
        // Disabled until valueChanged sees a selected row.
        changeStatusButton_.setEnabled(false);
        buttonPanel_.add(dismissButton_);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.setPreferredSize(new Dimension(350, 200));
        jScrollPane1.getViewport().add(jTable1);
    }

    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();

        if (source == dismissButton_)
        {
            dispose();
        }
        else if (source == changeStatusButton_)
        {
            // The button is enabled only with a selection, so row is expected to be at least 0.
            int row = jTable1.getSelectedRow();
            ServerGroup serverGroup = (ServerGroup)
                                      serverGroups_.elementAt(row);

            if (serverGroup.isLoggedOn())
            {
                // Read before logOff so the confirmation can still name the user who was logged
                // on.
                String currentUser = serverGroup.getCurrentUser();

                serverGroup.logOff();

                JOptionPane.showMessageDialog(this,
                                              currentUser + " Logged Off Of " +
                                              serverGroup.getName(),
                                              "Log Off Confirmation", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                serverGroup.checkSecurity(false);
            }

            ( (AbstractTableModel) jTable1.getModel()).fireTableDataChanged();
        }
    }

    public void valueChanged(ListSelectionEvent lse)
    {
        int[] rows = jTable1.getSelectedRows();

        // Enables Change Status whenever at least one row is selected and disables it when none
        // is.
        changeStatusButton_.setEnabled(rows.length > 0);
    }
}
