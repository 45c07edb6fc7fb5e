/*
 * Builds the results dialog's menus, File with Print, Export and Close, View with Refresh and
 * Options with Grid Preferences, and registers itself as the one listener for every item.
 * actionPerformed maps each item to a ResultsDialog call, except Grid Preferences, which goes to
 * FIXometer. The dialog switches Print, Export and Refresh on and off through the enable methods.
 */
package com.dalnelin.fixometer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Menu bar of the results dialog and single listener for all of its items.
 */
class ResultsDialogMenuBar extends JMenuBar implements ActionListener {
    /**
     * The dialog all five items act on, fixed by the constructor.
     */
    private ResultsDialog resultsDialog_;

    private JMenu fileMenu = new JMenu();
    private JMenu viewMenu = new JMenu();
    private JMenu optionsMenu = new JMenu();
    private JMenuItem printMenuItem = new JMenuItem();
    private JMenuItem exportMenuItem = new JMenuItem();
    private JMenuItem closeMenuItem = new JMenuItem();
    private JMenuItem refreshMenuItem = new JMenuItem();
    private JMenuItem gridPreferencesMenuItem = new JMenuItem();

    /**
     * Each menu is added to the bar, then filled; every mnemonic letter is distinct within its
     * menu.
     */
    ResultsDialogMenuBar(ResultsDialog resultsDialog) {
        resultsDialog_ = resultsDialog;
        this.add(fileMenu);
        this.add(viewMenu);
        this.add(optionsMenu);

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        fileMenu.add(printMenuItem);
        fileMenu.add(exportMenuItem);
        fileMenu.add(new JSeparator());
        fileMenu.add(closeMenuItem);

        printMenuItem.setMnemonic('P');
        printMenuItem.setText("Print ...");
        printMenuItem.addActionListener(this);

        exportMenuItem.setMnemonic('E');
        exportMenuItem.setText("Export ...");
        exportMenuItem.addActionListener(this);

        closeMenuItem.setMnemonic('C');
        closeMenuItem.setText("Close");
        closeMenuItem.addActionListener(this);

        viewMenu.setMnemonic('V');
        viewMenu.setText("View");
        viewMenu.add(refreshMenuItem);

        refreshMenuItem.setMnemonic('R');
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.addActionListener(this);

        optionsMenu.setMnemonic('O');
        optionsMenu.setText("Options");
        optionsMenu.add(gridPreferencesMenuItem);

        gridPreferencesMenuItem.setMnemonic('G');
        gridPreferencesMenuItem.setText("Grid Preferences ...");
        gridPreferencesMenuItem.addActionListener(this);
    }

    /**
     * Close and Grid Preferences have no such switch and are never disabled here.
     */
    void enablePrint(boolean enable) {
        printMenuItem.setEnabled(enable);
    }

    void enableExport(boolean enable) {
        exportMenuItem.setEnabled(enable);
    }

    void enableRefresh(boolean enable) {
        refreshMenuItem.setEnabled(enable);
    }

    /**
     * Sources are matched by reference, so an event from any component other than the five items
     * falls through and does nothing.
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        if (source == printMenuItem) {
            resultsDialog_.print();
        } else if (source == exportMenuItem) {
            resultsDialog_.export();
        } else if (source == closeMenuItem) {
            resultsDialog_.close();
        } else if (source == refreshMenuItem) {
            // Off until the load ends, so two loads never run at once.
            enableRefresh(false);
            resultsDialog_.getResultsAndDisplay();
        } else if (source == gridPreferencesMenuItem) {
            // Grid Preferences goes through FIXometer.getInstance(), handing it the dialog's
            // GridInfo rather than acting on the dialog.
            FIXometer.getInstance().launchGridPreferencesDialog(resultsDialog_.getGridInfo());
        }
    }
}
