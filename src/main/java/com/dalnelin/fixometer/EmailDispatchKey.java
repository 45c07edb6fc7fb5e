package com.dalnelin.fixometer;

/**
 * For a particular alarm condition on a particular group of servers, an Emailer needs to man-
 * ufacture an alarm ID.  Objects of this class allow such a key to be used in various containers.
 *
 */
public class EmailDispatchKey
{
  private ServerGroup serverGroup_;
  private int alarmCondition_;
  private boolean raiseCondition_;
  
  EmailDispatchKey(ServerGroup serverGroup, int alarmCondition)
  {
    // Without a flag, the key is for the non-raise case.
    this(serverGroup,alarmCondition,false);
  }
  
  EmailDispatchKey(ServerGroup serverGroup, int alarmCondition, boolean raiseCondition)
  {
    serverGroup_ = serverGroup;
    alarmCondition_ = alarmCondition;
    raiseCondition_ = raiseCondition;
  }
  
  public boolean equals(Object o)
  {
    if (!(o instanceof EmailDispatchKey)) return false;
    EmailDispatchKey other = (EmailDispatchKey)o;
    // serverGroup_ must not be null.
    return serverGroup_.equals(other.serverGroup_) &&
      alarmCondition_ == other.alarmCondition_ &&
      raiseCondition_ == other.raiseCondition_;
  }
  
  /**
   * The hash uses the group's name. Groups that are equal must have equal names, or equal keys
   * could hash differently.
   */
  public int hashCode()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(serverGroup_.getName());
    sb.append('!');
    sb.append(alarmCondition_);
    sb.append('!');
    sb.append(new Boolean(raiseCondition_).toString());
    return sb.toString().hashCode();
  }
}
