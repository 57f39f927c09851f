package oracle.odi.domain.runtime.session;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeTask;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Session task based on a session blueprint task. Properties are read from the
 * blueprint task when one is set.
 */
public class OdiSessionCustomTask extends AbstractRuntimeTask
{

    /**
     * class constructor
     */
    private OdiSessionCustomTask()
    {
    }

    /**
     * Create a new session task from a blue print task. The default properties of the
     * blue print are set in the new task. But those values can be changed on session
     * basis. The new task is not yet in the collection of tasks of the step/session of
     * blue print.
     * 
     * @param pSessionBlueprintTask
     *            The task from the blue print on which we base this session task.
     * @return the new session task.
     */
    public static OdiSessionCustomTask createSessionCustomTask(
            OdiSessionBlueprintTask pSessionBlueprintTask)
    {
        // A null blueprint task is rejected, since the getters below would otherwise fall back to
        // local values.
        Assert.notNull(pSessionBlueprintTask, "pSessionBlueprintTask"); //$NON-NLS-1$

        OdiSessionCustomTask rstTask = new OdiSessionCustomTask();
        rstTask.sessionBlueprintTask.setValue(pSessionBlueprintTask);
        // Order, step number and blueprint ID are copied as keys; the source command, target
        // command and ignore-error flag are copied as session-level values that the setters below
        // can change.
        rstTask.order = pSessionBlueprintTask.getOrder();
        // Throws NullPointerException if the blueprint task has no step, or the step has no
        // blueprint or blueprint ID.
        rstTask.stepNumber = pSessionBlueprintTask.getSessionBlueprintStep()
                .getStepNumber();
        rstTask.sessionBlueprintId = pSessionBlueprintTask.getSessionBlueprintStep()
                .getSessionBlueprint().getSessionBlueprintId().intValue();
        rstTask.sourceCommand = pSessionBlueprintTask.getSourceCommand();
        rstTask.targetCommand = pSessionBlueprintTask.getTargetCommand();
        rstTask.ignoreError = pSessionBlueprintTask.isIgnoreError();
        return rstTask;
    }

    /**
     * Create the "On Connect" task.
     * 
     * @param pOrder
     *            order to set on the new task.
     * @return the new "On Connect" task for this session.
     */
    public static OdiSessionCustomTask createOnConnectTask(int pOrder)
    {
        OdiSessionCustomTask onConnTask = new OdiSessionCustomTask();
        // With no blueprint task set, getType and the other getters use these local values.
        onConnTask.type = TaskType.ON_CONNECT;
        // Same sentinel as the On Connect step, -1, so the task attaches to that step.
        onConnTask.stepNumber = -1;
        onConnTask.order = pOrder;
        return onConnTask;
    }

    /**
     * Create the "On Disconnect" task.
     * 
     * @param pOrder
     *            order to set on the new task.
     * @return the new "On Disconnect" task for this session.
     */
    public static OdiSessionCustomTask createOnDisconnectTask(int pOrder)
    {
        OdiSessionCustomTask onDisconnTask = new OdiSessionCustomTask();
        onDisconnTask.type = TaskType.ON_DISCONNECT;
        // Same sentinel as the On Disconnect step, Integer.MAX_VALUE, so the task attaches to that
        // step.
        onDisconnTask.stepNumber = Integer.MAX_VALUE;
        onDisconnTask.order = pOrder;
        return onDisconnTask;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return null;
    }

    /*
     * SESSION_ID: SessionId of the session including the task.
     */
    private Number sessionId;

    public Number getSessionId()
    {
        return sessionId;
    }

    void setSessionId(Number pSessionId)
    {
        this.sessionId = pSessionId;
    }

    private ValueHolderInterface sessionBlueprintTask = new ValueHolder();

    /**
     * Gets the session blue print task that was used to create this task.
     * 
     * @return The task from the session blue print that was used to create this task.
     */
    public OdiSessionBlueprintTask getSessionBlueprintTask()
    {
        // Returns null for On Connect and On Disconnect tasks; every getter below branches on
        // that.
        return (OdiSessionBlueprintTask) ValueHolderHelper.getValue(this.sessionBlueprintTask);
    }

    /*
     * STEP_ID : Step number that includes this task. -1 for the On Connect task,
     * Integer.MAX_VALUE for the On Disconnect task.
     */
    private int stepNumber;

    /*
     * SB_ID : Blueprint ID of the blueprint task this task is based on. Not set
     * for the On Connect and On Disconnect tasks.
     */
    private int sessionBlueprintId;


    /**
     * Unlike names and channels, the commands have no delegating getter here, so the value set is
     * the one the task uses.
     */
    public void setSourceCommand(String pSourceCommand)
    {
        sourceCommand = pSourceCommand;
    }


    public void setTargetCommand(String pTargetCommand)
    {
        targetCommand = pTargetCommand;
    }

    /**
     * The ignore-error flag is also stored locally, so a session can change it without touching
     * the blueprint task.
     */
    public void setIgnoreError(boolean pIgnoreError)
    {
        ignoreError = pIgnoreError;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskType getType()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getType();
        } // if

        // The local type only takes effect when no blueprint task is set.
        return this.type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskName1()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTaskName1();
        } // if

        return this.taskName1;
    }

    /**
     * Null is allowed and clears the name; a non-null name is limited to 436 characters.
     */
    public void setTaskName1(String pTaskName1)
    {
        if (pTaskName1 != null)
        {
            Assert.isTrue(pTaskName1.length() <= TASK_NAME_MAX_LENGTH,
                    Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] {
                    "TaskName1", TASK_NAME_MAX_LENGTH }); //$NON-NLS-1$
        }
        // This value is read only when no blueprint task is set.
        this.taskName1 = pTaskName1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskName2()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTaskName2();
        } // if

        return this.taskName2;
    }

    public void setTaskName2(String pTaskName2)
    {
        if (pTaskName2 != null)
        {
            // Same 436-character limit as TaskName1.
            Assert.isTrue(pTaskName2.length() <= TASK_NAME_MAX_LENGTH,
                    Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] {
                    "TaskName2", TASK_NAME_MAX_LENGTH }); //$NON-NLS-1$
        }
        this.taskName2 = pTaskName2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TransactionChannel getTargetTransactionChannel()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTargetTransactionChannel();
        } // if

        return this.targetTransactionChannel;
    }

    /**
     * As with the other setters, the value is ignored by the getter while a blueprint task is set.
     */
    public void setTargetTransactionChannel(TransactionChannel pTargetTransactionChannel)
    {
        this.targetTransactionChannel = pTargetTransactionChannel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LogLevel getLogLevel()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getLogLevel();
        } // if

        return this.logLevel;
    }

    public void setLogLevel(LogLevel pLogLevel)
    {
        this.logLevel = pLogLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OdiSessionTaskLog.CommitMode getTargetCommitMode()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTargetCommitMode();
        } // if

        return this.targetCommitMode;
    }

    public void setTargetCommitMode(OdiSessionTaskLog.CommitMode pTargetCommitMode)
    {
        this.targetCommitMode = pTargetCommitMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOrigOrder()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getOrigOrder();
        } // if

        // Without a blueprint task, the original order is the order given at creation.
        return this.order;
    }

    @Override
    public String getTaskName3()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTaskName3();
        } // if

        return null;
    }

    @Override
    public String getSourceContextCode()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getSourceContextCode();
        } // if

        return null;
    }

    @Override
    public String getSourceLogicalSchemaName()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getSourceLogicalSchemaName();
        } // if

        return null;
    }

    @Override
    public TransactionChannel getSourceTransactionChannel()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getSourceTransactionChannel();
        } // if

        return null;
    }

    @Override
    public OdiSessionTaskLog.IsolationLevel getSourceIsolationLevel()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getSourceIsolationLevel();
        } // if

        return null;
    }

    @Override
    public OdiSessionTaskLog.CommitMode getSourceCommitMode()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getSourceCommitMode();
        } // if

        return null;
    }

    @Override
    public String getSourceTechnoCode()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getSourceTechnoCode();
        } // if

        return null;
    }

    @Override
    public String getTargetContextCode()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTargetContextCode();
        } // if

        return null;
    }

    @Override
    public String getTargetLogicalSchemaName()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTargetLogicalSchemaName();
        } // if

        return null;
    }

    @Override
    public OdiSessionTaskLog.IsolationLevel getTargetIsolationLevel()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTargetIsolationLevel();
        } // if

        return null;
    }

    @Override
    public String getTargetTechnoCode()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTargetTechnoCode();
        } // if

        return null;
    }

    @Override
    public OdiSessionTaskLog.LogCounter getLogCounter()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getLogCounter();
        } // if

        return null;
    }

    @Override
    public OdiTechnology.ExecutionChannel getExecutionChannel()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getExecutionChannel();
        } // if

        return null;
    }

    /**
     * Tasks with no blueprint task report unencrypted commands and no encryption key.
     */
    @Override
    public boolean isSourceCommandEncrypted()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().isSourceCommandEncrypted();
        } // if

        return false;
    }

    @Override
    public boolean isTargetCommandEncrypted()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().isTargetCommandEncrypted();
        } // if

        return false;
    }

    @Override
    public String getSourceCommandEncryptionKey()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getSourceCommandEncryptionKey();
        } // if

        return null;
    }

    @Override
    public String getTargetCommandEncryptionKey()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTargetCommandEncryptionKey();
        } // if

        return null;
    }

    @Override
    public boolean isLogFinalCommand()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().isLogFinalCommand();
        } // if

        // Unlike the other defaults, tasks with no blueprint task log the final command.
        return true;
    }

    @Override
    public IProcedureLine.LineType getTaskType()
    {
        if (getSessionBlueprintTask() != null)
        {
            return getSessionBlueprintTask().getTaskType();
        } // if

        return null;
    }

}
