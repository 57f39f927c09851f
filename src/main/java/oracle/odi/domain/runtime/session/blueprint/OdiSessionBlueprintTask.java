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
import oracle.odi.domain.runtime.common.AbstractRuntimeTask;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a task of a step in a session blueprint.
 */
public class OdiSessionBlueprintTask 
    extends AbstractRuntimeTask implements IStepTask {
    
    /**
     * Lazily resolved link to the owning step; read through ValueHolderHelper in
     * getSessionBlueprintStep and written only by the package-private setter, so the step side
     * controls the association.
     */
    private ValueHolderInterface  sessionBlueprintStep = new ValueHolder();
    
    /**
     * Holds the breakpoint attached to this task, if any; accessed only from this package through
     * getBreakpoint and setBreakpoint.
     */
    private ValueHolderInterface breakpoint = new ValueHolder();

    /**
     * Backing store for the children, kept in insertion order; callers see it only through
     * getChildTasks, which returns a sorted unmodifiable copy, so order changes need no re-sorting
     * here.
     */
    private List<OdiSessionBlueprintTask> childTasks = new ArrayList<OdiSessionBlueprintTask>();
    
   /**
     * Used by persistence framework only
     */
    private OdiSessionBlueprintTask() {}

    /**
     * The order given here is also part of the internal id together with the step, so two tasks of
     * one step should not share an order value. The type must not be null (checked by setType).
     */
    public OdiSessionBlueprintTask(int pOrder, 
                                   TaskType pType) {
        
        this.order = pOrder;
        this.setType(pType);
    }

    /**
     * Obtain the {@link OdiSessionBlueprintStep} containing this task
     * 
     * @return The blueprint step containing this task
     */
    public OdiSessionBlueprintStep getSessionBlueprintStep() {
        // Returns null when no step has been assigned yet; getSessionTaskLog relies on that null
        // to return early.
        return (OdiSessionBlueprintStep)ValueHolderHelper.getValue(this.sessionBlueprintStep);  
    }
    
    /**
     * Updates the {@link OdiSessionBlueprintStep} associated with this  {@link OdiSessionBlueprintTask}.
     * 
     * @param pOdiSessionBlueprintStep The blueprint step containing this task
     */
    void setSessionBlueprintStep(OdiSessionBlueprintStep pOdiSessionBlueprintStep) {
        this.sessionBlueprintStep.setValue(pOdiSessionBlueprintStep);
    }
    
    /**
     * Original execution order of this task.  
     * 
     * @param pOrigOrder The original order of this task.
     */
    @Override
    public void setOrigOrder(int pOrigOrder) {
        this.origOrder = pOrigOrder;
    }

    /**
     * 
     * Update the execution order of this task. The child task lists returned by the parent
     * task are sorted by this order.
     * 
     * @param pOrder The task execution order
     */
    @Override
    public void setOrder(int pOrder) {
        this.order = pOrder;
    }

    /**
     * (Optional)
     * The name of the task at the top level of the hierarchy of tasks and steps.
     * Must not exceed 436 characters.
     * 
     * @param pTaskName1 the name of the task at the top level  
     */
    public void setTaskName1(String pTaskName1) {
        
        // Null is allowed and skips the length check; only non-null names longer than 436
        // characters are rejected, e.g. a 437-character name fails the assertion and the field
        // keeps its previous value.
        if (pTaskName1 !=null) {
            Assert.isTrue(
                pTaskName1.length()<= TASK_NAME_MAX_LENGTH, 
                        Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                        "TaskName1",
                        TASK_NAME_MAX_LENGTH);                  
        }            
        
        this.taskName1 = pTaskName1;
    }

    /**
     * (Optional)
     * The name of the task at second level of the hierarchy of tasks and steps.
     * Must not exceed 436 characters.
     * 
     * @param pTaskName2 the name of the task at the second level  
     */
    public void setTaskName2(String pTaskName2) {
        // Same rule as setTaskName1: null passes, length above 436 fails before assignment.
        if (pTaskName2 !=null) {
            Assert.isTrue(
                pTaskName2.length()<= TASK_NAME_MAX_LENGTH, 
                        Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                        "TaskName2",
                        TASK_NAME_MAX_LENGTH);                  
        }           
        
        this.taskName2 = pTaskName2;
    }

    /**
     * (Optional)
     * The name of the task at third level of the hierarchy of tasks and steps.
     * Must not exceed 436 characters.
     * 
     * @param pTaskName3 the name of the task at the third level  
     */
    public void setTaskName3(String pTaskName3) {
        // Same rule as setTaskName1: null passes, length above 436 fails before assignment.
        if (pTaskName3 !=null) {
            Assert.isTrue(
                pTaskName3.length()<= TASK_NAME_MAX_LENGTH, 
                        Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                        "TaskName3",
                        TASK_NAME_MAX_LENGTH);                  
        }   
        
        this.taskName3 = pTaskName3;
    }

    /**
     * Defines the type of this task.
     * 
     * @param pType Task type, must not be null
     */
    public void setType(TaskType pType) {
        // Rejects null so every task always has a type; setParentTask and totalNonContainerTasks
        // compare it against PARALLEL_PARENT and SERIAL_PARENT.
        Assert.notNull(pType, "pType");
                
        this.type = pType;
    }
    

    /**
     * Defines the code of the context that must be set on the source connection of this task.  
     * 
     * @param pSourceContextCode Code of the source context
     */
    @Override
    public void setSourceContextCode(String pSourceContextCode) {
        this.sourceContextCode = pSourceContextCode;
    }

    /**
     * Defines the name of the logical schema to be used in the source data model of this task.
     * 
     * @param pSourceLogicalSchemaName The name of the logical schema.
     */
    @Override
    public void setSourceLogicalSchemaName(String pSourceLogicalSchemaName) {
        this.sourceLogicalSchemaName = pSourceLogicalSchemaName;
    }


    /**
     * Defines the transaction channel to be used for the source connection of this task.  
     * 
     * @param pSourceTransactionChannel Transaction channel for the source connection
     */    
    @Override
    public void setSourceTransactionChannel(TransactionChannel pSourceTransactionChannel) {
        this.sourceTransactionChannel = pSourceTransactionChannel;
    }

    /**
     * Defines the isolation level for the source connection of this task.
     * 
     * @param pSourceIsolationLevel Isolation level of source connection
     */
    public void setSourceIsolationLevel(OdiSessionTaskLog.IsolationLevel pSourceIsolationLevel) {
        this.sourceIsolationLevel = pSourceIsolationLevel;
    }

    /**
     * Defines the commit mode to be used for the source connection of this task.
     * 
     * @param pSourceCommitMode Commit mode of the source connection 
     */
    @Override
    public void setSourceCommitMode(OdiSessionTaskLog.CommitMode pSourceCommitMode) {
        this.sourceCommitMode = pSourceCommitMode;
    }

    /** 
     * Defines the code of the technology to which the <i>source</i> connection belongs.
     * 
     * @param pSourceTechnoCode Technology code for the source connection
     */
    @Override
    public void setSourceTechnoCode(String pSourceTechnoCode) {
        this.sourceTechnoCode = pSourceTechnoCode;
    }

    /**
     * Defines the code of the context that must be set on the target connection of this task.  
     * 
     * @param pTargetContextCode Code of the target context
     */
    @Override
    public void setTargetContextCode(String pTargetContextCode) {
        this.targetContextCode = pTargetContextCode;
    }

    /**
     * Defines the name of the logical schema to be used in the target data model of this task.
     * 
     * @param pTargetLogicalSchemaName The name of the logical schema.
     */
    @Override
    public void setTargetLogicalSchemaName(String pTargetLogicalSchemaName) {
        this.targetLogicalSchemaName = pTargetLogicalSchemaName;
    }


    /**
     * Defines the transaction channel to be used for the target connection of this task.  
     * 
     * @param pTargetTransactionChannel Transaction channel for the target connection
     */    
    @Override
    public void setTargetTransactionChannel(TransactionChannel pTargetTransactionChannel) {
        this.targetTransactionChannel = pTargetTransactionChannel;
    }

    /**
     * Defines the isolation level for the target connection of this task.
     * 
     * @param pTargetIsolationLevel Isolation level of target connection
     */
    public void setTargetIsolationLevel(OdiSessionTaskLog.IsolationLevel pTargetIsolationLevel) {
        this.targetIsolationLevel = pTargetIsolationLevel;
    }

    /**
     * Defines the commit mode to be used for the target connection of this task.
     * 
     * @param pTargetCommitMode Commit mode of the target connection 
     */
    @Override
    public void setTargetCommitMode(OdiSessionTaskLog.CommitMode pTargetCommitMode) {
        this.targetCommitMode = pTargetCommitMode;
    }
   
    /** 
     * Defines the code of the technology to which the <i>target</i> connection belongs.
     * 
     * @param pTargetTechnoCode Technology code for the target connection
     */
    @Override
    public void setTargetTechnoCode(String pTargetTechnoCode) {
        this.targetTechnoCode = pTargetTechnoCode;
    }

    /**
     * Defines whether errors of this task are ignored.
     * 
     * @param pIgnoreError True to ignore errors.
     */
    @Override
    public void setIgnoreError(boolean pIgnoreError) {
        this.ignoreError = pIgnoreError;
    }

    /** 
     * Defines the level beyond which messages should be included in the Log. 
     *
     * @param pLogLevel  The level beyond which messages will be added to the log 
     */
    @Override
    public void setLogLevel(LogLevel pLogLevel) {
        this.logLevel = pLogLevel;
    }

    /** 
     * Defines the counter statistics kept for this task.
     * 
     * @param pLogCounter Counter statistics
     */
    public void setLogCounter(OdiSessionTaskLog.LogCounter pLogCounter) {
        this.logCounter = pLogCounter;
    }

    /** 
     * Defines the execution channel for the task. 
     * 
     * @param pExecutionChannel Execution channel
     */
    @Override
    public void setExecutionChannel(OdiTechnology.ExecutionChannel pExecutionChannel) {
        this.executionChannel = pExecutionChannel;
    }

    /**
     * Defines the source command generated for this task. May be encrypted.
     * 
     * @param pSourceCommand Encrypted source command
     */
    public void setSourceCommand(String pSourceCommand) {
        this.sourceCommand = pSourceCommand;
    }

    /**
     * Defines the target command generated for this task. May be encrypted.
     * 
     * @param pTargetCommand Encrypted target command
     */
    public void setTargetCommand(String pTargetCommand) {
        this.targetCommand = pTargetCommand;
    }

    /**
     * Specifies whether the source command is encrypted or not.
     * 
     * @param pSourceCommandEncrypted True if the source command is encrypted, false otherwise.
     */
    public void setSourceCommandEncrypted(boolean pSourceCommandEncrypted) {
        this.sourceCommandEncrypted = pSourceCommandEncrypted;
    }

    /**
     * Specifies whether the target command is encrypted or not.
     * 
     * @param pTargetCommandEncrypted True if the target command is encrypted, false otherwise.
     */
    public void setTargetCommandEncrypted(boolean pTargetCommandEncrypted) {
        this.targetCommandEncrypted = pTargetCommandEncrypted;
    }

    /**
     * Specifies the encryption key of the source command if it is encrypted.
     * 
     * @param pSourceCommandEncryptionKey Encryption key of the source command.
     */    
    public void setSourceCommandEncryptionKey(String pSourceCommandEncryptionKey) {
        this.sourceCommandEncryptionKey = pSourceCommandEncryptionKey;
    }

    /**
     * Specifies the encryption key of the target command if it is encrypted.
     * 
     * @param pTargetCommandEncryptionKey Encryption key of the target command.
     */    
    public void setTargetCommandEncryptionKey(String pTargetCommandEncryptionKey) {
        this.targetCommandEncryptionKey = pTargetCommandEncryptionKey;
    }

    /**
     * Specifies the vector key of the source command if it is encrypted.
     * 
     * @param pSourceCommandEncryptionKeyVector Vector key of the source command.
     */    
    public void setSourceCommandEncryptionKeyVector(String pSourceCommandEncryptionKeyVector) {
        this.sourceCommandEncryptionKeyVector = pSourceCommandEncryptionKeyVector;
    }

    /**
     * Specifies the vector key of the target command if it is encrypted.
     * 
     * @param pTargetCommandEncryptionKeyVector Vector key of the target command.
     */    
    public void setTargetCommandEncryptionKeyVector(String pTargetCommandEncryptionKeyVector) {
        this.targetCommandEncryptionKeyVector = pTargetCommandEncryptionKeyVector;
    }
    
    /** 
     * Defines whether to log the final code in the operator log.
     * 
     * @param pLogFinalCommand Log and save the command in the session 
     */
    @Override
    public void setLogFinalCommand(boolean pLogFinalCommand) {
        this.logFinalCommand = pLogFinalCommand;
    }

    /**
     * Obtain the <code>OdiSessionBlueprintTask</code> wrapper task for this task. 
     * In other words the direct ascendant at the upper level of the hierarchy tree.
     * Only parent tasks (parallel or serial) may be used to contain a child task. 
     * 
     * @return Parent blueprint task or null
     */
    @Override
    public OdiSessionBlueprintTask getParentTask() {
        // Unlike getSessionBlueprintStep, this reads the holder directly; null means the task sits
        // at the top of its step's hierarchy.
        return (OdiSessionBlueprintTask)this.parentTask.getValue();
    }


    /**
     * Returns an unmodifiable list of the children tasks in order of execution. 
     *       
     * @return child tasks as unmodifiable list ordered by execution order.
     */
    public List<OdiSessionBlueprintTask> getChildTasks() {
        Comparator<OdiSessionBlueprintTask> byOrderComparator = new Comparator<OdiSessionBlueprintTask>() {
            @Override
            public int compare(OdiSessionBlueprintTask o1, 
                               OdiSessionBlueprintTask o2) {
                // Ascending by order. The subtraction can overflow when orders lie far apart with
                // opposite signs (for example Integer.MIN_VALUE against 1), which would flip the
                // result.
                return o1.getOrder()-o2.getOrder(); 
            }
        };
        // Sorts a copy so the stored child list keeps its insertion order and is never reordered
        // by readers.
        List<OdiSessionBlueprintTask> tasks = new ArrayList<OdiSessionBlueprintTask>(this.childTasks);
        Collections.sort(tasks, byOrderComparator);
        
        return Collections.unmodifiableList(tasks);
    }

    
    /**
     * This task must belong to the same step as the parent blueprint task.
     * A parent blueprint task must be of the following types:  PARALLEL_PARENT, SERIAL_PARENT. 
     * A null parent detaches this task from its current parent.
     * 
     * @param pParentStepTask the parent blueprint task
     */
    @Override
    public void setParentTask(IStepTask pParentStepTask) {         
        
        // Only blueprint tasks can be parents, because the child is added directly to the parent's
        // private childTasks list.
        if (pParentStepTask!=null && !(pParentStepTask instanceof OdiSessionBlueprintTask)) {
            throw(new RuntimeException("INTERNAL ERROR: " +
                  "Cannot set parent task for session blueprint task to a non-blueprint task."));
        }
        OdiSessionBlueprintTask pParentTask = (OdiSessionBlueprintTask)pParentStepTask;
                
        if (pParentTask==null) {
            // Detaching removes this task from the old parent's children so the two sides of the
            // link stay consistent.
            if (this.getParentTask()!=null) {
                this.getParentTask().childTasks.remove(this);
            }
            this.parentTask.setValue(null);
            return;
        }
        
        // Both the same-step and parent-type rules are checked before any state changes, so a
        // failed assertion leaves the old links intact. Throws if this task has no step assigned
        // yet.
        Assert.isTrue(this.getSessionBlueprintStep().equals(pParentTask.getSessionBlueprintStep())); 
        Assert.isTrue(pParentTask.getType()==TaskType.PARALLEL_PARENT ||
                             pParentTask.getType()==TaskType.SERIAL_PARENT);
        // Re-parenting to a new parent does not remove the task from a previous parent's children,
        // and calling this twice with the same parent adds the task twice; detach with null first
        // when moving a task.
        this.parentTask.setValue(pParentTask);
        pParentTask.childTasks.add(this);  

    }
    
    /**
     * Retrieve the {@link OdiSessionTaskLog} corresponding to this blueprint task, for a 
     * particular session and step run number. 
     * 
     * @param pSession to be used to identify the session in which to search for the {@link OdiSessionStepLog}.
     * @param stepRunNumber to be used to identify the step in which to search for the {@link OdiSessionTaskLog}.
     * @return the {@link OdiSessionTaskLog} or null.
     */
    public OdiSessionTaskLog getSessionTaskLog(OdiSession      pSession,
                                               int stepRunNumber ) {
        
        // A task not yet attached to a step has no log to find.
        if ( getSessionBlueprintStep() == null ) {
            return null;
        }
        
        OdiSessionStepLog stepLog = this.getSessionBlueprintStep().getSessionStepLog(pSession, stepRunNumber);
        if (stepLog==null) {
            return null;
        }
        
        for (OdiSessionTaskLog taskLog : stepLog.getSessionTaskLogs()) {
            // Matches by equals on the blueprint task, so the first task log of that step run
            // referring to this task is returned; null if none matches.
            if (this.equals(taskLog.getSessionBlueprintTask())) { 
                return taskLog;
            } 
        }
 
        return null;
        
    }

    @Override
    public Serializable getInternalId() {
        // Identity is the pair (step, order), so changing the order through setOrder also changes
        // the id.
        return new OdiSessionBlueprintTaskId(getSessionBlueprintStep(), order);
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Blueprint tasks have no security container.
        return null;
    }
    
    OdiSessionBlueprintBreakpoint getBreakpoint() {
        return (OdiSessionBlueprintBreakpoint)breakpoint.getValue();
    }
    
    void setBreakpoint(OdiSessionBlueprintBreakpoint pBreakpoint) {
        breakpoint.setValue(pBreakpoint);
    }

    /**
     * Value key for a blueprint task: equal when both the step and the order are equal; a null
     * step equals only another null step.
     */
    private static class OdiSessionBlueprintTaskId implements Serializable {

        private OdiSessionBlueprintStep sessionBlueprintStep;

        private int         order;


        private OdiSessionBlueprintTaskId(OdiSessionBlueprintStep
                                              pSessionBlueprintStep, int pOrder) {
            sessionBlueprintStep = pSessionBlueprintStep;
            order = pOrder;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Standard 31-based combination; e.g. order 2 with a null step gives 31 * (31 * 1 + 2)
            // + 0 = 1023.
            result = prime * result + order;
            result =
                    prime * result + ((sessionBlueprintStep == null) ? 0 : sessionBlueprintStep.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            OdiSessionBlueprintTaskId other = (OdiSessionBlueprintTaskId)obj;
            if (order != other.order)
                return false;
            if (sessionBlueprintStep == null) {
                if (other.sessionBlueprintStep != null)
                    return false;
            } else if (!sessionBlueprintStep.equals(other.sessionBlueprintStep))
                return false;
            return true;
        }

    }


    /**
     * Defines the line type of this task.
     * 
     * @param pTaskType The line type
     */
    @Override
    public void setTaskType(IProcedureLine.LineType pTaskType) {
        this.taskType = pTaskType;        
    }

    /**
     * Returns the child tasks in execution order as step tasks.
     * 
     * @return the child tasks.
     */
    @Override
    public List<IStepTask> getChildStepTasks() {
        List<OdiSessionBlueprintTask> tasks = getChildTasks();
        List<IStepTask> result = new ArrayList<IStepTask>();
        for (OdiSessionBlueprintTask task : tasks) {
            result.add(task);
        }
        
        return result;
    }
    
    /**
     * Return the number of child tasks excluding serial and parallel
     * parent tasks.
     * 
     * @return the number of child tasks.
     */
    @Override
    public int totalNonContainerTasks() {
        int result = 0;
        
        for (OdiSessionBlueprintTask childTask : getChildTasks()) {
            if ( childTask.getType() == TaskType.SERIAL_PARENT ||
                 childTask.getType() == TaskType.PARALLEL_PARENT ) {
                
                // Parent tasks are not counted themselves; their non-container descendants are
                // counted recursively, so the total covers the whole subtree.
                result += childTask.totalNonContainerTasks();
                
            } else {
             
                result++;
            }
        }
        
        return result;
    }
    
    /**
     * Return the three names of the task.
     */
    @Override
    public String toString() {
        // Null names appear as the text "null", e.g. "Load-null-null".
        return this.taskName1 + "-" + this.taskName2 + "-" +  this.taskName3;
    }

}
