package com.dalnelin.gui.beans;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Borderless window showing an image in the middle of the screen while the program starts.
 */
public class SplashScreen extends JWindow
{
   //---------------------------------------------------------------------------
   public SplashScreen(String imageFileSpec)
   {
      // A missing image leaves an empty label, so starting the program never fails here.
      JLabel label = new JLabel(Icons.getIconFromFileOnPath(imageFileSpec));
      label.setBorder(BorderFactory.createLineBorder(Color.black));
      getContentPane().add(label, BorderLayout.CENTER);
      pack();
      setLocationRelativeTo(null);
   }
}
