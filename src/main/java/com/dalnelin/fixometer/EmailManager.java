/*
 * Turns alarm raise and clear events into emails. loadEmailNotifications reads notification blocks
 * from the shared configuration, pairs each block's server groups with its alarm codes, and stores
 * one EmailInstructions per pair in a static table. The two dispatch methods look a pair up in
 * that table through lookupInstructions and pass several guards. They then build a subject with
 * constructSubject and a body text, and send through EmailDispatcher. Loading must happen before
 * dispatching, since an empty table makes every lookup return null and nothing is mailed. The
 * useEmailNotification_ switch is static and is checked by both dispatch paths.
 */
package com.dalnelin.fixometer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is responsible for dispatching email messages
 */
class EmailManager
{
    /**
     * Configuration singleton, read only by loadEmailNotifications, where numeric keys select
     * blocks and the fields inside each block.
     */
    private static FIXometerConfig fc_ = FIXometerConfig.instance();

    /**
     * Table of instructions for what to email and when
     */
    private static HashMap dispatchKey2Instructions_ = new HashMap();
    /**
     * Sender name for outgoing mail, read once when the class loads from the user.name system
     * property, with FIXometer as the fallback when the property is unset.
     */
    private static String username_ = java.lang.System.getProperty("user.name","FIXometer");
    
    /**
     * User preference for turning off emails.
     */
    private static boolean useEmailNotification_ = true;

    /**
     * Registers one shared EmailInstructions object under every pairing of a block's server groups
     * with its alarm codes, so 2 groups and 3 codes give 6 keys. The table is never cleared here,
     * so a key that is already present keeps its earlier instructions.
     */
    static void loadEmailNotifications()
    {
        int [] emailNotificationBlockRefs = fc_.getReferences(20);
        for (int i = 0; i < emailNotificationBlockRefs.length; i++) {
            int blockRef = emailNotificationBlockRefs[i];
            String [] recipients = fc_.getStrings(blockRef, 21);
            String SMTPServer = fc_.getString(blockRef, 22);
            String fromDomain = fc_.getString(blockRef, 23);
            int numSecondsBeforeNotificationCanBeRepeated = fc_.getInt(blockRef, 24);
            String subjectPrefix = fc_.getString(blockRef, 25);
            String [] ignoreSession = fc_.getStrings(blockRef, 28);
            EmailInstructions emailInstructions = new EmailInstructions(recipients, SMTPServer, fromDomain, 
                                                                        numSecondsBeforeNotificationCanBeRepeated, subjectPrefix, ignoreSession);
            
            ServerGroup [] serverGroups;
            int [] serverGroupRefs = fc_.getReferences(blockRef, 6);
            ServerGroupList sgl = FIXometer.getInstance().getServerGroupList();
            // A block that names no server groups applies to every group currently held in the
            // server group list.
            if (serverGroupRefs.length == 0) {
                serverGroups = new ServerGroup[sgl.getServerGroups().size()];
                sgl.getServerGroups().toArray(serverGroups);
            } else {
                serverGroups = new ServerGroup[serverGroupRefs.length];
                for (int j = 0; j < serverGroups.length; j++) {
                    String serverGroupName = fc_.getString(serverGroupRefs[j], 7);
                    serverGroups[j] = sgl.getServerGroup(serverGroupName);
                }
            }
            ArrayList alarmConditions = new ArrayList();
            String [] alarmConditionStrs = fc_.getStrings(blockRef, 26);
            for (int j = 0; j < alarmConditionStrs.length; j++) {
                // One condition string can expand to several codes, and all of them are flattened
                // into a single list for this block.
                Integer [] codes = AlarmCondition.getAlarmCodes(alarmConditionStrs[j]);
                for (int k = 0; k < codes.length; k++) {
                    alarmConditions.add(codes[k]);
                }
            }

            for (int j = 0; j < serverGroups.length; j++) {
                for (Iterator iter = alarmConditions.iterator(); iter.hasNext();) {
                    Integer alarmCondition = (Integer)iter.next();
                    EmailDispatchKey edKey = new EmailDispatchKey(serverGroups[j], alarmCondition.intValue());
                    // The first block to claim a key wins. A later block only causes a console
                    // warning when its instructions differ by equals, and matching instructions
                    // are skipped silently.
                    if ( !dispatchKey2Instructions_.containsKey(edKey) ) {
                        dispatchKey2Instructions_.put(edKey,emailInstructions);
                    } else {
                        EmailInstructions existingInstructions = (EmailInstructions)dispatchKey2Instructions_.get(edKey);
                        if ( !emailInstructions.equals(existingInstructions) ) {
                            // only print this if the instructions conflict...
                            System.out.println("Conflict in Email Notifications: There are already instructions for Server Group: " + serverGroups[j] + " and Alarm Condition: " + AlarmCondition.getStringValue(alarmCondition));
                        }
                    }
                }
            }
        }
    }
    
    static boolean getUseEmailNotification()
    {
        return useEmailNotification_;        
    }
    
    static void setUseEmailNotification(boolean b)
    {
        useEmailNotification_ = b;        
    }

    /**
     * Guards run in order: a queue item, the disabled switch, a missing table entry or an ignored
     * session each end the call before any mail is built.
     */
    static void dispatchRaisedCondition(Alarm alarm, ServerEntity serverEntity)
    {
        // do not email if the entity is a InboundQueue item. only Connections
        if (serverEntity instanceof MiddlewareInboundQueueInfo) {
            return; 
        }
        
        // check if the user has unselected email notification
        if (!useEmailNotification_) return;
        
        // dispatch email if there is an email instruction for this alarm condition
        EmailInstructions emailInstructions = lookupInstructions(alarm, serverEntity);
        if (emailInstructions == null) {
            return;
        }
        
        // check if the session should be ignored
        if (serverEntity instanceof Connection && 
            emailInstructions.shouldIgnoreSession((Connection) serverEntity)) {
            return;
        }
        
        String fromDomain = emailInstructions.getFromDomain();
        // The domain is joined with an @ only when it is non-empty, so an empty domain leaves the
        // bare user name as the sender.
        String from = username_ + (fromDomain.length() == 0 ? "" : "@" + fromDomain);
        String[] recipients = emailInstructions.getRecipients();
        
        String subject = constructSubject(alarm, serverEntity, false, emailInstructions.getSubjectPrefix());
        
        String text;
        // Alarms are matched by reference against the shared Alarm instances, and any alarm other
        // than the two down alarms gets the queue threshold text.
        if (alarm == Alarm.serverDownAlarm_) {
            text = "Server '"+serverEntity.getServer()+"' is down.";            
        } else if (alarm == Alarm.connectionDownAlarm_) {
            text = "Session '"+serverEntity+"' is down on Server '"+serverEntity.getServer()+"'";
        } else {
            text = "Queues exceeds threshold limit for Session '"+serverEntity+"' on Server '"+serverEntity.getServer()+"'";
        }
        
        // The repeat check and the timestamp receive the server group and the alarm rather than
        // the session itself, with true marking the raised direction.
        ServerGroup serverGroup = serverEntity.getServer().getServerGroup();
        
        // check if enough time has passed since last notification was sent.
        if (emailInstructions.tooEarlyToSendRepeatNotification(serverGroup, alarm, true))
            return;
        
        // The timestamp call runs only after sendMail returns, so a mail that was throttled, or a
        // send that throws, records nothing.
        EmailDispatcher.sendMail(from, recipients, emailInstructions.getSMTPServer(), subject, text);
        
        // keep record of timestamp of this email which may lead to repeat notification if condition has not cleared.
        emailInstructions.timestampEmail(serverGroup, alarm, true);
    }

    /**
     * Same guards, lookup and send order as dispatchRaisedCondition. The subject is marked as
     * clearing, the body reports recovery, and false is passed to the repeat check and the
     * timestamp calls to mark the cleared direction.
     */
    static void dispatchClearedCondition(Alarm alarm, ServerEntity serverEntity)
    {
        // do not email if the entity is a InboundQueue item. only Connections
        if (serverEntity instanceof MiddlewareInboundQueueInfo) {
            return; 
        }
        
        // check if the user has unselected email notification
        if (!useEmailNotification_) return;
        
        // dispatch email if there is an email instruction for this alarm condition
        EmailInstructions emailInstructions = lookupInstructions(alarm, serverEntity);
        if (emailInstructions == null) {
            return;
        }
        
        // check if the session should be ignored
        if (serverEntity instanceof Connection && 
            emailInstructions.shouldIgnoreSession((Connection) serverEntity)) {
            return;
        }
        
        String fromDomain = emailInstructions.getFromDomain();
        String from = username_ + (fromDomain.length() == 0 ? "" : "@" + fromDomain);
        String[] recipients = emailInstructions.getRecipients();
        
        String subject = constructSubject(alarm, serverEntity, true, emailInstructions.getSubjectPrefix());

        String text;
        if (alarm == Alarm.serverDownAlarm_) {
            text = "Server '"+serverEntity.getServer()+"' is up.";            
        } else if (alarm == Alarm.connectionDownAlarm_) {
            text = "Session '"+serverEntity+"' is now up on Server '"+serverEntity.getServer()+"'";
        } else {
            text = "Queues are now below threshold limit for Session '"+serverEntity+"' on Server '"+serverEntity.getServer()+"'";
        }

        ServerGroup serverGroup = serverEntity.getServer().getServerGroup();
        
        // check if enough time has passed since last notification was sent.
        if (emailInstructions.tooEarlyToSendRepeatNotification(serverGroup, alarm, false))
            return;
        
        EmailDispatcher.sendMail(from, recipients, emailInstructions.getSMTPServer(), subject, text);
        
        // keep record of timestamp of this email which may lead to repeat notification if condition has not cleared.
        emailInstructions.timestampEmail(serverGroup, alarm, false);
    }

    /**
     * Joins the parts with ": " separators. For example, prefix PROD with a cleared
     * connection-down alarm gives PROD: CLEARING: server: connection: Connection up, while an
     * empty or null prefix drops the first part.
     */
    private static String constructSubject(Alarm alarm, ServerEntity serverEntity, boolean clearing, String subjectPrefix)
    {
        // construct a String as the subject of the email.
        StringBuffer sb = new StringBuffer();
        
        // Prefix set by user
        if (subjectPrefix != null && subjectPrefix.length() > 0) {
            sb.append(subjectPrefix);
            sb.append(": ");
        }
        
        if (clearing) {
            sb.append("CLEARING: ");
        }
        sb.append(serverEntity.getServer());
        sb.append(": ");

        // Only connections add their own name; other entities show just the server.
        if (serverEntity instanceof Connection) {
            sb.append(serverEntity);
            sb.append(": ");
        }
        
        // Raised alarms use the condition's string form, while clearing ones use fixed recovery
        // phrases.
        if (!clearing)
        {
            sb.append(AlarmCondition.getStringValue(alarm));
        } else {
            // clearing
            if (alarm == Alarm.serverDownAlarm_) {
                sb.append("Server up");            
            } else if (alarm == Alarm.connectionDownAlarm_) {
                sb.append("Connection up");            
            } else if (alarm == Alarm.connectionOverThresholdAlarm_) {
                sb.append("Queues below threshold");                        
            }
        }
        return sb.toString();
    }

    private static EmailInstructions lookupInstructions(Alarm alarm, ServerEntity serverEntity)
    {
        // Builds the same kind of key used at load time from the entity's server group and the
        // alarm's code, so only pairs registered by loadEmailNotifications are found and any other
        // pair returns null.
        EmailDispatchKey edKey = new EmailDispatchKey(serverEntity.getServer().getServerGroup(), AlarmCondition.getAlarmCode(alarm).intValue());
        return (EmailInstructions)dispatchKey2Instructions_.get(edKey);
    }

}
