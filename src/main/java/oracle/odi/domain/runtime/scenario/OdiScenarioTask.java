/*
 * Models one task of a scenario step as a node in a tree, where tasks of type SERIAL_PARENT or
 * PARALLEL_PARENT act as containers for child tasks. The owning step sits in a lazily resolved
 * value holder, the parent link in the inherited parentTask holder, and the children in a local
 * list; setParentTask updates the link on both sides. getChildTasks exposes the children as a
 * sorted, read-only copy, and totalNonContainerTasks walks it recursively to count leaf tasks.
 * Identity is the owning step plus the order number, so the step must be attached before
 * getInternalId or setParentTask is called.
 */
package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeTask;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Business Object model class for the Oracle Data Integrator OdiScenarioTask.
 */
public class OdiScenarioTask extends AbstractRuntimeTask implements IStepTask {
    /**
     * Starts empty, so a new task has no step until setScenarioStep fills it; setParentTask calls
     * equals on the step and fails if it is still unset.
     */
    private ValueHolderInterface scenarioStep = new ValueHolder();

    /**
     * Filled only by setParentTask on the parent side, in the order tasks were attached; readers
     * get a sorted copy instead.
     */
    private List<OdiScenarioTask> childTasks = new ArrayList<OdiScenarioTask>();

    /*********************************** constructor ********************************/

    private OdiScenarioTask() {
        super();
    }

    /**
     * Routes the type through setType so a null type is rejected at construction, as it is later.
     */
    public OdiScenarioTask(int pOrder, TaskType pType) {
        super();
        order = pOrder;
        setType(pType);
    }

    /*********************************** getters ********************************/

    public OdiScenarioStep getScenarioStep() {
        // The cast relies on setScenarioStep being the only writer here, and it accepts only an
        // OdiScenarioStep.
        return (OdiScenarioStep) ValueHolderHelper.getValue(scenarioStep);
    }

    /**
     * Package-private, so only classes in this package can attach a task to a step.
     */
    void setScenarioStep(OdiScenarioStep pOdiScenarioStep) {
        scenarioStep.setValue(pOdiScenarioStep);
    }

    /*********************************** setters ********************************/

    @Override
    public void setOrigOrder(int pOrigOrder) {
        origOrder = pOrigOrder;
    }

    @Override
    public void setOrder(int pOrder) {
        // order drives both the child sort in getChildTasks and the internal id, so changing it
        // moves the task in its parent's sorted view and changes its identity.
        order = pOrder;
    }

    public void setTaskName1(String pTaskName1) {
        // A null name skips the length check and is stored as is; a longer name fails the
        // assertion before the field is touched.
        if (pTaskName1 != null)
            Assert.isTrue(pTaskName1.length() <= TASK_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                    new Object[] { "TaskName1", TASK_NAME_MAX_LENGTH });
        taskName1 = pTaskName1;
    }

    public void setTaskName2(String pTaskName2) {
        if (pTaskName2 != null)
            Assert.isTrue(pTaskName2.length() <= TASK_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                    new Object[] { "TaskName2", TASK_NAME_MAX_LENGTH });
        taskName2 = pTaskName2;
    }

    public void setTaskName3(String pTaskName3) {
        if (pTaskName3 != null)
            Assert.isTrue(pTaskName3.length() <= TASK_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                    new Object[] { "TaskName3", TASK_NAME_MAX_LENGTH });
        taskName3 = pTaskName3;
    }

    public void setType(TaskType pType) {
        // A null type is refused because setParentTask and totalNonContainerTasks compare it
        // against the container types.
        Assert.notNull(pType, "pType");
        type = pType;
    }

    @Override
    public void setSourceContextCode(String pSourceContextCode) {
        sourceContextCode = pSourceContextCode;
    }

    @Override
    public void setSourceLogicalSchemaName(String pSourceLogicalSchemaName) {
        sourceLogicalSchemaName = pSourceLogicalSchemaName;
    }

    @Override
    public void setSourceTransactionChannel(TransactionChannel pSourceTransactionChannel) {
        sourceTransactionChannel = pSourceTransactionChannel;
    }

    public void setSourceIsolationLevel(OdiSessionTaskLog.IsolationLevel pSourceIsolationLevel) {
        sourceIsolationLevel = pSourceIsolationLevel;
    }

    @Override
    public void setSourceCommitMode(OdiSessionTaskLog.CommitMode pSourceCommitMode) {
        sourceCommitMode = pSourceCommitMode;
    }

    @Override
    public void setSourceTechnoCode(String pSourceTechnoCode) {
        sourceTechnoCode = pSourceTechnoCode;
    }

    @Override
    public void setTargetContextCode(String pTargetContextCode) {
        targetContextCode = pTargetContextCode;
    }

    @Override
    public void setTargetLogicalSchemaName(String pTargetLogicalSchemaName) {
        targetLogicalSchemaName = pTargetLogicalSchemaName;
    }

    @Override
    public void setTargetTransactionChannel(TransactionChannel pTargetTransactionChannel) {
        targetTransactionChannel = pTargetTransactionChannel;
    }

    public void setTargetIsolationLevel(OdiSessionTaskLog.IsolationLevel pTargetIsolationLevel) {
        targetIsolationLevel = pTargetIsolationLevel;
    }

    @Override
    public void setTargetCommitMode(OdiSessionTaskLog.CommitMode pTargetCommitMode) {
        targetCommitMode = pTargetCommitMode;
    }

    @Override
    public void setTargetTechnoCode(String pTargetTechnoCode) {
        targetTechnoCode = pTargetTechnoCode;
    }

    @Override
    public void setIgnoreError(boolean pIgnoreError) {
        ignoreError = pIgnoreError;
    }

    @Override
    public void setLogLevel(LogLevel pLogLevel) {
        logLevel = pLogLevel;
    }

    public void setLogCounter(OdiSessionTaskLog.LogCounter pLogCounter) {
        logCounter = pLogCounter;
    }

    @Override
    public void setExecutionChannel(OdiTechnology.ExecutionChannel pExecutionChannel) {
        executionChannel = pExecutionChannel;
    }

    public void setSourceCommand(String pSourceCommand) {
        sourceCommand = pSourceCommand;
    }

    public void setTargetCommand(String pTargetCommand) {
        targetCommand = pTargetCommand;
    }

    public void setSourceCommandEncrypted(boolean pSourceCommandEncrypted) {
        sourceCommandEncrypted = pSourceCommandEncrypted;
    }

    public void setTargetCommandEncrypted(boolean pTargetCommandEncrypted) {
        targetCommandEncrypted = pTargetCommandEncrypted;
    }

    public void setSourceCommandEncryptionKey(String pSourceCommandEncryptionKey) {
        sourceCommandEncryptionKey = pSourceCommandEncryptionKey;
    }

    public void setTargetCommandEncryptionKey(String pTargetCommandEncryptionKey) {
        targetCommandEncryptionKey = pTargetCommandEncryptionKey;
    }

    public void setSourceCommandEncryptionKeyVector(String pSourceCommandEncryptionKeyVector) {
        sourceCommandEncryptionKeyVector = pSourceCommandEncryptionKeyVector;
    }

    public void setTargetCommandEncryptionKeyVector(String pTargetCommandEncryptionKeyVector) {
        targetCommandEncryptionKeyVector = pTargetCommandEncryptionKeyVector;
    }

    @Override
    public void setLogFinalCommand(boolean pLogFinalCommand) {
        logFinalCommand = pLogFinalCommand;
    }

    @Override
    public OdiScenarioTask getParentTask() {
        // The cast holds because setParentTask stores only an OdiScenarioTask or null in this
        // holder.
        return (OdiScenarioTask) parentTask.getValue();
    }

    /**
     * @return Returns the direct child tasks, sorted by order. Pay attention to child task type.
     */
    public List<OdiScenarioTask> getChildTasks() {
        // Orders are compared by subtraction: orders 3 and 1 give 2, so the task with order 1
        // sorts first.
        Comparator<OdiScenarioTask> byOrderComparator = new Comparator<OdiScenarioTask>() {
            @Override
            public int compare(OdiScenarioTask o1, OdiScenarioTask o2) {
                return o1.getOrder() - o2.getOrder();
            }
        };
        // Sorting a copy leaves the stored list in attach order; Collections.sort is stable, so
        // tasks with equal order keep that order, and the unmodifiable wrapper forces callers to
        // change membership through setParentTask.
        List<OdiScenarioTask> tasks = new ArrayList<OdiScenarioTask>(this.childTasks);
        Collections.sort(tasks, byOrderComparator);
        return Collections.unmodifiableList(tasks);
    }

    @Override
    public void setParentTask(IStepTask pParentStepTask) {
        // Null means detach; any other value must be a scenario task, since the child list holds
        // only that type.
        if (pParentStepTask != null && !(pParentStepTask instanceof OdiScenarioTask)) {
            throw new RuntimeException(
                    "INTERNAL ERROR: Cannot set parent task for scenario to a non-scenario task.");
        }
        OdiScenarioTask pParentTask = (OdiScenarioTask) pParentStepTask;
        if (pParentTask == null) {
            // The old parent's list is updated before the link is cleared, because afterwards
            // getParentTask can no longer find it.
            if (getParentTask() != null) {
                getParentTask().childTasks.remove(this);
            }
            this.parentTask.setValue(null);
            return;
        }
        // A parent must belong to the same step (by equals) and be a serial or parallel container;
        // a leaf cannot take children.
        Assert.isTrue(this.getScenarioStep().equals(pParentTask.getScenarioStep()));
        Assert.isTrue(pParentTask.getType() == TaskType.PARALLEL_PARENT
                || pParentTask.getType() == TaskType.SERIAL_PARENT);
        // Both sides are set so getParentTask and the parent's getChildTasks agree.
        this.parentTask.setValue(pParentTask);
        pParentTask.childTasks.add(this);
    }

    @Override
    public Serializable getInternalId() {
        // Two tasks of the same step with the same order produce equal ids.
        return new OdiScenarioTaskId(this.getScenarioStep(), this.order);
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Scenario tasks report no security container.
        return null;
    }

    /**
     * Value key for getInternalId, compared by step and order only.
     */
    private static class OdiScenarioTaskId implements Serializable {
        private OdiScenarioStep scenarioStep;
        private int order;

        private OdiScenarioTaskId(OdiScenarioStep pScenarioStep, int pOrder) {
            scenarioStep = pScenarioStep;
            order = pOrder;
        }

        @Override
        public int hashCode() {
            // Example: order 2 with a null step gives 31 * 1 + 2 = 33, then 31 * 33 + 0 = 1023.
            final int prime = 31;
            int result = 1;
            result = prime * result + order;
            result = prime * result + ((scenarioStep == null) ? 0 : scenarioStep.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class match, so no subclass instance can equal this key.
            if (getClass() != obj.getClass())
                return false;
            OdiScenarioTaskId other = (OdiScenarioTaskId) obj;
            if (order != other.order)
                return false;
            // Two keys with null steps are equal if their orders match.
            if (scenarioStep == null) {
                if (other.scenarioStep != null)
                    return false;
            } else if (!scenarioStep.equals(other.scenarioStep))
                return false;
            return true;
        }

    }

    @Override
    public void setTaskType(IProcedureLine.LineType pTaskType) {
        taskType = pTaskType;
    }

    @Override
    public List<IStepTask> getChildStepTasks() {
        // Copies into a List of IStepTask because a List of OdiScenarioTask cannot be returned as
        // that type; the copy keeps the sorted order and, unlike getChildTasks, is modifiable.
        List<IStepTask> result = new ArrayList<IStepTask>();
        List<OdiScenarioTask> childTasks = getChildTasks();
        for (OdiScenarioTask childTask : childTasks) {
            result.add(childTask);
        }
        return result;
    }

    @Override
    public int totalNonContainerTasks() {
        int result = 0;
        // Recurses into nested containers and counts every other task once: children [serial
        // parent holding 2 leaves, 1 leaf] give 2 + 1 = 3, and a container with no children adds
        // 0.
        for (OdiScenarioTask childTask : getChildTasks()) {
            if ((childTask.getType() == TaskType.SERIAL_PARENT)
                    || (childTask.getType() == TaskType.PARALLEL_PARENT)) {
                result += childTask.totalNonContainerTasks();
            } else {
                result++;
            }
        }
        return result;
    }
}
