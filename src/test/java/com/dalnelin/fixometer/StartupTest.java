/*
 * Starts FIXometer once for the class from the sample configuration, with no server process
 * running, and checks the main window, the server groups and how the split pane divider holds its
 * position while the window is resized. A second test writes small configuration texts to
 * temporary files and expects loading or checkRules to reject each one with a given phrase in the
 * message.
 */
package com.dalnelin.fixometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import com.dalnelin.gui.beans.TrackingSplitPane;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start-up through _main with the sample configuration and no server running, and the
 * configuration rules the start rests on.
 */
public class StartupTest {
    static FIXometer fixometer;

    @BeforeClass
    public static void start() throws Exception {
        TestServers.prepare();
        // TestServers.start is never called here, so every server in the configuration is down.
        fixometer = TestServers.startFIXometer(TestServers.config());
    }

    @AfterClass
    public static void stop() throws Exception {
        TestServers.stopAll();
    }

    @Test
    public void mainWindowOpensWithEveryServerDown() throws Exception {
        assertTrue(TestServers.waitFor(() -> fixometer.isShowing()));
        String menus = "";
        for (int i = 0; i < fixometer.getJMenuBar().getMenuCount(); i++)
            menus += fixometer.getJMenuBar().getMenu(i).getText() + " ";
        assertEquals("File View Options Commands Help ", menus);
        JTabbedPane tabs = TestServers.find(fixometer, JTabbedPane.class);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Threads", tabs.getTitleAt(3));
        ServerGroupList sgl = fixometer.getServerGroupList();
        assertEquals(2, sgl.getServerGroups().size());
        ServerGroup b = sgl.getServerGroup("GroupB");
        assertEquals(2, b.getServers().size());
        for (Object s : b.getServers())
            assertTrue(((Server) s).isDead());
        // With both of its servers dead, GroupB has no primary.
        assertEquals(null, b.getPrimary());

        // a divider moved off the middle stays put while the window grows and shrinks back
        JSplitPane split = TestServers.find(fixometer, TrackingSplitPane.class);
        java.awt.Dimension size = fixometer.getSize();
        // A quarter of the split's height puts the divider well away from the middle.
        SwingUtilities.invokeAndWait(() -> split.setDividerLocation(split.getHeight() / 4));
        Thread.sleep(500);
        int at = split.getDividerLocation();
        for (int i = 1; i <= 6; i++) {
            // i % 2 alternates the height: odd i adds 200 pixels, even i gives the starting
            // height, so after i = 6 the window is back to its first size.
            int h = size.height + (i % 2) * 200;
            SwingUtilities.invokeAndWait(() -> { fixometer.setSize(size.width, h); fixometer.validate(); });
            Thread.sleep(500);
        }
        // Two pixels of slack allow for rounding; the message shows both positions.
        assertTrue(at + " " + split.getDividerLocation(), Math.abs(at - split.getDividerLocation()) <= 2);
    }

    @Test
    public void configurationRulesAreCheckedAtLoad() throws Exception {
        FIXometerConfig fc = FIXometerConfig.instance();
        // A group G with one server S but no MonitorPort; each case below breaks one rule.
        String ok = "ServerGroup = G\n[G]\nName = G\nServer = S\n[S]\nDefaultName = A\nIPAddress = 127.0.0.1\n";
        expectError(fc, ok, "MonitorPort (12)");
        expectError(fc, ok + "MonitorPort = 90x1\n", "not a number");
        // The server list names T, which has no [T] section.
        expectError(fc, (ok + "MonitorPort = 9001\n").replace("Server = S", "Server = S, T"), "[T]");
    }

    static void expectError(FIXometerConfig fc, String text, String expected) throws Exception {
        File f = File.createTempFile("rules", ".ini");
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        try {
            fc.loadConfig(f);
            fc.checkRules();
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not swallow it and an accepted text fails the test.
            fail("accepted: " + text);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }
}
