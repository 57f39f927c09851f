package oracle.odi.domain.runtime.session;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.AbstractRuntimeTask;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.query.StringValueGetter;
import oracle.odi.query.SubstitutionHelper;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents each task executed as part of a Scenario step.
 */
public final class OdiSessionTaskLog extends AbstractRepositoryEntity {
   private String                   taskName3;

   private Date                     startTime;

   private Date                     endTime;

   private Integer                  duration;

   private Status                   status;

   private String                   returnCode;

   private LogCounter               logCounter;

   private String                   errorMessage;

   /**
    * Number of inserted rows.
    */
   private Long                     insertCount;

   /**
    * Number of updated rows.
    */
   private Long                     updateCount;

   /**
    * Number of deleted rows.
    */
   private Long                     deleteCount;

   /**
    * Number of rows in error.
    */
   private Long                     errorCount;

   /**
    * Number of rows handled.
    */
   private Long                     recordCount;

   private String                   sourceDataServerName;

   private String                   targetDataServerName;

   private String                   sourceCommand;

   private String                   targetCommand;

   private Number                   progress;

   private String                   externalId;

   private String                   externalUrl;

   private String                   summaryMessage;

   private Date                     lastUpdated;
   
   private boolean                  logFinalCommand   = false;

   private int                      scenarioTaskNumber;

   private ValueHolderInterface     sessionStepLog    = new ValueHolder();

   private Collection<OdiTrackedSequenceValue> trackedSequenceValues;

   private ValueTrackingMode        valueTrackingMode;

   private ValueHolderInterface     sessionBlueprintTask = new ValueHolder();

   private ValueHolderInterface     sessionCustomTask    = new ValueHolder();

   /**
    * Supports IgnoreError when a task is restarted. This is tracked on the task
    * log and propagated to session custom task.
    */
   @Deprecated
   private OdiSessionCustomTask     restartIgnoreErrorTask;

   private OdiSessionTaskLog() {
      trackedSequenceValues = new ArrayList<OdiTrackedSequenceValue>();
   }

   public OdiSessionTaskLog(OdiSessionStepLog stepLog, OdiSessionBlueprintTask task) {
      this();

      // set parent part of relationship first
      sessionStepLog.setValue(stepLog);
      // The step log must hold the step before the step log registers this entry, since
      // registration may read back through the step relationship.
      stepLog.addSessionTaskLog(this);
      // set this part of relationship second
      sessionBlueprintTask.setValue(task);

      // The task number is copied from the blueprint order here, but getScenarioTaskNumber reads
      // the order from getTask(), which prefers a custom task once one is attached.
      this.scenarioTaskNumber = task.getOrder();
      this.taskName3 = task.getTaskName3();
      // Every new task log starts WAITING; status changes only through setStatus.
      this.status = Status.WAITING;
      this.logFinalCommand = task.isLogFinalCommand();
   }

   /** {@inheritDoc} */
   @Override
   public Serializable getInternalId() {
      // The composite key is session id, step number, step execution count and task order, so one
      // task logged in two attempts of the same step yields two distinct ids.
      return new Serializable[] {
            getSessionStepLog().getSession().getSessionId(),
            getSessionStepLog().getStepNumber(),
            getSessionStepLog().getExecutionCount(), getScenarioTaskNumber()
      };
   }

   /** {@inheritDoc} */
   @Override
   public IRepositoryEntity getSecurityContainer() {
      return null;
   }

   /**
    * Gets the order in which the task is defined in the originating scenario or
    * load plan.
    * 
    * @return The internal order number.
    */
   public int getInternalOrder() {
      // A task log is backed by either a blueprint task or a custom task; when neither is set, the
      // custom branch throws a NullPointerException. The same holds for every getter that
      // delegates this way.
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getOrigOrder();
      }
      else {
         return getSessionCustomTask().getOrigOrder();
      }
   }

   /**
    * Gets the type of the originating task.
    * 
    * @return The task type.
    */
   public TaskType getType() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getType();
      }
      else {
         return getSessionCustomTask().getType();
      }
   }

   /**
    * Get a user-friendly name from the originating task. For XML tasks, it
    * corresponds to the report name when available.
    * 
    * @return The 1st task's name.
    */
   public String getTaskName1() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getTaskName1();
      }
      else {
         return getSessionCustomTask().getTaskName1();
      }
   }

   /**
    * Gets the secondary name of the originating task, for tasks that have two
    * names.
    * 
    * @return The 2nd task's name or blank.
    * 
    */
   public String getTaskName2() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getTaskName2();
      }
      else {
         return getSessionCustomTask().getTaskName2();
      }
   }

   /**
    * Gets the tertiary name of the task as specified in the originating,
    * scenario task. This value may have been changed using the
    * impersonation/override feature. For example, in a scenario step on the
    * schema/context mapping tab, the original user can specify a different
    * workspace/user which in turn can change the task's original name. The
    * returned value must be obtainable using an OdiSessionTaskLogFinder filter.
    * 
    * @return Tertiary name of the task.
    * 
    */
   public String getTaskName3() {
      return taskName3;
   }

   /**
    * Sets the tertiary name of the task as specified on the originating,
    * blueprint task. This method is only used to override the originating task
    * name when the user changes the workspace or user on the original, scenario
    * task.
    * 
    * @param taskName3
    */
   public void setTaskName3(String taskName3) {
      this.taskName3 = taskName3;
   }

   /**
    * Gets the time a task started execution.
    * 
    * @return {@link Date} The execution start time.
    */
   public Date getStartTime() {
      return startTime;
   }

   /**
    * Gets the time the session task completed execution.
    * 
    * @return {@link Date} The time the session task completed execution.
    */
   public Date getEndTime() {
      return endTime;
   }

   /**
    * Gets the elapsed time in seconds that a task finished executing
    * 
    * @return {@link Integer}. The execution duration for the task, in seconds.
    */
   public Integer getDuration() {
      return duration;
   }

   /**
    * Gets the last known status of a session task.
    * 
    * @returns Status object listed in {@link Status} or null.
    * 
    */
   public Status getStatus() {
      return status;
   }

   /**
    * Sets the status of a session task.
    * 
    * @param pStatus
    */
   public void setStatus(Status pStatus) {
      this.status = pStatus;
   }

   /**
    * Gets the return code of the session task execution. Those tasks such as
    * XML-based tasks may define more than one return code. For that reason, a
    * zero (0) in this field does not necessarily mean the session task
    * completed successfully. In this case, the return code does have this
    * meaning, however in the case of XML-based tasks, a status of 'Done' would
    * indicate that the task completed successfully.
    * 
    * @return {@link String} Session task return code.
    */
   public String getReturnCode() {
      return returnCode;
   }

   /**
    * Gets the error message of the session task execution.
    * 
    * @return {@link String} The Session task error message.
    */
   public String getErrorMessage() {
      return errorMessage;
   }

   /**
    * Gets the type of the Counter Information : Leading DELETE, UPDATE or
    * INSERT are treated on the target. Leading d, u, or i are updated on a
    * temporary table on the source.
    * 
    * @return {@link LogCounter} The Counter information.
    */
   public LogCounter getLogCounter() {
      return logCounter;
   }

   /**
    * Gets the number of rows inserted by this task's step.
    * 
    * @return {@link Long} The number of rows inserted by this task's step.
    */
   public Long getInsertCountLong() {
      return insertCount;
   }

   /**
    * Gets the number of rows inserted by this task's step.
    * 
    * @return {@link Integer} The number of rows inserted by this task's step.
    */
   public Integer getInsertCount() {
      // A null count means no count was recorded and is returned as null, not zero.
      if (null != insertCount) {
         // Counts are stored as Long; the Integer getters throw rather than truncate, e.g.
         // 3000000000 rows exceeds 2147483647 and raises ERR_INTCOUNT_OUT_RANGE, pointing callers
         // to the Long getter.
         if (insertCount > Integer.MAX_VALUE) {
            throw new DomainRuntimeException(
                  Messages.ERR_INTCOUNT_OUT_RANGE, "getInsertCountLong()"); //$NON-NLS-1$
         }
         return insertCount.intValue();
      }
      return null;
   }

   /**
    * Gets the number of rows updated by this task's step.
    * 
    * @return {@link Long} The number of rows updated by this task's step.
    */
   public Long getUpdateCountLong() {
      return updateCount;
   }

   /**
    * Gets the number of rows updated by this task's step.
    * 
    * @return {@link Integer} The number of rows updated by this task's step.
    */
   public Integer getUpdateCount() {
      if (null != updateCount) {
         if (updateCount > Integer.MAX_VALUE) {
            throw new DomainRuntimeException(
                  Messages.ERR_INTCOUNT_OUT_RANGE, "getUpdateCountLong()"); //$NON-NLS-1$
         }
         return updateCount.intValue();
      }
      return null;
   }

   /**
    * Gets the number of rows deleted by this task's step.
    * 
    * @return {@link Long} The number of rows deleted by this task's step.
    */
   public Long getDeleteCountLong() {
      return deleteCount;
   }

   /**
    * Gets the number of rows deleted by this task's step.
    * 
    * @return {@link Integer} The number of rows deleted by this task's step.
    */
   public Integer getDeleteCount() {
      if (null != deleteCount) {
         if (deleteCount > Integer.MAX_VALUE) {
            throw new DomainRuntimeException(
                  Messages.ERR_INTCOUNT_OUT_RANGE, "getDeleteCountLong()"); //$NON-NLS-1$
         }
         return deleteCount.intValue();
      }
      return null;
   }

   /**
    * Gets the number of rows handled by this task's step.
    * 
    * @return {@link Long} The number of rows handled by this task's step.
    */
   public Long getRecordCountLong() {
      return recordCount;
   }

   /**
    * Gets the number of rows handled by this task's step.
    * 
    * @return {@link Integer} The number of rows handled by this task's step.
    */
   public Integer getRecordCount() {
      if (null != recordCount) {
         if (recordCount > Integer.MAX_VALUE) {
            throw new DomainRuntimeException(
                  Messages.ERR_INTCOUNT_OUT_RANGE, "getRecordCountLong()"); //$NON-NLS-1$
         }
         return recordCount.intValue();
      }
      return null;
   }

   /**
    * Gets the number of rows in error from this task's step.
    * 
    * @return {@link Long} The number of rows in error from this task's step.
    */
   public Long getErrorCountLong() {
      return errorCount;
   }

   /**
    * Gets the number of rows in error from this task's step.
    * 
    * @return {@link Integer} The number of rows in error from this task's step.
    */
   public Integer getErrorCount() {
      if (null != errorCount) {
         if (errorCount > Integer.MAX_VALUE) {
            throw new DomainRuntimeException(
                  Messages.ERR_INTCOUNT_OUT_RANGE, "getErrorCountLong()"); //$NON-NLS-1$
         }
         return errorCount.intValue();
      }
      return null;
   }

   /**
    * Gets the source context code.
    * 
    * @return {@link String} The source session context code.
    */
   public String getSourceContextCode() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getSourceContextCode();
      }
      else {
         return getSessionCustomTask().getSourceContextCode();
      }
   }

   /**
    * Gets the source logical schema name.
    * 
    * @return {@link String} The source session logical schema name.
    */
   public String getSourceLogicalSchemaName() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getSourceLogicalSchemaName();
      }
      else {
         return getSessionCustomTask().getSourceLogicalSchemaName();
      }
   }

   /**
    * Gets the source data server name.
    * 
    * @return {@link String} The source session data server name.
    */
   public String getSourceDataServerName() {
      return sourceDataServerName;
   }

   /**
    * Sets the source data server name.
    * 
    * @param pSourceDataServerName
    */
   public void setSourceDataServerName(String pSourceDataServerName) {
      this.sourceDataServerName = pSourceDataServerName;
   }

   /**
    * Gets the source transaction ID for the task. If the task has an isolation
    * level of Autocommit, this method will return null.
    * 
    * @return {@link String} The source transaction ID for the task or null if
    *         the task has a isolation level of Autocommit
    * 
    */
   public String getSourceTransactionId() {
      // Only the blueprint task is consulted here, unlike getTargetTransactionId, so a task log
      // backed only by a custom task always yields null.
      if (getSessionBlueprintTask() != null) {
         // A null channel on the blueprint task would make this switch throw a
         // NullPointerException.
         switch (getSessionBlueprintTask().getSourceTransactionChannel()) {
            case CHANNEL_0 :
               return "0"; //$NON-NLS-1$
            case CHANNEL_1 :
               return "1"; //$NON-NLS-1$
            case CHANNEL_2 :
               return "2"; //$NON-NLS-1$
            case CHANNEL_3 :
               return "3"; //$NON-NLS-1$
            case CHANNEL_4 :
               return "4"; //$NON-NLS-1$
            case CHANNEL_5 :
               return "5"; //$NON-NLS-1$
            case CHANNEL_6 :
               return "6"; //$NON-NLS-1$
            case CHANNEL_7 :
               return "7"; //$NON-NLS-1$
            case CHANNEL_8 :
               return "8"; //$NON-NLS-1$
            case CHANNEL_9 :
               return "9"; //$NON-NLS-1$
            case CHANNEL_AUTOCOMMIT :
               return null;
         }
      }
      // Reached for CHANNEL_AUTOCOMMIT, for a missing blueprint task and for any channel not
      // listed above.
      return null;
   }

   /**
    * Gets the source isolation level for the task. For server-based tasks
    * (stored procedure, data server procedure), this is the isolation
    * transaction isolation that the server sets upon launching the session. A
    * none value means that no explicit isolation level is set.
    * 
    * @returns IsolationLevel object or null if the source. {@link IsolationLevel} cannot be
    *          determined.
    */
   public IsolationLevel getSourceIsolationLevel() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getSourceIsolationLevel();
      }
      else {
         return getSessionCustomTask().getSourceIsolationLevel();
      }
   }

   /**
    * Gets the source commit mode used for the task specified by the session
    * step. Commit Mode must be one of the following constants:
    * {@link CommitMode#COMMIT}, {@link CommitMode#NO_COMMIT},
    * {@link CommitMode#COMMIT_AFTER_1000_ROWS}
    * 
    * @returns CommitMode object or null if the source {@link CommitMode} cannot be
    *          determined.
    */
   public CommitMode getSourceCommitMode() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getSourceCommitMode();
      }
      else {
         return getSessionCustomTask().getSourceCommitMode();
      }
   }

   /**
    * Gets the source command as well as source bind values if applicable.
    * 
    * @return {@link String} Source command as well as source bind values if
    *         applicable.
    */
   public String getSourceCommand() {
      return sourceCommand;
   }

   /**
    * Set the source command
    * 
    * @param pSourceCmd
    */
   public void setSourceCommand(String pSourceCmd) {
      this.sourceCommand = pSourceCmd;
   }

   /**
    * Gets the target context code.
    * 
    * @return {@link String} Target session context code.
    */
   public String getTargetContextCode() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getTargetContextCode();
      }
      else {
         return getSessionCustomTask().getTargetContextCode();
      }
   }

   /**
    * Gets the target logical schema name.
    * 
    * @return {@link String} The target session logical schema name.
    */
   public String getTargetLogicalSchemaName() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getTargetLogicalSchemaName();
      }
      else {
         return getSessionCustomTask().getTargetLogicalSchemaName();
      }
   }

   /**
    * Gets the target data server name.
    * 
    * @return {@link String} The target session data server name.
    */
   public String getTargetDataServerName() {
      return targetDataServerName;
   }

   /**
    * Sets the target data server name.
    * 
    * @param pTargetDataServerName
    */
   public void setTargetDataServerName(String pTargetDataServerName) {
      this.targetDataServerName = pTargetDataServerName;
   }

   /**
    * Gets the target transaction ID for the task. If the task has an isolation
    * level of Autocommit, this method will return null.
    * 
    * @return {@link String} the target transaction ID for the task or null if
    *         the task has a isolation level of Autocommit
    * 
    */
   public String getTargetTransactionId() {
      TransactionChannel channel;
      if (getSessionBlueprintTask() != null) {
         channel = getSessionBlueprintTask().getTargetTransactionChannel();
      }
      else {
         channel = getSessionCustomTask().getTargetTransactionChannel();
      }

      // The channel comes from the blueprint task when present, else the custom task; a null
      // channel throws a NullPointerException in the switch.
      switch (channel) {
         case CHANNEL_0 :
            return "0"; //$NON-NLS-1$
         case CHANNEL_1 :
            return "1"; //$NON-NLS-1$
         case CHANNEL_2 :
            return "2"; //$NON-NLS-1$
         case CHANNEL_3 :
            return "3"; //$NON-NLS-1$
         case CHANNEL_4 :
            return "4"; //$NON-NLS-1$
         case CHANNEL_5 :
            return "5"; //$NON-NLS-1$
         case CHANNEL_6 :
            return "6"; //$NON-NLS-1$
         case CHANNEL_7 :
            return "7"; //$NON-NLS-1$
         case CHANNEL_8 :
            return "8"; //$NON-NLS-1$
         case CHANNEL_9 :
            return "9"; //$NON-NLS-1$
         case CHANNEL_AUTOCOMMIT :
            return null;
      }
      return null;
   }

   /**
    * Gets the target isolation level for the task. For server-based tasks
    * (stored procedure, data server procedure), this is the isolation
    * transaction isolation that the server sets upon launching the session. A
    * none value means that no explicit isolation level is set.
    * 
    * @returns IsolationLevel object or null if the target. {@link IsolationLevel} cannot be
    *          determined.
    */
   public IsolationLevel getTargetIsolationLevel() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getTargetIsolationLevel();
      }
      else {
         return getSessionCustomTask().getTargetIsolationLevel();
      }
   }

   /**
    * Gets the target commit mode used for the task specified by the session
    * step. Commit Mode must be one of the following constants:
    * CommitMode.COMMIT, CommitMode.NO_COMMIT, CommitMode.COMMIT_AFTER_1000_ROWS
    * 
    * @returns CommitMode object or null if the source {@link CommitMode} cannot be
    *          determined.
    */
   public CommitMode getTargetCommitMode() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getTargetCommitMode();
      }
      else {
         return getSessionCustomTask().getTargetCommitMode();
      }
   }

   /**
    * Gets the target command as well as target bind values if applicable.
    * 
    * @return {@link String} Target command as well as target bind values if
    *         applicable.
    */
   public String getTargetCommand() {
      return targetCommand;
   }

   /**
    * Set the target command.
    * 
    * @param pTargetCmd
    */
   public void setTargetCommand(String pTargetCmd) {
      this.targetCommand = pTargetCmd;
   }

   /**
    * Gets the number of the task as shown in Operator. This number is unique
    * for a session request and starts from 0 for the first task and is
    * incremented by 1 for each additional task of this session request.
    * 
    * @return The task number.
    */
   public int getScenarioTaskNumber() {
      // Throws a NullPointerException when neither a custom nor a blueprint task is attached,
      // because getTask() then returns null.
      return getTask().getOrder();
   }

   /**
    * Gets the execution attempt number of this session request in the runtime
    * repository to uniquely identify this attempt within a session request.
    * 
    * @return The execution count.
    */
   public int getExecutionCount() {
      return getSessionStepLog().getExecutionCount();
   }

   /**
    * Gets the step number of the session step log this task log belongs to.
    * 
    * @return The task log number
    */
   public int getTaskLogNumber() {
      return getSessionStepLog().getStepNumber();
   }

   /**
    * Gets the logging level that should be applied during session step
    * execution.
    * 
    * @returns LogLevel object listed in {@link LogLevel}
    */
   public LogLevel getLogLevel() {
      if (getSessionBlueprintTask() != null) {
         return getSessionBlueprintTask().getLogLevel();
      }
      else {
         return getSessionCustomTask().getLogLevel();
      }
   }

   /**
    * Whether errors of this task are ignored.
    * 
    * @return true if errors of this task are ignored.
    */
   public boolean isIgnoreError() {
      // Precedence is 1. custom task, 2. restart task, 3. blueprint task
      if (getSessionCustomTask() != null) {
         return getSessionCustomTask().isIgnoreError();
      }
      else if (restartIgnoreErrorTask != null) {
         return restartIgnoreErrorTask.isIgnoreError();
      }
      else {
         return getSessionBlueprintTask().isIgnoreError();
      }
   }

   /**
    * Set the ignore error flag on this task.
    * 
    * @param pIgnoreError
    */
   public void setIgnoreError(boolean pIgnoreError) {
      // Precedence is 1. custom task, 2. restart task, 3. blueprint task
      if (getSessionCustomTask() != null) {
         getSessionCustomTask().setIgnoreError(pIgnoreError);
      }
      else if (restartIgnoreErrorTask != null) {
         restartIgnoreErrorTask.setIgnoreError(pIgnoreError);
      }
      else {
         // With no override yet, a custom task is cloned from the blueprint, keeping its commands,
         // so the flag can change without touching the shared blueprint; the clone is registered
         // on the session to be persisted with it.
         restartIgnoreErrorTask = OdiSessionCustomTask
               .createSessionCustomTask(getSessionBlueprintTask());
         restartIgnoreErrorTask.setIgnoreError(pIgnoreError);
         restartIgnoreErrorTask.setSourceCommand(getSessionBlueprintTask()
               .getSourceCommand());
         restartIgnoreErrorTask.setTargetCommand(getSessionBlueprintTask()
               .getTargetCommand());

         // The clone is kept in restartIgnoreErrorTask, not in sessionCustomTask, so later calls
         // update this same clone instead of creating another.
         getSessionStepLog().getSession().addSessionCustomTask(
               restartIgnoreErrorTask);
      }
   }

   /**
    * Whether or not the final command should be logged for a scenario task.
    * 
    * @return true if the final command should be logged.
    */
   public boolean getLogFinalCommand() {
      return logFinalCommand;
   }

   /**
    * Retrieves the session step log of this task.
    * 
    * @return {@link OdiSessionStepLog} The session step log for this task.
    */
   public OdiSessionStepLog getSessionStepLog() {
      return (OdiSessionStepLog) sessionStepLog.getValue();
   }

   /**
    * Gets the source command including any tracked value of sequences or
    * variables that have tracking mode.
    * 
    * @return {@link String} The source command including any tracked value of
    *         sequences or variables that have tracking mode.
    */
   public String getResolvedSourceCommand() {
      String cmd = getSourceCommand();
      if (cmd != null) {
         // A null command stays null; resolution runs only on a present command.
         cmd = doResolveCommand(cmd);
      }
      return cmd;
   }

   /**
    * Gets the target command including any tracked value of sequences or
    * variables that have tracking mode.
    * 
    * @return {@link String} The target command including any tracked value of
    *         sequences or variables that have tracking mode.
    */
   public String getResolvedTargetCommand() {
      String cmd = getTargetCommand();
      if (cmd != null) {
         cmd = doResolveCommand(cmd);
      }
      return cmd;
   }

   private String doResolveCommand(String cmd) {
      // With NO_TRACKING the command comes back unchanged; a null tracking mode is treated as
      // tracking, because only NO_TRACKING is compared.
      if (getValueTrackingMode() != ValueTrackingMode.NO_TRACKING) {

         // 1st step : Resolve tracked sequence values
         for (OdiTrackedSequenceValue value : getTrackedSequenceValues()) {
            // Replace #<sequence-name>_NEXTVAL and #<sequence-name>_CURRVAL
            cmd = cmd.replace("#" + value.getSessionBlueprintSequence().getName() + "_NEXTVAL", String.valueOf(value.getFinalValue())); //$NON-NLS-1$ //$NON-NLS-2$
            // NEXTVAL takes the value at task end and CURRVAL the value at task start, e.g. with
            // initial 10 and final 15, "#SEQ_NEXTVAL" becomes "15" and "#SEQ_CURRVAL" becomes
            // "10".
            cmd = cmd.replace("#" + value.getSessionBlueprintSequence().getName() + "_CURRVAL", String.valueOf(value.getInitialValue())); //$NON-NLS-1$ //$NON-NLS-2$
         }

         // 2nd step : Resolve variables

         SubstitutionHelper substitutionHelper = new SubstitutionHelper();

         // Variable values come from the step log, not the task log, so every task of the step
         // resolves variables against the same values.
         for (OdiTrackedVariableValue value : getSessionStepLog()
               .getTrackedVariableValues()) {
            // In SEQUENCE_ONLY mode each variable is replaced by the literal "[UN-RESOLVED]"
            // rather than left as its #name.
            substitutionHelper.put("#" + value.getSessionBlueprintVariable().getName(), //$NON-NLS-1$
                  new StringValueGetter(
                        getValueTrackingMode() == ValueTrackingMode.SEQUENCE_AND_VARIABLE
                              ? formatVariableValue(value)
                              : "[UN-RESOLVED]")); //$NON-NLS-1$
         }

         // Sequences are replaced before variables, so a variable whose name begins a sequence
         // token cannot consume part of it.
         cmd = substitutionHelper.getSubstitutedText(cmd);
      }
      return cmd;
   }

   /**
    * Formats a variable value (for substitution).
    * 
    * @param pVariable
    * @return The formatted value, or an empty string for a null value.
    */
   private static String formatVariableValue(OdiTrackedVariableValue pVariable) {
      // Dates get a fixed timestamp pattern; other non-null values use String.valueOf, and null
      // becomes the empty string.
      if (pVariable.getSessionBlueprintVariable().getType() == VariableType.DATE
            && null != pVariable.getInitialValue()) {
         // Special format for dates
         return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSSSSS").format(pVariable.getInitialValue()); //$NON-NLS-1$
      }
      else if (null != pVariable.getInitialValue()) {
         // non-null value
         return String.valueOf(pVariable.getInitialValue());
      }
      else {
         return ""; // null value = empty string //$NON-NLS-1$
      }
   }

   /**
    * Returns the session sequence values that were tracked by this task, or an
    * empty list when values are not tracked.
    * 
    * @return The session sequence values that were tracked by this task.
    */
   public Collection<OdiTrackedSequenceValue> getTrackedSequenceValues() {
      // The stored list is returned itself, not a copy, so callers can change it; in NO_TRACKING
      // mode an immutable empty list is returned instead.
      if (getValueTrackingMode() != ValueTrackingMode.NO_TRACKING) {
         return trackedSequenceValues;
      }
      else {
         return Collections.emptyList();
      }
   }

   /**
    * Returns the first entry whose blueprint sequence equals pSeq, or null when none matches or
    * tracking is off.
    */
   OdiTrackedSequenceValue getTrackedSequenceValue(OdiSessionBlueprintSequence pSeq) {
      for (OdiTrackedSequenceValue seqVal : getTrackedSequenceValues()) {
         if (seqVal.getSessionBlueprintSequence().equals(pSeq)) {
            return seqVal;
         }
      }
      return null;
   }

   /**
    * If the session is related to an ODI action performed by an agent that
    * supports the current progress of the action. The progress value is a
    * numeric field between 0 and 100, currently reported by the KM.
    * 
    * @return The progress of the action or null.
    */
   public Number getProgress() {
      return progress;
   }

   /**
    * If the session is related to an ODI action performed by an agent that
    * supports the external Id of the underlying technology, this field stores
    * the corresponding value. The external Id is a String such as for example
    * 'SB-11234' that uniquely identifies the action within the technology.
    * 
    * @return The external Id or null.
    */
   public String getExternalId() {
      return externalId;
   }

   /**
    * If the session is related to an ODI action performed by an agent that
    * supports the external URL of the underlying technology, this field stores
    * the corresponding value. The external URL is a string that can be used as
    * a hyperlink to display more information about the current action such as
    * for example 'http:&#47;&#47;localhost:7080&#47;tracemanagement/common/getTraceServiceAttributes.htm?CPTRID=11234'
    * .
    * 
    * @return The external URL or null.
    */
   public String getExternalUrl() {
      return externalUrl;
   }

   /**
    * If the session is related to an ODI action performed by an agent that
    * supports the summary message of the underlying technology, this field
    * stores the corresponding value. The summary comes generally from the last
    * message logged in the underlying technology.
    * 
    * @return The summary message or null.
    */
   public String getSummaryMessage() {
      return summaryMessage;
   }

   /**
    * If the session is related to an ODI action performed by an agent that
    * supports the last updated date of the underlying technology, this field
    * stores the corresponding value. This date corresponds to the last time the
    * agent managed to retrieve information from the underlying technology, and
    * not necessarily the last time the agent actually updated the information
    * since for example the agent might be in charge of the monitoring rather
    * than the execution of the underlying technology activity.
    * 
    * @return The date or null.
    */
   public Date getLastUpdated() {
      return lastUpdated;
   }

   /**
    * Gets the session value tracking mode, i.e. the way sequences and variables
    * values should be presented, in case of a replay attempt.
    * 
    * @return The value tracking mode.
    */
   public ValueTrackingMode getValueTrackingMode() {
      return valueTrackingMode;
   }

   /**
    * Defines the modes possible to show tracked value of sequences and
    * variables (e.g. in case of a Replay).
    */
   public enum ValueTrackingMode {
      /**
       * In this mode values of sequences or variables won't be tracked (i.e.
       * won't be resolved)
       */
      NO_TRACKING,

      /**
       * In this mode values of sequences and variables will be tracked (i.e.
       * replaced with the values they had in the original session execution)
       */
      SEQUENCE_AND_VARIABLE,

      /**
       * In this mode only sequence values will be tracked, but variables won't
       * be resolved
       */
      SEQUENCE_ONLY
   }

   /**
    * Retrieves the blueprint task from which this task was copied at runtime.
    * 
    * @return The blueprint task from which this task was copied at runtime.
    */
   public OdiSessionBlueprintTask getSessionBlueprintTask() {
      return (OdiSessionBlueprintTask) ValueHolderHelper.getValue(sessionBlueprintTask);
   }

   /**
    * Retrieves the custom session task to associate the task log with.
    * 
    * @return The custom session task to associate the task log with.
    */
   public OdiSessionCustomTask getSessionCustomTask() {
      return (OdiSessionCustomTask) ValueHolderHelper.getValue(sessionCustomTask);
   }

   /**
    * Gets the parent task for this the current task's blueprint task instance.
    * This method returns null if this task's blueprint instance does not have a
    * parent task.
    * 
    * @return The parent task log for this task's blueprint instance.
    */
   public OdiSessionTaskLog getParentTaskLog() {
      OdiSessionBlueprintTask parentSbTask = null;
      if (getSessionBlueprintTask() != null) {
         if ((parentSbTask = getSessionBlueprintTask().getParentTask()) != null) {
            // The parent log is looked up for the same session and step execution count, so it
            // comes from the same attempt.
            return parentSbTask.getSessionTaskLog(getSessionStepLog()
                  .getSession(), getSessionStepLog().getExecutionCount());
         }
      }
      return null;
   }

   /**
    * Gets the collection of child task logs for this task.
    * 
    * @return The collection of child task logs for this task.
    */
   public List<OdiSessionTaskLog> getChildTaskLogs() {
      // Returns null, not an empty list, when no blueprint task is attached; child tasks with no
      // log in this attempt are skipped.
      if (getSessionBlueprintTask() == null) {
         return null;
      }

      List<OdiSessionTaskLog> childLogs = new ArrayList<OdiSessionTaskLog>();
      for (OdiSessionBlueprintTask childSbTask : getSessionBlueprintTask()
            .getChildTasks()) {
         OdiSessionTaskLog childTaskLog = childSbTask.getSessionTaskLog(
               getSessionStepLog().getSession(), getSessionStepLog().getExecutionCount());
         if (childTaskLog != null) {
            childLogs.add(childTaskLog);
         }
      }
      return childLogs;
   }

   /**
    * Get the task as defined in the Scenario/Custom task.
    * 
    * @return The custom task if any, otherwise the blueprint task.
    * @should return null if there is no session custom task or session blueprint task
    */
   public AbstractRuntimeTask getTask() {
      // A custom task takes precedence over the blueprint task; null when neither is set.
      return getSessionCustomTask() != null
            ? getSessionCustomTask()
            : getSessionBlueprintTask();
   }

   /**
    * Level of isolation used for the connexion used by this task
    */
   public enum IsolationLevel {

      DEFAULT,

      READ_COMMITED,

      READ_UNCOMMITED,

      REPEATABLE_READ,

      SERIALIZABLE
   }

   /**
    * Commit mode used by this task (both target and source)
    */
   public enum CommitMode {
      COMMIT,

      NO_COMMIT,

      COMMIT_AFTER_1000_ROWS
   }

   /**
    * The counter informations of the session.
    */
   public enum LogCounter {

      /**
       * Rows deleted on target (coming from IKM)
       */
      DELETE("D"), //$NON-NLS-1$

      /**
       * Rows deleted in the global temporary (coming from LKM)
       */
      DELETE_LOCAL("d"), //$NON-NLS-1$

      /**
       * Rows in error in local temporary table of Check process (coming from
       * CKM)
       */
      ERROR("E"), //$NON-NLS-1$

      /**
       * Rows updated on target (coming from IKM)
       */
      UPDATE("U"), //$NON-NLS-1$

      /**
       * Rows updated in the global temporary (coming from LKM)
       */
      UPDATE_LOCAL("u"), //$NON-NLS-1$

      /**
       * Rows inserted on target (coming from IKM)
       */
      INSERT("I"), //$NON-NLS-1$

      /**
       * Rows inserted in the global temporary (coming from LKM)
       */
      INSERT_LOCAL("i"), //$NON-NLS-1$

      /**
       * No Counter information
       */
      NONE(null);

      /**
       * Holds the single-letter code stored in the repository; upper case codes are target
       * counters and lower case codes are temporary-table counters.
       */
      private String persistedValue;

      private LogCounter(String persistedValue) {
         this.persistedValue = persistedValue;
      }

      /**
       * Value used to persist the LogCounter
       * 
       * @return The persisted value, or null for NONE.
       */
      public String getPersistedValue() {
         return persistedValue;
      }
   }

}
