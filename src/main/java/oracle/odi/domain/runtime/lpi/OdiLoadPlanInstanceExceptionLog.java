package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p>OdiLoadPlanInstanceExceptionLog represents an Exception Step Log definition a load plan Run.</p>
 */
public class OdiLoadPlanInstanceExceptionLog extends AbstractRepositoryEntity implements OdiLoadPlanInstanceSessionLog {

	private ValueHolderInterface loadPlanInstanceStepLog = new ValueHolder();
	private ValueHolderInterface loadPlanInstanceException = new ValueHolder();
	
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

	/**
	 * List of StepVariableLog which overrides variables.
	 */
	private List<OdiLoadPlanInstanceExceptionVariableLog> variableLogs = new ArrayList<OdiLoadPlanInstanceExceptionVariableLog>();
	
	protected OdiLoadPlanInstanceExceptionLog() {
	}

    /**
	 * Returns the linked Step Log object given a certain InstanceRun as a
	 * restriction. The object is null if it does not exist or not been already
	 * instantiated.
	 * 
	 * @param step
	 *            LoadPlan Instance step
	 * @return OdiLoadPlanInstanceStepLog
	 */
	public OdiLoadPlanInstanceStepLog getLog(OdiLoadPlanInstanceStep step){
		// The step log is resolved in the same run as this exception log, so results from other
		// runs are never mixed in.
		OdiLoadPlanInstanceRun instanceRun = getLoadPlanInstanceStepLog().getInstanceRun();
		return step.getLog(instanceRun);
	}

	public Serializable getInternalId() {
		return null;
	}

	/**
     * @return the loadPlanInstanceStepLog
     */
	protected OdiLoadPlanInstanceStepLog getLoadPlanInstanceStepLog() {
        return (OdiLoadPlanInstanceStepLog) loadPlanInstanceStepLog.getValue();
	}

	/**
	 * @return the sessionId
	 */
	public Number getSessionId() {
		return sessionId;
	}

	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @return the duration
	 */
	public Number getDuration() {
		return duration;
	}

	/**
	 * @return the status
	 */
	public OdiLoadPlanInstanceRun.Status getStatus() {
		return status;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the return code
	 */
	public String getReturnCode() {
        return returnCode;
	}

	/**
	 * @return the recordCount
	 */
	public Number getRecordCount() {
		return recordCount;
	}

	/**
	 * @return the insertCount
	 */
	public Number getInsertCount() {
		return insertCount;
	}

	/**
	 * @return the updateCount
	 */
	public Number getUpdateCount() {
		return updateCount;
	}

	/**
	 * @return the deleteCount
	 */
	public Number getDeleteCount() {
		return deleteCount;
	}

	/**
	 * @return the errorCount
	 */
	public Number getErrorCount() {
		return errorCount;
	}

	/**
	 * Gets the executed session keywords.
	 * 
	 * @return The executed session keywords.
	 */
	public String getExecutedKeywords() {
		return executedSessKeywords;
	}

	/**
     * @return the loadPlanInstanceException
     */
    protected OdiLoadPlanInstanceElement getLoadPlanInstanceException() {
        return (OdiLoadPlanInstanceElement) loadPlanInstanceException.getValue();
    }

    /**
     * Finds the StepVariableLog object for the exception StepLog that 
     * overrides a variable.
     * @param variable
     * @return the matching variable log, or <code>null</code>
     */
    public OdiLoadPlanInstanceExceptionVariableLog getExceptionVariableLog(OdiLoadPlanInstanceVariable variable){
    	for (OdiLoadPlanInstanceExceptionVariableLog exVarLog : variableLogs) {
			// Matches by identity, so the variable must be the same instance that the step
			// variable refers to.
			if (exVarLog.getInstanceStepVariable().getLoadPlanInstanceVariable() == variable) {
				return exVarLog;
			}
		}
    	return null;
    }
    
    /**
     * Returns the last overridden value for a given Variable, in the context
     * of the current StepLog 
     * @param variable
     * @return Last value overridden for a given variable in the context of this step
     */
    public String getLastOverridenVariableValue(OdiLoadPlanInstanceVariable variable) {
    	//Get the needed objects
    	OdiLoadPlanInstanceStepLog  baseStepLog         = getLoadPlanInstanceStepLog();
    	OdiLoadPlanInstanceStep     baseStep            = baseStepLog.getLoadPlanInstanceStep();
		OdiLoadPlanInstanceRun      baseRun             = baseStepLog.getInstanceRun();
		// The walk starts at the exception definition and climbs toward the plan root.
		OdiLoadPlanInstanceElement  element             = getLoadPlanInstanceException();

		//while element is not the root of the plan instance
		//and no override variable value is found keep looping
		while (element != null) {

			//if element is a step loop in to and check for an exception log 
			if (element instanceof OdiLoadPlanInstanceStep) {
				OdiLoadPlanInstanceStep loadPlanInstanceStep = (OdiLoadPlanInstanceStep) element;
				// An exception log of an enclosing step, for the same base step and run, can hold
				// an override; the nearest one wins.
				OdiLoadPlanInstanceExceptionLog exceptionStepLogAboveInTheTree = 
					baseRun.getLogForExceptionStep(baseStep, loadPlanInstanceStep);
				
	    		if (exceptionStepLogAboveInTheTree != null) {
	    			
					OdiLoadPlanInstanceExceptionVariableLog variableLogAboveInTheTree = 
						exceptionStepLogAboveInTheTree.getExceptionVariableLog(variable);
					if (variableLogAboveInTheTree != null) {
						return variableLogAboveInTheTree.getValue();
					}
	    		}
	    		// Climb one level; a null parent ends the loop.
	    		element = loadPlanInstanceStep.getParentLoadPlanInstanceElement();
			} else if (element instanceof OdiLoadPlanInstanceCaseCondition) {
				// Case branches hold no overrides and are only passed through.
				element = ((OdiLoadPlanInstanceCaseCondition)element).getParentElement();
			} else if (element instanceof OdiLoadPlanInstanceException) {
				//Found exception on the tree so no override has been found
				//let's get the variable log from the table step log
				OdiLoadPlanInstanceVariableLog variableLog = 
					baseStepLog.getLastOverridenVariableLog(variable);
				if (variableLog != null) {
					return variableLog.getValue();
				} else {
					// Clearing element is the only way out of this branch, or the loop would
					// repeat forever.
					element = null;
				}
			}
		}
		// No override was found anywhere up the tree.
		return null;
    }
    
	public IRepositoryEntity getSecurityContainer() {
        return this;
	}
}
