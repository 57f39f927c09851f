package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Load plan instance run log.
 * 
 */
public class OdiLoadPlanInstanceRun extends AbstractOdiEntity {

    public enum Status { 
        DONE,
        ERROR,
        WARNING,
        RUNNING,
        WAITING,
        DONE_IN_PREVIOUS_EXECUTION
    };
    
    public enum StepCaseConditionStatus {
        TRUE,
        FALSE,
        NOT_EXECUTED
    };

    
    // Attributes
    private Date startTime;
    private Date endTime;
    private Number duration;
    private Status status;
    private String errorMessage;
    private String returnCode;
    private String userName;
    
    // Relations
    private ValueHolderInterface loadPlanInstance = new ValueHolder();
    private ValueHolderInterface context = new ValueHolder();
    
    // Attributes (continued)
    private String physicalAgentName;
    
    // Other internal data members
    private Long runCount;
    private List<OdiLoadPlanInstanceStepLog> stepLogs = new ArrayList<OdiLoadPlanInstanceStepLog>();
    private Map<String, String> loadPlanInstanceRunParameters;
    private ExecutionMode executionMode;

    /**
     * Empty constructor
     */
    protected OdiLoadPlanInstanceRun() {
    }

    /**
     * Get the execution mode.
     * @return
     */
    public ExecutionMode getExecutionMode (){
        return executionMode;
    }    
    
    /**
     * Return the internal id
     */
    @Override
    public Serializable getInternalId() {
        
        // The id needs a loaded load plan instance with its id assigned; before that it is null,
        // and the run count alone does not identify a run.
        if (getLoadPlanInstance().getLoadPlanInstanceId() != null ) {
            return new OdiLoadPlanInstanceRunId(getLoadPlanInstance().getLoadPlanInstanceId(),
                                                    getRunCount());
        } else {
            return null;
        }        
        
    }
    
    /**
     * Gets a log entry for a particular step.
     * @param pStep
     * @return
     * @throws NullPointerException Failed to get step log.
     */
    public OdiLoadPlanInstanceStepLog getLog(OdiLoadPlanInstanceStep pStep) {

        // Delegates to the step, which matches logs by run count; null when the step has no log
        // for this run.
        return pStep.getLog(this);

    }

    public OdiLoadPlanInstanceExceptionLog getLogForExceptionStep(OdiLoadPlanInstanceStep parentStep,
                                                                         OdiLoadPlanInstanceStep exceptionStep) {

        // Throws NullPointerException when the parent step has no log for this run, since getLog
        // returns null then.
        List<OdiLoadPlanInstanceExceptionLog> exceptionLogs = parentStep.getLog(this).getExceptionLogs();
        if (exceptionLogs.isEmpty()) {
            return null;
        }      
        
        // Ids are compared as long values so that different Number subclasses with equal values
        // still match.
        Number exceptionStepId = exceptionStep.getStepId();
        long exceptionStepIdValue = exceptionStepId.longValue();
        Iterator exceptionLogsIterator = exceptionLogs.iterator();
        while (exceptionLogsIterator.hasNext()) {
            
            OdiLoadPlanInstanceExceptionLog _exceptionLog = (OdiLoadPlanInstanceExceptionLog) exceptionLogsIterator.next();
            OdiLoadPlanInstanceElement _exceptionStep = _exceptionLog.getLoadPlanInstanceException();
            // Exception logs with no linked exception element are skipped instead of failing.
            if( _exceptionStep != null) {
                Number _exceptionStepId = _exceptionStep.getStepId();
                long _exceptionStepIdValue = _exceptionStepId.longValue();
                if (_exceptionStepIdValue == exceptionStepIdValue) {
                    return _exceptionLog;
                }
            }
            
        }
        
        return null;

    }

    /**
     * Returns the start time of the run.
     * @return
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Returns the end time of the run.
     * @return
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Returns the duration of the loadplan instance run in ms.
     * @return
     *
     * @deprecated  This method returns the value present in the database, which may be null.
     *              Alternatively, clients may compute this duration based on the
     *              startTime and endTime properties of this class, but should bear in
     *              mind that either one of these dates may be null.
     */
    @Deprecated
    public Number getDuration() {
        return duration;
    }

    /**
     * Returns the status of the run.
     * @return
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Returns the ODI Status's code of the run.
     * @return
     */
    public String getStatusCode(Status status) {
        // Maps each Status to its one-letter repository code. WARNING maps to "M" and
        // DONE_IN_PREVIOUS_EXECUTION to "A"; a null status gives null. The argument is used, not
        // this run's own status field.
        String code = null;
        if(status == Status.DONE) {
            code = "D";
        } else if (status == Status.DONE_IN_PREVIOUS_EXECUTION) {
            code = "A";            
        } else if (status == Status.ERROR) {
            code = "E";
        } else if (status == Status.RUNNING) {
            code = "R";
        } else if (status == Status.WARNING) {
            code = "M";
        } else if (status == Status.WAITING){
            code = "W";            
        }
        return code;
    }

    /**
     * Returns the error message of the run, if any.
     * @return
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the return code of the run, if any.
     * @return
     */
    public String getReturnCode() {
        return returnCode;
    }

    /**
     * Returns the name of the user that launched the run.
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Get the context associated with this run.
     * @return The context.
     */
    public OdiContext getContext() {
        return (OdiContext) context.getValue();
    }

    /**
     * Get the physical agent name associated with this run.
     * @return The physical agent name.
     */
    public String getPhysicalAgentName() {
        return physicalAgentName;
    }

    /**
     * Retrieves a reference to the load plan instance which contains this run.
     * @return
     */
    public OdiLoadPlanInstance getLoadPlanInstance() {
        return (OdiLoadPlanInstance) loadPlanInstance.getValue();
    }

    /**
     * Gets the status of a case condition. Always returns null.
     * 
     * @param pCaseCondition Case condition to get the evaluation result from
     * 
     * @return null
     */
    public StepCaseConditionStatus getConditionStatus(OdiLoadPlanInstanceCaseCondition pCaseCondition) {
        
        // Case conditions are not evaluated per run here, so callers always receive null.
        return null;

    }
    
    /**
     * The run count of the load plan instance execution.
     * 
     * @return The run count.
     */
    public Long getRunCount() {
        return runCount;
    }

    /**
     * For security purposes, return the OdiLoadPlanInstance
     * 
     * @return The load plan instance
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        return getLoadPlanInstance();
    }

    /**
     * Get ESS job id. This is only applicable when the load plan is related to an ESS Job.
     * @return EssRequestId
     */
    public Long getEssJobId() {
        // Fails through Assert unless EssRequestId parses as a long, so the parse below cannot
        // throw for this key.
        Assert.isTrue(isEssJobLoadPlanInstance(), Messages.ERR_LOADPLAN_ISNT_ESS_JOB_RELATED);
        return new Long(getLoadPlanInstanceRunParameters().get("EssRequestId"));
    }
    
    /**
     * Get ESS request execution context. This is only applicable when the load plan is related to an ESS Job.
     * @return EssRequestExecutionContext
     */
    public Long getEssRequestExecutionContext() {
        // Only EssRequestId is checked, so a missing or non-numeric EssRequestExecutionContext
        // still throws NumberFormatException here.
        Assert.isTrue(isEssJobLoadPlanInstance(), Messages.ERR_LOADPLAN_ISNT_ESS_JOB_RELATED);
        return new Long(getLoadPlanInstanceRunParameters().get("EssRequestExecutionContext"));
    }

    /**
     * Is this load plan instance related to an ESS Job.
     * @return boolean
     */
    public boolean isEssJobLoadPlanInstance() {
        // A run counts as ESS related only when EssRequestId holds a parsable long. A missing key
        // gives a null string, which the Long constructor rejects with NumberFormatException, so
        // the result is false.
        try {
            new Long(getLoadPlanInstanceRunParameters().get("EssRequestId"));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Used to retrieve parameters related to an ESS Job.
     * @return
     */
    protected Map<String, String> getLoadPlanInstanceRunParameters() {
        return loadPlanInstanceRunParameters;
    }
    
    /**
     * Load plan instance run entity ID class 
     * 
     */
    public static class OdiLoadPlanInstanceRunId implements Serializable {

        private Number loadPlanInstance;

        private Long runCount;

        /**
         * @return the loadPlanInstance
         */
        public Number getLoadPlanInstance() {
            return loadPlanInstance;
        }

        /**
         * @return the runCount
         */
        public Long getRunCount() {
            return runCount;
        }

        private OdiLoadPlanInstanceRunId() {
            // nothing to do
        }

        /**
         * Constructor for load plan instance run id.
         * 
         * @param pLoadPlanInstance The load plan instance
         * @param pRunCount The run count
         */
        public OdiLoadPlanInstanceRunId(Number pLoadPlanInstance, Long pRunCount) {
            this.loadPlanInstance = pLoadPlanInstance;
            // Unboxes then reboxes the run count, so a null pRunCount throws NullPointerException
            // here.
            this.runCount = pRunCount.longValue();
        }

        /**
         * Uses the same two fields as equals, so equal ids always hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((loadPlanInstance == null) ? 0 : loadPlanInstance.hashCode());
            result = prime * result + ((runCount == null) ? 0 : runCount.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            OdiLoadPlanInstanceRunId other = (OdiLoadPlanInstanceRunId) obj;
            // Number.equals also compares the runtime class, so an Integer and a Long holding the
            // same value are not equal.
            if (loadPlanInstance == null) {
                if (other.loadPlanInstance != null) {
                    return false;
                }
            } else if (!loadPlanInstance.equals(other.loadPlanInstance)) {
                return false;
            }
            if (runCount == null) {
                if (other.runCount != null) {
                    return false;
                }
            } else if (!runCount.equals(other.runCount)) {
                return false;
            }
            return true;
        }

    }

}
