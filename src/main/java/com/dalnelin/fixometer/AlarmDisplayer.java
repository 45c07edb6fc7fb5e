package com.dalnelin.fixometer;

import java.awt.Component;

/**
 * AlarmDialog implements this by adding each Alarm once to its content pane.
 */
public interface AlarmDisplayer {
    void displayAlarm(Alarm alarm);
    void hideAlarm(Alarm alarm);
    /**
     * The method return all currently displayed alarms and
     * removes them from this displayer.
     */
    public Component[] removeAndReturnDisplayedAlarms();
  }
