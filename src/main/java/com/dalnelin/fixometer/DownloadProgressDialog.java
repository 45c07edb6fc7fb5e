package com.dalnelin.fixometer;

import com.dalnelin.appia.xfer.XFerEvent;
import com.dalnelin.appia.xfer.XFerInterface;
import com.dalnelin.appia.xfer.XFerListener;
import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 *  A modal dialog showing the progress of a file transfer, with a cancel button.
 */
class DownloadProgressDialog extends JavelinDialog
   implements XFerListener
{
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private JButton cancel_ = new JButton("Cancel");
  private JProgressBar jProgressBar1 = new JProgressBar();
  private JLabel progressLabel_ = new JLabel("Progress ...");
  private TitledBorder titledBorder1;
  private XFerInterface xferInterface_;
  private boolean wasCanceled_;
  private NumberFormat nf_ = NumberFormat.getInstance();
  private boolean needToUpdate_;
  
  private static final int KILO = 1024;
  /**
   * MEGA is 1000 * 1024, not 1024 * 1024. For example, 1,048,576 bytes formats as about 1.024M.
   */
  private static final int MEGA = 1024000;
  
  /**
   *  Constructs a <code>DownloadProgressDialog</code>.
   *
   *@param  owner The owner of this dialog.
   */
  DownloadProgressDialog(JDialog owner)
  {
    super(owner, "Download Progress", true);
    
    try  
    {
      jbInit();
      addComponentListener(new ComponentAdapter() {
        public void componentHidden(ComponentEvent ce)
        {
          // The listener is removed however the dialog is hidden, so a reused dialog gets no
          // events from an earlier transfer.
          xferInterface_.removeXFerListener(DownloadProgressDialog.this);
        }
      });
      cancel_.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
          // The flag is set before abort so that wasCanceled reads true once the modal show
          // returns.
          wasCanceled_ = true;
          xferInterface_.abort();
          setVisible(false);
        }
      });
      setResizable(false);
      pack();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }	
  }
  
  /**
   *  Starts listening to the given transfer and shows the dialog.
   *
   *@param  xferInterface The transfer to follow.
   */
  void show(XFerInterface xferInterface)
  {
    // The transfer and the flags must be set before show(), because the modal show blocks until
    // the dialog is hidden.
    xferInterface_ = xferInterface;
    xferInterface_.addXFerListener(this);
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        progressLabel_.setText("Progress ...");
        jProgressBar1.setValue(xferInterface_.getPercentComplete());
      }
    });
    wasCanceled_ = false;
    needToUpdate_ = true;
    show();
  }
  
  /* (non-Javadoc)
   * @see com.dalnelin.appia.xfer.XFerListener#xferOccurred(com.dalnelin.appia.xfer.XFerEvent)
   */
  public void xferOccurred(final XFerEvent xe)
  {
    // progress updates are throttled to one every 500 ms
    if (xe.getType() == 0 && needToUpdate_)
    {
      // Events arriving before the one-shot timer resets the flag are dropped, so the label can
      // lag behind the last event.
      needToUpdate_ = false;
      
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          progressLabel_.setText("Progress: " + makeProgressString(xe));
          jProgressBar1.setValue(xferInterface_.getPercentComplete());
        }
      });
      
      Timer t = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
          needToUpdate_ = true;
        }
      });
      t.setRepeats(false);
      t.start();
    }
  }
  
  /**
   *  Builds the progress text for a transfer event.
   *
   *@param  xe The transfer event.
   *@return    The transferred and total byte counts as text.
   */
  private String makeProgressString(XFerEvent xe)
  {
    int chunkNum = xe.getChunkNum();
    int transferred = 0;
    
    if (chunkNum > 0)
    {
      // Chunks are taken as 1024 bytes each, numbered from 1. For chunk 3 carrying 500 bytes, the
      // count is 2 * 1024 + 500 = 2548, shown as about 2.488K.
      transferred = (chunkNum - 1) * KILO;
    }
    
    transferred += xe.getData().length;
    StringBuffer sb = new StringBuffer();
    sb.append(makeByteRepString(transferred));
    sb.append(" of ");
    sb.append(makeByteRepString(xe.getTotalBytes()));
    sb.append(" bytes transferred");
    return sb.toString();
  }
  
  /**
   *  Formats a byte count, using K or M suffixes for larger values.
   *
   *@param  num The byte count.
   *@return    The formatted byte count.
   */
  private String makeByteRepString(int num)
  {
    // Counts under 1024 are shown as a plain number, for example 900 shows as "900".
    if (num < KILO)
    {
      return nf_.format(num);
    }
    
    double dnum = num;
    
    if (num < MEGA)
    {
      double kilobytes = dnum / KILO;
      return nf_.format(kilobytes) + "K";
    }
    
    double megabytes = dnum / MEGA;
    return nf_.format(megabytes) + "M";
  }
  
  /**
   *  Tells whether the user canceled the transfer.
   *
   *@return    <code>true</code> if the cancel button was pressed.
   */
  boolean wasCanceled()
  {
    return wasCanceled_;
  }
  
  /**
   *  Builds the dialog's components and layout.
   *
   *@exception  Exception If the layout cannot be built.
   */
  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder("");
    jPanel1.setBorder(titledBorder1);
    jPanel1.setLayout(new BorderLayout());
    progressLabel_.setHorizontalAlignment(SwingConstants.LEFT);
    progressLabel_.setHorizontalTextPosition(SwingConstants.CENTER);
    jProgressBar1.setFont(new Font("Dialog", Font.BOLD, 12));
    jProgressBar1.setPreferredSize(new Dimension(350, 25));
    jProgressBar1.setStringPainted(true);
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(cancel_);
    jPanel1.add(jProgressBar1, BorderLayout.SOUTH);
    jPanel1.add(progressLabel_, BorderLayout.CENTER);
  }
}
