// Part of the stand-in engine server (see StandInServer): the operator commands. Each command
// changes the sessions' state under the server's lock, then pushes its events to every client.
package com.dalnelin.appia.standin;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.MiddlewareEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

class StandInCommands
{
    private static final String HELP =
        "Commands (<target> is all, group <group name> or <session id>):\n"
        + "  connect <target>             start sessions and log on\n"
        + "  disconnect <target>          log out and close\n"
        + "  drop <target>                lose the connection without a logout\n"
        + "  test_request <target>        send a TestRequest\n"
        + "  seq_reset <target> <n>       send a SequenceReset to <n>\n"
        + "  in_msg_seq_num <target> <n>  set the next incoming sequence number\n"
        + "  out_msg_seq_num <target> <n> set the next outgoing sequence number\n"
        + "  hold <target>, release <target>\n"
        + "  suspend <target>, resume <target>\n"
        + "  service_down <target>, service_up <target>\n"
        + "  eod <target>                 end of day: reset numbers and counters, drop queues\n"
        + "  recover_from_log_file        rebuild sequence numbers from the newest log\n"
        + "  reload_configuration         re-read the configuration file\n"
        + "  set_primary, set_standby     switch the high availability role\n"
        + "  queue, list_threads, version, help\n";

    private StandInServer server_;

    StandInCommands(StandInServer server)
    {
        server_ = server;
    }

    String execute(String cmd)
    {
        Vector events = new Vector();
        String reply;
        // Shows what was received, except the polls of every sample.
        if (!cmd.equals("queue") && !cmd.equals("list_threads"))
            System.out.println("command " + cmd);
        synchronized (server_)
        {
            reply = run(cmd, events);
        }
        server_.push(events);
        return reply;
    }

    private String run(String cmd, Vector events)
    {
        Vector words = new Vector();
        StringTokenizer st = new StringTokenizer(cmd);
        while (st.hasMoreTokens())
            words.addElement(st.nextToken());
        if (words.size() == 0)
            return "No command given. Type help for the list of commands.";
        String verb = ((String)words.elementAt(0)).toLowerCase();
        words.removeElementAt(0);

        if (verb.equals("help"))
            return HELP;
        if (verb.equals("version"))
            return "Stand-in engine 1.0 - " + server_.name_;
        if (verb.equals("queue"))
            return server_.queueReport();
        if (verb.equals("list_threads"))
            return StandInServer.threadReport();
        if (verb.equals("recover_from_log_file"))
            return text(recover(), events);
        if (verb.equals("reload_configuration"))
            return text(reload(), events);
        if (verb.equals("set_primary") || verb.equals("set_standby"))
            return role(verb.equals("set_primary"), events);

        String[] sessionVerbs = { "connect", "disconnect", "drop", "test_request", "seq_reset", "in_msg_seq_num",
                                  "out_msg_seq_num", "hold", "release", "suspend", "resume", "service_down",
                                  "service_up", "eod" };
        if (!Arrays.asList(sessionVerbs).contains(verb))
            return "Unknown command: " + cmd + "\nType help for the list of commands.";

        // The three numeric commands end with the number.
        boolean numeric = verb.endsWith("seq_num") || verb.equals("seq_reset");
        int n = 0;
        if (numeric)
        {
            try
            {
                n = Integer.parseInt((String)words.lastElement());
                words.removeElementAt(words.size() - 1);
            }
            catch (Exception e)
            {
                n = 0;
            }
            if (n < 1)
                return "usage: " + verb + " <all | group <name> | session id> <number from 1>";
        }
        if (words.size() == 0)
            return "usage: " + verb + " <all | group <name> | session id>" + (numeric ? " <number>" : "");

        boolean all = words.size() == 1 && words.elementAt(0).equals("all");
        Vector targets = new Vector();
        if (all)
            targets.addAll(server_.sessions_);
        else if (words.elementAt(0).equals("group"))
        {
            String group = join(words, 1);
            for (int i = 0; i < server_.sessions_.size(); i++)
            {
                StandInSession s = (StandInSession)server_.sessions_.elementAt(i);
                if (s.group_.equals(group))
                    targets.addElement(s);
            }
            if (targets.size() == 0)
                return "No sessions in group " + group;
        }
        else
        {
            StandInSession s = server_.lookup(join(words, 0));
            if (s == null)
                return "No session " + join(words, 0);
            targets.addElement(s);
        }

        StringBuffer reply = new StringBuffer();
        for (int i = 0; i < targets.size(); i++)
            reply.append(apply(verb, (StandInSession)targets.elementAt(i), n, all, events)).append('\n');
        if (verb.equals("eod") && all)
            events.addElement(new MiddlewareEvent(23212, "", null));
        return reply.toString();
    }

    /** Acts on one session; returns a line of the reply. */
    private String apply(String verb, StandInSession s, int n, boolean all, Vector events)
    {
        String id = s.id_;
        if (verb.equals("connect"))
        {
            if (s.state_ != ConnectState.DISCONNECTED)
                return id + " is already connected";
            s.attempt_++;
            s.state_ = ConnectState.SOCKET_CONNECTED;
            schedule(s, s.attempt_, ConnectState.LOGON_SENT, 400);
            return "Connecting " + id;
        }
        if (verb.equals("disconnect") || verb.equals("drop"))
        {
            if (s.state_ == ConnectState.DISCONNECTED)
                return id + " is not connected";
            boolean logout = verb.equals("disconnect");
            s.attempt_++;
            s.state_ = ConnectState.DISCONNECTED;
            s.normalLogout_ = logout;
            events.addElement(new MiddlewareEvent(logout ? 23211 : 23213, id, null));
            return (logout ? "Logged out " : "Dropped ") + id;
        }
        if (verb.equals("test_request"))
        {
            if (!s.isUp())
                return id + " is not logged on";
            s.outSeq_++;
            s.send();
            s.receive(1);
            return "TestRequest sent to " + id;
        }
        if (verb.equals("seq_reset") || verb.equals("out_msg_seq_num"))
        {
            boolean reset = verb.equals("seq_reset");
            s.outSeq_ = n;
            // Messages not yet sent are not sent any more.
            s.lastOutSeq_ = n - 1;
            if (reset && s.isUp())
            {
                s.msgsOut_++;
                s.lastOut_ = System.currentTimeMillis();
            }
            return (reset ? "SequenceReset sent to " : "Next outgoing number set for ") + id + ": " + n;
        }
        if (verb.equals("in_msg_seq_num"))
        {
            s.inSeq_ = n;
            return "Next incoming number set for " + id + ": " + n;
        }
        if (verb.equals("hold") || verb.equals("release"))
        {
            s.hold_ = verb.equals("hold");
            s.send();
            events.addElement(new MiddlewareEvent(s.hold_ ? 23220 : 23221, id, null));
            return (s.hold_ ? "Holding " : "Released ") + id;
        }
        if (verb.equals("suspend") || verb.equals("resume"))
        {
            s.suspend_ = verb.equals("suspend");
            events.addElement(new MiddlewareEvent(s.suspend_ ? 23222 : 23223, id, null));
            return (s.suspend_ ? "Suspended " : "Resumed ") + id;
        }
        if (verb.equals("service_down") || verb.equals("service_up"))
        {
            s.serviceDown_ = verb.equals("service_down");
            events.addElement(new MiddlewareEvent(s.serviceDown_ ? 23225 : 23224, id, null));
            return id + " is service " + (s.serviceDown_ ? "down" : "up");
        }
        // eod
        s.endOfDay();
        server_.clearInboundQueues(id);
        if (!all)
            events.addElement(new MiddlewareEvent(23212, id, null));
        return "End of day done for " + id;
    }

    /** The next logon step of a connect, unless a later connect or disconnect overtook it. */
    private void schedule(final StandInSession s, final int attempt, final int state, long delay)
    {
        server_.timer_.schedule(new TimerTask()
            {
                public void run()
                {
                    Vector events = new Vector();
                    synchronized (server_)
                    {
                        if (s.attempt_ != attempt || server_.lookup(s.id_) != s)
                            return;
                        s.state_ = state;
                        if (state == ConnectState.CONNECTED)
                            events.addElement(new MiddlewareEvent(23210, s.id_, null));
                        else if (state == ConnectState.DISCONNECTED)
                        {
                            s.normalLogout_ = false;
                            events.addElement(new MiddlewareEvent(23214, s.id_, null));
                        }
                        else if (s.reachable_)
                            schedule(s, attempt, state + 1, 400);
                        else
                            schedule(s, attempt, ConnectState.DISCONNECTED, 3000);
                    }
                    server_.push(events);
                }
            }, delay);
    }

    private String text(String text, Vector events)
    {
        events.addElement(new MiddlewareEvent(23303, "", text));
        return text;
    }

    private String role(boolean primary, Vector events)
    {
        if (!server_.ha_)
            return server_.name_ + " is not configured for high availability";
        if (server_.primary_ == primary)
            return server_.name_ + " is already " + (primary ? "primary" : "standby");
        server_.primary_ = primary;
        // A standby runs no sessions.
        for (int i = 0; i < server_.sessions_.size() && !primary; i++)
        {
            StandInSession s = (StandInSession)server_.sessions_.elementAt(i);
            s.attempt_++;
            s.state_ = ConnectState.DISCONNECTED;
        }
        String text = server_.name_ + " is now " + (primary ? "primary" : "standby");
        events.addElement(new MiddlewareEvent(primary ? 23440 : 23441, "", null));
        events.addElement(new MiddlewareEvent(23450, "", text));
        return text;
    }

    /** Sets the sequence numbers of idle sessions from the last messages of the newest log file. */
    private String recover()
    {
        StringBuffer active = new StringBuffer();
        for (int i = 0; i < server_.sessions_.size(); i++)
        {
            StandInSession s = (StandInSession)server_.sessions_.elementAt(i);
            if (s.state_ != ConnectState.DISCONNECTED)
                active.append(active.length() == 0 ? "" : ", ").append(s.id_);
        }
        if (active.length() > 0)
            return server_.name_ + ": cannot recover from log file while sessions are active: " + active;
        String[] logs = server_.logFolder_.list();
        String newest = null;
        for (int i = 0; logs != null && i < logs.length; i++)
            if (logs[i].matches("C\\d{8}\\.log") && (newest == null || logs[i].compareTo(newest) > 0))
                newest = logs[i];
        if (newest == null)
            return server_.name_ + ": no log file to recover from";
        int recovered = 0;
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(new File(server_.logFolder_, newest)));
            try
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    String sender = tag(line, "49");
                    String target = tag(line, "56");
                    String seq = tag(line, "34");
                    if (sender == null || target == null || seq == null)
                        continue;
                    for (int i = 0; i < server_.sessions_.size(); i++)
                    {
                        StandInSession s = (StandInSession)server_.sessions_.elementAt(i);
                        if (sender.equals(s.localFirmID_) && target.equals(s.remoteFirmID_))
                        {
                            s.lastOutSeq_ = Integer.parseInt(seq);
                            s.outSeq_ = s.lastOutSeq_ + 1;
                        }
                        else if (sender.equals(s.remoteFirmID_) && target.equals(s.localFirmID_))
                            s.inSeq_ = Integer.parseInt(seq) + 1;
                        else
                            continue;
                        recovered++;
                    }
                }
            }
            finally
            {
                br.close();
            }
        }
        catch (IOException ioe)
        {
            return server_.name_ + ": cannot read log file " + newest + ": " + ioe.getMessage();
        }
        return server_.name_ + ": recovered from log file " + newest + " (" + recovered + " messages)";
    }

    /** The value of a tag in a logged message (fields separated by '|'), or null. */
    private static String tag(String line, String tag)
    {
        int i = line.indexOf("|" + tag + "=");
        if (i < 0)
            return null;
        int start = i + tag.length() + 2;
        int end = line.indexOf('|', start);
        return line.substring(start, (end < 0) ? line.length() : end);
    }

    /**
     * Re-reads the configuration file: its [Session <id>] sections (keys Group, RemoteFirmID,
     * LocalFirmID, Description, Contact, NetAddresses, Port, Version) add, change and remove sessions.
     */
    private String reload()
    {
        Properties p = new Properties();
        Vector ids = new Vector();
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(server_.configFile_));
            try
            {
                String line;
                String id = null;
                while ((line = br.readLine()) != null)
                {
                    line = line.trim();
                    if (line.startsWith("["))
                    {
                        String section = line.substring(1, Math.max(1, line.indexOf(']'))).trim();
                        id = section.startsWith("Session ") ? section.substring(8).trim() : null;
                        if (id != null && !ids.contains(id))
                            ids.addElement(id);
                    }
                    else if (id != null && line.indexOf('=') > 0 && !line.startsWith("#") && !line.startsWith(";"))
                    {
                        String key = line.substring(0, line.indexOf('=')).trim();
                        key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
                        p.setProperty("session." + id + "." + key, line.substring(line.indexOf('=') + 1).trim());
                    }
                }
            }
            finally
            {
                br.close();
            }
        }
        catch (IOException ioe)
        {
            return server_.name_ + ": cannot read configuration file " + server_.configFile_.getName() + ": " + ioe.getMessage();
        }
        StringBuffer added = new StringBuffer();
        StringBuffer removed = new StringBuffer();
        for (int i = 0; i < server_.sessions_.size(); i++)
        {
            StandInSession s = (StandInSession)server_.sessions_.elementAt(i);
            if (!ids.contains(s.id_))
            {
                server_.sessions_.removeElementAt(i--);
                s.attempt_++;
                removed.append(' ').append(s.id_);
            }
        }
        for (int i = 0; i < ids.size(); i++)
        {
            String id = (String)ids.elementAt(i);
            StandInSession fresh = new StandInSession(id, p);
            StandInSession s = server_.lookup(id);
            if (s == null)
            {
                server_.sessions_.addElement(fresh);
                added.append(' ').append(id);
                continue;
            }
            s.group_ = fresh.group_;
            s.remoteFirmID_ = fresh.remoteFirmID_;
            s.localFirmID_ = fresh.localFirmID_;
            s.description_ = fresh.description_;
            s.contact_ = fresh.contact_;
            s.netAddresses_ = fresh.netAddresses_;
            s.port_ = fresh.port_;
            s.version_ = fresh.version_;
        }
        return server_.name_ + ": configuration reloaded from " + server_.configFile_.getName() + ", "
               + ids.size() + " sessions" + (added.length() > 0 ? "; added:" + added : "")
               + (removed.length() > 0 ? "; removed:" + removed : "");
    }

    private static String join(Vector words, int from)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = from; i < words.size(); i++)
            sb.append(i > from ? " " : "").append(words.elementAt(i));
        return sb.toString();
    }
}
