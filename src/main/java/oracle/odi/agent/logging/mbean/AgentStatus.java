/*
 * Publishes agent log messages as JMX notifications. logMessage uses the message type as the
 * notification type, the localized message as its text and the name value pairs as its user data.
 * getNotificationInfo describes the notification types that listeners may receive.
 */
package oracle.odi.agent.logging.mbean;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import oracle.odi.agent.logging.logFramework.MessageEventType;
import oracle.odi.agent.logging.logFramework.OdiMessage;

public class AgentStatus extends NotificationBroadcasterSupport implements AgentStatusMBean
{
    /**
     * Static, so one counter numbers the notifications of every AgentStatus instance, starting
     * from 0; each logMessage call takes the current value and then increments it.
     */
    private static int sequenceNumber = 0;
    private static String messageDescription = "ODI Agent Status Message";
    
    /** 
     * Sends the message as a notification, with its name value pairs as user data.
     *  
     * @param message the message to send
     */        
    public void logMessage(OdiMessage message)
    {
        Notification n = new Notification(message.getMessageType(), this, sequenceNumber++, message.getLocalizedMessage());
        n.setUserData(message.getNameValuePairs());
        sendNotification(n);
    }
    
    @Override
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Advertises the agent, session and load plan event types, all under the one Notification
        // class.
        String[] types = new String[]
        {
           MessageEventType.Agent.toString(),
           MessageEventType.Session.toString(),
           MessageEventType.Loadplan.toString()
        };

        String name = Notification.class.getName();
        MBeanNotificationInfo info =
            new MBeanNotificationInfo(types, name, messageDescription);

        return new MBeanNotificationInfo[]{info};
    }
}
