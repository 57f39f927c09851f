/*
 * Acts as the shared base for agent request handlers that turn a request map into an AgentTask,
 * run it and build a reply. process calls the subclass's doPrepareAgentTask first, then calls
 * doExecuteAgentTask only when the task has a session, and then calls getResponseObject. The
 * protected helpers decide whether a session runs now or is queued, using the agent's max-session
 * limit under the session information object's global agent lock. They also map SQL,
 * repository-down and other failures to OdiAgentException or RepositoryDownException.
 * doProcessStartAgentTask ties these helpers together inside a repository callback and turns the
 * outcome into a session return code.
 */
package oracle.odi.runtime.agent.processor;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsInexistantSchemaException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.PreparationException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.control.OdiCecException;
import oracle.odi.runtime.agent.execution.control.ScenarioCecController;
import oracle.odi.runtime.agent.instrumentation.AbstractAgentInstrumenter;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.invocation.response.OdiStartType;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.impl.QueuedSessionsExecutor;
import oracle.odi.runtime.agent.processor.impl.RepositoryDownException;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.AgentTaskHelper;
import oracle.odi.runtime.agent.processor.task.IAgentTaskExecutor;
import oracle.odi.runtime.agent.utils.AgentExceptionUtils;

/**
 * Represents an abstract agent request processor which delegates the task execution to an agent task executor
 */
public abstract class TaskExecutorAgentRequestProcessor extends AbstractAgentRequestProcessor {

  /**
   * Receives the prepared task in doExecuteAgentTask; subclasses supply it through the
   * constructors.
   */
  protected IAgentTaskExecutor mAgentTaskExecutor;

  protected QueuedSessionsExecutor mQueuedSessionsExecutor;

  /**
   * Stored as given and returned unchanged by getCredentialProvider.
   */
  protected IAgentCredentialProvider credentialProvider;

  protected IAgentDebugService mDebugService;

  /**
   * Filled on first use by getSessionInstrumenter and reused by each later SessionExecutor.
   */
  private ISessionInstrumenter sessionInstrumenter;

  /**
   * Passed to every SessionExecutor built in doProcessStartAgentTask, through
   * SnpsStringTools.replaceNVL.
   */
  protected String keyWordsForInstrumentation;

  public TaskExecutorAgentRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo,
      IAgentTaskExecutor pAgentTaskExecutor, QueuedSessionsExecutor pQueuedSessionsExecutor,
      IAgentCredentialProvider pCredProvider,
      IAgentDebugService pDebugService) {
    super(pSupportedRequestName, pSessInfo);
    mAgentTaskExecutor = pAgentTaskExecutor;
    mQueuedSessionsExecutor = pQueuedSessionsExecutor;
    credentialProvider = pCredProvider;
    mDebugService = pDebugService;
  }

  /**
   * Delegates to the full constructor with a null debug service; no internal runtime agent is
   * passed to the superclass.
   */
  public TaskExecutorAgentRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo,
      IAgentTaskExecutor pAgentTaskExecutor, QueuedSessionsExecutor pQueuedSessionsExecutor,
      IAgentCredentialProvider pCredProvider) {
    this(pSupportedRequestName, pSessInfo, pAgentTaskExecutor, pQueuedSessionsExecutor, pCredProvider, null);
  }

  /**
   * Same as the first constructor, but also hands the internal runtime agent to the superclass.
   */
  public TaskExecutorAgentRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo,
      IAgentTaskExecutor pAgentTaskExecutor, QueuedSessionsExecutor pQueuedSessionsExecutor,
      IAgentCredentialProvider pCredProvider, RuntimeAgent pInternalAgent,
      IAgentDebugService pDebugService) {
    super(pSupportedRequestName, pSessInfo, pInternalAgent);
    mAgentTaskExecutor = pAgentTaskExecutor;
    mQueuedSessionsExecutor = pQueuedSessionsExecutor;
    credentialProvider = pCredProvider;
    mDebugService = pDebugService;
  }

  public Object process(Map<String, String> pRequest, OdiInstance pOdiInstance) throws AgentRequestException {
    // prepare
    AgentTask task = doPrepareAgentTask(pRequest, pOdiInstance);

    // A task prepared without a session to treat skips execution, and the response is still built
    // from the task as prepared.
    if (task.getSessTotreat()!=null)
    {
        // execute
        doExecuteAgentTask(task);
    }

    return getResponseObject(task);
  }


  /**
   * Transforms the agent task data from the request into the actual agent task object.
   *
   * @param pRequest - a request object to use in case required data is not found
   * @param pOdiInstance
   * @return - an agent task object
   * @throws PreparationException
   */
  protected abstract AgentTask doPrepareAgentTask(Map<String, String> pRequest, OdiInstance pOdiInstance)
      throws PreparationException;


  /**
   * Hands the whole task to the injected executor; any ExecutionException it throws passes
   * straight out of process.
   */
  protected void doExecuteAgentTask(AgentTask pAgentTask) throws ExecutionException {
    mAgentTaskExecutor.executeAgentTask(pAgentTask);
  }


  /**
   * Fills a response object from the AgentTask object and returns it
   *
   * @param pTask - an AgentTask object which represents domain specific entity of the request
   * @return - the response object
   */
  protected abstract Object getResponseObject(AgentTask pTask);


  /**
   * Method validates log level value passed as a String
   *
   * @param strLogLevel
   * @return integer code for log level
   * @throws OdiAgentException if log level is invalid
   */
  protected int validateTaskLogLevel(String strLogLevel) throws OdiAgentException
  {
    // Declared as Integer rather than int so that a failed parse can be told apart from a parsed
    // value.
    Integer logLevel = null;
    // log level should be an integer string from 0 to 6
    try
    {
      // Integer.parseInt also throws NumberFormatException for null, so a null input ends with the
      // same OdiAgentException as text that is not a number.
      logLevel = Integer.parseInt(strLogLevel);
    }
    catch (NumberFormatException e)
    {
      // do nothing
    }

    // Example: "3" returns 3, while "7", "-1" and "abc" all fail here and fall through to the
    // exception, which carries the bounds 0 and 6.
    if (logLevel != null && logLevel >= 0 && logLevel <= 6)
    {
      return logLevel;
    }
    throw new OdiAgentException(AgentExceptionKey.SESS_SCEN_TASK_REQ_INVALID_LOGLEVEL,
        strLogLevel, String.valueOf(0),
        String.valueOf(6));
  }


  /**
   * Gets number of queued sessions (if any) for this agent.
   *
   * @param pAgentName agent name as identified by the agent that received the session request.
   * @param pWorkConnection If top-level, the main work connection (this may be the agent work
   *          repository connection). If remote, the connection of a work repository in the agent
   *          list for this agent.
   */
  public static int getQueuedSessions(String pAgentName, DwgConnectConnection pWorkConnection)
      throws SQLException, Exception
  {
    // The query is created outside the try block so that the finally block can always close it,
    // even when the connection or execution fails.
    SnpsQuery qry = new SnpsQuery();
    try
    {
      String sql =
          "SELECT COUNT(SESS_NO) FROM SNP_SESSION WHERE AGENT_NAME = :AGENT_NAME AND SESS_STATUS" +
          " = 'Q'"; //\'Q\' means 'queued session'
      // The count is read from whichever work repository connection the caller passes, so the
      // caller decides which repository is checked.
      qry.setDbConnection(pWorkConnection.getConnectConnection());
      qry.setSqlTxt(sql);
      qry.addParam(pAgentName, Types.VARCHAR, "AGENT_NAME");
      ResultSet res = qry.executeQuery();
      int queuedSessCount = 0;
      // COUNT normally returns one row; if no row comes back, the method reports 0 queued
      // sessions.
      if (res.next())
      {
        queuedSessCount = res.getInt(1);
      }
      return queuedSessCount;
    } finally
    {
      qry.close();
    }
  }


  /**
   * Persists the ECID as the session parameter Ecid, updating the parameter if it already exists.
   *
   * @throws SQLException
   * @throws Exception
   */
  protected void persistEcidSessionParam(
      String pEcStr,
      DbInt pSessNo,
      DwgConnectConnection pSecurityConnection,
      DwgConnectConnection pRepositoryConnection,
      DwgSecurityManager pSecurityToken)
      throws
      SQLException,
      Exception
  {
    // persist Ecid as a session parameter
    SnpParamSess paramSessEcid = new SnpParamSess(pSecurityToken);
    // The new object is filled in before the lookup because its session number and name provide
    // the key that getObjectBySessNoName uses.
    paramSessEcid.setParamName("Ecid");
    paramSessEcid.setValue(pEcStr);
    paramSessEcid.setSessNo(pSessNo);
    try
    {
      // If an Ecid parameter already exists for this session, only its value is rewritten; a
      // missing one raises SnpsInexistantObjectException, which leads to the insert below.
      SnpParamSess existingParamEcid =
        (SnpParamSess)SnpParamSess.getObjectBySessNoName(
          paramSessEcid.getSessNoNameParams(),
          pRepositoryConnection,
          pSecurityConnection,
          pSecurityToken);
      existingParamEcid.setValue(pEcStr);
      existingParamEcid.update();
    }
    catch (SnpsInexistantObjectException e)
    {
      // The fresh object gets its repository and security connections only on this path, since the
      // update path works on the object loaded with them.
      paramSessEcid.setRepositoryConnection(pRepositoryConnection);
      paramSessEcid.setSecurityConnection(pSecurityConnection);
      paramSessEcid.insert();
    }

    if (AgentLogger.isLoggable(Level.FINEST))
    {
      AgentLogger.log(Level.FINEST, "Set session parameter Ecid, Value={0}, Session Id={1}", pEcStr,
          Long.toString(pSessNo.getLongValue()));
    }
  }

  /**
   * Returns true when the session was switched to status "R" and may run now, or false when it was
   * set to "Q" and recorded as queued. Both outcomes are written to the repository before the lock
   * is released.
   */
  protected boolean enqueueOrAcquireSessionForExecution(AgentTask pTask,
      DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository, long sessionId)
      throws SQLException, SnpsQueryException, Exception {
    boolean execute = false;
    ISessionInformation sessInfo = getSessionInformation();
    // The global agent lock makes the queued count, the running count and the status update one
    // step, so two requests cannot both take the last free slot.
    sessInfo.globalAgentLock();
    try {
      SnpSession session = pTask.getSessTotreat();
      int maxSessCount = (int) pTask.getFrontalAgent().getMaxSess().getLongValue();

      // sessions on a reserved thread are always queued
      if (!pTask.getOdiJobSession().isOnReservedThread() &&
          getQueuedSessions(getAgentName(), pWorkRepository) <= 0 &&
          SnpAgent.getRunningSessions(getAgentName(), pWorkRepository) < maxSessCount) {
        session.setSessStatus("R");
        session.update();
        execute = true;
      } else {
        execute = false;
        session.setSessStatus("Q");
        session.update();
        getSessionInformation().sessionQueued(sessionId);
        AgentLogger.log(Level.INFO, "agent.enqueued.session", getAgentName(), sessionId);
      }
    } finally {
      // Released in finally so that a failed query or update does not leave the agent lock held.
      sessInfo.globalAgentUnlock();
    }
    return execute;
  }

  /**
   * Ends by throwing in every case. It throws a RepositoryDownException when either connection is
   * no longer valid in its pool, and otherwise throws the given exception through
   * processSessionError. The phase argument only matters on the repository-down path.
   */
  protected void processAgentError(AgentTask pTask, OdiAgentException pException, String pWorkRepoName,
                                   DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository, int pTaskPhase) {
    boolean masterRepoDown = false;
    boolean workRepoDown = false;
    if (!pMasterRepository.isValidInPool()) {
      masterRepoDown = true;
    }
    if (!pWorkRepository.isValidInPool()) {
      workRepoDown = true;
    }

    // Pool validity is checked before the error itself is looked at, so a failure caused by a lost
    // repository is reported as a repository outage rather than as a session error.
    if (masterRepoDown || workRepoDown) {
      processRepositoryDownEvent(pTask, pWorkRepoName, pTaskPhase, pException.getCause(),
                                 masterRepoDown, workRepoDown);
    } else {
      if (pTaskPhase == 1) {
        processSessionError(pTask, pException);
      } else {
        processSessionError(pTask, pException);
      }
    }
  }


  /**
   * Like processAgentError, this always throws. When both repositories are still valid, it picks
   * the error from the SQLException subtype and the phase: the work- and master-repository
   * exceptions build their own preparation or execution error, and any other SQLException gets a
   * generic unexpected-error key.
   */
  protected void processSQLException(AgentTask pTask, SQLException pException, String pWorkRepoName,
                                     DwgConnectConnection pMasterRepository,
                                     DwgConnectConnection pWorkRepository, int pTaskPhase) {
    boolean masterRepoDown = false;
    boolean workRepoDown = false;
    if (!pMasterRepository.isValidInPool()) {
      masterRepoDown = true;
    }
    if (!pWorkRepository.isValidInPool()) {
      workRepoDown = true;
    }

    if (masterRepoDown || workRepoDown) {
      processRepositoryDownEvent(pTask, pWorkRepoName, pTaskPhase, pException.getCause(),
                                 masterRepoDown, workRepoDown);
    } else {
      // Only the work-repository variant receives the repository name, which its factory methods
      // take as an argument.
      if (pException instanceof SQLWorkReposException) {
        if (pTaskPhase == 1) {
          processSessionError(pTask, ((SQLWorkReposException)pException).createPrepException(pWorkRepoName));
        } else {
          processSessionError(pTask, ((SQLWorkReposException)pException).createExecException(pWorkRepoName));
        }
      } else if (pException instanceof SQLMasterReposException) {
        if (pTaskPhase == 1) {
          processSessionError(pTask, ((SQLMasterReposException)pException).createPrepException());
        } else {
          processSessionError(pTask, ((SQLMasterReposException)pException).createExecException());
        }
      } else {
        if (pTaskPhase == 1) {
          processSessionError(pTask, new OdiAgentException(AgentExceptionKey.SESSION_PREP_OTHER_UNEXPECTED,
                                                           pException));
        } else {
          processSessionError(pTask, new OdiAgentException(AgentExceptionKey.SESSION_OTHER_UNEXPECTED));
        }
      }
    }
  }


  /**
   * Always ends by throwing the RepositoryDownException built here. Because the method declares no
   * throws clause, that type is unchecked, so callers do not need to catch it.
   */
  private void processRepositoryDownEvent(AgentTask pTask, String pWorkRepoName, int taskPhase,
                                          Throwable pCause, boolean pMasterRepoDown,
                                          boolean pWorkRepoDown) {
    ISessionInformation sessionInfoBean = getSessionInformation();
    RepositoryDownException repoDownException = null;
    // The underlying cause is kept when there is one, so the repository-down message can carry the
    // original failure.
    if (pCause != null) {
      repoDownException = new RepositoryDownException(pCause, pMasterRepoDown, pWorkRepoDown);
    } else {
      repoDownException = new RepositoryDownException(pMasterRepoDown, pWorkRepoDown);
    }
    // The task's error message is set before any branching, so the response shows the outage even
    // when the later reporting fails.
    pTask.setErrorMessage(repoDownException.getMessage());


    // When the task has a session, that session handles the outage itself. Otherwise the
    // agent-wide session information is told which repositories went down, and an error is logged
    // here.
    if (pTask.getSessTotreat() != null) {
      pTask.getSessTotreat().processRepositoryDownEvent((Exception)pCause,
                                                        taskPhase, pMasterRepoDown, pWorkRepoDown,
                                                        pWorkRepoName);
    } else {
      if (pWorkRepoDown) {
        sessionInfoBean.workRepositoryWentDown(pWorkRepoName, getAgentName(), true);
      }
      if (pMasterRepoDown) {
        sessionInfoBean.masterRepositoryWentDown(pWorkRepoName, getAgentName(), true);
      }
      // Phase 1 selects the preparation-error keys and any other value selects the execution-error
      // keys. In both cases a master outage takes precedence over a work outage when both are
      // down.
      if (taskPhase == 1) {
        try {
          if (pMasterRepoDown) {
            OdiAgentException agentException =
              new OdiAgentException(AgentExceptionKey.SESSION_PREP_ERROR_MASTER_REPO_DOWN,
                                    repoDownException, getAgentName());

            processSessionError(pTask, agentException);
          } else {
            OdiAgentException agentException =
              new OdiAgentException(AgentExceptionKey.SESSION_PREP_ERROR_WORK_REPO_DOWN,
                                    repoDownException, pWorkRepoName);
            processSessionError(pTask, agentException);
          }
        } catch (OdiAgentException e) {
          // do nothing, since the above method supposed to throw processed exception
        }
      } else {
        try {
          if (pMasterRepoDown) {
            OdiAgentException agentException =
              new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_MASTER_REPO_DOWN,
                                    repoDownException, null,
                                    pTask.getSessionId() + "", pWorkRepoName);
            processSessionError(pTask, agentException);
          } else {
            OdiAgentException agentException =
              new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_WORK_REPO_DOWN,
                                    repoDownException, null,
                                    pTask.getSessionId() + "", pWorkRepoName);
            processSessionError(pTask, agentException);
          }
        } catch (OdiAgentException e) {
          // do nothing, since the above method supposed to throw processed exception
        }
      }
    }

    // Reached on both paths, because the OdiAgentException from processSessionError is swallowed
    // above; this keeps the repository-down exception as the one callers see.
    throw repoDownException;
  }

  /**
   * Logs the exception, copies its message into the task, and then always rethrows it, so any code
   * after a call to this method runs only when the exception is caught.
   */
  protected void processSessionError(AgentTask pTask, OdiAgentException agentExcept) throws OdiAgentException {
    AgentLogger.log(agentExcept);
    pTask.setErrorMessage(agentExcept.getMessage());
    throw agentExcept;
  }

  /**
   * Marks the session as failed in the repository after a failure that occurred before execution,
   * then throws the resulting OdiAgentException.
   */
  private void processSessionPreExecutionError(AgentTask pTask, Exception pCause,
                                               DwgConnectConnection pMasterRepository,
                                               DwgConnectConnection pWorkRepository) {
    OdiAgentException agentExcept = null;
    SnpSession session = pTask.getSessTotreat();
    String returnCode = "7000"; // replaced by the stop error code when the session is being stopped

    // A session with a pending stop request reports the stop, built from its stop type and the
    // requesting user, instead of a generic execution error. The return code is then taken from
    // that stop exception.
    if (getSessionInformation().checkSessionToStop(pTask.getSessionId())) {
      SessionInformationBean.StopSessionInfo stopInfo = getSessionInformation().getStopSessionInfo(pTask.getSessionId());
      agentExcept =
        AgentExceptionUtils.getStopSessionAgentException(stopInfo.getStopType(),
                                                         stopInfo.getUserName(),
                                                         session.getSessName(),
                                                         pTask.getSessionId(), pCause);

      returnCode = agentExcept.getStringOdiErrorCode();
    } else {
      agentExcept =
        new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR, pCause,
                              session.getSessName(), pTask.getSessionId() + "", returnCode);
    }

    AgentLogger.log(agentExcept);

    //set session to error status
    session.setErrorMessage(agentExcept.getFullMessageText());
    session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
    session.setSessRc(returnCode);
    session.setFailureException(agentExcept);
    // If saving the error status fails with an SQLException, processSQLException throws in place
    // of the exception built above. Any other failure replaces agentExcept with one that describes
    // the update failure, and that one is thrown at the end.
    try {
      session.update();
    } catch (SQLException e) {
      //failures logged here
      processSQLException(pTask, e,
                          pWorkRepository.getDefaultConnectDefinition().getConName(),
                          pMasterRepository, pWorkRepository, 2);
    } catch (Exception e) {
      //log exception
      agentExcept =
        new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR, e, session.getSessName(),
                              pTask.getSessionId() + "", session.getSessRc());
      AgentLogger.log(agentExcept);
    }
    pTask.setErrorMessage(agentExcept.getMessage());
    throw agentExcept;
  }

  /**
     * @return the credentialProvider
     */
  public IAgentCredentialProvider getCredentialProvider() {
    return credentialProvider;
  }

  /**
   * Blocks the caller until the agent's running session count is below its limit. At that point it
   * sets the session to status "R" and saves it. The loop has no bound; it keeps polling every 10
   * seconds, and an interrupt during the sleep ends it with an InterruptedException.
   */
  protected void checkAndWaitUntilSlotBecomesAvailable(final AgentTask pTask,
                                                     DwgConnectConnection pWorkRepository) throws Exception {
    boolean isContinue = true;
    while (isContinue) {
      // The agent is refreshed on each pass, so a max-session limit changed in the repository
      // while the caller waits takes effect on the next check.
      pTask.getFrontalAgent().refresh();
      long maxSessCount = pTask.getFrontalAgent().getMaxSess().getLongValue();

      // This is necessary, in order to know
      //the count of query running in this agent. Here it is placed to prevent
      //race conditions when two parallel queries see not enough queued
      //threads.
      synchronized (TaskExecutorAgentRequestProcessor.class) {

        // Both the class-wide monitor and the global agent lock are held while counting and
        // updating. The monitor serialises all instances of this class, and the global lock
        // excludes enqueueOrAcquireSessionForExecution.
        try {
          mSessionInformation.globalAgentLock();

          int runningSessionCount =
            SnpAgent.getRunningSessions(getAgentName(),
                                                  pWorkRepository);
          // Example: with a limit of 3 and 3 running sessions, the loop sleeps and checks again;
          // once a session ends and 2 are running, this session is marked "R" and the loop exits.
          if (runningSessionCount < maxSessCount) {
            pTask.getSessTotreat().setSessStatus("R");
            pTask.getSessTotreat().update();
            isContinue = false;
          }
        } finally {
          mSessionInformation.globalAgentUnlock();
        }
      }
      if(isContinue){//means slot not available
        int delaySecs = 10;
        AgentLogger.log(Level.INFO, "agent.start.synchronous.session.count.exceeded",
          maxSessCount, getAgentName(), String.valueOf(delaySecs));
          Thread.sleep(delaySecs * 1000);
      }
    }
  }

  /**
   * Runs the task's session inside a work-repository callback with auto-commit on, then does the
   * agent-side bookkeeping based on the EndOfSessionData it returns. It returns the session return
   * code. A session that fails before it runs, and is not ending because of a CEC or stop error,
   * escapes as a RuntimeException or OdiAgentException.
   */
  protected int doProcessStartAgentTask(final AgentTask pTask) {
    IWorkRepositoryDwgObjectCallback callback =
      new IWorkRepositoryDwgObjectCallback() {
      public AgentTaskHelper.EndOfSessionData doAction(DwgSecurityManager pSecurityToken,
                                       DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository) {
        SnpSession session = null;
        int retcode = -1;
        boolean sessionExecuted = false;
        boolean execute = true;
        try {
          // Any error message left from an earlier run of this task is cleared, so only failures
          // from this callback end up in the response.
          pTask.setErrorMessage(null);
          if (pTask.getFrontalAgent() != null) {
            // The agent objects are attached to the master repository for both the security and
            // the repository connection, while the session below uses the work repository for its
            // data.
            pTask.getFrontalAgent().setSecurityToken(pSecurityToken);
            pTask.getFrontalAgent().setSecurityConnection(pMasterRepository);
            pTask.getFrontalAgent().setRepositoryConnection(pMasterRepository);
          }
          if (pTask.getExecutionAgent() != null) {
            pTask.getExecutionAgent().setSecurityToken(pSecurityToken);
            pTask.getExecutionAgent().setSecurityConnection(pMasterRepository);
            pTask.getExecutionAgent().setRepositoryConnection(pMasterRepository);
          }
          if (pTask.getSessTotreat() != null) {
            session = pTask.getSessTotreat();
            session.setSecurityToken(pSecurityToken);
            session.setSecurityConnection(pMasterRepository);
            session.setRepositoryConnection(pWorkRepository);
            long sessNo = session.getSessNo().getLongValue();
            try {
              // The current thread is registered as the session's only execution thread only while
              // the CEC controller runs, and the finally block always removes it again.
              getSessionInformation().addSessionExecutionThreadSet(sessNo,
                                                                   new HashSet<Thread>(Arrays.asList(new Thread[] {
                      Thread.currentThread() })));
              ScenarioCecController.control(session);
            } finally {
              getSessionInformation().removeSessionExecutionThreadSet(sessNo);
            }
          }

          // The slot and queue logic runs only when a frontal agent exists and the session will
          // run on it, that is, when there is no separate execution agent or it equals the frontal
          // agent.
          if ((pTask.getExecutionAgent() == null ||
               pTask.getExecutionAgent().equals(pTask.getFrontalAgent())) &&
              pTask.getFrontalAgent() != null) {

            int maxSessCount = (int)pTask.getFrontalAgent().getMaxSess().getLongValue();
            // Example: with a limit of 0, enqueueOrAcquireSessionForExecution compares running
            // sessions with 0. That test can only pass for a negative count, so the session is
            // queued. A synchronous call therefore never waits on a zero limit.
            if (pTask.isSynchronous() && maxSessCount != 0) {
              checkAndWaitUntilSlotBecomesAvailable(pTask, pWorkRepository);
              execute = true;
            } else {
              if(maxSessCount==0){
                String msgKey = pTask.getHelper().isScenarioSession()?"agent.max.scenario.session.count.zero":"agent.max.session.count.zero";
                AgentLogger.log(Level.WARNING, msgKey, getAgentName());
              }
              execute =
                  enqueueOrAcquireSessionForExecution(pTask, pMasterRepository, pWorkRepository,
                                                      pTask.getSessionId());
            }
          }
        } catch (Exception cause) {
          // processSessionPreExecutionError always throws, so this catch decides the outcome. A
          // CEC failure or a stop request ends the session normally with its error code, and any
          // other error propagates.
          try {
            processSessionPreExecutionError(pTask, cause, pMasterRepository, pWorkRepository);
          } catch (OdiAgentException agentEx) {
            // CEC and stop errors end the session instead of being propagated
            if (!(cause instanceof OdiCecException) &&
                !AgentExceptionKey.SESSION_STOP_IMMEDIATE_ERROR.equals(agentEx.getMessageKey()) &&
                !AgentExceptionKey.SESSION_STOP_NORMAL_ERROR.equals(agentEx.getMessageKey())) {
              throw agentEx;
            }
            // The data is marked as executed and not queued. The code after the callback therefore
            // records this session as ended and failed, instead of wrapping the exception in a
            // RuntimeException.
            return new AgentTaskHelper.EndOfSessionData(agentEx.getOdiErrorCode(), agentEx, true, false);
          }
        }
        try {
          if (pTask.getExecutionAgent() != null &&
              !pTask.getExecutionAgent().equals(pTask.getFrontalAgent())) {
              // the session runs on another agent: it is not considered queued,
              // and the return value of 0 does not reflect its real status
            retcode = 0;
          } else {
            // The execute flag starts as true and is changed only by the slot logic above. A
            // session with no frontal agent and no execution agent therefore runs here directly.
            if (execute) {
              try {                  
                if (AgentLogger.isLoggable(Level.FINE)) {
                  AgentLogger.log(Level.FINE, "agent.running.on.agent", session.getSessNo(),
                                  getAgentName());
                }
                // The session gets this processor's runtime agent and the task's invocation
                // properties before execution starts, because SessionExecutor reads them from the
                // session.
                session.setRuntimeAgent(getRuntimeAgent());
                session.setInvocationProperties(pTask.getInvocationProperties());
                SessionExecutor sessExecutor = new SessionExecutor(pTask);
                sessExecutor.setSessionInstrumenter(getSessionInstrumenter());
                sessExecutor.setKeywordsForInstrumentation(SnpsStringTools.replaceNVL(keyWordsForInstrumentation));
                sessExecutor.executeSession();

                // Only synchronous requests wait for the session to finish, so the return code
                // read below comes from the completed session in that case.
                if (pTask.isSynchronous()) {
                  sessExecutor.awaitTermination();
                }
                pTask.setErrorMessage(sessExecutor.getErrorMessage());
                sessionExecuted = true;
                String sessRc = session.getSessRc();
                
                // An empty or blank return code counts as success and any other code is converted
                // with AgentExceptionKey.getErrorCode. Example: an empty code with the session in
                // error status becomes 8000 below, so a failed session does not report 0.
                retcode = SnpsStringTools.isEmptyOrBlank(sessRc) ? 0 : AgentExceptionKey.getErrorCode(sessRc);
                if (retcode == 0 && DwgObject.STATUS_ERROR_CODE.equals(session.getSessStatus())){
                    retcode = 8000;
                }
                if (AgentLogger.isLoggable(Level.FINE))
                   AgentLogger.log(Level.FINE, "agent.session.completed",
                                    String.valueOf(session.getSessNo()),
                                    getAgentName(), String.valueOf(retcode));
              } catch (RepositoryDownException e) {
                // The session's connections are closed before the outage is rethrown to the
                // RepositoryDownException handler below, which returns -1.
                session.closeAllConnections();
                throw e;
              }
            } else {
              retcode = 0;
            }
          }
        } catch (SecurityAccessException e) {
          // The access failure is reported with the user from the security token.
          // processAgentError then throws rather than returning normally.
          retcode = -2;
          String odiUser = pSecurityToken.getUserName();
          processAgentError(pTask,
                            new OdiAgentException(AgentExceptionKey.AGENT_USER_UNAUTHORIZED_ERROR,
                                                  e, odiUser, "OdiStartScen", getAgentName()),
                            pTask.getWorkRepositoryName(), pMasterRepository, pWorkRepository,
                            2);
          return new AgentTaskHelper.EndOfSessionData(retcode, e, sessionExecuted, !execute);
        } catch (RepositoryDownException e) {
          // The outage is returned rather than rethrown; after the callback, it becomes an
          // ExecutionException.
          retcode = -1;
          pTask.setErrorMessage(e.getMessage());
          return new AgentTaskHelper.EndOfSessionData(retcode, e, sessionExecuted, !execute);
        } catch (SQLException e) {
          // failures logged here
          processSQLException(pTask, e,
                              pWorkRepository.getDefaultConnectDefinition().getConName(),
                              pMasterRepository, pWorkRepository, 2);
          return new AgentTaskHelper.EndOfSessionData(retcode, e, sessionExecuted, !execute);
        } catch (SnpsInexistantSchemaException e) {
          processSessionError(pTask,
                              new OdiAgentException(AgentExceptionKey.SESSION_LOGICAL_SCHEMA_NOT_FOUND,
                                                    getAgentName(), e.getSchemaName()));
          return new AgentTaskHelper.EndOfSessionData(retcode, e, sessionExecuted, !execute);
        } catch (Exception e) {
          // Unexpected failures are logged at FINE with their stack trace and then passed to
          // processAgentError. That method checks whether the repositories are still usable before
          // deciding which error to throw.
          retcode = -1;
          pTask.setErrorMessage(e.getMessage());
          AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
          // needs agent error processing with checking connections valid
          processAgentError(pTask,
                            new OdiAgentException(AgentExceptionKey.SESSION_OTHER_UNEXPECTED, e),
                            pTask.getWorkRepositoryName(), pMasterRepository, pWorkRepository,
                            2);
          return new AgentTaskHelper.EndOfSessionData(retcode, e, sessionExecuted, !execute);
        }
        
        return new AgentTaskHelper.EndOfSessionData(retcode, null, sessionExecuted, !execute);
      }
    };

    // The template supplies the security token and the master and work connections that the
    // callback receives. Auto-commit makes each session status update take effect on its own.
    DwgObjectTemplate template = new DwgObjectTemplate(pTask.getOdiInstance());
    template.setUseAutoCommit(true);

    AgentTaskHelper.EndOfSessionData endOfSessionData =
      (AgentTaskHelper.EndOfSessionData)template.execute(callback);
    // A queued session is not run by this call, so the agent ends its tracking here and runs the
    // helper's post-queue hook. It also drops the running agent-task count that the execution path
    // would otherwise release.
    if (endOfSessionData.sessionQueued) {
      mSessionInformation.sessionEnded(pTask.getSessTotreat().getSessNo().getLongValue());
      pTask.getHelper().onPostQueuedAgentTask();
      mSessionInformation.decrementRunningAgentTask();
    } else if (endOfSessionData.exception instanceof RepositoryDownException) {
      // A repository outage reaches the caller as an ExecutionException carrying the outage
      // message, and the task holds the same message.
      pTask.setErrorMessage(endOfSessionData.exception.getMessage());
      throw new ExecutionException("OdiStartScen", 
                                   55555, 
                                   endOfSessionData.exception.getMessage());
      
    } else if (endOfSessionData.exception != null) {
      // An error that happened before the session ran is wrapped in a RuntimeException. Only
      // sessions that actually ran, or that ended by stop or CEC, are recorded below as ended and
      // failed.
      if (!endOfSessionData.sessionExecuted) {
        throw new RuntimeException(endOfSessionData.exception);
      }
      mSessionInformation.sessionEnded(pTask.getSessTotreat().getSessNo().getLongValue());
      mSessionInformation.sessionFailed();

      pTask.getHelper().onPostExecuteAgentTask(true);
      mSessionInformation.decrementRunningAgentTask();
    }
    // When no exception occurred and the session was not queued, no bookkeeping is done here and
    // only the code is returned. That code is 0 for a session handed to another agent.
    return endOfSessionData.sessionReturnCode;
  }

  /**
   * Helper method to create map of variable value passed as
   * name value pair string array. This method will be used
   * to map all type of session parameters(global, scenario, step, session)
   * @param varValues variable values in vector of string array
   * @return variable value map
   */
  protected Map<String, String> getVarValueMap(Vector<String[]> varValues) {
    // A new map is returned even when the input is null or empty, so callers never receive null.
    Map<String, String> varValueMap = new HashMap<String, String>();
    populateMap(varValues, varValueMap);
    return varValueMap;
  }

  protected void populateMap(Vector<String[]> varValues, Map<String, String> varValuesMap) {
    if (varValues != null) {
      for (String[] varNameValuePair : varValues) {
        // Element 0 of each pair is the name and element 1 is the value. A repeated name keeps the
        // last value seen.
        varValuesMap.put(varNameValuePair[0], varNameValuePair[1]);
      }
    }
  }

  /**
   * Copies the task's session id, creation time, status, error message and return code into the
   * response. It also adds this processor's identifier and the master repository id and timestamp
   * from the session information.
   */
  protected void fillResponseObject(AgentTask pAgentTask, OdiStartType pResponse) {
    pResponse.setSession(pAgentTask.getSessionId());
    pResponse.setThreadCreateTime(pAgentTask.getCreationTime());
    pResponse.setThreadId(getIdentifier());
    pResponse.setMasterRepositoryId(mSessionInformation.getMasterRepositoryId());
    pResponse.setMasterRepositoryTimestamp(mSessionInformation.getMasterRepositoryTimestamp());
    pResponse.setStatus(pAgentTask.getSessionStatus());
    pResponse.setStatusMessage(pAgentTask.getErrorMessage());
    pResponse.setReturnCode(pAgentTask.getReturnCode());
  }

  protected ISessionInstrumenter getSessionInstrumenter() {
    // The instrumenter is looked up by class name on first use and cached. If the lookup returns
    // null, the next call tries again.
    if(sessionInstrumenter == null) {
      sessionInstrumenter = (ISessionInstrumenter)
          AbstractAgentInstrumenter.getAgentInstrumeter("oracle.odi.runtime.agent.instrumentation.SessionInstrumenterImpl");
    }

    return sessionInstrumenter;
  }
}
