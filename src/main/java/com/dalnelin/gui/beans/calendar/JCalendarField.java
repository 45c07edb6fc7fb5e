package com.dalnelin.gui.beans.calendar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatter;

/**
 * Text field holding a date, today until set. The date can be typed, stepped with the up and
 * down keys at the caret's field, or picked from a month shown on a double click. Picking a day
 * or pressing Enter fires an ActionEvent from the field.
 */
public class JCalendarField extends JFormattedTextField
{
   //---------------------------------------------------------------------------
   public JCalendarField()
   {
      super(DateFormat.getDateInstance(DateFormat.MEDIUM));
      // Every valid edit is the value at once, so getDate matches the text shown.
      ((DefaultFormatter)getFormatter()).setCommitsOnValidEdit(true);
      setValue(new Date());
      addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent me)
         {
            if (me.getClickCount() == 2 && isEnabled()) showMonth(getDate());
         }
      });
   }

   //---------------------------------------------------------------------------
   public Calendar getDate()
   {
      Calendar cal = Calendar.getInstance();
      cal.setTime((Date)getValue());
      return cal;
   }

   //---------------------------------------------------------------------------
   public void setDate(Calendar date)
   {
      // getTime gives a new Date, so the caller's Calendar is never shared.
      setValue(date.getTime());
   }

   //---------------------------------------------------------------------------
   private void showMonth(Calendar month)
   {
      final JPopupMenu popup = new JPopupMenu();
      final Calendar cal = (Calendar)month.clone();
      cal.set(Calendar.DAY_OF_MONTH, 1);

      JPanel top = new JPanel(new BorderLayout());
      top.add(monthButton(popup, cal, -1, "<"), BorderLayout.WEST);
      top.add(new JLabel(new SimpleDateFormat("MMMM yyyy").format(cal.getTime()), SwingConstants.CENTER),
         BorderLayout.CENTER);
      top.add(monthButton(popup, cal, 1, ">"), BorderLayout.EAST);

      JPanel days = new JPanel(new GridLayout(0, 7));
      String[] names = new java.text.DateFormatSymbols().getShortWeekdays();
      for (int i = 0; i < 7; i++)
      {
         int day = (cal.getFirstDayOfWeek() - 1 + i) % 7 + 1;
         days.add(new JLabel(names[day], SwingConstants.CENTER));
      }
      // Blank cells up to the weekday of the 1st.
      int blanks = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
      for (int i = 0; i < blanks; i++) days.add(new JLabel());
      Calendar selected = getDate();
      for (int d = 1; d <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
      {
         final int day = d;
         JButton b = new JButton(String.valueOf(d));
         b.setMargin(new java.awt.Insets(1, 1, 1, 1));
         b.setEnabled(!(cal.get(Calendar.YEAR) == selected.get(Calendar.YEAR)
            && cal.get(Calendar.MONTH) == selected.get(Calendar.MONTH) && d == selected.get(Calendar.DAY_OF_MONTH)));
         b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
               popup.setVisible(false);
               cal.set(Calendar.DAY_OF_MONTH, day);
               setDate(cal);
               postActionEvent();
            }
         });
         days.add(b);
      }
      popup.setLayout(new BorderLayout());
      popup.add(top, BorderLayout.NORTH);
      popup.add(days, BorderLayout.CENTER);
      popup.show(this, 0, getHeight());
   }

   //---------------------------------------------------------------------------
   private JButton monthButton(final JPopupMenu popup, final Calendar cal, final int step, String text)
   {
      JButton b = new JButton(text);
      b.setMargin(new java.awt.Insets(1, 4, 1, 4));
      b.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae)
         {
            // The month is shown again in a new popup, one month on or back.
            popup.setVisible(false);
            Calendar other = (Calendar)cal.clone();
            other.add(Calendar.MONTH, step);
            showMonth(other);
         }
      });
      return b;
   }
}
