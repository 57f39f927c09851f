package oracle.odi.domain.runtime.session;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.runtime.common.IRuntimeStep;
import oracle.odi.domain.runtime.common.ITask;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * {@link OdiSessionTask} defines a task executed during integration run.
 * 
 * <p>
 * A session task is always defined within a session step. It provides necessary information for task execution trace
 * generation. For example, {@link #getTargetTechnologyCode()} porvides the technology in which the target tables of
 * this task is involved, and this information is needed for task trace generation.
 * 
 * </p>
 * 
 * @see OdiSessionStep
 * @see OdiSession
 */
public class OdiSessionTask extends AbstractRepositoryEntity implements ITask {

    /**
     * The parent step sits in a value holder, so it is read through ValueHolderHelper and may be
     * loaded only when first asked for.
     */
    private ValueHolderInterface sessionStep = new ValueHolder();

    private int taskNumber;

    //
    // Elements
    //

    private TaskType taskType;

    private String taskName1;

    private String taskName2;

    private String taskName3;

    private oracle.odi.domain.topology.OdiTechnology.ExecutionChannel executionChannel;

    private String targetContextCode;

    private String targetLogicalSchemaName;

    private String targetDataServerName;

    private String targetTransactionId;

    private oracle.odi.domain.runtime.session.OdiSessionTaskLog.CommitMode targetCommitMode;

    private oracle.odi.domain.runtime.session.OdiSessionTaskLog.IsolationLevel targetIsolationLevel;

    private String sourceContextCode;

    private String sourceLogicalSchemaName;

    private String sourceDataServerName;

    private String sourceTransactionId;

    private oracle.odi.domain.runtime.session.OdiSessionTaskLog.CommitMode sourceCommitMode;

    private oracle.odi.domain.runtime.session.OdiSessionTaskLog.IsolationLevel sourceIsolationLevel;

    private Integer origOrder;

    private boolean ignoreError;

    private LogLevel logLevel;

    private oracle.odi.domain.runtime.session.OdiSessionTaskLog.LogCounter logCounter;

    //
    // Source/Target command related elements
    // 
    private String targetTechnologyCode;

    private String sourceTechnologyCode;

    private String sourceCommand;

    private String targetCommand;

    private boolean sourceCommandEncrypted;

    private boolean targetCommandEncrypted;

    private String sourceCommandEncryptionKey;

    private String targetCommandEncryptionKey;

    private String errorMessage;

    private boolean logFinalCommand;

    // Empty constructor
    private OdiSessionTask() {
        super();
    }

    //
    // Constructors
    //

    /**
     * Create task with default options
     * 
     * @param pSessionStep
     * @param pTaskNumber
     * @param pTaskType
     */
    public OdiSessionTask(OdiSessionStep pSessionStep, int pTaskNumber, TaskType pTaskType) {
        // Both arguments are checked before anything is set, so a failed check leaves no
        // half-built task attached to a step.
        super();
        Assert.notNull(pSessionStep, "OdiSessionStep");
        Assert.notNull(pTaskType, "TaskType");

        // The task number is set before addTask, so the step sees the number when the task is
        // added.
        setTaskNumber(pTaskNumber);
        // The step adds the task to itself and is expected to set this task's parent through
        // setSessionStep.
        pSessionStep.addTask(this);
        setTaskType(pTaskType);
    }

    /**
     * Create task from the given {@link OdiProcedureLineCmd}
     * 
     * @param pSessionStep
     * @param pTaskName1
     * @param pTaskNumber
     * @param pTaskType
     * @param sourceProcLineCmd
     * @param targetProcLineCmd
     * @param defaultLogSchemaName
     */
    public OdiSessionTask(OdiSessionStep pSessionStep, String pTaskName1, int pTaskNumber, TaskType pTaskType,
            OdiProcedureLineCmd sourceProcLineCmd, OdiProcedureLineCmd targetProcLineCmd, String defaultLogSchemaName) {
        // The basic constructor runs first, so the task number is set and the task is already
        // attached to the step before any command field is read.
        this(pSessionStep, pTaskNumber, pTaskType);
        this.taskName1 = pTaskName1;

        // targetProcLineCmd is required: a null here throws NullPointerException after the task
        // has already been added to the step. sourceProcLineCmd may be null.
        OdiContext targetExecContext = targetProcLineCmd.getExecutionContext();
        OdiLogicalSchema targetLogSchema = targetProcLineCmd.getLogicalSchema();
        OdiDataServer targetDataServer = null;

        // The data server is resolved only when both context and logical schema are present;
        // otherwise targetDataServerName stays null.
        if (targetExecContext != null && targetLogSchema != null) {
            OdiPhysicalSchema targetPhysicalSchema = targetLogSchema.getPhysicalSchema(targetExecContext);
            // A null physical schema for this context would throw NullPointerException here; no
            // check guards it.
            targetDataServer = targetPhysicalSchema.getDataServer();
        }
        Integer targetTransChannel = targetProcLineCmd.getTransactionChannel();
        OdiProcedureLineCmd.CommitMode targetProcCommitMode = targetProcLineCmd.getCommitMode();
        OdiProcedureLineCmd.IsolationLevel targetProcIsolationLevel = targetProcLineCmd.getIsolationLevel();
        OdiTechnology targetTechno = targetProcLineCmd.getTechnology();
        Expression targetExpr = targetProcLineCmd.getExpression();

        this.targetContextCode = (targetExecContext == null) ? null : targetExecContext.getCode();
        // With no logical schema on the command, the caller's defaultLogSchemaName is used instead
        // of null.
        this.targetLogicalSchemaName = (targetLogSchema == null) ? defaultLogSchemaName : targetLogSchema.getName();
        this.targetDataServerName = (targetDataServer == null) ? null : targetDataServer.getName();

        // A command with no transaction channel is recorded as transaction "0"; for example,
        // channel 3 gives "3".
        this.targetTransactionId = (targetTransChannel == null) ? "0" : targetTransChannel.toString();
        this.targetCommitMode = convertCommitMode(targetProcCommitMode);
        this.targetIsolationLevel = convertIsolationLevel(targetProcIsolationLevel);
        // The technology name, not a code, fills the technology code field.
        this.targetTechnologyCode = (targetTechno == null) ? null : targetTechno.getName();
        this.targetCommand = (targetExpr == null) ? null : targetExpr.getAsString();

        // With no source command, every source field keeps its default: null strings and enums,
        // and no "0" transaction id.
        if (sourceProcLineCmd != null) {
            OdiContext sourceExecContext = sourceProcLineCmd.getExecutionContext();
            OdiLogicalSchema sourceLogSchema = sourceProcLineCmd.getLogicalSchema();
            OdiDataServer sourceDataServer = null;

            // The same rule as for the target: the data server needs both schema and context, and
            // a null physical schema throws NullPointerException.
            if (sourceLogSchema != null && sourceExecContext != null) {
                OdiPhysicalSchema sourcePhysicalSchema = sourceLogSchema.getPhysicalSchema(sourceExecContext);
                sourceDataServer = sourcePhysicalSchema.getDataServer();
            }
            Integer sourceTransChannel = sourceProcLineCmd.getTransactionChannel();
            OdiProcedureLineCmd.CommitMode sourceProcCommitMode = sourceProcLineCmd.getCommitMode();
            OdiProcedureLineCmd.IsolationLevel sourceProcIsolationLevel = sourceProcLineCmd.getIsolationLevel();
            OdiTechnology sourceTechno = sourceProcLineCmd.getTechnology();
            Expression sourceExpr = sourceProcLineCmd.getExpression();

            this.sourceContextCode = (sourceExecContext == null) ? null : sourceExecContext.getCode();
            this.sourceLogicalSchemaName = (sourceLogSchema == null) ? defaultLogSchemaName : sourceLogSchema
                    .getName();
            this.sourceDataServerName = (sourceDataServer == null) ? null : sourceDataServer.getName();

            this.sourceTransactionId = (sourceTransChannel == null) ? "0" : sourceTransChannel.toString();
            // The null check repeats what convertCommitMode already does; either way a null mode
            // gives null.
            this.sourceCommitMode = (sourceProcCommitMode == null) ? null : convertCommitMode(sourceProcCommitMode);
            this.sourceIsolationLevel = convertIsolationLevel(sourceProcIsolationLevel);
            this.sourceTechnologyCode = (sourceTechno == null) ? null : sourceTechno.getName();
            this.sourceCommand = (sourceExpr == null) ? null : sourceExpr.getAsString();
        }
    }

    /**
     * Converts a procedure command commit mode to the session log commit mode; null gives null.
     */
    public OdiSessionTaskLog.CommitMode convertCommitMode(OdiProcedureLineCmd.CommitMode mode) {
        if (mode == null) {
            return null;
        }
        OdiSessionTaskLog.CommitMode result = null;
        if (mode == OdiProcedureLineCmd.CommitMode.COMMIT) {
            result = OdiSessionTaskLog.CommitMode.COMMIT;
        } else if (mode == OdiProcedureLineCmd.CommitMode.COMMIT_AFTER_1000_ROWS) {
            result = OdiSessionTaskLog.CommitMode.COMMIT_AFTER_1000_ROWS;
        } else if (mode == OdiProcedureLineCmd.CommitMode.DO_NOT_COMMIT) {
            // The names differ here (DO_NOT_COMMIT against NO_COMMIT), so this branch cannot go
            // through the name lookup below.
            result = OdiSessionTaskLog.CommitMode.NO_COMMIT;
        } else {
            // Constants not matched above are mapped by name, so any other CommitMode value must
            // have a constant of the same name in OdiSessionTaskLog.CommitMode, or valueOf throws
            // IllegalArgumentException.
            result = OdiSessionTaskLog.CommitMode.valueOf(mode.toString());
        }
        return result;
    }

    /**
     * Converts a procedure command isolation level to the session log one; null gives null.
     */
    public OdiSessionTaskLog.IsolationLevel convertIsolationLevel(OdiProcedureLineCmd.IsolationLevel level) {
        if (level == null) {
            return null;
        }
        // OdiProcedureLineCmd.IsolationLevel uses READ_COMMITTED, while
        // OdiSessionTaskLog.IsolationLevel spells it READ_COMMITED,
        // so the name must be converted.
        String levelStr = level.toString();

        // The spelling of READ_COMMITTED differs between the two enums; without this rename
        // valueOf would throw IllegalArgumentException for that level.
        if (levelStr.equals("READ_COMMITTED")) {
            levelStr = "READ_COMMITED";
        }

        // Every other level name must exist with the same spelling in
        // OdiSessionTaskLog.IsolationLevel, or valueOf throws IllegalArgumentException.
        return OdiSessionTaskLog.IsolationLevel.valueOf(levelStr);
    }

    //
    // IRuntimeEntity implementation
    //

    public IRuntimeStep getAggregateParent() {
        // The aggregate parent is the owning step; null when no step is set.
        return getSessionStep();
    }

    //
    // parent management
    //

    /**
     * @return the parent step
     */
    public OdiSessionStep getSessionStep() {
        // Returns null when no step has been set.
        return (OdiSessionStep) ValueHolderHelper.getValue(sessionStep);
    }

    /**
     * Set the parent step
     * <p>
     * This method is protected. Use steps add/remove to add this task to a step. See the Step
     * </p>
     * 
     * @param pStep
     */
    protected void setSessionStep(OdiSessionStep pStep) {
        sessionStep.setValue(pStep);
    }

    /**
     * @return the taskNumber
     */
    public int getTaskNumber() {
        return taskNumber;
    }

    /**
     * Set the taskNumber
     * 
     * @param pTaskNo
     */
    public void setTaskNumber(int pTaskNo) {
        this.taskNumber = pTaskNo;
    }

    /**
     * @return the taskType
     */
    public TaskType getTaskType() {
        return taskType;
    }

    /**
     * Set the taskType
     * 
     * @param pTaskType
     */
    public void setTaskType(TaskType pTaskType) {
        this.taskType = pTaskType;
    }

    /**
     * @return the taskName1
     */
    public String getTaskName1() {
        return taskName1;
    }

    /**
     * @return the taskName2
     */
    public String getTaskName2() {
        return taskName2;
    }

    /**
     * @return the taskName3
     */
    public String getTaskName3() {
        return taskName3;
    }

    /**
     * Set the taskName1
     * 
     * @param pTaskName1
     */
    public void setTaskName1(String pTaskName1) {
        this.taskName1 = pTaskName1;
    }

    /**
     * Set the taskName2
     * 
     * @param pTaskName2
     */
    public void setTaskName2(String pTaskName2) {
        this.taskName2 = pTaskName2;
    }

    /**
     * Set the taskName3
     * 
     * @param pTaskName3
     */
    public void setTaskName3(String pTaskName3) {
        this.taskName3 = pTaskName3;
    }

    /**
     * @return the executionChannel
     */
    public OdiTechnology.ExecutionChannel getExecutionChannel() {
        return executionChannel;
    }

    /**
     * Set the executionChannel
     * 
     * @param pExeChannel
     */
    public void setExecutionChannel(OdiTechnology.ExecutionChannel pExeChannel) {
        this.executionChannel = pExeChannel;
    }

    /**
     * @return the targetContextCode
     */
    public String getTargetContextCode() {
        return targetContextCode;
    }

    /**
     * Set the targetContextCode
     * 
     * @param pTargetCxtCode
     */
    public void setTargetContextCode(String pTargetCxtCode) {
        this.targetContextCode = pTargetCxtCode;
    }

    /**
     * @return the targetLogicalSchemaName
     */
    public String getTargetLogicalSchemaName() {
        return targetLogicalSchemaName;
    }

    /**
     * Set the targetLogicalSchemaName
     * 
     * @param pTargetLSchemaName
     */
    public void setTargetLogicalSchemaName(String pTargetLSchemaName) {
        this.targetLogicalSchemaName = pTargetLSchemaName;
    }

    /**
     * @return the targetDataServerName
     */
    public String getTargetDataServerName() {
        return targetDataServerName;
    }

    /**
     * Set the targetDataServerName
     * 
     * @param pTargetDSName
     */
    public void setTargetDataServerName(String pTargetDSName) {
        this.targetDataServerName = pTargetDSName;
    }

    /**
     * @return the targetTransactionId
     */
    public String getTargetTransactionId() {
        return targetTransactionId;
    }

    /**
     * Set the targetTransactionId
     * 
     * @param pTargetTransactionId
     */
    public void setTargetTransactionId(String pTargetTransactionId) {
        this.targetTransactionId = pTargetTransactionId;
    }

    /**
     * @return the targetCommitMode
     */
    public OdiSessionTaskLog.CommitMode getTargetCommitMode() {
        return targetCommitMode;
    }

    /**
     * Set the targetCommitMode
     * 
     * @param pCommitMode
     */
    public void setTargetCommitMode(OdiSessionTaskLog.CommitMode pCommitMode) {
        this.targetCommitMode = pCommitMode;
    }

    /**
     * @return the targetIsolationLevel
     */
    public OdiSessionTaskLog.IsolationLevel getTargetIsolationLevel() {
        return targetIsolationLevel;
    }

    /**
     * Set the targetIsolationLevel
     * 
     * @param pIsolationLevel
     */
    public void setTargetIsolationLevel(OdiSessionTaskLog.IsolationLevel pIsolationLevel) {
        this.targetIsolationLevel = pIsolationLevel;
    }

    /**
     * @return the sourceContextCode
     */
    public String getSourceContextCode() {
        return sourceContextCode;
    }

    /**
     * Set the sourceContextCode
     * 
     * @param pSourceCtxCode
     */
    public void setSourceContextCode(String pSourceCtxCode) {
        this.sourceContextCode = pSourceCtxCode;
    }

    /**
     * @return the sourceLogicalSchemaName
     */
    public String getSourceLogicalSchemaName() {
        return sourceLogicalSchemaName;
    }

    /**
     * Set the sourceLogicalSchemaName
     * 
     * @param pSourceLSchemaName
     */
    public void setSourceLogicalSchemaName(String pSourceLSchemaName) {
        this.sourceLogicalSchemaName = pSourceLSchemaName;
    }

    /**
     * @return the sourceDataServerName
     */
    public String getSourceDataServerName() {
        return sourceDataServerName;
    }

    /**
     * Set the sourceDataServerName
     * 
     * @param pSourceDSName
     */
    public void setSourceDataServerName(String pSourceDSName) {
        this.sourceDataServerName = pSourceDSName;
    }

    /**
     * @return the sourceTransactionId
     */
    public String getSourceTransactionId() {
        return sourceTransactionId;
    }

    /**
     * Set the sourceTransactionId
     * 
     * @param pSourceTxnId
     */
    public void setSourceTransactionId(String pSourceTxnId) {
        this.sourceTransactionId = pSourceTxnId;
    }

    /**
     * @return the sourceIsolationLevel
     */
    public OdiSessionTaskLog.IsolationLevel getSourceIsolationLevel() {
        return sourceIsolationLevel;
    }

    /**
     * Set the sourceIsolationLevel
     * 
     * @param pSourceIsolationLevel
     */
    public void setSourceIsolationLevel(OdiSessionTaskLog.IsolationLevel pSourceIsolationLevel) {
        this.sourceIsolationLevel = pSourceIsolationLevel;
    }

    /**
     * @return the sourceCommitMode
     */
    public OdiSessionTaskLog.CommitMode getSourceCommitMode() {
        return sourceCommitMode;
    }

    /**
     * Set the sourceCommitMode
     * 
     * @param pSourceCommitMode
     */
    public void setSourceCommitMode(OdiSessionTaskLog.CommitMode pSourceCommitMode) {
        this.sourceCommitMode = pSourceCommitMode;
    }

    /**
     * @return the orderInKM
     */
    public Integer getOrderInKM() {
        return origOrder;
    }

    /**
     * Set the orderInKM
     * 
     * @param pOrderInKM
     */
    public void setOrderInKM(Integer pOrderInKM) {
        this.origOrder = pOrderInKM;
    }

    /**
     * @return the ignoreError
     */
    public boolean getIgnoreError() {
        return ignoreError;
    }

    /**
     * Set the ignoreError
     * 
     * @param pIgnoreError
     */
    public void setIgnoreError(boolean pIgnoreError) {
        this.ignoreError = pIgnoreError;
    }

    /**
     * @return the logLevel
     */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Set the logLevel
     * 
     * @param pLogLevel
     */
    public void setLogLevel(LogLevel pLogLevel) {
        this.logLevel = pLogLevel;
    }

    /**
     * @return the logCounter
     */
    public OdiSessionTaskLog.LogCounter getLogCounter() {
        return logCounter;
    }

    /**
     * Set the logCounter
     * 
     * @param pLogCounter
     */
    public void setLogCounter(OdiSessionTaskLog.LogCounter pLogCounter) {
        this.logCounter = pLogCounter;
    }

    /**
     * @return the targetTechnologyCode
     */
    public String getTargetTechnologyCode() {
        return targetTechnologyCode;
    }

    /**
     * Set the targetTechnologyCode
     * 
     * @param pTargetTechCode
     */
    public void setTargetTechnologyCode(String pTargetTechCode) {
        this.targetTechnologyCode = pTargetTechCode;
    }

    /**
     * @return the sourceTechnologyCode
     */
    public String getSourceTechnologyCode() {
        return sourceTechnologyCode;
    }

    /**
     * Set the sourceTechnologyCode
     * 
     * @param pSourceTechCode
     */
    public void setSourceTechnologyCode(String pSourceTechCode) {
        this.sourceTechnologyCode = pSourceTechCode;
    }

    /**
     * @return the souceCommand
     */
    public String getSouceCommand() {
        return sourceCommand;
    }

    /**
     * Set the souceCommand
     * 
     * @param pSourceCmd
     */
    public void setSouceCommand(String pSourceCmd) {
        this.sourceCommand = pSourceCmd;
    }

    /**
     * @return the sourceCommandEncrypted
     */
    public boolean getSourceCommandEncrypted() {
        return sourceCommandEncrypted;
    }

    /**
     * Set the sourceCommandEncrypted
     * 
     * @param pSourceCmdEnc
     */
    public void setSourceCommandEncrypted(boolean pSourceCmdEnc) {
        this.sourceCommandEncrypted = pSourceCmdEnc;
    }

    /**
     * @return the sourceCommandEncryptionKey
     */
    public String getSourceCommandEncryptionKey() {
        return sourceCommandEncryptionKey;
    }

    /**
     * Set the sourceCommandEncryptionKey
     * 
     * @param pSourceCmdEncKey
     */
    public void setSourceCommandEncryptionKey(String pSourceCmdEncKey) {
        this.sourceCommandEncryptionKey = pSourceCmdEncKey;
    }

    /**
     * @return the targetCommand
     */
    public String getTargetCommand() {
        return targetCommand;
    }

    /**
     * Set the targetCommand
     * 
     * @param pTargetCmd
     */
    public void setTargetCommand(String pTargetCmd) {
        this.targetCommand = pTargetCmd;
    }

    /**
     * @return the targetCommandEncrypted
     */
    public boolean getTargetCommandEncrypted() {
        return targetCommandEncrypted;
    }

    /**
     * Set the targetCommandEncrypted
     * 
     * @param pTargetCmdEnc
     */
    public void setTargetCommandEncrypted(boolean pTargetCmdEnc) {
        this.targetCommandEncrypted = pTargetCmdEnc;
    }

    /**
     * @return the targetCommandEncryptionKey
     */
    public String getTargetCommandEncryptionKey() {
        return targetCommandEncryptionKey;
    }

    /**
     * Set the targetCommandEncryptionKey
     * 
     * @param pTargetCmdEncKey
     */
    public void setTargetCommandEncryptionKey(String pTargetCmdEncKey) {
        this.targetCommandEncryptionKey = pTargetCmdEncKey;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Set the errorMessage
     * 
     * @param pErrorMessage
     */
    public void setErrorMessage(String pErrorMessage) {
        this.errorMessage = pErrorMessage;
    }

    /**
     * @return the logFinalCommand
     */
    public boolean getLogFinalCommand() {
        return logFinalCommand;
    }

    /**
     * Set the logFinalCommand
     * 
     * @param pLogFinalCommand
     */
    public void setLogFinalComamnd(boolean pLogFinalCommand) {
        this.logFinalCommand = pLogFinalCommand;
    }

    //
    // IRepositoryEntity implementation
    //

    public Serializable getInternalId() {
        // The id is built on each call from the parent step and session, so the step and its
        // session must be set before this is called, or a NullPointerException follows.
        // Renumbering the task or the step changes the id.
        return new OdiSessionTaskId(getSessionStep().getSession().getSessionId(), getSessionStep().getStepNumber(),
                this.taskNumber);
    }

    public IRepositoryEntity getSecurityContainer() {
        // Security is checked against the owning session, reached through the step; a task with no
        // step throws NullPointerException.
        return getSessionStep().getSession();
    }

    /**
     * Identity of a task is the triple (session id, step number, task number); two ids with equal
     * triples are equal and hash alike, so the same task loaded twice matches as one entity.
     */
    private static class OdiSessionTaskId implements Serializable {
        /**
         * Create a task id with its session, step and task numbers
         * 
         * @param pSessionId
         * @param pStepNo
         * @param pTaskNo
         */
        public OdiSessionTaskId(Number pSessionId, Number pStepNo, int pTaskNo) {
            sessionId = pSessionId;
            stepNumber = pStepNo;
            this.taskNumber = pTaskNo;
        }

        private Number sessionId;
        private Number stepNumber;
        private int taskNumber;

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object o) {
            // A null or any other type gives false, since instanceof fails on null.
            if (o instanceof OdiSessionTaskId) {
                if (this == o) {
                    return true;
                }
                OdiSessionTaskId id = (OdiSessionTaskId) o;
                // taskNumber is a primitive int, while the session id and step number are compared
                // with equals, so a Long id and an Integer id with the same value do not match.
                return new EqualsBuilder().append(sessionId, id.sessionId).append(stepNumber, id.stepNumber).append(
                        taskNumber, id.taskNumber).isEquals();
            }
            return false;
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            // Uses the same three fields as equals, which keeps equal ids hashing alike.
            return new HashCodeBuilder().append(sessionId).append(stepNumber).append(taskNumber).toHashCode();
        }

    }
}
