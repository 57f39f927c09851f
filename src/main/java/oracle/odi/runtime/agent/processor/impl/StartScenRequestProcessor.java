/*
 * Prepares and runs start-scenario requests for an agent. doPrepareAgentTask copies the request
 * map into a StartScenTask. goPrepareOrDelegatePrepare then resolves the scenario version and
 * context inside a work-repository callback, checks the execute and consult rights, and either
 * creates the session locally (prepareSession) or forwards it to a load-balanced execution agent
 * (delegatePrepareSession), trying the next listed agent after each invocation failure.
 * Preparation errors become negative return codes and then a PreparationException. StartScenTask
 * carries the request state from preparation into doExecute, which turns a nonzero return code
 * into an ExecutionException, and the static createScenReport writes scenario and step report rows
 * from a finished session's step logs.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantContextException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsInexistantScenarioException;
import com.torrorix.core.SnpsInexistantScenarioVersionException;
import com.torrorix.core.SnpsNotMasterRepository;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpScenReport;
import com.torrorix.dwg.dbobj.SnpScenStep;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.dwg.dbobj.SnpStepReport;
import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.PreparationException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.exec.SessionIdentifier;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.response.OdiStartType;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.TaskExecutorAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IAgentTaskExecutor;
import oracle.odi.runtime.agent.processor.task.ILoadBalancedAgentTask;
import oracle.odi.runtime.agent.utils.JITConnectionSwitchThreadLocal;

/**
 * Supplies the start-scenario preparation hook and response object for the task-executor processor
 * it extends. Every constructor passes the name "OdiStartScen", which is also the source name of
 * each PreparationException and ExecutionException thrown in this class.
 */
public class StartScenRequestProcessor extends TaskExecutorAgentRequestProcessor
{
  /**
   * Only a label for the received-request notification when the request has no Context entry; the
   * real context is resolved later from the repository default in goPrepareOrDelegatePrepare.
   */
  private static final String NO_CONTEXT_DEFINED = "Default";

  /**
   * Variant that also receives a debug service, which doPrepareAgentTask later hands to every task
   * through mDebugService.
   */
  public StartScenRequestProcessor(SessionInformationBean pSessInfo,
                                   IAgentTaskExecutor pAgentTaskExecutor,
                                   QueuedSessionsExecutor pQueuedSessionsExecutor,
                                   IAgentCredentialProvider pCredProvider, IAgentDebugService pAgentDebugService)
  {
    // The processor name passed here identifies the request type for the base class.
    super("OdiStartScen", pSessInfo, pAgentTaskExecutor,
          pQueuedSessionsExecutor, pCredProvider, pAgentDebugService);
  }

  /**
   * Variant without a debug service or internal agent.
   */
  public StartScenRequestProcessor(SessionInformationBean pSessInfo,
                                   IAgentTaskExecutor pAgentTaskExecutor,
                                   QueuedSessionsExecutor pQueuedSessionsExecutor,
                                   IAgentCredentialProvider pCredProvider)
  {
    super("OdiStartScen", pSessInfo, pAgentTaskExecutor,
          pQueuedSessionsExecutor, pCredProvider);
  }

  /**
   * Variant used with an internal RuntimeAgent; prepareSession reads that agent's execution name
   * when the requested agent is blank or "Internal".
   */
  public StartScenRequestProcessor(SessionInformationBean pSessInfo,
                                   IAgentTaskExecutor pAgentTaskExecutor,
                                   QueuedSessionsExecutor pQueuedSessionsExecutor,
                                   IAgentCredentialProvider pCredProvider,
                                   RuntimeAgent pInternalAgent, IAgentDebugService pDebugService)
  {
    super("OdiStartScen", pSessInfo, pAgentTaskExecutor,
          pQueuedSessionsExecutor, pCredProvider, pInternalAgent, pDebugService);
  }

  /**
   * Reads the request map into a new task, then prepares it, so a missing key simply leaves the
   * matching task field null. Any failure marks the preparation as failed in the session
   * information and is rethrown as a PreparationException. On success, sessionPrepared receives
   * the start time and the prepared task is returned to the caller for execution.
   */
  @Override
  protected AgentTask doPrepareAgentTask(Map<String, String> pRequest,
                                                                                      OdiInstance pOdiInstance) throws PreparationException
  {
    // One timestamp serves as the task creation time, which prepareSession later stores as the
    // session's thread creation, and as the argument to sessionPrepared.
    long taskPreparationStartTime =
      System.currentTimeMillis();

    StartScenTask task =
      new StartScenTask(pOdiInstance);
    // Tags the following log output with the session-preparation phase.
    OdiDmsUtil.setLogAttribute(OdiDmsUtil.ExecPhase.PrepareSession);
    try
    {
      task.setSessionName(pRequest.get("SessionName"));
      task.setKeywords(pRequest.get("Keywords"));
      task.setParentSession(pRequest.get("ParentSession"));
      task.setScenarioName(pRequest.get("ScenName"));
      task.setScenarioVersion(pRequest.get("ScenVersion"));
      task.setContext(pRequest.get("Context"));
      // Every task prepared by this processor is flagged as built-in; prepareSession copies the
      // flag onto the session.
      task.setBuiltInExecution(true);
      task.setMasterAgentName(pRequest.get("MasterAgentName"));
      task.setWorkRepositoryName(pRequest.get("WorkRepository"));
      task.setCreationTime(taskPreparationStartTime);
      task.setInternalExecution(isInternalExecution());

      String logLevelFromReq = pRequest.get("LogLevel");
      // When no LogLevel is sent, level 5 is used; a value that is present goes through
      // validateTaskLogLevel instead.
      if (logLevelFromReq == null)
      {
        AgentLogger.log(Level.FINE, "agent.error.get.log.parameter");
        task.setLogLevel(Integer.valueOf(5).intValue());
      }
      else
      {
        int logLevel = validateTaskLogLevel(logLevelFromReq);
        task.setLogLevel(logLevel);
      }
      try
      {
        // The value must be the exact name of an IndLogMethod constant. An unknown name makes
        // valueOf throw IllegalArgumentException, which is only logged, so the method stays null
        // and later code passes null for it.
        String sessLogMethodAsString = pRequest.get("SessLog");
        if (sessLogMethodAsString != null)
        {
          task.setSessLogMethod(IRuntimeEngineInvoker.IndLogMethod.valueOf(sessLogMethodAsString));
        }
      }
      catch (IllegalArgumentException e)
      {
        AgentLogger.log(Level.FINE, "agent.error.get.log.sessions", e);
      }

      try
      {
        // Same rule as SessLog: an absent or unknown name leaves the step log method null.
        String stepLogMethodAsString = pRequest.get("StepLog");
        if (stepLogMethodAsString != null)
        {
          task.setStepLogMethod(IRuntimeEngineInvoker.IndLogMethod.valueOf(stepLogMethodAsString));
        }
      }
      catch (IllegalArgumentException e)
      {
        AgentLogger.log(Level.FINE, "agent.error.get.log.session.step", e);
      }

      try
      {
        // Boolean.valueOf(String) yields true only for "true" in any case, so an absent or
        // malformed Synchronous entry means asynchronous execution.
        task.setSynchronous(Boolean.valueOf(pRequest.get("Synchronous")).booleanValue());
      }
      catch (Exception e)
      {
        AgentLogger.log(Level.FINE, "agent.error.get.sync.parameter", e);
        task.setSynchronous(false);
      }

      //Retrieve Startup Variables and Invocation properties
      for (String param : pRequest.keySet())
      {
        // A key such as "Ext.MYVAR" with value "10" becomes the startup variable pair {"MYVAR",
        // "10"}. The pairs are encoded into the session locally, or passed as StartupParams when
        // the session is delegated.
        if (param.startsWith("Ext."))
        {
          int prefixLength = "Ext.".length();
          String varname = param.substring(prefixLength);
          String varvalue = pRequest.get(param);
          task.getStartupVariablesList().add(new String[] { varname, varvalue });
        }
        else if (param.startsWith("Ess."))
        {
          // An "Ess." key is stored without its prefix as an invocation property, with null values
          // replaced through replaceNVL. prepareSession writes these properties as session
          // parameters, and delegatePrepareSession forwards them to the remote agent.
          int prefixLength = "Ess.".length();
          String paramName = param.substring(prefixLength);
          String paramValue = pRequest.get(param);
          task.getInvocationProperties().put(paramName, SnpsStringTools.replaceNVL(paramValue));
          // The LoadPlanSummary property is also kept raw on the task, because every
          // sessionPreparationFailed call in this method passes it.
          if (paramName.equals("LoadPlanSummary"))
          {
            task.setLoadPlanSummary(paramValue);
          }
        }
      }

      //DEBUGGER start
      task.setDebuggableService(mDebugService);
      // Debug options are read only when DebugSession is "true". Each of the three sub-flags
      // evaluates to false when its key is absent.
      if (pRequest.get("DebugSession") != null && Boolean.valueOf(pRequest.get("DebugSession")))
      {
        task.setIsDebuggable(true);
        task.setSuspendFirstStep(Boolean.valueOf(pRequest.get("DebugSessionSuspendFirstStep")));
        task.setDebugDescendants(Boolean.valueOf(pRequest.get("DebugSessionDebugDescendants")));
        task.setBreakOnError(Boolean.valueOf(pRequest.get("DebugSessionBreakOnError")));
      }
      //DEBUGGER end

      AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_RECVD_START_SCEN,
                                              getAgentName(),
                                              task.getScenarioName(),
                                              task.getScenarioVersion(), pRequest.get("WorkRepository"),
                                              (task.getContext() != null) ?
                                              task.getContext() : NO_CONTEXT_DEFINED));

      // rc stays 0 unless the repository callback returns a code. The callback uses -1 and -2 for
      // handled failures, 1 for an index error, and passes through a delegated agent's return
      // code.
      int rc = 0;
      try
      {
        // A PreparationException only marks the preparation as failed here. An SQLException is
        // wrapped in RepositoryDownException so that the outer catch turns it into error code
        // 55555.
        rc =
            goPrepareOrDelegatePrepare(task, pOdiInstance);
      }
      catch (PreparationException pe)
      {
        getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
      }
      catch (SQLException e)
      {
        throw new RepositoryDownException(e);
      }
      // A negative code means the callback already recorded the failure on the task, so the
      // exception carries the task's error message together with that code.
      if (rc < 0)
      {
        getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
        throw new PreparationException("OdiStartScen", rc, task.getErrorMessage());
      }

      getSessionInformation().sessionPrepared(taskPreparationStartTime);
    }
    catch (RepositoryDownException e)
    {
      // Reached for repository connection failures, including the SQLException wrapped above.
      getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
      throw new PreparationException("OdiStartScen", 55555, e.getMessage());
    }
    catch (OdiAgentException e)
    {
      // Agent exceptions keep their full message text; the error code is 0 because this message
      // has no numeric code.
      AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);

      getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
      throw new PreparationException("OdiStartScen", 0, e.getFullMessageText());
    }
    catch (Exception e)
    {
      // Any other exception is reported to the agent tracker as an internal unexpected error
      // before it is rethrown with code 0.
      AgentTracker.reportAgent(new OdiAgentException(AgentExceptionKey.INTERNAL_UNEXPECTED_ERROR, e));

      getSessionInformation().sessionPreparationFailed(task.getSessionId(), task.getLoadPlanSummary());
      throw new PreparationException("OdiStartScen", 0, e.getMessage());
    }
    // The task has a session id only when the preparation succeeded.
    return task;
  }

  @Override
  protected Object getResponseObject(AgentTask pAgentTask)
  {
    // Creates an empty start-scenario response element; fillResponseObject fills its OdiStartType
    // value from the task's state.
    JAXBElement<OdiStartType> response = XmlBindHelper.getInstance().
                                         createOdiStartScenResponse();
    fillResponseObject(pAgentTask, response.getValue());
    return response;
  }

  /**
   * Runs the whole preparation in one work-repository callback so that the master and work
   * connections and the security token are shared by every step. The callback never lets an
   * exception out: each failure is mapped to a return code and recorded through
   * processSessionError, processAgentError or processSQLException, and the code is returned as an
   * Integer.
   */
  protected int goPrepareOrDelegatePrepare(final StartScenTask pTask, final OdiInstance pOdiInstance) throws Exception
  {
    /*
     * If the requested scenario is executed locally, the agent session is prepared here
     * (scenario version and context are resolved). If it is executed on a remote agent,
     * the remote agent is invoked with the appropriate parameters.
     */
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    // Auto-commit is turned on for the template before the callback runs.
    template.setUseAutoCommit(true);
    // The cast is safe only because doAction always returns an Integer, including from every catch
    // branch.
    return (Integer)template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
      {
        // Defaults to 0 so that a successful local preparation and a delegated call without a
        // return code both report success.
        int retcode = 0;
        try
        {
          // When instrumentation is on, the instrumenter receives the task keywords before
          // preparation and its result is kept in the inherited keyWordsForInstrumentation field;
          // the task's own keywords are not replaced.
          if (getSessionInstrumenter().isInstrumentationEnabled())
          {
            // connection switching is disabled while instrumenting, the work repository
            // connection is used directly
            JITConnectionSwitchThreadLocal.disable();

            keyWordsForInstrumentation = pTask.getKeywords();
            keyWordsForInstrumentation = getSessionInstrumenter().doInstrument(pWorkRepository.getConnectConnection().getdBConnection(),
                                                                               ISessionInstrumenter.SessionInstrumentType.INSTR_BEFORE_SESSION_PREPARE.instrumentTypeString(),
                                                                               keyWordsForInstrumentation);
          }
          ISessionInformation sessInfo = getSessionInformation();
          // If the work repository was flagged as down but both pooled connections are valid
          // again, stale sessions are cleaned up before a new session is created.
          if (sessInfo.isWorkRepositoryDown(pTask.getWorkRepositoryName()) && pMasterRepository.isValidInPool() &&
              pWorkRepository.isValidInPool())
          {
            launchCleanStaleSessions(pOdiInstance, pTask.getWorkRepositoryName(),
                                     getCredentialProvider());
          }
          // A missing version or "-1" means the latest version. For example, ScenVersion "-1" is
          // replaced with the newest version found for the scenario name before any other lookup
          // runs.
          if (pTask.getScenarioVersion() == null ||
              pTask.getScenarioVersion().equals("-1"))
          {
            pTask.setScenarioVersion(SnpScen.getScenarioLastVersion(pTask.getScenarioName(),
                                                                    pWorkRepository, pMasterRepository, pSecurityToken));
          }
          // Without a Context entry, the repository's default context code is used.
          if (pTask.getContext() == null)
          {
            pTask.setContext(SnpContext.getDefaultContext(pWorkRepository,
                                                          pMasterRepository, pSecurityToken).getContextCode());
          }
          // Must come after the version and context are resolved, because checkSecurity looks up
          // the scenario by name and version and the context by code.
          checkSecurity(pTask, pMasterRepository, pWorkRepository, pSecurityToken);
          // Both agents are cleared so that the checks below decide them afresh from the requested
          // agent name.
          pTask.setFrontalAgent(null);
          pTask.setExecutionAgent(null);
          Vector<SnpAgent> secondaryAgentLst = null;

          // if there is a requested agent, but it's not 'Internal'
          if (getAgentName() != null &&
              !getAgentName().toUpperCase().equals("Internal".toUpperCase()))
          {
            // get requested agent
            try
            {
              // An unknown agent name becomes AGENT_NOT_FOUND_IN_MASTER, which the
              // OdiAgentException catch below records with retcode -1.
              pTask.setFrontalAgent(SnpAgent.getAgentByName(getAgentName(),
                                                            pWorkRepository, pMasterRepository, pSecurityToken));
            }
            catch (SnpsInexistantObjectException inexistantEx)
            {
              throw new OdiAgentException(AgentExceptionKey.AGENT_NOT_FOUND_IN_MASTER, inexistantEx,
                                          getAgentName());
            }

            // The frontal agent's load-balancing list is consulted. Its first entry becomes the
            // execution agent; a null or empty list leaves the execution agent null, so the
            // frontal agent prepares the session itself.
            if (pTask.getFrontalAgent() != null) // requested agent found
            {
              // Load balancing: the first agent of the list is chosen
              secondaryAgentLst = pTask.getFrontalAgent().getLBAgentList(pWorkRepository);

              // if the load balancing list exists and is not empty
              if (secondaryAgentLst != null &&
                  (secondaryAgentLst == null || secondaryAgentLst.size() != 0))
              {
                pTask.setExecutionAgent(secondaryAgentLst.elementAt(0));
              }
              else
              {
                // requested agent executes the session
                pTask.setExecutionAgent(null);
              }
            }
          }

          // now do the preparation
          boolean doPreparation = true;
          // Index into secondaryAgentLst of the agent currently being tried.
          int agentNumber = 0;

          // Runs once, and runs again only after an InvocationException while the load-balancing
          // list still has untried agents.
          while (doPreparation)
          {
            try
            {
              // Delegates when an execution agent is set and is not equal to the frontal agent.
              // For example, with frontal agent A and list [B, A], B is tried remotely first; if B
              // fails, index 1 selects A, which equals the frontal agent, so prepareSession runs
              // locally.
              if (pTask.getExecutionAgent() != null &&
                  (pTask.getExecutionAgent() == null || !pTask.getExecutionAgent().equals(pTask.getFrontalAgent())))
              {
                retcode =
                    delegatePrepareSession(pTask, pMasterRepository, pWorkRepository, pSecurityToken);
              }
              else
              {
                retcode =
                    prepareSession(pTask, pMasterRepository, pWorkRepository, pSecurityToken);
              }
              // comes here only if No InvocationException thrown
              doPreparation = false;
            }
            catch (InvocationException ex)
            {
              // load balancing
              ex.printStackTrace();
              // An invocation failure moves on to the next entry of the load-balancing list.
              agentNumber++;
              // if there are more agent to try, do it
              if (secondaryAgentLst != null &&
                  agentNumber <
                  secondaryAgentLst.size())
              {
                // The next iteration takes the delegate or local branch for this agent, depending
                // on whether it equals the frontal agent.
                pTask.setExecutionAgent(secondaryAgentLst.elementAt(agentNumber));
                // keep loop with new agent
                doPreparation = true;
              }
              else
              {
                // Once every listed agent has failed, or when there is no list, -2 is returned
                // together with the list of agents that were contacted.
                retcode = -2; // so exception triggered
                processSessionError(pTask,
                                    new OdiAgentException(AgentExceptionKey.LOAD_BALANCING_INVOCATION_FAILURE, ex,
                                                          pTask.getFormatedLoadBalancingChildContactedList()));
                doPreparation = false;
              }
            }
          }
        }
        catch (ScenarioSecurityAccessException sEx)
        {
          // The scenario's execute right was denied. This catch and the context one must stay
          // above the SecurityAccessException catch, since both types extend it.
          sEx.printStackTrace();
          retcode = -2;
          processSessionError(pTask,
                              new OdiAgentException(AgentExceptionKey.SESSION_PREP_SCENARIO_AUTHORIZATION_ERROR,
                                                    pTask.getScenarioName(), pTask.getScenarioVersion(),
                                                    pWorkRepository.getDefaultConnectDefinition().getConName()));
        }
        catch (ContextSecurityAccessException sEx)
        {
          // The context's consult right was denied, or looking up the secured context raised a
          // security error.
          sEx.printStackTrace();
          retcode = -2;
          processSessionError(pTask,
                              new OdiAgentException(AgentExceptionKey.SESSION_PREP_CONTEXT_AUTHORIZATION_ERROR,
                                                    pTask.getContext(), pTask.getContext()));
        }
        catch (SecurityAccessException sEx)
        {
          sEx.printStackTrace();
          retcode = -2;
          // Any other security failure is reported as an agent-level error naming the repository
          // user, not as a session error.
          String odiUser = pSecurityToken.getUserName();
          processAgentError(pTask,
                            new OdiAgentException(AgentExceptionKey.AGENT_USER_UNAUTHORIZED_ERROR,
                                                  sEx, odiUser, "OdiStartScen", getAgentName()), pTask.getWorkRepositoryName(),
                            pMasterRepository, pWorkRepository, 1);
        }
        catch (SQLException e)
        {
          e.printStackTrace();
          // Handed to processSQLException with the work repository name; retcode is left as it
          // was.
          processSQLException(pTask, e,
                              pWorkRepository.getDefaultConnectDefinition().getConName(),
                              pMasterRepository, pWorkRepository, 1);
        }
        catch (SnpsInexistantScenarioVersionException e)
        {
          e.printStackTrace();
          // The scenario exists but the requested or resolved version does not.
          retcode = -1;
          processSessionError(pTask,
                              new OdiAgentException(AgentExceptionKey.SESSION_PREP_SCEN_VERSION_NOT_FOUND,
                                                    pTask.getScenarioName(), pTask.getScenarioVersion(),
                                                    pWorkRepository.getDefaultConnectDefinition().getConName()));
        }
        catch (SnpsInexistantScenarioException e)
        {
          e.printStackTrace();
          // No scenario has the requested name in the work repository.
          retcode = -1;
          processSessionError(pTask,
                              new OdiAgentException(AgentExceptionKey.SESSION_PREP_SCEN_NAME_NOT_FOUND,
                                                    pTask.getScenarioName(),
                                                    pWorkRepository.getDefaultConnectDefinition().getConName()));
        }
        catch (SnpsInexistantContextException e)
        {
          e.printStackTrace();
          // The requested or default context code was not found.
          retcode = -1;
          processSessionError(pTask,
                              new OdiAgentException(AgentExceptionKey.SESSION_PREP_SESSION_CONTEXT_NOT_FOUND,
                                                    pTask.getContext(),
                                                    pWorkRepository.getDefaultConnectDefinition().getConName()));
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
          // Only logged, with return code 1; no error is recorded on the task.
          retcode = 1;
          AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch (OdiAgentException e)
        {
          e.printStackTrace();
          // Agent exceptions from this block, such as an unknown agent, are recorded unchanged.
          retcode = -1;
          processSessionError(pTask, e);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // Any remaining failure is wrapped as an unexpected preparation error, with return code
          // -1.
          retcode = -1;
          processSessionError(pTask, new OdiAgentException(AgentExceptionKey.SESSION_PREP_OTHER_UNEXPECTED, e));
        }
        finally
        {
          // Re-enables the connection switching that was disabled before instrumenting; being in
          // finally, this also happens when preparation failed.
          if (getSessionInstrumenter().isInstrumentationEnabled())
          {
            //switch connections after instrumenting , since the implemented instrumenter might need this
            JITConnectionSwitchThreadLocal.enable();
          }
        }
        // Boxed for the template's Object result, which the caller unboxes.
        return new Integer(retcode);
      }
    });
  }

  /**
   * Checks the execute right on the resolved scenario and then the consult right on the context; a
   * null SnpMethod from the security manager means no rule applies and the check passes. If both
   * checks pass, security checks are disabled on the current authentication, so the session
   * creation that follows runs without per-object checks.
   */
  private void checkSecurity(StartScenTask pTask,
                             DwgConnectConnection pSecurityConnection,
                             DwgConnectConnection pRepositoryConnection,
                             DwgSecurityManager pSecurityToken) throws
    SecurityAccessException,
    SnpsNotMasterRepository, SnpsInexistantObjectException, SQLException,
    Exception
  {

    /// check Execute Scenario
    final DwgSecurityManager tempToken = pSecurityToken;
    // This lookup uses the version already resolved by the caller, so "-1" never reaches it.
    SnpScen currentScenario =
      SnpScen.getScenarionByCodeAndVersion(pTask.getScenarioName(),
                                           pTask.getScenarioVersion(),
                                           pRepositoryConnection,
                                           pSecurityConnection, pSecurityToken);
    // The execute right is looked up by the scenario's global id and object identifiers.
    SnpMethod executeScenMethod = tempToken.getMethodByObject(pRepositoryConnection, pSecurityConnection, "execute", "com.torrorix.dwg.dbobj.SnpScen", currentScenario.getGlobalId(), currentScenario.getObjectIdentfiers());

    if (executeScenMethod != null)
    {
      // Thrown as the scenario-specific subtype so that the callback can report an authorization
      // error naming the scenario rather than the user.
      if (!executeScenMethod.isAuthorized())
      {
        throw new ScenarioSecurityAccessException(SnpsFunctionBase.buildErrorMessage("Cet_utilisateur_n'a_pas_le"));
      }
    }

    ///Check Context autorisation consult Context
    try
    {
      // The secured context lookup can itself raise SecurityAccessException; the catch below
      // converts it into the context-specific type.
      SnpContext currentContext =
        SnpContext.getContextByCodeSecure(pTask.getContext(),
                                          pRepositoryConnection,
                                          pSecurityConnection, pSecurityToken);
      // The consult right is looked up the same way, by the context's global id and identifiers.
      SnpMethod contextConsultMethod = tempToken.getMethodByObject(pRepositoryConnection, pSecurityConnection, "consult", "com.torrorix.dwg.dbobj.SnpContext", currentContext.getGlobalId(), currentContext.getObjectIdentfiers());
      if (contextConsultMethod != null)
      {
        // An unauthorized consult right ends the check here, and the authentication flag below is
        // left unchanged.
        if (!contextConsultMethod.isAuthorized())
        {
          throw new ContextSecurityAccessException(SnpsFunctionBase.buildErrorMessage("Contexte_non_autoris00e9_pour"));
        }
      }
    }
    catch (SecurityAccessException e)
    {
      // A SecurityAccessException can be thrown if the secure option is used and
      // if the user does not have the TSC_CONS right on the context
      // In this case we catch and throw a ContextSecurityAccessException which
      // will trigger an error that the user cannot execute the scenario in the context
      throw new ContextSecurityAccessException(SnpsFunctionBase.buildErrorMessage("Contexte_non_autoris00e9_pour"));
    }

    ((InternalAuthentication)pTask.getOdiInstance().getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true);
  }

  /**
   * Creates the session row from the scenario and fills in the thread, user, agent name and
   * startup variables. It saves the session, records its number as the task's session id and
   * identifier, then stores each invocation property and the execution context id as session
   * parameters. It always returns 0; every failure is thrown to the callback.
   */
  private int prepareSession(StartScenTask pTask,
                             DwgConnectConnection pSecurityConnection,
                             DwgConnectConnection pRepositoryConnection,
                             DwgSecurityManager pSecurityToken) throws
    SQLException,
    ClassNotFoundException,
    SecurityAccessException,
    SnpsInexistantObjectException, IOException,
    Exception
  {

    // The guard avoids building the log arguments when FINE logging is off.
    if (AgentLogger.isLoggable(Level.FINE)) {
      AgentLogger.log(Level.FINE, "agent.create.session.for.scenario",
                      pTask.getScenarioName(), pTask.getScenarioVersion());
    }

    /*
    *   SessMasterAgentName is used only for load balanced session
    *   If a preparation agent has been chosen, then we set the Master Agent name as the
    *   Load Balanced Master Agent
    **/
    String sessMasterAgentName = pTask.getMasterAgentName();
    // Outside internal execution, the frontal agent becomes the session's master agent when it is
    // also the execution agent, or when there is no execution agent and no MasterAgentName was
    // sent. For example, a request to agent "A" with no load-balancing list and no MasterAgentName
    // records "A".
    if (!isInternalExecution() && ((pTask.getExecutionAgent() != null &&
                                    pTask.getExecutionAgent().equals(pTask.getFrontalAgent())) ||
                                   (pTask.getExecutionAgent() == null &&
                                    pTask.getMasterAgentName() == null)))
    {
      sessMasterAgentName =
          pTask.getFrontalAgent().getAgentName();
    }
    // The asynchronous flag passed here is the inverse of the task's Synchronous setting, and the
    // log methods are passed as constant names or null.
    SnpSession ses =
      SnpSession.createSessionByScenName(pTask.getScenarioName(),
                                         pTask.getScenarioVersion(),
                                         getAgentName(), pTask.getContext(),
                                         new DbInt((long) pTask.getLogLevel(), false),
                                         pSecurityToken.getUserName(),
                                         pTask.getSessionName(),
                                         sessMasterAgentName,
                                         pTask.getKeywords(),
                                         pTask.getParentSession(),
                                         !pTask.isSynchronous(), pTask.getSessLogMethod() == null ? null :
                                                                 pTask.getSessLogMethod().toString(),
                                         pTask.getStepLogMethod() == null ? null :
                                                                 pTask.getStepLogMethod().toString(),
                                         pRepositoryConnection,
                                         pSecurityConnection, pSecurityToken);
    // Gives the session the processor's session information and credential provider for later use
    // during execution.
    ses.setSessionInformation(mSessionInformation);
    ses.setCrendentialProvider(getCredentialProvider());
    // Adds the new session number to the execution hierarchy attribute used in log output.
    OdiDmsUtil.updateExecHierarchyAttr(ses.getSessNo().toString());

    // this thread treat the session
    pTask.setSessTotreat(ses);
    
    // The notification names the new session, its number, the scenario, the work repository and
    // the context.
    AgentTracker.notify(new OdiSessionMessage(pTask.getSessTotreat(),
                                              AgentEventKey.AGENT_CREATED_SESSION_FROM_SCENARIO,
                                              getAgentName(),
                                              pTask.getSessTotreat().getSessName(),
                                              pTask.getSessTotreat().getSessNo().toString(),
                                              pTask.getScenarioName(),
                                              pRepositoryConnection.getDefaultConnectDefinition().getConName(),
                                              pTask.getContext()));

    // The thread id is this processor's identifier, and the thread creation value is the
    // preparation start time captured in doPrepareAgentTask.
    pTask.getSessTotreat().setThreadId(String.valueOf(getIdentifier()));
    pTask.getSessTotreat().setThreadCreation(String.valueOf(pTask.getCreationTime()));
    pTask.getSessTotreat().setBuiltInExecution(pTask.isBuiltInExecution());
    pTask.getSessTotreat().setUserName(pSecurityToken.getUserName());

    // A null, empty or "Internal" agent name means the session runs in-process. It then takes the
    // runtime agent's execution name, or "Internal" if that name is null. This comparison is
    // case-sensitive, unlike the check in goPrepareOrDelegatePrepare.
    if (SnpsStringTools.replaceNVL(getAgentName()).equals("") ||
        SnpsStringTools.replaceNVL(getAgentName()).equals("Internal"))
    {
      if (getRuntimeAgent().getExecutionName() != null)
      {
        pTask.getSessTotreat().setAgentName(getRuntimeAgent().getExecutionName());
      }
      else
      {
        pTask.getSessTotreat().setAgentName("Internal");
      }
    }
    else
    {
      pTask.getSessTotreat().setAgentName(getAgentName());
    }

    //store startup variables
    if (pTask.getStartupVariablesList() != null
        && pTask.getStartupVariablesList().size() > 0)
    {
      // The startup pairs become the effective variables, and their encoded form is attached only
      // when it is not blank.
      pTask.setEffectiveVariablesList(pTask.getStartupVariablesList());

      // encode startup variables in encoded XML string
      String encodedStartupVarValues =
        VariablesEncoder.encode(pTask.getStartupVariablesList());

      // check if there are values to pass to the execution agent
      if (!SnpsStringTools.isEmptyOrBlank(encodedStartupVarValues))
      {
        // Putting the encoding under STARTUP_VARIABLES makes the parameter loop below persist it
        // as well, alongside the copy set on the session itself.
        pTask.getInvocationProperties().put("STARTUP_VARIABLES",
                                            encodedStartupVarValues);
        pTask.getSessTotreat().setCurrentVariableValuesString(encodedStartupVarValues);
      }
    }
    // Persists every field set on the session since it was created; the session number is needed
    // below and was already available from creation.
    pTask.getSessTotreat().update();

    // The numeric session id and the identifier pairing it with the work repository name are both
    // derived from the saved session number.
    pTask.setSessionId(pTask.getSessTotreat().getSessNo().getLongValue());
    pTask.setSessionIdentifier(new SessionIdentifier(pTask.getSessTotreat().getSessNo().getLongValue(),
                                                                                pTask.getWorkRepositoryName()));

    // If there are additional properties passed in the Content of the Request
    for (Iterator iterator = pTask.getInvocationProperties().keySet().iterator();
         iterator.hasNext(); )
    {
      // Each invocation property, including the "Ess." entries and STARTUP_VARIABLES, is inserted
      // as its own parameter row linked to the session number.
      String key = (String) iterator.next();
      String value = (String) pTask.getInvocationProperties().get(key);
      SnpParamSess paramSess = new SnpParamSess(pSecurityToken);
      paramSess.setRepositoryConnection(pRepositoryConnection);
      paramSess.setSecurityConnection(pSecurityConnection);
      paramSess.setParamName(key);
      paramSess.setValue(value);
      paramSess.setSessNo(pTask.getSessTotreat().getSessNo());
      paramSess.insert();
    }
    // store the child execution context id as a session parameter
    String wrappedChildEcStr = ExecutionContextManager.getWrappedChildContext();
    // The wrapped child execution context is kept on the task and also stored as a session
    // parameter, so both hold the same value.
    pTask.setEcid(wrappedChildEcStr);
    persistEcidSessionParam(wrappedChildEcStr, pTask.getSessTotreat().getSessNo(), pSecurityConnection, pRepositoryConnection, pSecurityToken);

    // Reached only when every step succeeded, which is why the result is always 0.
    return 0;
  }

  /**
   * Loads the scenario and overlays the session name, parent session, frontal agent name and
   * keywords on that in-memory object. It then asks the execution agent to start the scenario and
   * copies the returned session id, status, return code and message into the task. An
   * InvocationException is not caught here; it reaches the load-balancing loop in
   * goPrepareOrDelegatePrepare.
   */
  private int delegatePrepareSession(StartScenTask pTask,
                                     DwgConnectConnection pSecurityConnection,
                                     DwgConnectConnection pRepositoryConnection,
                                     DwgSecurityManager pSecurityToken) throws
    SQLException,
    ClassNotFoundException,
    SecurityAccessException,
    SnpsInexistantObjectException,
    Exception
  {

    SnpScen scen = null;

    // Assigned directly to the null-initialized variable, so any lookup exception leaves the
    // method before the remote call.
    scen = SnpScen.getScenarionByCodeAndVersion(pTask.getScenarioName(), pTask.getScenarioVersion(),
                                                pRepositoryConnection,
                                                pSecurityConnection, pSecurityToken);

    if (pTask.getSessionName() != null)
    {
      scen.setSessionName(pTask.getSessionName());
    }

    // A blank or null parent is skipped; any other value is parsed as a long, so "abc" throws
    // NumberFormatException and ends in the callback's generic catch with -1.
    if (!SnpsStringTools.replaceNVL(pTask.getParentSession()).trim().equals(""))
    {
      scen.setParentSession(new DbInt(new Long(pTask.getParentSession()).longValue(), false));
    }

    if (getAgentName() != null)
    {
      scen.setFrontalAgentName(getAgentName());
    }

    if (pTask.getKeywords() != null)
    {
      scen.setKeywords(pTask.getKeywords());
    }

    ExecutionInfo response = null;

    // The agent credentials authenticate the remote call.
    IAgentCredential cred = getCredentialProvider().getCredential();

    String runAsUser = null;

    // The current user name is forwarded only when the credential uses the run-as strategy;
    // otherwise runAsUser stays null.
    if (cred.isRunAsStrategy())
    {
      runAsUser = pSecurityToken.getUserName();
    }

    // The agent chosen by the load-balancing loop; this method is called only when it is non-null
    // and differs from the frontal agent.
    SnpAgent agent = pTask.getExecutionAgent();

    // delegate the session to the execution agent and take its response
    InternalRemoteRuntimeAgentInvoker internalRemoteRuntimeAgentInvoker = new InternalRemoteRuntimeAgentInvoker(agent.getAgentUrl(), runAsUser, cred.getOdiUser(),
                                                                                                                cred.getOdiPassword(), agent.getAgentName(), agent.getMasterRepositorySignature());
    // When there are no startup variables the remote call receives null instead of an empty
    // StartupParams.
    Map<String, String> varValueMap = getVarValueMap(pTask.getStartupVariablesList());
    // The work repository name sent is taken from the security token's instance, and the frontal
    // agent name goes through replaceNVL, so a missing value is not sent as null.
    response =
        internalRemoteRuntimeAgentInvoker.invokeStartScenario(scen.getScenName(),
                                                              scen.getScenVersion(),
                                                              varValueMap.size() > 0 ? new StartupParams(varValueMap) :
                                                           null,
                                                              scen.getKeywords(),
                                                              pTask.getContext(),
                                                              pTask.getSessLogMethod(),
                                                              pTask.getStepLogMethod(),
                                                              Integer.valueOf(pTask.getLogLevel()),
                                                              scen.getSessionName(),
                                                              pTask.isSynchronous(),
                                                              pSecurityToken.getOdiInstance().getWorkRepository().getName(),
                                                              pTask.getInvocationProperties(),
                                                              scen.getParentSession() !=
                                                           null ? Long.valueOf(scen.getParentSession().getLongValue()) : null,
                                                              SnpsStringTools.replaceNVL(scen.getFrontalAgentName()),
                                                              pTask.isDebuggable(),
                                                              pTask.isSuspendFirstStep(),
                                                              pTask.isDebugDescendants(),
                                                              pTask.isBreakOnError());

    // The session id is assigned by the remote agent; no session row is created locally for a
    // delegated request.
    pTask.setSessionId(response.getSessionId());

    pTask.setSessionStatus(response.getSessionStatusInRepository());
    pTask.setReturnCode(response.getReturnCode());
    pTask.setErrorMessage(response.getStatusMessage());

    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_DELEGATING_SESSION, getAgentName(),
                                            "" + pTask.getSessionId(),
                                            pRepositoryConnection.getDefaultConnectDefinition().getConName(),
                                            pTask.getExecutionAgent().getAgentName()));

    // A null return code from the remote agent counts as success.
    return (response.getReturnCode() != null) ? response.getReturnCode().intValue() : 0;
  }

  /**
   * Static helper that writes one scenario report row and one step report row per matched step log
   * for a finished session. Nothing is written when the session's log level is 0.
   */
  public static void createScenReport(AgentTask pTask,
                                      DwgConnectConnection pSecurityConnection,
                                      DwgConnectConnection pRepositoryConnection,
                                      DwgSecurityManager pSecurityToken) throws
      SnpsInexistantObjectException, SQLException,
      Exception
  {
    // Running totals over all selected step logs, copied into the scenario report.
    long nbIns = 0;
    long nbUpd = 0;
    long nbDel = 0;
    long nbErr = 0;
    long nbRow = 0;
    // reports are only written when the session log level is not zero
    SnpSession currentSession = pTask.getSessTotreat();
    // A log level of 0 skips every repository read and write in this method.
    if (currentSession.getLogLevel().getLongValue() != 0)
    {
      // The scenario is re-read by the session's stored name and version to obtain the scenario
      // number used as the report key.
      SnpScen currentScenario = SnpScen.getScenarionByCodeAndVersion(currentSession.getScenName(),
                                                                                      currentSession.getScenVersion(), pRepositoryConnection, pSecurityConnection, pSecurityToken);
      // Selects the session's step logs whose NNO lies strictly between -1 and 2147483647, so rows
      // with exactly those NNO values are excluded.
      Vector snpStepLogLst = SnpStepLog.getObjectLst(new SnpsParam[]{new SnpsParam(currentSession.getSessNo(), Types.NUMERIC, "SESS_NO"),
                                                     new SnpsParam(Long.valueOf(-1L), Types.NUMERIC, "ON_CONNECT_SESS_STEP_ID"),
                                                     new SnpsParam(Long.valueOf(2147483647L), Types.NUMERIC, "ON_DISCONNECT_SESS_STEP_ID")
                                                     }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "SESS_NO = :SESS_NO and NNO > :ON_CONNECT_SESS_STEP_ID and NNO < :ON_DISCONNECT_SESS_STEP_ID");
      int n = snpStepLogLst.size();
      for (int i = 0; i < n; i++)
      {
        SnpStepLog currentSnpStepLog = (SnpStepLog)snpStepLogLst.elementAt(i);
        // For example, two step logs with 10 and 5 inserts give nbIns 15; the other counters are
        // summed the same way.
        nbIns += currentSnpStepLog.getNbIns().getLongValue();
        nbUpd += currentSnpStepLog.getNbUpd().getLongValue();
        nbDel += currentSnpStepLog.getNbDel().getLongValue();
        nbErr += currentSnpStepLog.getNbErr().getLongValue();
        nbRow += currentSnpStepLog.getNbRow().getLongValue();
      }
      // The scenario report copies timing, status, return code and error message from the session,
      // and the counters from the sums above.
      SnpScenReport currentScenReport = new SnpScenReport(pSecurityToken);
      currentScenReport.setRepositoryConnection(pRepositoryConnection);
      currentScenReport.setSecurityConnection(pSecurityConnection);
      currentScenReport.setContextCode(currentSession.getContextCode());
      currentScenReport.setAgentName(currentSession.getAgentName());
      currentScenReport.setScenNo(currentScenario.getScenNo());
      // The session number serves as the run number that ties this row to the step report rows
      // below.
      currentScenReport.setScenRunNo(currentSession.getSessNo());
      currentScenReport.setSessEnd(currentSession.getSessEnd());
      currentScenReport.setSessBeg(currentSession.getSessBeg());
      currentScenReport.setSessDur(currentSession.getSessDur());
      currentScenReport.setSessStatus(currentSession.getSessStatus());
      currentScenReport.setSessRc(currentSession.getSessRc());
      currentScenReport.setErrorMessage(currentSession.getErrorMessage());
      currentScenReport.setNbRow(new DbInt(nbRow, false));
      currentScenReport.setNbIns(new DbInt(nbIns, false));
      currentScenReport.setNbUpd(new DbInt(nbUpd, false));
      currentScenReport.setNbDel(new DbInt(nbDel, false));
      currentScenReport.setNbErr(new DbInt(nbErr, false));
      currentScenReport.insert();
      // Scen Step Report
      int n1 = snpStepLogLst.size();
      // Each step log is matched to the scenario step with the same scenario number and NNO; a
      // step log without a match produces no step report row.
      for (int i = 0; i < n1; i++)
      {
        SnpStepLog currentStepLog = (SnpStepLog)snpStepLogLst.elementAt(i);
        Vector<SnpScenStep> currentScenSteps = SnpScenStep.getObjectLst(new SnpsParam[]{
                                                                        new SnpsParam(currentScenario.getScenNo(), Types.NUMERIC, "SCEN_NO"), new SnpsParam(currentStepLog.getNno(), Types.NUMERIC, "NNO")
                                                                        }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "SCEN_NO=:SCEN_NO and NNO=:NNO");
        if (currentScenSteps.size() != 0)
        {
          // Only the first matching scenario step is used.
          SnpScenStep currentScenStep = currentScenSteps.get(0);
          String stepName = currentScenStep.getStepName();
          SnpStepReport currentStepReport = new SnpStepReport(pSecurityToken);
          currentStepReport.setRepositoryConnection(pRepositoryConnection);
          currentStepReport.setSecurityConnection(pSecurityConnection);
          currentStepReport.setScenNo(currentScenario.getScenNo());
          currentStepReport.setScenRunNo(currentSession.getSessNo());
          currentStepReport.setNno(currentStepLog.getNno());
          currentStepReport.setNbRun(currentStepLog.getNbRun());
          currentStepReport.setIStep(currentStepLog.getIStep());
          currentStepReport.setExecutionOrder(currentStepLog.getExecutionOrder());
          currentStepReport.setStepName(stepName);
          currentStepReport.setStepBeg(currentStepLog.getStepBeg());
          currentStepReport.setStepEnd(currentStepLog.getStepEnd());
          currentStepReport.setStepDur(currentStepLog.getStepDur());
          currentStepReport.setStepStatus(currentStepLog.getStepStatus());
          currentStepReport.setStepRc(currentStepLog.getStepRc());
          currentStepReport.setErrorMessage(currentStepLog.getErrorMessage());
          currentStepReport.setNbRow(currentStepLog.getNbRow());
          currentStepReport.setNbIns(currentStepLog.getNbIns());
          currentStepReport.setNbUpd(currentStepLog.getNbUpd());
          currentStepReport.setNbDel(currentStepLog.getNbDel());
          currentStepReport.setNbErr(currentStepLog.getNbErr());
          currentStepReport.setContextCode(currentScenStep.getContextCode());
          currentStepReport.setLschemaName(currentScenStep.getLschemaName());
          currentStepReport.setModCode(currentScenStep.getModCode());
          currentStepReport.setTableName(currentScenStep.getTableName());
          currentStepReport.setResName(currentScenStep.getResName());
          String fContextCode = currentScenStep.getFContextCode();
          // A step without its own FContextCode falls back to the session's context code.
          if (fContextCode == null)
          {
            fContextCode = currentSession.getContextCode();
          }
          currentStepReport.setFContextCode(fContextCode);
          currentStepReport.insert();
        }
      }
    }
  }


  /**
   * Inner class, so it reaches the outer processor's queued-session executor and
   * doProcessStartAgentTask. It holds the request fields specific to this request type; the
   * context, agents, session id, return code and error message come from AgentTask.
   */
  private class StartScenTask extends AgentTask
    implements ILoadBalancedAgentTask
  {
    private String mSessionName = null;
    private String mMasterAgentName = null;
    private String mKeywords = null;
    private String mParentSession = null;
    private String mScenarioName = null;
    private String mScenarioVersion = null;
    private IRuntimeEngineInvoker.IndLogMethod mSessLogMethod = null;
    private IRuntimeEngineInvoker.IndLogMethod mStepLogMethod = null;
    /**
     * Only stored and returned through the overrides below.
     */
    private boolean mMemAutoCommit = false;

    /**
     * Tasks may run on a reserved thread by default; setSessTotreat can revoke this.
     */
    protected StartScenTask(OdiInstance pOdiInstance)
    {
      super(pOdiInstance, mQueuedSessionsExecutor);
      setCanRunOnReservedThread(true);
    }

    @Override
    public void setSessTotreat(SnpSession pSessTotreat)
    {
      // Once a session is attached, a session the helper reports as CEC-enabled loses the
      // reserved-thread permission.
      super.setSessTotreat(pSessTotreat);
      if (pSessTotreat != null && getHelper().isCecEnabledSession())
      {
        //force to dispose the thread if collaborative execution is invoked
        setCanRunOnReservedThread(false);
      }
    }

    /**
     * Runs the prepared session through the outer doProcessStartAgentTask and stores its return
     * code. A nonzero code becomes an ExecutionException, and the outer catch logs every
     * ExecutionException and stores its error code on the task before rethrowing it.
     */
    @Override
    protected void doExecute() throws ExecutionException
    {
      try
      {
        try
        {
          int rc =
              doProcessStartAgentTask(this);
          setReturnCode(rc);
          if (rc != 0)
          {
            // At this point we call error on both task and sessions objects
            if (mSessToTreat != null)
            {
              // The task's own message is preferred; the session's message is used only when the
              // task has none.
              if (mErrorMessage == null)
              {
                mErrorMessage = mSessToTreat.getErrorMessage();
              }
              // For example, rc -1 with session 1234 and message "X" produces "Session Failed
              // :1234 : X".
              if (!mSessToTreat.getSessNo().isIsNull())
              {
                mErrorMessage = "Session Failed :" + mSessToTreat.getSessNo() + " : " +
                                 mErrorMessage;
              }
              // A session in error status that has a failure exception is also reported to the
              // agent tracker.
              if (mSessToTreat.getSessStatus().equals(DwgObject.STATUS_ERROR_CODE) &&
                  mSessToTreat.getFailureException() != null)
              {
                AgentTracker.reportSession(mSessToTreat.getFailureException());
              }
            }
            throw new ExecutionException("OdiStartScen", rc, mErrorMessage);
          }
        }
        catch (RepositoryDownException e)
        {
          // Repository failures during execution use the same code 55555 as during preparation.
          throw new ExecutionException("OdiStartScen", 55555, e);
        }
        catch (ExecutionException e)
        {
          // Rethrown unchanged so that the generic catch below does not wrap it again.
          throw e;
        }
        catch (Exception e)
        {
          // Any other failure is wrapped with error code 7000.
          throw new ExecutionException("OdiStartScen", Integer.parseInt("7000"), e);
        }
      }
      catch (ExecutionException e)
      {
        // Every execution failure reaches this catch, so the stored return code always matches the
        // thrown error code.
        AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        setReturnCode(e.getErrorCode());
        throw e;
      }
    }

    /**
     * Null when SessLog was absent or not a valid constant name.
     */
    public IRuntimeEngineInvoker.IndLogMethod getSessLogMethod()
    {
      return mSessLogMethod;
    }

    public void setSessLogMethod(IRuntimeEngineInvoker.IndLogMethod pSessLogMethod)
    {
      mSessLogMethod = pSessLogMethod;
    }

    /**
     * Null when StepLog was absent or not a valid constant name.
     */
    public IRuntimeEngineInvoker.IndLogMethod getStepLogMethod()
    {
      return mStepLogMethod;
    }

    public void setStepLogMethod(IRuntimeEngineInvoker.IndLogMethod pStepLogMethod)
    {
      mStepLogMethod = pStepLogMethod;
    }

    /**
     * The keywords passed to session creation or to the remote agent.
     */
    public String getKeywords()
    {
      return mKeywords;
    }

    public void setKeywords(String pKeywords)
    {
      mKeywords = pKeywords;
    }

    /**
     * Value of the MasterAgentName request entry; prepareSession may record the frontal agent
     * instead.
     */
    public String getMasterAgentName()
    {
      return mMasterAgentName;
    }

    public void setMasterAgentName(String pMasterAgentName)
    {
      mMasterAgentName = pMasterAgentName;
    }


    /**
     * Backed by mMemAutoCommit, which starts false.
     */
    @Override
    public boolean isMemAutoCommit()
    {
      return mMemAutoCommit;
    }

    @Override
    public void setMemAutoCommit(boolean pMemAutoCommit)
    {
      mMemAutoCommit = pMemAutoCommit;
    }

    /**
     * Kept as the raw request string; delegatePrepareSession parses it as a long.
     */
    public String getParentSession()
    {
      return mParentSession;
    }

    public void setParentSession(String pParentSession)
    {
      mParentSession = pParentSession;
    }

    public String getScenarioName()
    {
      return mScenarioName;
    }

    public void setScenarioName(String pScenarioName)
    {
      mScenarioName = pScenarioName;
    }

    /**
     * After preparation this holds the resolved version, never null or "-1", unless the lookup
     * failed.
     */
    public String getScenarioVersion()
    {
      return mScenarioVersion;
    }

    public void setScenarioVersion(String pScenarioVersion)
    {
      mScenarioVersion = pScenarioVersion;
    }


    /**
     * Null leaves the name to session creation locally, or to the scenario's own session name when
     * delegating.
     */
    public String getSessionName()
    {
      return mSessionName;
    }

    public void setSessionName(String pSessionName)
    {
      mSessionName = pSessionName;
    }

  }

  /**
   * Marks a denied execute right, so that goPrepareOrDelegatePrepare reports it as a scenario
   * authorization error with return code -2.
   */
  private class ScenarioSecurityAccessException extends
    SecurityAccessException
  {
    public ScenarioSecurityAccessException(String message)
    {
      super(message);
    }
  }

  /**
   * Marks a denied or failed context consult check, reported as a context authorization error with
   * return code -2.
   */
  private class ContextSecurityAccessException extends
    SecurityAccessException
  {
    public ContextSecurityAccessException(String message)
    {
      super(message);
    }
  }
}
