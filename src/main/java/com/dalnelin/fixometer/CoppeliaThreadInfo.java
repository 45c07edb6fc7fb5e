/*
 * Holds one thread's number, alive and daemon flags, priority and name, and can build one from a
 * whitespace-separated line through fromString.
 */
package com.dalnelin.fixometer;

import java.util.StringTokenizer;

class CoppeliaThreadInfo {

    CoppeliaThreadInfo(int threadNum, boolean alive, int priority, boolean daemon, String name) {
        threadNum_ = threadNum;
        alive_ = alive;
        priority_ = priority;
        daemon_ = daemon;
        name_ = name;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("threadNum=");
        sb.append(threadNum_);

        sb.append(" alive=");
        sb.append(alive_);

        sb.append(" priority=");
        sb.append(priority_);

        sb.append(" daemon=");
        sb.append(daemon_);

        sb.append(" name=");
        sb.append(name_);

        return sb.toString();
    }

    int getThreadNum() {
        return threadNum_;
    }

    boolean isAlive() {
        return alive_;
    }

    int getPriority() {
        return priority_;
    }

    boolean isDaemon() {
        return daemon_;
    }

    String getName() {
        return name_;
    }

    /**
     * Reads number, alive, priority and daemon from the first four tokens and joins all remaining
     * tokens with single spaces as the name; for example "3 true 5 false worker  pool" gives
     * number 3, alive, priority 5, not daemon, name "worker pool". Fewer than five tokens throws
     * NoSuchElementException, a non-numeric number or priority throws NumberFormatException, and
     * any flag other than "true" in any letter case reads as false.
     */
    static CoppeliaThreadInfo fromString(String str) {
        StringTokenizer st = new StringTokenizer(str);

        int threadNum = Integer.parseInt(st.nextToken());
        boolean alive = Boolean.valueOf(st.nextToken()).booleanValue();
        int priority = Integer.parseInt(st.nextToken());
        boolean daemon = Boolean.valueOf(st.nextToken()).booleanValue();

        String name = st.nextToken();
        while (st.hasMoreTokens()) {
            name = new StringBuffer().append(name).append(" ").append(st.nextToken()).toString();
        }

        return new CoppeliaThreadInfo(threadNum, alive, priority, daemon, name);
    }

    
    private int threadNum_;
    private boolean alive_;
    private int priority_;
    private boolean daemon_;
    private String name_;

}
