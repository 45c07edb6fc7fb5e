package com.dalnelin.fixometer;

import java.util.EventListener;

//==============================================================================
public interface XFerManagerListener extends EventListener
{
   //---------------------------------------------------------------------------
   public void xferCompleted(XFerManagerEvent xfme);
}
