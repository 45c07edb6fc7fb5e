/*
 * A non-modal dialog owned by the main window that shows active alarm buttons side by side. It
 * adds each alarm at most once, hides itself when the last one is removed, and centres itself on
 * its owner whenever it is shown.
 */
package com.dalnelin.fixometer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class AlarmDialog extends JDialog implements AlarmDisplayer {
    
    AlarmDialog() {
        super(FIXometer.getInstance(), "Alarms", false);
        getContentPane().setLayout(new FlowLayout());
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                // Closing the window stops every displayed alarm as if its button were pressed;
                // each component is assumed to be an Alarm.
                Component[] alarms = getContentPane().getComponents();
                for (int i = 0; i < alarms.length; i ++) {
                    Alarm alarm = (Alarm)alarms[i];
                    alarm.doAlarmButton();
                }
            }
        });
    }
    
    public void displayAlarm(Alarm alarm) {
        for (int i = 0; i < getContentPane().getComponentCount(); i ++) {
            if (getContentPane().getComponent(i) == alarm) {return;}
        }
        getContentPane().add(alarm);
        pack();
        setVisible(true);
    }
    
    public void hideAlarm(Alarm alarm) {
        Container cp = getContentPane();
        for (int i = 0; i < cp.getComponentCount(); i ++) {
            if (cp.getComponent(i) == alarm) {
            	cp.remove(alarm);
               break;
            }
        }
        // The dialog is packed even when the alarm was not shown, so its size always matches the
        // remaining buttons.
        pack();
        if (cp.getComponentCount() == 0) {
	    		setVisible(false);
        }
    }

    /**
     * The alarms are detached without being stopped, so their state is unchanged.
     */
    public Component[] removeAndReturnDisplayedAlarms() {
        Component[] components = getContentPane().getComponents();
        for (int i = 0; i < components.length; i ++) {
            getContentPane().remove(components[i]);
        }
        setVisible(false);
        return components;
    }

    public void setVisible(boolean b) {
    	if (b == true) {
	    	Component owner = getOwner();
	    	Point ownerLoc = owner.getLocation();
	    	Dimension ownerSize = owner.getSize();
	    	Dimension thisSize = getSize();
	    	// Centres the dialog on its owner and clamps negative positions to zero. An owner at
	    	// (100, 50) sized 800 by 600 with a 200 by 100 dialog gives (400, 300).
	    	int x = ownerLoc.x + (ownerSize.width - thisSize.width) / 2;
	    	int y = ownerLoc.y + (ownerSize.height - thisSize.height) / 2;
	    	setLocation(x < 0 ? 0 : x, y < 0 ? 0 : y);
    	}
	super.setVisible(b);
    }
}
