package oracle.odi.debugfwk.client.impl;

import javax.management.Notification;

/**
 * Notification that an internal (in-process) agent hands directly to a child session start
 * listener, without going through an MBean server.
 */
public class InternalAgentSessionStartNotification extends Notification
{
    /**
     * Takes the four fields of a JMX notification and adds nothing, so a listener handles it as a
     * plain Notification.
     */
    public InternalAgentSessionStartNotification(String pType, Object pSource, long pSequenceNumber, String pMessage)
    {
        super(pType, pSource, pSequenceNumber, pMessage);
    }
}
