/*
 * Checks the Session Detail and Middleware Detail grid preferences, header sorting and the saving
 * and restoring of settings. Also covers an unreadable settings file, declining Exit, locating a
 * connection in the sessions tree, and the About dialog's per-server versions. AppiaA and AppiaB1
 * run in a shared FIXometer. Two tests start a second FIXometer from the same ini to see what it
 * reads back from CONFIG_FILE. Dialogs are answered from a background thread by press, and grid
 * state is changed on the event thread.
 */
package com.dalnelin.fixometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grid preferences, the saved settings, Find Connection, About and Exit, with AppiaA and AppiaB1
 * running and AppiaB2 down.
 */
public class PreferencesTest {
    static FIXometer fixometer;
    /**
     * Kept so that the second FIXometer instances start from the same configuration text.
     */
    static String ini;

    @BeforeClass
    public static void start() throws Exception {
        TestServers.prepare();
        TestServers.start(0);
        TestServers.start(1);
        ini = TestServers.config();
        fixometer = TestServers.startFIXometer(ini);
        // Waits for more than row 0, which means at least one connection row is present.
        assertTrue(TestServers.waitFor(() -> fixometer.getSessionDetail().getRowCount() > 1));
    }

    @AfterClass
    public static void stop() throws Exception {
        TestServers.stopAll();
    }

    @Test
    public void hidingColumnsKeepsMovedColumnsWidthsAndRenderers() throws Exception {
        SessionDetail sd = fixometer.getSessionDetail();
        ServerDetailModel model = (ServerDetailModel) sd.getModel();
        TableColumnModel tcm = sd.getColumnModel();
        Vector<Integer> updated = new Vector<>();
        SwingUtilities.invokeAndWait(() -> {
            // Contact is moved to the front and widened before hiding, so the check below shows
            // that the hiding keeps both the order and the width.
            tcm.moveColumn(tcm.getColumnIndex("Contact"), 0);
            tcm.getColumn(0).setWidth(140);
            boolean[] shown = new boolean[27];
            Arrays.fill(shown, true);
            // Hides model columns 0 and 2 of 27, leaving the 25 columns counted below.
            shown[0] = shown[2] = false;
            sd.getGridInfo().setColumnDisplayValues(shown);
            model.addTableModelListener(e -> {
                // Records only updates that name a single row and a real column, as a one-cell
                // repaint does.
                if (e.getFirstRow() == e.getLastRow() && e.getColumn() >= 0) updated.add(e.getColumn());
            });
        });
        assertEquals(25, tcm.getColumnCount());
        assertEquals("Contact", tcm.getColumn(0).getHeaderValue());
        // The width that was set earlier comes back as the preferred width after the column model
        // is rebuilt.
        assertEquals(140, tcm.getColumn(0).getPreferredWidth());
        assertTrue(TestServers.waitFor(() -> model.getRowCount() > 1));
        // The status blink repaints the Status cell, now model column 2.
        ((Animator.AnimationListener) model).stateChanged(model.getValueAtRaw(1, 1));
        assertTrue(TestServers.waitFor(() -> updated.size() > 0));
        assertTrue(model.getColumnName(updated.get(0)).endsWith("Status"));

        MiddlewareDetail md = fixometer.getMiddlewareDetail();
        // A one-element array hides only the first Middleware Detail column; the Expected Seq #
        // column must keep its own renderer.
        SwingUtilities.invokeAndWait(() -> md.getGridInfo().setColumnDisplayValues(new boolean[] {false}));
        TableColumnModel mcm = md.getColumnModel();
        assertNotNull(mcm.getColumn(mcm.getColumnIndex("Expected Seq #")).getCellRenderer());
    }

    @Test
    public void headerClickSortsAndShiftReverses() throws Exception {
        SessionDetail sd = fixometer.getSessionDetail();
        ServerDetailModel model = (ServerDetailModel) sd.getModel();
        int[] firstAndLast = new int[4];
        // Loading the whole server group list brings in every connection, enough rows for the
        // first and last to differ.
        sd.load(new Object[] {fixometer.getServerGroupList()});
        assertTrue(TestServers.waitFor(() -> sd.getRowCount() > 5));
        SwingUtilities.invokeAndWait(() -> {
            // A plain click sorts Msgs In in descending order (first row greater than last); a
            // Shift click flips it to ascending and marks the sort as reversed.
            click(sd, 0);
            firstAndLast[0] = msgsIn(sd, 1);
            firstAndLast[1] = msgsIn(sd, sd.getRowCount() - 1);
            click(sd, InputEvent.SHIFT_DOWN_MASK);
            firstAndLast[2] = msgsIn(sd, 1);
            firstAndLast[3] = msgsIn(sd, sd.getRowCount() - 1);
        });
        // Model column 14 is the Msgs In value that msgsIn reads.
        assertEquals(14, model.getSortColumn());
        assertTrue(model.isActiveSortColumnReversed());
        assertTrue(firstAndLast[0] > firstAndLast[1]);
        assertTrue(firstAndLast[2] < firstAndLast[3]);
    }

    /** Clicks the "Msgs In" header. */
    static void click(SessionDetail sd, int modifiers) {
        JTableHeader h = sd.getTableHeader();
        int i = 0;
        while (!((String) sd.getColumnModel().getColumn(i).getHeaderValue()).endsWith("Msgs In")) i++;
        // A single click, five pixels inside the header's rectangle, goes straight to the header's
        // listeners.
        h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, modifiers, h.getHeaderRect(i).x + 5, 5, 1, false));
    }

    static int msgsIn(SessionDetail sd, int row) {
        return ((Integer) ((ServerDetailModel) sd.getModel()).getValueAtRaw(row, 14)).intValue();
    }

    @Test
    public void savedSettingsAreRestoredAtTheNextStart() throws Exception {
        SessionDetail sd = fixometer.getSessionDetail();
        ServerDetailModel model = (ServerDetailModel) sd.getModel();
        ServerDetailConfig[] saved = new ServerDetailConfig[1];
        SwingUtilities.invokeAndWait(() -> {
            // Hides model column 5, sorts on 15 in reverse, moves view column 3 to 1 and sets its
            // width to 123, then captures the configuration.
            boolean[] shown = new boolean[27];
            Arrays.fill(shown, true);
            shown[5] = false;
            sd.getGridInfo().setColumnDisplayValues(shown);
            model.sortColumn(sd.getColumnModel(), 15, true, false);
            sd.getColumnModel().moveColumn(3, 1);
            sd.getColumnModel().getColumn(1).setPreferredWidth(123);
            sd.getColumnModel().getColumn(1).setWidth(123);
            saved[0] = sd.getConfiguration();
        });
        // The flags are set before saving and flipped back afterwards, so the values seen later
        // can only come from the saved file.
        Alarm.setUseAlarm(false);
        EmailManager.setUseEmailNotification(true);
        // Exit's Yes ends the JVM, so the save behind it is called directly.
        Method save = FIXometer.class.getDeclaredMethod("saveConfiguration");
        save.setAccessible(true);
        save.invoke(fixometer);
        assertTrue(new File(TestServers.dir_, FIXometer.CONFIG_FILE).exists());
        Alarm.setUseAlarm(true);
        EmailManager.setUseEmailNotification(false);

        FIXometer next = TestServers.startFIXometer(ini);
        // A distinct instance must have read the settings file again, not reused the first one.
        assertNotSame(fixometer, next);
        assertFalse(Alarm.getUseAlarm());
        assertTrue(EmailManager.getUseEmailNotification());
        ServerDetailConfig restored = next.getSessionDetail().getConfiguration();
        assertFalse(restored.gridInfo_.getDisplayed(5));
        assertEquals(15, restored.sortColumn_);
        assertTrue(restored.reversed_);
        // Column orders are compared as strings because the arrays are different objects.
        assertEquals(Arrays.toString(saved[0].columnOrdering_), Arrays.toString(restored.columnOrdering_));
        assertEquals(123, next.getSessionDetail().getColumnModel().getColumn(1).getPreferredWidth());

        // The Options check marks follow the restored flags.
        JMenu options = next.getJMenuBar().getMenu(2);
        SwingUtilities.invokeAndWait(() -> options.setSelected(true));
        assertFalse(options.getItem(0).isSelected());
        assertTrue(options.getItem(1).isSelected());
        SwingUtilities.invokeAndWait(() -> options.setSelected(false));
    }

    @Test
    public void damagedConfigurationGivesTheDefaults() throws Exception {
        File cfg = new File(TestServers.dir_, FIXometer.CONFIG_FILE);
        // Bytes that cannot be read as a configuration must still let the application start.
        Files.write(cfg.toPath(), "not a configuration".getBytes("UTF-8"));
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Captures standard output so the restore error can be checked; the finally block puts it
        // back even if startup fails.
        System.setOut(new PrintStream(bytes, true));
        FIXometer next;
        try {
            next = TestServers.startFIXometer(ini);
        } finally {
            System.setOut(out);
        }
        assertTrue(bytes.toString().contains("Cannot restore from " + cfg.getPath()));
        GridInfo gi = next.getSessionDetail().getGridInfo();
        for (int i = 0; i < gi.getColumnCount(); i++)
            assertTrue(gi.getDisplayed(i));
        // The defaults show every column and sort on model column 1.
        assertEquals(1, ((ServerDetailModel) next.getSessionDetail().getModel()).getSortColumn());
    }

    @Test
    public void exitAnsweredNoKeepsRunning() throws Exception {
        File cfg = new File(TestServers.dir_, FIXometer.CONFIG_FILE);
        // Deleting the settings file first shows that answering No saves nothing.
        cfg.delete();
        // The background thread answers the confirmation that exit shows, so exit can return.
        press("No");
        fixometer.exit();
        assertTrue(fixometer.isDisplayable());
        assertFalse(cfg.exists());
        // Answering No also leaves the server connections alive.
        assertFalse(fixometer.getServerGroupList().getServerGroup("GroupA").getPrimary().isDead());
    }

    @Test
    public void findConnectionSelectsItInTheSessionsTree() throws Exception {
        Server a = fixometer.getServerGroupList().getServerGroup("GroupA").getPrimary();
        Connection conn = a.lookupConnection("BROKER2");
        assertNotNull(conn);
        // Unknown IDs give null rather than an exception.
        assertNull(a.lookupConnection("NOSUCH"));
        SwingUtilities.invokeAndWait(() -> fixometer.showConnection(conn));
        JTree tree = TestServers.find(fixometer, SessionTree.class);
        assertSame(conn, ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject());
        ServerDetailModel model = (ServerDetailModel) fixometer.getSessionDetail().getModel();
        // Selecting the connection narrows the grid to row 0 plus one row for that connection.
        assertTrue(TestServers.waitFor(() -> model.getRowCount() == 2 && model.getValueAtRaw(1, 1) == conn));
    }

    @Test
    public void aboutShowsEachServersVersion() throws Exception {
        ServerGroupList sgl = FIXometer.getInstance().getServerGroupList();
        assertTrue(TestServers.waitFor(() -> sgl.getServerGroup("GroupA").getPrimary() != null && sgl.getServerGroup("GroupB").getPrimary() != null));
        String[] text = {""};
        SwingUtilities.invokeAndWait(() -> text[0] = labels(new AboutDialog(fixometer, "/icons/AppiaFIXometer.gif").getContentPane()));
        assertTrue(text[0], text[0].contains("\nFIXometer - " + com.dalnelin.appia.Version.getVersionString() + "\n"));
        assertTrue(text[0], text[0].contains("\nAppiaA\n - Stand-in engine 1.0 - AppiaA\n"));
        // Each entry is matched as whole lines between newlines; AppiaB2 is down, so it shows Down
        // instead of a version.
        assertTrue(text[0], text[0].contains("\nAppiaB2\n - Down\n"));
    }

    static String labels(Container c) {
        String s = "";
        for (Component k : c.getComponents()) {
            // Collects every JLabel depth-first, one per line, so that the checks can match whole
            // lines.
            if (k instanceof JLabel) s += ((JLabel) k).getText() + "\n";
            if (k instanceof Container) s += labels((Container) k);
        }
        return s;
    }

    /** Presses the button with this text on the next dialog that shows it. */
    static void press(String text) {
        // Runs off the test thread so that it can click while the caller is blocked in a modal
        // dialog. It gives up silently after about ten seconds, or when interrupted.
        new Thread(() -> {
            for (int t = 0; t < 100; t++) {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w.isShowing() ? TestServers.button(w, text) : null;
                    if (b != null) {
                        SwingUtilities.invokeLater(b::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }
}
