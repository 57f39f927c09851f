package oracle.odi.debugfwk.core.internal.response;

import java.util.Arrays;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.response.ICurrentExecutionStagesResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.ExecutionStageBean;
import oracle.odi.debugfwk.core.internal.bean.ThreadBean;

/**
 * Data response 201 holding one thread and the execution stages currently running in it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetCurrentExecutionStagesResponse extends DataResponse implements ICurrentExecutionStagesResponse, IJsonAble
{
    @XmlElement(type=ThreadBean.class)
    private IThreadBean thread;

    /**
     * Stages are written inside a "stages" wrapper element, each as an ExecutionStageBean since
     * the field uses the interface type.
     */
    @XmlElementWrapper(name="stages")
    @XmlAnyElement
    @XmlElementRef(type=ExecutionStageBean.class)
    private IExecutionStageBean[] currentExecutionStages;

    /**
     * default constructor required by JSON
     */
    public GetCurrentExecutionStagesResponse() {
        // Unlike the other constructor, this leaves dataResponseType at 0 until the binding sets
        // it.
        super(-1);
    }

    /**
     * constructor for creating a get-curr-step-response object with given stages as payload
     * @param pThread the thread the stages belong to
     * @param pStages the payload for this response
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     */
    public GetCurrentExecutionStagesResponse(IThreadBean pThread, IExecutionStageBean[] pStages,
                                             int pCorrelatingRequestId) {
        super(pCorrelatingRequestId);
        // data response type 201: current execution stages
        this.setDataResponseType(ProtocolIds.STAGES_RESPONSE);
        this.thread = pThread;
        // The array is kept by reference, not copied; changes by the caller show up in this
        // response.
        this.currentExecutionStages = pStages;
    }

    /**
     * accessor method for the array of currently running executions-steps
     * @return IExecitionStageBean-array of currently running executions-steps
     */
    @Override
    public IExecutionStageBean[] getCurrentExecutionStages()
    {
        return currentExecutionStages;
    }

    /**
     * setter for the execution-stages-array
     * @param pStages
     */
    void setCurrentExecutionStages(IExecutionStageBean[] pStages)
    {
        this.currentExecutionStages = pStages;
    }

    /**
     * Getter for the thread
     * @return IThreadBean of the Thread
     */
    @Override
    public IThreadBean getThread()
    {
        return thread;
    }

    /**
     * Setter for the thread
     * @param pThread IThreadBean of the Thread
     */
    void setThread(IThreadBean pThread)
    {
        this.thread = pThread;
    }

    /**
     * Equals method
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // The cast assumes super.equals already checked the data type; two different DataResponse
        // subclasses with the same type would fail the cast.
        if(super.equals(obj))
        {
            GetCurrentExecutionStagesResponse res = (GetCurrentExecutionStagesResponse)obj;

            // Arrays.equals compares element by element and treats two null arrays as equal; the
            // thread may be null on both sides.
            return Arrays.equals(this.getCurrentExecutionStages(), res.getCurrentExecutionStages()) &&
                   Objects.equals(this.getThread(), res.getThread());
        }

        return false;
    }
}
