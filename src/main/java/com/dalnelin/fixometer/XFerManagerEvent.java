/*
 * Outcome of one transfer, sent to XFerManagerListener with the manager as source: a success flag
 * and, only for a successful download, the saved file. Failures and uploads carry a null file.
 */
package com.dalnelin.fixometer;

import java.io.File;
import java.util.EventObject;

//==============================================================================
class XFerManagerEvent extends EventObject
{
   private boolean success_;
   private File file_;

   //---------------------------------------------------------------------------
   XFerManagerEvent(XFerManager xfm, boolean success, File file)
   {
      super(xfm);
      success_ = success;
      file_ = file;
   }

   //---------------------------------------------------------------------------
   boolean wasSuccessful()
   {
      return success_;
   }

   //---------------------------------------------------------------------------
   File getFile()
   {
      return file_;
   }
}
