/*
 * Lets a JMX listener receive only child-session events for one client and parent session, matched
 * by notification type and by an exact message built from the two ids.
 */
package oracle.odi.debugfwk.client.impl;

import javax.management.Notification;
import javax.management.NotificationFilter;

public class ChildSessionNotificationFilter implements NotificationFilter
{
  private static final long serialVersionUID = -7637472068557479905L;

  public static final String NOTIFICATION_TYPE             = "ODI_DEBUGGER_CHILD_SESSION_EVENT";
  /**
   * Goes between the client id and the parent session id in the message; a notification matches
   * only if its sender built the message with this same literal.
   */
  public static final String SEPARATOR         = "[|(#$%&*)|]";

  private String mParentSessionId;
  private String mClientId;
  
  public ChildSessionNotificationFilter()
  {
  }
  
  public ChildSessionNotificationFilter(String pClientId, String pParentSessionId)
  {
    mClientId = pClientId;
    mParentSessionId = pParentSessionId;
  }

  @Override
  public boolean isNotificationEnabled(Notification notification)
  {
    // The ids are concatenated as they are, so if the no-argument constructor left them null, only
    // a message containing the text "null" in those places matches.
    if (notification.getType().equals(NOTIFICATION_TYPE) &&
        notification.getMessage().equals(mClientId + SEPARATOR +mParentSessionId))
    {
      return true;
    }
    return false;
  }
}
