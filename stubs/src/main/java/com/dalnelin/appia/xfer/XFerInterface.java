// Stand-in for the engine's client library: one file transfer with an engine server's xfer port
// (the stand-in server com.dalnelin.appia.standin.StandInServer answers it).
//
// Wire format: one TCP connection per transfer, java.io.Data streams. The client writes
// writeUTF(op), op being "downloadConfiguration", "downloadLog" (followed by writeUTF(file name))
// or "uploadConfiguration". The server answers writeInt(status): 0 go ahead, or the XFerEvent type
// that ends the transfer (2 not enabled, 3 cannot read/write, 6 not found). A download then gets
// writeInt(total size) and the file's bytes. An upload sends writeInt(size) and the bytes, and the
// server answers writeInt(5) when the file is replaced or writeInt(3) when it cannot write it.
// Every transfer runs on its own thread and ends with exactly one terminal event.
package com.dalnelin.appia.xfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

public class XFerInterface
{
    private static final int CHUNK = 1024;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 10000;

    private String host_;
    private int port_;
    private String name_;
    private Vector listeners_ = new Vector();
    private volatile Socket socket_;
    private volatile boolean aborted_ = false;
    private volatile int percentComplete_ = 0;

    /** Connects only when a transfer starts. */
    public XFerInterface(String host, int port, String name)
    {
        host_ = host;
        port_ = port;
        name_ = name;
    }

    public void addXFerListener(XFerListener l)
    {
        if (!listeners_.contains(l))
            listeners_.addElement(l);
    }

    public void removeXFerListener(XFerListener l)
    {
        listeners_.removeElement(l);
    }

    public int getPercentComplete()
    {
        return percentComplete_;
    }

    public void downloadServerConfiguration()
    {
        start("downloadConfiguration", null, null);
    }

    public void downloadLogFile(String fileName)
    {
        start("downloadLog", fileName, null);
    }

    public void uploadServerConfiguration(File file)
    {
        start("uploadConfiguration", null, file);
    }

    /** Stops the transfer; it ends with a type 4 event unless it has already ended. */
    public void abort()
    {
        aborted_ = true;
        Socket s = socket_;
        if (s != null)
        {
            try
            {
                s.close();
            }
            catch (IOException ioe)
            {}
        }
    }

    private void start(final String op, final String fileName, final File upload)
    {
        Thread t = new Thread(name_ + " " + op)
            {
                public void run()
                {
                    fire(transfer(op, fileName, upload), null, 0, 0);
                }
            };
        t.setDaemon(true);
        t.start();
    }

    /** Returns the terminal event type. */
    private int transfer(String op, String fileName, File upload)
    {
        byte[] bytes = null;
        if (upload != null)
        {
            try
            {
                bytes = Files.readAllBytes(upload.toPath());
            }
            catch (IOException ioe)
            {
                return 4;
            }
        }
        Socket s = new Socket();
        socket_ = s;
        try
        {
            s.connect(new InetSocketAddress(host_, port_), CONNECT_TIMEOUT);
            s.setSoTimeout(READ_TIMEOUT);
        }
        catch (IOException ioe)
        {
            close(s);
            return aborted_ ? 4 : 7;
        }
        if (aborted_)
        {
            close(s);
            return 4;
        }
        try
        {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            out.writeUTF(op);
            if (fileName != null)
                out.writeUTF(fileName);
            out.flush();
            int status = in.readInt();
            if (status != 0)
                return status;
            if (bytes != null)
            {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
                percentComplete_ = 100;
                return in.readInt();
            }
            int total = in.readInt();
            int done = 0;
            for (int chunkNum = 1; done < total; chunkNum++)
            {
                byte[] chunk = new byte[Math.min(CHUNK, total - done)];
                in.readFully(chunk);
                done += chunk.length;
                percentComplete_ = (int)(done * 100L / total);
                if (aborted_)
                    return 4;
                fire(0, chunk, chunkNum, total);
            }
            percentComplete_ = 100;
            return aborted_ ? 4 : 1;
        }
        catch (IOException ioe)
        {
            return 4;
        }
        finally
        {
            close(s);
        }
    }

    private void close(Socket s)
    {
        try
        {
            s.close();
        }
        catch (IOException ioe)
        {}
    }

    private void fire(int type, byte[] data, int chunkNum, int total)
    {
        XFerEvent xe = new XFerEvent(this, type, data, chunkNum, total);
        // A copy, so a listener may remove itself.
        Vector copy = (Vector)listeners_.clone();
        for (int i = 0; i < copy.size(); i++)
            ((XFerListener)copy.elementAt(i)).xferOccurred(xe);
    }
}
