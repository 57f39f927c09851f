package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Load plan instance step log entity.
 * 
 */
public class OdiLoadPlanInstanceStepLog extends AbstractRepositoryEntity implements OdiLoadPlanInstanceSessionLog {
    
    // Attributes
    private Number sessionId;
    private Date startTime;
    private Date endTime;
    private Number duration;
    private OdiLoadPlanInstanceRun.Status status;
    private String errorMessage;
    private String returnCode;
    private Number recordCount;
    private Number insertCount;
    private Number updateCount;
    private Number deleteCount;
    private Number errorCount;
    private String executedSessKeywords;
    
    // Relations
    private ValueHolderInterface instanceRun = new ValueHolder();
    private ValueHolderInterface instanceStep = new ValueHolder();
    private List<OdiLoadPlanInstanceExceptionLog> exceptionLogs = new ArrayList<OdiLoadPlanInstanceExceptionLog>();

    // Internal variable logs
    private List<OdiLoadPlanInstanceVariableLog> variableLogs = new ArrayList<OdiLoadPlanInstanceVariableLog>();
    
    /**
     * Return the associated exception log. Null if none is attached.
     * @return A {@link OdiLoadPlanInstanceExceptionLog}.
     */
    public OdiLoadPlanInstanceExceptionLog getExceptionLog() {
        
        if (exceptionLogs.isEmpty()) {
            return null;
        }
        
        return exceptionLogs.get(0);

    }

    /**
     * Return the associated exception logs.
     * @return A list of {@link OdiLoadPlanInstanceExceptionLog}.
     */
    protected List<OdiLoadPlanInstanceExceptionLog> getExceptionLogs() {
        return exceptionLogs;
    }
        
    /**
     * Detects if an exception associated to this step was raised.
     * @return
     */
    public boolean isExceptionRaised() {
        return getExceptionLog() != null;
    }
    
    /**
     * Returns a {@link OdiLoadPlanInstanceVariableLog} variable log of the load plan step logged by this log step instance. Note that this might return null if a variable exists but
     * isn't logged at the step level (for example, in the case it has just been refreshed).
     * @return Returns the variable log object which corresponds to this step log. Will return null if there is no variable log.
     */
    public OdiLoadPlanInstanceVariableLog getVariableLog(OdiLoadPlanInstanceVariable pVariable) {
        
        // Matches the variable by identity, not equals, so a different copy of the same variable
        // finds nothing.
        Collection<OdiLoadPlanInstanceStepVariable> instanceStepVariables = getLoadPlanInstanceStep().getLoadPlanInstanceStepVariables();
        for(OdiLoadPlanInstanceStepVariable stepVariable : instanceStepVariables) {
            if(stepVariable.getLoadPlanInstanceVariable() == pVariable) {
                for(OdiLoadPlanInstanceVariableLog variableLog : stepVariable.getLoadPlanInstanceStepVariableLogs()) {
                    // Keeps only the log entry written by this step log, so values from other runs
                    // are skipped.
                    if(variableLog.getInstanceStepLog() == this) {
                        return variableLog;
                    }
                }
            }
        }
        
        return null;
        
    }
    
    /**
     * Given a load plan instance variable, it looks first for a variable log associated to the step a the execution. If the variable is not set at the step level it 
     * goes up in the hierarchy looking for where the variable were set and returns it. 
     * @param pVariable
     * @return
     */
    public OdiLoadPlanInstanceVariableLog getLastOverridenVariableLog(OdiLoadPlanInstanceVariable pVariable) {
        
        // Walks from this step up toward the root and returns the first variable log found. Case
        // conditions are passed through without a lookup, and exception steps jump to their root
        // step.
        OdiLoadPlanInstanceElement element = this.getLoadPlanInstanceStep();
        while(element != null) {
            
            OdiLoadPlanInstanceVariableLog variableLogAboveInTheTree = null;
            if(element instanceof OdiLoadPlanInstanceStep) {
                OdiLoadPlanInstanceStep loadPlanInstanceStep = (OdiLoadPlanInstanceStep)element;
                // Throws NullPointerException if an ancestor step has no log for this run.
                OdiLoadPlanInstanceStepLog instanceStepLogAboveInTheTree = loadPlanInstanceStep.getLog(this.getInstanceRun());
                variableLogAboveInTheTree = instanceStepLogAboveInTheTree.getVariableLog(pVariable);
                if(variableLogAboveInTheTree != null) {
                    return variableLogAboveInTheTree;
                }
                element = loadPlanInstanceStep.getParentLoadPlanInstanceElement();
            }else if(element instanceof OdiLoadPlanInstanceCaseCondition) {
                element = ((OdiLoadPlanInstanceCaseCondition)element).getParentElement();
            }
            // Here we are refering to an exception step, so we goes up to the step on top of the exception step
            if (element instanceof OdiLoadPlanInstanceException) {
              element = ((OdiLoadPlanInstanceException) element).getRootStep();
            }

            
        }

        return null;
    }

    /**
     * Return the internal id, which is not defined for this entity.
     */
    @Override
    public Serializable getInternalId() {
        return null;
    }

    /**
     * Returns Id of the session which last instantiated. Corresponds to the latest session attached to this load plan step instance.
     * @return
     */
    @Override
    public Number getSessionId() {
        return sessionId;
    }

    /**
     * Returns the start time.
     * @return
     */
    @Override
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Returns the end time.
     * @return
     */
    @Override
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Returns the duration of the session, as present in the database, which may be null.
     * @return
     */    
    @Override
    public Number getDuration() {
        return duration;
    }

    /**
     * Returns the status of the session.
     * @return
     */
    @Override
    public OdiLoadPlanInstanceRun.Status getStatus() {
        return status;
    }

    /**
     * Set the status of the session. Only allowed to change between Done and Error.
     * @param pStatus
     */
    public void setStatus(OdiLoadPlanInstanceRun.Status pStatus) {
        // Only DONE to ERROR or ERROR to DONE is accepted. Any other pair, including same to same
        // or a null current status, fails the assertion.
        Assert.isTrue(status == OdiLoadPlanInstanceRun.Status.DONE && pStatus == OdiLoadPlanInstanceRun.Status.ERROR || status == OdiLoadPlanInstanceRun.Status.ERROR && pStatus == OdiLoadPlanInstanceRun.Status.DONE, Messages.ERR_LOADPLAN_WRONG_STATUS);
        status = pStatus;
    }

    /**
     * Returns the error message of the session, if any.
     * @return
     */
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the return code of the session, if any.
     * @return
     */
    @Override
    public String getReturnCode() {
        return returnCode;
    }
 
    /**
     * Returns the number of record inserted, updated, deleted by the last session.
     * @return
     */
    @Override
    public Number getRecordCount() {
        return recordCount;
    }

    /**
     * Returns the number of records inserted, from latest session.
     * @return
     */
    @Override
    public Number getInsertCount() {
        return insertCount;
    }

    /**
     * Returns the number of records updated, from latest session.
     * @return
     */
    @Override
    public Number getUpdateCount() {
        return updateCount;
    }

    /**
     * Returns the number of records deleted, from latest session.
     * @return
     */
    @Override
    public Number getDeleteCount() {
        return deleteCount;
    }

    /**
     * Returns the number of error in the session.
     * @return
     */
    @Override
    public Number getErrorCount() {
        return errorCount;
    }

    /**
     * Returns the session keywords which have been executed.
     * @return
     */
    @Override
    public String getExecutedKeywords() {
        return executedSessKeywords;
    }
    
    
    //*************** Relations *****************//

    /**
     * Return the associated instance run.
     * @return The associated instance run;
     */
    protected OdiLoadPlanInstanceRun getInstanceRun() {
        return (OdiLoadPlanInstanceRun) instanceRun.getValue();
    }

    protected void setInstanceRun(OdiLoadPlanInstanceRun pOdiLoadPlanInstanceRun) {
        instanceRun.setValue(pOdiLoadPlanInstanceRun);
    }

    /**
     * Returns <br>
     * the associated step.
     * @return {@link OdiLoadPlanInstanceStep}.
     */
    public OdiLoadPlanInstanceStep getLoadPlanInstanceStep() {
        return (OdiLoadPlanInstanceStep) instanceStep.getValue();
    }

    protected void setLoadPlanInstanceStep(OdiLoadPlanInstanceStep pOdiLoadPlanInstanceStep) {
        this.instanceStep.setValue(pOdiLoadPlanInstanceStep);
    }

    /**
     * This object is contained within itself for security purposes.
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Step logs act as their own security container instead of deferring to the run or the
        // step.
        return this;
    }
    
}
