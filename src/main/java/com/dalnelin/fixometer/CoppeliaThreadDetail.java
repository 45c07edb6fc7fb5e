/*
 * Shows a table of threads for whatever is selected in the server group tree. Each selection event
 * passes the selected objects to load, which uses extractItems to turn each entity into rows: a
 * thread yields itself, and a server yields all of its threads. createModel supplies the cell
 * values, and two renderers draw the thread column as the thread's name and boolean cells as
 * centred checkboxes.
 */
package com.dalnelin.fixometer;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class CoppeliaThreadDetail
        extends ServerDetail
        implements ServerGroupTreeListener {

    CoppeliaThreadDetail() {
        super("Thread Detail", true, false);

        setDefaultRenderer(CoppeliaThread.class,
                new CoppeliaThreadRenderer());

        setDefaultRenderer(ComparableBoolean.class,
                new ComparableBooleanRenderer());
    }

    private static class CoppeliaThreadRenderer
            extends DefaultTableCellRenderer {

        /**
         * A null value renders as blank text instead of failing on getName.
         */
        public void setValue(Object value) {
            CoppeliaThread coppeliaThread = (CoppeliaThread) value;
            if (coppeliaThread == null) {
                setText("");
            } else {
                setText(coppeliaThread.getName());
            }
        }

        /**
         * Clears the colours set during the look-and-feel update so the renderer falls back to the
         * table's own colours.
         */
        public void updateUI() {
            super.updateUI();
            setForeground(null);
            setBackground(null);
        }
    } // CoppeliaThreadRenderer

    private static class ComparableBooleanRenderer
            extends JCheckBox
            implements TableCellRenderer {

        public ComparableBooleanRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            // Selected rows take the table's selection colours and others its normal colours, so
            // the checkbox matches its row.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            // A null cell, which the model returns for a dead server or missing info, shows as
            // unchecked.
            setSelected((value != null && ((ComparableBoolean) value).getValue()));

            return this;
        }

    } // ComparableBooleanRenderer

    protected ServerDetailModel createModel() {
        model_ = new CoppeliaThreadDetailModel(this, new CoppeliaThreadGridInfo());
        return model_;
    }

    protected void onModelSet() {
    }

    public void selectedObjectChanged(ServerGroupTreeEvent sgte) {
        Object o[] = sgte.getSelectedObjects();
        load(o);
    }

    /**
     * Returns an empty vector for any other entity type and for a server whose thread array is
     * null.
     */
    protected Vector extractItems(ServerEntity se) {
        Vector v = new Vector();

        if (se instanceof CoppeliaThread) {
            v.addElement(se);
        } else if (se instanceof Server) {
            Server server = (Server) se;
            CoppeliaThread coppeliaThreads[] = server.getCoppeliaThreads();
            if (coppeliaThreads == null) {
                return v;
            }
            for (int i = 0; i < coppeliaThreads.length; i++) {
                v.addElement(coppeliaThreads[i]);
            }
        }

        return v;
    }

    private CoppeliaThreadDetailModel model_;  
}
