package com.dalnelin.fixometer;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * List model filled a batch at a time, with one event per batch. Used on the EDT only.
 */
class BulkListModel extends AbstractListModel {
    private Vector items_ = new Vector();

    public int getSize() {
        return items_.size();
    }

    public Object getElementAt(int i) {
        return items_.elementAt(i);
    }

    void clear() {
        int size = items_.size();
        items_.removeAllElements();
        if (size > 0)
            fireIntervalRemoved(this, 0, size - 1);
    }

    void addVector(Vector v) {
        int size = items_.size();
        items_.addAll(v);
        if (v.size() > 0)
            fireIntervalAdded(this, size, items_.size() - 1);
    }
}
