package oracle.odi.debugfwk.client.impl.message;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * DebuggerNotificationFilter objects are used to determine if a notification
 * should be sent to particular listener on the server.
 */

public class DebuggerNotificationFilter implements NotificationFilter {
    private static final long serialVersionUID = -1582294881061354591L;

    public DebuggerNotificationFilter() {
    }


    /**
     * Construct the filter using the given session ID.
     * 
     * @param sID SessionID for which notification should be filtered
     */
    public DebuggerNotificationFilter(String sID) {
        mFilterParam = sID;
    }

    public boolean isNotificationEnabled(Notification notification) {
        // Both type and message must match; the message carries the session ID, so each listener
        // sees only its own session's events. With the no-argument constructor the ID is null and
        // the equals call always fails, so nothing passes.
        if (notification.getType().equals(NOTIFICATION_TYPE) && (notification.getMessage().equals( mFilterParam))) {
            return true;
        } else {
            return false;
        }
    }

    private String mFilterParam;
    /**
     * Notifications with any other type are rejected regardless of their message.
     */
    public static final String NOTIFICATION_TYPE = "ODI_DEBUGGER_REMOTE_EVENT";
}
