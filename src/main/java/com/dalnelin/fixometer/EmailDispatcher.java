package com.dalnelin.fixometer;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through an SMTP server. Callers hold an alarm's lock, sometimes on the
 * Swing thread, so the timeouts are short. A failure is thrown as a RuntimeException; Alarm
 * reports it as "Failed to send email".
 */
class EmailDispatcher
{
  private static final String TIMEOUT = "5000";

  static void sendMail(String from,String recipients[],String smtpServer,String subject,String text)
  {
    Properties props = new Properties();
    props.put("mail.smtp.host",smtpServer);
    props.put("mail.smtp.connectiontimeout",TIMEOUT);
    props.put("mail.smtp.timeout",TIMEOUT);
    props.put("mail.smtp.writetimeout",TIMEOUT);

    try
    {
      MimeMessage msg = new MimeMessage(Session.getInstance(props));
      msg.setFrom(new InternetAddress(from));
      InternetAddress to[] = new InternetAddress[recipients.length];
      for(int i=0;i<recipients.length;i++)
        to[i] = new InternetAddress(recipients[i]);
      msg.setRecipients(Message.RecipientType.TO,to);
      msg.setSubject(subject);
      msg.setText(text);
      Transport.send(msg);
    }
    catch(MessagingException me)
    {
      throw new RuntimeException("Cannot send email through " + smtpServer + ": " + me.getMessage());
    }
  }
}
