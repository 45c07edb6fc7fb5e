package com.dalnelin.fixometer;

import com.sun.media.util.Registry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.media.CachingControlEvent;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.MediaLocator;
import javax.media.MediaTimeSetEvent;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;
import javax.media.TransitionEvent;
import javax.media.bean.playerbean.MediaPlayer;

/**
 * Plays an audio file on the client machine.
 *
 */
public class JMFBytePlayer {

  /**
   * regList holds players already realized. playList holds players queued for the playback
   * rotation. starterThreads holds starts waiting for RealizeCompleteEvent, taken first in, first
   * out.
   */
  private static Vector regList = new Vector();
  private static Vector playList = new Vector();
  private static Vector starterThreads = new Vector();

  /**
   * Shared counter that gives each copied resource its own temp file name, e.g. audioTempFile0,
   * then audioTempFile1.
   */
  private static int tempFileCount = 0;


  MediaPlayer player = null;
  MediaLocator mediaLocator = null;

  /**
      Construct a JMFBytePlayer using a media name.
      @param fileName The name of the media to be played.
   * @throws Exception
   */
  public JMFBytePlayer(String fileName) throws Exception {
    URL url = getAcceptableURL(fileName);
    if (url == null) {
      throw new IOException("Cannot copy " + fileName);
    }
    mediaLocator = new MediaLocator(url);

    // Do not print to System.out.
    Registry.set("secure.allowLogging", Boolean.FALSE);
    player = new MediaPlayer();
    if (player != null) {
      // Do not play media in a loop
      player.setPlaybackLoop(false);
      player.addControllerListener(new FIXometerControllerListener(this));
    }
  }

  /**
   *  Turn the 'fileName' into a URL.
   *  If it has the 'file' protocol, return that URL.
   *  Otherwise, copy the resource into a temporary file and return that file's URL.
   *
   * @param fileName The name of the resource to be located.
   *
   * @return The file URL of the resource, or null if copying it failed
   */
  private URL getAcceptableURL(String fileName) {

    // The name is resolved relative to this class. A missing resource gives null, and getProtocol
    // then throws NullPointerException.
    URL url = getClass().getResource(fileName);
    String protocol = url.getProtocol();

    if ( protocol.equals("file") ) {
      // URL has an acceptable protocol
      return url;
    } else {
      // Create a temporary file from the URL

      byte[] buffer = new byte[4095];

      String tempFileName = FIXometer.tempDirectory_ + "audioTempFile" + tempFileCount++;
      File outputFile = new File(tempFileName);
      // The streams are closed on the error path too.
      try (FileOutputStream fos = new FileOutputStream(outputFile);
           BufferedOutputStream bos = new BufferedOutputStream(fos);
           InputStream is = url.openStream();
           BufferedInputStream bis = new BufferedInputStream(is)) {

        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = bis.read(buffer)) > 0) {
          bos.write(buffer, 0, n);
        }

        bis.close();
        is.close();

        bos.flush();
        bos.close();

        fos.flush();
        fos.close();
        // Removed when the JVM exits.
        outputFile.deleteOnExit();

        return outputFile.toURL();
      } catch (IOException ioe) {
        // The caller receives null when copying fails, and the constructor throws.
        return null;
      }
    }
  }

  /**
      Play a media file using a thread.
      @param jmfBytePlayer The JMFBytePlayer to sound off.
   * @throws Exception
   */
  public synchronized static void play(final JMFBytePlayer jmfBytePlayer) throws Exception {
    // On the first call the player is realized and its start is deferred until
    // RealizeCompleteEvent. On later calls the start thread runs at once.
    if (jmfBytePlayer.player == null) {
      throw new Exception( "NO PLAYER AVAILALBLE" );
    }
    jmfBytePlayer.player.setMediaLocator( jmfBytePlayer.mediaLocator );

    // Don't restart a playing sound file.
    if ( playList.contains( jmfBytePlayer.player ) ) {
      return;
    }

    Thread starterThread = new Thread() {
      public void run() {
        // Only the first queued player is rewound and prefetched here. Others wait for the
        // end-of-media rotation. A player dropped on a ControllerErrorEvent is not queued.
        synchronized (playList) {
          if (jmfBytePlayer.player == null) {
            return;
          }
          playList.addElement(jmfBytePlayer.player);
          if (playList.size() == 1) {
            jmfBytePlayer.player.setMediaTime(new Time(0));
            jmfBytePlayer.player.prefetch();
          }
        }
      }
    };

    if( !regList.contains(jmfBytePlayer.player) ) {
      // Playable file NOT yet registered. The start is queued before realize, whose event may
      // come at once.
      regList.addElement(jmfBytePlayer.player);
      starterThreads.addElement(starterThread);

      jmfBytePlayer.player.realize();
    } else {
      // Playable file IS registered.
       starterThread.start();
       starterThread = null;
    }
  }

  /**
      Stop a playing media file.
      @param jmfBytePlayer The JMFBytePlayer to quiet.
   */
  public synchronized static void stop(final JMFBytePlayer jmfBytePlayer) {
    // Removes the player from both lists, so the next play() realizes it again.
    if (jmfBytePlayer.player != null) {
      // The bean keeps its closed player: a RealizeCompleteEvent still on its way would find the
      // bean closed with no player, and the bean then ends the JVM.
      if (jmfBytePlayer.player.getPlayer() != null) {
        jmfBytePlayer.player.getPlayer().close();
      }
      regList.remove( jmfBytePlayer.player );
      playList.remove( jmfBytePlayer.player );
    }
  }

  private static class FIXometerControllerListener implements ControllerListener {
    private JMFBytePlayer jmfbp_;

    private FIXometerControllerListener(JMFBytePlayer jmfbp) {
      jmfbp_ = jmfbp;
    }
    public synchronized void controllerUpdate(ControllerEvent ce) {
      Player player = (Player)ce.getSourceController();

      if (ce instanceof RealizeCompleteEvent) {
        if (starterThreads.size() > 0) {
          Thread starterThread = (Thread) starterThreads.remove(0);
          starterThread.start();
        }
      } else if (ce instanceof PrefetchCompleteEvent) {
        // Prefetch completion starts playback unless the player is already targeting Started.
        if (player.getTargetState() != Controller.Started) {
          player.start();
        }
      } else if (ce instanceof EndOfMediaEvent) {
        // Advances to the next queued player, wrapping to the first. With 3 entries, finishing at
        // index 2 gives ndx 3, which equals the size, so it becomes 0; so does a player no longer
        // in the list.
        synchronized (playList) {
          if (playList.size() > 0) {
            int ndx = 0;
            for (Iterator iter = playList.iterator(); iter.hasNext(); ) {
              MediaPlayer mp = (MediaPlayer) iter.next();
              if (mp.getPlayer().equals(player)) {
                break;
              }
              ndx++;
            }
            ndx = ndx + 1;
            ndx = (ndx >= playList.size()) ? 0 : ndx;  // If at end, go to the 0th element.  Otherwise, get the next element
            player = (Player) playList.elementAt(ndx);
            try {
              // Pauses 3 s between plays while holding the playList lock.
              Thread.sleep(3000);
            } catch (Exception e) { }
            player.setMediaTime(new Time(0));
            player.prefetch();

          }
        }
      } else if (ce instanceof ControllerErrorEvent) {
        // On error, both the event source and this bean are closed and dropped from both lists.
        // player is set to null, so a later play() throws.
        player.stop();
        player.deallocate();
        player.close();
        jmfbp_.player.removeControllerListener(this);
        jmfbp_.player.stopAndDeallocate();
        jmfbp_.player.deallocate();
        jmfbp_.player.close();
        synchronized (playList) {
          playList.remove( jmfbp_.player );
          regList.remove( jmfbp_.player );
          jmfbp_.player = null;
        }
        player = null;
      } else if (ce instanceof ControllerClosedEvent) {
        // After close, a collection and finalization are requested so the released media resources
        // are reclaimed.
        player = null;
        System.gc();
        System.runFinalization();
      } else if ( (ce instanceof DurationUpdateEvent) ||
                  (ce instanceof CachingControlEvent) ||
                  (ce instanceof StartEvent) ||
                  (ce instanceof MediaTimeSetEvent) ||
                  (ce instanceof TransitionEvent) ||
                  (ce instanceof RateChangeEvent) ||
                  (ce instanceof StopTimeChangeEvent) ) {
        // Nothing is done for these events.
      }
    }
  }
}
