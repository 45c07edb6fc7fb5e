/*
 * Drives operator commands against two running servers, one per server group, and checks their
 * effects in four places: the confirmation dialogs, the message area, the Session Detail grid and
 * each session's SessionInfo. A typical step clears the message area and issues a command through
 * run or the popup model. It then answers each JOptionPane prompt with answer, in the order the
 * prompts appear, and polls with shown or expect until the asynchronous result arrives. received
 * reads a server's output file to confirm which raw command reached it.
 */
package com.dalnelin.fixometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.SessionInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Operator commands through FIXometer.performCommand and the Session Detail popup
 * (SessionDetailModel.doCommand) against the stand-ins AppiaA (GroupA, SuspendOnEOD false) and
 * AppiaB1 (GroupB, SuspendOnEOD true). The steps run in name order on the same stand-ins: each
 * starts from the sessions' state the earlier steps left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OperatorCommandsTest {
    /**
     * Created once in start and shared by every step, together with the two primaries a and b.
     */
    static FIXometer fixometer;
    static Server a, b;

    @BeforeClass
    public static void start() throws Exception {
        // prepare runs before servers 0 and 1 are started; the FIXometer configuration gets an
        // extra SecurityDatabase entry.
        TestServers.prepare();
        TestServers.start(0);
        TestServers.start(1);
        fixometer = TestServers.startFIXometer(TestServers.config("SecurityDatabase   = SecurityDB\n", ""));
        ServerGroupList sgl = fixometer.getServerGroupList();
        // A group's primary can be null just after startup, so a and b are only read once both are
        // known.
        expect(() -> sgl.getServerGroup("GroupA").getPrimary() != null && sgl.getServerGroup("GroupB").getPrimary() != null);
        a = sgl.getServerGroup("GroupA").getPrimary();
        b = sgl.getServerGroup("GroupB").getPrimary();
        // Steps look up BROKER1 and ECN1 directly, so the connection lists must be loaded first.
        expect(() -> a.lookupConnection("BROKER1") != null && b.lookupConnection("ECN1") != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestServers.stopAll();
    }

    @Test
    public void step1EndOfDayWarnsThenSuspendsOrDisconnects() throws Exception {
        clear();
        // Two prompts follow. The first is the confirmation; the second lists ECN1 as up, and
        // answering No there cancels the command.
        run("EOD", b, new Object[] {b.lookupConnection("ECN1")}, "");
        assertEquals("Are You Sure ?", answer("Yes", null));
        assertTrue(answer("No", null).contains("are up:\nECN1\n They will be suspended."));
        // A fixed wait is used because polling would pass at once; after it, ECN1 must still be UP
        // to show that No did nothing.
        Thread.sleep(2500);
        assertEquals("UP", status(b, "ECN1"));

        run("EOD", b, new Object[] {group(b, "Venues")}, "");
        answer("Yes", null);
        assertTrue(answer("Yes", null).contains("are up:\nECN1, ECN2\n They will be suspended."));
        // The third prompt lists connections with queued messages, ECN3 among them, and is
        // answered Yes.
        assertTrue(answer("Yes", null).matches("(?s).*queued messages on\nconnections: .*ECN3\n.*"));
        shown("End of Day Processing Complete for ECN3");
        assertTrue(received(1, "eod group Venues"));
        // End of day on AppiaB1 suspends the sessions and resets their sequence numbers to 1.
        expect(() -> "SUSPENDED".equals(status(b, "ECN1")) && "SUSPENDED".equals(status(b, "ECN3"))
                && info(b, "ECN1").getOutMsgSeqNum() == 1 && info(b, "ECN3").getInMsgSeqNum() == 1);

        // Null objects address the whole server; AppiaA warns that its up sessions will be
        // disconnected rather than suspended.
        run("EOD", a, null, "");
        answer("Yes", null);
        assertTrue(answer("Yes", null).contains("are up:\nBROKER1, BROKER2, CLIENT1\n They will be disconnected."));
        assertTrue(answer("Yes", null).contains("BROKER3"));
        shown("End of Day Processing Complete for  All Connections");
        shown("Connection to CLIENT1 logged out");
        // Column 13 is the one step3 compares with the outgoing sequence number, so BROKER3 shows
        // the reset value 1.
        expect(() -> "DISCONNECTED".equals(status(a, "BROKER1")) && (Integer) cell(a, "BROKER3", 13) == 1);
    }

    @Test
    public void step2ConnectDisconnectAndTestRequest() throws Exception {
        clear();
        // Connect asks no question, unlike Disconnect below.
        run("Connect", a, new Object[] {a.lookupConnection("BROKER1")}, "");
        shown("Connection to BROKER1 succeeded");
        expect(() -> "UP".equals(status(a, "BROKER1")));
        run("Disconnect", a, new Object[] {a.lookupConnection("BROKER1")}, "");
        answer("No", null);
        // After the earlier No, no "logged out" text may appear, even once the whole Brokers group
        // has connected.
        run("Connect", a, new Object[] {group(a, "Brokers")}, "");
        shown("Connection to BROKER3 succeeded");
        assertFalse(messages().contains("logged out"));
        run("Disconnect", a, new Object[] {a.lookupConnection("BROKER1")}, "");
        answer("Yes", null);
        shown("Connection to BROKER1 logged out");
        expect(() -> "DISCONNECTED".equals(status(a, "BROKER1")) && "UP".equals(status(a, "BROKER2")));

        // Connecting the whole server reconnects BROKER1; CLIENT2 times out and stays DOWN.
        run("Connect", a, null, "");
        shown("Connection to TESTFIRM succeeded");
        shown("Connection to CLIENT2 timed out");
        expect(() -> "UP".equals(status(a, "BROKER1")) && "DOWN".equals(status(a, "CLIENT2")));

        // ECN1 and ECN2 are suspended, so only the TestRequest moves their numbers.
        run("TestRequest", b, new Object[] {group(b, "Venues")}, "");
        expect(() -> info(b, "ECN2").getOutMsgSeqNum() == 2 && info(b, "ECN2").getInMsgSeqNum() == 2);
        // ECN3's outgoing number stays at the 1 set by end of day.
        assertEquals(1, info(b, "ECN3").getOutMsgSeqNum());
    }

    @Test
    public void step3SequenceNumbers() throws Exception {
        // No clear here: only the grid, the session info and the server's output file are checked.
        run("SequenceReset", a, new Object[] {group(a, "Clients")}, "300");
        expect(() -> received(0, "seq_reset group Clients 300"));
        // CLIENT1 may already have sent more after the reset, so only a lower bound is checked for
        // it.
        expect(() -> info(a, "CLIENT2").getOutMsgSeqNum() == 300 && (Integer) cell(a, "CLIENT2", 13) == 300
                && info(a, "CLIENT1").getOutMsgSeqNum() >= 300);

        // as the popup does, on the event thread, with the row the grid holds then
        Runnable[] command = {null};
        // The Runnable is kept in an array so that it can requeue itself; while the grid has no
        // row for CLIENT2, row returns -1 and it tries again later.
        command[0] = () -> {
            int row = row(a, "CLIENT2");
            if (row < 0) SwingUtilities.invokeLater(command[0]);
            else model().doCommand(row, "RESET_INCOMING_SEQUENCE");
        };
        SwingUtilities.invokeLater(command[0]);
        // The first input, "4x2", is rejected with an error dialog, which is dismissed with OK;
        // the input prompt then comes back and accepts 42.
        answer("OK", "4x2");
        assertEquals("Illegal Numeric Format", answer("OK", null));
        answer("OK", "42");
        expect(() -> info(a, "CLIENT2").getInMsgSeqNum() == 42 && (Integer) cell(a, "CLIENT2", 12) == 42);

        run("ResetOutgoing", b, null, "7");
        // The reset applies to every session of AppiaB1, so both ADMIN and ECN3 show 7.
        expect(() -> info(b, "ADMIN").getOutMsgSeqNum() == 7 && (Integer) cell(b, "ECN3", 13) == 7);
    }

    @Test
    public void step4HoldServiceAndSuspend() throws Exception {
        clear();
        // Hold asks for confirmation, but Release does not.
        run("Hold", b, new Object[] {b.lookupConnection("DESK1")}, "");
        answer("Yes", null);
        shown("Connection to DESK1 on hold");
        expect(() -> "ON HOLD".equals(status(b, "DESK1")));
        run("Release", b, new Object[] {b.lookupConnection("DESK1")}, "");
        shown("Connection to DESK1 released");
        expect(() -> "UP".equals(status(b, "DESK1")));

        // ServiceDown on the Desks group covers DESK1 and DESK2 and asks once.
        run("ServiceDown", b, new Object[] {group(b, "Desks")}, "");
        answer("Yes", null);
        shown("Connection to DESK2 is 'SERVICE DOWN'");
        expect(() -> "SERVICE DOWN".equals(status(b, "DESK1")));
        run("ServiceUp", b, new Object[] {group(b, "Desks")}, "");
        shown("Connection to DESK1 is 'SERVICE UP'");
        expect(() -> "UP".equals(status(b, "DESK2")));

        // Resume on the whole server brings ECN1 back UP, while ECN3 shows DISCONNECTED.
        run("Resume", b, null, "");
        shown("Connection to ECN3 resumed");
        expect(() -> "UP".equals(status(b, "ECN1")) && "DISCONNECTED".equals(status(b, "ECN3")));
        run("Suspend", b, null, "");
        answer("Yes", null);
        shown("Connection to ADMIN suspended");
        expect(() -> "SUSPENDED".equals(status(b, "DESK2")) && "SUSPENDED".equals(status(b, "ADMIN")));
    }

    @Test
    public void step5RecoverFromLogFileOnlyWhenAllAreDown() throws Exception {
        clear();
        run("RecoverFromLogFile", b, null, "");
        answer("Yes", null);
        // Recovery is refused while any session of GroupB is active; the error dialog is dismissed
        // with OK.
        assertEquals("Cannot Recover Server: GroupB While Connections Are Active", answer("OK", null));

        run("Disconnect", a, null, "");
        answer("Yes", null);
        shown("Connection to TESTFIRM logged out");
        // Recovery is only tried once every AppiaA connection reports DISCONNECTED.
        expect(() -> {
            for (Connection c : a.getConnections())
                if (((SessionInfo) c.getInfo()).getConnectState() != ConnectState.DISCONNECTED) return false;
            return true;
        });
        run("RecoverFromLogFile", a, null, "");
        answer("Yes", null);
        shown("AppiaA: recovered from log file C20250103.log (14 messages)");
        // After recovery, BROKER1's outgoing number is 4, while grid column 12 (the incoming
        // number, as compared in step3) shows 5.
        expect(() -> info(a, "BROKER1").getOutMsgSeqNum() == 4 && (Integer) cell(a, "BROKER1", 12) == 5);
    }

    @Test
    public void step6ExecuteCommandShowsTheReply() throws Exception {
        clear();
        // The command and its argument go to both server groups at once, and each server's reply
        // is shown under its own name.
        fixometer.performCommand("ExecuteCommand", new ServerGroup[] {a.getServerGroup(), b.getServerGroup()}, null, "version");
        shown("[AppiaA]: Results from Command: version:\nStand-in engine 1.0 - AppiaA");
        shown("[AppiaB1]: Results from Command: version:\nStand-in engine 1.0 - AppiaB1");

        // the dialog's server groups all ticked, then unticked: GroupA alone and its connections
        CommandDialog dialog = new CommandDialog(fixometer);
        // show is queued rather than waited for, so the test thread can keep working while the
        // dialog is up.
        SwingUtilities.invokeLater(() -> dialog.show("Send Test Request", "TestRequest", "OK", true, null, null));
        expect(dialog::isShowing);
        SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Select All").doClick());
        SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Select All").doClick());
        // The connection list sits inside the dialog's tabbed pane and holds exactly AppiaA's
        // connections.
        JList connections = find(find(dialog, JTabbedPane.class, null), JList.class, null);
        assertEquals(a.getConnections().length, connections.getModel().getSize());
        // Cancel closes the dialog so that it does not stay open for later steps.
        SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Cancel").doClick());
    }

    static void run(String command, Server s, Object[] objects, String arg) {
        // Wraps the command for a single server's group; objects selects connections or groups,
        // and null means the whole server.
        fixometer.performCommand(command, new ServerGroup[] {s.getServerGroup()}, objects, arg);
    }

    /** Whether stand-in i has received the command (it writes each to its output). */
    static boolean received(int i, String command) {
        try {
            // Reads the whole output file on each call. The "command " prefix and the trailing
            // newline make the match cover a complete line. An I/O error becomes a
            // RuntimeException, which expect treats as not yet true.
            return new String(Files.readAllBytes(new File(TestServers.dir_, TestServers.NAMES[i] + ".out").toPath()))
                    .contains("command " + command + "\n");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Group group(Server s, String name) {
        for (Group g : s.getConnectionGroups())
            if (g.toString().equals(name)) return g;
        // Matches groups by their toString; an unknown name fails the calling step.
        throw new IllegalArgumentException(name);
    }

    static SessionInfo info(Server s, String id) {
        return (SessionInfo) s.lookupConnection(id).getInfo();
    }

    static SessionDetailModel model() {
        return (SessionDetailModel) fixometer.getSessionDetail().getModel();
    }

    /** The connection's row in Session Detail, or -1. */
    static int row(Server s, String id) {
        Connection c = s.lookupConnection(id);
        // Starts at row 1, so row 0 is never matched; column 1 of each row holds the Connection
        // object.
        for (int r = 1; r < model().getRowCount(); r++)
            if (c.equals(model().getValueAtRaw(r, 1))) return r;
        return -1;
    }

    static Object cell(Server s, String id, int column) {
        int r = row(s, id);
        // A null result here makes the (Integer) comparisons in the steps throw
        // NullPointerException, which expect counts as false until the row appears.
        return r < 0 ? null : model().getValueAtRaw(r, column);
    }

    /** The text that Session Detail shows in the connection's Status cell. */
    static String status(Server s, String id) {
        String[] text = {null};
        try {
            SwingUtilities.invokeAndWait(() -> {
                JTable t = fixometer.getSessionDetail();
                int r = row(s, id);
                // Model column 4 is converted to its view index because columns can be moved; the
                // text comes from the renderer, as the grid paints it.
                int c = t.convertColumnIndexToView(4);
                if (r >= 0) text[0] = ((JLabel) t.prepareRenderer(t.getCellRenderer(r, c), r, c)).getText();
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return text[0];
    }

    static JTextPane messagePane() {
        return (JTextPane) MessageArea.getInstance().getViewport().getView();
    }

    static String messages() {
        try {
            return messagePane().getDocument().getText(0, messagePane().getDocument().getLength());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void clear() throws Exception {
        // Runs on the event thread so the reset does not race with messages being appended.
        SwingUtilities.invokeAndWait(() -> messagePane().setText(""));
    }

    static void shown(String text) throws Exception {
        // On failure, the assertion message includes the whole message-area text.
        assertTrue(text + " not in:\n" + messages(), TestServers.waitFor(() -> messages().contains(text)));
    }

    static void expect(BooleanSupplier c) throws Exception {
        assertTrue(TestServers.waitFor(() -> {
            try {
                // A RuntimeException, such as a missing connection or a null cell, counts as "not
                // yet" rather than as a failure.
                return c.getAsBoolean();
            } catch (RuntimeException e) {
                return false;
            }
        }));
    }

    /**
     * Waits for a JOptionPane dialog, types the input (if any), presses the button, waits for the
     * dialog to close and returns its message.
     */
    static String answer(String button, String input) throws Exception {
        // Tries for about ten seconds, in rounds of 100 ms, to find a showing JDialog that holds a
        // JOptionPane with the named button.
        for (int t = 0; t < 100; t++) {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class, null) : null;
                AbstractButton bt = p == null ? null : find(p, AbstractButton.class, button);
                if (bt == null) continue;
                // Null when the dialog has no text field; it is only used when input is given.
                JTextField f = find(p, JTextField.class, null);
                // A press before the dialog's componentShown is handled is undone by it.
                Thread.sleep(500);
                SwingUtilities.invokeLater(() -> {
                    if (input != null) f.setText(input);
                    bt.doClick();
                });
                assertTrue(TestServers.waitFor(() -> !w.isShowing()));
                // The message is read after the dialog closes, so callers can assert on the text
                // of the prompt they just answered.
                return String.valueOf(p.getMessage());
            }
            Thread.sleep(100);
        }
        fail("no dialog with " + button);
        return null;
    }

    static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // Searches depth-first. When text is given, the match is cast to AbstractButton, so
            // text may only be passed for button types.
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
