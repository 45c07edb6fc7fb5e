-- fixometer.sql - tables of FIXometer's databases (H2; e.g. jdbc:h2:./target/fixdb)

-- Security database: one row per audited command (ServerGroup, Server), inserted by position.
CREATE TABLE FIXOMETERAUDIT (
  AUDIT_TIME      TIMESTAMP     NOT NULL,  -- when the command was given
  USER_NAME       VARCHAR(64)   NOT NULL,  -- the logon user
  SERVER_GROUP    VARCHAR(128)  NOT NULL,  -- server group name
  CONNECTION_NAME VARCHAR(128),            -- "" for Logon, else ALL or a group/connection name
  MESSAGE         VARCHAR(1024)            -- "Logon", "Connect Request", ...
);

-- Message database: the messages the message search (DBServer) looks through.
CREATE TABLE TransactionTb (
  Timestamp     TIMESTAMP     NOT NULL,  -- message time, GMT wall-clock
  TransTypC     VARCHAR(3)    NOT NULL,  -- FIX MsgType (35): D, 8, F, G, 6, 3, ...
  SenderCompID  VARCHAR(64),             -- 49
  TargetCompID  VARCHAR(64),             -- 56
  MsgSeqNum     INTEGER,                 -- 34
  ID            VARCHAR(64),             -- ClOrdID (11) of D, F, G and 8; IOIID (23) of 6
  Symbol        VARCHAR(32),             -- 55
  EXECBROKER    VARCHAR(32),             -- 76
  OrdStatus     CHAR(1),                 -- 39 of 8, else NULL
  RawData       VARCHAR(8000) NOT NULL   -- the raw message, SOH (char 1) between fields, "8=FIX.4.2..."
);
CREATE INDEX TransactionTb_ts ON TransactionTb (Timestamp, TransTypC);
