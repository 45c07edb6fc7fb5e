/*
 * Closing a window it listens to exits the whole application through the FIXometer singleton, not
 * just that window.
 */
package com.dalnelin.fixometer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//===========================================================================
public class BasicWindowMonitor extends WindowAdapter
//===========================================================================
{
//---------------------------------------------------------------------------
    public void windowClosing(WindowEvent we)
//---------------------------------------------------------------------------
    {
        FIXometer.getInstance().exit();
    }
}

//===========================================================================
