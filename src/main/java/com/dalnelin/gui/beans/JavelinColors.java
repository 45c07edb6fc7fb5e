/*
 * Two shared colours, each given as red, green and blue components.
 */
package com.dalnelin.gui.beans;

import java.awt.Color;

public class JavelinColors
{
   public static final Color beige = new Color(214,211,181);
   public static final Color orange = new Color(255,101,0);
}
