/*
 * Announces that a thread has started, carrying its location and a thread snapshot that is bound
 * to XML as ThreadBean. No request is attached. Equality is inherited from LocatableEvent and
 * ignores the thread, so two threads beginning at the same location compare equal.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.IThreadBeginEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.DebugLocation;
import oracle.odi.debugfwk.core.internal.bean.ThreadBean;

/**
 * Event raised when a thread begins its execution.
 * See LocatableEvent for its access.
 *
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso(DebugLocation.class)
public class ThreadBeginEvent extends LocatableEvent implements IThreadBeginEvent, IJsonAble
{
    
    @XmlElement(type=ThreadBean.class)
    protected IThreadBean threadBean;
    
    public ThreadBeginEvent()
    {
        this(null, null);
    }
    
    public ThreadBeginEvent(ILocation pLocation, IThreadBean thBean)
    {
        super(ProtocolIds.EVENT_THREAD_BEGIN, null, pLocation);
        threadBean = thBean;
    }

    public IThreadBean getThreadBean() {
        return threadBean;
    }

    // Public, unlike the package-private setters of the other events, so code outside this package
    // can replace the snapshot.
    public void setThreadBean(IThreadBean threadBean) {
        this.threadBean = threadBean;
    }    
}
