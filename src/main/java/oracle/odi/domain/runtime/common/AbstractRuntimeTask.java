package oracle.odi.domain.runtime.common;

import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.TaskType;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A AbstractRuntimeTask represents a common set of information between ScenarioTask and
 * SessionTask. This entity is embedded within ScenarioTask and SessionTask.
 */

public abstract class AbstractRuntimeTask extends AbstractRepositoryEntity
{
    /**
     * Upper bound in characters for a task name field; enforcement lives in subclasses.
     */
    protected static final int TASK_NAME_MAX_LENGTH = 436;

    protected int order;

    /**
     * Kept beside order so the initial position survives any reordering of tasks.
     */
    protected int origOrder;

    protected String taskName1;

    protected String taskName2;

    protected String taskName3;

    protected TaskType type;

    protected String sourceContextCode;

    protected String sourceLogicalSchemaName;

    protected TransactionChannel sourceTransactionChannel;

    protected OdiSessionTaskLog.IsolationLevel sourceIsolationLevel;

    protected OdiSessionTaskLog.CommitMode sourceCommitMode;

    protected String sourceTechnoCode;

    protected String targetContextCode;

    protected String targetLogicalSchemaName;

    protected TransactionChannel targetTransactionChannel;

    protected OdiSessionTaskLog.IsolationLevel targetIsolationLevel;

    protected OdiSessionTaskLog.CommitMode targetCommitMode;

    protected String targetTechnoCode;

    protected boolean ignoreError;

    protected LogLevel logLevel;

    protected OdiSessionTaskLog.LogCounter logCounter;

    protected OdiTechnology.ExecutionChannel executionChannel;

    protected String sourceCommand;

    protected String targetCommand;

    protected boolean sourceCommandEncrypted;

    protected boolean targetCommandEncrypted;

    /**
     * Key and vector are kept per command so source and target can be encrypted independently.
     */
    protected String sourceCommandEncryptionKey;

    protected String targetCommandEncryptionKey;

    protected String sourceCommandEncryptionKeyVector;

    protected String targetCommandEncryptionKeyVector;

    protected boolean logFinalCommand;

    /**
     * Lazily resolved parent task; top-level tasks have no parent.
     */
    protected ValueHolderInterface parentTask = new ValueHolder();

    /**
     * Line type from the procedure model, distinct from the runtime TaskType held in type.
     */
    protected IProcedureLine.LineType taskType;

    /**
     * Gets the task order.
     */
    public int getOrder()
    {
        return order;
    }

    public int getOrigOrder()
    {
        return origOrder;
    }

    /**
     * Gets the first identifier of this task.
     */
    public String getTaskName1()
    {
        return taskName1;
    }

    /**
     * Gets the second identifier of this task.
     */
    public String getTaskName2()
    {
        return taskName2;
    }

    /**
     * Gets the third identifier of this task.
     */
    public String getTaskName3()
    {
        return taskName3;
    }

    /**
     * Gets the type of this task.
     */
    public TaskType getType()
    {
        return type;
    }

    /**
     * Gets the source context.
     */
    public String getSourceContextCode()
    {
        return sourceContextCode;
    }

    /**
     * Gets the source Logical Schema.
     */
    public String getSourceLogicalSchemaName()
    {
        return sourceLogicalSchemaName;
    }

    /**
     * Gets the source transaction channel
     */
    public TransactionChannel getSourceTransactionChannel()
    {
        return sourceTransactionChannel;
    }

    /**
     * Gets the source isolation level.
     */
    public OdiSessionTaskLog.IsolationLevel getSourceIsolationLevel()
    {
        return sourceIsolationLevel;
    }

    /**
     * Gets the source commit mode.
     */
    public OdiSessionTaskLog.CommitMode getSourceCommitMode()
    {
        return sourceCommitMode;
    }

    /**
     * Gets the source technology code.
     */
    public String getSourceTechnoCode()
    {
        return sourceTechnoCode;
    }

    /**
     * Gets the target context.
     */
    public String getTargetContextCode()
    {
        return targetContextCode;
    }

    /**
     * Gets the target Logical Schema.
     */
    public String getTargetLogicalSchemaName()
    {
        return targetLogicalSchemaName;
    }

    /**
     * Gets the target transaction channel
     */
    public TransactionChannel getTargetTransactionChannel()
    {
        return targetTransactionChannel;
    }

    /**
     * Gets the target isolation level.
     */
    public OdiSessionTaskLog.IsolationLevel getTargetIsolationLevel()
    {
        return targetIsolationLevel;
    }

    /**
     * Gets the target commit mode.
     */
    public OdiSessionTaskLog.CommitMode getTargetCommitMode()
    {
        return targetCommitMode;
    }

    /**
     * Gets the target technology code.
     */
    public String getTargetTechnoCode()
    {
        return targetTechnoCode;
    }

    /**
     * Indicates if the execution of this task stops or not on failure.
     */
    public boolean isIgnoreError()
    {
        return ignoreError;
    }

    /**
     * Gets the log level of this task.
     */
    public LogLevel getLogLevel()
    {
        return logLevel;
    }

    /**
     * Gets the log counter of this task.
     */
    public OdiSessionTaskLog.LogCounter getLogCounter()
    {
        return logCounter;
    }

    /**
     * Gets the execution channel of this task.
     */
    public OdiTechnology.ExecutionChannel getExecutionChannel()
    {
        return executionChannel;
    }

    /**
     * Gets the source code of this task (before processing).
     */
    public String getSourceCommand()
    {
        return sourceCommand;
    }

    /**
     * Gets the target code of this task.
     */
    public String getTargetCommand()
    {
        return targetCommand;
    }

    public boolean isSourceCommandEncrypted()
    {
        return sourceCommandEncrypted;
    }

    public boolean isTargetCommandEncrypted()
    {
        return targetCommandEncrypted;
    }

    /**
     * Gets the source Command encryption key (before processing).
     */
    public String getSourceCommandEncryptionKey()
    {
        return sourceCommandEncryptionKey;
    }

    /**
     * Gets the target Command encryption key
     */
    public String getTargetCommandEncryptionKey()
    {
        return targetCommandEncryptionKey;
    }

    /**
     * Indicates if final command should be logged or not
     */
    public boolean isLogFinalCommand()
    {
        return logFinalCommand;
    }

    public IProcedureLine.LineType getTaskType()
    {
        return taskType;
    }

    /**
     * Gets the name of this Task.
     */
    public String getName()
    {
        // Null parts appear as the text "null", since string concatenation does not skip them.
        return getTaskName1() + " - " + getTaskName2() + " - " + getTaskName3();
    }

    /**
     * Maps the design-time counter onto the runtime counter of the same name; null or any value
     * without a match, such as a newly added one, becomes NONE rather than failing.
     */
    public void setLogCounter(OdiProcedureLine.LogCounter pLogCounter)
    {
        if (pLogCounter == OdiProcedureLine.LogCounter.INSERT)
            logCounter = OdiSessionTaskLog.LogCounter.INSERT;
        else if (pLogCounter == OdiProcedureLine.LogCounter.INSERT_LOCAL)
            logCounter = OdiSessionTaskLog.LogCounter.INSERT_LOCAL;
        else if (pLogCounter == OdiProcedureLine.LogCounter.UPDATE)
            logCounter = OdiSessionTaskLog.LogCounter.UPDATE;
        else if (pLogCounter == OdiProcedureLine.LogCounter.UPDATE_LOCAL)
            logCounter = OdiSessionTaskLog.LogCounter.UPDATE_LOCAL;
        else if (pLogCounter == OdiProcedureLine.LogCounter.DELETE)
            logCounter = OdiSessionTaskLog.LogCounter.DELETE;
        else if (pLogCounter == OdiProcedureLine.LogCounter.DELETE_LOCAL)
            logCounter = OdiSessionTaskLog.LogCounter.DELETE_LOCAL;
        else if (pLogCounter == OdiProcedureLine.LogCounter.ERROR)
            logCounter = OdiSessionTaskLog.LogCounter.ERROR;
        else
            logCounter = OdiSessionTaskLog.LogCounter.NONE;
    }
}
