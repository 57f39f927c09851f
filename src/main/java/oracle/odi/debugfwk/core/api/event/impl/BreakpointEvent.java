/*
 * Carries a breakpoint hit through XML binding. The event type is fixed to the breakpoint id, the
 * location comes from the stage where execution stopped, and a thread snapshot travels alongside
 * it. EventFactory builds it from a live thread and stage. The no-argument constructor lets the
 * XML binder create an empty instance, which it then fills field by field.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.impl.request.BreakpointRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.IBreakpointEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.ThreadBean;

/**
 * Event raised when a breakpoint has been reached. It has all the information
 * necessary to navigate to the given point. See LocatableEvent for its access.
 *
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso(BreakpointRequest.class)
public class BreakpointEvent extends LocatableEvent implements IBreakpointEvent, IJsonAble
{
    // Declared as the interface but bound as ThreadBean, so the binder knows which concrete class
    // to create when reading XML.
    @XmlElement(type=ThreadBean.class)
    protected IThreadBean threadBean;
    
    public BreakpointEvent()
    {
        this(null, null, null);
    }
    
    public BreakpointEvent(BreakpointRequest pRequest, ILocation pLocation,
            IThreadBean thBean)
    {
        // Equality is inherited from LocatableEvent and compares only this type and the location,
        // so two hits at one spot on different threads are equal.
        super(ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT, pRequest, pLocation);
        threadBean = thBean;
    }

    public IThreadBean getThreadBean()
    {
        return threadBean;
    }

    void setThreadBean(IThreadBean threadBean)
    {
        this.threadBean = threadBean;
    }    
}
