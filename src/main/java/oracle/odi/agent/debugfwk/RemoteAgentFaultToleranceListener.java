package oracle.odi.agent.debugfwk;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;

/**
 * Removes debugger state for JMX clients that went away, so the agent does not keep waiting on a
 * reply that cannot come.
 */
public class RemoteAgentFaultToleranceListener
implements NotificationListener {
    
    private static RemoteAgentFaultToleranceListener INSTANCE = new RemoteAgentFaultToleranceListener();
    
    public static RemoteAgentFaultToleranceListener getInstance () {
        return INSTANCE;
    }
    
    /**
     * Implements JMX notifications. Used to detect JMX client shutdown so that the local connection structures for the
     * same can be cleared. This ensures that the agent does not continue to run an endless loop in case some script is
     * waiting on a JMX reply. Uses the JMX connection ID as the unique identifying key.
     */
    @Override
    public void handleNotification (Notification pNotification, Object connection) {

        if (pNotification instanceof JMXConnectionNotification) {
            String connectionId = ((JMXConnectionNotification) pNotification).getConnectionId();
            String type = pNotification.getType();

            // Both normal close and failure trigger cleanup; other connection notification types
            // are ignored.
            if (type.equals (JMXConnectionNotification.CLOSED) || type.equals (JMXConnectionNotification.FAILED)) {
                RemoteAgentDebuggerService.getInstance ().handleClientConnectionClose (connectionId);
            }   
        }
    }

}
