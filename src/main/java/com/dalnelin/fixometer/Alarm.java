/*
 * Each Alarm is a blinking button that tracks which server entities currently raise one condition,
 * plays a sound while any do, and emails when conditions are raised and cleared. Three shared
 * instances cover server down, connection down and queues over threshold. soundAlarm registers a
 * source and, on the first one, starts the sound, asks the main window to display the button and
 * joins the Animator, whose ticks swap the two icons. stopAlarm undoes this once the source list
 * is empty or the button is pressed, and every state change holds the per-instance lock_.
 */
package com.dalnelin.fixometer;

import com.dalnelin.gui.beans.Icons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

class Alarm extends JButton implements Animator.AnimationListener {
    private ImageIcon imageOne_;
    private ImageIcon imageTwo_;

    private Integer lock_ = new Integer(0);
    private static final FIXometerConfig fc_ = FIXometerConfig.instance();
    
    /**
     * The player is created reflectively from the sound file. It stays null when the media classes
     * are missing or the file cannot be opened, and the shared Beeper is used instead.
     */
    private Object jmfbp_;
    private static Constructor jmfbpConstructor_;
    /**
     * These are looked up with the player class as parameter and invoked with a null target, so
     * both are static methods that take the player.
     */
    private static Method stop_;
    private static Method play_;
    
    private static Beeper beeper_ = new Beeper();

    /**
     * Whether this alarm holds one play request of the shared beeper.
     */
    private boolean beeping_ = false;

    /**
     * Entities currently raising this alarm; the alarm stays active while this list is non-empty.
     */
    private Vector alarmSourceList_ = new Vector();

    private boolean alarmActive = false;

    static {
    	// Catching Throwable also covers the linkage error thrown when the media classes are
    	// absent.
    	try {
    		Class clazz = Class.forName("com.dalnelin.fixometer.JMFBytePlayer");
    		jmfbpConstructor_ = clazz.getConstructor(new Class[]{String.class});
    		stop_ = clazz.getMethod("stop", new Class[]{clazz});
    		play_ = clazz.getMethod("play", new Class[]{clazz});    		
    	} catch (Throwable t) {
    		jmfbpConstructor_ = null;
    		MessageArea.getInstance().showWarning(null, "Cannot Initialize Java Media Framework");
    	}
    }
    
    Alarm(String imageOneFile, String imageTwoFile, String soundFile, String toolTipText) {
        imageOne_ = Icons.getIconFromFileOnPath(imageOneFile);
        imageTwo_ = Icons.getIconFromFileOnPath(imageTwoFile);
        setToolTipText(toolTipText);
        setInitialState();
        addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    doAlarmButton();
                }
            });
        if (jmfbpConstructor_ != null) {
        	try {
        		jmfbp_ = jmfbpConstructor_.newInstance(new Object[]{soundFile});
        	} catch (Exception e) {
        		MessageArea.getInstance().showWarning(null, "Cannot open file: " + soundFile);
        	}
        }
    } 

    private static boolean useAlarm = true;

    /**
     * Static initializers run in textual order, so the player constructor and the Beeper are set
     * before these three instances are built. Their sound files are config entries 0, 1 and 2.
     */
    static Alarm serverDownAlarm_ =
                   new Alarm("/icons/serverdown_red.gif",
			     "/icons/serverdown_black.gif",
			     fc_.getString(0),
			     "A server is down");

    static Alarm connectionDownAlarm_ =
                   new Alarm("/icons/connectiondown2.gif",
			     "/icons/connectiondown1.gif",
			     fc_.getString(1),
			     "A connection is down");

    static Alarm connectionOverThresholdAlarm_ =
                   new Alarm("/icons/overflow_red.gif",
			     "/icons/overflow_white.gif",
			     fc_.getString(2),
			     "Queues are over threshold");

    private void setInitialState() {
        setIcon(imageOne_);
    }

    /**
     * Pressing the button silences and hides the alarm but keeps its sources. A later soundAlarm
     * for an entity that is already listed stays silent, while a new entity raises the alarm
     * again.
     */
    void doAlarmButton() {
        synchronized (lock_) {
            stopAlarm();
        }
    }

    private void stopAlarm() {
        synchronized (lock_) {
            if (!alarmActive) {
               return;
            }

            // Without a player, only the Beeper can be sounding, and only if this alarm started
            // it.
            if (jmfbp_ == null) {
            	if (beeping_) {
            		beeper_.halt();
            	}
            } else {
            
            	try {
            		stop_.invoke(null, new Object[] {jmfbp_});
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            
            	// in case JMFBytePlayer failed and this alarm beeps instead
            	if (beeping_) {
            		beeper_.halt();
            	}
            }
            beeping_ = false;

            FIXometer.getInstance().hideAlarm(this);
            Animator.removeFromAnimation(this, this);
            alarmActive = false;
        }
    }

    static void setUseAlarm(boolean b) {
	   useAlarm = b;
    }

    static boolean getUseAlarm() {return useAlarm;}

    /**
     * Removes one source and emails the clearance if it was listed. Clearing a source on the
     * server-down alarm also clears the same entity from the other two alarms. On any other alarm,
     * clearing a Server also clears each listed detail item of that server through a recursive
     * call, which re-enters lock_ because Java monitors are reentrant.
     */
    void stopAlarm(ServerEntity serverEntity) {
        synchronized (lock_) {
            if (alarmSourceList_.contains(serverEntity)) {
                alarmSourceList_.removeElement(serverEntity);
		try {
		    EmailManager.dispatchClearedCondition(this, serverEntity);
		} catch (Throwable t) {
		    MessageArea.getInstance().showError(null, "Failed to send email");
		}
            }

            if (this == serverDownAlarm_) {
                connectionDownAlarm_.stopAlarm(serverEntity);
                connectionOverThresholdAlarm_.stopAlarm(serverEntity);
            } else if (serverEntity instanceof Server) {
                // walk backwards since stopping an item removes it from the list
                for (int i = alarmSourceList_.size() - 1; i >= 0; i --) {
                    Object o = alarmSourceList_.elementAt(i);
                    if (o instanceof ServerDetailItem) {
                        ServerDetailItem sdi = (ServerDetailItem)o;
                        if (sdi.getServer().equals(serverEntity)) {
                             stopAlarm(sdi);
                        }
                    }
                }
            }
            checkStopAlarm();
        }
    }

    /**
     * A source that is already listed is ignored, with no second email. A new one is emailed about
     * and recorded, and only the first source of an inactive alarm starts sound, display and
     * animation. When useAlarm is false, the alarm is still shown and blinks, silently.
     */
    void soundAlarm(ServerEntity serverEntity) {
        synchronized (lock_) {
            if (alarmSourceList_.contains(serverEntity)) {
                return;
            }

	    try {
		    EmailManager.dispatchRaisedCondition(this, serverEntity);
	    } catch (Throwable t) {
		    MessageArea.getInstance().showError(null, "Failed to send email");
	    }

            alarmSourceList_.addElement(serverEntity);

            if (alarmActive) {
                return;
            }
            alarmActive = true;
            if (useAlarm) {
            	if (jmfbp_ == null) {
            		beeper_.play();
            		beeping_ = true;
            	} else {
            		// If the player cannot be started, the Beeper sounds instead, and beeping_
            		// lets stopAlarm halt it.
            		try {
            			play_.invoke(null, new Object[] {jmfbp_});
            		} catch (Exception e) {
            			beeper_.play();
            			beeping_ = true;
            		}
            	}
            }
            setInitialState();
            FIXometer.getInstance().displayAlarm(this);
            Animator.addToAnimation(new Animator.AnimationRequest(this, this));
        }
    }

    /**
     * Called from the Animator thread about once a second; the icon swap is handed to the Swing
     * event thread.
     */
    public void stateChanged(Object callData)  {
        SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
                if (Animator.animationState_) {
                    setIcon(imageOne_);
                } else {
                    setIcon(imageTwo_);
                }
		    }
	    });
    }

    private void checkStopAlarm() {
        if( alarmSourceList_.size() == 0) {
            stopAlarm();
        }
    }
}
