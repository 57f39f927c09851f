package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeStep;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.VariableOperator;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A scenario step.
 *
 */
public class OdiScenarioStep extends AbstractRuntimeStep implements IExecutableStep {
	// ~ Instance fields
	// --------------------------------------------------------------------------------------------------

	/** Parent scenario. */
	// cyclic reference to the scenario
	private ValueHolderInterface scenario = new ValueHolder();

	// cyclic reference to the scenario task
	private Collection<OdiScenarioTask> scenarioTasks = new ArrayList<OdiScenarioTask>();
	
    /**
     * This field is held here rather than in AbstractRuntimeStep, and getJagentLogicalSchemaName
     * returns it directly.
     */
    private String jagentLogicalSchemaName;

    // ~ Constructors
	// ---------------------------------------------------------------------------------------------

	/**
	 * Constructor used by TopLink.
	 */
	private OdiScenarioStep() {
	}

	/**
	 * Constructs a step with the given number, name and type.
	 * 
	 * @param pStepNumber the new step number
	 * @param pName The step's name
	 * @param pType the new step type
	 */
	public OdiScenarioStep(int pStepNumber, String pName, StepType pType) {
		// The field is assigned directly, and no other method shown here changes it. The step
		// number is part of the internal id together with the scenario id.
		stepNumber = pStepNumber;
		// Going through setName makes the constructor reject a null or blank name.
		setName(pName);
		setType(pType);
	}

	// ~ Public methods
	// ---------------------------------------------------------------------------------------------------

    /**
     * Retrieves the scenario associated with this OdiStep.
     *
     * @return scenario
     */
	public OdiScenario getScenario() {
		// Reading the holder may trigger a lazy load of the scenario through the persistence
		// layer.
		return (OdiScenario) ValueHolderHelper.getValue(scenario);
	}

	/**
	 * Sets the scenario of this OdiStep.
	 * 
	 * @param pScenario The parent scenario of the step
	 */
	void setScenario(OdiScenario pScenario) {
		scenario.setValue(pScenario);
	}

	/**
	 * Retrieves the nextStepAfterSuccess associated with this OdiScenarioStep.
	 * 
	 * @return nextStepAfterSuccess (step executed after success)
	 */
	public OdiScenarioStep getNextStepAfterSuccess() {
		return (OdiScenarioStep) ValueHolderHelper.getValue(nextStepAfterSuccess);
	}

	/**
	 * Retrieves the nextStepAfterFailure associated with this OdiScenarioStep.
	 * 
	 * @return nextStepAfterFailure (step executed after failure)
	 */
	public OdiScenarioStep getNextStepAfterFailure() {
		return (OdiScenarioStep) ValueHolderHelper.getValue(nextStepAfterFailure);
	}

	/**
	 * Retrieves the collection of scenario tasks of this step associated with this OdiScenarioStep.
	 * 
	 * @return scenarioTasks
	 */
	public Collection<OdiScenarioTask> getScenarioTasks() {
		// use a comparator to sort the delivered list according to the tasks' sort order
		Comparator<OdiScenarioTask> BY_ORDER_COMPARATOR = new Comparator<OdiScenarioTask>() {
			public int compare(OdiScenarioTask o1, OdiScenarioTask o2) {
				// Integer subtraction gives the sign here, which is only correct while order
				// values are not so far apart that the difference overflows int.
				return o1.getOrder() - o2.getOrder();
			}
		};
		// The stored collection is copied on every call and left unsorted. Each call returns a new
		// read-only list sorted by order.
		List<OdiScenarioTask> tasks = new ArrayList<OdiScenarioTask>(scenarioTasks);
		Collections.sort(tasks, BY_ORDER_COMPARATOR);
		return Collections.unmodifiableList(tasks);
	}

	/**
	 * Add a scenario task.
	 * 
	 * @param pScenarioTask the new scenario task
	 */
	public void addScenarioTask(OdiScenarioTask pScenarioTask) {
		Assert.notNull(pScenarioTask, "pScenarioTask");
		// A task that already has a step is rejected rather than moved. This keeps each task owned
		// by exactly one step.
		Assert.isTrue(pScenarioTask.getScenarioStep() == null, Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "ScenarioTask", "ScenarioStep" });
		
		// The back-reference is set before the task is added. A failing assertion above leaves
		// both sides unchanged.
		pScenarioTask.setScenarioStep(this);
		scenarioTasks.add(pScenarioTask);
	}

	/**
	 * Set the name for this scenario step.
	 * 
	 * @param pName the new name
	 */
	public void setName(final String pName) {
		// hasText rejects a null or empty name, and also one made only of whitespace.
		Assert.hasText(pName, "StepName");

		name = pName;
	}

	/**
	 * Sets the type of this scenario step.
	 * 
	 * @param pType The new step type
	 */
	public void setType(final StepType pType) {
		type = pType;
	}

	/**
	 * Sets the context code for this scenario step.
	 * 
	 * @param pStepContextCode The new context code
	 */
	public void setStepContextCode(final String pStepContextCode) {
		contextCode = pStepContextCode;
	}

	/**
	 * Sets the variable name attached to this step.
	 * 
	 * @param pVariableName The new variable's name
	 */
	public void setVariableName(String pVariableName) {
		variableName = pVariableName;
	}

	/**
	 * Sets the variable operator of this step.
	 * 
	 * @param pVariableOperator The new variable operator
	 */
	public void setVariableOperator(VariableOperator pVariableOperator) {
		variableOperator = pVariableOperator;
	}

	/**
	 * Sets the variable increment of this step.
	 * 
	 * @param pVariableIncrement The new variable increment
	 */
	public void setVariableIncrement(Number pVariableIncrement) {
		variableIncrement = pVariableIncrement;
	}

	/**
	 * Sets the variable value of this step.
	 * 
	 * @param pVariableValue The new variable value
	 */
	public void setVariableValue(String pVariableValue) {
		variableValue = pVariableValue;
	}

	/**
	 * Sets the next step after success.
	 * 
	 * @param pNextStepAfterSuccess the next step that will be executed
	 */
	public void setNextStepAfterSuccess(OdiScenarioStep pNextStepAfterSuccess) {
		// A null argument clears both the stored number and the referenced step, so the link is
		// removed entirely rather than left half set.
		if (pNextStepAfterSuccess == null) {
			nextStepAfterSuccessNumber = null;
			// The holder is replaced by an empty one, so a later non-null call can set a new step.
			nextStepAfterSuccess = new ValueHolder();
			return;
		}
		// Both steps must share an equal scenario. This calls getScenario on this step, so a step
		// that is not yet attached to a scenario fails here.
		Assert.isTrue(getScenario().equals(pNextStepAfterSuccess.getScenario()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "OdiScenarioStep", "OdiScenario" });
		// The number is stored next to the object reference so the link can be resolved by step
		// number as well.
		nextStepAfterSuccessNumber = pNextStepAfterSuccess.getStepNumber();
		nextStepAfterSuccess.setValue(pNextStepAfterSuccess);
	}

	/**
	 * Sets the exit code matched with the success of the step.
	 * 
	 * @param pOkExitCode The exit code matched with the success of the step
	 */
	public void setOkExitCode(String pOkExitCode) {
		okExitCode = pOkExitCode;
	}

	/**
	 * Sets the next step after failure.
	 * 
	 * @param pNextStepAfterFailure the next step that will be executed in case of failure
	 */
	public void setNextStepAfterFailure(OdiScenarioStep pNextStepAfterFailure) {
		// Same clearing rule as the success link. The number and the holder are both reset.
		if (pNextStepAfterFailure == null) {
			nextStepAfterFailureNumber = null;
			nextStepAfterFailure = new ValueHolder();
			return;
		}
		// The target step must belong to the same scenario as this step.
		Assert.isTrue(getScenario().equals(pNextStepAfterFailure.getScenario()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "OdiScenarioStep", "OdiScenario" });
		nextStepAfterFailureNumber = pNextStepAfterFailure.getStepNumber();
		nextStepAfterFailure.setValue(pNextStepAfterFailure);
	}

	/**
	 * Sets the exit code matched with the failure of the step.
	 * 
	 * @param pKoExitCode The exit code matched with the failure of the step
	 */
	public void setKoExitCode(String pKoExitCode) {
		koExitCode = pKoExitCode;
	}

	/**
	 * Sets whether the scenario exits when this step finishes with success.
	 * 
	 * @param pOkExit true if the step must exit the scenario when it finishes with success
	 */
	public void setOkExit(boolean pOkExit) {
		okExit = pOkExit;
	}

	/**
	 * Sets whether the scenario exits when this step finishes with failure.
	 * 
	 * @param pKoExit true if the step must exit the scenario when it finishes with failure
	 */
	public void setKoExit(boolean pKoExit) {
		koExit = pKoExit;
	}

	/**
	 * Sets the maximum number of retries on failure of this step.
	 * 
	 * @param pFailureRetryNumber the value of failure retries
	 */
	public void setFailureRetryNumber(int pFailureRetryNumber) {
		failureRetryNumber = pFailureRetryNumber;
	}

	/**
	 * Sets the delay between each retry in case of failure of this step.
	 * 
	 * @param pFailureRetryDelay the delay between each retry
	 */
	public void setFailureRetryDelay(int pFailureRetryDelay) {
		failureRetryDelay = pFailureRetryDelay;
	}

	/**
	 * Sets the maximum number of errors allowed for this step.
	 * 
	 * @param pMaxErrorCount maximum number of allowed errors
	 */
	public void setMaxErrorCount(final Integer pMaxErrorCount) {
		maxErrorCount = pMaxErrorCount;
	}

	/**
	 * Determines if the maxErrorCount attribute of this step is represented in percentage.
	 * 
	 * @param pMaxErrorCountAsPercentage true if the maximum number of errors must be represented as a percentage
	 */
	public void setMaxErrorCountAsPercentage(boolean pMaxErrorCountAsPercentage) {
		maxErrorCountAsPercentage = pMaxErrorCountAsPercentage;
	}

	/**
	 * Sets the logical schema name attached to this step.
	 * 
	 * @param pTargetLogicalSchemaName The target's logical schema name
	 */
	public void setTargetLogicalSchemaName(String pTargetLogicalSchemaName) {
		targetLogicalSchemaName = pTargetLogicalSchemaName;
	}

	/**
	 * Sets the target model code for this step.
	 * 
	 * @param pTargetModelCode The new target model code of the step
	 */
	public void setTargetModelCode(String pTargetModelCode) {
		targetModelCode = pTargetModelCode;
	}

	/**
	 * Sets the target table name for this step.
	 * 
	 * @param pTargetTableName The new target table name of the step
	 */
	public void setTargetTableName(String pTargetTableName) {
		targetTableName = pTargetTableName;
	}

	/**
	 * Sets the target resource name for this step.
	 * 
	 * @param pTargetResourceName The new target resource name
	 */
	public void setTargetResourceName(String pTargetResourceName) {
		targetResourceName = pTargetResourceName;
	}

	/**
	 * Sets the forced context code for this step.
	 * 
	 * @param pForcedContextCode The forced context code
	 */
	public void setForcedContextCode(String pForcedContextCode) {
		forcedContextCode = pForcedContextCode;
	}

	/**
	 * Sets the log method for this step.
	 * 
	 * @param pLogMethod Log method to use
	 */
	public void setLogMethod(StepLoggingMethod pLogMethod) {
		logMethod = pLogMethod;
	}

	@Override
	public String getJagentLogicalSchemaName() {
		return jagentLogicalSchemaName;
	}

	/**
	 * <p>Setter for the field <code>jagentLogicalSchemaName</code>.</p>
	 *
	 * @param jagentLogicalSchemaName a {@link java.lang.String} object.
	 */
	public void setJagentLogicalSchemaName(String jagentLogicalSchemaName) {
		this.jagentLogicalSchemaName = jagentLogicalSchemaName;
	}

    /**
	 * Returns a structure that represents the internal ID of an <code>OdiScenarioStep</code>.
	 * 
	 * @return an object with the internal IDs of this <code>OdiScenarioStep</code>.
	 */
	public Serializable getInternalId() {
		// The scenario must be set, or this throws. A null scenario id is allowed, and equals
		// treats two null ids as equal.
		return new OdiScenarioStepId(getScenario().getScenarioId(), stepNumber);
	}

	/**
	 * {@inheritDoc}
	 */
	public IRepositoryEntity getSecurityContainer() {
		// Steps provide no security container of their own.
		return null;
	}

	/**
	 * Internal representation of the OdiScenarioStep id.
	 */
	private static class OdiScenarioStepId implements Serializable {
		// ~ Instance fields
		// --------------------------------------------------------------------------------------------------

		/** Scenario in which this step exist. */
		private Number scenarioId;

		/** Step number. */
		private int stepNumber;

		// ~ Constructors
		// ---------------------------------------------------------------------------------------------

		/**
		 * Creates an internal OdiScenarioStep Id.
		 * 
		 * @param pScenarioId id of the scenario that has this step
		 * @param pStepNumber step number
		 */
		private OdiScenarioStepId(final Number pScenarioId, final int pStepNumber) {
			scenarioId = pScenarioId;
			stepNumber = pStepNumber;
		}

		// ~ Methods overriden from Object
		// ---------------------------------------------------------------------------------------------

		/** {@inheritDoc} */
        @Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash combines the scenario id and the step number with prime 31, matching the
			// two fields that equals compares.
			result = prime * result + ((scenarioId == null) ? 0 : scenarioId.hashCode());
			result = prime * result + stepNumber;
			return result;
		}

		/** {@inheritDoc} */
        @Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class equality is used, so an instance of a subclass never equals this id.
			if (getClass() != obj.getClass())
				return false;
			OdiScenarioStepId other = (OdiScenarioStepId) obj;
			if (scenarioId == null) {
				if (other.scenarioId != null)
					return false;
			} else if (!scenarioId.equals(other.scenarioId))
				return false;
			if (stepNumber != other.stepNumber)
				return false;
			return true;
		}
	}

	/**
	 * {@inheritDoc}.
	 * <p>
	 * Creates a task whose source and target commands are not encrypted.
	 */
	public IStepTask createTask(final int taskIndex, final TaskType taskType, String taskName1, String taskName2,
			String taskName3, String sourceCommand, String targetCommand,
			OdiSessionTaskLog.IsolationLevel sourceIsolationLevel, OdiSessionTaskLog.IsolationLevel targetIsolationLevel) {

		// delegates to the relevant create method, without encryption.
		return createTask(taskIndex, taskType, taskName1, taskName2, taskName3, sourceCommand, false, null, null, targetCommand, false, null, null, sourceIsolationLevel, targetIsolationLevel);
	}
	
	/**
	 * Creates a step task under parent task.
	 * 
	 * @param taskIndex the new index of the new step task
	 * @param taskType the new type of the new step task
	 * @param parentTask the parentTask of the new task
	 * @param taskName1 the first name of the constructed step task
	 * @param taskName2 the second name of the constructed step task
	 * @param taskName3 the third name of the constructed step task
	 * @param pLineType the step task line type
	 * 
	 * @return a reference to the constructed step task
	 */
	public IStepTask createCompositeTask(int taskIndex, TaskType taskType, final IStepTask parentTask, String taskName1, String taskName2, String taskName3, IProcedureLine.LineType pLineType) {		
		OdiScenarioTask task = new OdiScenarioTask(taskIndex, taskType);
		task.setTaskName1(taskName1);
		task.setTaskName2(taskName2);
		task.setTaskName3(taskName3);
		task.setTaskType(pLineType);
		// The task is attached to this step before its parent is set. The cast requires the parent
		// task to be an OdiScenarioTask, otherwise a ClassCastException is thrown after the task
		// has already been added.
		addScenarioTask(task);
		task.setParentTask((OdiScenarioTask)parentTask);
        return task;
    }
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Note: For {@link oracle.odi.domain.runtime.scenario.OdiScenarioStep OdiScenarioStep} all tasks are OdiScenarioTask
	 */
	public List<IStepTask> getTasks() {
		final List<IStepTask> result = new ArrayList<IStepTask>();
		// The tasks come back sorted by order, because they go through getScenarioTasks.
		Collection<OdiScenarioTask> tasks = this.getScenarioTasks();
		for (OdiScenarioTask task : tasks)
			result.add(task);
		return result;
	}

	/**
	 * This function sets the cleanupOnError of this AbstractRuntimeStep to the parameter value
	 */
	public void setCleanupOnError(boolean pCleanupOnError) {
		cleanupOnError = pCleanupOnError;
	}
	
    public void removeTask(final IStepTask childTask) {
    	// Tasks of any other implementation are silently ignored.
    	if (childTask instanceof OdiScenarioTask) {
    		// Only the owning side is cleared here, while the child's own list stays as it was.
    		// The recursion below then walks that list and detaches each descendant from this
    		// step.
    		scenarioTasks.remove(childTask);
    		((OdiScenarioTask)childTask).setScenarioStep(null);
    		childTask.setParentTask(null);
    		// recursively remove all child nodes also
    		for (IStepTask grandChildTask : childTask.getChildStepTasks()) this.removeTask(grandChildTask);
    	}
    }


    /**
     * {@inheritDoc}.
     * <p>
     * Creates a task with the given commands, their encryption settings and isolation levels, and adds it to this
     * step.
     */
    public IStepTask createTask(final int taskIndex, final TaskType taskType, String taskName1, String taskName2,
            String taskName3, String sourceCommand, boolean isSrcCommandEncrypted, String srcCommandEncryptionKey, String srcCommandEncryptionKeyVector,
            String targetCommand, boolean isTrgCommandEncrypted, String trgCommandEncryptionKey, String trgCommandEncryptionKeyVector,
            OdiSessionTaskLog.IsolationLevel sourceIsolationLevel, OdiSessionTaskLog.IsolationLevel targetIsolationLevel) {

        final OdiScenarioTask task = new OdiScenarioTask(taskIndex, taskType);
        task.setTaskName1(taskName1);
        task.setTaskName2(taskName2);
        task.setTaskName3(taskName3);
        task.setSourceCommand(sourceCommand);
        task.setTargetCommand(targetCommand);
        task.setSourceIsolationLevel(sourceIsolationLevel);
        task.setTargetIsolationLevel(targetIsolationLevel);
        task.setSourceCommandEncrypted(isSrcCommandEncrypted);
        task.setSourceCommandEncryptionKey(srcCommandEncryptionKey);
        task.setSourceCommandEncryptionKeyVector(srcCommandEncryptionKeyVector);
        task.setTargetCommandEncrypted(isTrgCommandEncrypted);
        task.setTargetCommandEncryptionKey(trgCommandEncryptionKey);
        task.setTargetCommandEncryptionKeyVector(trgCommandEncryptionKeyVector);
        // The task is added only after all its fields are set. Adding it fails if the task already
        // belongs to a step, although a new task never does.
        addScenarioTask(task);
        
        return task;
    }

}
