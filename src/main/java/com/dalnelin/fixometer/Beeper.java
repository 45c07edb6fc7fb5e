/*
 * Beeps once a second on its own thread while at least one caller has asked for sound. playCount
 * counts outstanding play() calls against halt() calls; all three accessors are synchronized on
 * the instance, so the counter stays consistent across threads.
 */
package com.dalnelin.fixometer;

import java.awt.Toolkit;

//===========================================================================
class Beeper implements Runnable
//===========================================================================
{
    private int playCount = 0;

//---------------------------------------------------------------------------
    synchronized void play()
//---------------------------------------------------------------------------
    {
        // if we're already playing, increment the counter and return
        if (playCount++ > 0)
        {
            return;
        }

        Thread t = new Thread(this);
        t.start();
    }

//---------------------------------------------------------------------------
    synchronized void halt()
//---------------------------------------------------------------------------
    {
        // The count never goes below zero, so extra halts have no effect.
        if (playCount > 0)
        {
            playCount--;
        }
    }

//---------------------------------------------------------------------------
    synchronized boolean isRunning()
//---------------------------------------------------------------------------
    {
        return(playCount > 0);
    }

//---------------------------------------------------------------------------
    public void run()
//---------------------------------------------------------------------------
    {
        // The loop checks the counter before each beep. Once the count reaches zero, the thread
        // ends after its current sleep, and the next play() starts a new one.
        while (isRunning())
        {
            Toolkit.getDefaultToolkit().beep();
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException ie)
            {
            }
        }
    }
}

//===========================================================================
