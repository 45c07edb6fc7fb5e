/*
 * A split pane that keeps its divider at a fixed fraction of its size when it is resized. It
 * listens to its own resize events and to the divider's move events. Moving the divider records
 * the new fraction, and resizing the pane puts the divider back at that fraction. The fraction
 * starts at the constructor's ratio.
 */
package com.dalnelin.gui.beans;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JSplitPane;

public class TrackingSplitPane extends JSplitPane implements ComponentListener
{
   private double ratio_;
   private Component divider_;
   //---------------------------------------------------------------------------
   public TrackingSplitPane(double initialRatio)
   {
      super();
      init(initialRatio);
   }

   //---------------------------------------------------------------------------
   public TrackingSplitPane(int orientation, double initialRatio)
   {
      super(orientation);
      init(initialRatio);
   }

   //---------------------------------------------------------------------------
   public TrackingSplitPane(int orientation, boolean continuousLayout, double initialRatio)
   {
      super(orientation, continuousLayout);
      init(initialRatio);
   }

   //---------------------------------------------------------------------------
   public TrackingSplitPane(int orientation, boolean continuousLayout, Component left, Component right, double initialRatio)
   {
      super(orientation, continuousLayout, left, right);
      init(initialRatio);
   }

   //---------------------------------------------------------------------------
   public TrackingSplitPane(int orientation, Component left, Component right, double initialRatio)
   {
      super(orientation, left, right);
      init(initialRatio);
   }

   //---------------------------------------------------------------------------
   private void init(double initialRatio)
   {
      // Fraction of the pane at the divider's centre.
      ratio_ = initialRatio;
      addComponentListener(this);
   }

   //---------------------------------------------------------------------------
   @Override
public void addImpl(Component comp, Object constraints, int index)
   {
      // The divider arrives with the DIVIDER constraint; listening moves to any replacement, so
      // only the current divider's moves update the ratio.
      if (JSplitPane.DIVIDER.equals(constraints))
      {
         if (divider_ != null) { divider_.removeComponentListener(this); }
         comp.addComponentListener(this);
         divider_ = comp;
      }
      super.addImpl(comp, constraints, index);
   }

   //---------------------------------------------------------------------------
   public void componentResized(ComponentEvent ce)
   {
      // The pane also receives resize events from the divider, and those must not reposition it.
      if (ce.getSource() == this)
      {
         // Puts the divider's centre back at the stored ratio, where componentMoved measures it,
         // so the split keeps its proportion across size changes.
         int total = ((getOrientation()) == JSplitPane.HORIZONTAL_SPLIT)?
            getSize().width : getSize().height;
         // Example: horizontal, width 400, divider size 10, ratio 0.5 gives location round(200 -
         // 5) = 195.
         setDividerLocation((int)Math.round(ratio_ * total - getDividerSize() / 2.0));
      }
   }

   //---------------------------------------------------------------------------
   public void componentHidden(ComponentEvent ce)
   {
   }

   //---------------------------------------------------------------------------
   public void componentShown(ComponentEvent ce)
   {
   }

   //---------------------------------------------------------------------------
   public void componentMoved(ComponentEvent ce)
   {
      // Only divider moves count; the pane's own moves within its parent are ignored.
      if (ce.getSource() != divider_) return;
      double dividerLocation = getDividerLocation();
      double dividerSize = getDividerSize();
      int total = ((getOrientation()) == JSplitPane.HORIZONTAL_SPLIT)?
         getSize().width : getSize().height;
      // Continuing the example, (195 + 5) / 400 = 0.5, so a divider placed by a resize reads back
      // the same ratio.
      double try_ratio = (dividerLocation + dividerSize/2) / total;
      // A centre past the far edge gives a ratio above 1, which is discarded so the previous ratio
      // is kept.
      if (try_ratio > 1.0) return;
      ratio_ = try_ratio;
   }
}
