package com.dalnelin.fixometer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Save-as filter for a downloaded server reject file (C<yyyyMMdd>.rej).
 */
class RejFileFilter extends FileFilter
{
  public boolean accept(File f)
  {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".rej");
  }

  public String getDescription()
  {
    return "Reject Files (*.rej)";
  }
}
