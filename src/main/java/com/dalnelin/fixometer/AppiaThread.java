/*
 * Represents one named thread of a server as a detail item. Its identity is the server plus the
 * name given at construction, while the thread info can be replaced through setInfo. Ordering
 * compares names only, and comparing with a non-AppiaThread throws ClassCastException.
 */
package com.dalnelin.fixometer;

class AppiaThread extends ServerDetailItem implements InfoHolder {
    AppiaThreadInfo appiaThreadInfo_;
    String name_;

    AppiaThread(Server server, AppiaThreadInfo ati) {
        super(server);
        name_ = ati.getName();
        setInfo(ati);
    }

    public void setInfo(Object o) {
        appiaThreadInfo_ = (AppiaThreadInfo)o;
    }

    public Object getInfo() {
        return appiaThreadInfo_;
    }

    String getName() {return name_;}

    public boolean equals(Object o) {
        if (!(o instanceof AppiaThread)) {return false;}
        AppiaThread comp = (AppiaThread)o;
        return server_.equals(comp.server_) && name_.equals(comp.name_);
    }

    public String toString() {
        return name_;
    }

    public int compareTo(Object o) {
        return name_.compareTo(((AppiaThread)o).name_);
    }

    public int hashCode() {
        return (server_ + ":" + name_).hashCode();
    }
}
