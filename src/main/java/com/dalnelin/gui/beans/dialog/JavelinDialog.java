package com.dalnelin.gui.beans.dialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Dialog that shows itself centred on its owner and always has a font.
 */
public class JavelinDialog extends JDialog
{
   //---------------------------------------------------------------------------
   public JavelinDialog(Frame owner, String title, boolean modal)
   {
      super(owner, title, modal);
      init();
   }

   //---------------------------------------------------------------------------
   public JavelinDialog(Dialog owner, String title, boolean modal)
   {
      super(owner, title, modal);
      init();
   }

   //---------------------------------------------------------------------------
   private void init()
   {
      // A dialog whose owner has no peer yet has no font, and subclasses read it in their field
      // initialisers.
      if (getFont() == null) setFont(UIManager.getFont("Label.font"));
   }

   //---------------------------------------------------------------------------
   @Override
public void show()
   {
      // setVisible(true) ends up here too. Subclasses pack after the constructor, so the dialog
      // is centred each time it is shown rather than once.
      if (!isVisible()) setLocationRelativeTo(getOwner());
      super.show();
   }
}
