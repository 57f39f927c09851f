/*
 * Signals the end of a session, carrying only a location and the session-end type id. No request
 * is attached, so getCause is null. Equality comes from LocatableEvent, so any two session ends at
 * the same location are equal.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.event.ISessionEndEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.DebugLocation;

/**
 * Raised when the session ends.
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso(DebugLocation.class)
public class SessionEndEvent extends LocatableEvent implements ISessionEndEvent, IJsonAble
{
    public SessionEndEvent()
    {
        this(null);
    }
    
    public SessionEndEvent(ILocation pLocation)
    {
        super(ProtocolIds.EVENT_SESSION_END, null, pLocation);
    }

}
