/*
 * Drives logons through ServerGroup and FIXometer and checks two results: the audit rows the
 * security database receives, read back by rows(), and the ordered list of dialog titles and
 * messages that answer() puts in seen. A test queues credentials in logons before the call that
 * shows a LogonDialog, and the answer thread takes them on the Swing event thread, so the shared
 * lists are Vectors, which synchronize each call. All state is static and shared by the tests.
 * reset() runs before each test and leaves both groups logged off, passive logon off, the audit
 * table empty and seen empty. Passive logon is switched by writing the static field passiveLogon_
 * through reflection.
 */
package com.dalnelin.fixometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Security logons against an in-memory H2 database made from the SQL file. GroupA uses it through
 * the sample [SecurityDB] block; GroupB is secured with it too. A thread answers the dialogs: each
 * LogonDialog takes the next credentials (none left: Cancel), each message is recorded and closed.
 */
public class SecurityLogonTest {
    static final String DB = "jdbc:h2:mem:security";
    static java.sql.Connection db;
    static FIXometer fixometer;
    static ServerGroup a, b;
    static Vector logons = new Vector();
    /**
     * Titles of LogonDialogs and messages of option panes, in the order they appear; tests compare
     * it with exact lists, so one extra dialog fails them.
     */
    static Vector seen = new Vector();
    /**
     * Windows seen showing on the previous pass of answer(); weak keys let disposed dialogs be
     * collected rather than held by this set.
     */
    static java.util.Set<Window> answered = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    @BeforeClass
    public static void start() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM ends, so FIXometer's
        // own connections to the same name reach the tables and users made here.
        db = DriverManager.getConnection(DB + ";DB_CLOSE_DELAY=-1", "sa", "");
        Statement s = db.createStatement();
        s.execute("RUNSCRIPT FROM 'classpath:/sql/fixometer.sql'");
        // ops may insert audit rows but viewer may only read them;
        // unreachableDatabaseAndMissingInsertRight needs viewer's logon to fail at the audit
        // insert.
        s.execute("CREATE USER ops PASSWORD 'secret'");
        s.execute("GRANT INSERT ON FIXOMETERAUDIT TO ops");
        s.execute("CREATE USER viewer PASSWORD 'view'");
        s.execute("GRANT SELECT ON FIXOMETERAUDIT TO viewer");
        TestServers.prepare();
        // Only GroupA's server is started; GroupB's servers stay down.
        TestServers.start(0);
        // The first pair points that database URL at the in-memory security database; the second
        // adds SecurityDatabase = SecurityDB after every SuspendOnEOD line written with that exact
        // spacing.
        fixometer = TestServers.startFIXometer(TestServers.config("jdbc:h2:./target/fixdb;", DB + ";",
                "SuspendOnEOD       = true", "SuspendOnEOD = true\nSecurityDatabase = SecurityDB"));
        a = fixometer.getServerGroupList().getServerGroup("GroupA");
        b = fixometer.getServerGroupList().getServerGroup("GroupB");
        // The tests begin only once GroupA reports a primary, waiting up to ten seconds.
        assertTrue(TestServers.waitFor(() -> a.getPrimary() != null));
        Thread t = new Thread(SecurityLogonTest::answer);
        // Daemon, so the endless loop in answer() does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        TestServers.stopAll();
    }

    @Before
    public void reset() throws Exception {
        passive(false);
        a.logOff();
        b.logOff();
        // Rows left by an earlier test would break the exact lists compared through rows().
        db.createStatement().execute("DELETE FROM FIXOMETERAUDIT");
        seen.clear();
    }

    @Test
    public void commandLogsOnThenAuditsIt() throws Exception {
        logons.add(new String[] {"ops", "secret"});
        fixometer.performCommand("Connect", new ServerGroup[] {a}, null, null);
        // Audit rows are polled for up to ten seconds before comparing; the double space in each
        // row is an empty connection name.
        assertTrue(TestServers.waitFor(() -> rows().size() == 2));
        assertEquals(Arrays.asList("ops GroupA  Logon", "ops GroupA ALL Connect Request"), rows());
        assertEquals(Arrays.asList("Logon for GroupA"), seen);
        // the logon is kept: the next command asks nothing
        assertTrue(a.checkSecurity(false));
        assertEquals(1, seen.size());
    }

    @Test
    public void wrongPasswordAsksAgainAndCancelCancels() throws Exception {
        logons.add(new String[] {"ops", "wrong"});
        // One entry only: the first dialog takes the wrong password, the error message is closed,
        // and the second dialog finds logons empty and is cancelled.
        fixometer.performCommand("Connect", new ServerGroup[] {a}, null, null);
        assertEquals(Arrays.asList("Logon for GroupA", "Invalid Username and Password", "Logon for GroupA"), seen);
        assertFalse(a.isLoggedOn());
        assertEquals(0, rows().size());
    }

    @Test
    public void passiveLogonServesEveryGroupAndLogsOff() throws Exception {
        passive(true);
        logons.add(new String[] {"ops", "secret"});
        // With passive logon on, this single dialog logs on both groups, and each group gets its
        // own audit row.
        assertTrue(a.checkSecurity(false));
        assertTrue(b.isLoggedOn());
        assertEquals(Arrays.asList("ops GroupA  Logon", "ops GroupB  Logon"), rows());
        // File > Security Logons ...: Change Status on GroupA's row logs it off
        SecurityLogonAdministrationDialog d = new SecurityLogonAdministrationDialog(fixometer.getServerGroupList());
        // Row 0 is GroupA's row; status() reads its column 1 as rendered.
        JTable table = TestServers.find(d.getContentPane(), JTable.class);
        assertEquals("Logged On As ops", status(table, 0));
        // Selection and click run on the event thread and finish before the status is read again.
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(0, 0);
            TestServers.button(d.getContentPane(), "Change Status").doClick();
        });
        assertEquals("Not Logged On", status(table, 0));
        assertTrue(b.isLoggedOn());
        // without passive logon, GroupA asks for its own logon
        passive(false);
        logons.add(new String[] {"ops", "secret"});
        assertTrue(a.checkSecurity(false));
        // The first title is the passive logon from earlier in this test; the message is the
        // notice shown by Change Status.
        assertEquals(Arrays.asList("Logon for GroupA", "ops Logged Off Of GroupA", "Logon for GroupA"), seen);
        d.dispose();
    }

    @Test
    public void unreachableDatabaseAndMissingInsertRight() throws Exception {
        // passive: no other group is tried before this group's logon is audited
        passive(true);
        logons.add(new String[] {"viewer", "view"});
        // viewer gets past the dialog but cannot insert the audit row, so the logon is refused and
        // no group is left logged on.
        assertFalse(a.checkSecurity(false));
        assertFalse(a.isLoggedOn() || b.isLoggedOn());
        // A second group named GroupA whose only security database does not exist: IFEXISTS=TRUE
        // makes H2 refuse to create it, so the connection fails.
        ServerGroup gone = new ServerGroup("GroupA", new String[] {"jdbc:h2:mem:gone;IFEXISTS=TRUE"},
                new String[] {"org.h2.Driver"});
        // Taken by gone's dialog; a asked only once above.
        logons.add(new String[] {"ops", "secret"});
        assertFalse(gone.checkSecurity(false));
        assertEquals(Arrays.asList("Logon for GroupA", "Insufficient Privileges In Security Database",
                "Logon for GroupA", "Cannot Connect To Any Registered Security Databases"), seen);
    }

    /**
     * Rows in insertion order through H2's _ROWID_, each as user, group, connection and message
     * joined by spaces. Checked exceptions become RuntimeException so the method can run inside a
     * BooleanSupplier passed to waitFor.
     */
    static Vector rows() {
        Vector v = new Vector();
        try (ResultSet rs = db.createStatement().executeQuery(
                "SELECT USER_NAME, SERVER_GROUP, CONNECTION_NAME, MESSAGE FROM FIXOMETERAUDIT ORDER BY _ROWID_")) {
            while (rs.next())
                v.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return v;
    }

    static void passive(boolean on) throws Exception {
        Field f = ServerGroup.class.getDeclaredField("passiveLogon_");
        f.setAccessible(true);
        // A null target works because the field is static, so the change holds for every
        // ServerGroup.
        f.setBoolean(null, on);
    }

    static String status(JTable t, int row) throws Exception {
        String[] text = new String[1];
        // Read on the event thread; the one-element array carries the text out of the lambda. The
        // cast needs the renderer for column 1 to be a JLabel.
        SwingUtilities.invokeAndWait(() -> text[0] = ((javax.swing.JLabel) t.prepareRenderer(
                t.getCellRenderer(row, 1), row, 1)).getText());
        return text[0];
    }

    static void answer() {
        while (true) {
            try {
                // Each pass runs entirely on the event thread, so no Swing event runs while the
                // windows are scanned.
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (!w.isShowing()) continue;
                        // a dialog is answered from the pass after it shows: Swing loses an earlier answer
                        if (answered.add(w)) continue;
                        // Example: a dialog that first shows on pass 1 is only added there; on
                        // pass 2 add fails, so it is removed and answered; if it still shows on
                        // pass 3 it is added again and answered on pass 4.
                        answered.remove(w);
                        if (w instanceof LogonDialog) {
                            seen.add(((LogonDialog) w).getTitle());
                            if (logons.isEmpty()) {
                                // Cancel closes the dialog without credentials; this is how a test
                                // ends a logon that would otherwise ask again.
                                TestServers.button(w, "Cancel").doClick();
                                continue;
                            }
                            String[] up = (String[]) logons.remove(0);
                            TestServers.find(w, JPasswordField.class).setText(up[1]);
                            // the password field is a JTextField too; the user name field comes first
                            TestServers.find(w, JTextField.class).setText(up[0]);
                            TestServers.button(w, "OK").doClick();
                        } else if (w instanceof javax.swing.JDialog) {
                            JOptionPane p = TestServers.find(w, JOptionPane.class);
                            if (p == null) continue;
                            // A pane that has not been answered yet is recorded; a pane still
                            // showing after an answer is not recorded a second time.
                            if (p.getValue() == JOptionPane.UNINITIALIZED_VALUE) seen.add(p.getMessage());
                            else p.setValue(null); // an answer Swing lost is given again
                            // Setting the value closes the option pane's dialog; the null above is
                            // needed because setValue fires no change when the value is already
                            // OK_OPTION.
                            p.setValue(JOptionPane.OK_OPTION);
                        }
                    }
                });
            } catch (Exception e) {
                // Printed and ignored, so one failed pass does not end the thread.
                e.printStackTrace();
            }
        }
    }
}
