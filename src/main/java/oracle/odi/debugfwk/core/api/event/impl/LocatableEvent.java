package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.request.IEventRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.event.ILocatableEvent;
import oracle.odi.debugfwk.core.internal.DebugLocation;

/**
 * Represents a debug event that also has a location. This is used by breakpoints
 * as well as the step events.
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso({BreakpointEvent.class, 
    SessionEndEvent.class, 
    StatefulEvent.class, 
    StepEvent.class, 
    SuspendEvent.class, 
    ThreadBeginEvent.class, 
    ThreadEndEvent.class })
public abstract class LocatableEvent extends Event implements ILocatableEvent, IJsonAble
{
    // Stored as the concrete DebugLocation so that JAXB can bind it.
    @XmlElement(type=DebugLocation.class)
    protected ILocation location;
    
    public LocatableEvent()
    {
        this(-1, null, null);
    }
    
    public LocatableEvent(int type, IEventRequest pRequest, ILocation pLocation)
    {
        super(type, pRequest);
        location = pLocation;
    }

    public ILocation getLocation()
    {
        return location;
    }
    
    void setLocation(ILocation pLocation)
    {
        location = pLocation;
    }
    
    // Only the location and the type are compared, so events from different requests at the same
    // place are equal. An event with no location equals only another event with no location.
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (obj instanceof LocatableEvent)
        {
            LocatableEvent evt = (LocatableEvent) obj;
            ILocation loc = getLocation();
            return 
                (loc == null ? evt.getLocation() == null : loc.equals(evt.getLocation())) &&
                getEventType() == evt.getEventType();
        }
        
        return false;
    }
}
