package oracle.odi.domain.runtime.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.IRuntimeExecutable;
import oracle.odi.domain.runtime.common.IRuntimeStep;
import oracle.odi.domain.runtime.common.ITask;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Step instance of a session.
 *
 */
public class OdiSessionStep extends AbstractRepositoryEntity implements IRuntimeStep {

  /**
   * Session related to this step
   */
  private ValueHolderInterface odiSession = new ValueHolder();

  /**
   * Step Id
   */
  private Number stepNumber;

  /**
   * Execution number for that step.
   */
  private Number executionNumber;

  /**
   * Step Name
   */
  private String stepName;

  /**
   * Step Type {@link StepType}
   */
  private StepType stepType;

  /**
   * Step context code
   */
  private String stepContextCode;

  /**
   * variable name, if the step is a variable step
   */
  private String variableName;

  /**
   * increment used for a variable step
   */
  private Number variableIncrement;

  /**
   * variable operator, if the step is a variable step
   */
  private String variableOperator;

  /**
   * value used in a variable step
   */
  private String variableValue;

  /**
   * Value that is currently used as OK exit code.
   */
  private String okExitCode = "0";

  /**
   * Indicates if the session ends as soon as this step succeeds.
   */
  private boolean exitOnSuccess;

  /**
   * Next step to go to in case of success.
   */
  private ValueHolderInterface nextStepAfterSuccess = new ValueHolder();

  /**
   * Next step ID to go to in case of success.
   */
  private Number nextStepIdAfterSuccess;

  /**
   * Number of times the step is retried in case of failure.
   */
  private int failureRetryNumber;

  /**
   * Delay between retries in case of failure.
   */
  private int failureRetryDelay;

  /**
   * Exit code of this step in case of failure.
   */
  private String failureExitCode;

  /**
   * Indicates if the session ends as soon as this step fails.
   */
  private boolean exitOnFailure;

  /**
   * Next step to go to in case of failure.
   */
  private ValueHolderInterface nextStepAfterFailure = new ValueHolder();

  /**
   * Next step ID to go to in case of failure.
   */
  private Number nextStepIdAfterFailure;

  /**
   * Allowed error for the step, as an absolute number or as a percentage depending on the
   * {@link #maxErrorCountAsPercentage} flag.
   */
  private Integer maxErrorCount;

  /**
   * Indicates whether the {@link #maxErrorCount} is specified as an absolute number (false) of records or as a percentage
   * (true).
   */
  private boolean maxErrorCountAsPercentage;

  /**
   * Method chosen for logging the step code in the log.
   */
  private StepLoggingMethod loggingMethod;

  /**
   * Logical schema name of the step.
   */
  private String stepLogicalSchemaName;

  /**
   * Model code of the step.
   */
  private String stepModelCode;

  /**
   * Table name.
   */
  private String stepTableName;

  /**
   * Resource name.
   */
  private String stepResourceName;

  /**
   * Forced context name of the step.
   */
  private String stepForcedContextName;

  /**
   * Long version of the variable value.
   */
  private String variableLongValue;

  /**
   * List of tasks of current step.
   */
  private List<ITask> sessionTasks = new ArrayList<ITask>();


  /**
   * No-arg constructor for the persistence layer
   */
  private OdiSessionStep() {
  }

  /**
   *
   * <p>
   * <b>NOT API</b>
   * <p>
   *
   * Builds an instance and adds it to the given session.
   *
   * @param pSession parent session.
   * @param pStepNumber step number.
   * @param pStepName step name.
   * @param pStepType step type.
   */
  public OdiSessionStep(OdiSession pSession, Number pStepNumber, String pStepName, StepType pStepType) {
    // Order matters. The number is set before the step is added to the session, and the name and
    // type after. addStep therefore sees this step with its number set but its name and type still
    // unset.
    super();
    // All three null checks run before any state changes. A non-null but blank name passes here
    // and is only rejected by setStepName, once the step has already been added to the session.
    Assert.notNull(pSession, "OdiSession");
    Assert.notNull(pStepName, "StepName");
    Assert.notNull(pStepType, "StepType");

    setStepNumber(pStepNumber);

    pSession.addStep(this);

    setStepName(pStepName);
    setStepType(pStepType);
  }

  /**
   * <p>
   * <b>NOT API</b>
   * <p>
   * Add the given session task to the step.
   *
   * @param pSessionTask Task to add
   */
  protected void addTask(OdiSessionTask pSessionTask) {
    Assert.notNull(pSessionTask, "pSessionTask");
    // A task already owned by a step is refused, so a task can be attached to at most one step
    // through this method.
    Assert.isNull(pSessionTask.getAggregateParent(), Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS,
            new Object[] {"pSessionTask", "OdiSessionStep"});

    // The back-reference is set before the task joins the list, so every listed task points to
    // this step.
    pSessionTask.setSessionStep(this);
    this.sessionTasks.add(pSessionTask);
  }

  /**
   * @see IRuntimeStep#removeTask
   */
  @Override
  public void removeTask(ITask pSessionTask) {
    // Only OdiSessionTask instances owned by this step (compared with equals) can be removed.
    Assert.isInstanceOf(OdiSessionTask.class, pSessionTask, null);
    Assert.notNull(pSessionTask, "pSessionTask");
    Assert.isTrue(((OdiSessionTask)pSessionTask).getSessionStep()!=null && ((OdiSessionTask)pSessionTask).getSessionStep().equals(this), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
        new Object[] {"pSessionTask", "OdiSessionStep"});

    // Only the list entry is removed; the task's own step reference is left as it is.
    sessionTasks.remove(pSessionTask);
  }

  /**
   * <p>
   * <b>NOT API</b>
   * <p>
   * Change the parent session for this step.
   */
  protected void setSession(OdiSession pSess) {
    this.odiSession.setValue(pSess);
  }

  /**
   * Retrieve the parent session for this step.
   *
   * @return OdiSession or null
   */
  public OdiSession getSession() {
    if (odiSession == null) return null;
    return (OdiSession) ValueHolderHelper.getValue(odiSession);
  }

  /**
   * @see IRuntimeStep#getAggregateParent
   */
  @Override
  public IRuntimeExecutable getAggregateParent() {
    return getSession();
  }

  /**
   * @see IRuntimeStep#getTasks
   */
  @Override
  public List<ITask> getTasks() {
    // This is a read-only view of the live list: it reflects later addTask and removeTask calls,
    // and rejects changes made through it.
    return Collections.unmodifiableList(this.sessionTasks);
  }

  /**
   * @see IRuntimeStep#getNextStepAfterSuccess
   */
  @Override
  public IRuntimeStep getNextStepAfterSuccess() {
    return (OdiSessionStep) ValueHolderHelper.getValue(this.nextStepAfterSuccess);
  }

  /**
   * @see IRuntimeStep#setNextStepAfterSuccess
   */
  @Override
  public void setNextStepAfterSuccess(IRuntimeStep pNextStepAfterSuccess) {
    // Both steps must already be attached to sessions, because both sessions are dereferenced
    // here. The target is recorded by its step number only.
    Assert.isTrue(((OdiSessionStep)pNextStepAfterSuccess).getSession().getSessionId() == this.getSession().getSessionId());
    this.nextStepIdAfterSuccess = pNextStepAfterSuccess.getStepNumber();
  }

  /**
   * @see IRuntimeStep#getNextStepAfterFailure
   */
  @Override
  public IRuntimeStep getNextStepAfterFailure() {
    return (OdiSessionStep) ValueHolderHelper.getValue(this.nextStepAfterFailure);
  }

  /**
   * @see IRuntimeStep#setNextStepAfterFailure
   */
  @Override
  public void setNextStepAfterFailure(IRuntimeStep pNextStepAfterFailure) {
    // Both steps must already be attached to sessions. The target is recorded by its step number
    // only.
    Assert.isTrue(((OdiSessionStep)pNextStepAfterFailure).getSession().getSessionId() == this.getSession().getSessionId());
    this.nextStepIdAfterFailure = pNextStepAfterFailure.getStepNumber();
  }

  /**
   * Returns the execution number of this step.
   */
  public Number getExecutionNumber() {
    return executionNumber;
  }

  /**
   * Sets the execution number of this step.
   */
  public void setExecutionNumber(Number pExecNo) {
    executionNumber = pExecNo;
  }

  /**
   * <p>
   * <b>NOT API</b>
   * <p>
   * Always returns {@link LogLevel#LEVEL_5}.
   *
   * @return the log level
   */
  public LogLevel getLogLevel() {
    // This is fixed whatever was passed to setLogLevel.
    return LogLevel.LEVEL_5;
  }

  /**
   * <p>
   * <b>NOT API</b>
   * <p>
   * The given log level is ignored.
   *
   * @param pLogLevel ignored
   */
  public void setLogLevel(LogLevel pLogLevel) {
  }

  /**
   * @see IRuntimeStep#getLoggingMethod
   */
  @Override
  public StepLoggingMethod getLoggingMethod() {
    return this.loggingMethod;
  }

  /**
   * @see IRuntimeStep#setLoggingMethod
   */
  @Override
  public void setLoggingMethod(StepLoggingMethod pLoggingMethod) {
    this.loggingMethod = pLoggingMethod;
  }

  /**
   * @see IRuntimeStep#getStepNumber
   */
  @Override
  public Number getStepNumber() {
    return stepNumber;
  }

  /**
   * @see IRuntimeStep#setStepNumber
   */
  @Override
  public void setStepNumber(Number pStepNo) {
    stepNumber = pStepNo;
  }

  /**
   * @see IRuntimeStep#getStepName
   */
  @Override
  public String getStepName() {
    return stepName;
  }

  /**
   * @see IRuntimeStep#setStepName
   */
  @Override
  public void setStepName(String pStepName) {
    // This rejects null, empty and whitespace-only names, and is also reached from the
    // constructor.
    Assert.hasText(pStepName, "StepName");
    stepName = pStepName;
  }

  /**
   * @see IRuntimeStep#getStepType
   */
  @Override
  public StepType getStepType() {
    return stepType;
  }

  /**
   * @see IRuntimeStep#setStepType
   */
  @Override
  public void setStepType(StepType pStepType) {
    stepType = pStepType;
  }

  /**
   * @see IRuntimeStep#getStepContextCode
   */
  @Override
  public String getStepContextCode() {
    return stepContextCode;
  }

  /**
   * @see IRuntimeStep#setStepContextCode
   */
  @Override
  public void setStepContextCode(String pCtxtCode) {
    stepContextCode = pCtxtCode;
  }

  /**
   * @see IRuntimeStep#getVariableName
   */
  @Override
  public String getVariableName() {
    return variableName;
  }

  /**
   * @see IRuntimeStep#setVariableName
   */
  @Override
  public void setVariableName(String pVarName) {
    variableName = pVarName;
  }

  /**
   * @see IRuntimeStep#getVariableIncrement
   */
  @Override
  public Number getVariableIncrement() {
    return variableIncrement;
  }

  /**
   * @see IRuntimeStep#setVariableIncrement
   */
  @Override
  public void setVariableIncrement(Number pVarInc) {
    variableIncrement = pVarInc;
  }

  /**
   * @see IRuntimeStep#getVariableOperator
   */
  @Override
  public String getVariableOperator() {
    return variableOperator;
  }

  /**
   * @see IRuntimeStep#setVariableOperator
   */
  @Override
  public void setVariableOperator(String pVarOp) {
    variableOperator = pVarOp;
  }

  /**
   * @see IRuntimeStep#getVariableValue
   */
  @Override
  public String getVariableValue() {
    return variableValue;
  }

  /**
   * @see IRuntimeStep#setVariableValue
   */
  @Override
  public void setVariableValue(String pVarValue) {
    this.variableValue = pVarValue;
  }

  /**
   * @see IRuntimeStep#getOKExitCode
   */
  @Override
  public String getOKExitCode() {
    return okExitCode;
  }

  /**
   * @see IRuntimeStep#setOKExitCode
   */
  @Override
  public void setOKExitCode(String pOkExitCode) {
    okExitCode = pOkExitCode;
  }

  /**
   * @see IRuntimeStep#doesExitOnSuccess
   */
  @Override
  public boolean doesExitOnSuccess() {
    return exitOnSuccess;
  }

  /**
   * @see IRuntimeStep#setExitOnSuccess
   */
  @Override
  public void setExitOnSuccess(boolean pExitOnSuccess) {
    exitOnSuccess = pExitOnSuccess;
  }

  /**
   * @see IRuntimeStep#getFailureRetryNumber
   */
  @Override
  public int getFailureRetryNumber() {
    return failureRetryNumber;
  }

  /**
   * @see IRuntimeStep#setFailureRetryNumber
   */
  @Override
  public void setFailureRetryNumber(int pRetryNo) {
    this.failureRetryNumber = pRetryNo;
  }

  /**
   * @see IRuntimeStep#getFailureRetryDelay
   */
  @Override
  public int getFailureRetryDelay() {
    return failureRetryDelay;
  }

  /**
   * @see IRuntimeStep#setFailureRetryDelay
   */
  @Override
  public void setFailureRetryDelay(int pRetryDelay) {
    this.failureRetryDelay = pRetryDelay;
  }

  /**
   * @see IRuntimeStep#getFailureExitCode
   */
  @Override
  public String getFailureExitCode() {
    return failureExitCode;
  }

  /**
   * @see IRuntimeStep#setFailureExitCode
   */
  @Override
  public void setFailureExitCode(String pExitCode) {
    this.failureExitCode = pExitCode;
  }

  /**
   * @see IRuntimeStep#doesExitOnFailure
   */
  @Override
  public boolean doesExitOnFailure() {
    return exitOnFailure;
  }

  /**
   * @see IRuntimeStep#setExitOnFailure
   */
  @Override
  public void setExitOnFailure(boolean pExitOnFailure) {
    exitOnFailure = pExitOnFailure;
  }

  /**
   * @see IRuntimeStep#getMaxErrorCount
   */
  @Override
  public Integer getMaxErrorCount() {
    return maxErrorCount;
  }

  /**
   * @see IRuntimeStep#setMaxErrorCount
   */
  @Override
  public void setMaxErrorCount(Integer pErrorCount) {
    this.maxErrorCount = pErrorCount;
  }

  /**
   * @see IRuntimeStep#isMaxErrorCountAsPercentage
   */
  @Override
  public boolean isMaxErrorCountAsPercentage() {
    return maxErrorCountAsPercentage;
  }

  /**
   * @see IRuntimeStep#setMaxErrorCountAsPercentage
   */
  @Override
  public void setMaxErrorCountAsPercentage(boolean isErrCntAsPercentage) {
    this.maxErrorCountAsPercentage = isErrCntAsPercentage;
  }

  /**
   * @see IRuntimeStep#getStepLogicalSchemaName
   */
  @Override
  public String getStepLogicalSchemaName() {
    return stepLogicalSchemaName;
  }

  /**
   * @see IRuntimeStep#setStepLogicalSchemaName
   */
  @Override
  public void setStepLogicalSchemaName(String pLSchemaName) {
    this.stepLogicalSchemaName = pLSchemaName;
  }

  /**
   * @see IRuntimeStep#getStepModelCode
   */
  @Override
  public String getStepModelCode() {
    return stepModelCode;
  }

  /**
   * @see IRuntimeStep#setStepModelCode
   */
  @Override
  public void setStepModelCode(String pModelCode) {
    this.stepModelCode = pModelCode;
  }

  /**
   * @see IRuntimeStep#getStepTableName
   */
  @Override
  public String getStepTableName() {
    return stepTableName;
  }

  /**
   * @see IRuntimeStep#setStepTableName
   */
  @Override
  public void setStepTableName(String pTabName) {
    this.stepTableName = pTabName;
  }

  /**
   * @see IRuntimeStep#getStepResourceName
   */
  @Override
  public String getStepResourceName() {
    return stepResourceName;
  }

  /**
   * @see IRuntimeStep#setStepResourceName
   */
  @Override
  public void setStepResourceName(String pResName) {
    this.stepResourceName = pResName;
  }

  /**
   * @see IRuntimeStep#getStepForcedContextName
   */
  @Override
  public String getStepForcedContextName() {
    return stepForcedContextName;
  }

  /**
   * @see IRuntimeStep#setStepForcedContextName
   */
  @Override
  public void setStepForcedContextName(String pCtxtName) {
    this.stepForcedContextName = pCtxtName;
  }

  /**
   * @see IRuntimeStep#getVariableLongValue
   */
  @Override
  public String getVariableLongValue() {
    return this.variableLongValue;
  }

  /**
   * @see IRuntimeStep#setVariableLongValue
   */
  @Override
  public void setVariableLongValue(String pVarValue) {
    this.variableLongValue = pVarValue;
  }

  /**
   * The composite key is the session id plus the step number, so step numbers identify a step only
   * within one session.
   */
  private static class OdiSessionStepId implements Serializable {
    private Number sessionId;
    private Number stepNumber;

    public OdiSessionStepId(Number pSessionId, Number pStepNumber) {
      this.sessionId = pSessionId;
      this.stepNumber = pStepNumber;
    }

    @Override
    public boolean equals(Object o) {
      // The instanceof test returns false for null before the cast.
      if (!(o instanceof OdiSessionStepId)) {
        return false;
      }
      if (this == o) {
        return true;
      }
      OdiSessionStepId id = (OdiSessionStepId)o;
      return new EqualsBuilder().append(sessionId, id.sessionId).append(stepNumber, id.stepNumber).isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder().append(sessionId).append(stepNumber).toHashCode();
    }
  }

  /**
   * @see AbstractRepositoryEntity#getInternalId
   */
  @Override
  public Serializable getInternalId() {
    // The step must be attached to a session, or getSession returns null and this call fails. The
    // key is rebuilt on each call, so it changes if the step number changes.
    return new OdiSessionStepId(getSession().getSessionId(), this.stepNumber);
  }

  /**
   * @see IRepositoryEntity#getSecurityContainer
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Access rights for a step follow its parent session.
    return getSession();
  }
}
