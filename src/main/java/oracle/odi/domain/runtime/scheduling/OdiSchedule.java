package oracle.odi.domain.runtime.scheduling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.runtime.scheduling.RecurrenceAttributes.DayOfWeek;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

/**
 * Domain : a schedule of a job (a scenario or a load plan) run by an agent, table SNP_PLAN_AGENT.
 */
public abstract class OdiSchedule extends AbstractOdiEntity implements IWorkRuntimeOdiEntity {

	private Number scheduleId;
	private String name;
	private String contextCode;
	private String logicalAgentName;
	/**
	 * New schedules start active.
	 */
	private ScheduleStatus status = ScheduleStatus.ACTIVE;
	private ExecutionMode executionMode;
	private Recurrence recurrence;
	/** The job runs once per occurrence unless told otherwise; the mapping stores no null repetition. */
	private Repetition repetition = new Repetition(1, null, null);
	private Period maxRunDuration;
	private ExplicitDate activeFromDate;
	private ExplicitDate activeToDate;
	private TimeRange dailyActivationTimeRange;
	private DayOfWeek[] excludedDaysOfWeek;
	private String excludedMonthDaysPattern;
	private int attemptNbOnFailure;
	/**
	 * Filled only through createJobStartupParam, and handed out read-only.
	 */
	private Collection<OdiJobStartupParam> startupParams = new ArrayList<OdiJobStartupParam>();

	/**
	 * Constructor - For EntityMapper use only.
	 */
	protected OdiSchedule() {
	}

	/**
	 * Creates a schedule.
	 * @param pContextCode code of the context of execution
	 * @param pLogicalAgentName name of the logical agent that runs the job
	 * @param pRecurrence when the job is run
	 */
	protected OdiSchedule(String pContextCode, String pLogicalAgentName, Recurrence pRecurrence) {
		// Context code, agent name and recurrence are required. The name and all other fields are
		// left unset here.
		Assert.hasText(pContextCode, "pContextCode");
		Assert.hasText(pLogicalAgentName, "pLogicalAgentName");
		Assert.notNull(pRecurrence, "pRecurrence");
		this.contextCode = pContextCode;
		this.logicalAgentName = pLogicalAgentName;
		this.recurrence = pRecurrence;
	}

	public Number getScheduleId() {
		return scheduleId;
	}

	@Override
	public Serializable getInternalId() {
		// Null while no schedule id is set.
		return getScheduleId();
	}

	@Override
	public String getName() {
		return name;
	}

	public String getContextCode() {
		return contextCode;
	}

	public String getLogicalAgentName() {
		return logicalAgentName;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public ExecutionMode getExecutionMode() {
		return executionMode;
	}

	public void setExecutionMode(ExecutionMode pExecutionMode) {
		this.executionMode = pExecutionMode;
	}

	public Collection<OdiJobStartupParam> getStartupParams() {
		// A read-only view, so params added later still show through it.
		return Collections.unmodifiableCollection(startupParams);
	}

	/**
	 * Adds the value a variable takes when the job starts.
	 * @param pName name of the variable
	 * @param pType type of the variable
	 * @param pValue value of the variable
	 * @return the new startup parameter
	 */
	protected OdiJobStartupParam createJobStartupParam(String pName, VariableType pType, Object pValue) {
		// The name must have text, while the type and value may be null. The name is not checked
		// against params already added.
		Assert.hasText(pName, "pName");
		// The param keeps this schedule as its owner, which its internal id and security container
		// both rely on.
		OdiJobStartupParam param = new OdiJobStartupParam(this, pName, pType, pValue);
		startupParams.add(param);
		return param;
	}
}
