// Stand-in for the engine's FIX library: the tag=value fields of one raw message, in message order.
package com.dalnelin.coppelia.protocols.fix;

import java.util.Vector;

public class ParserData {
    private Vector tags_ = new Vector();
    private Vector values_ = new Vector();

    public void add(int tag, String value) {
        tags_.addElement(Integer.valueOf(tag));
        values_.addElement(value);
    }

    public int size() {
        return tags_.size();
    }

    public int getTag(int i) {
        return ((Integer) tags_.elementAt(i)).intValue();
    }

    public String getValue(int i) {
        return (String) values_.elementAt(i);
    }
}
