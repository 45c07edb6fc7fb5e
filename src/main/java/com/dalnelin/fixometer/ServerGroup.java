/*
 * Represents a named group of servers and the user's logon to that group's security databases. The
 * constructor finds the group's configuration block by name and reads the sampling and end-of-day
 * settings from it. ServerGroupList then adds Server objects and registers the group as their
 * listener, so HA status changes update the cached primary. checkSecurity connects to the
 * configured security databases one at a time, prepares an audit insert and records a Logon row;
 * logCommand writes later rows through that statement until logOff closes it. The credentials and
 * the lock are static, so every group shares them.
 */
package com.dalnelin.fixometer;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

class ServerGroup implements ServerListener {
    /**
     * The message of the SQLException thrown when the Logon audit insert fails, so the catch block
     * can tell this case from driver errors.
     */
    private static final String INSUFFICIENT_PRIVILEGES = "INSUFFICIENT_PRIVILEGES";
    /**
     * Shared by every group: it serialises logons and guards the static username and password.
     */
    private static final Integer securityLock = new Integer(0);
    private static FIXometerConfig fc_ = FIXometerConfig.instance();
    /**
     * When true, the credentials stay in the static fields after a logon and are reused by the
     * next check and by the other groups. Read once, at class load.
     */
    private static boolean passiveLogon_;
    private static String username_;
    private static String password_;
    private String name_;
    private Server primary_;
    /**
     * securityURLs_ and securityDrivers_ are parallel arrays, index-aligned with
     * securityConnections_.
     */
    private String[] securityURLs_;
    private String[] securityDrivers_;
    private java.sql.Connection[] securityConnections_;
    /**
     * The slot in use. It moves forward on a connection failure and wraps to 0 after the last URL.
     */
    private int currentConnection_ = 0;
    /**
     * The prepared audit insert. It is non-null only between a successful logon and its cleanup,
     * together with currentUser.
     */
    private PreparedStatement stmt;
    private String currentUser;
    private String auditTableOwner = "";
    /**
     * Stays Integer.MAX_VALUE if no configured group name matches, and the constructor still reads
     * its settings with that reference.
     */
    private int blockReference_ = Integer.MAX_VALUE;
    private int samplingFrequency_;
    private boolean suspendOnEOD_;
    private Vector servers_ = new Vector();

    static {
        passiveLogon_ = fc_.getBoolean(5);
        username_ = null;
        password_ = null;
    }

    ServerGroup(String name, String[] securityURLs, String[] securityDrivers) {
        name_ = name;
        securityURLs_ = securityURLs;
        securityDrivers_ = securityDrivers;
        // Every slot stays null until a logon. A zero-length URL array means nothing is enforced
        // and checkSecurity always returns true.
        securityConnections_ = new java.sql.Connection[securityURLs_.length];
        int[] serverGroupRefs = fc_.getReferences(6);
        for (int i = 0; i < serverGroupRefs.length; i++) {
            // The first block whose name matches wins.
            if (name.equals(fc_.getString(serverGroupRefs[i], 7))) {
                blockReference_ = serverGroupRefs[i];
                break;
            }
        }
        samplingFrequency_ = fc_.getInt(blockReference_, 18);
        suspendOnEOD_ = fc_.getBoolean(blockReference_, 19);
    }

    int getBlockReference() {
        return blockReference_;
    }

    int getSamplingFrequency() {
        return samplingFrequency_;
    }

    boolean getSuspendOnEOD() {
        return suspendOnEOD_;
    }

    /**
     * Equality and the hash both use only the name, so two groups with the same name are
     * interchangeable as keys.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ServerGroup)) {
            return false;
        }
        ServerGroup other = (ServerGroup)o;
        return name_.equals(other.name_);
    }

    public int hashCode() {
        return name_.hashCode();
    }

    /**
     * Returns the cached primary if there is one. A lone server that is configured for HA is
     * returned without being cached. Otherwise the first server that reports isPrimary is cached
     * and returned, or null if none does. An exception from the lone-server check falls through to
     * the scan.
     */
    Server getPrimary() {
        if (primary_ != null) {
            return primary_;
        }
        try {
            if (servers_.size() == 1 && getServer(0).isConfiguredForHighAvailability()) {
                return getServer(0);
            }
        }
        catch (Exception e) {
        }
        for (int i = 0; i < servers_.size(); ++i) {
            Server server = getServer(i);
            if (!server.isPrimary()) continue;
            primary_ = server;
            break;
        }
        return primary_;
    }

    boolean checkSecurity(boolean noPassive) {
        synchronized (securityLock) {
            return this.checkSecurityUnderLock(noPassive);
        }
    }

    /**
     * Callers must hold securityLock, as checkSecurity does. The passive cascade below calls
     * checkSecurity on other groups from the same thread, which works because Java monitors are
     * reentrant. The outer loop works on one slot and loads its driver. The inner loop asks for
     * credentials and connects until the slot is filled, or until a return or a break ends it.
     */
    boolean checkSecurityUnderLock(boolean noPassive) {
        if (securityConnections_.length == 0) {
            return true;
        }
        int startingConnection = currentConnection_;
        // Without passive logon, stored credentials are dropped on every check, so the dialog
        // always appears.
        if (!passiveLogon_) {
            username_ = null;
            password_ = null;
        }
        do {
            try {
                // An open connection means the user is already logged on. If isClosed throws, the
                // check fails with no retry.
                if (securityConnections_[currentConnection_] != null && !securityConnections_[currentConnection_].isClosed()) {
                    return true;
                }
            }
            catch (SQLException sqle) {
                return false;
            }
            // A closed connection is discarded along with the user and the statement, so the slot
            // is rebuilt below.
            if (securityConnections_[currentConnection_] != null) {
                try {
                    securityConnections_[currentConnection_].close();
                }
                catch (SQLException sqle) {
                }
                securityConnections_[currentConnection_] = null;
                currentUser = null;
                try {
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                }
                catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
            }
            // The first failure of held credentials clears them and asks again with no error
            // dialog. The continue jumps to the loop condition, and the slot is still null, so
            // the loop runs again.
            boolean firstTime = false;
            try {
                // Loading the driver class lets DriverManager find it. If it cannot load, an error
                // dialog is shown and the check fails.
                Class.forName(securityDrivers_[currentConnection_]).newInstance();
                firstTime = true;
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(FIXometer.getInstance(), "Cannot Find JDBC Driver " + securityDrivers_[currentConnection_] + " for Security Database", "No Such Driver", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            do {
                // The dialog appears only when credentials are missing. Cancelling returns false
                // and leaves the slot null.
                if (username_ == null || password_ == null) {
                    LogonDialog ld = new LogonDialog(this);
                    ld.show();
                    if (!ld.isOK()) {
                        return false;
                    }
                    username_ = ld.getUser();
                    password_ = ld.getPassword();
                    // Credentials that were just typed in are not first-time, so if they fail an
                    // error is shown rather than a silent re-prompt.
                    firstTime = false;
                }
                ResultSet rs = null;
                try {
                    securityConnections_[currentConnection_] = DriverManager.getConnection(securityURLs_[currentConnection_], username_, password_);
                    securityConnections_[currentConnection_].setAutoCommit(true);
                    DatabaseMetaData dmd = securityConnections_[currentConnection_].getMetaData();
                    rs = dmd.getTables(null, null, "FIXOMETERAUDIT", new String[]{"TABLE"});
                    rs.next();
                    // The schema of the audit table qualifies the insert. For example, owner AUD
                    // gives "insert into AUD.FIXOMETERAUDIT ...". A null or empty schema leaves
                    // the table name unqualified.
                    auditTableOwner = rs.getString("TABLE_SCHEM");
                    String tablePrefix = "";
                    if (auditTableOwner != null && auditTableOwner.length() > 0) {
                        tablePrefix = auditTableOwner + ".";
                    }
                    stmt = securityConnections_[currentConnection_].prepareStatement("insert into " + tablePrefix + "FIXOMETERAUDIT values (?, ?, ?, ?, ?)");
                    // currentUser must be set before logCommand, or logCommand returns true
                    // without writing a row.
                    currentUser = username_;
                    // A failed Logon row becomes an INSUFFICIENT_PRIVILEGES exception so it goes
                    // through the same cleanup as driver errors.
                    if (!this.logCommand("", "Logon")) {
                        throw new SQLException(INSUFFICIENT_PRIVILEGES);
                    }
                    // The other groups are logged on with the same credentials once this group's
                    // logon is audited. They are called with noPassive true so they do not call
                    // back into this group.
                    if (passiveLogon_ && !noPassive) {
                        Vector serverGroups = FIXometer.getInstance().getServerGroupList().getServerGroups();
                        for (int i = 0; i < serverGroups.size(); ++i) {
                            ServerGroup serverGroup = (ServerGroup)serverGroups.elementAt(i);
                            if (serverGroup == this) continue;
                            serverGroup.checkSecurity(true);
                        }
                    }
                }
                catch (SQLException sqle) {
                    // Each failure clears the slot, the user and the statement, so the inner loop
                    // condition sees null and tries again unless a return or a break comes first.
                    securityConnections_[currentConnection_] = null;
                    currentUser = null;
                    try {
                        if (stmt != null) {
                            stmt.close();
                            stmt = null;
                        }
                    }
                    catch (SQLException sqle2) {
                        sqle2.printStackTrace();
                    }
                    if (firstTime) {
                        firstTime = false;
                        username_ = null;
                        password_ = null;
                        continue;
                    }
                    if (sqle.getMessage().equals(INSUFFICIENT_PRIVILEGES)) {
                        JOptionPane.showMessageDialog(FIXometer.getInstance(), "Insufficient Privileges In Security Database", "Insufficient Privileges", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    // A null state, JZ006 or a connection exception is handled as a connection
                    // failure. Any other state is taken as bad credentials and asks again.
                    String state = sqle.getSQLState();
                    if (state != null && !state.equals("JZ006") && !(sqle instanceof java.sql.SQLNonTransientConnectionException)) {
                        JOptionPane.showMessageDialog(FIXometer.getInstance(), "Invalid Username and Password", "Invalid Username and Password", JOptionPane.ERROR_MESSAGE);
                        username_ = null;
                        password_ = null;
                        continue;
                    }
                    // connection failure: move on to the next registered security database
                    if (currentConnection_ < securityURLs_.length - 1) {
                        ++currentConnection_;
                    } else {
                        currentConnection_ = 0;
                    }
                    // The break ends the inner loop. The outer loop runs again for the new slot
                    // while that slot is null, with the same credentials, and firstTime is set
                    // again.
                    if (currentConnection_ != startingConnection) break;
                    JOptionPane.showMessageDialog(FIXometer.getInstance(), "Cannot Connect To Any Registered Security Databases", "No Available Databases", JOptionPane.ERROR_MESSAGE);
                    currentConnection_ = 0;
                    return false;
                }
                finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        }
                        catch (SQLException sqle) {
                            sqle.printStackTrace();
                        }
                    }
                }
            } while (securityConnections_[currentConnection_] == null);
        } while (securityConnections_[currentConnection_] == null);
        return true;
    }

    /**
     * Entitlements count as enforced whenever at least one security database is configured,
     * whether or not anyone is logged on.
     */
    boolean isEnforcingEntitlements() {
        return securityConnections_ != null && securityConnections_.length > 0;
    }

    /**
     * This checks only that the current slot holds a connection, which may have been closed since.
     */
    boolean isLoggedOn() {
        if (securityConnections_ == null || securityConnections_.length == 0) {
            return false;
        }
        return securityConnections_[currentConnection_] != null;
    }

    /**
     * Closes every open slot with its statement. The shared credentials are cleared only when they
     * belong to this group's user, so with passive logon the next check in any group asks again.
     */
    void logOff() {
        for (int i = 0; i < securityConnections_.length; ++i) {
            if (securityConnections_[i] == null) continue;
            try {
                securityConnections_[i].close();
            }
            catch (SQLException sqle) {
            }
            finally {
                securityConnections_[i] = null;
            }
            synchronized (securityLock) {
                if (currentUser.equals(username_)) {
                    username_ = null;
                    password_ = null;
                }
            }
            currentUser = null;
            if (stmt == null) continue;
            try {
                stmt.close();
            }
            catch (SQLException sqle) {
            }
            finally {
                stmt = null;
            }
        }
    }

    String getCurrentUser() {
        return currentUser;
    }

    /**
     * With nobody logged on, this returns true and writes nothing. Otherwise it inserts the time,
     * the user, the group name, the connection and the message, and returns false on any SQL
     * error. At logon it writes ("", "Logon").
     */
    boolean logCommand(String connection, String message) {
        if (currentUser == null) {
            return true;
        }
        try {
            stmt.setTimestamp(1, new Timestamp(new Date().getTime()));
            stmt.setString(2, currentUser);
            stmt.setString(3, name_);
            stmt.setString(4, connection);
            stmt.setString(5, message);
            stmt.executeUpdate();
            return true;
        }
        catch (SQLException sqle) {
            return false;
        }
    }

    int getNumServers() {
        return servers_.size();
    }

    void addServer(Server s) {
        servers_.addElement(s);
    }

    public String toString() {
        return name_;
    }

    Server getServer(int i) {
        return (Server)servers_.elementAt(i);
    }

    Vector getServers() {
        return servers_;
    }

    String getName() {
        return name_;
    }

    /**
     * Only HA status changes are handled. A server that becomes primary replaces the cache, but a
     * server that loses primary status stays cached.
     */
    public void serverChanged(ServerEvent se) {
        if (se.getType() != ServerEvent.SERVER_HA_STATUS_CHANGED) {
            return;
        }
        Server server = (Server)se.getSource();
        if (server.isPrimary()) {
            primary_ = server;
        }
    }
}
