// Stand-in for the maker's configurator library: the file chooser filter for .ini files.
package com.dalnelin.configurator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * All instances are equal, so adding one and then setting another leaves a single entry in the
 * chooser's filter list.
 */
public class IniFileFilter extends FileFilter {
    public IniFileFilter() {
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".ini");
    }

    public String getDescription() {
        return "Configuration Files (*.ini)";
    }

    public boolean equals(Object o) {
        return o instanceof IniFileFilter;
    }

    public int hashCode() {
        return IniFileFilter.class.hashCode();
    }
}
