/*
 * Listens for JMX notifications; its handler takes no action on any notification or handback.
 */
package oracle.odi.debugfwk.client.impl;

import javax.management.Notification;
import javax.management.NotificationListener;

public class ChildSessionStartNotificationListener implements NotificationListener
{
  public ChildSessionStartNotificationListener()
  {
  }

  @Override
  public void handleNotification(Notification notification, Object handback)
  {
  }
}
