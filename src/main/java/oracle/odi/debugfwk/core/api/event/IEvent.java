package oracle.odi.debugfwk.core.api.event;

import oracle.odi.debugfwk.client.api.request.IEventRequest;

/**
 * Represents a debugger event, i.e. an occurrence during the execution
 * being debugged.
 */
public interface IEvent
{
    
    /**
     * Get event type associated with this event (see ProtocolIds)
     */
    public int getEventType();
    
    /**
     * Get the request that caused this event
     */
    public IEventRequest getCause();
    
    
}
