/*
 * Reports a thread suspended at an execution stage, through either a suspend request or a
 * break-on-error request; both are listed for the XML binder. It adds no state of its own. The
 * thread and stage snapshots, and the location copied from the stage, live in StatefulEvent.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.impl.request.AbstractThreadBasedEventRequest;
import oracle.odi.debugfwk.client.impl.request.BreakOnErrorRequest;
import oracle.odi.debugfwk.client.impl.request.SuspendRequest;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;

/**
 * Event raised when execution is suspended, either on a suspend request
 * or on an error. See StatefulEvent.
 *
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso({SuspendRequest.class, BreakOnErrorRequest.class})
public class SuspendEvent extends StatefulEvent implements IJsonAble
{
    public SuspendEvent()
    {
        this(null, null, null);
    }

    public SuspendEvent(IThreadBean thread,
            IExecutionStageBean pExecutionStage,
            AbstractThreadBasedEventRequest pRequest)
    {
        // The type is always the suspend id, even for a break-on-error cause, so the type alone
        // does not tell the two apart; the class of getCause does.
        super(thread,
              pExecutionStage,
              ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND,
              pRequest);
    }
}
