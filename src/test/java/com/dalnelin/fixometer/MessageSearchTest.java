package com.dalnelin.fixometer;

import static org.junit.Assert.assertEquals;

import com.dalnelin.gui.beans.TreeTableModel;
import com.dalnelin.gui.beans.calendar.JCalendarField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The message search over the sample messages (src/main/resources/sql) in an in-memory H2
 * database: GroupA's database holds them, GroupB's cannot be reached.
 */
public class MessageSearchTest {
    static final Date DAY1 = Date.from(Instant.parse("2024-03-04T12:00:00Z"));
    static final Date DAY2 = Date.from(Instant.parse("2024-03-05T12:00:00Z"));
    static java.sql.Connection db;

    @BeforeClass
    public static void start() throws Exception {
        // a zone with daylight saving (from 31 March 2024) that is GMT on the sample days
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/London"));
        db = DriverManager.getConnection("jdbc:h2:mem:msgsearch;DB_CLOSE_DELAY=-1", "sa", "");
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/sql/fixometer.sql'");
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/sql/sample-messages.sql'");
        File dir = Files.createTempDirectory("msgsearch").toFile();
        File ini = new File(dir, "fixometer.ini");
        Files.write(ini.toPath(), Arrays.asList("FilePath = " + dir, "ServerGroup = GroupA, GroupB",
                "[GroupA]", "Name = GroupA", "Server = A1", "MessageDatabase = MsgDB",
                "[GroupB]", "Name = GroupB", "Server = B1", "MessageDatabase = GoneDB",
                "[A1]", "DefaultName = AppiaA", "IPAddress = 127.0.0.1", "MonitorPort = 1",
                "[B1]", "DefaultName = AppiaB", "IPAddress = 127.0.0.1", "MonitorPort = 2",
                "[MsgDB]", "URL = jdbc:h2:mem:msgsearch", "Driver = org.h2.Driver", "User = sa",
                "[GoneDB]", "URL = jdbc:h2:mem:gone;IFEXISTS=TRUE", "Driver = org.h2.Driver"));
        FIXometer._main(new String[] {ini.getPath()});
    }

    @Test
    public void queryFiltersByEachCriterion() throws Exception {
        String[] all = DBServer.ALL_TABLES;
        assertEquals(list("3:7", "6:I1", "8:A1", "8:A2", "8:A2", "8:A3", "8:B1", "8:B2", "D:A1", "D:A4", "D:B1", "D:B2",
                "F:A3", "G:A2"), query(all, null, DAY1, DAY2, null, null, "", "", "", -1, -1));
        // firm on either side, one day, one type (execution reports always come along)
        assertEquals(list("3:7"), query(new String[] {"Reject"}, "CLIENT1", DAY2, DAY2, null, null, "", "", "", -1, -1));
        assertEquals(list("8:B1", "8:B2", "D:B1", "D:B2"),
                query(new String[] {"Order"}, "BROKER1", DAY1, DAY2, null, null, "", "", "", -1, -1));
        assertEquals(list("8:A2", "8:A2", "G:A2"), query(all, null, DAY1, DAY2, null, null, "A2", "", "", -1, -1));
        assertEquals(list("8:B1", "D:B1"), query(all, null, DAY1, DAY2, null, null, "", "MSFT", "BRK2", -1, -1));
        assertEquals(list("8:A2", "8:A3", "F:A3"), query(all, null, DAY1, DAY2, null, null, "", "", "", 3, 4));
        // 13:40 to 14:10 GMT on each day
        assertEquals(list("3:7", "8:B1", "D:A4", "D:B1"), query(all, null, DAY1, DAY2,
                Date.from(Instant.parse("2024-03-04T13:40:00Z")), Date.from(Instant.parse("2024-03-04T14:10:00Z")), "", "", "", -1, -1));
        // days across the change to summer time: the last day is searched too
        db.createStatement().execute("INSERT INTO TransactionTb (Timestamp, TransTypC, SenderCompID, TargetCompID, MsgSeqNum, ID, RawData)"
                + " VALUES (TIMESTAMP '2024-04-01 12:00:00', 'D', 'CLIENT1', 'FIRMA', 9, 'C1', REPLACE('|35=D|34=9|11=C1|', '|', CHAR(1)))");
        assertEquals(list("D:C1"), query(all, null, Date.from(Instant.parse("2024-03-30T12:00:00Z")),
                Date.from(Instant.parse("2024-04-01T12:00:00Z")), null, null, "", "", "", -1, -1));
    }

    @Test
    public void unreachableDatabaseIsReported() throws Exception {
        Future<Object> message = answerOptionPane();
        Vector groups = new Vector();
        groups.addElement(FIXometer.getInstance().getServerGroupList().getServerGroup("GroupB"));
        assertEquals(0, DBServer.instance().doQuery(DBServer.ALL_TABLES, groups, null, DBServer.BOTH, DAY1, DAY1,
                null, null, "", "", "", -1, -1).size());
        assertEquals("Cannot Connect To MessageInspector Database For: GroupB", message.get());
        // a table whose query fails (a database without OrdStatus) is reported; the others' rows come back
        db.createStatement().execute("ALTER TABLE TransactionTb ALTER COLUMN OrdStatus RENAME TO OrdStatus0");
        try {
            message = answerOptionPane();
            assertEquals(list("3:7", "6:I1", "D:A1", "D:A4", "D:B1", "D:B2", "F:A3", "G:A2"),
                    query(DBServer.ALL_TABLES, null, DAY1, DAY2, null, null, "", "", "", -1, -1));
            assertEquals("Cannot Query ExecutionReport For: GroupA", message.get(1, java.util.concurrent.TimeUnit.SECONDS).toString().split("\n")[0]);
        } finally {
            db.createStatement().execute("ALTER TABLE TransactionTb ALTER COLUMN OrdStatus0 RENAME TO OrdStatus");
        }
    }

    @Test
    public void searchShowsRawRowsAndNestsEachOrdersMessages() throws Exception {
        search(false);
        assertEquals(14, ResultsDialog.getInstance().list_.getModel().getSize());
        // Order, ExecutionReport, OrderCancelReplace, OrderCancelRequest; tree rows in time order
        assertEquals(list("", ". Order A1 Canceled", ". . ExecutionReport O1.E1 New", ". . OrderCancelReplace A2.A1 ",
                ". . ExecutionReport O1.E2 Replaced", ". . ExecutionReport O1.E3 Partially filled",
                ". . OrderCancelRequest A3.A2 ", ". . ExecutionReport O1.E4 Canceled", ". Order B1 Filled",
                ". . ExecutionReport O2.E5 Filled", ". Order B2 New", ". . ExecutionReport O3.E6 New",
                ". Order A4 Not Acknowledged"), treeRows(search(true, 0, 1, 2, 3)));
        // execution reports hidden: the orders keep their status
        assertEquals(list("", ". Order A1 Canceled", ". . OrderCancelReplace A2.A1 ", ". . OrderCancelRequest A3.A2 ",
                ". Order B1 Filled", ". Order B2 New", ". Order A4 Not Acknowledged"), treeRows(search(true, 0, 2, 3)));

        // exported as "found" while found.csv exists: the user is asked before it is overwritten
        File csv = new File(Files.createTempDirectory("export").toFile(), "found.csv");
        Files.write(csv.toPath(), list("old"));
        Future<Object> asked = answerOptionPane();
        SwingUtilities.invokeLater(() -> ResultsDialog.getInstance().export());
        JFileChooser chooser = FIXometer.getInstance().getFileChooser();
        while (!chooser.isShowing())
            Thread.sleep(50);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(new File(csv.getParent(), "found"));
            chooser.approveSelection();
        });
        assertEquals(csv + " exists.", ((Object[]) asked.get(10, TimeUnit.SECONDS))[0]);
    }

    private static List<String> list(String... s) {
        return Arrays.asList(s);
    }

    /** Sorted "MsgType:ClOrdID" (IOIID, RefSeqNo) of the rows found in GroupA. */
    private static List<String> query(String[] tables, String firm, Date from, Date to, Date start, Date end,
            String orderId, String symbol, String broker, int startSeq, int endSeq) throws Exception {
        Vector groups = new Vector();
        groups.addElement(FIXometer.getInstance().getServerGroupList().getServerGroup("GroupA"));
        Vector firms = firm == null ? null : new Vector(list(firm));
        Vector results = DBServer.instance().doQuery(tables, groups, firms, DBServer.BOTH, from, to, start, end,
                orderId, symbol, broker, startSeq, endSeq);
        List<String> keys = new ArrayList<String>();
        Pattern p = Pattern.compile("\u000135=(\\w)\u0001.*?\u0001(?:11|23|45)=(\\w+)");
        for (Object o : results) {
            ResultSet rs = ((Result) o).getResultSet();
            while (rs.next()) {
                Matcher m = p.matcher(rs.getString(1));
                keys.add(m.find() ? m.group(1) + ":" + m.group(2) : rs.getString(1));
            }
            ((Result) o).close();
        }
        Collections.sort(keys);
        return keys;
    }

    /**
     * Fills in FindMessagesDialog for GroupA over both days, presses Find and waits for the results;
     * returns the tree table (the results dialog is closed again).
     */
    private static JTable search(final boolean formatted, final int... types) throws Exception {
        final ResultsDialog rd = ResultsDialog.getInstance();
        rd.retrievalDone_ = false;
        SwingUtilities.invokeAndWait(() -> {
            FindMessagesDialog fmd = new FindMessagesDialog(FIXometer.getInstance());
            for (Component c : all(fmd, JComboBox.class))
                if (c.getClass() == JComboBox.class) {
                    ((JComboBox) c).setSelectedItem("GroupA");
                    break;
                }
            ((JCalendarField) all(fmd, JCalendarField.class).get(0)).setDate(calendar(DAY1));
            ((JCalendarField) all(fmd, JCalendarField.class).get(1)).setDate(calendar(DAY2));
            TestServers.button(fmd, formatted ? "Formatted" : "Raw").setSelected(true);
            if (types.length > 0)
                ((JList) all(fmd, JList.class).get(0)).setSelectedIndices(types);
            // the mouse passing over "All Message Types" leaves the types chosen
            TestServers.button(fmd, "All Message Types").getModel().setRollover(true);
            SwingUtilities.invokeLater(() -> TestServers.button(fmd, "Find").doClick());
        });
        while (!rd.retrievalDone_)
            Thread.sleep(50);
        for (int i = 0; i < 3; i++)
            SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> rd.close());
        return rd.ttt_.getTreeTable();
    }

    /** Each row of the expanded tree: a dot per level, then message type, ID and Ord Status. */
    private static List<String> treeRows(final JTable table) throws Exception {
        final List<String> rows = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = (JTree) table.getDefaultRenderer(TreeTableModel.class);
            for (int r = 0; r < tree.getRowCount(); r++)
                tree.expandRow(r);
            for (int r = 0; r < tree.getRowCount(); r++) {
                String row = ". . . ".substring(0, 2 * (tree.getPathForRow(r).getPathCount() - 1));
                if (r > 0)
                    row += table.getValueAt(r, 0) + " " + table.getValueAt(r, table.getColumnModel().getColumnIndex("ID"))
                            + " " + table.getValueAt(r, table.getColumnModel().getColumnIndex("Ord Status"));
                rows.add(row);
            }
        });
        return rows;
    }

    private static Calendar calendar(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    /** The components of the class inside c, depth first. */
    private static List<Component> all(Container c, Class type) {
        List<Component> found = new ArrayList<Component>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** Answers the next JOptionPane with OK and gives its message. */
    private static Future<Object> answerOptionPane() {
        return Executors.newSingleThreadExecutor().submit(() -> {
            while (true) {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog) {
                        List<Component> panes = all(((JDialog) w).getContentPane(), JOptionPane.class);
                        if (!panes.isEmpty()) {
                            JOptionPane pane = (JOptionPane) panes.get(0);
                            // again until it closes: a value set before the dialog is shown is reset
                            for (; w.isShowing(); Thread.sleep(200))
                                SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                            return pane.getMessage();
                        }
                    }
                Thread.sleep(50);
            }
        });
    }
}
