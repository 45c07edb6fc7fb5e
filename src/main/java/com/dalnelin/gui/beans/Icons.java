/*
 * Loads an image resource found relative to this class on the classpath, reading all its bytes
 * into memory before building the icon. Any failure, including a missing resource, prints a notice
 * and returns null.
 */
package com.dalnelin.gui.beans;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

public class Icons
{
   public static ImageIcon getIconFromFileOnPath(String fileSpec)
   {
      try
      {
   	   InputStream is = Icons.class.getResourceAsStream(fileSpec);
   	   BufferedInputStream in = new BufferedInputStream(is);
         ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
         byte buffer[] = new byte[1024];
         int n;
         while ((n = in.read(buffer)) > 0)
         {
            bos.write(buffer, 0, n);
         }
   	   in.close();
         bos.flush();
         buffer = bos.toByteArray();
         return new ImageIcon(buffer);
      }
      catch (Exception e)
      {
    	  System.out.println("Can't find icon '"+fileSpec+"' on classpath");
         return null;
      }
   }
}
