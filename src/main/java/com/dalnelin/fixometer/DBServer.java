package com.dalnelin.fixometer;

import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * *****************************************************************************
 * Objects of this class serve as the interface between the FIXometer
 * application and JDBC. Applications simply instantiate this class, issue
 * queries to collections of servers, and process the resulting Vectors of
 * result set objects.
 * <p>
 *
 * Timestamps in the generated queries are formatted as GMT.
 * <p>
 *
 ******************************************************************************
 */
class DBServer {

    static final int BOTH = 0;
    static final int SENDER = 1;
    static final int TARGET = 2;
    static final String ORDER_TABLE = "Order";
    static final String EXECUTION_REPORT_TABLE = "ExecutionReport";
    static final String ORDER_CANCEL_REPLACE_TABLE = "OrderCancelReplace";
    static final String ORDER_CANCEL_REQUEST_TABLE = "OrderCancelRequest";
    static final String INDICATION_OF_INTEREST = "IndicationOfInterest";
    static final String REJECT = "Reject";
    static final String[] ALL_TABLES = {
        ORDER_TABLE,
        EXECUTION_REPORT_TABLE,
        ORDER_CANCEL_REPLACE_TABLE,
        ORDER_CANCEL_REQUEST_TABLE,
        INDICATION_OF_INTEREST,
        REJECT
    };
    private static Hashtable tableName2MessageType_;
    private FIXometerConfig fc_;
    private ServerGroupList serverGroupList_;
    private Hashtable serverGroupToJDBCInfo_;
    private Vector jdbcConnections_;
    private SimpleDateFormat gmtSQLDF;
    private SimpleDateFormat gmtSQLDFShort;
    private DateFormat gmtDF;
    private SimpleDateFormat gmtDatabaseNameDF;
    private DateFormat localDF;
    private Calendar localCalendar;
    private Calendar gmtCalendar;
    private Date workDate;
    private static final DBServer lifeLine_;

    static {
        // Maps each table name to the static msg_type of the class with that name in
        // com.dalnelin.coppelia; constructQuery puts that value into the TransTypC filter.
        tableName2MessageType_ = new Hashtable();
        for (int i = 0; i < ALL_TABLES.length; i++) {
            try {
                Class clazz = Class.forName("com.dalnelin.coppelia." + ALL_TABLES[i]);
                Field fld = clazz.getField("msg_type");
                tableName2MessageType_.put(ALL_TABLES[i], fld.get(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Built last in the static block, so FIXometer.getInstance() and
        // FIXometerConfig.instance() run at class load and must already be usable.
        lifeLine_ = new DBServer();
    }

    static DBServer instance() {
        return lifeLine_;
    }

    /**
     * Only one instance per JVM
     */
    private DBServer() {
        fc_ = FIXometerConfig.instance();
        serverGroupList_ = FIXometer.getInstance().getServerGroupList();
        serverGroupToJDBCInfo_ = new Hashtable();
        jdbcConnections_ = new Vector();
        gmtSQLDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        gmtSQLDFShort = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmtDF = DateFormat.getDateTimeInstance();
        gmtDatabaseNameDF = new SimpleDateFormat("yyyyMMdd");
        localDF = DateFormat.getDateTimeInstance();
        localCalendar = Calendar.getInstance();
        gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        workDate = new Date();
        // One GMT calendar is shared by all four formatters, so every timestamp in generated SQL
        // is written in GMT.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmtSQLDF.setCalendar(cal);
        gmtSQLDFShort.setCalendar(cal);
        gmtDF.setCalendar(cal);
        gmtDatabaseNameDF.setCalendar(cal);

    }

    /**
     * This is the front end for the database interface.
     *
     * @param tables Tables which need to be included in the query.
     * @param serverGroups Vector of ServerGroups from which data will be
     * collected.
     * @param firmIds Vector of firm ids; if null or empty, the firms of the
     * primary server of each group are used.
     * @param whichSide Which side to query (BOTH, SENDER, TARGET).
     * @param fromDate Query starting date (defaults to today)
     * @param toDate Query ending date (defaults to today)
     * @param startingTime Query starting time of day (may be null)
     * @param endingTime Query ending time of day (may be null)
     * @param orderId Query by order id.
     * @param symbolId Query by symbol id.
     * @param execBroker Query by execution broker.
     * @param start_seq Query starting sequence id (ignored if negative).
     * @param end_seq Query ending sequence id (ignored if negative).
     * @return Vector of Results (one per distinct query, per database session)
     */
    Vector doQuery(
            String[] tables,
            Vector serverGroups,
            Vector firmIds,
            int whichSide,
            Date fromDate,
            Date toDate,
            Date startingTime,
            Date endingTime,
            String orderId,
            String symbolId,
            String execBroker,
            int start_seq,
            int end_seq) {
        // ExecutionReport is added when absent, so it is always queried whatever the caller
        // selects.
        tables = addExecutionReportTable(tables); // insure listing of ExecutionReports.
        if (fromDate == null) {
            fromDate = new Date();
        }
        if (toDate == null) {
            toDate = new Date();
        }
        // Both ends are truncated to local midnight, so any time of day in fromDate or toDate is
        // dropped; time of day comes only from startingTime and endingTime.
        fromDate = normalizeDate(fromDate, false);
        toDate = normalizeDate(toDate, false);
        try {
            ensureDBSessions(serverGroups);
        } catch (Exception e) {
            String message = "Cannot Connect To MessageInspector Database For: ";
            for (int i = 0; i < serverGroups.size(); i++) {
                if (i > 0) {
                    message += ", ";
                }
                message += ((ServerGroup) serverGroups.elementAt(i)).toString();
            }
            JOptionPane.showMessageDialog(FIXometer.getInstance(), message, "Cannot Connect", JOptionPane.ERROR_MESSAGE);
            return new Vector();
        }
        Vector resultVector = new Vector();
        Vector surveyedConnections = new Vector();
        for (int i = 0; i < serverGroups.size(); i++) {
            // Never null here: ensureDBSessions has either mapped every group or thrown.
            JDBCInfo jdbcInfo = (JDBCInfo) serverGroupToJDBCInfo_.get(serverGroups.elementAt(i));
            java.sql.Connection conn = jdbcInfo.getConnection();
            Statement stmt = null;
            try {
                for (int j = 0; j < tables.length; j++) {
                    String query = null;
                    try {
                        query = constructQuery(
                                jdbcInfo,
                                (ServerGroup) serverGroups.elementAt(i),
                                tables[j],
                                firmIds,
                                whichSide,
                                fromDate,
                                toDate,
                                startingTime,
                                endingTime,
                                orderId,
                                symbolId,
                                execBroker,
                                start_seq,
                                end_seq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (query != null) {
                        JDBCInfoQuery jdbcInfoQuery = new JDBCInfoQuery(jdbcInfo, query);
                        // Groups that resolve to the same JDBCInfo produce identical queries; each
                        // connection and query pair runs only once.
                        if (!surveyedConnections.contains(jdbcInfoQuery)) {
                            surveyedConnections.addElement(jdbcInfoQuery);
                            stmt = conn.createStatement();
                            try {
                                ResultSet rs = stmt.executeQuery(query);
                                // The Statement stays open inside Result, so closing it is left to
                                // whoever consumes the results.
                                resultVector.addElement(new Result(stmt, rs));
                            } catch (SQLException sqle) {
                                // The other tables' rows are still returned; this failure is shown.
                                JOptionPane.showMessageDialog(FIXometer.getInstance(),
                                        "Cannot Query " + tables[j] + " For: " + serverGroups.elementAt(i) + "\n" + sqle.getMessage(),
                                        "Query Failed", JOptionPane.ERROR_MESSAGE);
                                try {
                                    stmt.close();
                                } catch (SQLException sqle2) {
                                    sqle2.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                // Results already opened are closed before they are dropped.
                for (int k = 0; k < resultVector.size(); k++) {
                    try {
                        ((Result) resultVector.elementAt(k)).close();
                    } catch (SQLException sqle2) {
                        sqle2.printStackTrace();
                    }
                }
                return new Vector();
            }
        }
        return resultVector;
    }

    /**
     * Insure execution reports are included in the result set.
     *
     * @param tables List of tables for query.
     * @return Array of Strings which represent tables to query which should
     * include execution reports.
     */
    private String[] addExecutionReportTable(String[] tables) {
        // Returns the input array itself when ExecutionReport is present; otherwise returns a copy
        // with it appended, e.g. {"Order"} becomes {"Order", "ExecutionReport"}. The argument is
        // never modified.
        boolean found = false;
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].equals(EXECUTION_REPORT_TABLE)) {
                found = true;
            }
        }
        if (found) {
            return tables;
        }
        String[] newTableList = new String[tables.length + 1];
        System.arraycopy(tables, 0, newTableList, 0, tables.length);
        newTableList[newTableList.length - 1] = EXECUTION_REPORT_TABLE;
        return newTableList;
    }

    /**
     * This method truncates a date to midnight in the local time zone.
     * Implementors should note that this method returns a new Date object,
     * instead of modifying the one given.
     *
     * @param d Date to adjust.
     * @param forward If true, returns midnight of the following day; otherwise
     * returns midnight of the given day.
     *
     * @return Date object representing the beginning of the day (or end of the
     * day, rolled forward to beginning of next).
     */
    Date normalizeDate(Date d, boolean forward) {
        // Uses the local time zone, e.g. 14:35:10.250 becomes 00:00:00.000 of the same local day,
        // or of the next day when forward is true. Overwrites localCalendar.
        localCalendar.setTime(d);
        localCalendar.set(Calendar.HOUR_OF_DAY, 0);
        localCalendar.set(Calendar.MINUTE, 0);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MILLISECOND, 0);
        if (forward) {
            localCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return localCalendar.getTime();
    }

    /**
     * Doubles single quotes so a value cannot end the SQL string literal it is
     * placed in.
     */
    private static String quoteValue(String value) {
        // Example: a'b becomes a''b.
        return value.replace("'", "''");
    }

    /**
     * This method builds database queries based upon one database session. Each
     * query asks for all rows in the table which meet the conditions laid out
     * in parameters to doQuery.
     *
     * @param jdbcInfo JDBCInfo object which represents the database
     * connection's unique properties.
     * @param serverGroup ServerGroup to query.
     * @param table Table to query.
     * @param firmIds Firms to query.
     * @param whichSide (BOTH, SENDER, TARGET)
     * @param fromDate Query days starting date (normalized to local midnight.)
     * @param toDate Query days ending date (normalized to local midnight.)
     * @param startingTime Query starting time (NOT normalized or adjusted.)
     * @param endingTime Query ending time (NOT normalized or adjusted.)
     * @param orderId OrderId(ID) to search for.
     * @param symbolId Id of symbol in question.
     * @param execBroker ExecBroker to search for.
     * @param start_seq Starting message sequence number.
     * @param end_seq Ending message sequence number.
     * @return SQL query which will be submitted to the database via JDBC.
     */
    private String constructQuery(
            JDBCInfo jdbcInfo,
            ServerGroup serverGroup,
            String table,
            Vector firmIds,
            int whichSide,
            Date fromDate,
            Date toDate,
            Date startingTime,
            Date endingTime,
            String orderId,
            String symbolId,
            String execBroker,
            int start_seq,
            int end_seq) {
        StringBuffer sb = new StringBuffer();
        sb.append(
                "select RawData, Timestamp from TransactionTb where (TransTypC = '");
        // Appended as stored in tableName2MessageType_ by the static initializer.
        sb.append(tableName2MessageType_.get(table));
        sb.append("'");
        sb.append(")");
        //
        // Use the given firm ids, or else every firm connected to the
        // group's primary server.
        //
        Vector firms;
        // Falls back to the firm of every connection on the primary server; with no primary, or
        // one without connections, no firm filter is added.
        if (firmIds == null || firmIds.size() == 0) {
            firms = new Vector();
            Server primary = serverGroup.getPrimary();
            if (primary != null) {
                Connection[] conns = primary.getConnections();
                for (int i = 0; i < conns.length; i++) {
                    firms.addElement(conns[i].getFirmId());
                }
            }
        } else {
            firms = firmIds;
        }
        if (firms != null && firms.size() > 0) {
            sb.append(" AND ");
            sb.append("(");
            for (int i = 0; i < firms.size(); i++) {
                if (i > 0) {
                    sb.append(" OR ");
                }
                // Each firm becomes one term and the terms are ORed, so any listed firm matches;
                // BOTH matches a firm on either side.
                switch (whichSide) {
                    case BOTH: {
                        sb.append("(TargetCompID = '");
                        sb.append(quoteValue(firms.elementAt(i).toString()));
                        sb.append("' OR SenderCompID ='");
                        sb.append(quoteValue(firms.elementAt(i).toString()));
                        sb.append("')");
                        break;
                    }
                    case SENDER: {
                        sb.append("SenderCompID = '");
                        sb.append(quoteValue(firms.elementAt(i).toString()));
                        sb.append("'");
                        break;
                    }
                    case TARGET: {
                        sb.append("TargetCompID = '");
                        sb.append(quoteValue(firms.elementAt(i).toString()));
                        sb.append("'");
                        break;
                    }
                }
            }
            sb.append(")");
        }
        if (orderId != null && orderId.length() > 0) {
            sb.append(" AND ");
            sb.append(" (ID = '");
            sb.append(quoteValue(orderId));
            sb.append("')");
        }
        if (symbolId != null && symbolId.length() > 0) {
            sb.append(" AND ");
            sb.append(" (Symbol = '");
            sb.append(quoteValue(symbolId));
            sb.append("')");
        }
        if (execBroker != null && execBroker.length() > 0) {
            sb.append(" AND ");
            sb.append("(EXECBROKER ='");
            sb.append(quoteValue(execBroker));
            sb.append("')");
        }
        //
        // Each day from fromDate to toDate gets its own time range.  If no
        // starting/ending time is given, the range covers the whole day.
        //
        sb.append(" AND (");
        constructTimeFilter(sb, fromDate, toDate, startingTime, endingTime, jdbcInfo);
        sb.append(")");
        // A negative bound means that side of the sequence range is not filtered.
        if (start_seq >= 0) {
            sb.append(" AND ");
            sb.append("(MsgSeqNum >= ");
            sb.append(start_seq);
            sb.append(")");
        }
        if (end_seq >= 0) {
            sb.append(" AND ");
            sb.append("(MsgSeqNum <= ");
            sb.append(end_seq);
            sb.append(")");
        }
        // startsWith, so any table name beginning with ExecutionReport is ordered by OrdStatus.
        if (table.startsWith(EXECUTION_REPORT_TABLE)) {
            sb.append(" ORDER BY OrdStatus");
        }
        return sb.toString();
    }

    /**
     * This method constructs the internal time filter, one range per day,
     * joined by OR.
     *
     * @param sb StringBuffer into which time filter (w/o outer parens) will be
     * appended.
     * @param fromDate Query days starting date (normalized to local midnight).
     * @param toDate Query days ending date (normalized to local midnight).
     * @param startingTime Query starting time (NOT normalized or adjusted.)
     * @param endingTime Query ending time (NOT normalized or adjusted.)
     * @param jdbcInfo JDBCInfo which represents the database session.
     */
    private void constructTimeFilter(
            StringBuffer sb,
            Date fromDate,
            Date toDate,
            Date startingTime,
            Date endingTime,
            JDBCInfo jdbcInfo) {
        // Emits one range per day, stepping to the next local midnight from fromDate while not past
        // toDate (a day across a daylight-saving change has 23 or 25 hours); fromDate and toDate
        // three days apart give four ranges joined by OR.
        long time = fromDate.getTime();
        long startMillis;
        long endMillis;
        boolean oracle;
        for (int i = 0; time <= toDate.getTime(); i++, time = normalizeDate(new Date(time), true).getTime()) {
            if (i > 0) {
                sb.append(" OR ");
            }

            workDate.setTime(time);
            // Both offsets are in milliseconds from the day's local midnight.
            startMillis = (startingTime == null ? 0 : millisIntoDay(workDate, startingTime));
            workDate.setTime(time);
            if (endingTime != null) {
                endMillis = millisIntoDay(workDate, endingTime);
            } else {
                // Without endingTime the day ends one millisecond before the next local midnight,
                // i.e. 23:59:59.999, an offset of 86,399,999 on a 24-hour day.
                localCalendar.setTime(workDate);
                localCalendar.add(Calendar.DAY_OF_MONTH, 1);
                localCalendar.add(Calendar.MILLISECOND, -1);
                workDate.setTime(time);
                // end of day!
                endMillis = millisIntoDay(workDate, localCalendar.getTime());
            }
            sb.append("(Timestamp >= ");
            workDate.setTime(time + startMillis);
            // When type is 2, bounds are wrapped in TO_DATE at second precision, so milliseconds
            // are dropped; otherwise they are quoted literals with milliseconds.
            oracle = jdbcInfo.type == 2;
            if (oracle) {
                sb.append("TO_DATE('");
                // Formatted in GMT: with a local zone of GMT+2, local midnight is written as
                // 22:00:00 of the previous day.
                sb.append(gmtSQLDFShort.format(workDate));
                sb.append("', 'YYYY-MM-DD HH24:MI:SS')");
            } else {
                sb.append("'");
                sb.append(gmtSQLDF.format(workDate));
                sb.append("'");
            }
            sb.append(" AND Timestamp <= ");
            workDate.setTime(time + endMillis);
            if (oracle) {
                sb.append("TO_DATE('");
                sb.append(gmtSQLDFShort.format(workDate));
                sb.append("', 'YYYY-MM-DD HH24:MI:SS')");
            } else {
                sb.append("'");
                sb.append(gmtSQLDF.format(workDate));
                sb.append("'");
            }
            sb.append(")");
        }
    }

    /**
     * Calculate the offset of the time of day of d into the local day which
     * starts at midnightLocal.
     *
     * @param midnightLocal A Date at local midnight (00:00:00.000).
     * @param d A Date whose time of day is used.
     * @return Number of milliseconds, as a long, into the day specified.
     */
    private long millisIntoDay(Date midnightLocal, Date d) {
        // Takes the local time of day of d and places it on midnightLocal's date; 09:30:15.500
        // gives 34,215,500. Overwrites localCalendar.
        localCalendar.setTime(d);
        int hour = localCalendar.get(localCalendar.HOUR_OF_DAY);
        int minute = localCalendar.get(localCalendar.MINUTE);
        int second = localCalendar.get(localCalendar.SECOND);
        int millis = localCalendar.get(localCalendar.MILLISECOND);
        localCalendar.setTime(midnightLocal);
        localCalendar.set(Calendar.HOUR_OF_DAY, hour);
        localCalendar.set(Calendar.MINUTE, minute);
        localCalendar.set(Calendar.SECOND, second);
        localCalendar.set(Calendar.MILLISECOND, millis);
        return localCalendar.getTime().getTime() - midnightLocal.getTime();
    }

    /**
     * This method is responsible for constructing the JDBCInfo objects required
     * to interface to a particular assortment of partitions (one for every
     * ServerGroup.)
     *
     * @param serverGroups Vector in which each element holds a ServerGroup
     * object.
     */
    private void ensureDBSessions(Vector serverGroups) throws Exception {
        // The references returned here are scanned for the one whose name equals the group's name,
        // and that name match is all that ties a group to its entry.
        int[] serverGroupReferences = fc_.getReferences(6);
        for (int i = 0; i < serverGroups.size(); i++) {
            ServerGroup serverGroup = (ServerGroup) serverGroups.elementAt(i);
            // Groups already mapped are skipped, so each group is resolved at most once per
            // instance.
            if (serverGroupToJDBCInfo_.get(serverGroup) == null) {
                // find ref number.
                int found_server_group_ref = -1;
                for (int j = 0; j < serverGroupReferences.length; j++) {
                    String name = fc_.getString(
                            serverGroupReferences[j],
                            7);
                    if (name.equals(serverGroup.getName())) {
                        found_server_group_ref = serverGroupReferences[j];
                        break;
                    }
                }
                int db_server_block = fc_.getReference(
                        found_server_group_ref,
                        29);
                String url = fc_.getString(
                        db_server_block,
                        14);
                String driver = fc_.getString(
                        db_server_block,
                        15);
                String user = fc_.getString(
                        db_server_block,
                        30);
                String password = fc_.getString(
                        db_server_block,
                        31);
                JDBCInfo jdbcInfo = new JDBCInfo(url, driver, user, password);
                int ndx;
                // JDBCInfo equality lets groups with the same settings share one JDBCInfo and one
                // open connection.
                if ((ndx = jdbcConnections_.indexOf(jdbcInfo)) != -1) {
                    jdbcInfo = (JDBCInfo) jdbcConnections_.elementAt(ndx);
                } else {
                    java.sql.Connection conn;
                    try {
                        // Loads the driver class by name so DriverManager can find it for the url.
                        Class.forName(driver).newInstance();
                        conn = DriverManager.getConnection(url, user, password);
                        jdbcInfo.setConnection(conn);
                        jdbcConnections_.addElement(jdbcInfo);
                    } catch (Exception e) {
                        // Propagates to doQuery; groups mapped earlier in this loop stay mapped.
                        throw e;
                    }
                }
                serverGroupToJDBCInfo_.put(serverGroup, jdbcInfo);
            }
        }
    }
}
