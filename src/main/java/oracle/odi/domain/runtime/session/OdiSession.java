package oracle.odi.domain.runtime.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.IRuntimeExecutable;
import oracle.odi.domain.runtime.common.IRuntimeStep;
import oracle.odi.domain.runtime.common.SessionRestartType;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintSequence;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A runtime session entity. It holds status, counters, step logs, parameters and per-session
 * overrides of a shared blueprint. The variables, sequences and source tag are derived from that
 * blueprint, not stored here.
 */
public final class OdiSession extends AbstractOdiEntity implements IWorkRuntimeOdiEntity, IRuntimeExecutable
{

  /**
   * Comparator used only by getSessionStepLogs. It sorts a copy, so the persisted list keeps its
   * insertion order, and getLastestStepLog depends on that order.
   */
  private static final Comparator<OdiSessionStepLog> BY_STEP_EXEC_ORDER_STEP_LOG_COMPARATOR =
    new Comparator<OdiSessionStepLog>()
    {
      @Override
      public int compare(OdiSessionStepLog stepLog1, OdiSessionStepLog stepLog2)
      {
        // Execution order wins only when both logs have a non-negative value. If either is
        // negative (for example -1), the ordering falls through to start time, then execution
        // count, then step number.
        if ((stepLog1.getExecutionOrder() >= 0) && (stepLog2.getExecutionOrder() >= 0))
          return stepLog1.getExecutionOrder() - stepLog2.getExecutionOrder();
        // The start time decides only when both times are present and differ. A null or equal time
        // falls through to the execution count.
        if ((stepLog1.getStartTime() != null) && (stepLog2.getStartTime() != null) &&
            (stepLog1.getStartTime().compareTo(stepLog2.getStartTime()) != 0))
        {
          return stepLog1.getStartTime().compareTo(stepLog2.getStartTime());
        }
        else if ((stepLog1.getExecutionCount() - stepLog2.getExecutionCount()) != 0)
        {
          return stepLog1.getExecutionCount() - stepLog2.getExecutionCount();
        }
        else
        {
          // This is the last tie-breaker. Two logs with equal step numbers compare as 0, so their
          // relative order is whatever the stable sort kept from the backing list.
          return stepLog1.getStepNumber() - stepLog2.getStepNumber();
        }
      }
    };


  private Number sessionId;

  private String name;

  private Status status;

  private String agentName;

  private String contextCode;

  private String submitterName;

  private String keywordsAsString;

  private Date startTime;

  private Date endTime;

  private Integer duration;

  private String returnCode;

  private String errorMessage;

  private int childSessionCount;

  private int successfulChildSessionCount;

  private int failedChildSessionCount;

  private List<OdiSessionStepLog> sessionStepLogs =
    new ArrayList<OdiSessionStepLog>();

  private Number parentSessionId;

  private Long recordCount;

  private Long insertCount;

  private Long updateCount;

  private Long deleteCount;

  private Long errorCount;

  private Collection<OdiSessionParameter> sessionParameters =
    new ArrayList<OdiSessionParameter>();

  private ExecutionMode executionMode;

  private String masterAgentName;

  /**
   * The blueprint sits behind a value holder so it can be loaded lazily. Always read it through
   * getSessionBlueprint, never through the field.
   */
  private ValueHolderInterface sessionBlueprint = new ValueHolder();

  private String agentThreadId;

  private String agentCreationTime;

  private boolean sessionStartedSynchronously;

  private String startupVariables;

  private SessionType type;

  private List<IRuntimeStep> steps = new ArrayList<IRuntimeStep>();
  
  private boolean debuggable;
  
  private String debugClientId;
  
  private Collection<OdiSessionCustomStep> sessionCustomSteps =
	  new ArrayList<OdiSessionCustomStep>();
  
  private Collection<OdiSessionCustomTask> sessionCustomTasks =
	  new ArrayList<OdiSessionCustomTask>();
  
  private Collection<OdiSessionCustomVariable> sessionCustomVariables =
	  new ArrayList<OdiSessionCustomVariable>();

  private Long essJobId;

  private String essRequestExecutionContext;
  
  private Integer numberOfRuns;
  
  private String externalId;
  
  private String externalName;
  
  private String externalUrl;
  
  private String summaryMessage;
  
  /**
   * Null means no restart type has been set. The shown code never gives it a default.
   */
  private SessionRestartType restartType = null;

  /**
   * No-argument constructor for the persistence layer. It skips every Assert, so name, status,
   * context and mode can all be null until they are loaded.
   */
  @SuppressWarnings("unused")
  private OdiSession()
  {

  }

  /**
   * Create an instance of OdiSession from various mandatory properties. 
   * Optional properties can be set via setter methods.
   * 
   * @param pSessionName
   *          Name of the session
   * @param pExeMode
   *          Execution mode
   * @param pSessionStatus
   *          Status of session.
   * @param pExeContext
   *          Context in which this session is to be executed.
   */
  public OdiSession(String pSessionName, ExecutionMode pExeMode, Status pSessionStatus,
                    String pExeContext)
  {
    Assert.notNull(pSessionName, "SessionName");
    Assert.notNull(pSessionStatus, "SessionStatus");
    Assert.notNull(pExeContext, "SessionExecutionContext");
    Assert.notNull(pExeMode, "SessionExecutionMode");
    setName(pSessionName);
    setExecutionMode(pExeMode);
    setStatus(pSessionStatus);
    setContextCode(pExeContext);
  }

  /**
   * Creates instance of <code>OdiSession</code>.
   * 
   * @param pSessionBlueprint
   *          SessionBlueprint from which to create OdiSession.
   * @param pName
   *          Name of the session
   * @param pExecutionMode
   *          Execution mode
   * @param pStatus
   *          Status of session.
   * @param pContextCode
   *          Context in which this session is to be executed.
   */
  public OdiSession(OdiSessionBlueprint pSessionBlueprint, String pName,
                    ExecutionMode pExecutionMode, Status pStatus, String pContextCode)
  {
    // Only the blueprint is checked here. Name, mode, status and context are still checked by
    // their setters, except that mode and status have no null check of their own in this
    // constructor.
    Assert.notNull(pSessionBlueprint, "SessionBlueprint");
    sessionBlueprint.setValue(pSessionBlueprint);
    setName(pName);
    setExecutionMode(pExecutionMode);
    setStatus(pStatus);
    setContextCode(pContextCode);
  }

  /*
   * Adds the step to this session and sets this session as its owner.
   * 
   * @param pStep Step to add this session
   */
  protected void addStep(OdiSessionStep pStep)
  {
    Assert.notNull(pStep, "pStep");
    // A step may belong to only one session. Re-adding a step that already has a parent fails here
    // instead of being moved.
    Assert.isNull(pStep.getAggregateParent(),
                  Messages.ERR_GENERAL_PARAMETER_ALREADY_BELONGS, "pStep",
                  "OdiSession");
    pStep.setSession(this);
    steps.add(pStep);
  }

  /*
   * Remove the step instance from the session.
   * 
   * @param pStep <code>OdiSessionStep</code> instance to remove from session
   */
  public void removeStep(IRuntimeStep pStep)
  {
    // The type check runs before the null check. A null step passes isInstanceOf only if Assert
    // treats null as an instance; otherwise it fails here with no parameter name.
    Assert.isInstanceOf(OdiSessionStep.class, pStep, (String) null);
    Assert.notNull(pStep, "pStep");
    Assert.isTrue((((OdiSessionStep) pStep).getSession() != null) &&
                  ((OdiSessionStep) pStep).getSession().equals(this),
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, "pStep",
                  "OdiSession");
    // This removes by equals from a list, so only the first matching entry goes. The step keeps
    // its back-reference to this session.
    steps.remove(pStep);
  }

  /*
   * 
   * Retrieve all the steps that belong to this session
   * 
   * 
   * @return unmodifiable list of the steps
   */
  public List<IRuntimeStep> getSteps()
  {
    // The returned view is read-only. Callers must use addStep and removeStep so the step's owner
    // stays in step with this list.
    return Collections.unmodifiableList(steps);
  }

  public Serializable getInternalId()
  {
    // The internal id is the session id, so it is null until the session has been persisted.
    return getSessionId();
  }

  public String getName()
  {
    return name;
  }

  /**
   * Sets the name of a session.
   * 
   * @param pName
   *          Name of the session
   */
  public void setName(String pName)
  {
    // hasText rejects null, empty and blank names, which is stricter than the notNull in the
    // constructor.
    Assert.hasText(pName, "Name");
    this.name = pName;
  }

  public Number getSessionId()
  {
    return sessionId;
  }

  public Status getStatus()
  {
    return status;
  }

  public String getAgentName()
  {
    return agentName;
  }

  /**
   * Sets the name of the agent executing this session.
   * 
   * @param pAgentName
   *          The name of the agent executing this session
   */
  public void setAgentName(String pAgentName)
  {
    this.agentName = pAgentName;
  }

  public String getContextCode()
  {
    return contextCode;
  }

  /**
   * Sets the code of the context to use to execute this session.
   * 
   * @param pContextCode
   *          The code of the context to use to execute this session
   */
  public void setContextCode(String pContextCode)
  {
    Assert.notNull(pContextCode, "ContextCode");
    this.contextCode = pContextCode;
  }

  /**
   * @return The executed scenario tag for the session, to which this sesison is linked.
   */
  public Tag getSourceScenarioTag()
  {
    // This throws if no blueprint is loaded, for example in a session built with the name-only
    // constructor.
    return getSessionBlueprint().getSourceScenarioTag();
  }

  /*
   * Ignored setter; the tag is taken from the session blueprint.
   */

  public void setSourceScenarioTag(Tag pTag)
  {
  }

  public String getSubmitterName()
  {
    return submitterName;
  }

  /**
   * Sets the name of the submitter of that session.
   * 
   * @param pSubmitterName
   *          The name of the submitter of that session
   */
  public void setSubmitterName(String pSubmitterName)
  {
    this.submitterName = pSubmitterName;
  }

  @Override
  public boolean isInstanceLevelSecurityNeeded()
  {
    return false;
  }

  public String getKeywordsAsString()
  {
    return keywordsAsString;
  }

  /**
   * Sets the keywords of the session as a single string.
   * 
   * @param pKeywordsAsString
   *          A string concatenating the keywords. It can be null.
   */
  public void setKeywordsAsString(String pKeywordsAsString)
  {
    this.keywordsAsString = pKeywordsAsString;
  }

  public Date getStartTime()
  {
    return startTime;
  }

  /**
   * Sets the starting time of the session.
   * 
   * @param pStartTime
   */
  public void setStartTime(Date pStartTime)
  {
    this.startTime = pStartTime;
  }

  public Date getEndTime()
  {
    return endTime;
  }

  /**
   * Sets the ending time of the session.
   * 
   * @param pEndTime
   */
  public void setEndTime(Date pEndTime)
  {
    this.endTime = pEndTime;
  }

  public Integer getDuration()
  {
    return duration;
  }

  /**
   * Setter for the session duration.
   * 
   * @param pDuration
   *          Session duration
   */
  public void setDuration(Integer pDuration)
  {
    this.duration = pDuration;
  }

  public String getReturnCode()
  {
    return returnCode;
  }

  /**
   * Sets the return code of the session.
   * 
   * @param pReturnCode
   */
  public void setReturnCode(String pReturnCode)
  {
    this.returnCode = pReturnCode;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Sets the error message.
   * 
   * @param pErrorMessage
   */
  public void setErrorMessage(String pErrorMessage)
  {
    this.errorMessage = pErrorMessage;
  }

  public int getChildSessionCount()
  {
    return childSessionCount;
  }

  /**
   * Sets the number of child sessions.
   * 
   * @param pChildSessionCount
   */
  public void setChildSessionCount(int pChildSessionCount)
  {
    this.childSessionCount = pChildSessionCount;
  }

  public int getSuccessfulChildSessionCount()
  {
    return successfulChildSessionCount;
  }

  /**
   * Sets the number of successful child sessions.
   * 
   * @param pSuccessfulChildSessionCount
   */
  public void setSuccessfulChildSessionCount(int pSuccessfulChildSessionCount)
  {
    this.successfulChildSessionCount = pSuccessfulChildSessionCount;
  }

  public int getFailedChildSessionCount()
  {
    return failedChildSessionCount;
  }

  /**
   * Sets the number of failed child sessions.
   * 
   * @param pFailedChildSessionCount
   */
  public void setFailedChildSessionCount(int pFailedChildSessionCount)
  {
    this.failedChildSessionCount = pFailedChildSessionCount;
  }

  public List<OdiSessionStepLog> getSessionStepLogs()
  {
    // Create list of SessionStepLog & sort it into order of step execution
    List<OdiSessionStepLog> logs = new ArrayList<OdiSessionStepLog>(sessionStepLogs);
    // Order session step
    // By execution order, else start time, else step execution count, else step number.
    Collections.sort(logs, BY_STEP_EXEC_ORDER_STEP_LOG_COMPARATOR);
    return Collections.unmodifiableList(logs);
  }

  // Returns the last step log when the session is in error, otherwise null
  public OdiSessionStepLog getFailureStepLog()
  {
    // The "last" log is the last one added, not the last one after sorting.
    if (Status.ERROR.equals(getStatus()))
    {
      OdiSessionStepLog lastStep = getLastestStepLog();
      if (lastStep == null)
        return null;
      // An ERROR session whose last log is not in ERROR counts as an inconsistent state and fails
      // the assertion instead of returning null.
      Assert.isTrue(Status.ERROR.equals(lastStep.getStatus()),
                    Messages.ERR_SESSION_INVALID_STEP_STATUS);
      return lastStep;
    }
    return null;
  }

  public OdiSessionStepLog getRunningStepLog()
  {
    if (Status.RUNNING.equals(getStatus()))
    {
      OdiSessionStepLog lastStep = getLastestStepLog();
      if (lastStep == null)
        return null;
      // The same consistency rule applies to RUNNING: the most recently added log must itself be
      // RUNNING.
      Assert.isTrue(Status.RUNNING.equals(lastStep.getStatus()),
                    Messages.ERR_SESSION_INVALID_STEP_STATUS);
      return lastStep;
    }
    return null;
  }

  // Helper method to access last step this session
  OdiSessionStepLog getLastestStepLog()
  {
    if (sessionStepLogs.size() == 0)
      return null;
    return sessionStepLogs.get(sessionStepLogs.size() - 1);
  }

  public Number getParentSessionId()
  {
    return parentSessionId;
  }

  /**
   * Sets the parent session ID.
   * 
   * @param pParentSesionId
   */
  public void setParentSessionId(Number pParentSesionId)
  {
    this.parentSessionId = pParentSesionId;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
   */
  public IRepositoryEntity getSecurityContainer()
  {
    return null;
  }

  public Integer getRecordCount()
  {
    if (null != recordCount)
    {
      // The count is stored as a Long. The Integer view throws rather than truncating; the message
      // points callers to the Long getter.
      if (recordCount > Integer.MAX_VALUE)
      {
        throw new DomainRuntimeException(Messages.ERR_INTCOUNT_OUT_RANGE,
                                         "getRecordCountLong()");
      }
      return recordCount.intValue();
    }
    return null;

  }

  public void setRecordCount(Integer pRecordCount)
  {
    // A null argument throws NullPointerException on unboxing. Use the Long setter to clear the
    // count.
    recordCount = pRecordCount.longValue();
  }

  public Long getRecordCountLong()
  {
    return recordCount;
  }

  public void setRecordCountLong(Long pRecordCountLong)
  {
    recordCount = pRecordCountLong;
  }

  public Integer getInsertCount()
  {
    if (null != insertCount)
    {
      if (insertCount > Integer.MAX_VALUE)
      {
        throw new DomainRuntimeException(Messages.ERR_INTCOUNT_OUT_RANGE,
                                         "getInsertCountLong()");
      }
      return insertCount.intValue();
    }
    return null;
  }

  public void setInsertCount(Integer pInsertCount)
  {
    // The same rule applies here: a null Integer cannot be passed, so clear the count through
    // setInsertCountLong(null).
    insertCount = pInsertCount.longValue();
  }

  public Long getInsertCountLong()
  {
    return insertCount;
  }

  public void setInsertCountLong(Long pInsertCountLong)
  {
    insertCount = pInsertCountLong;
  }

  public Integer getUpdateCount()
  {

    if (null != updateCount)
    {
      if (updateCount > Integer.MAX_VALUE)
      {
        throw new DomainRuntimeException(Messages.ERR_INTCOUNT_OUT_RANGE,
                                         "getUpdateCountLong()");
      }
      return updateCount.intValue();
    }
    return null;
  }

  public void setUpdateCount(Integer pUpdateCount)
  {
    // A null Integer throws NullPointerException on unboxing; clear the count through the Long
    // setter instead.
    updateCount = pUpdateCount.longValue();
  }

  public Long getUpdateCountLong()
  {
    return updateCount;
  }

  public void setUpdateCountLong(Long pUpdateCountLong)
  {
    updateCount = pUpdateCountLong;
  }

  public Integer getDeleteCount()
  {
    if (null != deleteCount)
    {
      if (deleteCount > Integer.MAX_VALUE)
      {
        throw new DomainRuntimeException(Messages.ERR_INTCOUNT_OUT_RANGE,
                                         "getDeleteCountLong()");
      }
      return deleteCount.intValue(); 
    }
    return null;
  }

  public void setDeleteCount(Integer pDeleteCount)
  {
    // A null Integer throws NullPointerException on unboxing; clear the count through the Long
    // setter instead.
    deleteCount = pDeleteCount.longValue();
  }

  public Long getDeleteCountLong()
  {
    return deleteCount;
  }

  public void setDeleteCountLong(Long pDeleteCountLong)
  {
    deleteCount = pDeleteCountLong;
  }

  public Integer getErrorCount()
  {
    if (null != errorCount)
    {
      if (errorCount > Integer.MAX_VALUE)
      {
        throw new DomainRuntimeException(Messages.ERR_INTCOUNT_OUT_RANGE,
                                         "getErrorCountLong()");
      }

      return errorCount.intValue();
    }
    return null;
  }

  public void setErrorCount(Integer pErrorCount)
  {
    // A null Integer throws NullPointerException on unboxing; clear the count through the Long
    // setter instead.
    errorCount = pErrorCount.longValue();
  }

  public Long getErrorCountLong()
  {
    return errorCount;
  }

  public void setErrorCountLong(Long pErrorCountLong)
  {
    errorCount = pErrorCountLong;
  }
  
  /**
   * Gets the number of runs under this session.
   *
   * @return The number of runs under this session 
   */
  public Integer getNumberOfRuns()
  {
    return numberOfRuns;
  }
  
  /**
   * Sets the number of runs in this session.
   *
   * @param numberOfRuns Number of runs in this session.
   */
  public void setNumberOfRuns(Integer numberOfRuns)
  {
    this.numberOfRuns = numberOfRuns;
  }
  
  /**
   * Gets the externalId of the run under this session.
   *
   * @return The externalId for the run
   */
  public String getExternalId() 
  {
    return externalId;
  }
   
  /**
   *  Sets the external id of this run.
   *
   * @param externalId External id of this run.
   */
  public void setExternalId(String externalId)
  {
    this.externalId = externalId;
  }
  
  /**
   * Gets the external name of the run under this session. 
   *
   * @return The external name of the run
   */
  public String getExternalName() 
  {
    return externalName;
  }
  
  /**
   *  Sets the external name of this run.
   *
   * @param externalName External name of this run.
   */
  public void setExternalName(String externalName)
  {
    this.externalName = externalName;
  }
  
  /**
   * Gets the external URL of the run under this session.
   *
   * @return The External URL of the run 
   */
  public String getExternalUrl() 
  {
    return externalUrl;
  }
  
  /**
   *  Sets the external URL of this run.
   *
   * @param externalUrl External URL of this run.
   */
  public void setExternalUrl(String externalUrl)
  {
    this.externalUrl = externalUrl;
  }
  
  /**
   * Gets the summary message for the run under this session.
   *
   * @return The summary message for the run 
   */
  public String getSummaryMessage() 
  {
    return summaryMessage;
  }
  
  /**
   *  Sets the summary message for a run within this session
   *
   * @param summaryMessage Summary message for the run.
   */
  public void setSummaryMessage(String summaryMessage)
  {
    this.summaryMessage = summaryMessage;
  }
  
  /**
   * Returns all the defined session variables for this session. If the session
   * has not been persisted, returns an empty collection.
   * 
   * @return The session variables as a collection of OdiSessionVariable.
   */
  public Collection<OdiSessionVariable> getSessionVariables()
  {
    // Variables need the persisted id, because every OdiSessionVariable is tied to this session.
    if (getSessionId() == null)
      return Collections.emptyList();

    Collection<OdiSessionBlueprintVariable> bpVars = getSessionBlueprint()
        .getSessionBlueprintVariables();
    Collection<OdiSessionVariable> sessVars = new ArrayList<OdiSessionVariable>(bpVars
        .size());
    // For each blueprint variable, the first custom variable that refers to it overrides it. Any
    // other matches are ignored, and blueprint variables with no match get a null override.
    for (OdiSessionBlueprintVariable sbVar : bpVars)
    {
      boolean overridden = false;
      for (OdiSessionCustomVariable restartVar : sessionCustomVariables)
      {
        if (sbVar.equals(restartVar.getSessionBlueprintVariable()))
        {
          sessVars.add(new OdiSessionVariable(this, sbVar, restartVar));
          overridden = true;
          break;
        }
      }
      if (!overridden)
      {
        sessVars.add(new OdiSessionVariable(this, sbVar, null));
      }
    }

    // The result is built fresh on each call, so changes to it, even if it were writable, would
    // not reach the session.
    return Collections.unmodifiableCollection(sessVars);
  }

  /**
   * Returns all the defined session sequences for this session. If the session
   * has not been persisted, returns an empty collection.
   * 
   * @return The session sequences.
   */
  public Collection<OdiSessionSequence> getSessionSequences()
  {
    if (getSessionId() == null)
      return Collections.emptyList();
    
    Collection<OdiSessionBlueprintSequence> bpSequences = getSessionBlueprint().getSessionBlueprintSequences();
    Collection<OdiSessionSequence> sessSequences = new ArrayList<OdiSessionSequence>(bpSequences.size());
    for (OdiSessionBlueprintSequence odiSessionBlueprintSequence : bpSequences)
    {
      // Each sequence is keyed by the session id, which is why an unpersisted session returns an
      // empty collection above.
      sessSequences.add(new OdiSessionSequence(getSessionId(), odiSessionBlueprintSequence));
    }

    return Collections.unmodifiableCollection(sessSequences);
  }

  /**
   * Examines the session parameters to determine if the session's scenario is job
   * flow scenario. Determination is made by the presence of a numeric
   * EssRequestId parameter; the EssRequestExecutionContext parameter is read
   * as well when present.
   *
   * @return Indicates if this session is job flow session.
   */
  public boolean isEssJobSession()
  {
    // Besides answering the question, this method caches essJobId and essRequestExecutionContext
    // as a side effect. The two ESS getters call it so those fields are current.
    boolean result = false;
    try
    {
      boolean firstFound = false;
      boolean secondFound = false;
      // The loop stops early once both parameters have been seen. The execution context is
      // optional and does not affect the result.
      for (OdiSessionParameter param : sessionParameters)
      {
        if (!firstFound && "EssRequestId".equals(param.getName()))
        {
          // A non-numeric EssRequestId makes the whole result false. The context may already have
          // been assigned by then, and the fields are not reset when no parameter matches.
          essJobId = new Long(param.getValue());
          result = true;
          firstFound = true;
        }
        if (!secondFound && "EssRequestExecutionContext".equals(param.getName()))
        {
          essRequestExecutionContext = param.getValue();
          secondFound = true;
        }
        if (firstFound && secondFound)
        {
          break;
        }
      }
    }
    catch (NumberFormatException e)
    {
      // If parsing fails, the session is treated as not ESS-related, so the ESS getters fail their
      // assertion.
      result = false;
    }

    return result;
  }

  /**
   * Returns the EssRequestId session parameter. If this session is not an ESS
   * job session, the assertion fails.
   *
   * @return The EssJobId.
   */
  public Long getEssJobId()
  {
    Assert.isTrue(isEssJobSession(), Messages.ERR_SESSION_ISNT_JOB_RELATED);
    return essJobId;
  }

  /**
   * Returns the EssRequestExecutionContext session parameter. If this session
   * is not an ESS job session, the assertion fails.
   *
   * @return The EssRequestExecutionContext.
   */
  public String getEssRequestExecutionContext()
  {
    Assert.isTrue(isEssJobSession(), Messages.ERR_SESSION_ISNT_JOB_RELATED);
    return essRequestExecutionContext;
  }

  public Collection<OdiSessionParameter> getSessionParameters()
  {
    return Collections.unmodifiableCollection(sessionParameters);
  }

  /**
   * @deprecated
   * 
   * Use getExecutionMode().levelThreshold()
   * 
   * @return The corresponding logical level threshold.
   */
  @Deprecated
  public LogLevel getLogLevel()
  {
    // This throws NullPointerException only when the mode is unset, which can happen with the
    // no-argument persistence constructor.
    return getExecutionMode().levelThreshold();
  }

  public ExecutionMode getExecutionMode()
  {
    return executionMode;
  }

  /**
   * Sets the execution mode used for that session.
   * 
   * @param pExecutionMethod
   *          The execution mode of the session.
   */
  public void setExecutionMode(ExecutionMode pExecutionMethod)
  {
    Assert.notNull(pExecutionMethod, "ExecutionMode");
    this.executionMode = pExecutionMethod;
  }

  public String getMasterAgentName()
  {
    return masterAgentName;
  }

  /**
   * Sets the name of the master agent for that session.
   * 
   * @param pMasterAgentName
   */
  public void setMasterAgentName(String pMasterAgentName)
  {
    this.masterAgentName = pMasterAgentName;
  }

  public String getAgentThreadId()
  {
    return agentThreadId;
  }

  /**
   * Sets the thread on the target agent that executed this session.
   * 
   * @param pAgentThreadId
   *          The thread id
   */
  public void setAgentThreadId(String pAgentThreadId)
  {
    this.agentThreadId = pAgentThreadId;
  }

  public String getAgentCreationTime()
  {
    return agentCreationTime;
  }

  /**
   * Sets the Creation time of the agent that executed a session.
   * 
   * @param pCreationTime
   */
  public void setAgentCreationTime(String pCreationTime)
  {
    this.agentCreationTime = pCreationTime;
  }

  public boolean isSessionStartedSynchronously()
  {
    return sessionStartedSynchronously;
  }

  /**
   * Sets whether this session was started by a synchronous caller.
   * 
   * @param pSessionStartedSynchronously
   *          A boolean value indicating if this session was started by a
   *          synchronous caller.
   */
  public void setSessionStartedSynchronously(boolean pSessionStartedSynchronously)
  {
    this.sessionStartedSynchronously = pSessionStartedSynchronously;
  }

  /**
   * @return Returns Startup variables for a session.
   */
  public String getStartupVariables()
  {
    return startupVariables;
  }

  /**
   * Sets the startup variables for a session.
   */
  public void setStartupVariables(String pStartupVariables)
  {
    this.startupVariables = pStartupVariables;
  }

  /**
   * Sets the status of the session. That status characterizes the current state
   * of the session (Queued, Waiting, etc.)
   * 
   * @param pStatus
   */
  public void setStatus(Status pStatus)
  {
    Assert.notNull(pStatus, "Status");
    this.status = pStatus;
  }

  public boolean isOwbJobSession()
  {
    return type == SessionType.OWB_ODI_SESSION;
  }
  
  public boolean isOozieSession()
  {
    return type == SessionType.OOZIE_ODI_SESSION;
  }

  /**
   * Returns the debuggable flag for this session.
   * @return true if the session is debuggable
   */
  public boolean isDebuggable()
  {
    return debuggable;
  }

  /**
   * Returns the debug client ID for this session.
   * @return the debug client ID
   */
  public String getDebugClientId()
  {
    return debugClientId;
  }

  public OdiSessionBlueprint getSessionBlueprint()
  {
    return (OdiSessionBlueprint) ValueHolderHelper.getValue(sessionBlueprint);
  }

  public Collection<OdiSessionCustomStep> getSessionCustomSteps()
  {
    return Collections.unmodifiableCollection(sessionCustomSteps);
  }

  public Collection<OdiSessionCustomTask> getSessionCustomTasks()
  {
    return Collections.unmodifiableCollection(sessionCustomTasks);
  }

  public Collection<OdiSessionCustomVariable> getSessionCustomVariables()
  {
    return Collections.unmodifiableCollection(sessionCustomVariables);
  }

  public void addSessionCustomStep(OdiSessionCustomStep pSessionCustomStep)
  {
    Assert.notNull(pSessionCustomStep, "pSessionCustomStep");
    // A custom step that already carries a session id cannot be moved between sessions. The id is
    // taken from this session, so it stays null if this session is not persisted yet.
    Assert.isTrue(pSessionCustomStep.getSessionId() == null,
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "SessionCustomStep", "Session");
    // The override must come from this session's own blueprint. A custom step with no blueprint
    // step is accepted.
    Assert.isTrue((pSessionCustomStep.getSessionBlueprintStep() == null) ||
                  getSessionBlueprint().equals(pSessionCustomStep.getSessionBlueprintStep()
                                                                 .getSessionBlueprint()),
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "SessionCustomStep", "SessionBlueprint");
    pSessionCustomStep.setSessionId(getSessionId());
    sessionCustomSteps.add(pSessionCustomStep);
  }

  public void addSessionCustomVariable(OdiSessionCustomVariable pSessionCustomVariable)
  {
    Assert.notNull(pSessionCustomVariable, "pSessionCustomVariable");
    Assert.isTrue(pSessionCustomVariable.getSessionId() == null,
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "SessionCustomVariable", "Session");
    // The variable must belong to this session's blueprint, or getSessionVariables would never
    // match it.
    Assert.isTrue((pSessionCustomVariable.getSessionBlueprintVariable() == null) ||
                  getSessionBlueprint().equals(pSessionCustomVariable.getSessionBlueprintVariable()
                                                                     .getSessionBlueprint()),
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "SessionCustomVariable", "SessionBlueprint");
    pSessionCustomVariable.setSessionId(getSessionId());
    sessionCustomVariables.add(pSessionCustomVariable);
  }

  public void addSessionCustomTask(OdiSessionCustomTask pSessionCustomTask)
  {
    Assert.notNull(pSessionCustomTask, "pSessionCustomTask");
    Assert.isTrue(pSessionCustomTask.getSessionId() == null,
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "SessionCustomTask", "Session");
    // A task is tied to the blueprint through its blueprint step, one level deeper than steps and
    // variables.
    Assert.isTrue((pSessionCustomTask.getSessionBlueprintTask() == null) ||
                  getSessionBlueprint().equals(pSessionCustomTask.getSessionBlueprintTask()
                                                                 .getSessionBlueprintStep()
                                                                 .getSessionBlueprint()),
                  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED,
                  "SessionCustomTask", "SessionBlueprint");
    pSessionCustomTask.setSessionId(getSessionId());
    sessionCustomTasks.add(pSessionCustomTask);
  }

  public void addSessionStepLog(OdiSessionStepLog pSessionStepLog)
  {
    // There is no null check or ordering here. Insertion order is what makes a log "latest" for
    // the failure and running lookups.
    sessionStepLogs.add(pSessionStepLog);
  }

  public boolean isKillableNormal()
  {
    Status status = getStatus();
    // Only active or pending states can be killed. Finished sessions cannot.
    return (status == Status.RUNNING) || (status == Status.QUEUED) ||
           (status == Status.WAITING);
  }

  public boolean isKillableImmediate()
  {
    // OWB job sessions can only be stopped normally, never immediately.
    return isKillableNormal() && !isOwbJobSession();
  }

  public void addSessionParameter(OdiSessionParameter pSessionParameter)
  {
    Assert.notNull(pSessionParameter, "pSessionParameter");
    // Parameter names must be unique within a session. The duplicate check runs before the
    // ownership check, so re-adding a parameter this session already owns throws here, and the
    // early return below is never reached for it.
    if (getSessionParameter(pSessionParameter.getName()) != null)
    {
      throw new DomainRuntimeException(Messages.ERR_GENERAL_PARAMETER_ALREADY_EXISTS,
                                       pSessionParameter.getName());
    }
    if (pSessionParameter.getSession() != null)
    {
      if (pSessionParameter.getSession().equals(this))
      {
        return;
      }
      // A parameter owned by another session is detached from it first, so a parameter never sits
      // in two sessions' collections.
      pSessionParameter.getSession().removeSessionParameter(pSessionParameter);
    }
    pSessionParameter.setSession(this);
    sessionParameters.add(pSessionParameter);
  }

  public void removeSessionParameter(OdiSessionParameter pSessionParameter)
  {
    Assert.notNull(pSessionParameter, "pSessionParameter");
    Assert.isTrue((pSessionParameter.getSession() != null) &&
                  pSessionParameter.getSession().equals(this),
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  "pSessionParameter", "OdiSession");
    sessionParameters.remove(pSessionParameter);
  }

  public OdiSessionParameter getSessionParameter(String pName)
  {
    Assert.notNull(pName, "pName");
    for (OdiSessionParameter parameter : sessionParameters)
    {
      // The match is exact and case-sensitive. A parameter with a null name throws
      // NullPointerException here.
      if (parameter.getName().equals(pName))
      {
        return parameter;
      }
    }
    return null;
  }

  public SessionRestartType getRestartType()
  {
    return restartType;
  }

  public void setRestartType(SessionRestartType sessionRestartType)
  {
    this.restartType = sessionRestartType;
  }
  
}
