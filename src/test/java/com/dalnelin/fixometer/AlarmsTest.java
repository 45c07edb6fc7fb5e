/*
 * Drives alarms end to end against one FIXometer, started once for the whole class, that watches
 * GroupA. Session commands such as drop, connect, hold and test_request go to that group's first
 * server through command. Tests then check the alarm buttons, the entries of menu 3, flashing tree
 * nodes, the beeper and the mails GreenMail has received. The server, trees and mail store are
 * shared static state. So tests count mails before acting and compare against that count,
 * acknowledge alarms first, and reconnect what they dropped, to stay independent of JUnit's run
 * order. Each condition goes through TestServers.waitFor, whose result must be true.
 */
package com.dalnelin.fixometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.SessionInfo;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alarms raised and cleared through the trees against the stand-in AppiaA, and their e-mails
 * through GreenMail. EmailDispatcher reaches the SMTP host on port 25 only, so GreenMail listens
 * on 127.0.0.1:25 (the tests run as root).
 */
public class AlarmsTest {
    /**
     * mails() reads only this domain, and the alarm recipient is alarms@ this domain.
     */
    static final String DOMAIN = "fixometer.test";
    /**
     * Milliseconds. The config gets it as seconds (5000 / 1000 = 5), and sleeping it whole lets a
     * later drop fall outside the repeat window.
     */
    static final int WINDOW = 5000;
    static GreenMail smtp;
    static FIXometer fixometer;
    static Server appiaA;
    static SessionTree sessionTree;
    static MiddlewareTree middlewareTree;

    @BeforeClass
    public static void start() throws Exception {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        smtp.start();
        TestServers.prepare();
        TestServers.start(0);
        // the block covers GroupA for two conditions with a 5 s repeat window; the connection-down
        // sound cannot be opened, so that alarm beeps
        fixometer = TestServers.startFIXometer(TestServers.config(
                "ops@example.com", "alarms@" + DOMAIN,
                "SecondsBeforeRepeat = 300", "SecondsBeforeRepeat = " + WINDOW / 1000,
                "AlarmCondition      = ALL", "AlarmCondition = SERVER_DOWN, CONNECTION_DOWN\nServerGroup = GroupA",
                "/sounds/connectiondown.wav", "/sounds/missing.wav"));
        // Index 0 is the server that TestServers.stop(0) and start(0) take down and bring back in
        // the server-down test.
        appiaA = fixometer.getServerGroupList().getServerGroup("GroupA").getServer(0);
        sessionTree = TestServers.find(fixometer, SessionTree.class);
        middlewareTree = TestServers.find(fixometer, MiddlewareTree.class);
        // settled: BROKER3's full queue has raised its alarm in both trees
        assertTrue(TestServers.waitFor(() -> flashing(middlewareTree, queue("BROKER3")) && flashing(sessionTree, conn("BROKER3"))));
    }

    @AfterClass
    public static void stop() throws Exception {
        TestServers.stopAll();
        smtp.stop();
    }

    @Test
    public void serverDownIsRaisedAcknowledgedWithTheOthersAndClearedWithMails() throws Exception {
        Alarm alarm = Alarm.serverDownAlarm_;
        // A second alarm is raised first, so that Acknowledge All Alarms is shown and can be
        // checked to clear both.
        command("drop CLIENT1");
        assertTrue(TestServers.waitFor(() -> shown(Alarm.connectionDownAlarm_)));
        TestServers.stop(0);
        assertTrue(TestServers.waitFor(() -> shown(alarm) && commands().contains("Acknowledge Server Down Alarm")));
        // With more than one alarm up, the command menu starts with Acknowledge All Alarms.
        assertTrue(commands().startsWith("Acknowledge All Alarms\n"));
        assertEquals("A server is down", alarm.getToolTipText());
        // A server's node is found through serversToNodes_ rather than objectsToNodes_.
        assertTrue(flashing(sessionTree, sessionTree.serversToNodes_.get(appiaA)));
        assertTrue(TestServers.waitFor(() -> mails("FIXometer: AppiaA: SERVER_DOWN").size() == 1));
        assertEquals("Server 'AppiaA' is down.", GreenMailUtil.getBody(mails("SERVER_DOWN").get(0)).trim());

        // Menu 3 is the one commands() lists; the click runs on the event thread and is finished
        // before the wait starts.
        SwingUtilities.invokeAndWait(() -> item(3, "Acknowledge All Alarms").doClick());
        assertTrue(TestServers.waitFor(() -> !shown(alarm) && !shown(Alarm.connectionDownAlarm_) && !commands().contains("Acknowledge")));
        assertFalse(Animator.isInAnimation(alarm, alarm) || Animator.isInAnimation(Alarm.connectionDownAlarm_, Alarm.connectionDownAlarm_));

        // the stand-in returns with CLIENT1 up and BROKER3's queue full, which flashes again in both trees
        TestServers.start(0);
        // Bringing the server back sends exactly one clearing mail, whose subject starts with
        // CLEARING.
        assertTrue(TestServers.waitFor(() -> mails("FIXometer: CLEARING: AppiaA: Server up").size() == 1));
        assertTrue(TestServers.waitFor(() -> flashing(middlewareTree, queue("BROKER3")) && flashing(sessionTree, conn("BROKER3"))));
    }

    @Test
    public void connectionDownMailsSkipIgnoredSessionsAndWaitOutTheRepeatWindow() throws Exception {
        Alarm alarm = Alarm.connectionDownAlarm_;
        // TESTFIRM is connected first so that the drop below is a real change of state.
        command("connect TESTFIRM");
        assertTrue(TestServers.waitFor(() -> state("TESTFIRM") == ConnectState.CONNECTED));
        int sent = mails(": CONNECTION_DOWN").size();
        command("drop TESTFIRM");
        assertTrue(TestServers.waitFor(() -> shown(alarm) && flashing(sessionTree, conn("TESTFIRM"))));
        // The TESTFIRM alarm shows and flashes, yet no mail mentions it.
        assertEquals(0, mails("TESTFIRM").size());

        command("drop BROKER1");
        command("drop BROKER2");
        assertTrue(TestServers.waitFor(() -> flashing(sessionTree, conn("BROKER1")) && flashing(sessionTree, conn("BROKER2"))));
        // Two drops within one repeat window give only one more mail, about whichever of BROKER1
        // and BROKER2 went first.
        assertEquals(sent + 1, mails(": CONNECTION_DOWN").size());
        MimeMessage m = mails(": CONNECTION_DOWN").get(sent);
        assertEquals("alarms@" + DOMAIN, m.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(m).matches("Session 'BROKER[12]' is down on Server 'AppiaA'\\s*"));
        // Once the window is over, the CLIENT1 drop mails again, bringing the total to sent + 2.
        Thread.sleep(WINDOW);
        command("drop CLIENT1");
        assertTrue(TestServers.waitFor(() -> mails("CLIENT1: CONNECTION_DOWN").size() > 0
                                              && mails(": CONNECTION_DOWN").size() == sent + 2));

        SwingUtilities.invokeAndWait(() -> item(3, "Acknowledge Connection Down Alarm").doClick());
        assertTrue(TestServers.waitFor(() -> !shown(alarm) && !commands().contains("Connection Down")));
        assertFalse(Animator.isInAnimation(alarm, alarm));
        int cleared = mails("Connection up").size();
        reconnect("BROKER1", "BROKER2", "CLIENT1", "TESTFIRM");
        assertTrue(TestServers.waitFor(() -> mails("Connection up").size() > cleared));
        // The clearing mails also leave TESTFIRM out.
        assertEquals(0, mails("TESTFIRM").size());
        // Returns TESTFIRM to the unconnected state it had before this test.
        command("disconnect TESTFIRM");
    }

    @Test
    public void queuesOverThresholdFlashOnlyTheFullQueuesAndClearByThemselves() throws Exception {
        Alarm alarm = Alarm.connectionOverThresholdAlarm_;
        // the OMS queue of BROKER3 holds 14 messages from the start; the threshold is 10
        MiddlewareInboundQueueInfo broker3 = queue("BROKER3");
        assertTrue(TestServers.waitFor(() -> flashing(middlewareTree, broker3) && flashing(sessionTree, conn("BROKER3"))));
        // CLIENT1's queue is under the threshold, so only the full queue flashes.
        assertFalse(flashing(middlewareTree, queue("CLIENT1")));

        // eleven messages queued out on a held session
        command("hold BROKER1");
        for (int i = 0; i < 11; i++)
            command("test_request BROKER1");
        assertTrue(TestServers.waitFor(() -> flashing(sessionTree, conn("BROKER1")) && shown(alarm)
                                              && commands().contains("Acknowledge Connection Over Threshold Alarm")));
        assertEquals("Queues are over threshold", alarm.getToolTipText());

        // Draining both queues clears the alarm with no acknowledge; the tool tip above gave its
        // text while it was up.
        command("connect BROKER3");
        command("release BROKER1");
        assertTrue(TestServers.waitFor(() -> !shown(alarm) && !commands().contains("Over Threshold")));
        assertFalse(flashing(middlewareTree, broker3) || flashing(sessionTree, conn("BROKER1")));
        // No mail is sent, because the config's alarm conditions list only SERVER_DOWN and
        // CONNECTION_DOWN.
        assertEquals(0, mails("QUEUES").size() + mails("threshold").size());
    }

    @Test
    public void beeperSoundsUntilAcknowledgedAndNotWithAudibleAlarmOff() throws Exception {
        Alarm alarm = Alarm.connectionDownAlarm_;
        // The config swapped the connection-down sound for a missing file, so that alarm falls
        // back to beeping.
        assertTrue(messages().contains("Cannot open file: /sounds/missing.wav"));
        acknowledgeAll();
        // beeper_ is a private static field, so it is read by reflection with a null instance.
        Field f = Alarm.class.getDeclaredField("beeper_");
        f.setAccessible(true);
        Beeper beeper = (Beeper)f.get(null);
        assertFalse(beeper.isRunning());

        command("drop BROKER2");
        assertTrue(TestServers.waitFor(() -> shown(alarm)));
        assertTrue(beeper.isRunning());
        // acknowledging an alarm raised with the sound off leaves this one beeping
        option("Use Audible Alarm");
        try {
            command("hold BROKER1");
            for (int i = 0; i < 11; i++)
                command("test_request BROKER1");
            assertTrue(TestServers.waitFor(() -> shown(Alarm.connectionOverThresholdAlarm_)));
            // This alarm was raised with the sound off; acknowledging it leaves the
            // connection-down alarm's beeping on.
            SwingUtilities.invokeAndWait(Alarm.connectionOverThresholdAlarm_::doClick);
            assertTrue(beeper.isRunning());
        } finally {
            option("Use Audible Alarm");
            command("release BROKER1");
        }
        // Acknowledging the alarm that started the beeping stops it.
        SwingUtilities.invokeAndWait(alarm::doClick);
        assertFalse(beeper.isRunning());

        option("Use Audible Alarm");
        try {
            command("drop CLIENT1");
            // With the sound off, a new alarm still flashes but never starts the beeper.
            assertTrue(TestServers.waitFor(() -> shown(alarm) && Animator.isInAnimation(alarm, alarm)));
            assertFalse(beeper.isRunning());
        } finally {
            option("Use Audible Alarm");
        }
        // Acknowledges as a click would, without needing the event thread.
        alarm.doAlarmButton();
        reconnect("BROKER2", "CLIENT1");
    }

    @Test
    public void alarmDialogHoldsTheAlarmsWithTheBannerOffAndClosingItAcknowledges() throws Exception {
        Alarm alarm = Alarm.connectionDownAlarm_;
        acknowledgeAll();
        // FIXometer reads -Dfixometer.banner=OFF into this field when it starts
        Field banner = FIXometer.class.getDeclaredField("showBanner_");
        banner.setAccessible(true);
        // The flag is set on the running instance, so the next alarm goes into an AlarmDialog
        // instead of the banner.
        banner.setBoolean(fixometer, false);
        try {
            command("drop CLIENT1");
            assertTrue(TestServers.waitFor(() -> SwingUtilities.getWindowAncestor(alarm) instanceof AlarmDialog
                                                  && commands().contains("Acknowledge Connection Down Alarm")));
            AlarmDialog dialog = (AlarmDialog)SwingUtilities.getWindowAncestor(alarm);
            assertTrue(dialog.isVisible());
            // Sends the event a click on the close box would, which has to acknowledge the alarm
            // and hide the dialog.
            SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
            assertTrue(TestServers.waitFor(() -> !shown(alarm) && !dialog.isVisible() && !commands().contains("Connection Down")));
        } finally {
            // Restored even on failure, so later tests see the banner again.
            banner.setBoolean(fixometer, true);
        }
        reconnect("CLIENT1");
    }

    @Test
    public void noMailWhenSwitchedOffAndAFailureIsShownWhenSmtpIsDown() throws Exception {
        // Waits out the repeat window of earlier CONNECTION_DOWN mails, so that the drop below
        // would mail if mail were on.
        Thread.sleep(WINDOW);
        int sent = mails(": CONNECTION_DOWN").size();
        option("Use Email Notification");
        try {
            command("drop BROKER1");
            assertTrue(TestServers.waitFor(() -> flashing(sessionTree, conn("BROKER1"))));
        } finally {
            option("Use Email Notification");
        }
        assertEquals(sent, mails(": CONNECTION_DOWN").size());

        // With the server stopped, the send fails and the failure has to show in the message area.
        smtp.stop();
        try {
            command("drop BROKER2");
            assertTrue(TestServers.waitFor(() -> messages().contains("Failed to send email")));
        } finally {
            // Restarted in finally so that later tests can receive mail.
            smtp.start();
        }
        reconnect("BROKER1", "BROKER2");
    }

    static void command(String cmd) {
        appiaA.executeCommand(cmd);
    }

    static Connection conn(String id) {
        return appiaA.lookupConnection(id);
    }

    /** The inbound queue of the session in the middleware OMS. */
    static MiddlewareInboundQueueInfo queue(String id) {
        // Builds a new info object on each call, for the OMS middleware only; it is null if there
        // is no OMS.
        for (Middleware m : appiaA.getMiddlewares())
            if (m.getId().equals("OMS")) return new MiddlewareInboundQueueInfo(appiaA, m, id);
        return null;
    }

    static int state(String id) {
        Connection c = conn(id);
        // Gives -1 while the connection or its session info does not exist yet.
        return (c == null || c.getInfo() == null) ? -1 : ((SessionInfo)c.getInfo()).getConnectState();
    }

    static boolean flashing(ServerGroupTree tree, Object o) {
        // Maps a domain object to its tree node through objectsToNodes_, or else takes the object
        // as the node itself; null, as for an unknown session, never flashes.
        Object node = (o != null && tree.objectsToNodes_.containsKey(o)) ? tree.objectsToNodes_.get(o) : o;
        return node != null && Animator.isInAnimation((Animator.AnimationListener)tree, node);
    }

    static boolean shown(Alarm alarm) {
        // An alarm button counts as shown while it sits in a container.
        return alarm.getParent() != null;
    }

    static void acknowledgeAll() throws Exception {
        for (Alarm a : new Alarm[] {Alarm.serverDownAlarm_, Alarm.connectionDownAlarm_, Alarm.connectionOverThresholdAlarm_})
            a.doAlarmButton();
        // Waits until the command menu offers no acknowledge item at all.
        assertTrue(TestServers.waitFor(() -> !commands().contains("Acknowledge")));
    }

    static void reconnect(String... ids) throws Exception {
        for (String id : ids)
            command("connect " + id);
        assertTrue(TestServers.waitFor(() -> {
            // Done only when none of the given sessions flashes any more.
            for (String id : ids)
                if (flashing(sessionTree, conn(id))) return false;
            return true;
        }));
    }

    static JMenuItem item(int menu, String text) {
        for (Component c : fixometer.getJMenuBar().getMenu(menu).getMenuComponents())
            if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(text)) return (JMenuItem)c;
        // Null when the menu has no item with that text.
        return null;
    }

    /** Opens the Options menu (which loads its check marks) and toggles the option. */
    static void option(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenu options = fixometer.getJMenuBar().getMenu(2);
            options.setSelected(true);
            item(2, text).doClick();
            options.setSelected(false);
        });
    }

    /**
     * The texts are joined with newlines, so callers can check with contains or startsWith.
     */
    static String commands() {
        String s = "";
        for (Component c : fixometer.getJMenuBar().getMenu(3).getMenuComponents())
            if (c instanceof JMenuItem) s += ((JMenuItem)c).getText() + "\n";
        return s;
    }

    static String messages() {
        return TestServers.find(MessageArea.getInstance(), JTextPane.class).getText();
    }

    static List<MimeMessage> mails(String subject) {
        List<MimeMessage> l = new ArrayList<>();
        try {
            // Subjects are matched by substring, so a short key such as ": CONNECTION_DOWN" counts
            // every server and session.
            for (MimeMessage m : smtp.getReceivedMessagesForDomain(DOMAIN))
                if (m.getSubject().contains(subject)) l.add(m);
        } catch (Exception e) {
            // Wrapped unchecked so that mails can be called inside the waitFor lambdas.
            throw new RuntimeException(e);
        }
        return l;
    }
}
