package com.dalnelin.fixometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server configuration and log files through XFerManager against the stand-in AppiaA (xfer
 * port): download, upload and a log file the server does not have.
 */
public class FileTransferTest {
    /**
     * Transfers go to this group's primary, which is why start waits until getPrimary is no longer
     * null.
     */
    static ServerGroup groupA;
    static XFerManager xferManager;
    static File served;

    @BeforeClass
    public static void start() throws Exception {
        TestServers.prepare();
        TestServers.start(0);
        FIXometer fixometer = TestServers.startFIXometer(TestServers.config());
        // Downloads land in the test's own folder, not the shared temp directory.
        FIXometer.tempDirectory_ = TestServers.dir_.getPath() + File.separator;
        groupA = fixometer.getServerGroupList().getServerGroup("GroupA");
        assertTrue(TestServers.waitFor(() -> groupA.getPrimary() != null));
        xferManager = new XFerManager(new JDialog(fixometer));
        served = new File(TestServers.dir_, "AppiaA/engine.ini");
    }

    @AfterClass
    public static void stop() throws Exception {
        TestServers.stopAll();
    }

    @Test
    public void downloadBringsThePrimarysConfigurationFile() throws Exception {
        // Capacity 1: a second event arriving while the first is still queued would make done::add
        // throw, so each event is polled before the next transfer starts.
        BlockingQueue<XFerManagerEvent> done = new ArrayBlockingQueue<>(1);
        xferManager.downloadServerConfiguration(groupA, done::add);
        // poll gives null after ten seconds without a callback, and the test then fails on
        // e.wasSuccessful().
        XFerManagerEvent e = done.poll(10, TimeUnit.SECONDS);
        assertTrue(e.wasSuccessful());
        assertEquals(new File(TestServers.dir_, "GroupA.ini"), e.getFile());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(e.getFile().toPath()));
        // a full disk (the file leads to /dev/full) fails the download and leaves no file
        e.getFile().delete();
        // The downloaded file is deleted first because createSymbolicLink fails when the path
        // already exists; writes through the link to /dev/full fail for lack of space.
        Files.createSymbolicLink(e.getFile().toPath(), new File("/dev/full").toPath());
        // The watcher is started before the transfer, so it is already polling when the error box
        // appears.
        BlockingQueue<String> shown = answerMessage();
        xferManager.downloadServerConfiguration(groupA, done::add);
        assertEquals("[Cannot write file: " + e.getFile() + "]", shown.poll(10, TimeUnit.SECONDS));
        assertFalse(done.poll(10, TimeUnit.SECONDS).wasSuccessful());
        // NOFOLLOW_LINKS checks the link itself; following it would find /dev/full, which exists,
        // so only this form shows the link was removed too.
        assertFalse(Files.exists(e.getFile().toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void uploadReplacesTheServersFileAndKeepsABackup() throws Exception {
        // Read before the upload, since afterwards the backup must hold exactly these bytes.
        byte[] old = Files.readAllBytes(served.toPath());
        File edited = new File(TestServers.dir_, "edited.ini");
        Files.write(edited.toPath(), "[Server]\nName = AppiaA\nHeartBeat = 60\n".getBytes("ISO-8859-1"));
        BlockingQueue<XFerManagerEvent> done = new ArrayBlockingQueue<>(1);
        BlockingQueue<String> shown = answerMessage();
        xferManager.uploadServerConfiguration(groupA, edited, done::add);
        assertEquals("[New configuration file for server gourp GroupA has been successfully uploaded]",
                shown.poll(10, TimeUnit.SECONDS));
        assertTrue(done.poll(10, TimeUnit.SECONDS).wasSuccessful());
        assertArrayEquals(Files.readAllBytes(edited.toPath()), Files.readAllBytes(served.toPath()));
        assertArrayEquals(old, Files.readAllBytes(new File(served.getPath() + ".bak").toPath()));
    }

    @Test
    public void missingLogFileIsReportedAndLeavesNoFile() throws Exception {
        // The first server of GroupA; its name is the prefix of the local log file name checked
        // below.
        Server server = (Server) groupA.getServers().elementAt(0);
        BlockingQueue<XFerManagerEvent> done = new ArrayBlockingQueue<>(1);
        BlockingQueue<String> shown = answerMessage();
        xferManager.downloadLogFile(server, "C19990101.log", done::add);
        assertEquals("[Server cannot locate log file: C19990101.log]", shown.poll(10, TimeUnit.SECONDS));
        assertFalse(done.poll(10, TimeUnit.SECONDS).wasSuccessful());
        assertFalse(new File(TestServers.dir_, "AppiaA_C19990101.log").exists());
    }

    /** Closes the next message box from another thread and hands back its text. */
    static BlockingQueue<String> answerMessage() {
        // A fresh queue and flag per call; the flag lets exactly one dialog be closed and one text
        // queued, which also fits the queue's single slot.
        BlockingQueue<String> shown = new ArrayBlockingQueue<>(1);
        AtomicBoolean answered = new AtomicBoolean();
        Thread t = new Thread(() -> {
            try {
                while (!answered.get()) {
                    Thread.sleep(100);
                    // Window and component state is read on the event thread; invokeAndWait also
                    // makes each scan finish before the next sleep.
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            JOptionPane pane = w.isShowing() && w instanceof JDialog
                                    ? TestServers.find(w, JOptionPane.class) : null;
                            if (pane != null && !answered.getAndSet(true)) {
                                // Arrays.toString of the message array gives the bracketed text
                                // the tests compare; a message that is not an Object[] throws
                                // here, the thread prints it and ends, and the queue stays empty.
                                shown.add(Arrays.toString((Object[]) pane.getMessage()));
                                // Hiding the dialog ends its modal wait, so the code that showed
                                // the box carries on and then raises its callback.
                                w.setVisible(false);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so a watcher whose box never appears does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return shown;
    }
}
