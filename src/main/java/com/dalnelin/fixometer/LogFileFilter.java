package com.dalnelin.fixometer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Save-as filter for a downloaded server log file (C<yyyyMMdd>.log).
 */
class LogFileFilter extends FileFilter
{
  public boolean accept(File f)
  {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".log");
  }

  public String getDescription()
  {
    return "Log Files (*.log)";
  }
}
