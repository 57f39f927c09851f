/*
 * Shared base for events that report full execution state: a thread snapshot and an
 * execution-stage snapshot. The location held in LocatableEvent is copied from the stage bean at
 * construction. A later setExecutionStage call does not update that location. equals first
 * requires the LocatableEvent match on location and type, and then also compares thread, stage and
 * cause.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.request.IEventRequest;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.IStatefulEvent;
import oracle.odi.debugfwk.core.internal.bean.ExecutionStageBean;
import oracle.odi.debugfwk.core.internal.bean.ThreadBean;

/**
 * Unlike breakpoints events, classes listening for this event type are probably interested in the current thread as well.
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
public abstract class StatefulEvent extends LocatableEvent implements IStatefulEvent
{
    @XmlElement(type=ThreadBean.class)
    protected IThreadBean threadBean;
    @XmlElement(type=ExecutionStageBean.class)
    protected IExecutionStageBean executionStage;
    
    public StatefulEvent() {
        // -1 is a placeholder that is replaced when the binder reads the eventType attribute.
        this(null, null, -1, null);
    }

    public StatefulEvent(IThreadBean pThreadInfo, IExecutionStageBean pExecutionStage, int type, IEventRequest pRequest) {
        // A null stage yields a null location instead of failing, which the no-argument
        // constructor relies on.
        super(type, pRequest, pExecutionStage == null ? null : pExecutionStage.getLocation());
        threadBean = pThreadInfo;
        executionStage = pExecutionStage;
    }

    public IThreadBean getThreadBean() {
        return threadBean;
    }
    
    void setThreadBean(IThreadBean pThread) {
        threadBean = pThread;
    }

    public IExecutionStageBean getExecutionStage() {
        return executionStage;
    }
    
    void setExecutionStage(IExecutionStageBean pStage) {
        executionStage = pStage;
    }

    public boolean equals(Object obj)
    {
        if (super.equals(obj))
        {
            if (obj instanceof StatefulEvent)
            {
                StatefulEvent evt = (StatefulEvent) obj;
                // Calls equals on this event's own thread, stage and cause, so all three must be
                // non-null here; with a null one this throws NullPointerException instead of
                // returning false.
                return getThreadBean().equals(evt.getThreadBean()) &&
                    getExecutionStage().equals(evt.getExecutionStage()) &&
                        getCause().equals(evt.getCause());
            }
        }
        return false;
    }
    
}
