package com.dalnelin.gui.beans.datetime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Spinner editing a date and time. The arrows step the field at the caret; the spinner enables
 * and disables its text field and arrows with itself.
 */
public class DateTimeEditor extends JSpinner
{
   //---------------------------------------------------------------------------
   /**
    * @param type 0 edits the time of day only, any other value the date and the time
    * @param style a DateFormat style (SHORT, MEDIUM, LONG or FULL) for the shown text
    */
   public DateTimeEditor(int type, int style)
   {
      super(new SpinnerDateModel());
      DateFormat df = (type == 0) ? DateFormat.getTimeInstance(style) : DateFormat.getDateTimeInstance(style, style);
      setEditor(new JSpinner.DateEditor(this, ((SimpleDateFormat)df).toPattern()));
   }

   //---------------------------------------------------------------------------
   public Date getDate()
   {
      return (Date)getValue();
   }

   //---------------------------------------------------------------------------
   public void setDate(Date date)
   {
      setValue(date);
   }
}
