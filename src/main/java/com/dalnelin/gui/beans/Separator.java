/*
 * A panel that draws a line across the middle half of its width at mid-height; width 200 gives x
 * from 50 to 150.
 */
package com.dalnelin.gui.beans;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class Separator extends JPanel
{
   @Override
public void paint(Graphics g)
   {
      super.paint(g);
      Dimension size = getSize();
      int width = (int)(size.width * .5);
      int offset = (size.width - width)/2;
      g.drawLine(offset, size.height/2, size.width-offset, size.height/2);
   }
}
