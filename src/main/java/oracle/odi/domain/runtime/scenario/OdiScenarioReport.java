package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.support.AbstractRepositoryEntity;

/**
 * Scenario report persistent entity.
 *
 * This class represents the scenario report entity as saved in the ODI repository.
 *
 * OdiScenarioReport are identified through their Scenario and Scenario Execution Number.
 *
 */
public final class OdiScenarioReport extends AbstractRepositoryEntity {
	// ~ Static fields/initializers
	// --------------------------------------------------------------------------

	/**
	 * Comparator that orders the OdiStepReport by execution order, start time, execution count and step number.
	 */
	private static final Comparator<OdiStepReport> BY_STEP_EXEC_ORDER_STEP_REPORT_COMPARATOR = new Comparator<OdiStepReport>() {
		// compare based on the execution order, if available, then on the start time, the execution count and the step number
		public int compare(final OdiStepReport pStepReport1, final OdiStepReport pStepReport2) {

			// A negative execution order counts as unset, so the order is only compared when both
			// reports have one. Otherwise the comparison falls through to start time.
			if (pStepReport1.getExecutionOrder() >= 0 && pStepReport2.getExecutionOrder() >= 0) {
				return pStepReport1.getExecutionOrder() - pStepReport2.getExecutionOrder();
			}

			// The start time decides only when both times are present and they differ. A null or
			// equal time falls through to the execution count.
			if (pStepReport1.getStepStartTime() != null
					&& pStepReport2.getStepStartTime() != null && pStepReport1.getStepStartTime() .compareTo(pStepReport2.getStepStartTime()) != 0) {
				return pStepReport1.getStepStartTime() .compareTo(pStepReport2.getStepStartTime());
			}

			// Integer subtraction is used as the sign, so the difference must stay within int
			// range. Counts far apart with opposite signs would overflow and invert the result.
			if (pStepReport1.getStepExecutionCount() - pStepReport2.getStepExecutionCount() != 0) {
				return pStepReport1.getStepExecutionCount() - pStepReport2.getStepExecutionCount();
			}

			// The step number is the last tie-breaker. Two reports that are equal on every earlier
			// key keep their relative order, because Collections.sort is stable.
			return pStepReport1.getStepNumber() - pStepReport2.getStepNumber();

		}
	};

	// ~ Instance fields
	// -----------------------------------------------------------------------------------------------

	private long scenarioExecutionNumber;

	private OdiScenario scenario;

	private String agentName;

	private String contextCode;

	private Date sessionStartTime;

	private Date sessionEndTime;

	private Integer sessionDuration;

	private String sessionReturnCode;

	private Status sessionStatus;

	private String sessionErrorMessage;

	private Integer sessionInsertCount;

	private Integer sessionDeleteCount;

	private Integer sessionUpdateCount;

	private Integer sessionErrorCount;
	
	private Integer sessionRowCount;

	/**
	 * The list is initialised empty, but getStepReports still tolerates null because the
	 * persistence layer may replace this field.
	 */
	private List<OdiStepReport> stepReports = new ArrayList<OdiStepReport>();

	// ~ Constructors
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Constructor used by TopLink.
	 */
	private OdiScenarioReport() {
	}

	// ~ Public methods
	// ---------------------------------------------------------------------------------------------------

    /**
     * Retrieves the agentName associated with this OdiScenarioReport.
     *
     * @return agentName
     */
	public String getAgentName() {
		return agentName;
	}

    /**
     * Retrieves the contextCode associated with this OdiScenarioReport.
     *
     * @return contextCode
     */
	public String getContextCode() {
		return contextCode;
	}

    /**
     * Retrieves the sessionStartTime associated with this OdiScenarioReport.
     *
     * @return sessionStartTime
     */
	public Date getSessionStartTime() {
		return sessionStartTime;
	}

    /**
     * Retrieves the sessionEndTime associated with this OdiScenarioReport.
     *
     * @return sessionEndTime
     */
	public Date getSessionEndTime() {
		return sessionEndTime;
	}

    /**
     * Retrieves the sessionDuration associated with this OdiScenarioReport.
     *
     * @return sessionDuration
     */
	public Integer getSessionDuration() {
		return sessionDuration;
	}

    /**
     * Retrieves the sessionReturnCode associated with this OdiScenarioReport.
     *
     * @return sessionReturnCode
     */
	public String getSessionReturnCode() {
		return sessionReturnCode;
	}

    /**
     * Retrieves the sessionStatus associated with this OdiScenarioReport.
     *
     * @return sessionStatus
     */
	public Status getSessionStatus() {
		return sessionStatus;
	}

    /**
     * Retrieves the sessionErrorMessage associated with this OdiScenarioReport.
     *
     * @return sessionErrorMessage
     */
	public String getSessionErrorMessage() {
		return sessionErrorMessage;
	}

    /**
     * Retrieves the sessionInsertCount associated with this OdiScenarioReport.
     *
     * @return sessionInsertCount
     */
	public Integer getSessionInsertCount() {
		return sessionInsertCount;
	}
	
    /**
     * Retrieves the sessionDeleteCount associated with this OdiScenarioReport.
     *
     * @return sessionDeleteCount
     */
	public Integer getSessionDeleteCount() {
		return sessionDeleteCount;
	}
	
    /**
     * Retrieves the sessionUpdateCount associated with this OdiScenarioReport.
     *
     * @return sessionUpdateCount
     */
	public Integer getSessionUpdateCount() {
		return sessionUpdateCount;
	}

    /**
     * Retrieves the sessionErrorCount associated with this OdiScenarioReport.
     *
     * @return sessionErrorCount
     */
	public Integer getSessionErrorCount() {
		return sessionErrorCount;
	}

    /**
     * Retrieves the sessionRowCount associated with this OdiScenarioReport.
     *
     * @return sessionRowCount
     */
	public Integer getSessionRowCount() {
		return sessionRowCount;
	}

	/**
	 * Retrieves the scenarioExecutionNumber associated with this OdiScenarioReport.
	 *
	 * @return scenarioExecutionNumber
	 */
	public int getScenarioExecutionNumber() {
		// This narrows the long to int, so an execution number above Integer.MAX_VALUE wraps.
		// Callers that need the exact value use getScenarioExecutionNumberLong.
		return (int) scenarioExecutionNumber;
	}

	/**
	 * Retrieves the scenarioExecutionNumber associated with this OdiScenarioReport.
	 *
	 * @return scenarioExecutionNumber
	 */
	public long getScenarioExecutionNumberLong() {
		return scenarioExecutionNumber;
	}

	// ~ Methods inherited from AbstractRepositoryEntity
	// ---------------------------------------------------------------

	/** {@inheritDoc} */
	public IRepositoryEntity getSecurityContainer() {
		// use the parent scenario as a security container
		return scenario;
	}

	/**
	 * Returns the step reports of this scenario report in a read-only list.
	 * <p>The reports are sorted by their execution order when both have one, otherwise by start time, then by
	 * execution count, then by step number.
	 *
	 * @return the sorted step reports
	 */
	public List<OdiStepReport> getStepReports() {
		// The sort works on a copy so that the persisted list keeps its stored order. A null list
		// yields an empty result.
		final ArrayList<OdiStepReport> result = new ArrayList<OdiStepReport>();
		if (stepReports != null) {
			result.addAll(stepReports);
		}

		Collections.sort(result, BY_STEP_EXEC_ORDER_STEP_REPORT_COMPARATOR);

		// Callers get a read-only view of a fresh list, so changes to it can never reach the
		// entity's own collection.
		return Collections.unmodifiableList(result);
	}

	/** {@inheritDoc} */
	public Serializable getInternalId() {
		// This throws if scenario is null, because the scenario is dereferenced here. An unsaved
		// scenario with no id yields a null internal id.
		if (scenario.getScenarioId() != null) {
			// The id is the pair (scenario id, execution number), in that order.
			return new Serializable[] { scenario.getScenarioId(), scenarioExecutionNumber };
		} else {
			return null;
		}
	}
}
