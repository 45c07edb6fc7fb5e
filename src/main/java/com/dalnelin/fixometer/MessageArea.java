/*
 * Shows a scrolling log of messages. Each line starts with a coloured icon for its kind (info,
 * warning, error, status change) and, when a server is given, a time and server-name stamp. The
 * most recently built instance is kept in a static field for getInstance. The show methods build
 * the stamped text on the calling thread, then pass the document changes to the event dispatch
 * thread through invokeLater. The inner text pane has a popup menu that clears all text or only
 * the current selection.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.Icons;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

class MessageArea extends JScrollPane {

   /**
    * The message kinds; showMsg switches on them to choose the icon placed in front of the text.
    */
   private static final int INFO_MESSAGE=0, WARNING_MESSAGE=1,
      ERROR_MESSAGE=2, STATUS_CHANGE_MESSAGE=3;

   /**
    * The green, yellow, red and blue ball icons mark info, warning, error and status-change
    * messages, in the order of the message kinds.
    */
   private ImageIcon infoIcon_ =
      Icons.getIconFromFileOnPath("/icons/green-ball.gif");
   private ImageIcon warningIcon_ =
      Icons.getIconFromFileOnPath("/icons/yellow-ball.gif");
   private ImageIcon errorIcon_ =
      Icons.getIconFromFileOnPath("/icons/red-ball.gif");
   private ImageIcon statusChangeIcon_ =
      Icons.getIconFromFileOnPath("/icons/blue-ball.gif");

   /**
    * Shows its own popup menu in place of the default mouse handling, and acts as the listener for
    * both clear items.
    */
   private class TextPane extends JTextPane implements ActionListener {
      // To allow for clearing of messages.
      private JPopupMenu popup_ = new JPopupMenu();
      private JMenuItem clearAll_ = new JMenuItem();
      private JMenuItem clearSelection_ = new JMenuItem();

      TextPane() {
         popup_.add(clearAll_);
         popup_.add(clearSelection_);
         clearAll_.setText("Clear All");
         clearAll_.addActionListener(this);
         clearSelection_.setText("Clear Selection");
         clearSelection_.addActionListener(this);
      }

      public void actionPerformed(ActionEvent ae) {
         if (ae.getSource() == clearAll_) {
            setText("");
         } else {
            // With no selection, start equals end, so the remove deletes nothing.
            int start = getSelectionStart();
            int end   = getSelectionEnd();
            Document doc = getDocument();
            try {
               doc.remove(start, end-start);
            } catch (javax.swing.text.BadLocationException ble) {
               ble.printStackTrace();
            }
         }
      }

      public void processMouseEvent(MouseEvent me) {
         // A popup-trigger event opens the popup and does not reach the pane's normal mouse
         // handling; every other mouse event passes through.
         if (me.isPopupTrigger()) {
            popup_.show(this, me.getX(), me.getY());
         } else {
            super.processMouseEvent(me);
         }
      }
   }

   private JTextPane textArea_ = new TextPane();
   /**
    * Replaced by every constructor call, so getInstance returns the latest instance, or null
    * before any has been built.
    */
   private static MessageArea theInstance_ = null;
   private JScrollBar sb;
   private DateFormat df = DateFormat.getTimeInstance();

   static MessageArea getInstance() {
      return theInstance_;
   }

   MessageArea() {
      sb = getVerticalScrollBar();
      theInstance_ = this;
      textArea_.setOpaque(false);
      textArea_.setSelectedTextColor(Color.black);
      // Read-only for the user; showMsg makes it editable only for the moment it takes to insert
      // the icon.
      textArea_.setEditable(false);
      getViewport().add(textArea_);
   }

   void showInfo(Server server, final String msg) {
      showMsg(server, msg, INFO_MESSAGE);
   }

   public void showWarning(Server server, final String msg) {
      showMsg(server, msg, WARNING_MESSAGE);
   }

   public void showError(final Server server, final String msg) {
      showMsg(server, msg, ERROR_MESSAGE);
   }

   public void showStatusChange(final Server server, final String msg) {
      showMsg(server, msg, STATUS_CHANGE_MESSAGE);
   }

   private void showMsg(Server server, final String msg,
    final int message_type) {
      String serverStamp = "";
      // A null server gives a message with no time or server stamp.
      if (server != null) {
         // The show methods may run on several threads at once, and a DateFormat is not thread-safe.
         synchronized (df) {
            serverStamp = df.format(new Date()) + " [" + server.getName() + "]: ";
         }
      }
      String stampedMsg = serverStamp + msg;
      final Document doc = textArea_.getDocument();
      stampedMsg += "\n";
      final String finalMsg = stampedMsg;
      // Selection and document changes run on the event dispatch thread, and messages appear in
      // the order their tasks were queued.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
             // Collapsing the selection to the end of the document makes insertIcon add the icon
             // after the existing text instead of replacing a selection the user has made.
             textArea_.setSelectionStart(doc.getLength());
             textArea_.setSelectionEnd(doc.getLength());
             // insertIcon does nothing while the pane is not editable, so editing is switched on
             // around the insert and off again right after.
             textArea_.setEditable(true);
            switch (message_type) {
            case INFO_MESSAGE:
               textArea_.insertIcon(infoIcon_);
               break;
            case WARNING_MESSAGE:
               textArea_.insertIcon(warningIcon_);
               break;
            case ERROR_MESSAGE:
               textArea_.insertIcon(errorIcon_);
               break;
            case STATUS_CHANGE_MESSAGE:
               textArea_.insertIcon(statusChangeIcon_);
               break;
            }
             textArea_.setEditable(false);
            try {
               // The text goes straight into the document, which does not check the editable flag,
               // and lands right after the icon because both are placed at the end.
               doc.insertString(doc.getLength(), finalMsg, null);
            } catch (javax.swing.text.BadLocationException ble) {
               ble.printStackTrace();
            }
         }
      });
   }
}
