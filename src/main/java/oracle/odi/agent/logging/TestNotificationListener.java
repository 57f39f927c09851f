package oracle.odi.agent.logging;

import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Foundation test notification handler 
 */
public class TestNotificationListener implements NotificationListener 
{
	private Vector notifications = new Vector();

	/* (non-Javadoc)
	 * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
	 */
	public void handleNotification(Notification notification, Object handback) 
	{
		System.out.println(notification);
		// Vector is synchronized, so delivery from other threads can add safely.
		notifications.add(notification);	
	}

	/**
	 * Get the current list of notifications as a Vector
	 * @return Vector of received notifications
	 */
	public Vector getNotifications() 
	{
		// Returns the live Vector, not a copy.
		return notifications;
	}

	/**
	 * Trivial test to confirm that we have at least one notification
	 */
	public boolean hasNotification() 
	{
		if (notifications.size() > 0)
		{
			return true;
		}
		
		return false;
	}
}
