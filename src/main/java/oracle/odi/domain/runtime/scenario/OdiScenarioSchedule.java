package oracle.odi.domain.runtime.scenario;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.scheduling.OdiJobStartupParam;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;
import oracle.odi.domain.runtime.scheduling.Recurrence;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.util.Assert;

/**
 * Scenario schedule that is associated with an {@link oracle.odi.domain.runtime.scenario.OdiScenario
 * OdiScenario}.
 *
 */
public final class OdiScenarioSchedule extends OdiSchedule {
	// ~ Instance fields
	// -----------------------------------------------------------------------------------------------

	private OdiScenario scenario;

    // ~ Constructors
    // ----------------------------------------------------------------------------------------------------

	/**
	 * Constructor used by TopLink.
	 */
	private OdiScenarioSchedule() {
	}

	/**
	 * Creates an <code>OdiScenarioSchedule</code> with an on-agent-startup recurrence.
	 *
	 * @param pScenario parent scenario.
	 * @param pContextCode context code.
	 * @param pLogicalAgentName logical agent name.
	 */
	public OdiScenarioSchedule(final OdiScenario pScenario, final String pContextCode, final String pLogicalAgentName) {
	    // Uses the on-agent-startup recurrence as the default, and goes through the full
	    // constructor so the scenario check and the default execution mode still apply.
	    this(pScenario, pContextCode, pLogicalAgentName, Recurrence.createOnAgentStartupRecurrence());

	}

    /**
     * Creates an <code>OdiScenarioSchedule</code> with the given recurrence.
     *
     * @param pScenario parent scenario.
     * @param pContextCode context code.
     * @param pLogicalAgentName logical agent name.
     * @param pRecurrence the recurrence to be used.
     */
	public OdiScenarioSchedule(final OdiScenario pScenario, final String pContextCode, final String pLogicalAgentName,
			final Recurrence pRecurrence) {
		// The superclass is built before the scenario is checked, so a null scenario fails only
		// after the parent constructor has run.
		super(pContextCode, pLogicalAgentName, pRecurrence);

		Assert.notNull(pScenario, "Scenario");
		scenario = pScenario;

        // Every new schedule starts in STANDARD_MODE_5. The call goes through the overridden
        // setter, so its null check runs as well.
        setExecutionMode(ExecutionMode.STANDARD_MODE_5);
	}

	// ~ Public methods
	// ---------------------------------------------------------------------------------------------------

	// ~ Methods inherited from OdiSchedule
	// -----------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	public IRepositoryEntity getSecurityContainer() {
		return getScenario();
	}

	/**
	 * Retrieves the scenario associated with this OdiScenarioSchedule.
	 *
	 * @return scenario
	 */
	public OdiScenario getScenario() {
		return scenario;
	}

	/**
	 * Sets the execution mode for this schedule. The execution mode must not be null.
	 *
	 * @param pExecutionMode the execution mode
	 */
	public void setExecutionMode(ExecutionMode pExecutionMode) {
		// This blocks a null mode that the superclass setter would otherwise accept.
		Assert.notNull(pExecutionMode);

		super.setExecutionMode(pExecutionMode);
	}

	/**
	 * Creates a job startup parameter for a scenario variable.
	 * <p>
	 * Note:
	 * <ol>
	 * <li>The variable provided must belong to the scenario schedule's parent scenario.</li>
	 * </ol>
	 */
	public OdiJobStartupParam createJobStartupParam(final OdiScenarioVariable pVariable, final Object pValue) {
		Assert.notNull(pVariable);
		// Variables from another scenario are rejected. This uses equals on the parent scenario,
		// not identity.
		Assert.isTrue(getScenario().equals(pVariable.getScenario()), Messages.ERR_RUNTIME_WRONG_VARIABLE_PARENT,
				new Object[] { "Scenario" });

		// Only the variable's name and type are passed on, so the resulting parameter keeps no
		// link to the variable object.
		return super.createJobStartupParam(pVariable.getName(), pVariable.getType(), pValue);
	}
}
