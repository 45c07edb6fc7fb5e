// Stand-in engine server: one process plays one engine server for FIXometer. It answers the client
// library's SocketMiddlewareInterface on its monitor port (wire format described there), pushes
// events to every connected client, and serves configuration and log files on its xfer port
// (StandInXFer). Operator commands are in StandInCommands. Stopping the process is how the server
// goes down.
//
//   java -cp <classes> com.dalnelin.appia.standin.StandInServer stubs/standin/AppiaA.properties
//   java -cp <classes> com.dalnelin.appia.standin.StandInServer stubs/standin/AppiaB2.properties set_primary
// The second form sends one operator command to the running server and prints its reply.
//
// The data file is a properties file; paths in it are relative to its own folder:
//   name, monitorPort, xferPort, primary, ha        server name, ports, HA role
//   configFile, logFolder                           served configuration (.ini) and log folder
//   configDownload, configUpload, logDownload       xfer operations allowed (default true)
//   sessions = id, id, ...                          then per session "session.<id>.<key>":
//     group, remoteFirmID, localFirmID, description, contact, netAddresses, port, version,
//     fix (false: not a FIX session), reachable (false: logons time out), state (0..4),
//     normalLogout, hold, serviceDown, suspend, inSeq, outSeq, lastOutSeq, msgsIn, msgsOut,
//     rejects, orders, execAcks, executions, cancels, iois, allocations
//   middlewares = id, id, ...                       then per middleware "middleware.<id>.<key>":
//     type, reliable, connected, queues = <session id or "global">:<size>[:<expected seq>], ...
package com.dalnelin.appia.standin;

import com.dalnelin.appia.middleware.GlobalData;
import com.dalnelin.appia.middleware.InboundQueueInfo;
import com.dalnelin.appia.middleware.MiddlewareConfig;
import com.dalnelin.appia.middleware.MiddlewareEvent;
import com.dalnelin.appia.middleware.MiddlewareInfo;
import com.dalnelin.appia.middleware.SessionInfo;
import com.dalnelin.appia.middleware.socket.SocketMiddlewareInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class StandInServer
{
    String name_;
    int monitorPort_;
    int xferPort_;
    boolean primary_;
    boolean ha_;
    File configFile_;
    File logFolder_;
    boolean configDownload_;
    boolean configUpload_;
    boolean logDownload_;

    /** StandInSession, in data file order */
    Vector sessions_ = new Vector();
    /** StandInMiddleware from the data file */
    Vector middlewares_ = new Vector();
    private Vector clients_ = new Vector();
    private BlockingQueue fixIn_ = new BlockingQueue("FIX.IN");
    private BlockingQueue fixOut_ = new BlockingQueue("FIX.OUT");
    private Random random_ = new Random();
    Timer timer_ = new Timer("Engine timer", true);
    private StandInCommands commands_ = new StandInCommands(this);
    private int clientCount_ = 0;

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1)
        {
            System.err.println("usage: StandInServer <data file> [operator command]");
            System.exit(1);
        }
        StandInServer server = new StandInServer(new File(args[0]));
        if (args.length == 1)
        {
            server.start();
            return;
        }
        // With a command after the data file: sends it to that running server, e.g. set_primary to
        // a standby whose primary went down, and prints the reply.
        StringBuffer cmd = new StringBuffer();
        for (int i = 1; i < args.length; i++)
            cmd.append(i > 1 ? " " : "").append(args[i]);
        SocketMiddlewareInterface smi = new SocketMiddlewareInterface("127.0.0.1", server.monitorPort_, "console");
        try
        {
            System.out.println(smi.operatorCommand(cmd.toString()));
        }
        finally
        {
            smi.close();
        }
    }

    StandInServer(File dataFile) throws IOException
    {
        Properties p = new Properties();
        InputStream is = new FileInputStream(dataFile);
        try
        {
            p.load(is);
        }
        finally
        {
            is.close();
        }
        File dir = dataFile.getAbsoluteFile().getParentFile();
        name_ = p.getProperty("name").trim();
        monitorPort_ = Integer.parseInt(p.getProperty("monitorPort").trim());
        xferPort_ = Integer.parseInt(p.getProperty("xferPort").trim());
        primary_ = flag(p, "primary");
        ha_ = flag(p, "ha");
        configFile_ = new File(dir, p.getProperty("configFile").trim());
        logFolder_ = new File(dir, p.getProperty("logFolder").trim());
        configDownload_ = !"false".equalsIgnoreCase(p.getProperty("configDownload", "true").trim());
        configUpload_ = !"false".equalsIgnoreCase(p.getProperty("configUpload", "true").trim());
        logDownload_ = !"false".equalsIgnoreCase(p.getProperty("logDownload", "true").trim());
        String[] ids = list(p.getProperty("sessions", ""));
        for (int i = 0; i < ids.length; i++)
            sessions_.addElement(new StandInSession(ids[i], p));
        String[] mws = list(p.getProperty("middlewares", ""));
        for (int i = 0; i < mws.length; i++)
            middlewares_.addElement(new StandInMiddleware(mws[i], p));
    }

    private static boolean flag(Properties p, String key)
    {
        return Boolean.valueOf(p.getProperty(key, "false").trim()).booleanValue();
    }

    /** Comma-separated items, trimmed, empty ones dropped. */
    static String[] list(String s)
    {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(s, ",");
        while (st.hasMoreTokens())
        {
            String item = st.nextToken().trim();
            if (item.length() > 0)
                v.addElement(item);
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    void start() throws IOException
    {
        InetAddress lo = InetAddress.getLoopbackAddress();
        final ServerSocket monitor = new ServerSocket(monitorPort_, 50, lo);
        final ServerSocket xfer = new ServerSocket(xferPort_, 50, lo);
        new Thread("Monitor listener")
            {
                public void run()
                {
                    while (true)
                    {
                        try
                        {
                            Socket s = monitor.accept();
                            new Client(s).start();
                        }
                        catch (IOException ioe)
                        {
                            ioe.printStackTrace();
                        }
                    }
                }
            }.start();
        new StandInXFer(this, xfer).start();
        timer_.schedule(new TimerTask()
            {
                public void run()
                {
                    tick();
                }
            }, 1000, 1000);
        System.out.println("Stand-in engine server " + name_ + " (" + (primary_ || !ha_ ? "primary" : "standby")
                           + (ha_ ? ", HA" : "") + "): monitor port " + monitorPort_ + ", xfer port " + xferPort_
                           + ", " + sessions_.size() + " sessions");
    }

    /** Counters move on a little every second. */
    private synchronized void tick()
    {
        int in = 0;
        int numbered = 0;
        int sent = 0;
        for (int i = 0; i < sessions_.size(); i++)
        {
            StandInSession s = (StandInSession)sessions_.elementAt(i);
            int seq = s.outSeq_;
            int msgs = s.msgsOut_;
            in += s.tick(random_);
            numbered += s.outSeq_ - seq;
            sent += s.msgsOut_ - msgs;
        }
        fixIn_.pass(in, in);
        fixOut_.pass(numbered, sent);
        for (int i = 0; i < middlewares_.size(); i++)
            ((StandInMiddleware)middlewares_.elementAt(i)).tick(this, random_);
    }

    StandInSession lookup(String id)
    {
        for (int i = 0; i < sessions_.size(); i++)
        {
            StandInSession s = (StandInSession)sessions_.elementAt(i);
            if (s.id_.equals(id))
                return s;
        }
        return null;
    }

    /** Sends the events to every connected client; call without holding the server's lock. */
    void push(Vector events)
    {
        Vector copy = (Vector)clients_.clone();
        for (int i = 0; i < events.size(); i++)
        {
            System.out.println("event " + events.elementAt(i));
            for (int j = 0; j < copy.size(); j++)
                ((Client)copy.elementAt(j)).send(events.elementAt(i));
        }
    }

    private synchronized Object answer(Client c, String op, Object arg) throws Exception
    {
        if (op.equals("hello"))
        {
            c.id_ = (String)arg;
            return name_;
        }
        if (op.equals("config"))
        {
            c.config_ = (MiddlewareConfig)arg;
            return null;
        }
        if (op.equals("globalData"))
            return new GlobalData(name_, primary_, ha_);
        if (op.equals("allSessionInfo"))
        {
            SessionInfo[] sis = new SessionInfo[sessions_.size()];
            for (int i = 0; i < sis.length; i++)
                sis[i] = ((StandInSession)sessions_.elementAt(i)).toInfo();
            return sis;
        }
        if (op.equals("sessionInfo"))
        {
            StandInSession s = lookup((String)arg);
            return (s == null) ? null : s.toInfo();
        }
        if (op.equals("allMiddlewareInfo"))
        {
            Vector v = new Vector();
            // Each FIXometer connection shows as a middleware of its own.
            Vector copy = (Vector)clients_.clone();
            for (int i = 0; i < copy.size(); i++)
            {
                Client cl = (Client)copy.elementAt(i);
                v.addElement(new MiddlewareInfo(cl.id_, "FIXometer Socket", false, true, cl.config_, new InboundQueueInfo[0]));
            }
            for (int i = 0; i < middlewares_.size(); i++)
                v.addElement(((StandInMiddleware)middlewares_.elementAt(i)).toInfo());
            MiddlewareInfo[] mis = new MiddlewareInfo[v.size()];
            v.copyInto(mis);
            return mis;
        }
        throw new IllegalArgumentException("Unknown request " + op);
    }

    /** The reply to "queue": blocking queues, then a sequence queue pair per session. */
    synchronized String queueReport()
    {
        StringBuffer sb = new StringBuffer();
        fixIn_.append(sb, 0);
        int queued = 0;
        for (int i = 0; i < sessions_.size(); i++)
            queued += Math.max(0, ((StandInSession)sessions_.elementAt(i)).queuedOut());
        fixOut_.append(sb, queued);
        for (int i = 0; i < sessions_.size(); i++)
        {
            StandInSession s = (StandInSession)sessions_.elementAt(i);
            sb.append(s.id_ + "_in: top=" + (s.inSeq_ - 1) + "  bottom=" + (s.inSeq_ - 1) + "  size=0  sleep_count=0\n");
            sb.append(s.id_ + "_out: top=" + (s.outSeq_ - 1) + "  bottom=" + s.lastOutSeq_ + "  size=" + Math.max(0, s.queuedOut())
                      + "  sleep_count=" + (s.hold_ ? 1 : 0) + "\n");
        }
        return sb.toString();
    }

    /** The reply to "list_threads": a heading, then this JVM's threads. */
    static String threadReport()
    {
        Thread[] ts = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        Arrays.sort(ts, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    return Long.compare(((Thread)o1).getId(), ((Thread)o2).getId());
                }
            });
        StringBuffer sb = new StringBuffer("Num Alive Priority Daemon Name\n");
        for (int i = 0; i < ts.length; i++)
            sb.append(ts[i].getId() + " " + ts[i].isAlive() + " " + ts[i].getPriority() + " " + ts[i].isDaemon() + " " + ts[i].getName() + "\n");
        return sb.toString();
    }

    /** One FIXometer (or other) connection on the monitor port. */
    private class Client extends Thread
    {
        private Socket socket_;
        private ObjectOutputStream out_;
        /** the client id sent with "hello" */
        String id_;
        MiddlewareConfig config_ = new MiddlewareConfig();

        Client(Socket socket)
        {
            super("Client " + (++clientCount_));
            socket_ = socket;
            id_ = getName();
        }

        public void run()
        {
            try
            {
                socket_.setTcpNoDelay(true);
                out_ = new ObjectOutputStream(new BufferedOutputStream(socket_.getOutputStream()));
                out_.flush();
                ObjectInputStream in = new ObjectInputStream(socket_.getInputStream());
                reply((Object[])in.readObject());
                clients_.addElement(this);
                System.out.println(getName() + " connected: " + id_);
                while (true)
                    reply((Object[])in.readObject());
            }
            catch (Exception e)
            {}
            clients_.removeElement(this);
            try
            {
                socket_.close();
            }
            catch (IOException ioe)
            {}
            System.out.println(getName() + " closed");
        }

        private void reply(Object[] req)
        {
            Object result;
            try
            {
                if (req[1].equals("operatorCommand"))
                    result = commands_.execute((String)req[2]);
                else
                    result = answer(this, (String)req[1], req[2]);
            }
            catch (Exception e)
            {
                result = e;
            }
            send(new Object[] { req[0], result });
        }

        void send(Object o)
        {
            try
            {
                synchronized (out_)
                {
                    out_.reset();
                    out_.writeObject(o);
                    out_.flush();
                }
            }
            catch (IOException ioe)
            {
                try
                {
                    socket_.close();
                }
                catch (IOException e)
                {}
            }
        }
    }

    /** A middleware of the data file with its inbound queues. */
    private static class StandInMiddleware
    {
        private String id_;
        private String type_;
        private boolean reliable_;
        private boolean connected_;
        private Vector queues_ = new Vector();

        StandInMiddleware(String id, Properties p)
        {
            String k = "middleware." + id + ".";
            id_ = id;
            type_ = p.getProperty(k + "type", "Socket").trim();
            reliable_ = flag(p, k + "reliable");
            connected_ = flag(p, k + "connected");
            String[] qs = list(p.getProperty(k + "queues", ""));
            for (int i = 0; i < qs.length; i++)
            {
                String[] f = qs[i].split(":");
                int[] q = new int[] { Integer.parseInt(f[1].trim()), (f.length > 2) ? Integer.parseInt(f[2].trim()) : -1 };
                String sessionID = f[0].trim().equals("global") ? "" : f[0].trim();
                queues_.addElement(new Object[] { sessionID, q });
            }
        }

        /** Queues of sessions that are sending drain; the others keep what they hold. */
        void tick(StandInServer server, Random r)
        {
            for (int i = 0; i < queues_.size(); i++)
            {
                Object[] e = (Object[])queues_.elementAt(i);
                int[] q = (int[])e[1];
                StandInSession s = server.lookup((String)e[0]);
                if (((String)e[0]).length() == 0)
                    q[0] = r.nextInt(3);
                else if (s == null)
                    queues_.removeElementAt(i--);
                else if (connected_ && s.isUp() && !s.hold_ && !s.suspend_ && !s.serviceDown_)
                {
                    int n = r.nextInt(3);
                    if (q[1] >= 0)
                        q[1] += q[0] + n;
                    q[0] = r.nextInt(2);
                }
            }
        }

        /** Empties the session's queue (end of day). */
        void clear(String sessionID)
        {
            for (int i = 0; i < queues_.size(); i++)
            {
                Object[] e = (Object[])queues_.elementAt(i);
                if (e[0].equals(sessionID))
                    ((int[])e[1])[0] = 0;
            }
        }

        MiddlewareInfo toInfo()
        {
            InboundQueueInfo[] iqis = new InboundQueueInfo[queues_.size()];
            for (int i = 0; i < iqis.length; i++)
            {
                Object[] e = (Object[])queues_.elementAt(i);
                int[] q = (int[])e[1];
                iqis[i] = new InboundQueueInfo((String)e[0], q[0], q[1]);
            }
            MiddlewareConfig mc = new MiddlewareConfig();
            mc.InMsgFormat = 2;
            return new MiddlewareInfo(id_, type_, reliable_, connected_, mc, iqis);
        }
    }

    /** Clears the session's inbound queues in every middleware. */
    void clearInboundQueues(String sessionID)
    {
        for (int i = 0; i < middlewares_.size(); i++)
            ((StandInMiddleware)middlewares_.elementAt(i)).clear(sessionID);
    }

    /** An in-memory hand-off queue with its throughput. */
    private static class BlockingQueue
    {
        private String name_;
        private int bottom_;
        private int sleeps_;
        private int inTPS_;
        private int outTPS_;

        BlockingQueue(String name)
        {
            name_ = name;
        }

        void pass(int in, int out)
        {
            inTPS_ = in;
            outTPS_ = out;
            bottom_ += out;
            if (out == 0)
                sleeps_++;
        }

        void append(StringBuffer sb, int size)
        {
            sb.append("[ " + name_ + " in/out=" + inTPS_ + "/" + outTPS_ + " gets=" + bottom_ + " size=" + size
                      + " sleeps=" + sleeps_ + " top=" + (bottom_ + size) + " bottom=" + bottom_
                      + " put_fails=0 get_fails=0 ]\n");
        }
    }
}
