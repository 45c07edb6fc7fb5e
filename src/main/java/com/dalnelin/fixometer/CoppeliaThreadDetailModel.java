/*
 * Supplies the cell values for the thread table, one row per thread across six fixed columns:
 * group, server, thread name and three columns read from the thread's info object. Totals are
 * never shown, and the animation and state hooks do nothing.
 */
package com.dalnelin.fixometer;

class CoppeliaThreadDetailModel
        extends ServerDetailModel {

    /**
     * Column indexes; getDisplayedValue and getIdentifyingColumnNumber depend on this order.
     */
    private static final int SERVER_GROUP = 0;
    private static final int SERVER = 1;
    private static final int THREAD_NAME = 2;
    private static final int ALIVE = 3;
    private static final int PRIORITY = 4;
    private static final int DAEMON = 5;

    CoppeliaThreadDetailModel(CoppeliaThreadDetail coppeliaThreadDetail, GridInfo gridInfo) {
        super(coppeliaThreadDetail, gridInfo);

        coppeliaThreadDetail_ = coppeliaThreadDetail;
    }

    protected int getIdentifyingColumnNumber() {
        return THREAD_NAME;
    }

    protected boolean shouldTotal(int col, Object item) {
        return false;
    }

    protected Object getDisplayedValue(ServerDetailItem item,
                                       int col) {
        if (col == SERVER_GROUP) {
            return item.getServer().getServerGroup().getName();
        } else if (col == SERVER) {
            return item.getServer().getName();
        } else if (col == THREAD_NAME) {
            // Returns the thread itself rather than a string, so the table's thread renderer draws
            // its name.
            return item; 
        } else { // need to use server info object for the rest
            // Columns from ALIVE onward are blank (null) while the server is dead or before any
            // info has been set on the item.
            if (item.getServer().isDead()) {
                return null; 
            }

            CoppeliaThreadInfo ati = (CoppeliaThreadInfo) item.getInfo();
            if (ati == null) {
                return null; 
            }

            // Booleans are wrapped in ComparableBoolean so the checkbox renderer draws them;
            // priority is boxed as an Integer.
            switch (col) {
                case ALIVE:
                    return new ComparableBoolean(ati.isAlive());
                case PRIORITY:
                    return new Integer(ati.getPriority());
                case DAEMON:
                    return new ComparableBoolean(ati.isDaemon());
            }

            return null; // should never happen
        } 
    } 

    protected void checkAnimation(ServerDetailItem item) {
    }

    protected void removeFromAnimation(ServerDetailItem item) {
    }

    public void stateChanged(Object o) {
    }

    private CoppeliaThreadDetail coppeliaThreadDetail_;


}
