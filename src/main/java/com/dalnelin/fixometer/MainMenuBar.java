/*
 * Builds the application's menu bar (File, View, Options, a commands menu and Help) and handles
 * every menu action in one actionPerformed. Events are matched first by action command string,
 * which maps to alarm acknowledgements or to the shared CommandDialog with a per-command title,
 * command name, button label and optional numeric prompt. Events with no matching string are
 * matched by the identity of their source item, and call back into the FIXometer instance or
 * switch the static alarm and email settings. The alarm add and remove methods only forward to the
 * commands menu. The Options check boxes are reloaded from the static settings each time that menu
 * opens.
 */
package com.dalnelin.fixometer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class MainMenuBar extends JMenuBar implements ActionListener {
    /**
     * Target of every File, View, Options and Help action except the two check boxes, which write
     * static settings instead.
     */
    private FIXometer fixometer_;

    private JMenu fileMenu = new JMenu();
    private JMenu viewMenu = new JMenu();
    private JMenu optionsMenu = new JMenu();
    private JMenu helpMenu = new JMenu();
    /**
     * Given this bar as its second argument, and its menu is placed between Options and Help; the
     * alarm methods below only forward to it.
     */
    private CommandsMenu commandsMenu = new CommandsMenu(false, this);
    private JMenu serverConfigurationMenu = new JMenu();
    private JMenuItem downloadLogFileMenuItem = new JMenuItem();
    private JMenuItem securityLogonMenuItem = new JMenuItem();
    private JMenuItem exitMenuItem = new JMenuItem();
    private JMenuItem downloadFromServerMenuItem = new JMenuItem();
    private JMenuItem openConfigurationFileMenuItem = new JMenuItem();
    private JMenuItem findConnectionMenuItem = new JMenuItem();
    private JMenuItem aboutMenuItem = new JMenuItem();
    private JCheckBoxMenuItem audibleAlarmMenuItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem emailNotificationMenuItem = new JCheckBoxMenuItem();
    private JMenuItem sessionGridPreferencesMenuItem = new JMenuItem();
    private JMenuItem middlewareGridPreferencesMenuItem = new JMenuItem();
    private JMenuItem queueGridPreferencesMenuItem = new JMenuItem();
    private JMenuItem appiaThreadGridPreferencesMenuItem = new JMenuItem();
    /**
     * One dialog is reused for all the command actions, and each show call passes its own title,
     * command, labels and prompt.
     */
    private CommandDialog commandDialog_;

    MainMenuBar(FIXometer fixometer) {
        fixometer_ = fixometer;
        // Created before any listener is added, so it exists by the time the first action event
        // arrives.
        commandDialog_ = new CommandDialog(fixometer);
        this.add(fileMenu);
        this.add(viewMenu);
        this.add(optionsMenu);
        // The order of these add calls sets the left-to-right order of the menus on the bar.
        this.add(commandsMenu.getMenu());
        this.add(helpMenu);

        fileMenu.setHorizontalTextPosition(SwingConstants.LEFT);
        fileMenu.setMargin(new Insets(0, 0, 0, 0));
        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        fileMenu.add(serverConfigurationMenu);
        fileMenu.add(downloadLogFileMenuItem);
        fileMenu.add(securityLogonMenuItem);
        fileMenu.add(exitMenuItem);

        serverConfigurationMenu.setMnemonic('C');
        serverConfigurationMenu.setText("Server Configuration");
        serverConfigurationMenu.add(downloadFromServerMenuItem);
        serverConfigurationMenu.add(openConfigurationFileMenuItem);

        downloadFromServerMenuItem.setMnemonic('D');
        downloadFromServerMenuItem.setText("Download from server ...");
        downloadFromServerMenuItem.addActionListener(this);

        openConfigurationFileMenuItem.setMnemonic('O');
        openConfigurationFileMenuItem.setText("Open configuration file ...");
        openConfigurationFileMenuItem.addActionListener(this);

        // Shares the mnemonic D with the download item in the Server Configuration submenu, but
        // each mnemonic works only inside the menu that holds its item.
        downloadLogFileMenuItem.setMnemonic('D');
        downloadLogFileMenuItem.setText("Download log file ...");
        downloadLogFileMenuItem.addActionListener(this);
        securityLogonMenuItem.setMnemonic('S');
        securityLogonMenuItem.setText("Security Logons ...");
        securityLogonMenuItem.addActionListener(this);

        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(this);

        viewMenu.setMargin(new Insets(0, 0, 0, 0));
        viewMenu.setMnemonic('V');
        viewMenu.setText("View");
        viewMenu.add(findConnectionMenuItem);

        findConnectionMenuItem.setMnemonic('C');
        findConnectionMenuItem.setText("Find Connection ...");
        findConnectionMenuItem.addActionListener(this);

        optionsMenu.setMnemonic('O');
        optionsMenu.setText("Options");
        optionsMenu.add(audibleAlarmMenuItem);
        optionsMenu.add(emailNotificationMenuItem);
        // The separator sets the two on/off options apart from the four grid-preference items
        // below it.
        optionsMenu.add(new JSeparator());        
        optionsMenu.add(sessionGridPreferencesMenuItem);
        optionsMenu.add(middlewareGridPreferencesMenuItem);
        optionsMenu.add(queueGridPreferencesMenuItem);
        optionsMenu.add(appiaThreadGridPreferencesMenuItem);
        // Each time the menu opens, the check boxes are set from the current static values, so
        // changes made elsewhere are shown; a click then writes back through actionPerformed.
        optionsMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent me) {}
            public void menuDeselected(MenuEvent me) {}
            public void menuSelected(MenuEvent me) {
                audibleAlarmMenuItem.setSelected(Alarm.getUseAlarm());
                emailNotificationMenuItem.setSelected(EmailManager.getUseEmailNotification());
            }
        });

        audibleAlarmMenuItem.setText("Use Audible Alarm");
        audibleAlarmMenuItem.setMnemonic('A');
        audibleAlarmMenuItem.addActionListener(this);

        emailNotificationMenuItem.setText("Use Email Notification");
        emailNotificationMenuItem.setMnemonic('E');
        emailNotificationMenuItem.addActionListener(this);

        sessionGridPreferencesMenuItem.setText("Session Detail Grid Preferences ...");
        sessionGridPreferencesMenuItem.setMnemonic('S');
        sessionGridPreferencesMenuItem.addActionListener(this);

        middlewareGridPreferencesMenuItem.setText("Middleware Detail Grid Preferences ...");
        middlewareGridPreferencesMenuItem.setMnemonic('M');
        middlewareGridPreferencesMenuItem.addActionListener(this);

        queueGridPreferencesMenuItem.setText("Queue Detail Grid Preferences ...");
        queueGridPreferencesMenuItem.setMnemonic('Q');
        queueGridPreferencesMenuItem.addActionListener(this);

        appiaThreadGridPreferencesMenuItem.setText("Thread Detail Grid Preferences ...");
        appiaThreadGridPreferencesMenuItem.setMnemonic('T');
        appiaThreadGridPreferencesMenuItem.addActionListener(this);

        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");
        helpMenu.add(aboutMenuItem);

        aboutMenuItem.setMnemonic('A');
        aboutMenuItem.setText("About FIXometer ...");
        aboutMenuItem.addActionListener(this);
    }

    /**
     * These six methods only delegate, so callers can change the commands menu's alarm entries
     * without holding a reference to it.
     */
    void addServerDownAlarm() {
        commandsMenu.addServerDownAlarm();
    }

    void addConnectionDownAlarm() {
        commandsMenu.addConnectionDownAlarm();
    }

    void addConnectionOverThresholdAlarm() {
        commandsMenu.addConnectionOverThresholdAlarm();
    }

    void removeServerDownAlarm() {
        commandsMenu.removeServerDownAlarm();
    }

    void removeConnectionDownAlarm() {
        commandsMenu.removeConnectionDownAlarm();
    }

    void removeConnectionOverThresholdAlarm() {
        commandsMenu.removeConnectionOverThresholdAlarm();
    }

    /**
     * The source is cast to JMenuItem, so only menu items may send events here. String matches are
     * tested first; an item whose command matches none of them, such as the File or Help items,
     * falls through to the identity checks further down.
     */
    public void actionPerformed(ActionEvent ae) {
        JMenuItem jmi = (JMenuItem) ae.getSource();
        String command = ae.getActionCommand();
        // Acknowledges the three static alarms in turn, which is the same as choosing the three
        // single acknowledge items one after another.
        if (command.equals("ACKNOWLEDGE_ALL_ALARMS")) {
            Alarm.serverDownAlarm_.doAlarmButton();
            Alarm.connectionDownAlarm_.doAlarmButton();
            Alarm.connectionOverThresholdAlarm_.doAlarmButton();
        } else if (command.equals("ACKNOWLEDGE_SERVER_DOWN_ALARM")) {
            Alarm.serverDownAlarm_.doAlarmButton();
        } else if (command.equals("ACKNOWLEDGE_CONNECTION_DOWN_ALARM")) {
            Alarm.connectionDownAlarm_.doAlarmButton();
        } else if (command.equals("ACKNOWLEDGE_CONNECTION_OVER_THRESHOLD_ALARM")) {
            Alarm.connectionOverThresholdAlarm_.doAlarmButton();
        } else if (command.equals("CONNECT")) {
            // The show arguments are the dialog title, the command name, the button label, a flag,
            // and an optional prompt label with its starting value. Commands without a prompt pass
            // null for both of the last two. The flag is true for every command here except
            // RECOVER_FROM_LOG_FILE and EXECUTE_COMMAND.
            commandDialog_.show("Establish Connection", "Connect", "Connect", true, null, null);
        } else if (command.equals("DISCONNECT")) {
            commandDialog_.show("Terminate Connection", "Disconnect", "Disconnect", true, null, null);
        } else if (command.equals("SEND_TEST_REQUEST")) {
            commandDialog_.show("Send Test Request", "TestRequest", "OK", true, null, null);
        } else if (command.equals("SEND_SEQUENCE_RESET")) {
            // The three sequence-number commands add a numeric prompt that starts at 1.
            commandDialog_.show("Sequence Reset Request", "SequenceReset", "Send", true, "New Sequence #:", new Integer(1));
        } else if (command.equals("RESET_INCOMING_SEQUENCE")) {
            commandDialog_.show("Reset Incoming Sequence", "ResetIncoming", "Reset", true, "New Expected Incoming Sequence #:", new Integer(1));
        } else if (command.equals("RESET_OUTGOING_SEQUENCE")) {
            commandDialog_.show("Reset Outgoing Sequence", "ResetOutgoing", "Reset", true, "New Expected Outgoing Sequence #:", new Integer(1));
        } else if (command.equals("END_OF_DAY")) {
            commandDialog_.show("End Of Day", "EOD", "Run", true, null, null);
        } else if (command.equals("HOLD")) {
            commandDialog_.show("Hold", "Hold", "Hold", true, null, null);
        } else if (command.equals("RELEASE")) {
            commandDialog_.show("Release", "Release", "Release", true, null, null);
        } else if (command.equals("SERVICE_DOWN")) {
            commandDialog_.show("Service Down", "ServiceDown", "Service Down", true, null, null);
        } else if (command.equals("SERVICE_UP")) {
            commandDialog_.show("Service Up", "ServiceUp", "Service Up", true, null, null);
        } else if (command.equals("SUSPEND")) {
            commandDialog_.show("Suspend", "Suspend", "Suspend", true, null, null);
        } else if (command.equals("RESUME")) {
            commandDialog_.show("Resume", "Resume", "Resume", true, null, null);
        } else if (command.equals("RECOVER_FROM_LOG_FILE")) {
            commandDialog_.show("Recover From Log File", "RecoverFromLogFile", "Recover", false, null, null);
        } else if (command.equals("EXECUTE_COMMAND")) {
            // Prompts for the command text but passes null as the starting value, unlike the
            // sequence commands, which start at 1.
            commandDialog_.show("Execute Command", "ExecuteCommand", "Execute", false, "Command To Execute", null);
        } else if (jmi == downloadFromServerMenuItem) {
            fixometer_.launchDownloadFromServerDialog();
        } else if (jmi == openConfigurationFileMenuItem) {
            fixometer_.openConfigurationFile();
        } else if (jmi == downloadLogFileMenuItem) {
            fixometer_.launchDownloadLogFileDialog();
        } else if (jmi == securityLogonMenuItem) {
            fixometer_.launchSecurityLogonAdministrationDialog();
        } else if (jmi == exitMenuItem) {
            fixometer_.exit();
        } else if (jmi == findConnectionMenuItem) {
            fixometer_.launchFindConnectionDialog();
        } else if (jmi == audibleAlarmMenuItem) {
            // The check box has already changed its own state when the event arrives, so
            // isSelected gives the value the user just chose.
            Alarm.setUseAlarm(audibleAlarmMenuItem.isSelected());
        } else if (jmi == emailNotificationMenuItem) {
            EmailManager.setUseEmailNotification(emailNotificationMenuItem.isSelected());
        } else if (jmi == sessionGridPreferencesMenuItem) {
            // Each grid item passes the grid info of its own detail view to the one shared
            // preferences dialog.
            fixometer_.launchGridPreferencesDialog(fixometer_.getSessionDetail().getGridInfo());
        } else if (jmi == middlewareGridPreferencesMenuItem) {
            fixometer_.launchGridPreferencesDialog(fixometer_.getMiddlewareDetail().getGridInfo());
        } else if (jmi == queueGridPreferencesMenuItem) {
            fixometer_.launchGridPreferencesDialog(fixometer_.getQueueDetail().getGridInfo());
        } else if (jmi == appiaThreadGridPreferencesMenuItem) {
            fixometer_.launchGridPreferencesDialog(fixometer_.getAppiaThreadDetail().getGridInfo());
        } else if (jmi == aboutMenuItem) {
            fixometer_.about();
        }
    }
}
