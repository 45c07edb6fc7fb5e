/*
 * Builds every ServerGroup from the shared configuration when it is constructed and keeps them by
 * name. For each group block it gathers the URL and driver of each referenced security entry and
 * creates the group. It then creates the group's servers, adding the group as a listener of each.
 * A Vector keeps the names in configuration order, and a Hashtable maps each name to its group.
 */
package com.dalnelin.fixometer;

import java.util.Hashtable;
import java.util.Vector;

public class ServerGroupList {
    private Vector serverGroupNames_ = new Vector();
    /**
     * If two blocks share a name, the Vector holds that name twice and the table keeps the later
     * group, so getServerGroups returns that group twice.
     */
    private Hashtable serverGroupNamesToServerGroups_ = new Hashtable();
    private FIXometerConfig fc_ = FIXometerConfig.instance();

    ServerGroupList(FIXometer fixometer) {
        int[] serverGroups = this.fc_.getReferences(6);
        for (int i = 0; i < serverGroups.length; ++i) {
            int j;
            String name = this.fc_.getString(serverGroups[i], 7);
            int[] securityReferences = this.fc_.getReferences(serverGroups[i], 9);
            String[] securityURLs = new String[securityReferences.length];
            String[] securityDrivers = new String[securityReferences.length];
            // URL j and driver j come from the same security entry, which keeps the two arrays
            // index-aligned.
            for (j = 0; j < securityReferences.length; ++j) {
                securityURLs[j] = this.fc_.getString(securityReferences[j], 14);
                securityDrivers[j] = this.fc_.getString(securityReferences[j], 15);
            }
            System.out.println("adding server group : " + name);
            ServerGroup serverGroup = new ServerGroup(name, securityURLs, securityDrivers);
            int[] servers = this.fc_.getReferences(serverGroups[i], 8);
            for (j = 0; j < servers.length; ++j) {
                String defaultName = this.fc_.get(servers[j], 10);
                String ip = this.fc_.get(servers[j], 11);
                int monitorPort = this.fc_.getInt(servers[j], 12);
                int xferPort = this.fc_.getInt(servers[j], 13);
                Server server = new Server(defaultName, ip, monitorPort, xferPort, serverGroup);
                // Registering the group lets HA status changes on this server update the group's
                // cached primary.
                server.addServerListener(serverGroup);
                serverGroup.addServer(server);
            }
            this.serverGroupNames_.addElement(name);
            this.serverGroupNamesToServerGroups_.put(name, serverGroup);
        }
    }

    public String toString() {
        return "All Server Groups";
    }

    Vector getServerGroupNames() {
        return this.serverGroupNames_;
    }

    /**
     * Builds a new Vector on each call, in configuration order, so callers may change it without
     * touching this list. The passive logon cascade walks it.
     */
    Vector getServerGroups() {
        Vector serverGroups = new Vector();
        for (int i = 0; i < this.serverGroupNames_.size(); ++i) {
            serverGroups.addElement(this.serverGroupNamesToServerGroups_.get(this.serverGroupNames_.elementAt(i)));
        }
        return serverGroups;
    }

    /**
     * Returns null for an unknown name.
     */
    ServerGroup getServerGroup(String serverGroupName) {
        return (ServerGroup)this.serverGroupNamesToServerGroups_.get(serverGroupName);
    }
}
