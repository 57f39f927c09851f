/*
 * Base of every event class here. It holds the numeric event type, drawn from ProtocolIds, and the
 * request that caused the event, and both are bound to XML by field. Subclasses pass a fixed type
 * up through the two-argument constructor. The package-private setters let code in this package
 * change either value after construction.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.request.IEventRequest;
import oracle.odi.debugfwk.client.impl.request.EventRequest;
import oracle.odi.debugfwk.core.api.event.IEvent;

/**
 * Base class of all debug events. It holds the event type and
 * the request that caused the event.
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso({EventRequest.class, ChildSessionInitiatedEvent.class})
abstract public class Event implements IEvent
{
    @XmlAttribute protected int eventType;
    // May be null; the session-end, thread-begin, thread-end and child-session constructors never
    // set it.
    @XmlElement protected IEventRequest request;
    
    public Event() {
        // -1 matches no id in ProtocolIds and marks an instance whose type has not yet been read
        // from the eventType attribute.
        this(-1, null);
    }
    
    public Event(int pType, IEventRequest pRequest)
    {
        eventType = pType;
        request = pRequest;        
    }
    
    public int getEventType() {
        return eventType;
    }
    
    void setEventType(int pType) {
        eventType = pType;
    }
    
    public IEventRequest getCause() {
        return request;
    }

    void setCause(IEventRequest pRequest) {
        request = pRequest;
    }

    
}
