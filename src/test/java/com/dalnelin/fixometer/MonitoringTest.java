package com.dalnelin.fixometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitoring jobs against the three stand-ins: the four trees and their detail grids,
 * server down and up, high availability and the message area popup.
 */
public class MonitoringTest {
    static FIXometer fixometer;
    /**
     * b1 must start as GroupB's primary and b2 as its standby, which the high availability test
     * asserts before switching them.
     */
    static Server a, b1, b2;

    @BeforeClass
    public static void start() throws Exception {
        TestServers.prepare();
        for (int i = 0; i < 3; i++) TestServers.start(i);
        fixometer = TestServers.startFIXometer(TestServers.config());
        ServerGroupList sgl = fixometer.getServerGroupList();
        a = sgl.getServerGroup("GroupA").getServer(0);
        b1 = sgl.getServerGroup("GroupB").getServer(0);
        b2 = sgl.getServerGroup("GroupB").getServer(1);
        // All three must be up before any test, since every tree is filled only from a live
        // server.
        assertTrue(TestServers.waitFor(() -> !a.isDead() && !b1.isDead() && !b2.isDead()));
    }

    @AfterClass
    public static void stop() throws Exception {
        TestServers.stopAll();
    }

    @Test
    public void sessionDetailShowsTheConnectionsWithTotalsAndRefreshes() throws Exception {
        // select waits until AppiaA's node has children and then selects it, so the session grid
        // has a server to show.
        ServerGroupTree tree = showTab(0);
        DefaultMutableTreeNode node = select(tree, a);
        assertEquals("[Brokers, Clients, TESTFIRM]", children(node).toString());
        assertEquals("[BROKER1, BROKER2, BROKER3]", children(node.getChildAt(0)).toString());
        ServerDetailModel m = (ServerDetailModel) fixometer.getSessionDetail().getModel();
        // Row 0 is the totals row, which is why the loop below sums from row 1.
        assertTrue(TestServers.waitFor(() -> edt(() -> m.getRowCount()) == 7));
        // BROKER3 is down in AppiaA.properties, so its values stand still; queued in is OMS's 14
        assertEquals("BROKER3 FIRMA Fixed income broker 5103 FIX.4.2 14 4 45 51 44 46 6600 2 20",
                     edt(() -> row(m, "BROKER3", 2, 3, 5, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 21)));
        // Summed and compared in one event-thread task, so a sample cannot change the grid between
        // the reads; edt needs a Callable, hence the return null.
        edt(() -> {
            long msgs = 0, bytes = 0;
            for (int r = 1; r < m.getRowCount(); r++) {
                msgs += ((Number) m.getValueAt(r, 14)).longValue();
                bytes += ((Number) m.getValueAt(r, 16)).longValue();
            }
            assertEquals("Totals " + msgs + " " + bytes, m.getValueAt(0, 0) + " " + m.getValueAt(0, 14) + " " + m.getValueAt(0, 16));
            return null;
        });
        // no event comes with this command: only the next sample shows it
        a.executeCommand("in_msg_seq_num BROKER3 777");
        assertTrue(TestServers.waitFor(() -> "777".equals(edt(() -> row(m, "BROKER3", 12)))));

        // BROKER1 drops and comes back while BROKER3 stays flagged: AppiaA keeps flashing
        SessionTree st = (SessionTree) tree;
        // Looked up before the drop so the same object can find its node in objectsToNodes_ after
        // the connection goes and returns.
        Connection broker1 = a.lookupConnection("BROKER1");
        a.executeCommand("drop BROKER1");
        assertTrue(TestServers.waitFor(() -> Animator.isInAnimation(st, tree.objectsToNodes_.get(broker1))));
        a.executeCommand("connect BROKER1");
        assertTrue(TestServers.waitFor(() -> !Animator.isInAnimation(st, tree.objectsToNodes_.get(broker1))));
        // 2.5 seconds is longer than one sample (the down/up test counts two samples in four
        // seconds), so the server node's flashing would have stopped by now if BROKER3 no longer
        // held it.
        Thread.sleep(2500);
        assertTrue(Animator.isInAnimation(st, node));

        // a logout of a session the last sample did not list leaves the server up
        int downs = count("AppiaA is DOWN!!!");
        // The event is fed straight to the server object, naming a session that no sample has
        // listed.
        a.onMiddlewareEvent(new com.dalnelin.appia.middleware.MiddlewareEvent(23211, "NEWFIRM", null));
        assertTrue(TestServers.waitFor(() -> count("Connection to NEWFIRM logged out") == 1));
        assertEquals(downs, count("AppiaA is DOWN!!!"));
    }

    @Test
    public void middlewareDetailShowsTheQueueOverThresholdInRedAndItsProperties() throws Exception {
        ServerGroupTree tree = showTab(1);
        DefaultMutableTreeNode node = select(tree, a);
        assertEquals("[OMS, RISK]", children(node).toString());
        MiddlewareDetail detail = fixometer.getMiddlewareDetail();
        ServerDetailModel m = (ServerDetailModel) detail.getModel();
        assertTrue(TestServers.waitFor(() -> edt(() -> m.getRowCount()) == 6));
        // Row indices are taken once as plain ints for the lambdas below, which assumes the rows
        // keep their places while the test runs.
        int over = edt(() -> rowOf(m, "BROKER3"));
        int under = edt(() -> rowOf(m, "BROKER2"));
        assertEquals("OMS 14", edt(() -> row(m, "BROKER3", 1, 3)));
        // the queue cell blinks red (threshold 10); the others stay as they are
        assertTrue(TestServers.waitFor(() -> Color.red.equals(edt(() -> background(detail, over, 2)))));
        // Twelve checks 100 ms apart, so a blink of the under-threshold cell during about 1.2
        // seconds would fail the test.
        for (int i = 0; i < 12; i++, Thread.sleep(100))
            assertFalse(Color.red.equals(edt(() -> background(detail, under, 2))));

        JMenuItem properties = edt(() -> popup(detail, detail.getCellRect(over, 1, true), "Properties"));
        // Queued with invokeLater rather than run through edt, which would wait for the click to
        // return; the dialog is polled for below instead.
        SwingUtilities.invokeLater(() -> properties.doClick());
        // One-element array so the polling lambda can hand back the dialog it found.
        MiddlewarePropertiesDialog[] d = new MiddlewarePropertiesDialog[1];
        assertTrue(TestServers.waitFor(() -> (d[0] = find(MiddlewarePropertiesDialog.class, "")) != null && d[0].isShowing()));
        assertEquals("OMS Queue Bridge true true", edt(() -> d[0].name.getText() + " " + d[0].type.getText() + " "
                     + d[0].reliableCheckBox.isSelected() + " " + d[0].connectedCheckBox.isSelected()));
        SwingUtilities.invokeLater(() -> d[0].okButton.doClick());
        assertTrue(TestServers.waitFor(() -> !d[0].isShowing()));
    }

    @Test
    public void queueAndThreadDetailsShowTheServersQueuesAndThreads() throws Exception {
        ServerGroupTree queues = showTab(2);
        DefaultMutableTreeNode node = select(queues, a);
        assertEquals("[Blocking Queues, Sequence Queues]", children(node).toString());
        assertEquals("[FIX.IN, FIX.OUT]", children(node.getChildAt(0)).toString());
        assertEquals(12, node.getChildAt(1).getChildCount());
        ServerDetailModel qm = (ServerDetailModel) fixometer.getQueueDetail().getModel();
        assertTrue(TestServers.waitFor(() -> edt(() -> qm.getRowCount()) == 15));
        assertEquals("Sequence 4 50 46 -1", edt(() -> row(qm, "BROKER3_out", 3, 4, 5, 6, 10)));

        ServerGroupTree threads = showTab(3);
        select(threads, a);
        ServerDetailModel tm = (ServerDetailModel) fixometer.getAppiaThreadDetail().getModel();
        // rowOf gives -1 until the thread is listed, so the wait ends once it appears after the
        // totals row.
        assertTrue(TestServers.waitFor(() -> edt(() -> rowOf(tm, "Engine timer")) > 0));
        assertEquals("true 5 true", edt(() -> row(tm, "Engine timer", 3, 4, 5)));
        // a thread the stand-in starts now (for a new client) shows its values the first time it is listed
        Set<String> known = new HashSet<>();
        // Names listed before the new connection, so the first unknown "Client " row below must
        // belong to it.
        for (AppiaThread t : a.getAppiaThreads()) known.add(t.getName());
        AppiaConnectionPool pool = new AppiaConnectionPool("127.0.0.1", TestServers.ports_[0], "probe", a);
        try {
            String[] fresh = new String[1];
            // fresh[0] stays null, and waitFor keeps polling, until the new thread has a row.
            assertTrue(TestServers.waitFor(() -> (fresh[0] = edt(() -> {
                for (int r = 0; r < tm.getRowCount(); r++) {
                    String name = String.valueOf(tm.getValueAtRaw(r, 2));
                    if (name.startsWith("Client ") && !known.contains(name)) return row(tm, name, 3, 4, 5);
                }
                return null;
            })) != null));
            assertEquals("true 5 false", fresh[0]);
        } finally {
            pool.dispose();
        }
    }

    @Test
    public void aServerGoingDownAndUpIsShownAndItsDataReloaded() throws Exception {
        ServerGroupTree tree = showTab(0);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.serversToNodes_.get(a);
        int downs = count("AppiaA is DOWN!!!"), ups = count("AppiaA is UP!!!");
        // Three rounds of stop and start; n is the effectively final copy the lambdas need, each
        // round adding one DOWN and one UP message.
        for (int i = 1; i <= 3; i++) {
            int n = i;
            TestServers.stop(0);
            assertTrue(TestServers.waitFor(() -> count("AppiaA is DOWN!!!") == downs + n));
            // Only the first round checks the immediate effects: flashing node, alarm dialog, dead
            // flag, no middlewares and an emptied node.
            if (i == 1) {
                assertTrue(TestServers.waitFor(() -> Animator.isInAnimation((SessionTree) tree, node)
                                                     && edt(() -> Alarm.serverDownAlarm_.isShowing())));
                assertTrue(a.isDead());
                assertEquals(0, a.getMiddlewares().length);
                assertEquals(0, edt(() -> node.getChildCount()).intValue());
            }
            TestServers.start(0);
            assertTrue(TestServers.waitFor(() -> count("AppiaA is UP!!!") == ups + n));
            Thread.sleep(4000); // two samples, none of which may report the server down again
            assertEquals((downs + n) + " " + (ups + n), count("AppiaA is DOWN!!!") + " " + count("AppiaA is UP!!!"));
        }
        // the node may flash again for BROKER3, down under it, depending on which comes first
        assertTrue(TestServers.waitFor(() -> !edt(() -> Alarm.serverDownAlarm_.isShowing())));
        // After the last restart the middlewares and session children are loaded again.
        assertTrue(TestServers.waitFor(() -> a.getMiddlewares().length == 2));
        assertTrue(TestServers.waitFor(() -> edt(() -> node.getChildCount()) == 3));
    }

    static int count(String text) {
        // Splitting on the quoted text with limit -1 keeps trailing empty pieces, so pieces minus
        // one is the count even when the text ends with a match: "x DOWN y DOWN" gives three
        // pieces, so two.
        return messages().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void highAvailabilityShowsTheRolesAndFollowsTheSwitch() throws Exception {
        ServerGroupTree tree = showTab(0);
        ServerGroup group = b1.getServerGroup();
        assertEquals(b1, group.getPrimary());
        assertTrue(edt(() -> tooltip(tree, b1)).startsWith("[GroupB]: AppiaB1 (Primary) @ 127.0.0.1"));
        assertTrue(edt(() -> tooltip(tree, b2)).startsWith("[GroupB]: AppiaB2 (Stand By) @ 127.0.0.1"));
        DefaultMutableTreeNode primary = (DefaultMutableTreeNode) tree.serversToNodes_.get(b1);
        DefaultMutableTreeNode standby = (DefaultMutableTreeNode) tree.serversToNodes_.get(b2);
        // Sorted through a TreeSet so the check does not depend on the order of the children.
        assertEquals("[ADMIN, Desks, Venues]", new TreeSet<>(edt(() -> children(primary))).toString());
        assertEquals(0, edt(() -> standby.getChildCount()).intValue());
        // The middleware tree is read without showing its tab; its nodes are filled all the same.
        ServerGroupTree middleware = tree(1);
        DefaultMutableTreeNode mwPrimary = (DefaultMutableTreeNode) middleware.serversToNodes_.get(b1);
        DefaultMutableTreeNode mwStandby = (DefaultMutableTreeNode) middleware.serversToNodes_.get(b2);
        assertEquals("[ROUTER] 0", edt(() -> children(mwPrimary) + " " + mwStandby.getChildCount()));

        // the primary goes down and the standby is switched over
        TestServers.stop(1);
        assertTrue(TestServers.waitFor(() -> b1.isDead()));
        // the standby goes down and comes back while the primary stays down: GroupB keeps flashing
        TestServers.stop(2);
        assertTrue(TestServers.waitFor(() -> b2.isDead()));
        TestServers.start(2);
        assertTrue(TestServers.waitFor(() -> !b2.isDead()));
        Thread.sleep(1000);
        // The parent of each server node is the GroupB node, checked in both trees.
        assertTrue(Animator.isInAnimation((SessionTree) tree, primary.getParent())
                   && Animator.isInAnimation((MiddlewareTree) middleware, mwPrimary.getParent()));
        b2.executeCommand("set_primary");
        assertTrue(TestServers.waitFor(() -> group.getPrimary() == b2 && edt(() -> standby.getChildCount()) == 3));
        assertTrue(edt(() -> tooltip(tree, b2)).contains("AppiaB2 (Primary)"));
        assertTrue(TestServers.waitFor(() -> messages().contains("[AppiaB2]: AppiaB2 is now primary")));
        assertTrue(TestServers.waitFor(() -> edt(() -> children(mwStandby).toString()).equals("[ROUTER]")));

        // AppiaB1 comes back as primary with its nodes and is made the standby: its nodes and flashing go
        TestServers.start(1);
        assertTrue(TestServers.waitFor(() -> {
            String text = messages();
            // The UP message must come after the last DOWN for AppiaB1, so earlier rounds' texts
            // do not count; with no DOWN, lastIndexOf gives -1 and the whole text is searched.
            return text.indexOf("[AppiaB1]: Server AppiaB1 is UP!!!", text.lastIndexOf("AppiaB1 is DOWN!!!")) > 0;
        }));
        assertTrue(TestServers.waitFor(() -> edt(() -> primary.getChildCount() + " " + mwPrimary.getChildCount()).equals("3 1")));
        b1.executeCommand("set_standby");
        assertTrue(TestServers.waitFor(() -> messages().contains("[AppiaB1]: AppiaB1 is now standby")));
        // A sum of zero means both trees emptied AppiaB1's node once it became standby.
        assertTrue(TestServers.waitFor(() -> edt(() -> primary.getChildCount() + mwPrimary.getChildCount()) == 0
                                             && !Animator.isInAnimation((SessionTree) tree, primary)));
        assertTrue(edt(() -> tooltip(tree, b1)).contains("AppiaB1 (Stand By)"));
    }

    @Test
    public void messageAreaPopupClearsTheSelectionAndAll() throws Exception {
        MessageArea area = MessageArea.getInstance();
        JTextPane pane = (JTextPane) area.getViewport().getView();
        area.showInfo(null, "first note");
        area.showWarning(null, "second note");
        assertTrue(TestServers.waitFor(() -> messages().contains("second note")));
        // Selection and popup run in one event-thread task, so the selection stays as set when
        // Clear Selection acts on it.
        edt(() -> {
            int i = messages().indexOf("first note");
            pane.select(i, i + "first note".length());
            popup(pane, new Rectangle(5, 5, 1, 1), "Clear Selection").doClick();
            return null;
        });
        assertFalse(messages().contains("first note"));
        assertTrue(messages().contains("second note"));
        edt(() -> popup(pane, new Rectangle(5, 5, 1, 1), "Clear All")).doClick();
        // This empties the shared message text, which is why other tests count messages against a
        // baseline.
        assertEquals("", messages());
    }

    static <T> T edt(Callable<T> c) {
        FutureTask<T> f = new FutureTask<>(c);
        try {
            // Run directly when already on the event thread, since invokeAndWait may not be called
            // from it.
            if (SwingUtilities.isEventDispatchThread()) f.run();
            else SwingUtilities.invokeAndWait(f);
            // get rethrows the callable's failure wrapped in an ExecutionException; it is wrapped
            // again unchecked so lambdas passed to waitFor need no throws clause.
            return f.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The tree of tab i (0 Sessions .. 3 Threads). */
    static ServerGroupTree tree(int i) {
        JTabbedPane tabs = TestServers.find(fixometer, JTabbedPane.class);
        // Each tab is a JScrollPane whose viewport view is the tree, in tab order.
        return (ServerGroupTree) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getView();
    }

    static ServerGroupTree showTab(int i) {
        return edt(() -> {
            TestServers.find(fixometer, JTabbedPane.class).setSelectedIndex(i);
            return tree(i);
        });
    }

    static DefaultMutableTreeNode select(ServerGroupTree tree, Server server) throws Exception {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.serversToNodes_.get(server);
        // A server's node gets children only after a sample, so selecting earlier would show an
        // empty grid.
        assertTrue(TestServers.waitFor(() -> edt(() -> node.getChildCount()) > 0));
        edt(() -> {
            tree.setSelectionPath(new TreePath(node.getPath()));
            return null;
        });
        return node;
    }

    static java.util.List<String> children(javax.swing.tree.TreeNode node) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) names.add(node.getChildAt(i).toString());
        return names;
    }

    static int rowOf(ServerDetailModel m, String id) {
        for (int r = 0; r < m.getRowCount(); r++)
            if (String.valueOf(m.getValueAtRaw(r, m.getIdentifyingColumnNumber())).equals(id)) return r;
        return -1;
    }

    /** The given cells of the row of id, separated by spaces. */
    static String row(ServerDetailModel m, String id, int... cols) {
        int r = rowOf(m, id);
        if (r < 0) return null; // not in the grid (yet)
        String s = "";
        for (int c : cols) {
            Object v = m.getValueAt(r, c);
            // ComparableBoolean cells are unwrapped to their value so they print as true or false.
            s += (s.isEmpty() ? "" : " ") + (v instanceof ComparableBoolean ? ((ComparableBoolean) v).getValue() : v);
        }
        return s;
    }

    static Color background(ServerDetail d, int row, int col) {
        // prepareRenderer applies the table's own setup for that cell, so the colour is the one
        // that would be painted at that moment.
        return d.prepareRenderer(d.getCellRenderer(row, col), row, col).getBackground();
    }

    /** Opens c's popup menu at the rectangle and returns its item with that text. */
    static JMenuItem popup(JComponent c, Rectangle at, String item) {
        // A right-button press with popupTrigger set, dispatched at once, one pixel inside the
        // rectangle; callers run this through edt.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                                       at.x + 1, at.y + 1, 1, true, MouseEvent.BUTTON3));
        // The menu must be showing for find to return the item; otherwise mi is null and getParent
        // throws.
        JMenuItem mi = find(JMenuItem.class, item);
        // The menu is hidden again, but the returned item still works with doClick.
        mi.getParent().setVisible(false);
        return mi;
    }

    /** The first showing component of the type (and text, for menu items) in any window. */
    static <T> T find(Class<T> type, String text) {
        for (Window w : Window.getWindows()) {
            T t = find(w, type, text);
            if (t != null) return t;
        }
        return null;
    }

    static <T> T find(Component c, Class<T> type, String text) {
        // Text is compared only for menu items; other components match by type and being shown.
        if (type.isInstance(c) && c.isShowing() && (!(c instanceof JMenuItem) || ((JMenuItem) c).getText().equals(text)))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type, text);
                if (t != null) return t;
            }
        return null;
    }

    static String tooltip(ServerGroupTree tree, Server server) {
        TreePath path = new TreePath(((DefaultMutableTreeNode) tree.serversToNodes_.get(server)).getPath());
        // makeVisible expands the parents, so getPathBounds has bounds to return.
        tree.makeVisible(path);
        Rectangle r = tree.getPathBounds(path);
        // A mouse-moved event two pixels inside the node's bounds asks the tree for that node's
        // tooltip.
        return tree.getToolTipText(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
    }

    static String messages() {
        return edt(() -> {
            javax.swing.text.Document doc = ((JTextPane) MessageArea.getInstance().getViewport().getView()).getDocument();
            return doc.getText(0, doc.getLength());
        });
    }
}
