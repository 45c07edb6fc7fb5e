/*
 * Builds the Commands menu, either as a menu-bar JMenu or as a JPopupMenu, and points every item
 * at the one ActionListener the caller supplies. The menu-bar form also gets two extra items. Up
 * to three alarm-acknowledge items can sit at its top; the add and remove alarm methods insert and
 * take these out. After each such change, checkAddAllAlarmsItem restores the separators and the
 * acknowledge-all header. customize rewrites the tail of the connection item labels to name a
 * chosen server. The alarm methods cast to JMenu, so they need the menu built with popup false.
 */
package com.dalnelin.fixometer;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class CommandsMenu
{
  /**
   * Either a JPopupMenu or a JMenu, chosen by the constructor's popup flag; getMenu hands it out
   * as a plain JComponent.
   */
  private JComponent   theMenu;

  /**
   * The four acknowledge items are fully set up in the constructor, but only the add alarm methods
   * and checkAddAllAlarmsItem put them into the menu.
   */
  private JMenuItem    acknowledgeAllAlarmsMenuItem = new JMenuItem();
  private JMenuItem    acknowledgeServerDownAlarmMenuItem = new JMenuItem();
  private JMenuItem    acknowledgeConnectionDownAlarmMenuItem = new JMenuItem();
  private JMenuItem    acknowledgeConnectionOverThresholdAlarmMenuItem = new JMenuItem();
  private JMenuItem    connectMenuItem = new JMenuItem();
  private JMenuItem    disconnectMenuItem = new JMenuItem();
  private JMenuItem    sendTestRequestMenuItem = new JMenuItem();
  private JMenuItem    sendSequenceResetMenuItem = new JMenuItem();
  private JMenuItem    resetIncomingSequenceMenuItem = new JMenuItem();
  private JMenuItem    resetOutgoingSequenceMenuItem = new JMenuItem();
  private JMenuItem    endOfDayMenuItem = new JMenuItem();
  private JMenuItem    holdMenuItem = new JMenuItem();
  private JMenuItem    releaseMenuItem = new JMenuItem();
  private JMenuItem    serviceDownMenuItem = new JMenuItem();
  private JMenuItem    serviceUpMenuItem = new JMenuItem();
  private JMenuItem    suspendMenuItem = new JMenuItem();
  private JMenuItem    resumeMenuItem = new JMenuItem();
  private JMenuItem    recoverFromLogFileMenuItem = new JMenuItem();
  private JMenuItem    executeCommandMenuItem = new JMenuItem();


  /**
   * Action command strings set on the items, so the shared listener can tell which item fired by
   * comparing ActionEvent.getActionCommand against these.
   */
  static final String  ACKNOWLEDGE_ALL_ALARMS = "ACKNOWLEDGE_ALL_ALARMS";
  static final String  ACKNOWLEDGE_SERVER_DOWN_ALARM = "ACKNOWLEDGE_SERVER_DOWN_ALARM";
  static final String  ACKNOWLEDGE_CONNECTION_DOWN_ALARM =
                                                 "ACKNOWLEDGE_CONNECTION_DOWN_ALARM";
  static final String  ACKNOWLEDGE_CONNECTION_OVER_THRESHOLD_ALARM =
                                    "ACKNOWLEDGE_CONNECTION_OVER_THRESHOLD_ALARM";
  static final String  CONNECT = "CONNECT";
  static final String  DISCONNECT = "DISCONNECT";
  static final String  SEND_TEST_REQUEST = "SEND_TEST_REQUEST";
  static final String  SEND_SEQUENCE_RESET = "SEND_SEQUENCE_RESET";
  static final String  RESET_INCOMING_SEQUENCE = "RESET_INCOMING_SEQUENCE";
  static final String  RESET_OUTGOING_SEQUENCE = "RESET_OUTGOING_SEQUENCE";
  static final String  END_OF_DAY = "END_OF_DAY";
  static final String  HOLD = "HOLD";
  static final String  RELEASE = "RELEASE";
  static final String  SERVICE_DOWN = "SERVICE_DOWN";
  static final String  SERVICE_UP = "SERVICE_UP";
  static final String  SUSPEND = "SUSPEND";
  static final String  RESUME = "RESUME";
  static final String  RECOVER_FROM_LOG_FILE = "RECOVER_FROM_LOG_FILE";
  static final String  EXECUTE_COMMAND = "EXECUTE_COMMAND";


  /**
   * Items whose labels customize rewrites: the thirteen connection commands from Connect to
   * Resume, never the acknowledge, log-file or execute items.
   */
  private Vector<JMenuItem>  itemList = new Vector<JMenuItem>();


  /**
   * The order of the add calls fixes the order the items appear in. The popup form leaves out
   * Recover From Log File and Execute Command.
   */
  CommandsMenu(boolean popup, ActionListener actionListener)
  {
    if (popup)
    {
      theMenu = new JPopupMenu();
    }
    else
    {
      theMenu = new JMenu();
      JMenu jm = (JMenu)theMenu;
      jm.setText("Commands");
      jm.setMnemonic('C');
    }

    theMenu.add(connectMenuItem);
    theMenu.add(disconnectMenuItem);
    theMenu.add(sendTestRequestMenuItem);
    theMenu.add(sendSequenceResetMenuItem);
    theMenu.add(resetIncomingSequenceMenuItem);
    theMenu.add(resetOutgoingSequenceMenuItem);
    theMenu.add(endOfDayMenuItem);
    theMenu.add(holdMenuItem);
    theMenu.add(releaseMenuItem);
    theMenu.add(serviceDownMenuItem);
    theMenu.add(serviceUpMenuItem);
    theMenu.add(suspendMenuItem);
    theMenu.add(resumeMenuItem);

    if (!popup)
    {
      theMenu.add(recoverFromLogFileMenuItem);
      theMenu.add(executeCommandMenuItem);
    }


    acknowledgeAllAlarmsMenuItem.setText("Acknowledge All Alarms");
    acknowledgeAllAlarmsMenuItem.setMnemonic('A');
    acknowledgeAllAlarmsMenuItem.setActionCommand(ACKNOWLEDGE_ALL_ALARMS);
    acknowledgeAllAlarmsMenuItem.addActionListener(actionListener);

    acknowledgeServerDownAlarmMenuItem.setText("Acknowledge Server Down Alarm");
    acknowledgeServerDownAlarmMenuItem.setActionCommand(ACKNOWLEDGE_SERVER_DOWN_ALARM);
    acknowledgeServerDownAlarmMenuItem.addActionListener(actionListener);

    acknowledgeConnectionDownAlarmMenuItem.setText(
                                              "Acknowledge Connection Down Alarm");
    acknowledgeConnectionDownAlarmMenuItem.setActionCommand(
                                              ACKNOWLEDGE_CONNECTION_DOWN_ALARM);
    acknowledgeConnectionDownAlarmMenuItem.addActionListener(actionListener);

    acknowledgeConnectionOverThresholdAlarmMenuItem.setText(
                                "Acknowledge Connection Over Threshold Alarm");
    acknowledgeConnectionOverThresholdAlarmMenuItem.setActionCommand(
                            ACKNOWLEDGE_CONNECTION_OVER_THRESHOLD_ALARM);
    acknowledgeConnectionOverThresholdAlarmMenuItem.addActionListener(actionListener);

    // The trailing "..." is the part customize later replaces with "for " and the server name.
    connectMenuItem.setText("Connect ...");
    connectMenuItem.setMnemonic('C');
    connectMenuItem.setActionCommand(CONNECT);
    connectMenuItem.addActionListener(actionListener);
    itemList.addElement(connectMenuItem);

    disconnectMenuItem.setText("Disconnect ...");
    disconnectMenuItem.setMnemonic('D');
    disconnectMenuItem.setActionCommand(DISCONNECT);
    disconnectMenuItem.addActionListener(actionListener);
    itemList.addElement(disconnectMenuItem);

    sendTestRequestMenuItem.setText("Send Test Request ...");
    sendTestRequestMenuItem.setMnemonic('T');
    sendTestRequestMenuItem.setActionCommand(SEND_TEST_REQUEST);
    sendTestRequestMenuItem.addActionListener(actionListener);
    itemList.addElement(sendTestRequestMenuItem);

    sendSequenceResetMenuItem.setText("Send Sequence Reset ...");
    sendSequenceResetMenuItem.setMnemonic('S');
    sendSequenceResetMenuItem.setActionCommand(SEND_SEQUENCE_RESET);
    sendSequenceResetMenuItem.addActionListener(actionListener);
    itemList.addElement(sendSequenceResetMenuItem);

    resetIncomingSequenceMenuItem.setText("Reset Incoming Sequence ...");
    resetIncomingSequenceMenuItem.setMnemonic('I');
    resetIncomingSequenceMenuItem.setActionCommand(RESET_INCOMING_SEQUENCE);
    resetIncomingSequenceMenuItem.addActionListener(actionListener);
    itemList.addElement(resetIncomingSequenceMenuItem);

    resetOutgoingSequenceMenuItem.setText("Reset Outgoing Sequence ...");
    resetOutgoingSequenceMenuItem.setMnemonic('O');
    resetOutgoingSequenceMenuItem.setActionCommand(RESET_OUTGOING_SEQUENCE);
    resetOutgoingSequenceMenuItem.addActionListener(actionListener);
    itemList.addElement(resetOutgoingSequenceMenuItem);

    endOfDayMenuItem.setText("Run End of Day ...");
    endOfDayMenuItem.setMnemonic('E');
    endOfDayMenuItem.setActionCommand(END_OF_DAY);
    endOfDayMenuItem.addActionListener(actionListener);
    itemList.addElement(endOfDayMenuItem);

    holdMenuItem.setText("Hold ...");
    holdMenuItem.setMnemonic('H');
    holdMenuItem.setActionCommand(HOLD);
    holdMenuItem.addActionListener(actionListener);
    itemList.addElement(holdMenuItem);

    releaseMenuItem.setText("Release ...");
    releaseMenuItem.setMnemonic('R');
    releaseMenuItem.setActionCommand(RELEASE);
    releaseMenuItem.addActionListener(actionListener);
    itemList.addElement(releaseMenuItem);

    serviceDownMenuItem.setText("Service Down ...");
    serviceDownMenuItem.setMnemonic('w');
    serviceDownMenuItem.setActionCommand(SERVICE_DOWN);
    serviceDownMenuItem.addActionListener(actionListener);
    itemList.addElement(serviceDownMenuItem);

    serviceUpMenuItem.setText("Service Up ...");
    serviceUpMenuItem.setMnemonic('U');
    serviceUpMenuItem.setActionCommand(SERVICE_UP);
    serviceUpMenuItem.addActionListener(actionListener);
    itemList.addElement(serviceUpMenuItem);

    suspendMenuItem.setText("Suspend ...");
    suspendMenuItem.setMnemonic('p');
    suspendMenuItem.setActionCommand(SUSPEND);
    suspendMenuItem.addActionListener(actionListener);
    itemList.addElement(suspendMenuItem);

    resumeMenuItem.setText("Resume ...");
    resumeMenuItem.setMnemonic('m');
    resumeMenuItem.setActionCommand(RESUME);
    resumeMenuItem.addActionListener(actionListener);
    itemList.addElement(resumeMenuItem);

    // No trailing "..." and not in itemList, so customize never changes this label.
    recoverFromLogFileMenuItem.setText("Recover From Log File");
    recoverFromLogFileMenuItem.setMnemonic('L');
    recoverFromLogFileMenuItem.setActionCommand(RECOVER_FROM_LOG_FILE);
    recoverFromLogFileMenuItem.addActionListener(actionListener);

    executeCommandMenuItem.setText("Execute Command ...");
    executeCommandMenuItem.setMnemonic('x');
    executeCommandMenuItem.setActionCommand(EXECUTE_COMMAND);
    executeCommandMenuItem.addActionListener(actionListener);
  }


  JComponent getMenu()
  {
    return theMenu;
  }


  /**
   * A new alarm goes at index 0, or at index 2 when the acknowledge-all item and its separator
   * fill indices 0 and 1, so the newest alarm is listed first under that header. Example: with no
   * alarms, this gives [server down, connect, ...], and checkAddAllAlarmsItem then adds a
   * separator at index 1.
   */
  void addServerDownAlarm()
  {
    int pos = 0;
    JMenu menu = (JMenu)theMenu;

    if (menu.getMenuComponent(0) == acknowledgeAllAlarmsMenuItem)
    {
      pos = 2;
    }

    menu.insert(acknowledgeServerDownAlarmMenuItem, pos);
    checkAddAllAlarmsItem();
  }


  /**
   * Same placement rule as addServerDownAlarm, then the same header tidy-up.
   */
  void addConnectionDownAlarm()
  {
    int pos = 0;
    JMenu menu = (JMenu)theMenu;

    if (menu.getMenuComponent(0) == acknowledgeAllAlarmsMenuItem)
    {
      pos = 2;
    }

    menu.insert(acknowledgeConnectionDownAlarmMenuItem, pos);
    checkAddAllAlarmsItem();
  }


  /**
   * Same placement rule as addServerDownAlarm, then the same header tidy-up.
   */
  void addConnectionOverThresholdAlarm()
  {
    int pos = 0;
    JMenu menu = (JMenu)theMenu;

    if (menu.getMenuComponent(0) == acknowledgeAllAlarmsMenuItem)
    {
      pos = 2;
    }

    menu.insert(acknowledgeConnectionOverThresholdAlarmMenuItem, pos);
    checkAddAllAlarmsItem();
  }


  // Keeps the separators and the "acknowledge all" item in line with the
  // number of alarm items currently shown at the top of the menu.
  void checkAddAllAlarmsItem()
  {
    // The layout enforced from the count is as follows. With no alarms there are no header lines.
    // One alarm gives [alarm, separator, commands...]. Two or more give [acknowledge all,
    // separator, alarms..., separator, commands...].
    int count = 0;
    JMenu menu = (JMenu)theMenu;

    if (menu.isMenuComponent(acknowledgeServerDownAlarmMenuItem))
    {
      ++count;
    }

    if (menu.isMenuComponent(acknowledgeConnectionDownAlarmMenuItem))
    {
      ++count;
    }

    if (menu.isMenuComponent(acknowledgeConnectionOverThresholdAlarmMenuItem))
    {
      ++count;
    }

    // Reached after the last alarm item is removed, which leaves its separator at index 0; this
    // removes it, so it relies on index 0 being that separator.
    if (count == 0)
    {
      menu.remove(0);
    }
    else if (count == 1)
    {
      // Going from none to one alarm, index 1 holds the first command item, so a separator is
      // added. Coming down from two, index 1 is already the separator that was under acknowledge
      // all.
      if (!(menu.getMenuComponent(1) instanceof JPopupMenu.Separator))
      {
        menu.insertSeparator(1);
      }
    }

    if (count >= 2)
    {
      if (!menu.isMenuComponent(acknowledgeAllAlarmsMenuItem))
      {
        // The header and its own separator go above the alarms; the separator under the alarms
        // stays where it is.
        menu.insert(acknowledgeAllAlarmsMenuItem, 0);
        menu.insertSeparator(1);
      }
    }
    else if (menu.isMenuComponent(acknowledgeAllAlarmsMenuItem))
    {
      // Dropping to one alarm: once acknowledge all is gone, its separator sits at index 0 and is
      // removed. Trace: [all, sep, SD, sep, connect] becomes [sep, SD, sep, connect], then [SD,
      // sep, connect].
      theMenu.remove(acknowledgeAllAlarmsMenuItem);
      theMenu.remove(0);
    }
  }


  /**
   * The item is removed first so that checkAddAllAlarmsItem counts only what remains and reshapes
   * the header around it.
   */
  void removeServerDownAlarm()
  {
    theMenu.remove(acknowledgeServerDownAlarmMenuItem);
    checkAddAllAlarmsItem();
  }


  void removeConnectionDownAlarm()
  {
    theMenu.remove(acknowledgeConnectionDownAlarmMenuItem);
    checkAddAllAlarmsItem();
  }


  void removeConnectionOverThresholdAlarm()
  {
    theMenu.remove(acknowledgeConnectionOverThresholdAlarmMenuItem);
    checkAddAllAlarmsItem();
  }


  void customize(ServerDetailItem conn)
  {
    // Example: "Connect ..." has "..." at index 8, so the label becomes "Connect for " plus conn's
    // text. On a later call the label has no "...", so the cut falls at "for " and only the server
    // part changes.
    String name = "for " + conn.toString();

    for (int i = 0; i < itemList.size(); i++)
    {
      JMenuItem item = itemList.elementAt(i);
      String text = item.getText();

      int index;

      // A label needs "..." or "for " somewhere in it; with neither, index stays -1 and the
      // substring call throws.
      if ((index = text.indexOf("...")) == -1)
      {
        index = text.indexOf("for ");
      }

      String newText = text.substring(0, index) + name;

      item.setText(newText);
    }
  }
}
