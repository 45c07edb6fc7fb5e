package com.dalnelin.gui.beans.singleRowTabbedPane;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane that keeps all its tabs on one row and scrolls them when they do not fit.
 */
public class SingleRowTabbedPane extends JTabbedPane
{
   //---------------------------------------------------------------------------
   public SingleRowTabbedPane(int ignored1, int ignored2)
   {
      // The two values of the old signature change nothing. They are not a tab placement and
      // layout policy (JTabbedPane rejects a policy of 4); callers set the placement themselves.
      super(TOP, SCROLL_TAB_LAYOUT);
   }
}
