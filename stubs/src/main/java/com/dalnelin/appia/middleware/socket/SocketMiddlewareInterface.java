// Stand-in for the engine's client library: a middleware connection to an engine server's monitor
// port (the stand-in server com.dalnelin.appia.standin.StandInServer answers it).
//
// Wire format: Java object streams over one TCP connection. Each side creates its
// ObjectOutputStream first. The client writes requests
//     Object[] { Integer requestId, String op, Object arg }
// with op one of "hello" (arg: client id String, sent once on connect), "config" (MiddlewareConfig),
// "globalData", "allSessionInfo", "sessionInfo" (session id String), "allMiddlewareInfo",
// "operatorCommand" (command String). The server writes replies
//     Object[] { Integer requestId, Object result }
// where result is the answer (GlobalData, SessionInfo[], SessionInfo or null, MiddlewareInfo[],
// String) or a Throwable if the request failed; and at any time pushes a bare MiddlewareEvent.
// One reader thread tells replies (Object[]) from events (MiddlewareEvent). A refused connection, a
// broken stream, a failed request or no reply within 10 s throws, and the last two also close the
// connection.
package com.dalnelin.appia.middleware.socket;

import com.dalnelin.appia.middleware.GlobalData;
import com.dalnelin.appia.middleware.MiddlewareConfig;
import com.dalnelin.appia.middleware.MiddlewareEvent;
import com.dalnelin.appia.middleware.MiddlewareEventListenerIF;
import com.dalnelin.appia.middleware.MiddlewareInfo;
import com.dalnelin.appia.middleware.SessionInfo;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class SocketMiddlewareInterface
{
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int REPLY_TIMEOUT = 10000;

    private Socket socket_;
    private ObjectOutputStream out_;
    private ObjectInputStream in_;
    private Vector listeners_ = new Vector();
    private Hashtable replies_ = new Hashtable();
    private int nextId_ = 0;
    private volatile boolean closed_ = false;

    public SocketMiddlewareInterface(String host, int port, String clientId) throws IOException
    {
        socket_ = new Socket();
        try
        {
            socket_.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // Many small calls: no Nagle delay, one write per request.
            socket_.setTcpNoDelay(true);
            out_ = new ObjectOutputStream(new BufferedOutputStream(socket_.getOutputStream()));
            out_.flush();
            socket_.setSoTimeout(CONNECT_TIMEOUT);
            in_ = new ObjectInputStream(socket_.getInputStream());
            socket_.setSoTimeout(0);
        }
        catch (IOException ioe)
        {
            close();
            throw ioe;
        }
        Thread reader = new Thread("Middleware reader " + host + ":" + port)
            {
                public void run()
                {
                    readLoop();
                }
            };
        reader.setDaemon(true);
        reader.start();
        try
        {
            call("hello", clientId);
        }
        catch (IOException ioe)
        {
            close();
            throw ioe;
        }
    }

    public void setMiddlewareConfig(MiddlewareConfig mc) throws IOException
    {
        try
        {
            call("config", mc);
        }
        catch (IOException ioe)
        {
            close();
            throw ioe;
        }
    }

    public void addMiddlewareEventListener(MiddlewareEventListenerIF l)
    {
        if (!listeners_.contains(l))
            listeners_.addElement(l);
    }

    public void removeMiddlewareEventListener(MiddlewareEventListenerIF l)
    {
        listeners_.removeElement(l);
    }

    public GlobalData getGlobalData() throws IOException
    {
        return (GlobalData)call("globalData", null);
    }

    public SessionInfo[] getAllSessionInfo() throws IOException
    {
        return (SessionInfo[])call("allSessionInfo", null);
    }

    /** null for an unknown session */
    public SessionInfo getSessionInfo(String sessionID) throws IOException
    {
        return (SessionInfo)call("sessionInfo", sessionID);
    }

    public MiddlewareInfo[] getAllMiddlewareInfo() throws IOException
    {
        return (MiddlewareInfo[])call("allMiddlewareInfo", null);
    }

    /** Unknown or failed commands come back as reply text. */
    public String operatorCommand(String cmd) throws IOException
    {
        return (String)call("operatorCommand", cmd);
    }

    public void close()
    {
        closed_ = true;
        try
        {
            socket_.close();
        }
        catch (IOException ioe)
        {}
        synchronized (replies_)
        {
            replies_.notifyAll();
        }
    }

    private Object call(String op, Object arg) throws IOException
    {
        Integer id;
        synchronized (this)
        {
            id = Integer.valueOf(++nextId_);
        }
        if (closed_)
            throw new IOException("Connection to server closed");
        try
        {
            synchronized (out_)
            {
                out_.reset();
                out_.writeObject(new Object[] { id, op, arg });
                out_.flush();
            }
        }
        catch (IOException ioe)
        {
            close();
            throw ioe;
        }
        Object[] reply;
        synchronized (replies_)
        {
            long end = System.currentTimeMillis() + REPLY_TIMEOUT;
            while ((reply = (Object[])replies_.remove(id)) == null)
            {
                if (closed_)
                    throw new IOException("Connection to server closed");
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                {
                    close();
                    throw new IOException("No reply from server to " + op);
                }
                try
                {
                    replies_.wait(left);
                }
                catch (InterruptedException ie)
                {}
            }
        }
        if (reply[1] instanceof Throwable)
            throw new IOException("Server failed " + op, (Throwable)reply[1]);
        return reply[1];
    }

    private void readLoop()
    {
        try
        {
            while (!closed_)
            {
                Object o = in_.readObject();
                if (o instanceof MiddlewareEvent)
                {
                    // A copy, so a listener may remove itself.
                    Vector copy = (Vector)listeners_.clone();
                    for (int i = 0; i < copy.size(); i++)
                    {
                        try
                        {
                            ((MiddlewareEventListenerIF)copy.elementAt(i)).onMiddlewareEvent((MiddlewareEvent)o);
                        }
                        catch (RuntimeException re)
                        {
                            re.printStackTrace();
                        }
                    }
                }
                else
                {
                    Object[] reply = (Object[])o;
                    synchronized (replies_)
                    {
                        replies_.put(reply[0], reply);
                        replies_.notifyAll();
                    }
                }
            }
        }
        catch (Exception e)
        {}
        close();
    }
}
