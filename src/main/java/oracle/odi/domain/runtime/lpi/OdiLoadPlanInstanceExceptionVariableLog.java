package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p>OdiLoadPlanInstanceExceptionVariableLog represents a Log entry for a variable of a Load Plan Instance Exception Step Log.</p>
 * 
 * The variable value is kept as a string; if it is not set, the long value
 * <code>variableLongValue</code> is used instead.
 */
public class OdiLoadPlanInstanceExceptionVariableLog extends AbstractRepositoryEntity implements OdiLoadPlanInstanceBaseLog {
    /**
     * Log of one variable in an exception step run; its value is a short or long string.
     */
    private Date startTime;
    private Date endTime;
    private Number duration;
    private OdiLoadPlanInstanceRun.Status status;
    private String errorMessage;
    private String returnCode;
    private String generatedSqlText;
    private ValueHolderInterface instanceStepVariable = new ValueHolder();
    private ValueHolderInterface instanceExceptionLog = new ValueHolder();
    private String variableValue;
    private String variableLongValue;

	public Serializable getInternalId() {
		return null;
	}

	/**
	 * @see oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceBaseLog#getStartTime()
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @see oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceBaseLog#getEndTime()
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @see oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceBaseLog#getDuration()
	 */
	public Number getDuration() {
		return duration;
	}

	/**
	 * @see oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceBaseLog#getStatus()
	 */
	public OdiLoadPlanInstanceRun.Status getStatus() {
		return status;
	}

	/**
	 * @see oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceBaseLog#getErrorMessage()
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @see oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceBaseLog#getReturnCode()
	 */
	public String getReturnCode() {
        return returnCode;
	}

	/**
	 * @return the SQL text of the load plan instance variable of the step variable
	 */
	public String getGeneratedSqlText() {
        // This reads the SQL of the variable definition, not the stored generatedSqlText field.
        return getInstanceStepVariable().getLoadPlanInstanceVariable().getSqlText();
	}

	/**
     * @return the instanceStepVariable
     */
    protected OdiLoadPlanInstanceStepVariable getInstanceStepVariable() {
        return (OdiLoadPlanInstanceStepVariable) instanceStepVariable.getValue();
    }
    
    /**
     * @return the value
     */
    public String getValue() {
        // The short value comes first; the long value is only used when the short one is null, so
        // both null gives null.
        if (variableValue == null) {
            return variableLongValue;
        } else {
            return variableValue;
        }
    }
    
    /**
     * @return the instanceExceptionLog
     */
    protected OdiLoadPlanInstanceExceptionLog getInstanceStepLog() {
        return (OdiLoadPlanInstanceExceptionLog) instanceExceptionLog.getValue();
    }

	public IRepositoryEntity getSecurityContainer() {
        return this;
	}
}
