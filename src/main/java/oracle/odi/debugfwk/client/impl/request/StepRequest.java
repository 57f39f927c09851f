/*
 * Carries a debugger step command for one thread of a session: a step-type code plus the execution
 * stage the thread is at, sent as a thread-based request of type EVENT_OR_REQ_TYPE_STEP. With
 * field access, JAXB binds the step type as an attribute and the stage as an ExecutionStageBean
 * element. The four effective fields are transient, so they stay out of the XML. The static
 * validateStepTransition reads the stage's location attributes, decides whether a step type is
 * allowed there, and logs refusals. copy builds a fresh request from the same type, thread, stage,
 * session and client id.
 */
package oracle.odi.debugfwk.client.impl.request;

import java.util.logging.Level;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.request.IStepRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.ExecutionStageBean;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(ExecutionStageBean.class)
public class StepRequest extends AbstractThreadBasedEventRequest implements IStepRequest
{    


    @XmlAttribute
    private short stepType;

    @XmlElement(type = ExecutionStageBean.class)
    private IExecutionStageBean executionStageBean;
    
    /**
     * Being transient, these fields are carried by neither JAXB field binding nor Java
     * serialization. They change only through the setters below, and copy does not pass them on.
     */
    private transient String effectiveTaskNo;
    private transient String effectiveLocationType;
    private transient String effectiveStepNo_1;
    private transient String effectiveStepNo_2;
    
    /**
     * Starts with STEP_UNKNOWN, no thread or stage, session -1 and a null client id; unmarshalling
     * then fills the bound fields.
     */
    public StepRequest()
    {
        //Used by JAXB implementation..
        this(ProtocolIds.STEP_UNKNOWN, null, null, -1);
    }

    /**
     * The request type is fixed to step, and the step code and stage are stored through the
     * package-private setters.
     */
    public StepRequest(short pStepType, IThreadBean pThread, IExecutionStageBean stage, long pSessId, String pClientId)
    {
        super(ProtocolIds.EVENT_OR_REQ_TYPE_STEP, pSessId, pThread,pClientId);
        setStepType(pStepType);
        setExecutionStageBean(stage);
    }
    
    public StepRequest(short pStepType, IThreadBean pThread, IExecutionStageBean stage, long pSessId)
    {
        this(pStepType, pThread, stage, pSessId,null);
    }

    /**
     * Widens the stored short step code to int.
     */
    @Override
    public int getStepType()
    {
        return stepType;
    }

    void setStepType(short pStepType)
    {
        stepType = pStepType;
    }

    @Override
    public IExecutionStageBean getExecutionStageBean()
    {
        return executionStageBean;
    }

    void setExecutionStageBean(IExecutionStageBean pStage)
    {
        executionStageBean = pStage;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equal only when the inherited comparison holds and the other object is also a
        // StepRequest with an equal stage bean and the same step code.
        if (super.equals(obj) && obj instanceof StepRequest)
        {
            StepRequest req = (StepRequest) obj;
            return getExecutionStageBean().equals(req.getExecutionStageBean()) && getStepType()== req.getStepType();
        }
        return false;
    }

    /**
     * Judges pStepType only from the string attributes of the stage's location. A null stage, or a
     * location without a step number, is rejected at once.
     */
    public static boolean validateStepTransition(int pStepType, IExecutionStageBean stage)
    {
        if(stage == null)
            return false;
        ILocation cLocation  = stage.getLocation();
        String cStep    = cLocation.getAttributes().get(ILocation.KEY_STEP_NO);
        String cTask    = cLocation.getAttributes().get(ILocation.KEY_TASK_NO);
        String cLocationType    = cLocation.getAttributes().get(ILocation.KEY_LOCATION_TYPE);
        String cTaskType    = cLocation.getAttributes().get(ILocation.KEY_TASK_TYPE);
        // The last-step and last-task flags are read with Boolean.valueOf, which gives true only
        // for "true" in any letter case, so a missing flag counts as not last.
        String cIsLastSessionStep = cLocation.getAttributes().get(ILocation.KEY_IS_LAST_STEP);
        String cIsLastStepTask = cLocation.getAttributes().get(ILocation.KEY_IS_LAST_TASK);
        boolean valid = false;
        if(cStep == null)
            return false;
        
        switch(pStepType)
        {
            // Allowed only before execution, either outside a task or at a task whose type is set
            // and is not Normal-Task; e.g. Before-Execution with Parallel-Task passes, with
            // Normal-Task fails.
            case ProtocolIds.STEP_INTO:
                // STEP_INTO can work with following execution stage..
                // task = null, BEFORE_EXEC
                if(cLocationType.equals(ILocation.LOCATION_TYPE_BEFORE) && (cTask == null))
                    valid = true;                
                
                // task != null, BEFORE_EXEC, task type known and not a normal task
                if(cLocationType.equals(ILocation.LOCATION_TYPE_BEFORE) && (cTask != null) && (cTaskType!=null) && (!cTaskType.equals(ILocation.VAL_TASK_TYPE_NORMAL)))
                    valid = true;
    
                break;
                    
            // Allowed at any before-execution point, and after execution only inside a task;
            // After-Execution with no task number is refused.
            case ProtocolIds.STEP_TO_END_THIS_STEP:
                // STEP_OVER can work with following execution stage..
                // task = null       BEFORE_EXEC
                if(cLocationType.equals(ILocation.LOCATION_TYPE_BEFORE) && (cTask == null))
                    valid = true;
                // task!=null       BEFORE_EXEC
                if(cLocationType.equals(ILocation.LOCATION_TYPE_BEFORE) && (cTask != null))
                    valid = true;
                // task!=null       AFTER_EXEC
                if(cLocationType.equals(ILocation.LOCATION_TYPE_AFTER) && (cTask != null))
                    valid = true;
                 break;
                  
            // Allowed only before execution at a location that has a task number.
            case ProtocolIds.STEP_TO_END_THIS_TASK:
                // STEP_OUT can work with following execution stage..
                // BEFORE_EXEC (both step and task != null)
                if(cLocationType.equals(ILocation.LOCATION_TYPE_BEFORE) && (cTask != null))
                    valid = true;
                break;
                
            // Allowed while the location is not flagged as the session's last step.
            case ProtocolIds.STEP_TO_BEGIN_NEXT_STEP:
                // STEP_TO_NEXT_SESSION can work with following execution stage..
                // Only with when last session step has not yet started
                if(Boolean.valueOf(cIsLastSessionStep).equals(Boolean.FALSE))
                    valid = true;
                break;
                
            // Needs a task number and a location not flagged as the step's last task.
            case ProtocolIds.STEP_TO_BEGIN_NEXT_TASK:
                // STEP_TO_NEXT_STEP can work with following execution stage..
                // task value should be not null and 
                // last step task has not yet started. 
                if((cTask != null) && (Boolean.valueOf(cIsLastStepTask).equals(Boolean.FALSE)))
                    valid = true;
                break;
                
            // The step number is non-null by this point, so this case accepts every stage that
            // reaches it.
            case ProtocolIds.STEP_NEXT:
                // STEP_OUT_OF_SESSION can work with everything except null null.
                if((cStep == null) && (cTask == null))
                    valid = false;
                else
                    valid = true;
                break;
        }
        // Step codes matching no case leave valid false and are logged as refused at FINEST.
        if(!valid)
        {
            AgentDebuggerLogger.log(Level.FINEST, "NOT A VALID Step Type transacton ["+pStepType+"]  at execution stage "+stage);
        }
        return valid;
    }
    
    @Override
    public String getEffectiveTaskNo() {
        return effectiveTaskNo;
    }

    @Override
    public void setEffectiveTaskNo(String effectiveTaskNo) {
        this.effectiveTaskNo = effectiveTaskNo;
    }

    @Override
    public String getEffectiveLocationType() {
        return effectiveLocationType;
    }

    @Override
    public void setEffectiveLocationType(String effectiveLocationType) {
        this.effectiveLocationType = effectiveLocationType;
    }

    @Override
    public String getEffectiveStepNo_1() {
        return effectiveStepNo_1;
    }

    @Override
    public void setEffectiveStepNo_1(String effectiveStepNo_1) {
        this.effectiveStepNo_1 = effectiveStepNo_1;
    }

    @Override
    public String getEffectiveStepNo_2() {
        return effectiveStepNo_2;
    }

    @Override
    public void setEffectiveStepNo_2(String effectiveStepNo_2) {
        this.effectiveStepNo_2 = effectiveStepNo_2;
    }
    
    @Override
    public IStepRequest copy()
    {
        return new StepRequest(stepType, getThread(), getExecutionStageBean(),getSessionId(), getClientId());
    }
}
