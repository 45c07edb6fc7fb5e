/*
 * Holds one set of alarm email settings and remembers when each kind of notification was last
 * sent, so repeats can be held back. timestampEmail and tooEarlyToSendRepeatNotification key the
 * same map with an EmailDispatchKey built the same way from the server group, the alarm code and
 * the raise flag. A time recorded by the first is therefore what the second compares against.
 */
package com.dalnelin.fixometer;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used in conjuction with an Emailer to tell it what do.
 *
 */
class EmailInstructions
{
  private String[] recipients_ = null;
  private String SMTPServer_ = null;
  private String fromDomain_ = "";
  private int numSecondsBeforeNotificationCanBeRepeated_ = 0;
  private String subjectPrefix_ = "";
  private Vector ignoreSession_ = new Vector();
  /**
   * Maps each EmailDispatchKey to a send time in milliseconds; a later timestamp for an equal key
   * replaces the earlier one.
   */
  private Hashtable emailDispatchKey2LastNotificationSent = new Hashtable();
  
  EmailInstructions(
    String[] recipients,
    String SMTPServer,
    String fromDomain,
    int numSecondsBeforeNotificationCanBeRepeated,
    String subjectPrefix,
    String[] ignoreSession)
  {
    recipients_ = recipients;
    SMTPServer_ = SMTPServer;
    fromDomain_ = fromDomain;
    numSecondsBeforeNotificationCanBeRepeated_ = numSecondsBeforeNotificationCanBeRepeated;
    subjectPrefix_ = subjectPrefix;
    
    // ignoreSession must not be null; its entries are copied into the Vector, so later changes to
    // the caller's array are not seen.
    for(int i = 0; i < ignoreSession.length; i++)
    {
      ignoreSession_.add(ignoreSession[i]);
    }
  }
  
  String[] getRecipients()
  {
    return recipients_;
  }
  
  String getSMTPServer()
  {
    return SMTPServer_;
  }
  
  String getFromDomain()
  {
    return fromDomain_;
  }
  
  String getSubjectPrefix()
  {
    return subjectPrefix_;
  }

  boolean shouldIgnoreSession(Connection conn)
  {
    // Matches a connection when its firm ID equals any ignored entry.
    return ignoreSession_.contains(conn.getFirmId());
  }

  void timestampEmail(ServerGroup serverGroup, Alarm alarm, boolean raiseCondition)
  {
    Integer code = AlarmCondition.getAlarmCode(alarm);
    EmailDispatchKey edKey = new EmailDispatchKey(serverGroup, code.intValue(), raiseCondition);
    emailDispatchKey2LastNotificationSent.put(edKey, new Long(System.currentTimeMillis()));
  }
  
  boolean tooEarlyToSendRepeatNotification(ServerGroup serverGroup, Alarm alarm, boolean raiseCondition)
  {
    Integer code = AlarmCondition.getAlarmCode(alarm);
    EmailDispatchKey edKey = new EmailDispatchKey(serverGroup, code.intValue(), raiseCondition);
    Long lastTimeLong = (Long)emailDispatchKey2LastNotificationSent.get(edKey);

    // No record for this key means nothing was sent yet, so sending is allowed.
    if(lastTimeLong == null)
    {
      return false;
    }

    // Elapsed milliseconds are cut to whole seconds. With a limit of 300, 299999 ms gives 299 and
    // is still too early, while 300000 ms gives 300 and is not.
    return (((System.currentTimeMillis() - lastTimeLong.longValue()) / 1000) <
      numSecondsBeforeNotificationCanBeRepeated_);
  }
  
  public boolean equals(Object o)
  {
    if(!(o instanceof EmailInstructions))
    {
      return false;
    }
    
    // The sent-time map is not compared, and ignored sessions must match in the same order.
    EmailInstructions other = (EmailInstructions)o;
    
    // Recipients compare regardless of order. SMTPServer_, fromDomain_ and subjectPrefix_ must
    // not be null here.
    return
      arraysEqual(recipients_, other.recipients_) &&
      SMTPServer_.equals(other.SMTPServer_) &&
      fromDomain_.equals(other.fromDomain_) &&
      numSecondsBeforeNotificationCanBeRepeated_ == other.numSecondsBeforeNotificationCanBeRepeated_ &&
      subjectPrefix_.equals(other.subjectPrefix_) &&
      ignoreSession_.equals(other.ignoreSession_);
  }
  
  /**
   * Two nulls are equal and a null never equals a non-null array. Otherwise sorted copies are
   * compared element by element, so [b, a] equals [a, b] but [a, a, b] differs from [a, b, b].
   */
  private boolean arraysEqual(String[] first, String[] second)
  {
    if (first == null && second != null || first != null && second == null)
    {
      return false;
    }
    
    if (first == null && second == null)
    {
      return true;
    }
    
    if (first.length != second.length)
    {
      return false;
    }
    
    // Cloning stops the sort from reordering the instances' own recipient arrays.
    first = first.clone();
    second = second.clone();
    
    Arrays.sort(first);
    Arrays.sort(second);
    
    for (int i = 0; i < first.length; i++)
    {
      if (!first[i].equals(second[i]))
      {
        return false;
      }
    }
    
    return true;
  }
}
