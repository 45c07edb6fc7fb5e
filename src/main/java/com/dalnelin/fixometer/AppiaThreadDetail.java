/*
 * Shows the threads of the servers selected in the server-group tree as table rows, one row per
 * thread. When the selection changes, load() is handed the selected objects, and extractItems
 * turns each one into its thread entries. createModel builds the AppiaThreadDetailModel that
 * supplies each cell. Two renderers draw the thread column as the thread's name and the boolean
 * columns as centred check boxes.
 */
package com.dalnelin.fixometer;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

//===========================================================================
class AppiaThreadDetail extends ServerDetail
                        implements ServerGroupTreeListener
{
//===========================================================================

    private AppiaThreadDetailModel model_;

//---------------------------------------------------------------------------
    AppiaThreadDetail()
//---------------------------------------------------------------------------
    {
        super("Thread Detail", true, false);

        // The renderers are keyed by column class, so they apply to the columns that
        // AppiaThreadGridInfo declares as AppiaThread and ComparableBoolean.
        setDefaultRenderer(AppiaThread.class, new AppiaThreadRenderer());
        setDefaultRenderer(ComparableBoolean.class, new ComparableBooleanRenderer());
    }

//---------------------------------------------------------------------------
    protected ServerDetailModel createModel()
//---------------------------------------------------------------------------
    {
        // The model is kept in a field as well as returned, so this class holds a typed reference
        // to it.
        model_ = new AppiaThreadDetailModel(this, new AppiaThreadGridInfo());
        return model_;
    }

//---------------------------------------------------------------------------
    protected void onModelSet()
//---------------------------------------------------------------------------
    {
    }

//---------------------------------------------------------------------------
    public void selectedObjectChanged(ServerGroupTreeEvent sgte)
//---------------------------------------------------------------------------
    {
        // Passing the whole selection lets several servers or threads be shown at once, each
        // expanded by extractItems.
        Object[] o = sgte.getSelectedObjects();
        load(o);
    }

//---------------------------------------------------------------------------
    protected Vector extractItems(ServerEntity se)
//---------------------------------------------------------------------------
    {
        // A thread yields just itself, a server yields all its threads, and any other entity
        // yields an empty vector, so unrelated selections add no rows.
        Vector v = new Vector();

        if (se instanceof AppiaThread)
        {
            v.addElement(se);
        }
        else if (se instanceof Server)
        {
            Server server = (Server) se;
            AppiaThread[] appiaThreads = server.getAppiaThreads();
            // A server with no thread list yet contributes no rows rather than failing.
            if (appiaThreads == null)
            {
                return(v);
            }

            for (int i = 0; i < appiaThreads.length; i++)
            {
                v.addElement(appiaThreads[i]);
            }
        }

        return(v);
    }

//===========================================================================
    private class AppiaThreadRenderer extends DefaultTableCellRenderer
//===========================================================================
    {
        //-------------------------------------------------------------------
        public void setValue(Object value)
        //-------------------------------------------------------------------
        {
            // A null cell shows as blank text; otherwise the thread's name is the text.
            AppiaThread appiaThread = (AppiaThread) value;
            if (appiaThread == null)
            {
                setText("");
            }
            else
            {
                setText(appiaThread.getName());
            }
        }

        //-------------------------------------------------------------------
        public void updateUI()
        //-------------------------------------------------------------------
        {
            // Setting the colours to null clears the stored unselected colours of
            // DefaultTableCellRenderer, so after a look-and-feel change cells take the table's
            // colours again.
            super.updateUI();
            setForeground(null);
            setBackground(null);
        }
    }

//===========================================================================
    private class ComparableBooleanRenderer extends JCheckBox implements TableCellRenderer
//===========================================================================
    {
        //-------------------------------------------------------------------
        public ComparableBooleanRenderer()
        //-------------------------------------------------------------------
        {
            // Centring keeps the check box in the middle of the cell instead of at the left edge.
            setHorizontalAlignment(JCheckBox.CENTER);
        }

        //-------------------------------------------------------------------
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        //-------------------------------------------------------------------
        {
            // The colours are set again on every call because one component instance paints every
            // cell in the column.
            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            // A null value, such as a dead server or missing info, draws as an unchecked box.
            setSelected((value != null && ((ComparableBoolean) value).getValue()));
            return this;
        }
    }
}

//===========================================================================
