package oracle.odi.debugfwk.core.api.event.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.impl.request.StepRequest;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.IStepEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;

/**
 * Event raised when a step has completed. This event class
 * contains all the information to describe the state of execution
 * at the stepping location. See StatefulEvent.
 *
 */
@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
@XmlSeeAlso(StepRequest.class)
public class StepEvent extends StatefulEvent implements IStepEvent, IJsonAble
{
    // Leaves every field null and the request unset; JAXB fills them in afterwards.
    public StepEvent()
    {
        this(null, null, null);
    }

    public StepEvent(IThreadBean pThread,
            IExecutionStageBean pExecutionStage,
            StepRequest pRequest)
    {
        // The type is fixed to STEP, so only a StepRequest can be the cause.
        super(pThread, pExecutionStage, ProtocolIds.EVENT_OR_REQ_TYPE_STEP, pRequest);
    }
}
