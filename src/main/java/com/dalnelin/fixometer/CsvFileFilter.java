/*
 * Lets a file chooser show only folders and .csv files, ignoring letter case.
 */
package com.dalnelin.fixometer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Save-as filter for the exported results (Messages<n>.csv).
 */
class CsvFileFilter extends FileFilter
{
  public boolean accept(File f)
  {
    // Folders pass so the chooser can still browse.
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
  }

  public String getDescription()
  {
    return "Comma Separated Files (*.csv)";
  }
}
