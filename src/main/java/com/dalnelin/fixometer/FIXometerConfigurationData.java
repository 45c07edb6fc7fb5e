/*
 * Registers the configuration attributes in the constructor through define calls, then narrows
 * AlarmCondition to four allowed words with allow. The arrays of block names say where an
 * attribute may appear, and the fifth argument of define names the block type a REFERENCE or
 * REFERENCES attribute points to, being null for all other types. Attributes passed true as the
 * sixth argument all have a null last argument, while the rest carry a default string except
 * MessageDatabase, for example "100" for both queue thresholds.
 */
package com.dalnelin.fixometer;

import com.dalnelin.config.ConfigurationData;

/**
 * The attributes of FIXometer's configuration file, by the index the callers read them with.
 * Index 27 is reserved (a removed e-mail attribute); reading it is an error.
 */
public class FIXometerConfigurationData extends ConfigurationData {
    private static final String SERVER_GROUP = "ServerGroup";
    private static final String SERVER = "Server";
    private static final String SECURITY_DATABASE = "SecurityDatabase";
    private static final String EMAIL_NOTIFICATION = "EmailNotification";
    private static final String MESSAGE_DATABASE = "MessageDatabase";

    /**
     * TOP_LEVEL comes from ConfigurationData; each array lists the blocks an attribute may sit in.
     */
    private static final String[] TOP = {TOP_LEVEL};
    private static final String[] GROUP = {SERVER_GROUP};
    private static final String[] SRV = {SERVER};
    /**
     * URL and Driver are shared by both database blocks, so security and message databases are
     * described alike.
     */
    private static final String[] DBS = {SECURITY_DATABASE, MESSAGE_DATABASE};
    private static final String[] MAIL = {EMAIL_NOTIFICATION};
    private static final String[] MSGDB = {MESSAGE_DATABASE};

    public FIXometerConfigurationData() {
        define(0, "ServerDownSound", STRING, TOP, null, false, "");
        define(1, "ConnectionDownSound", STRING, TOP, null, false, "");
        define(2, "QueuesOverThresholdSound", STRING, TOP, null, false, "");
        define(3, "ToFrontOnAlarm", BOOLEAN, TOP, null, false, "false");
        define(4, "FilePath", STRING, TOP, null, false, ".");
        define(5, "PassiveLogon", BOOLEAN, TOP, null, false, "false");
        // Top level: the groups to monitor; e-mail block: the groups it covers (empty = all).
        define(6, "ServerGroup", REFERENCES, new String[] {TOP_LEVEL, EMAIL_NOTIFICATION}, SERVER_GROUP, false, "");
        define(7, "Name", STRING, GROUP, null, true, null);
        define(8, "Server", REFERENCES, GROUP, SERVER, true, null);
        define(9, "SecurityDatabase", REFERENCES, GROUP, SECURITY_DATABASE, false, "");
        define(10, "DefaultName", STRING, SRV, null, true, null);
        define(11, "IPAddress", STRING, SRV, null, true, null);
        define(12, "MonitorPort", INT, SRV, null, true, null);
        define(13, "XFerPort", INT, SRV, null, false, "0");
        define(14, "URL", STRING, DBS, null, true, null);
        define(15, "Driver", STRING, DBS, null, true, null);
        define(16, "QueuedInThreshold", INT, GROUP, null, false, "100");
        define(17, "QueuedOutThreshold", INT, GROUP, null, false, "100");
        define(18, "SamplingFrequency", INT, GROUP, null, false, "5"); // seconds
        define(19, "SuspendOnEOD", BOOLEAN, GROUP, null, false, "false");
        define(20, "EmailNotification", REFERENCES, TOP, EMAIL_NOTIFICATION, false, "");
        define(21, "Recipients", STRINGS, MAIL, null, true, null);
        define(22, "SMTPServer", STRING, MAIL, null, true, null);
        define(23, "FromDomain", STRING, MAIL, null, false, "");
        define(24, "SecondsBeforeRepeat", INT, MAIL, null, false, "0");
        define(25, "SubjectPrefix", STRING, MAIL, null, false, "");
        define(26, "AlarmCondition", STRINGS, MAIL, null, false, "ALL");
        // AlarmCondition holds several of these words; its default ALL is itself among them.
        allow(26, new String[] {"ALL", "SERVER_DOWN", "CONNECTION_DOWN", "QUEUES_OVER_THRESHOLD"});
        define(28, "IgnoreSession", STRINGS, MAIL, null, false, "");
        // REFERENCE, not REFERENCES as for Server and SecurityDatabase, and the only attribute
        // here that is neither required nor given a default.
        define(29, "MessageDatabase", REFERENCE, GROUP, MESSAGE_DATABASE, false, null);
        define(30, "User", STRING, MSGDB, null, false, "");
        define(31, "Password", STRING, MSGDB, null, false, "");
    }
}
