/*
 * Builds a modal username and password dialog, parented on the FIXometer main frame and titled
 * with the server group's string form. The constructor lays out the components through jbInit,
 * sends both buttons to actionPerformed, puts focus in the username field when the window opens,
 * and makes OK the default button so Enter submits. A caller shows the dialog, which blocks until
 * it closes, then reads isOK, getUser and getPassword. show clears the OK flag first, so a reused
 * dialog does not report an earlier OK.
 */
package com.dalnelin.fixometer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class LogonDialog extends JDialog implements ActionListener {
   private JPanel buttonPanel_ = new JPanel();
   private JButton cancelButton_ = new JButton();
   private JButton okButton_ = new JButton();
   private JPanel passwordPanel_ = new JPanel();
   private JPanel userNamePanel_ = new JPanel();
   private JPanel mainPanel_ = new JPanel();
   private JLabel userNameLabel_ = new JLabel();
   private JTextField userNameTextField_ = new JTextField();
   private JLabel passwordLabel_ = new JLabel();
   private JPasswordField passwordTextField_ = new JPasswordField();
   /**
    * Set only by the OK button; it stays false when the dialog closes through Cancel or the
    * window's own close control.
    */
   private boolean okPressed = false;

   public LogonDialog(ServerGroup serverGroup) {
      // The true argument makes the dialog modal, so show does not return to the caller until the
      // dialog is disposed or hidden.
      super(FIXometer.getInstance(), "Logon for " + serverGroup, true);
      try {
         jbInit();
         okButton_.addActionListener(this);
         cancelButton_.addActionListener(this);
         // Focus is requested once the window is open, because a request made before the dialog is
         // visible does not take effect.
         addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent we) {
               userNameTextField_.requestFocus();
            }
         });
         pack();
         setResizable(false);
         getRootPane().setDefaultButton(okButton_);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public void show() {
      okPressed = false;
      super.show();
   }

   /**
    * Both buttons close the dialog, but only OK sets the flag first, which is how isOK tells the
    * two outcomes apart.
    */
   public void actionPerformed(ActionEvent ae) {
      Object source = ae.getSource();
      if (source == okButton_) {
         okPressed = true;
      }
      dispose();
   }

   boolean isOK() {
      return okPressed;
   }

   String getUser() {
      return userNameTextField_.getText();
   }

   String getPassword() {
      return passwordTextField_.getText();
   }

   /**
    * Each label and field pair sits in its own panel, and those panels stack vertically inside the
    * titled main panel, with the button row along the bottom.
    */
   void jbInit() throws Exception {
      mainPanel_.setLayout(new BoxLayout(mainPanel_, BoxLayout.Y_AXIS));
      mainPanel_.setBorder(new TitledBorder("Security Information"));
      userNameLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
      userNameLabel_.setText("Username:");
      userNameTextField_.setPreferredSize(new Dimension(128, 21));
      passwordLabel_.setText("Password:");
      passwordLabel_.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
      passwordTextField_.setPreferredSize(new Dimension(128, 21));
      okButton_.setText("OK");
      cancelButton_.setText("Cancel");
      getContentPane().add(buttonPanel_, BorderLayout.SOUTH);
      getContentPane().add(mainPanel_, BorderLayout.CENTER);
      buttonPanel_.add(okButton_, null);
      buttonPanel_.add(cancelButton_, null);
      mainPanel_.add(userNamePanel_);
      userNamePanel_.add(userNameLabel_, null);
      userNamePanel_.add(userNameTextField_, null);
      mainPanel_.add(passwordPanel_);
      passwordPanel_.add(passwordLabel_, null);
      passwordPanel_.add(passwordTextField_, null);
   }
}
