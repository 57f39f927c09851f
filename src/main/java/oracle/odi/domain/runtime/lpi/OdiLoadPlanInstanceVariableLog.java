/*
 * Holds the execution log of one load plan variable: its timing, status, error text, return code
 * and captured value, exposed through the base log interface. The linked step variable and step
 * log sit in lazy value holders and are read by casting whatever the holder returns. The generated
 * SQL text is reached through the step variable's load plan instance variable. The value reader
 * prefers the short value and falls back to the long one.
 */
package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p>
 * Represents the execution log of a load plan variable.
 * </p>
 */
public class OdiLoadPlanInstanceVariableLog extends AbstractRepositoryEntity
		implements OdiLoadPlanInstanceBaseLog {

	private Date startTime;

	private Date endTime;

	private Number duration;

	private OdiLoadPlanInstanceRun.Status status;

	private String errorMessage;

	private String returnCode;

	private String generatedSqlText;

	/**
	 * Lazy holder for the step variable; getGeneratedSqlText depends on it holding a value.
	 */
	private ValueHolderInterface instanceStepVariable = new ValueHolder();

	private ValueHolderInterface instanceStepLog = new ValueHolder();

	private String variableValue;

	private String variableLongValue;

	/**
	 * Returns null, so this entity exposes no internal id through this method.
	 */
	@Override
	public Serializable getInternalId() {
		return null;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	@Override
	public Number getDuration() {
		return duration;
	}

	@Override
	public OdiLoadPlanInstanceRun.Status getStatus() {
		return status;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String getReturnCode() {
		return returnCode;
	}

	public String getGeneratedSqlText() {
		// Walks step variable, then its load plan instance variable, and returns that object's SQL
		// text.
		return this.getInstanceStepVariable()
						.getLoadPlanInstanceVariable().getSqlText();
	}

	protected OdiLoadPlanInstanceStepVariable getInstanceStepVariable() {
		return (OdiLoadPlanInstanceStepVariable) this.instanceStepVariable
				.getValue();
	}

	public String getValue() {
		// A null short value means the value, if any, sits in the long value; with both null the
		// result is null. Short "42" is returned even when a long value is also set.
		if (this.variableValue == null) {
			return this.variableLongValue;
		}
		return this.variableValue;
	}

	protected OdiLoadPlanInstanceStepLog getInstanceStepLog() {
		return (OdiLoadPlanInstanceStepLog) this.instanceStepLog.getValue();
	}

	@Override
	public IRepositoryEntity getSecurityContainer() {
		// The log is its own security container rather than delegating to a parent.
		return this;
	}
}
