/*
 * Runs file transfers with servers over XFerInterface: it downloads a server group's configuration
 * file or a server's log file into the temporary directory, and it uploads a configuration file.
 * Each of the three request methods checks that a server is available, creates an XFerInterface,
 * registers a listener that reacts to its numbered event types, and only then issues the request.
 * Download data goes through a buffered file stream. Completion closes the streams and hands the
 * file to the caller, while a reported failure deletes the partial file. Problems are shown in
 * message dialogs before the caller's XFerManagerListener is told the outcome, and downloads share
 * one delayed progress dialog through timer_ and downloadProgressDialog_.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.xfer.XFerEvent;
import com.dalnelin.appia.xfer.XFerInterface;
import com.dalnelin.appia.xfer.XFerListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

//==============================================================================
class XFerManager
{
   /**
    * Parent for every message dialog and for the progress dialog.
    */
   private JDialog owner_;
   /**
    * Holds the timer of the most recently started download; startProgressBar replaces it on each
    * call, and stopProgressBar stops whatever timer it holds at that moment.
    */
   private Timer timer_ = null;
   /**
    * One progress dialog reused across downloads; its canceled state also decides whether
    * reportAbort shows anything.
    */
   private DownloadProgressDialog downloadProgressDialog_;

   //---------------------------------------------------------------------------
   XFerManager(JDialog owner)
   {
      owner_ = owner;
      downloadProgressDialog_ = new DownloadProgressDialog(owner);
   }

   //---------------------------------------------------------------------------
   void downloadServerConfiguration(ServerGroup serverGroup, final XFerManagerListener xfml)
   {
      // A group with no primary fails at once, before any connection is opened: the error is shown
      // and the listener gets an unsuccessful event with no file.
      Server server = serverGroup.getPrimary();
      if (server == null)
      {
         JOptionPane.showMessageDialog(owner_, "No primary server is running in server group "+serverGroup, "Cannot Download", JOptionPane.ERROR_MESSAGE); 
         xfml.xferCompleted(new XFerManagerEvent(this, false, null));
         return;
      }
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      final XFerInterface xferInterface = new XFerInterface(server.getIPAddress(), server.getXFerPort(), serverGroup.getName()+"-XFER");
      // The group name and ".ini" are appended directly to the temp directory string, with no
      // separator added here; for group G1 the path ends in "G1.ini".
      final File file = new File(FIXometer.tempDirectory_+serverGroup.getName()+".ini");
      try
      {
         // Opening the stream creates the file or truncates an existing one, so a new download
         // replaces any earlier copy.
         fos = new FileOutputStream(file);
      }
      catch (FileNotFoundException fnfe)
      {
         JOptionPane.showMessageDialog(owner_, "Cannot open file: "+file+" to accept download", "Cannot Download", JOptionPane.ERROR_MESSAGE); 
         xfml.xferCompleted(new XFerManagerEvent(this, false, null));
         return;
      }
      bos = new BufferedOutputStream(fos);
      // Final copies let the anonymous listener below capture both streams.
      final FileOutputStream fileStream = fos;
      final BufferedOutputStream bufferedStream = bos;
      // Started before the request, so a transfer that ends within the timer's 500 ms delay never
      // shows the dialog.
      startProgressBar(xferInterface);
      xferInterface.addXFerListener(new XFerListener()
         {
            public void xferOccurred(XFerEvent xe)
            {
               int type = xe.getType();
               switch (type)
               {
                 case 0: // data received
                    try
                    {
                       // Each type 0 event's data is appended to the file in arrival order.
                       bufferedStream.write(xe.getData());
                    }
                    catch (IOException ioe)
                    {
                       // A write failure aborts the transfer and closes both streams; this branch
                       // reports nothing to the listener itself.
                       xferInterface.abort();
                       closeStreams(bufferedStream, fileStream);
                    }
                    break;
                 case 1: // transfer completed
                    // Success depends only on the streams closing cleanly, and the file is passed
                    // on only when written is true.
                    boolean written = finishDownload(file, bufferedStream, fileStream);
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, written, written ? file : null));
                    break;
                 case 2:
                 case 3:
                 case 4:
                 case 7:
                    // The streams are closed before the delete so the partial file is no longer
                    // held open, and the progress bar is stopped before any error is reported.
                    closeStreams(bufferedStream, fileStream);
                    file.delete();
                    stopProgressBar();
                    if ( (type == 2) || (type == 3) )
                       reportError(new String[] { "Server group "+serverGroup+" is not configured to allow download of configuration file" }, "Cannot Download");
                    else if (type == 7)
                       reportConnectFailure(serverGroup, "Cannot Download");
                    else if (type == 4)
                       reportAbort(serverGroup, "Cannot Download");
                    // Each failure type listed here ends in one unsuccessful event with no file,
                    // sent after any error dialog has been dismissed, because reportMessage waits
                    // for it.
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, false, null));
                    break;
               }
            }
         });
      // The request goes out only after the listener is registered, so the earliest events already
      // have somewhere to go.
      xferInterface.downloadServerConfiguration();
   }

   //---------------------------------------------------------------------------
   void downloadLogFile(Server server, String logFileName, final XFerManagerListener xfml)
   {
      // Log downloads need this particular server to be alive rather than a group primary.
      if (server.isDead())
      {
         JOptionPane.showMessageDialog(owner_, "Server "+server+" is not running", "Cannot Download", JOptionPane.ERROR_MESSAGE); 
         xfml.xferCompleted(new XFerManagerEvent(this, false, null));
         return;
      }
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      final XFerInterface xferInterface = new XFerInterface(server.getIPAddress(), server.getXFerPort(), server.getName()+"-XFER");
      // Server S1 and log app.log give a path ending in "S1_app.log" under the temp directory
      // string.
      final File file = new File(FIXometer.tempDirectory_+server.getName()+"_"+logFileName);
      try
      {
         fos = new FileOutputStream(file);
      }
      catch (FileNotFoundException fnfe)
      {
         JOptionPane.showMessageDialog(owner_, "Cannot open file: "+file+" to accept download", "Cannot Download", JOptionPane.ERROR_MESSAGE); 
         xfml.xferCompleted(new XFerManagerEvent(this, false, null));
         return;
      }
      bos = new BufferedOutputStream(fos);
      final FileOutputStream fileStream = fos;
      final BufferedOutputStream bufferedStream = bos;
      startProgressBar(xferInterface);
      xferInterface.addXFerListener(new XFerListener()
         {
            public void xferOccurred(XFerEvent xe)
            {
               int type = xe.getType();
               switch (type)
               {
                 case 0: // data received
                    try
                    {
                       bufferedStream.write(xe.getData());
                    }
                    catch (IOException ioe)
                    {
                       xferInterface.abort();
                       closeStreams(bufferedStream, fileStream);
                    }
                    break;
                 case 1: // transfer completed
                    boolean written = finishDownload(file, bufferedStream, fileStream);
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, written, written ? file : null));
                    break;
                 case 2:
                 case 3:
                 case 4:
                 case 7:
                 // Type 6 is handled only for log downloads and is reported as the server not
                 // finding the named log file.
                 case 6:
                    closeStreams(bufferedStream, fileStream);
                    file.delete();
                    stopProgressBar();
                    if ( (type == 2) || (type == 3) )
                       reportError(new String[] { "Server "+server+" is not configured to allow download of log files" }, "Cannot Download");
                    else if (type == 7)
                       reportConnectFailure(server, "Cannot Download");
                    else if (type == 4)
                       reportAbort(server, "Cannot Download");
                    else if (type == 6)
                       reportError(new String[] { "Server cannot locate log file: "+logFileName }, "Cannot Download");
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, false, null));
                    break;
               }
            }
         });
      xferInterface.downloadLogFile(logFileName);
   }

   //---------------------------------------------------------------------------
   void uploadServerConfiguration(ServerGroup serverGroup, File file, final XFerManagerListener xfml)
   {
      Server server = serverGroup.getPrimary();
      if (server == null)
      {
         JOptionPane.showMessageDialog(owner_, "No primary server is running in server group "+serverGroup, "Cannot Upload", JOptionPane.ERROR_MESSAGE); 
         xfml.xferCompleted(new XFerManagerEvent(this, false, null));
         return;
      }
      // Uploads show no progress dialog and open no local stream here; the file is handed straight
      // to the interface.
      XFerInterface xferInterface = new XFerInterface(server.getIPAddress(), server.getXFerPort(), serverGroup.getName()+"-XFER");
      xferInterface.addXFerListener(new XFerListener()
         {
            public void xferOccurred(XFerEvent xe)
            {
               // Event types not listed are ignored; type 5 is the only success path, and it
               // passes no file.
               switch (xe.getType())
               {
                 case 7: // connect failure
                    reportConnectFailure(serverGroup, "Cannot Upload");
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, false, null));
                    break;
                 case 4: // aborted
                    reportAbort(serverGroup, "Cannot Upload");
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, false, null));
                    break;
                 case 3:
                    reportError(new String[] { "Primary server in server group "+serverGroup+" cannot overwrite configuration file", "", "Check file permissions" }, "Cannot Upload");
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, false, null));
                    break;
                 case 2:
                    reportError(new String[] { "Server group "+serverGroup+" is not configured to allow upload of configuration file" }, "Cannot Upload");
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, false, null));
                    break;
                 case 5: // upload completed
                    reportInformationMessage(new String[] { "New configuration file for server gourp "+serverGroup+" has been successfully uploaded" }, "Upload Complete");
                    xfml.xferCompleted(new XFerManagerEvent(XFerManager.this, true, null));
               }
            }
         });
      xferInterface.uploadServerConfiguration(file);
   }

   //---------------------------------------------------------------------------
   private void startProgressBar(final XFerInterface xferInterface)
   {
      // The single-shot timer shows the dialog after 500 ms only if it is not already visible.
      timer_ = new Timer(500, new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        if ( !downloadProgressDialog_.isVisible() )
                           downloadProgressDialog_.show(xferInterface);
                     }       
                  });  
            }
         });
      timer_.setRepeats(false);
      timer_.start();    
   }

   //---------------------------------------------------------------------------
   private boolean finishDownload(File file, OutputStream s1, OutputStream s2)
   {
      // A close that fails (e.g. a full disk) is a failed download: the file is deleted and the
      // failure shown.
      boolean written = closeStreams(s1, s2);
      stopProgressBar();
      if (!written)
      {
         file.delete();
         reportError(new String[] { "Cannot write file: "+file }, "Cannot Download");
      }
      return written;
   }

   //---------------------------------------------------------------------------
   private void stopProgressBar()
   {
      // Stopping the timer before it fires means the dialog is never shown for this transfer.
      timer_.stop();
      // Hides the dialog whether or not the timer ever showed it: on the Swing thread, after a
      // show that the timer has already queued.
      SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               downloadProgressDialog_.setVisible(false);  
            }
         });
   }

   //---------------------------------------------------------------------------
   private void reportAbort(Server server, String title)
   {
      // No message is shown when the progress dialog reports that it was canceled.
      if ( !downloadProgressDialog_.wasCanceled() )
         reportError(new String[] { "Transfer for server "+server+" aborted", "Server may be down" }, title);
   }

   //---------------------------------------------------------------------------
   private void reportAbort(ServerGroup serverGroup, String title)
   {
      if ( !downloadProgressDialog_.wasCanceled() )
         reportError(new String[] { "Transfer for server group "+serverGroup+" aborted", "Server group may be down" }, title);
   }

   //---------------------------------------------------------------------------
   private void reportConnectFailure(Server server, String title)
   {
      reportError(new String[] { "Failure connecting to server "+server, "Server may be down or not configured for XFer" }, title);
   }

   //---------------------------------------------------------------------------
   private void reportConnectFailure(ServerGroup serverGroup, String title)
   {
      reportError(new String[] { "Failure connecting to server group "+serverGroup, "Server group may be down or not configured for XFer" }, title);
   }

   //---------------------------------------------------------------------------
   private void reportError(String[] args, String title)
   {
      reportMessage(args, title, JOptionPane.ERROR_MESSAGE); 
   }

   //---------------------------------------------------------------------------
   private void reportInformationMessage(String[] args, String title)
   {
      reportMessage(args, title, JOptionPane.INFORMATION_MESSAGE); 
   }

   //---------------------------------------------------------------------------
   private void reportMessage(final String[] args, final String title, final int type)
   {
      // On the Swing thread the dialog is shown directly, because invokeAndWait cannot be called
      // from that thread. Elsewhere the caller blocks until the user closes it. Each array element
      // is shown on its own line, so an empty string gives a blank line.
      if ( SwingUtilities.isEventDispatchThread() )
         JOptionPane.showMessageDialog(owner_, args, title, type); 
      else
      {
         // An interrupt or an exception inside the dialog code is printed and otherwise ignored,
         // so the caller still goes on to report the outcome.
         try
         {
            SwingUtilities.invokeAndWait(new Runnable()
               {
                  public void run()
                  {
                     JOptionPane.showMessageDialog(owner_, args, title, type); 
                  }
               });
         }
         catch (Exception e) { e.printStackTrace(); }
      }
   }

   //---------------------------------------------------------------------------
   private boolean closeStreams(OutputStream s1, OutputStream s2)
   {
      // The buffered stream is closed first so its contents are flushed before the file stream
      // closes. Each close is tried separately; false when either fails.
      boolean closed = true;
      try { s1.close(); } catch (Exception ioe) { closed = false; }
      try { s2.close(); } catch (Exception ioe) { closed = false; }
      return closed;
   }
}
