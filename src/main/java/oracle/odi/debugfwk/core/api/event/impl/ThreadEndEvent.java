/*
 * Announces that a thread has ended, identifying it by an id string rather than a thread snapshot.
 * No request is attached. The inherited equality ignores the id, so the ends of different threads
 * at one location compare equal.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.event.IThreadEndEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.DebugLocation;

/**
 * Event raised when a thread ends its execution.
 * See LocatableEvent for its access.
 *
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso(DebugLocation.class)
public class ThreadEndEvent extends LocatableEvent implements IThreadEndEvent, IJsonAble
{
    // Written as an XML attribute; null after the no-argument constructor until the binder or
    // setId fills it.
    @XmlAttribute protected String id;
    
    public ThreadEndEvent()
    {
        this(null, null);
    }
    
    public ThreadEndEvent(ILocation pLocation, String threadId)
    {
        super(ProtocolIds.EVENT_THREAD_END, null, pLocation);
        id = threadId;
    }

    public String getId() {
        return id;
    }

    public void setId(String threadId) {
        this.id = threadId;
    }
}
