/*
 * Represents one named thread of a server as a detail row item, holding the latest thread info
 * object given through setInfo. Equality and hashing use the server and the name together, while
 * ordering uses the name alone.
 */
package com.dalnelin.fixometer;

class CoppeliaThread
        extends ServerDetailItem
        implements InfoHolder {

    /**
     * Only the name is taken from the info here; the info object itself must be supplied later
     * through setInfo before getInfo returns it.
     */
    CoppeliaThread(Server server, CoppeliaThreadInfo ati) {
        super(server);
        name_ = ati.getName();
    }

    public void setInfo(Object o) {
        coppeliaThreadInfo_ = (CoppeliaThreadInfo) o;
    }

    public Object getInfo() {
        return coppeliaThreadInfo_;
    }

    String getName() {
        return name_;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CoppeliaThread)) {
            return false;
        }

        CoppeliaThread comp = (CoppeliaThread) o;
        return server_.equals(comp.server_) && name_.equals(comp.name_);
    }

    public String toString() {
        return name_;
    }

    /**
     * Compares names only, so same-named threads on different servers compare as 0 although equals
     * is false; an argument of another type throws ClassCastException.
     */
    public int compareTo(Object o) {
        return name_.compareTo(((CoppeliaThread) o).name_);
    }


    public int hashCode() {
        return new StringBuffer().append(server_).append(":").append(name_).toString().hashCode();
    }

    protected String getComparisonKey() {
        return new StringBuffer().append(server_).append(":").append(name_).toString();
    }

    CoppeliaThreadInfo coppeliaThreadInfo_;
    String name_;

}
