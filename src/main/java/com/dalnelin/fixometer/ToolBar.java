/*
 * Shows a fixed label at the left of a toolbar and adds or removes alarm components after it as
 * alarms are raised and cleared, keeping a single separator between neighbouring alarms. The label
 * is added first in the constructor, so it sits at index 0, which removeAndReturnDisplayedAlarms
 * relies on when it skips that index. Every change ends with validate and repaint so the layout
 * follows.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.Icons;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * The toolbar that resides at the top of the screen.
 * Keeps track of, and displays queues that are over
 * threshold, and servers that are down.
 */
class ToolBar extends JToolBar implements AlarmDisplayer
{
    private JLabel fixometerLabel = new JLabel();

    ToolBar()
    {
        setFloatable(false);

        ImageIcon ii = Icons.getIconFromFileOnPath("/icons/navbar.gif");
        fixometerLabel.setIcon(ii);
        // Added before any alarm so it stays at component index 0.
        add(fixometerLabel);
        setBackground(new Color(214, 207, 173));
    }

    //
    // AlarmDisplayer implementation
    //

    public void displayAlarm(Alarm alarm)
    {
        boolean found = false;
        boolean foundAnother = false;
        for (int i = 0; i < getComponentCount(); i++)
        {
            JComponent comp = (JComponent)getComponent(i);
            if (comp == alarm)
            {
                found = true;
                break;
            }
            else if (comp instanceof Alarm)
            {
                foundAnother = true;
            }
        }
        // The alarm is added at the end only if it isn't shown yet, with a separator first when
        // another alarm is present: [label, A] becomes [label, A, separator, B] when B is
        // displayed.
        if (!found)
        {
            if (foundAnother)
            {
                addSeparator();
            }
            add(alarm);
        }
        validate();
        repaint();
    }

    public void hideAlarm(Alarm alarm)
    {
        JComponent prevComp = null;
        for (int i = 0; i < getComponentCount(); i++)
        {
            JComponent comp = (JComponent)getComponent(i);
            if (comp == alarm)
            {
                // Removes the separator before the alarm, or for the first alarm, which follows
                // the label, the one after it: hiding A in [label, A, separator, B] leaves [label,
                // B].
                if (prevComp instanceof Separator)
                {
                    remove(prevComp);
                }
                else if ((i + 1) < getComponentCount())
                {
                    JComponent next = (JComponent)getComponent(i+1);
                    if (next instanceof Separator)
                    {
                        remove(next);
                    }
                }
                remove(comp);
                break;
            }
            prevComp = comp;
        }
        validate();
        repaint();
    }

    public Component[] removeAndReturnDisplayedAlarms()
    {
        ArrayList alarmList = new ArrayList();
        ArrayList separatorList = new ArrayList();
        // Starts at 1 to skip the label, and collects before removing because removing during the
        // scan would shift the indices being walked.
        for (int i = 1; i < getComponentCount(); i++)
        {
            Component comp = getComponent(i);
            if (comp instanceof Alarm)
            {
                alarmList.add(comp);
            }
            else if (comp instanceof Separator)
            {
                separatorList.add(comp);
            }
        }
        for (int i = 0; i < separatorList.size(); i++)
        {
            remove((Component)separatorList.get(i));
        }
        for (int i = 0; i < alarmList.size(); i++)
        {
            remove((Component)alarmList.get(i));
        }
        validate();
        repaint();
        // The alarms are returned in the order they appeared on the toolbar.
        Component[] components = new Component[alarmList.size()];
        for (int i = 0; i < components.length; i++)
        {
            components[i] = (Component)alarmList.get(i);
        }
        return components;
    }
}
