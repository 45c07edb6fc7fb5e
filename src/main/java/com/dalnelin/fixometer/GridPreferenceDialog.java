/*
 * A modal dialog for choosing which columns of a GridInfo are displayed. show rebuilds one
 * checkbox per column, ticks it from the current flags and opens the dialog. OK writes the ticks
 * back through setColumnDisplayValues, which notifies the GridInfo's listeners. Cancel only hides
 * the dialog.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

class GridPreferenceDialog extends JavelinDialog implements ActionListener
{
  private FIXometer fixometer_;
  private GridInfo gridInfo_;

  private JPanel mainPanel_ = new JPanel();
  private JCheckBox[] boxes_;

  private JPanel buttonPanel_ = new JPanel();
  private JButton okButton_ = new JButton("OK");
  private JButton cancelButton_ = new JButton("Cancel");

  GridPreferenceDialog(FIXometer fixometer)
  {
    super(fixometer,"Grid Preferences",true);
    fixometer_ = fixometer;
    setupGUI();
  }

  void show(GridInfo gridInfo)
  {
    gridInfo_ = gridInfo;

    // Clearing the panel keeps a reused dialog from showing the previous grid's boxes.
    mainPanel_.removeAll();

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;

    int numColumns = gridInfo_.getColumnCount();
    boxes_ = new JCheckBox[numColumns];

    for(int i=0;i<numColumns;i++)
    {
      boxes_[i] = new JCheckBox(gridInfo.getName(i));
      // Boxes fill down columns of numColumns/2 rows. With 6 columns, boxes 0-2 go in gridx 0 and
      // boxes 3-5 in gridx 1; with 7, box 6 lands at gridx 2, gridy 0.
      gbc.gridx = i / (numColumns/2);
      gbc.gridy = i % (numColumns/2);

      // The left column gets a 5-pixel left inset, and every other column a 5-pixel right inset.
      if(gbc.gridx == 0)
        gbc.insets = new Insets(0,5,0,0);
      else
        gbc.insets = new Insets(0,0,0,5);

      mainPanel_.add(boxes_[i],gbc);
    }

    for(int i=0;i<gridInfo.getColumnCount();i++)
      boxes_[i].setSelected(gridInfo.getDisplayed(i));

    // pack sizes the dialog to the newly built boxes before it opens.
    this.pack();

    super.show();
  }

  private void setupGUI()
  {
    mainPanel_.setLayout(new GridBagLayout());
    mainPanel_.setBorder(BorderFactory.createLineBorder(Color.black));

    buttonPanel_.setLayout(new FlowLayout());

    okButton_.addActionListener(this);
    cancelButton_.addActionListener(this);

    buttonPanel_.add(okButton_);
    buttonPanel_.add(cancelButton_);

    ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    getContentPane().add(mainPanel_,BorderLayout.CENTER);
    getContentPane().add(buttonPanel_,BorderLayout.SOUTH);
  }

  public void actionPerformed(ActionEvent ae)
  {
    try
    {
      // Cancel returns early, but the finally block still hides the dialog, so the flags stay as
      // they were.
      if(ae.getSource() == cancelButton_)
        return;

      // There is one value per box, which matches getColumnCount when show built the boxes.
      boolean vals[] = new boolean[boxes_.length];
      for(int i=0;i<boxes_.length;i++)
        vals[i] = boxes_[i].isSelected();

      gridInfo_.setColumnDisplayValues(vals);
    }
    finally
    {
      this.setVisible(false);
    }
  }
}
