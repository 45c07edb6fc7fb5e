/*
 * Maps the three shared alarms to condition names and to numeric codes 1 to 3, and maps those
 * codes back to names. Loading this class first initializes Alarm, because its static block reads
 * the shared alarm instances.
 */
package com.dalnelin.fixometer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class AlarmCondition {

    private static String ALL = "ALL";
    private static String SERVER_DOWN = "SERVER_DOWN";
    private static String CONNECTION_DOWN = "CONNECTION_DOWN";
    private static String QUEUES_OVER_THRESHOLD = "QUEUES_OVER_THRESHOLD";

    private static HashMap alarmCondition2Code_ = new HashMap();
    static {
        alarmCondition2Code_.put(SERVER_DOWN, new Integer(1));
        alarmCondition2Code_.put(CONNECTION_DOWN, new Integer(2));
        alarmCondition2Code_.put(QUEUES_OVER_THRESHOLD, new Integer(3));
    }

    private static HashMap alarm2AlarmCondition_ = new HashMap();
    static {
        alarm2AlarmCondition_.put(Alarm.serverDownAlarm_, SERVER_DOWN);
        alarm2AlarmCondition_.put(Alarm.connectionDownAlarm_, CONNECTION_DOWN);
        alarm2AlarmCondition_.put(Alarm.connectionOverThresholdAlarm_, QUEUES_OVER_THRESHOLD);
    }

    static String getStringValue(Alarm alarm) {
        return (String)alarm2AlarmCondition_.get(alarm);
    }

    /**
     * Reverse lookup by scanning the code map: code 2 gives "CONNECTION_DOWN", and an unknown or
     * null code gives an empty string.
     */
    static String getStringValue(Integer code) {
        Set entries = alarmCondition2Code_.entrySet();
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (entry.getValue().equals(code)) {
                return (String)entry.getKey();
            }
        }
        return "";
    }

    /**
     * "ALL" matches in any letter case and returns every code in HashMap iteration order. Any
     * other name is looked up exactly, so "SERVER_DOWN" gives {1} and an unknown name gives a
     * one-element array holding null. A null argument throws NullPointerException.
     */
    static Integer[] getAlarmCodes(final String alarmCondition) {
        if (!alarmCondition.equalsIgnoreCase(ALL)) {
            return new Integer[] {(Integer)alarmCondition2Code_.get(alarmCondition)};
        }
        Integer[] codes = new Integer[alarmCondition2Code_.size()];
        Collection values = alarmCondition2Code_.values();
        int i = 0;
        for (Iterator iter = values.iterator(); iter.hasNext(); ) {
            codes[i ++] = (Integer)iter.next();
        }
        return codes;
    }

    /**
     * Any alarm other than the three shared ones throws IllegalStateException.
     */
    static Integer getAlarmCode(Alarm alarm) {
        if (alarm == Alarm.serverDownAlarm_) {
            return (Integer)alarmCondition2Code_.get(SERVER_DOWN);
        } else if (alarm == Alarm.connectionDownAlarm_) {
            return (Integer)alarmCondition2Code_.get(CONNECTION_DOWN);
        } else if (alarm == Alarm.connectionOverThresholdAlarm_) {
            return (Integer)alarmCondition2Code_.get(QUEUES_OVER_THRESHOLD);
        }
        throw new IllegalStateException("No Such Alarm");
    }

}
