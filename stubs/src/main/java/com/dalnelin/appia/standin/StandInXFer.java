// Part of the stand-in engine server (see StandInServer): the xfer port. One transfer per
// connection, in the wire format described in com.dalnelin.appia.xfer.XFerInterface.
package com.dalnelin.appia.standin;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

class StandInXFer extends Thread
{
    private StandInServer server_;
    private ServerSocket serverSocket_;
    private int count_ = 0;

    StandInXFer(StandInServer server, ServerSocket serverSocket)
    {
        super("XFer listener");
        server_ = server;
        serverSocket_ = serverSocket;
    }

    public void run()
    {
        while (true)
        {
            try
            {
                final Socket s = serverSocket_.accept();
                new Thread("XFer " + (++count_))
                    {
                        public void run()
                        {
                            transfer(s);
                        }
                    }.start();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    private void transfer(Socket s)
    {
        try
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            String op = in.readUTF();
            if (op.equals("downloadConfiguration"))
            {
                System.out.println("xfer: download of " + server_.configFile_);
                send(out, server_.configDownload_ ? server_.configFile_ : null);
            }
            else if (op.equals("downloadLog"))
            {
                String name = in.readUTF();
                System.out.println("xfer: download of log file " + name);
                File f = new File(server_.logFolder_, name);
                if (!server_.logDownload_)
                    send(out, null);
                // Plain file names only.
                else if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith(".") || !f.isFile())
                    out.writeInt(6);
                else
                    send(out, f);
            }
            else if (op.equals("uploadConfiguration"))
                receive(in, out);
            out.flush();
        }
        catch (IOException ioe)
        {
            // The client aborted or went away.
            System.out.println("xfer: " + ioe);
        }
        finally
        {
            try
            {
                s.close();
            }
            catch (IOException ioe)
            {}
        }
    }

    /** A null file means the download is not enabled. */
    private void send(DataOutputStream out, File f) throws IOException
    {
        if (f == null)
        {
            out.writeInt(2);
            return;
        }
        byte[] bytes;
        try
        {
            bytes = Files.readAllBytes(f.toPath());
        }
        catch (IOException ioe)
        {
            out.writeInt(3);
            return;
        }
        out.writeInt(0);
        out.writeInt(bytes.length);
        for (int i = 0; i < bytes.length; i += 1024)
            out.write(bytes, i, Math.min(1024, bytes.length - i));
    }

    /** Replaces the configuration file, keeping the old one as <name>.bak. */
    private void receive(DataInputStream in, DataOutputStream out) throws IOException
    {
        if (!server_.configUpload_)
        {
            out.writeInt(2);
            return;
        }
        out.writeInt(0);
        out.flush();
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        File f = server_.configFile_;
        try
        {
            if (f.exists())
                Files.copy(f.toPath(), new File(f.getPath() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.write(f.toPath(), bytes);
        }
        catch (IOException ioe)
        {
            System.out.println("xfer: cannot write " + f + ": " + ioe);
            out.writeInt(3);
            return;
        }
        System.out.println("xfer: new configuration file " + f + " (" + bytes.length + " bytes)");
        out.writeInt(5);
    }
}
