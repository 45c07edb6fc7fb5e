package com.dalnelin.gui.beans.printing;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.util.Properties;

/**
 * Writer that prints its text through an AWT print job, in a monospaced font laid out by
 * character cells. '\n' ends a line, '\r' is dropped, long lines wrap and full pages are sent
 * on. Nothing is buffered: text is drawn as it is written.
 */
public class HardcopyWriter extends java.io.Writer
{
   private PrintJob job_;
   private Graphics page_;                // null until something is drawn on the current page
   private Font font_;
   private int x0_, y0_;                  // top left of the printable area
   private int charWidth_, lineHeight_, ascent_;
   private int charsPerLine_, linesPerPage_;
   private int charNum_ = 0, lineNum_ = 0;
   private boolean closed_ = false;

   /**
    * Thrown when the print dialog is cancelled, or there is nothing to print to.
    */
   public static class PrintCanceledException extends Exception
   {
      PrintCanceledException(String msg) { super(msg); }
   }

   //---------------------------------------------------------------------------
   /**
    * Opens the print dialog.
    * @param fontSize font size in points
    * @param left right top bottom margins in inches
    */
   public HardcopyWriter(Frame frame, String jobName, int fontSize, double left, double right, double top, double bottom)
      throws PrintCanceledException
   {
      job_ = frame.getToolkit().getPrintJob(frame, jobName, new Properties());
      if (job_ == null) throw new PrintCanceledException("Print request cancelled");

      // The page is measured in units of 1/dpi of an inch.
      int dpi = job_.getPageResolution();
      x0_ = (int)(left * dpi);
      y0_ = (int)(top * dpi);
      int width = job_.getPageDimension().width - (int)((left + right) * dpi);
      int height = job_.getPageDimension().height - (int)((top + bottom) * dpi);

      // Monospaced plain and bold share one cell width, so columns can be counted.
      font_ = new Font("Monospaced", Font.PLAIN, fontSize * dpi / 72);
      FontMetrics fm = frame.getFontMetrics(font_);
      charWidth_ = fm.charWidth('M');
      lineHeight_ = fm.getHeight();
      ascent_ = fm.getAscent();
      charsPerLine_ = width / charWidth_;
      linesPerPage_ = height / lineHeight_;
   }

   //---------------------------------------------------------------------------
   public void write(char[] buf, int off, int len)
   {
      synchronized (lock)
      {
         for (int i = off; i < off + len; i++)
         {
            char c = buf[i];
            if (c == '\r') continue;
            if (c == '\n') { newLine(); continue; }
            if (charNum_ >= charsPerLine_) newLine();
            if (page_ == null)
            {
               page_ = job_.getGraphics();
               page_.setFont(font_);
            }
            page_.drawString(String.valueOf(c), x0_ + charNum_ * charWidth_, y0_ + lineNum_ * lineHeight_ + ascent_);
            charNum_++;
         }
      }
   }

   //---------------------------------------------------------------------------
   private void newLine()
   {
      charNum_ = 0;
      if (++lineNum_ >= linesPerPage_) pageBreak();
   }

   //---------------------------------------------------------------------------
   public void flush()
   {
      // Text is drawn as it is written, so the counters are always current.
   }

   //---------------------------------------------------------------------------
   public void close()
   {
      synchronized (lock)
      {
         if (closed_) return;
         closed_ = true;
         if (page_ != null) page_.dispose();
         page_ = null;
         job_.end();
      }
   }

   //---------------------------------------------------------------------------
   public void pageBreak()
   {
      synchronized (lock)
      {
         // The page goes to the printer; the next one starts with the next character, so a
         // break on an empty page gives no blank page.
         if (page_ != null) page_.dispose();
         page_ = null;
         charNum_ = 0;
         lineNum_ = 0;
      }
   }

   //---------------------------------------------------------------------------
   public int getRemainingLinesOnPage()
   {
      return linesPerPage_ - lineNum_;
   }

   //---------------------------------------------------------------------------
   public int getCharactersPerLine()
   {
      return charsPerLine_;
   }

   //---------------------------------------------------------------------------
   public int getCharactersOnCurrentLine()
   {
      return charNum_;
   }

   //---------------------------------------------------------------------------
   /**
    * @param style Font.PLAIN, Font.BOLD, ... for the text written from now on
    */
   public void setFontStyle(int style)
   {
      synchronized (lock)
      {
         font_ = font_.deriveFont(style);
         if (page_ != null) page_.setFont(font_);
      }
   }
}
