/*
 * Models one step of a session blueprint. It holds the step settings kept in the runtime base
 * class, lazy links to the owning blueprint, to the steps that run after success or failure, and
 * to a breakpoint, and it owns a flat list of tasks. Tasks join that list only through
 * addSessionBlueprintTask, which both createTask overloads and createCompositeTask call, so each
 * stored task points back to this step. The next-step setters accept only steps of the same
 * blueprint, so setSessionBlueprint must be called on both steps first. getInternalId identifies
 * the step by its blueprint id plus its step number.
 */
package oracle.odi.domain.runtime.session.blueprint;

import java.io.Serializable;
import java.util.ArrayList;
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
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.VariableOperator;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiSessionBlueprintStep extends AbstractRuntimeStep implements
        IExecutableStep {

    /**
     * Lazy holder for the owning blueprint. Its setter is package-private, so only code in this
     * package can attach a step to a blueprint.
     */
    private ValueHolderInterface sessionBlueprint = new ValueHolder();

    /**
     * Kept in insertion order. getSessionBlueprintTasks sorts a copy by order, while getTasks
     * returns the list in insertion order.
     */
    private List<OdiSessionBlueprintTask> sessionBlueprintTasks =
            new ArrayList<OdiSessionBlueprintTask>();

    /**
     * Breakpoint holder. Unlike the other holders, getBreakpoint reads it directly instead of
     * through ValueHolderHelper.
     */
    protected ValueHolderInterface breakpoint = new ValueHolder();

    private String script;
    private String jagentLogicalSchemaName;

    /**
     * Private, so code outside this class must use the public constructor, whose setName call
     * rejects a blank name.
     */
    private OdiSessionBlueprintStep() {
        super();
    }

    public OdiSessionBlueprintStep(int pStepNumber, String pName,
            StepType pType) {
        // This class has no setter for stepNumber, so it is fixed here. It is part of
        // getInternalId, and the next-step setters copy it into the link numbers.
        this.stepNumber = pStepNumber;
        // Goes through the validating setter, so a null or blank name makes construction fail.
        this.setName(pName);
        this.setType(pType);
    }

    /**
     * The next-step setters and getInternalId call methods on this result, so they only work once
     * the blueprint is set.
     */
    public OdiSessionBlueprint getSessionBlueprint() {
        return (OdiSessionBlueprint) ValueHolderHelper
                .getValue(this.sessionBlueprint);
    }

    void setSessionBlueprint(OdiSessionBlueprint pSessionBlueprint) {
        this.sessionBlueprint.setValue(pSessionBlueprint);
    }

    /**
     * The holder is inherited. Here the cast holds because setNextStepAfterSuccess only accepts an
     * OdiSessionBlueprintStep.
     */
    public OdiSessionBlueprintStep getNextStepAfterSuccess() {
        return (OdiSessionBlueprintStep) ValueHolderHelper
                .getValue(this.nextStepAfterSuccess);
    }

    public OdiSessionBlueprintStep getNextStepAfterFailure() {
        return (OdiSessionBlueprintStep) ValueHolderHelper
                .getValue(this.nextStepAfterFailure);
    }

    /**
     * Sorts a copy, so the stored insertion order never changes. For example, tasks added with
     * orders 3, 1, 2 come back as 1, 2, 3. The returned view cannot be modified, so callers must
     * add through addSessionBlueprintTask.
     */
    public List<OdiSessionBlueprintTask> getSessionBlueprintTasks() {
        Comparator<OdiSessionBlueprintTask> byOrderComparator =
                new Comparator<OdiSessionBlueprintTask>() {

                    @Override
                    public int compare(OdiSessionBlueprintTask o1,
                            OdiSessionBlueprintTask o2) {
                        // A negative, zero or positive difference orders tasks by ascending order.
                        // Collections.sort is stable, so tasks with equal orders keep their
                        // insertion order.
                        return o1.getOrder() - o2.getOrder();
                    }
                };

        List<OdiSessionBlueprintTask> result =
                new ArrayList<OdiSessionBlueprintTask>(
                        this.sessionBlueprintTasks);
        Collections.sort(result, byOrderComparator);
        return Collections.unmodifiableList(result);
    }

    public void addSessionBlueprintTask(
            OdiSessionBlueprintTask pSessionBlueprintTask) {
        // A null task fails here, before its step link is read.
        Assert.notNull(pSessionBlueprintTask,
                "pSessionBlueprintTask");

        // Rejects a task that already belongs to any step, this one included, so a task can't be
        // moved or added twice. removeTask clears the link, which lets the task be attached again.
        Assert.isTrue(pSessionBlueprintTask
                .getSessionBlueprintStep() == null,
                Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] {
                        "SessionBlueprintTask", "SessionBlueprintStep" });

        // The back-reference is set before the task is stored, so the list never holds a task
        // whose step link is null.
        pSessionBlueprintTask.setSessionBlueprintStep(this);
        this.sessionBlueprintTasks.add(pSessionBlueprintTask);
    }

    public void setName(String pName) {
        // hasText rejects null, empty and whitespace-only names.
        Assert.hasText(pName, "StepName");
        this.name = pName;
    }

    public void setType(StepType pType) {
        this.type = pType;
    }

    @Override
    public void setStepContextCode(String pStepContextCode) {
        this.contextCode = pStepContextCode;
    }

    public void setVariableName(String pVariableName) {
        this.variableName = pVariableName;
    }

    public void setVariableOperator(VariableOperator pVariableOperator) {
        this.variableOperator = pVariableOperator;
    }

    public void setVariableIncrement(Number pVariableIncrement) {
        this.variableIncrement = pVariableIncrement;
    }

    public void setVariableValue(String pVariableValue) {
        this.variableValue = pVariableValue;
    }

    public void setNextStepAfterSuccess(
            OdiSessionBlueprintStep pNextStepAfterSuccess) {
        // Clearing sets the holder's value to null and keeps the value holder itself.
        if (pNextStepAfterSuccess == null) {
            this.nextStepAfterSuccessNumber = null;
            this.nextStepAfterSuccess.setValue(null);
        } else {
            // Both steps must have equal blueprints. Equals is called on this step's blueprint, so
            // this step must already be attached.
            Assert
                    .isTrue(
                            this.getSessionBlueprint().equals(
                                    pNextStepAfterSuccess
                                            .getSessionBlueprint()),
                            Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                            new Object[] { "OdiSessionBlueprintStep",
                                    "OdiSessionBlueprint" });

            // Stores the target's step number next to the object link. For example, linking to
            // step 5 sets the number to 5. It is copied at this moment and does not follow later
            // changes.
            this.nextStepAfterSuccessNumber =
                    pNextStepAfterSuccess.getStepNumber();
            // The holder is kept by an earlier clear, so a new step can be set here.
            this.nextStepAfterSuccess.setValue(pNextStepAfterSuccess);
        }
    }

    public void setOkExitCode(String pOkExitCode) {
        this.okExitCode = pOkExitCode;
    }

    public void setNextStepAfterFailure(
            OdiSessionBlueprintStep pNextStepAfterFailure) {
        // Clears both the link number and the holder, just as the success branch does.
        if (pNextStepAfterFailure == null) {
            this.nextStepAfterFailureNumber = null;
            this.nextStepAfterFailure.setValue(null);
        } else {
            // The same-blueprint rule as for the success link applies. This step's blueprint must
            // be set before a target is given.
            Assert
                    .isTrue(
                            this.getSessionBlueprint().equals(
                                    pNextStepAfterFailure
                                            .getSessionBlueprint()),
                            Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                            new Object[] { "OdiSessionBlueprintStep",
                                    "OdiSessionBlueprint" });

            // Records the target's step number next to the object link, as the success setter
            // does.
            this.nextStepAfterFailureNumber =
                    pNextStepAfterFailure.getStepNumber();
            // As with the success link, an earlier clear keeps the holder, so this can set a value.
            this.nextStepAfterFailure.setValue(pNextStepAfterFailure);
        }
    }

    public void setKoExitCode(String pKoExitCode) {
        this.koExitCode = pKoExitCode;
    }

    public void setOkExit(boolean pOkExit) {
        this.okExit = pOkExit;
    }

    public void setKoExit(boolean pKoExit) {
        this.koExit = pKoExit;
    }

    public void setFailureRetryNumber(int pFailureRetryNumber) {
        this.failureRetryNumber = pFailureRetryNumber;
    }

    public void setFailureRetryDelay(int pFailureRetryDelay) {
        this.failureRetryDelay = pFailureRetryDelay;
    }

    @Override
    public void setMaxErrorCount(Integer pMaxErrorCount) {
        this.maxErrorCount = pMaxErrorCount;
    }

    @Override
    public void setMaxErrorCountAsPercentage(boolean pMaxErrorCountAsPercentage) {
        this.maxErrorCountAsPercentage = pMaxErrorCountAsPercentage;
    }

    @Override
    public void setTargetLogicalSchemaName(String pTargetLogicalSchemaName) {
        this.targetLogicalSchemaName = pTargetLogicalSchemaName;
    }

    @Override
    public void setTargetModelCode(String pTargetModelCode) {
        this.targetModelCode = pTargetModelCode;
    }

    @Override
    public void setTargetTableName(String pTargetTableName) {
        this.targetTableName = pTargetTableName;
    }

    @Override
    public void setTargetResourceName(String pTargetResourceName) {
        this.targetResourceName = pTargetResourceName;
    }

    @Override
    public void setForcedContextCode(String pForcedContextCode) {
        this.forcedContextCode = pForcedContextCode;
    }

    @Override
    public void setLogMethod(StepLoggingMethod pLogMethod) {
        logMethod = pLogMethod;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    @Override
    public String getJagentLogicalSchemaName() {
        return jagentLogicalSchemaName;
    }

    public void setJagentLogicalSchemaName(String jagentLogicalSchemaName) {
        this.jagentLogicalSchemaName = jagentLogicalSchemaName;
    }

    /**
     * Scans the session's step logs linearly and returns the first log whose step is this one and
     * whose execution count equals pStepRunNumber. For example, 2 finds the log of this step's
     * second run. If nothing matches, it returns null.
     */
    public OdiSessionStepLog getSessionStepLog(OdiSession pSession,
            int pStepRunNumber) {
        // The session must be non-null, because its step logs are read below.
        Assert.notNull(pSession, "Session");

        for (OdiSessionStepLog stepLog : pSession.getSessionStepLogs()) {
            if (this.equals(stepLog.getSessionBlueprintStep())
                    && (stepLog.getExecutionCount() == pStepRunNumber)) {
                return stepLog;
            }
        }
        return null;
    }

    @Override
    public Serializable getInternalId() {
        // A new id object is built on each call. Two step objects with the same blueprint id and
        // step number give equal ids, and the blueprint must be set for this call to work.
        return new OdiSessionBlueprintStepId(this.getSessionBlueprint()
                .getSessionBlueprintId(), this.stepNumber);
    }

    /**
     * A value key whose equals and hashCode both use the same two fields, so equal ids hash alike.
     */
    private static class OdiSessionBlueprintStepId implements Serializable {
        private Number sessionBlueprintId;
        private int stepNumber;

        private OdiSessionBlueprintStepId(Number pSessionBlueprintId,
                int pStepNumber) {
            this.sessionBlueprintId = pSessionBlueprintId;
            this.stepNumber = pStepNumber;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Uses the 31-multiplier scheme. With a null blueprint id and step 4, result goes 1,
            // then 31, then 31*31+4 = 965.
            result =
                    prime
                            * result
                            + ((sessionBlueprintId == null) ? 0
                                    : sessionBlueprintId.hashCode());
            result = prime * result + stepNumber;
            return result;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Exact class comparison, so only another OdiSessionBlueprintStepId can be equal.
            if (getClass() != obj.getClass()) {
                return false;
            }
            OdiSessionBlueprintStepId other = (OdiSessionBlueprintStepId) obj;
            // Two null blueprint ids count as equal. Otherwise the ids are compared with
            // Number.equals.
            if (sessionBlueprintId == null) {
                if (other.sessionBlueprintId != null) {
                    return false;
                }
            } else if (!sessionBlueprintId.equals(other.sessionBlueprintId)) {
                return false;
            }
            if (stepNumber != other.stepNumber) {
                return false;
            }
            return true;
        }

    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Steps report no security container.
        return null;
    }

    /**
     * @return the breakpoint
     */
    OdiSessionBlueprintBreakpoint getBreakpoint() {
        // Reads the holder directly, so the value is whatever setBreakpoint last stored there.
        return (OdiSessionBlueprintBreakpoint) this.breakpoint.getValue();
    }

    /**
     * @param pBreakpoint the breakpoint to set
     */
    void setBreakpoint(OdiSessionBlueprintBreakpoint pBreakpoint) {
        this.breakpoint.setValue(pBreakpoint);
    }

    @Override
	public IStepTask createTask(int taskIndex, TaskType taskType,
			String taskName, String taskName2, String taskName3,
			String sourceCommand, String targetCommand,
			OdiSessionTaskLog.IsolationLevel sourceIsolationLevel,
			OdiSessionTaskLog.IsolationLevel targetIsolationLevel) {

		// Delegates to the full overload with both commands marked unencrypted and with null keys
		// and key vectors.
		return createTask(taskIndex, taskType, taskName, taskName2, taskName3,
				sourceCommand, false, null, null, targetCommand, false, null,
				null, sourceIsolationLevel, targetIsolationLevel);
    }

	@Override
	public IStepTask createCompositeTask(int taskIndex, TaskType taskType, IStepTask parentTask,
			String taskName, String taskName2, String taskName3, IProcedureLine.LineType pLineType) {

		// Composite tasks are stored in the same flat list as plain tasks. Their nesting exists
		// only through the parent link set below.
		OdiSessionBlueprintTask task = new OdiSessionBlueprintTask(taskIndex, taskType);
		task.setTaskName1(taskName);
		task.setTaskName2(taskName2);
		task.setTaskName3(taskName3);
		// Records the procedure line type on the task, in addition to the TaskType given to the
		// constructor.
		task.setTaskType(pLineType);
		// Attached to this step before its parent is set, so the same-step assertion runs while
		// the task is still unowned.
		this.addSessionBlueprintTask(task);
		// The cast requires parentTask to be an OdiSessionBlueprintTask or null.
		task.setParentTask((OdiSessionBlueprintTask) parentTask);
		return task;
	}

	@Override
	public List<IStepTask> getTasks() {
		// Returns a new, modifiable list in insertion order, not sorted by order. Changing it does
		// not change the step.
		List<IStepTask> result = new ArrayList<IStepTask>();
		for (OdiSessionBlueprintTask task : sessionBlueprintTasks) {
			result.add(task);
		}
		return result;
	}

	@Override
	public void setCleanupOnError(boolean pCleanupOnError) {
		cleanupOnError = pCleanupOnError;
	}

	@Override
	public void removeTask(IStepTask childTask) {
		// Tasks of any other IStepTask type are ignored.
		if (childTask instanceof OdiSessionBlueprintTask) {
			// Removes the task from the list and clears its step link, so addSessionBlueprintTask
			// will accept it again later.
			sessionBlueprintTasks.remove(childTask);
			((OdiSessionBlueprintTask) childTask).setSessionBlueprintStep(null);
			// Detaches the task from its parent, leaving it unowned on both sides.
			childTask.setParentTask(null);
			// remove children as well
			for (IStepTask grandChildTask : childTask.getChildStepTasks()) {
				// The recursion takes a task's whole subtree out of the flat list, and each
				// descendant has its step and parent links cleared in turn.
				removeTask(grandChildTask);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.domain.runtime.common.IExecutableStep#createTask(int,
	 * oracle.odi.domain.runtime.session.TaskType, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, boolean,
	 * java.lang.String, java.lang.String, java.lang.String, boolean,
	 * java.lang.String, java.lang.String,
	 * oracle.odi.domain.runtime.session.OdiSessionTaskLog.IsolationLevel,
	 * oracle.odi.domain.runtime.session.OdiSessionTaskLog.IsolationLevel)
	 */
	@Override
	public IStepTask createTask(int taskIndex, TaskType taskType,
			String taskName, String taskName2, String taskName3,
			String sourceCommand, boolean isSrcCommandEncrypted,
			String srcCommandEncryptionKey,
			String srcCommandEncryptionKeyVector, String targetCommand,
			boolean isTrgCommandEncrypted, String trgCommandEncryptionKey,
			String trgCommandEncryptionKeyVector,
			OdiSessionTaskLog.IsolationLevel sourceIsolationLevel,
			OdiSessionTaskLog.IsolationLevel targetIsolationLevel) {

		// Builds the task, copies every argument onto it, and only then attaches it to this step.
		OdiSessionBlueprintTask task = new OdiSessionBlueprintTask(taskIndex,
				taskType);
		task.setTaskName1(taskName);
		task.setTaskName2(taskName2);
		task.setTaskName3(taskName3);
		task.setSourceCommand(sourceCommand);
		task.setTargetCommand(targetCommand);
		task.setSourceIsolationLevel(sourceIsolationLevel);
		task.setTargetIsolationLevel(targetIsolationLevel);

		// The encryption flags, keys and key vectors are stored exactly as given. Nothing here
		// checks them against each other.
		task.setSourceCommandEncrypted(isSrcCommandEncrypted);
		task.setSourceCommandEncryptionKey(srcCommandEncryptionKey);
		task.setSourceCommandEncryptionKeyVector(srcCommandEncryptionKeyVector);
		task.setTargetCommandEncrypted(isTrgCommandEncrypted);
		task.setTargetCommandEncryptionKey(trgCommandEncryptionKey);
		task.setTargetCommandEncryptionKeyVector(trgCommandEncryptionKeyVector);

		// Attached last, after every field is set, so the task is already complete when it appears
		// in this step's list.
		this.addSessionBlueprintTask(task);
		return task;
	}
}
