/*
 * Runs ODI scenarios, existing sessions and system workflows on a remote Oozie engine, and reads
 * their state back from the ODI work repository. Each start or restart first pings Oozie. Then,
 * inside a repository template callback, it checks execute permissions, gets or creates a session
 * blueprint, generates and deploys the blueprint's workflow to HDFS only when it is not already
 * there, creates or reuses a session row, starts the workflow and stamps the session with the
 * workflow id. Checked InvocationExceptions raised inside callbacks are carried out wrapped in
 * InvocationRuntimeException and unwrapped by the caller. Synchronous calls then poll the session
 * row until it reaches a final status, and data server tests are delegated to a local
 * RuntimeAgent.
 */
package oracle.odi.runtime.engine.invocation;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpDeploySpec;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.tools.RetrieveHadoopLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.generation.workflow.WorkflowGenerator;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.execution.SessionBlueprintManager;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.ISystemWorkflowInvoker;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.processor.impl.KillSessionRequestProcessor;
import oracle.odi.runtime.agent.processor.impl.VariablesEncoder;
import oracle.odi.runtime.hadoop.OdiHadoopServerHelper;
import oracle.odi.runtime.hadoop.audit.load.ReposAuditLoader;
import oracle.odi.runtime.oozie.OdiOozieEngineHelper;

/**
 * This is the implementation of the <code>IRuntimeEngineInvoker</code> interface for the Oozie
 * engine. A component should implement the <code>IRuntimeEngineInvoker</code> interface when it wants
 * to provide a mechanism for invoking some other server to perform various functions related to the
 * ODI run-time execution on the other server.
 * 
 * @see IRuntimeEngineInvoker
 */
public class RemoteRuntimeEngineInvoker
  implements IRuntimeEngineInvoker, ISystemWorkflowInvoker
{
  /**
   * ODI instance that every DwgObjectTemplate in this class is built from, so each repository
   * callback gets its security token and master and work connections through it; it also supplies
   * the cipher parameters for sb.xml and the target of log retrieval.
   */
  private OdiInstance         mOdiInst;
  /**
   * Helper bound to the Oozie engine agent given to the constructor; every Oozie and HDFS call
   * goes through it, and it supplies the engine URL and name used in error messages, session rows
   * and workflow properties.
   */
  private OdiOozieEngineHelper   mOozieEngineHelper;
  /**
   * User recorded as the stopper when a session is stopped, and, together with mPassword, the
   * identity of the RuntimeAgent built for each data server test.
   */
  private String              mUser;
  /**
   * Passed only to the RuntimeAgent constructor in the invokeTestDataServer methods.
   */
  private char[]              mPassword;
  
  /**
   * Key looked up in the invocation properties of a start call; its text is resolved with
   * WF_GEN_DETAIL.valueOf. When it is present it fixes the workflow generation detail and turns
   * off auto detection, and when it is absent the engine's own setting is used with auto
   * detection.
   */
  public static final String INV_PROP_WF_GEN_DETAIL_OVERRIDE_KEY = "INV_PROP_WF_GEN_DETAIL_OVERRIDE";
  
  
  /**
   * Unchecked carrier for an InvocationException, needed because doAction may only throw the two
   * repository SQL exceptions; each public method catches it around template.execute and rethrows
   * the original checked exception.
   */
  private static class InvocationRuntimeException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;

    public InvocationRuntimeException(InvocationException pCause)
    {
      super(pCause);
    }
    
    /**
     * The narrowed return type lets callers write throw ex.getCause() directly; the cast holds
     * because the only constructor sets the cause to an InvocationException, and a cause set in
     * the constructor cannot be replaced later.
     */
    @Override
    public InvocationException getCause()
    {
      return (InvocationException) super.getCause();
    }
  }

  
  
  
  /**
   * Instantiates a <code>RemoteRuntimeEngineInvoker</code>
   */
  public RemoteRuntimeEngineInvoker(OdiInstance pOdiInst, SnpAgent extRtOozieEngine, String pUser,
      char[] pPassword)
  {
    mOdiInst = pOdiInst;
    // Each invoker builds its own helper for the given engine agent, so the engine URL and name in
    // every message below belong to that agent.
    mOozieEngineHelper = new OdiOozieEngineHelper(extRtOozieEngine);
    mUser = pUser;
    mPassword = pPassword;

  }


  

  /**
   * @see IRuntimeEngineInvoker#invokeIsAlive()
   */
  public String invokeIsAlive() throws InvocationException
  {
    try
    {
      // Passing true makes the helper test the log retriever as well as Oozie itself, so this
      // public ping is stricter than the private invokeOozieIsAlive used before starts.
      boolean logRetrieverIsAlive = true;
      return mOozieEngineHelper.test(logRetrieverIsAlive, null, null, null);
    }
    catch (Exception e)
    {
      // Every failure, including a negative test, surfaces as an OdiAlive InvocationException
      // whose message is the engine URL, " : " and the original exception text.
      throw new InvocationException("OdiAlive", 0, mOozieEngineHelper.getEngineUrl() + " : "
        + e.toString(), e);
    }
  }
  
  
  /**
   * Quick pre-check run before any start, dryrun deploy or restart, so that an unreachable Oozie
   * server fails the call before any repository reads, workflow generation or HDFS deployment
   * happen.
   */
  private String invokeOozieIsAlive() throws InvocationException
  {
    try
    {
      // Check only the oozie server is active - not the log retriever:
      boolean logRetrieverIsAlive = false;
      return mOozieEngineHelper.test(logRetrieverIsAlive, null, null, null);
    }
    catch (Exception e)
    {
      throw new InvocationException("OdiAlive", 0, mOozieEngineHelper.getEngineUrl() + ":"
        + e.toString(), e);
    }
  }

  /**
   * @see IRuntimeEngineInvoker#invokeRefreshAgentConfig(Set, Properties)
   */
  public void invokeRefreshAgentConfig(Set<EngineInitOption> pInitOptions, Properties pInitProperties)
    throws InvocationException
  {
    try
    {
      // Forwards the option set to the helper's initialize with null for the other three
      // arguments; any failure becomes an OdiRefreshAgentConfig InvocationException carrying the
      // engine URL.
      mOozieEngineHelper.initialize(pInitOptions, null, null, null);
    }
    catch (Exception e)
    {
      throw new InvocationException("OdiRefreshAgentConfig", 0, mOozieEngineHelper.getEngineUrl()
        + " : " + e.toString(), e);
    }

  }

  /**
   * @see IRuntimeEngineInvoker#invokeStartScenario
   */
  public ExecutionInfo invokeStartScenario(final String pScenName, final String pScenVersion,
      final StartupParams pVariables, final String pKeywords, final String pContextCode,
      final IRuntimeEngineInvoker.IndLogMethod pSessIndLogMethod,
      final IRuntimeEngineInvoker.IndLogMethod pStepIndLogMethod, final Integer pLogLevel,
      final String pSessionName, boolean pSynchronous, final String pWorkRepName,
      final Properties pInvocationProperties, final Long pParentSessNo, String pMasterRuntimeEngineName)
    throws InvocationException
  {
    // quick check with oozie - which should always be responding quickly
    invokeOozieIsAlive();
    
    // Stays null only if the template throws; in that case the catch below rethrows before the
    // synchronous wait is reached.
    ExecutionInfo execInfo = null;
    try
    {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
      // Auto-commit is requested for this template's connections; every template in this class
      // does the same before executing its callback.
      template.setUseAutoCommit(true);
      // The template supplies the security token and the master and work connections to doAction,
      // and returns whatever doAction returns, hence the cast back to ExecutionInfo.
      execInfo = (ExecutionInfo) template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public ExecutionInfo doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          throws SQLWorkReposException, SQLMasterReposException
        {
          try
          {
            // false selects a real run: a session row is created, the workflow is started and the
            // returned info describes the new session.
            ExecutionInfo execInfo = invokeStartScenarioAsOozieWorkflow(false, pScenName, pScenVersion,
                pVariables, pKeywords, pContextCode, pSessIndLogMethod, pStepIndLogMethod, pLogLevel,
                pSessionName, pWorkRepName, pInvocationProperties, pParentSessNo, pWorkRepository,
                pMasterRepository, pSecurityToken);
            return execInfo;
          }
          catch (InvocationException e)
          {
            // An InvocationException from the start path is passed through unchanged inside the
            // unchecked wrapper, so its message tag such as OdiStartScen survives to the caller.
            throw new InvocationRuntimeException(e);
          }
          catch (Exception e)
          {
            // Any other failure is tagged OdiStartSess with the engine URL before being wrapped.
            throw new InvocationRuntimeException(new InvocationException("OdiStartSess", 0,
                mOozieEngineHelper.getEngineUrl() + " : " + e.toString(), e));
          }
        }
      });
    }
    catch (InvocationRuntimeException ex)
    {
      // Unwraps so callers see only the declared checked InvocationException; the synchronous wait
      // below starts only after the template has finished and released its connections.
      throw ex.getCause();
    }
    
    // If synchronous mode requested, then need to wait for the session to finish executing.
    return pSynchronous
      ? waitForSession(execInfo, "OdiStartScen")
      : execInfo;
  }

  /**
   * @see IRuntimeEngineInvoker#invokeDryrunDeployScenario
   */
  public void invokeDryrunDeployScenario(final String pScenName,
      final String pScenVersion, final StartupParams pVariables, final String pKeywords,
      final String pContextCode, final Integer pLogLevel, final String pSessionName,
      final String pWorkRepName, final Properties pInvocationProperties, final Long pParentSessNo, final String pMasterRuntimeEngineName)
    throws InvocationException
  {
    // quick check with oozie - which should always be responding quickly
    invokeOozieIsAlive();
    try
    {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
      template.setUseAutoCommit(true);
      // The callback result is discarded: in dryrun mode invokeStartScenarioAsOozieWorkflow
      // returns null after deploying and submitting the workflow, and it never creates a session
      // row.
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          throws SQLWorkReposException, SQLMasterReposException
        {
          try
          {
            // true selects dryrun deploy; the session and step log methods are passed as null
            // because no session is created in this mode.
            invokeStartScenarioAsOozieWorkflow(true, pScenName, pScenVersion,
                    pVariables, pKeywords, pContextCode, null, null,
                    pLogLevel, pSessionName, pWorkRepName, pInvocationProperties, pParentSessNo,
                    pWorkRepository, pMasterRepository, pSecurityToken);
          }
          catch (InvocationException e)
          {
            throw new InvocationRuntimeException(e);
          }
          catch (Exception e)
          {
            throw new InvocationRuntimeException(new InvocationException("OdiStartSess", 0,
                mOozieEngineHelper.getEngineUrl() + " : " + e.toString(), e));
          }
          // Reached only when the dryrun call did not throw.
          return null;
        }
      });
    }
    catch (InvocationRuntimeException ex)
    {
      throw ex.getCause();
    }
  }
  
  /**
   * @see IRuntimeEngineInvoker#invokeStartSession
   */
  public ExecutionInfo invokeStartSession(final long pSessionId, final StartupParams pVariables,
      boolean pSynchronous, final String pWorkRepName, final Integer pLogLevel, final Properties pInvocationProperties)
    throws InvocationException
  {
    // quick check with oozie - which should always be responding quickly
    invokeOozieIsAlive();

    ExecutionInfo execInfo = null;
    try
    {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
      template.setUseAutoCommit(true);
      execInfo = (ExecutionInfo) template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public ExecutionInfo doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          throws SQLWorkReposException, SQLMasterReposException
        {
          try
          {
            // The session must already exist; its blueprint is read through the session's link,
            // and the session's own context code is reused, so no new session row is created here.
            SnpSession sess = getSession(pSessionId, pWorkRepository, pMasterRepository, pSecurityToken);
            SnpSb sb = (SnpSb)sess.getLinkSessionSb().getInstance();
            // Keywords, log methods, design object name and parent session are null here; the
            // blueprint path falls back to the design object's own name when the name is null.
            ExecutionInfo execInfo = invokeStartBlueprintAsOozieWorkflow(false, sb, sess, pVariables,
                null, sess.getContextCode(), null, null, pLogLevel, null, pWorkRepName,
                pInvocationProperties, null, pWorkRepository, pMasterRepository, pSecurityToken);
            return execInfo;
          }
          catch (InvocationException e)
          {
            throw new InvocationRuntimeException(e);
          }
          catch (Exception e)
          {
            throw new InvocationRuntimeException(new InvocationException("OdiStartSess", 0,
                mOozieEngineHelper.getEngineUrl() + " : " + e.toString(), e));
          }
        }
      });
    }
    catch (InvocationRuntimeException ex)
    {
      throw ex.getCause();
    }
    
    // If synchronous mode requested, then need to wait for the session to finish executing.
    return pSynchronous
      ? waitForSession(execInfo, "OdiStartSess")
      : execInfo;
  }

  /**
   * @see IRuntimeEngineInvoker#invokeRestartSession
   */
  public ExecutionInfo invokeRestartSession(final long pSessionId, final StartupParams pVariables,
      boolean pSynchronous, final String pWorkRepName, final Properties pInvocationProperties, 
      final boolean pKeepSessionParams, final Integer pLogLevel)
    throws InvocationException
  {
    // quick check with oozie - which should always be responding quickly
    invokeOozieIsAlive();
    
    ExecutionInfo execInfo = null;
    try
    {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
      template.setUseAutoCommit(true);
      execInfo = (ExecutionInfo) template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public ExecutionInfo doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          throws SQLWorkReposException, SQLMasterReposException
        {
          try
          {
            // Restart works on an existing session that was already run on Oozie; its external id
            // and external name, read below, hold the workflow id and application path from that
            // run.
            SnpSession sess = getSession(pSessionId, pWorkRepository, pMasterRepository, pSecurityToken);
            SnpSb sb = (SnpSb)sess.getLinkSessionSb().getInstance();
            
            // check user authorizations:
            DwgObject dwgObj = null;
            // A blueprint carrying a scenario name is checked against that scenario, where an
            // empty or "-1" version means the latest one; otherwise it is checked against the
            // package, KM, interface, mapping or variable it was built from.
            if (!SnpsStringTools.isEmptyOrBlank(sb.getScenName()))
            {
              // get the dwg object of the scen / version we are trying to create a session for:
              dwgObj = getScenario(sb.getScenName(), sb.getScenVersion(),
                pWorkRepository, pMasterRepository, pSecurityToken);
            }
            else
            {
              // get the dwg object of the package / trt / pop / mapping / var of this SB:
              dwgObj = getDesignObjectOfSb(sb, pWorkRepository, pMasterRepository, pSecurityToken);
            }
            // Throws SecurityAccessException before anything is restarted if the current
            // non-supervisor user lacks an execute permission on the object.
            checkSecurity(dwgObj, dwgObj.getSecurityConnection(),
                          dwgObj.getRepositoryConnection(), dwgObj.getSecurityToken());
            
            String status = sess.getSessStatus();
            // Only sessions whose status code is W, E or M may be restarted; any other status
            // stops the call with an OdiStartSess error before Oozie is contacted.
            if ((!("W").equals(status)) && (!("E").equals(status)) && (!("M").equals(status)))
            {
              throw new InvocationException("OdiStartSess", 0, "The session cannot be restarted: it's not in the status WAITING, ERROR or WARNING");
            }
            
            // A null log level falls back to 5; for example, a null pLogLevel sends odiLogLevel=5
            // to Oozie and stores 5 on the session.
            int loglevel = pLogLevel == null
                           ? 5 // default log level
                           : pLogLevel;

            // re-use the context and workflow path of the session:
            String context = sess.getContextCode();
            // The session's external name holds the workflow application path from its first run,
            // so the same deployed workflow is restarted rather than regenerated.
            String wfAppPath = sess.getExtName();
            
            Properties wfProps = new Properties();
            wfProps.setProperty("odiLogLevel", String.valueOf(loglevel)); // the log level for this session
            wfProps.setProperty("odiContext", context); // the execution context
            wfProps.setProperty("odiEngineName", mOozieEngineHelper.getEngineName());
            wfProps.setProperty("oozie.use.system.libpath", String.valueOf(true));
            wfProps.setProperty("oozie.wf.application.path", wfAppPath); // path to the workflow.xml
            // The ${...} parts are kept as literal placeholders in the property value; nothing in
            // this class expands them.
            wfProps.setProperty("oozie.libpath", "${nameNode}${odiHdfsRoot}/odi_${odiVersion}/userlib"); // additional lib dirs
            
            String wfId = sess.getExtId();
            // The restart uses the Oozie workflow id stored on the session; the returned run
            // number is only logged.
            int runId = mOozieEngineHelper.restartWorkflow(wfId, wfProps);
            AgentLogger.finer("Oozie workflow restarted: " + wfId + "  run: " + runId);
            
            // reload the session before marking it as running again:
            sess = getSession(pSessionId, pWorkRepository, pMasterRepository, pSecurityToken);
            // The session is reloaded just before this update so the changes apply to its current
            // row; status becomes running and the old error message and return code are cleared,
            // so createExecInfoFromSess then reports return code 0.
            sess.setLogLevel(new DbInt((long) loglevel));
            sess.setSessStatus(SnpSession.STATUS_RUNNING_CODE);
            sess.setErrorMessage(null);
            sess.setSessRc(null);
            sess.update();
  
            ExecutionInfo execInfo = createExecInfoFromSess(sess);
            return execInfo;
          }
          catch (InvocationException e)
          {
            throw new InvocationRuntimeException(e);
          }
          catch (Exception e)
          {
            throw new InvocationRuntimeException(new InvocationException("OdiStartSess", 0,
                mOozieEngineHelper.getEngineUrl() + " : " + e.toString(), e));
          }
        }
      });
    }
    catch (InvocationRuntimeException ex)
    {
      throw ex.getCause();
    }
    
    // If synchronous mode requested, then need to wait for the session to finish executing.
    return pSynchronous
      ? waitForSession(execInfo, "OdiStartSess")
      : execInfo;
  }
  
  /**
   * Polls the repository until the session of the given execution has ended.
   */
  private ExecutionInfo waitForSession(final ExecutionInfo pExecInfo, String pMessageInvoked)
    throws InvocationException
  {
    // Blocks the calling thread until the session row shows a final status, then returns fresh
    // execution info built from that row.
    final long sessId = pExecInfo.getSessionId();
    
    // The helper's log retrieval poll frequency, in seconds, doubles as the wait between status
    // reads; for example, 10 seconds gives 10000 ms.
    long retrieverPollInt = mOozieEngineHelper.getLogRetrievalPollFrequencyInSeconds();
    
    // Calculate the polling interval in ms
    long pollIntMs = retrieverPollInt * 1000;
    
    SnpSession sess = null;
    // Each pass opens a new template and reads the session again from the repository; the loop has
    // no timeout and ends only on a final status, a read failure or an interrupt.
    while (true)
    {
      try
      {
        DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
        template.setUseAutoCommit(true);
        sess = (SnpSession) template.execute(new IWorkRepositoryDwgObjectCallback()
        {
          @Override
          public SnpSession doAction(DwgSecurityManager pSecurityToken,
              DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
            throws SQLWorkReposException, SQLMasterReposException
          {
            try
            {
              // Read failures are tagged OdiStartSess whichever public method started the wait.
              return getSession(sessId, pWorkRepository, pMasterRepository, pSecurityToken);
            }
            catch (Exception e)
            {
              throw new InvocationRuntimeException(new InvocationException("OdiStartSess", 0,
                  mOozieEngineHelper.getEngineUrl() + " : " + e.toString(), e));
            }
          }
        });
      }
      catch (InvocationRuntimeException ex)
      {
        throw ex.getCause();
      }
      
      // The status is checked before sleeping, so a session that is already finished returns
      // without any delay.
      boolean done = isSessEnded(sess);
      if (done)
      {
        break;
      }
      try
      {
        // Sleeps for the full interval between reads.
        Thread.sleep(pollIntMs); 
      }
      catch (InterruptedException e)
      {
        // An interrupt ends the wait with an InvocationException tagged with the caller's message
        // name, OdiStartScen or OdiStartSess.
        throw new InvocationException(pMessageInvoked, 0, mOozieEngineHelper.getEngineUrl() + " : "
          + e.toString(), (Exception) e);
      }
    }
    
    // Built from the last read row, so the status, error message and return code are the final
    // ones.
    return createExecInfoFromSess(sess);
  }
  

  /**
   * Done, error and warning count as ended; any other status, such as running or waiting, keeps
   * waitForSession polling.
   */
  private boolean isSessEnded(SnpSession sess)
  {
    String sessStatus = sess.getSessStatus();
    if (SnpSession.STATUS_DONE_CODE.equals(sessStatus)
      || SnpSession.STATUS_ERROR_CODE.equals(sessStatus)
      || SnpSession.STATUS_WARNING_CODE.equals(sessStatus))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Maps a session row to ExecutionInfo with only the session number, status, error message and a
   * numeric return code filled in.
   */
  private ExecutionInfo createExecInfoFromSess(SnpSession sess)
  {
    long sessId = sess.getSessNo().getLongValue();
    String sessRc = sess.getSessRc();
    // An empty or blank return code counts as 0; otherwise the text is turned into a number
    // through AgentExceptionKey.getErrorCode.
    int retcode = SnpsStringTools.isEmptyOrBlank(sessRc)
      ? 0
      : AgentExceptionKey.getErrorCode(sessRc);
    
    // Example: a session in error status with a blank return code gets 8000, while a done session
    // with a blank return code keeps 0.
    if (retcode == 0 && DwgObject.STATUS_ERROR_CODE.equals(sess.getSessStatus()))
    {
      retcode = 8000; // a generic rc for a session in error without a return code
    }
    // The other numeric fields are 0 and the string field is empty, because none of them is
    // tracked for Oozie sessions.
    ExecutionInfo execInfo = new ExecutionInfo(sessId, 0, //
        0L, 0, "", sess.getSessStatus(), //
        sess.getErrorMessage(), Integer.valueOf(retcode));
    return execInfo;
  }


  /**
   * Not supported by the Oozie engine.
   */
  public Object invokePreviewFile(String pUrl, String pEncoding, Number pAmount)
    throws InvocationException
  {
    // Callers get an unchecked UnsupportedOperationException rather than an InvocationException.
    throw new UnsupportedOperationException();
  }

  /**
   * @see IRuntimeEngineInvoker#invokeStopSession(long, StopType, String)
   */
  public void invokeStopSession(final long pSessionId, final StopType pStopType,
      final String pWorkRepoName)
    throws InvocationException
  {
    // Stops a session's Oozie workflow after an authorization check, marks the session as stopped,
    // fetches its log and verifies the stop, all inside one repository callback.
    try
    {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
      template.setUseAutoCommit(true);
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          throws SQLWorkReposException, SQLMasterReposException
        {
          try
          {
            SnpSession sess = getSession(pSessionId, pWorkRepository, pMasterRepository, pSecurityToken);
            
            // Stop session authorization validation 
            KillSessionRequestProcessor killSessProcessor = new KillSessionRequestProcessor(null, null);
            // Authorization is decided by KillSessionRequestProcessor against the stop type and
            // work repository; a refused user is logged and the call fails before the session is
            // touched.
            if (!killSessProcessor.isAuthorizedToStopSession(sess,  pStopType, pWorkRepoName, 
                                    mOdiInst.getSecurityManager(), 
                                    sess.getSecurityConnection(), 
                                    sess.getRepositoryConnection(), 
                                    sess.getSecurityToken()))
            {
              String sessionName = sess.getSessName();
              OdiAgentException ex = 
                new OdiAgentException(AgentExceptionKey.SESSION_STOP_SESSION_AUTHORIZATION_ERROR, sessionName,
                                      ""+sess.getSessNo().getLongValue(), mOozieEngineHelper.getEngineName());
              AgentLogger.log(ex);
              // This OdiAgentException is caught by the catch-all below and reaches the caller as
              // an OdiKillSession InvocationException.
              throw ex;
            }

            // Sessions with status D or E are left as they are and Oozie is not contacted.
            if (sess.getSessStatus().equals("D") 
                    || sess.getSessStatus().equals("E"))
            {
              // already finished, no need to stop it
              return null;
            }
            
            // The repository is marked as stopped, with the stop type and the invoker's user,
            // before the Oozie workflow is asked to stop.
            sess.markSessionStatusToStoppedError(pStopType, mUser);
            
            String wfId = sess.getExtId();
            // Uses the workflow id stored in the session's external id when it was started.
            mOozieEngineHelper.stopWorkflow(wfId);
            
            // retrieve the log of the stopped session synchronously:
            RetrieveHadoopLog.retrieveLogForSessions(mOdiInst, Arrays.asList(new String[]{String.valueOf(pSessionId)}));
            
            // Verify Oozie action kill
            killSessProcessor.verifyOozieSessionStopState(
                    pSessionId, 
                    sess.getSecurityConnection(), 
                    sess.getRepositoryConnection(), 
                    sess.getSecurityToken(),
                    pWorkRepoName);
            
          }
          catch (Exception e)
          {
            // Every failure in the stop path, including authorization refusal, is tagged
            // OdiKillSession.
            throw new InvocationRuntimeException(new InvocationException("OdiKillSession", 0,
                mOozieEngineHelper.getEngineUrl() + " : " + e.toString(), e));
          }
          
          return null;
        }
      });
    }
    catch (InvocationRuntimeException ex)
    {
      // Rethrows the original InvocationException.
      throw ex.getCause();
    }
}

  /**
   * @see IRuntimeEngineInvoker#invokeTestDataServer(Number, StartupParams, String)
   */
  public Object invokeTestDataServer(Number pDataServerId, StartupParams pGlobalVariables,
      String pTransactionId)
    throws InvocationException
  {
    // Data server tests do not go through Oozie: a new RuntimeAgent built with the invoker's
    // stored user and password runs the test in this process.
    RuntimeAgent runtimeAgent = new RuntimeAgent(mOdiInst, mUser, mPassword);
    try
    {
      return runtimeAgent.testDataServer(pDataServerId, pGlobalVariables, pTransactionId);
    }
    catch (Throwable th)
    {
      // An InvocationException from the agent is rethrown as is; anything else is wrapped below.
      if (th instanceof InvocationException)
      {
        throw (InvocationException) th;
      }
      // Errors and other non-Exception throwables are wrapped in a plain Exception because
      // InvocationException takes an Exception cause.
      Exception causeEx = (th instanceof Exception) ? (Exception) th : new Exception(th);
      throw new InvocationException("OdiTestDataServer", 0, mOozieEngineHelper.getEngineUrl()
        + "  (pDataServerId = " + pDataServerId + "): " + th.toString(), causeEx);
    }
  }

  /**
   * @see IRuntimeEngineInvoker#invokeTestDataServer(String, String, String, String, String,
   *      StartupParams, String)
   */
  public Object invokeTestDataServer(String pUser, String pPassword, String pDriver, String pUrl,
      String pTechno, StartupParams pGlobalVariables, String pTransactionId)
    throws InvocationException
  {
    // Same delegation as the id-based variant, but with the connection details given directly.
    RuntimeAgent runtimeAgent = new RuntimeAgent(mOdiInst, mUser, mPassword);
    try
    {
      return runtimeAgent.testDataServer(pUser, pPassword, pDriver, pUrl, pTechno,
          pGlobalVariables, pTransactionId);
    }
    catch (Throwable th)
    {
      if (th instanceof InvocationException)
      {
        throw (InvocationException) th;
      }
      // The message echoes the user, driver and URL, but not the password.
      Exception causeEx = (th instanceof Exception) ? (Exception) th : new Exception(th);
      throw new InvocationException("OdiTestDataServer", 0, mOozieEngineHelper.getEngineUrl()
        + "  (pUser = " + pUser + " pDriver = " + pDriver + " pUrl = " + pUrl + "): "
        + th.toString(), causeEx);
    }
  }

  /**
   * @see IRuntimeEngineInvoker#invokeTestDataServer(SnpConnect, StartupParams, String)
   */
  public Object invokeTestDataServer(SnpConnect pSnpConnect, StartupParams pGlobalVariables,
      String pTransactionId)
    throws InvocationException
  {
    // Same delegation, with a data server object instead of an id.
    RuntimeAgent runtimeAgent = new RuntimeAgent(mOdiInst, mUser, mPassword);
    try
    {
      return runtimeAgent.testDataServer(pSnpConnect, pGlobalVariables, pTransactionId);
    }
    catch (Throwable th)
    {
      if (th instanceof InvocationException)
      {
        throw (InvocationException) th;
      }
      Exception causeEx = (th instanceof Exception) ? (Exception) th : new Exception(th);
      // Unlike the other two variants, this message starts with the data server object's string
      // form instead of the engine URL.
      throw new InvocationException("OdiTestDataServer", 0, //
          " pSnpConnect = " + pSnpConnect + "): " + th.toString(), causeEx);
    }
  }
  
  @Override
  public String invokeSystemWorkflow(String pSysWfPath, Properties sysProps)
    throws Exception
  {   
    // System workflows get only the engine name and library settings; there is no log level or
    // context here, unlike runWorkflow.
    Properties wfProps = new Properties();
    wfProps.setProperty("odiEngineName", mOozieEngineHelper.getEngineName());
    wfProps.setProperty("oozie.use.system.libpath", String.valueOf(true));
    wfProps.setProperty("oozie.libpath", "${nameNode}${odiHdfsRoot}/odi_${odiVersion}/userlib"); // additional lib dirs
    
    // add additional system props in for the system workflow if provided:
    if (sysProps != null)
    {
      // Applied last, so caller properties override the defaults above when a key is the same.
      wfProps.putAll(sysProps);
    }
    
    // in this case, the path to the workflow.xml is already known:
    String wfId = mOozieEngineHelper.startSystemWorkflow(pSysWfPath, wfProps);
    
    // Returns the Oozie workflow id produced by the helper.
    return wfId;
  }





  /**
   * Starts the deployed workflow on oozie.
   * 
   * @return the oozie workflow id
   */
  private String runWorkflow(boolean pDeployDryrunMode, String wfPath, StartupParams pVariables,
      String context, int logLevel)
    throws Exception
  {
    // Builds the Oozie job properties for a deployed blueprint workflow and submits it, in dryrun
    // deploy mode when the flag is set.
    Properties wfProps = new Properties();
    wfProps.setProperty("odiLogLevel", String.valueOf(logLevel)); // the log level for this session
    wfProps.setProperty("odiContext", context); // the execution context
    wfProps.setProperty("odiEngineName", mOozieEngineHelper.getEngineName());
    wfProps.setProperty("oozie.use.system.libpath", String.valueOf(true));
    // The log level and context arrive already resolved by the callers: 5 is used when no level
    // was given, and the default context when none was named.
    wfProps.setProperty("oozie.libpath", "${nameNode}${odiHdfsRoot}/odi_${odiVersion}/userlib"); // additional lib dirs
    // give the user jars precedence over the hadoop jars:
    wfProps.setProperty("oozie.launcher.mapreduce.task.classpath.user.precedence", String.valueOf(true));
    
    // The dryrun flag goes straight to the helper; the returned id is only logged in dryrun mode
    // and is stored on the session otherwise.
    String wfId = mOozieEngineHelper.startWorkflow(wfPath, wfProps, pDeployDryrunMode);
    return wfId;
  }

  /**
   * Marks the session as running on the oozie engine under the given workflow id.
   */
  private void updateSession(final SnpSession pSess, final String wfId) throws Exception
  {
    // Runs in its own template, so the update uses connections separate from the ones pSess was
    // loaded with.
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
    template.setUseAutoCommit(true);
    template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
          DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        throws SQLWorkReposException, SQLMasterReposException
      {
        try
        {
          // Reloaded by global id so the update goes through this template's connections and
          // security token rather than those pSess was read with.
          SnpSession sess =
            (SnpSession)SnpSession.getObjectByGlobalId(pSess.getGlobalId(), pWorkRepository,
              pMasterRepository, pSecurityToken);
          
          sess.setExtId(wfId);
          // Session type Z is the marker used for sessions run on Oozie.
          sess.setSessType("Z");
          String engineName = mOozieEngineHelper.getEngineName();
          // Both the agent and the master agent name become the Oozie engine name.
          sess.setAgentName(engineName);
          sess.setMasterAgentName(engineName);
          sess.update();
        }
        catch (SQLException e)
        {
          // Failures leave doAction as SQLWorkReposException, the only checked type it may throw;
          // the caller's catch-all turns them into an InvocationException.
          throw new SQLWorkReposException(e);
        }
        catch (Exception e)
        {
          throw new SQLWorkReposException(new SQLException(e));
        }
        return null;
      }
    });
  }

  /**
   * Removes the session row; used only to drop the temporary session of a dryrun deploy.
   */
  private void deleteSession(final SnpSession pSess) throws Exception
  {
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
    template.setUseAutoCommit(true);
    template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
          DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        throws SQLWorkReposException, SQLMasterReposException
      {
        try
        {
          SnpSession sess =
            (SnpSession) SnpSession.getObjectByGlobalId(pSess.getGlobalId(), pWorkRepository,
              pMasterRepository, pSecurityToken);
          // Deletes the copy reloaded by global id through this template's connections.
          sess.delete();
        }
        catch (SQLException e)
        {
          throw new SQLWorkReposException(e);
        }
        catch (Exception e)
        {
          throw new SQLWorkReposException(new SQLException(e));
        }
        return null;
      }
    });
  }
  
  
  private SnpSession getSession(long sessId, DwgConnectConnection pWorkRepository,
      DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
    throws Exception
  {
    // Looks the session up by its SESS_NO key, passed as a numeric parameter.
    SnpSession sess = (SnpSession) SnpSession.getObjectByIdent(new SnpsParam[]{
      new SnpsParam(new DbInt(sessId, false), Types.NUMERIC, "SESS_NO")},
      pWorkRepository, pMasterRepository, pSecurityToken);
    return sess;
  }
  
  
  /**
   * Returns the design object the blueprint was created from, or null for a scenario blueprint.
   */
  private DwgObject getDesignObjectOfSb(SnpSb snpSb, DwgConnectConnection pWorkRepository, 
      DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
    throws Exception
  {
    // Only one source type is used: the first non-null id among package, KM, interface, mapping
    // and variable, checked in that order.
    DbInt objId = null;
    String srcObjTypeName = null;
    DwgObject designObj = null;
    // Callers that need a security object for a scenario blueprint look up the scenario itself
    // when this returns null.
    if (!SnpsStringTools.isEmptyOrBlank(snpSb.getScenName()))
    {
      // This is a scen/version/execution
      return null;
    }
    else if (!snpSb.getIPackage().isIsNull())
    {
      // source object is a package:
      objId = snpSb.getIPackage();
      // The type's identifier column name is used as the parameter name of the lookup.
      srcObjTypeName = SnpPackage.getIdentifierColumns();
      designObj = SnpPackage
          .getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC, srcObjTypeName)},
              pWorkRepository, pMasterRepository, pSecurityToken);
    }
    else if (!snpSb.getITrt().isIsNull())
    {
      // Source object is a KM:
      objId = snpSb.getITrt();
      srcObjTypeName = SnpTrt.getIdentifierColumns();
      designObj =
          SnpTrt.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
              srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
    }
    else if (!snpSb.getIPop().isIsNull())
    {
      // Source object is an interface:
      objId = snpSb.getIPop();
      srcObjTypeName = SnpPop.getIdentifierColumns();
      designObj =
          SnpPop.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
              srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
    }
    else if (!snpSb.getIMapping().isIsNull())
    {
      // Source object is a mapping:
      objId = snpSb.getIMapping();
      srcObjTypeName = SnpMapping.getIdentifierColumns();
      designObj =
          SnpMapping.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
              srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
    }
    else if (!snpSb.getIVar().isIsNull())
    {
      // Source object is a var:
      objId = snpSb.getIVar();
      srcObjTypeName = SnpVar.getIdentifierColumns();
      designObj =
          SnpVar.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
              srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
    }
    else
    {
      // A blueprint with no scenario name and no source id is rejected outright.
      throw new IllegalArgumentException("Unexpected source object type for SnpSb id="
        + snpSb.getSbNo());
    }
    
    return designObj;
  }
  
  /**
   * Verifies user security for specific design object execution methods.
   * 
   * @param dwgObject the design object
   * @param pSecurityConnection security connection
   * @param pRepositoryConnection repository connection
   * @param pSecurityToken security manager
   * @throws SecurityAccessException
   * @throws Exception 
   */
  private void checkSecurity(DwgObject dwgObject, DwgConnectConnection pSecurityConnection,
                             DwgConnectConnection pRepositoryConnection, DwgSecurityManager pSecurityToken)
          throws SecurityAccessException, Exception
  {
    // Supervisors always have permission
    Authentication authToken = pSecurityToken.getOdiInstance().getSecurityManager().getCurrentAuthentication();
    // A supervisor skips every method check below.
    if (authToken != null && authToken.isSupervisor()) return;
    
    // Scenarios are checked for both the "execute" and "executeOozie" methods; every other design
    // object type only for "executeOozie".
    boolean isScen = dwgObject instanceof SnpScen;
    SnpMethod executeMethod = null;
    if (isScen)
    {
      // For scen only: check security for "execute" method
      executeMethod = pSecurityToken.getMethodByObject(pRepositoryConnection, pSecurityConnection,
                                                       "execute",
                                                       dwgObject.getClass().getName(),
                                                       dwgObject.getGlobalId(),
                                                       dwgObject.getObjectIdentfiers());
    }
    
    // Check security for "executeOozie" where appropriate (all design object types)
    SnpMethod executeOozieMethod = pSecurityToken.getMethodByObject(pRepositoryConnection, pSecurityConnection,
                                                                    "executeOozie",
                                                                    dwgObject.getClass().getName(),
                                                                    dwgObject.getGlobalId(),
                                                                    dwgObject.getObjectIdentfiers());
 
    // Check for unauthorized permission
    for (SnpMethod method : Arrays.asList(executeMethod, executeOozieMethod))
    {
      // A null method is skipped, so a method with no entry does not block; only an explicit
      // unauthorized method throws.
      if (method != null && !method.isAuthorized())
      {
        AgentExceptionKey exKey = AgentExceptionKey.AGENT_USER_UNAUTHORIZED_ERROR;
        // The message names the user, the engine and a tag such as "OdiStartScen-" followed by the
        // method's Java name; non-scenario objects use "OdiStartSess-".
        throw new SecurityAccessException(
          ErrorMessageUtils.buildErrorMessage(
            exKey.getResourceBundleName(), exKey.key(),
            pSecurityToken.getUserName(),
            (isScen ? "OdiStartScen" : "OdiStartSess")
              + '-' + method.getIntJavaNameWithoutSecurity(),
            mOozieEngineHelper.getEngineName()));
      }
    }
  }

  
  /**
   * Returns the scenario with the given name and version; an empty or "-1" version means the
   * last version.
   */
  private SnpScen getScenario(String pScenName, String pScenVersion, DwgConnectConnection pWorkRepository,
                              DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
    throws Exception
  {
    // Example: version "-1" or a blank version is replaced by the latest version found for that
    // scenario name before the exact lookup.
    String scenVer = pScenVersion;
    if (SnpsStringTools.isEmptyOrBlank(scenVer) || "-1".equals(scenVer))
    {
      scenVer = SnpScen.getScenarioLastVersion(pScenName, pWorkRepository, pMasterRepository, pSecurityToken);
    }
    Vector<SnpScen> scens =
        SnpScen.getObjectLst(new SnpsParam[]{new SnpsParam(pScenName, Types.VARCHAR, "SCEN_NAME"),
                                             new SnpsParam(scenVer, Types.VARCHAR, "SCEN_VERSION")}, 
                             pWorkRepository, pMasterRepository, pSecurityToken, "SCEN_NAME = :SCEN_NAME and SCEN_VERSION = :SCEN_VERSION");

    // An unknown name and version pair fails with a RuntimeException, which the start paths wrap
    // into an InvocationException.
    if (scens.size() == 0)
    {
      throw new RuntimeException("Scenario not found");
    }

    // If several rows match, the first one returned is used.
    SnpScen scen = scens.get(0);
    return scen;
  }

  private SnpSb getOrCreateSb(SnpScen scen, DwgConnectConnection pWorkRepository,
      DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
    throws Exception
  {
    // The query exists only to hand the work connection to SessionBlueprintManager and is closed
    // in the finally block.
    SnpsQuery qry_work = null;
    try
    {
      qry_work = new SnpsQuery();
      qry_work.setDbConnection(pWorkRepository.getConnectConnection());
      // Auto-commit is forced on the underlying work connection, so anything the manager writes
      // while creating a blueprint is committed at once.
      if (!qry_work.getDbConnection().getAutoCommit())
      {
        qry_work.getDbConnection().setAutoCommit(true);
      }
      // Reuses an existing blueprint for the scenario when the manager has one, or creates one.
      SessionBlueprintManager sbMgr = SessionBlueprintManager.getInstance();

      // Get or create the session blueprint for this scenario:
      SnpSb snpSb =
        sbMgr.getSB(scen, qry_work, pWorkRepository, pMasterRepository, pSecurityToken);
      return snpSb;
    }
    finally
    {
      // ensure the query is always closed:
      if (qry_work != null)
      {
        try
        {
          // A failure to close is swallowed so that it cannot hide the result or an earlier
          // exception.
          qry_work.close();
        }
        catch (SQLException e)
        {
          // ignore
        }
      }
    }
  }

  /**
   * Exports the blueprint as sb.xml into the given directory.
   */
  private void generateSbXml(final File outdir, final SnpSb snpSb)
  {
    // Writes sb.xml into the local workflow directory before deployment, so the deployed workflow
    // carries the blueprint alongside workflow.xml.
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
    template.setUseAutoCommit(true);
    template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
          DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        throws SQLWorkReposException, SQLMasterReposException
      {
        // Kept outside the try so the finally block can clear it whether or not the export
        // succeeds.
        char[] masterKey = null;
        try
        {
          // make sure the sb object is in the correct underlying connections and security manager:
          SnpSb sb = (SnpSb) SnpSb.getObjectByGlobalId(snpSb.getGlobalId(), pWorkRepository, pMasterRepository, pSecurityToken);
          
          // Retrieve the current master key and include it in the sb file:
          masterKey = SnpsStringTools.snpsDecode_backward_support((CipherFactory
              .getOdiCipherParameters(mOdiInst).get("ENC_KEY")).toCharArray(), null);
          // The export is handed the master key read from the ENC_KEY cipher parameter, with UTF-8
          // used for both encoding arguments.
          sb.exportToXmlFile(new File(outdir, "sb.xml").getAbsolutePath(),
              true, true, "1.0", "UTF-8", "UTF-8", masterKey, false);
        }
        catch (Exception e)
        {
          throw new SQLWorkReposException(new SQLException(e));
        }
        finally
        {
          // Clears the key characters after use, including on failure.
          DwgObject.snpsCleanPasswordCharArray(masterKey);
        }
        return null;
      }
    });
  }

  /**
   * Returns the relative workflow location: the type directory as parent, the workflow name as
   * file name.
   */
  private File getWfFileSpec(final SnpSb snpSb)
  {
    // Builds the relative workflow location from the blueprint's source type and id, with no file
    // system access.
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
    template.setUseAutoCommit(true);
    File wfFileSpec = (File) template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public File doAction(DwgSecurityManager pSecurityToken,
          DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        throws SQLWorkReposException, SQLMasterReposException
      {
        String wfTypeDirPath = null;
        String srcObjTypeName = null;
        DbInt objId = null;
        DwgObject designObj = null;
        String srcObjName = null;
        DbInt deploySpecObjId = null;
        DwgObject deploySpecDesignObj = null;
        try
        {
          // The scenario name wins over any source id; otherwise the first non-null of package,
          // KM, interface, mapping and variable decides the directory name.
          if (!SnpsStringTools.isEmptyOrBlank(snpSb.getScenName()))
          {
            wfTypeDirPath = "SCEN"; // scenario
            objId = snpSb.getScenNo();
            srcObjTypeName = SnpScen.getIdentifierColumns();
            srcObjName = snpSb.getScenName();
          }
          else if (!snpSb.getIPackage().isIsNull())
          {
            wfTypeDirPath = "PACK"; // package
            objId = snpSb.getIPackage();
            srcObjTypeName = SnpPackage.getIdentifierColumns();
            designObj =
                SnpPackage.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
                    srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
          }
          else if (!snpSb.getITrt().isIsNull())
          {
            wfTypeDirPath = "PROC"; // KM
            objId = snpSb.getITrt();
            srcObjTypeName = SnpTrt.getIdentifierColumns();
            designObj =
                SnpTrt.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
                    srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
          }
          else if (!snpSb.getIPop().isIsNull())
          {
            wfTypeDirPath = "INT"; // interface
            objId = snpSb.getIPop();
            srcObjTypeName = SnpPop.getIdentifierColumns();
            designObj =
                SnpPop.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
                    srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
          }
          else if (!snpSb.getIMapping().isIsNull())
          {
            wfTypeDirPath = "MAP"; // mapping
            objId = snpSb.getIMapping();
            srcObjTypeName = SnpMapping.getIdentifierColumns();
            designObj =
                SnpMapping.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
                    srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
            // Also find the deploy spec of this blueprint:
            deploySpecObjId = snpSb.getIDeploySpec();
            deploySpecDesignObj =
              SnpDeploySpec.getObjectByIdent(new SnpsParam[]{new SnpsParam(deploySpecObjId, Types.NUMERIC,
                SnpDeploySpec.getIdentifierColumns())}, pWorkRepository, pMasterRepository, pSecurityToken);
          }
          else if (!snpSb.getIVar().isIsNull())
          {
            wfTypeDirPath = "VAR"; // variable
            objId = snpSb.getIVar();
            srcObjTypeName = SnpVar.getIdentifierColumns();
            designObj =
                SnpVar.getObjectByIdent(new SnpsParam[]{new SnpsParam(objId, Types.NUMERIC,
                    srcObjTypeName)}, pWorkRepository, pMasterRepository, pSecurityToken);
          }
          else
          {
            // Thrown inside the try; the catch below rethrows it unchanged rather than wrapping it
            // again.
            throw new IllegalArgumentException("Unexpected source object type for SnpSb id="
              + snpSb.getSbNo());
          }

          if (designObj == null)
          {
            if (srcObjName == null)
            {
              // No source object retrievable!
              srcObjName = srcObjTypeName;
            }
          }
          else
          {
            // design object is a variable, package, procedure/km, interface or mapping:
            srcObjName = designObj.getObjectInstanceName();
            if (deploySpecDesignObj != null
              && deploySpecDesignObj.getObjectInstanceName() != null)
            {
              // Include the deploy spec name onto the mapping name:
              srcObjName = srcObjName + "." + deploySpecDesignObj.getObjectInstanceName();
            }
          }
        }
        catch (SnpsInexistantObjectException e)
        {
          // The source object of the SB has been deleted (package / Interface / KM etc.):
          // use the object type as the name
          srcObjName = srcObjTypeName;
        }
        catch (Exception e)
        {
          // Other lookup failures are wrapped in IllegalArgumentException, which template.execute
          // lets through because it is unchecked.
          if (e instanceof IllegalArgumentException)
          {
            throw (IllegalArgumentException) e;
          }
          throw new IllegalArgumentException(e);
        }

        // The numeric id is used when there is one; if objId stayed null, the scenario version
        // text takes its place.
        String objIdStr = objId == null ? snpSb.getScenVersion() : String.valueOf(objId
            .getLongValue());

        // Example: a mapping blueprint with mapping id 42 gives the name MAP_42 and the relative
        // file MAP/MAP_42.
        String wfName = wfTypeDirPath + "_" + objIdStr;
        File wfFileSpec = new File(wfTypeDirPath, wfName);
        return wfFileSpec;
      }
    });
    return wfFileSpec;
  }

  
  private String generateAndDeployWorkflow(final SnpSb snpSb, String objName, 
      WorkflowGenerator.WF_GEN_DETAIL pWfGenDetailOverride)
    throws Exception
  {
    // Returns the blueprint's workflow path relative to the engine's workflow root, regenerating
    // and redeploying it only when either file is missing on HDFS.
    OdiHadoopServerHelper hadoopSvrHelper = mOozieEngineHelper.getHadoopServerHelper();
    String sep = "/";
    File wfFileSpec = getWfFileSpec(snpSb);
    String typeDirPath = wfFileSpec.getParent();
    String wfName = wfFileSpec.getName();

    StringBuilder wfSbPath = new StringBuilder();
    // Example: with type directory MAP, workflow name MAP_42 and blueprint number 7, the relative
    // path is MAP/MAP_42/sb_7.
    wfSbPath.append(typeDirPath)
            .append(sep)
            .append(wfName)
            .append(sep)
            .append("sb_")
            .append(snpSb.getSbNo().getLongValue());

    // The full path ends with a separator so that file names can be appended, such as
    // <root>/MAP/MAP_42/sb_7/workflow.xml.
    String fullWfPath = new StringBuilder().append(hadoopSvrHelper.getOdiOozieWorkflowsRoot())
                                            .append(sep)
                                            .append(wfSbPath)
                                            .append(sep)
                                            .toString();

    // If both workflow.xml and sb.xml already exist, nothing is regenerated, so later changes to
    // the generation detail do not affect an existing deployment.
    if (!(hadoopSvrHelper.exists(fullWfPath + "workflow.xml")
        && hadoopSvrHelper.exists(fullWfPath + "sb.xml")))
    {
      // only generate the workflow if it is not deployed yet:
      // First generate the workflow using the workflow generator:
      File tmpDir = File.createTempFile("odioozie-wf-", null);
      // create the dir with the temp filename
      tmpDir.delete();
      // createTempFile yields a unique name; the file is deleted and a directory is made under the
      // same name to hold the generated workflow.
      tmpDir.mkdirs();
      final File outdir = tmpDir;
      try
      {
        File localWfDir = new File(outdir, wfName);
        // Without an override the engine's generation detail is used as the upper limit and auto
        // detection is enabled; with an override that value is used and auto detection is off.
        boolean autoDetectWfDetail = pWfGenDetailOverride == null;
        WorkflowGenerator.WF_GEN_DETAIL maxWfGenDetail = 
          autoDetectWfDetail
          ? mOozieEngineHelper.getEngineWfGenDetailProp()
          : pWfGenDetailOverride;
        // Generation must come before generateSbXml and the redeploy, since both write to or read
        // from localWfDir.
        new WorkflowGenerator().generateOozieWorkflow(
          snpSb.getSbNo().getLongValue(), mOdiInst, objName, 
          localWfDir, autoDetectWfDetail, maxWfGenDetail);

        // Generate the blueprint ODI xml & add it to the wfdir structure:
        generateSbXml(localWfDir, snpSb);
        
        // Now deploy the workflow to HDFS:
        hadoopSvrHelper.redeployWorkflow(wfSbPath.toString(), localWfDir.getAbsolutePath(), objName);
      }
      finally
      {
        // delete the temp directory we used to store the local workflow:
        OdiHadoopServerHelper.deleteRecursive(outdir);
      }
    }
    // Returned in both branches, so callers always get the relative path whether or not it was
    // freshly deployed.
    return wfSbPath.toString();
  }

  /**
   * Returns the given context code, or the code of the default context if it is empty.
   */
  private String getExecContextCode(final String pContextCode)
  {
    // Resolves the context actually applied, which is then used for the workflow properties and
    // the new session row.
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
    template.setUseAutoCommit(true);
    String contextCode = (String) template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public String doAction(DwgSecurityManager pSecurityToken,
          DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        throws SQLWorkReposException, SQLMasterReposException
      {
        try
        {
          String contextCode = pContextCode;
          // Example: a null or blank code is replaced by the repository's default context code;
          // any other value is returned as given without a lookup.
          if (SnpsStringTools.isEmptyOrBlank(contextCode))
          {
            // contextCode is mandatory
            // Find the default context to apply:
            SnpContext context =
                SnpContext
                    .getDefaultContext(pWorkRepository, pMasterRepository, pSecurityToken);
            contextCode = context.getContextCode();
          }
          return contextCode;
        }
        catch (Exception e)
        {
          throw new SQLWorkReposException(new SQLException(e));
        }
      }
    });
    return contextCode;
  }

  /**
   * Create a session entry in the work repository.
   * 
   * @param snpSb
   * @param pKeywords
   * @param pContextCode
   * @param pSessIndLogMethod
   * @param pStepIndLogMethod
   * @param pLogLevel
   * @param pSessionName
   * @param pParentSessNo
   * @param pVariables
   * @return the created session
   */
  private SnpSession createSession(SnpSb snpSb, final String pKeywords, final String pContextCode,
      final IRuntimeEngineInvoker.IndLogMethod pSessIndLogMethod,
      final IRuntimeEngineInvoker.IndLogMethod pStepIndLogMethod, final Integer pLogLevel,
      final String pSessionName, final Long pParentSessNo, final StartupParams pVariables)
  {
    // Insert a session entry in the ODI run-time audit tables:
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
    // The session row is written and committed in its own template before the workflow is started.
    template.setUseAutoCommit(true);
    SnpSession sess = (SnpSession) template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public SnpSession doAction(DwgSecurityManager pSecurityToken,
          DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        throws SQLWorkReposException, SQLMasterReposException
      {
        // The session starts in status W with the engine name as agent; pLogLevel is passed as
        // received, so it may be null, and the variables are encoded by getVariableList.
        SnpSession sess =
            ReposAuditLoader.createSession(pSecurityToken, pMasterRepository, pWorkRepository,
                snpSb.getSbNo(), snpSb.getScenName(), snpSb.getScenVersion(), pSessionName,
                pContextCode, mOozieEngineHelper.getEngineName(),
                pKeywords, pLogLevel, pSessIndLogMethod == null ? null
                    : pSessIndLogMethod.toString(), pStepIndLogMethod == null ? null
                    : pStepIndLogMethod.toString(), pParentSessNo, "W",
                null, getVariableList(pVariables));
        return sess;
      }
    });
    return sess;
  }

  /**
   * Generates and deploys the workflow of the given blueprint if needed, then runs it on oozie
   * for the given session. In dryrun deploy mode the session is deleted afterwards.
   * 
   * @return the execution info of the session, or null in dryrun deploy mode
   */
  private ExecutionInfo invokeStartBlueprintAsOozieWorkflow(boolean isDryrunDeployMode, SnpSb pSb, 
      final SnpSession pSess, final StartupParams pVariables,
      final String pKeywords, final String pContextCode,
      final IRuntimeEngineInvoker.IndLogMethod pSessIndLogMethod,
      final IRuntimeEngineInvoker.IndLogMethod pStepIndLogMethod, final Integer pLogLevel,
      final String pDesignObjectName, final String pWorkRepName, final Properties pInvocationProperties,
      final Long pParentSessNo,  
      DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
    throws InvocationException
  {
    // Resolved first so permissions are checked before any workflow is generated, deployed or
    // started.
    DwgObject designObj;
    try
    {
      designObj = getDesignObjectOfSb(pSb, pWorkRepository, pMasterRepository, pSecurityToken);
      // A null result means the blueprint belongs to a scenario, whose own object is then used for
      // the security check.
      if (designObj == null)
      {
        // A scenario blueprint has no design object: use the scenario itself.
        designObj = getScenario(pSb.getScenName(), pSb.getScenVersion(),
          pWorkRepository, pMasterRepository, pSecurityToken);
      }
      // A failed check throws and is reported below as an OdiStartSess InvocationException.
      checkSecurity(designObj, designObj.getSecurityConnection(),
                              designObj.getRepositoryConnection(), designObj.getSecurityToken());
      
      // use the design object's name unless a name is given:
      String designObjName = pDesignObjectName;
      // invokeStartSession passes null, so the design object's instance name becomes the
      // workflow's object name.
      if (designObjName == null)
      {
        designObjName = designObj.getObjectInstanceName();
      }
      
      WorkflowGenerator.WF_GEN_DETAIL wfGenDetailOverride = null;
      if (pInvocationProperties != null)
      {
        // An unrecognised value makes valueOf fail, and the start is reported through the catch
        // below.
        String genDetail = pInvocationProperties.getProperty(INV_PROP_WF_GEN_DETAIL_OVERRIDE_KEY);
        wfGenDetailOverride =
          genDetail != null
          ? WorkflowGenerator.WF_GEN_DETAIL.valueOf(genDetail)
          : null;
      }
      // Deploys only when the workflow is missing on HDFS, then returns the relative path used to
      // submit it.
      String wfPath = 
        generateAndDeployWorkflow(pSb, designObjName, wfGenDetailOverride);
      
      // return the context that is actually applied:
      String contextCode = getExecContextCode(pContextCode);
      
      int loglevel = pLogLevel == null
                     ? 5 // default log level
                     : pLogLevel;

      if (isDryrunDeployMode)
      {
        // Dryrun submits the workflow but records nothing on the session; the finally block then
        // deletes the session.
        String wfId = runWorkflow(isDryrunDeployMode, wfPath, pVariables, contextCode, loglevel);

        AgentLogger.finer("Oozie workflow dryrun deploy result: " + wfId);
        return null;
      }
      else
      {
        // In a real run the existing session is kept and tied to the new workflow id.
        String wfId = runWorkflow(isDryrunDeployMode, wfPath, pVariables, contextCode, loglevel);

        // Mark the session as running on oozie (session type Z):
        updateSession(pSess, wfId);
        
        // The info is built from pSess as passed in, not from the row just updated by
        // updateSession.
        return createExecInfoFromSess(pSess);
      }
    }
    catch (Exception e)
    {
      throw new InvocationException("OdiStartSess", 0, mOozieEngineHelper.getEngineUrl() + " : "
          + e.toString(), e);
    }
    finally
    {
      // Runs on success and on failure alike; a failed delete is only logged at FINE, so it never
      // replaces the method's result or exception.
      if (isDryrunDeployMode)
      {
        try
        {
          deleteSession(pSess);
        }
        catch (Exception e)
        {
          AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(e), e);
        }
      }
    }
  }

  /**
   * Generates and deploys the workflow of the given scenario if needed, then creates a session
   * and runs the workflow on oozie.
   * 
   * @return the execution info of the new session, or null in dryrun deploy mode
   */
  private ExecutionInfo invokeStartScenarioAsOozieWorkflow(boolean isDryrunDeployMode, String pScenName, String pScenVersion,
      StartupParams pVariables,
      final String pKeywords, final String pContextCode,
      final IRuntimeEngineInvoker.IndLogMethod pSessIndLogMethod,
      final IRuntimeEngineInvoker.IndLogMethod pStepIndLogMethod,
      final Integer pLogLevel,
      final String pSessionName,  final String pWorkRepName, final Properties pInvocationProperties,
      final Long pParentSessNo,
      DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
    throws InvocationException
  {
    try
    {
      // The scenario must exist and pass the security check before a blueprint is fetched or
      // created.
      SnpScen scen = getScenario(pScenName, pScenVersion, pWorkRepository, pMasterRepository, pSecurityToken);
      checkSecurity(scen, scen.getSecurityConnection(),
                          scen.getRepositoryConnection(), scen.getSecurityToken());
      
      // ensure that there is a session blueprint available to utilise - or create one:
      SnpSb snpSb = getOrCreateSb(scen, pWorkRepository, pMasterRepository, pSecurityToken);

      // The same override handling as in the blueprint path; an unrecognised value fails the
      // start.
      WorkflowGenerator.WF_GEN_DETAIL wfGenDetailOverride = null;
      if (pInvocationProperties != null)
      {
        String genDetail = pInvocationProperties.getProperty(INV_PROP_WF_GEN_DETAIL_OVERRIDE_KEY);
        wfGenDetailOverride =
          genDetail != null
          ? WorkflowGenerator.WF_GEN_DETAIL.valueOf(genDetail)
          : null;
      }
      // The workflow's object name is the scenario name and version joined by an underscore, e.g.
      // LOAD and 001 give LOAD_001.
      String wfPath = 
        generateAndDeployWorkflow(snpSb, scen.getScenName() + "_" + scen.getScenVersion(), wfGenDetailOverride);
      
      // return the context that is actually applied:
      String contextCode = getExecContextCode(pContextCode);
      
      int loglevel = pLogLevel == null
                     ? 5 // default log level
                     : pLogLevel;

      // Dryrun deploys and submits the workflow but creates no session row, so there is nothing to
      // clean up afterwards.
      if (isDryrunDeployMode)
      {
        String wfId = runWorkflow(isDryrunDeployMode, wfPath, pVariables, contextCode, loglevel);

        AgentLogger.finer("Oozie workflow dryrun deploy result: " + wfId);
        return null;
      }
      else
      {
        // create a session in the work repository:
        SnpSession sess = createSession(snpSb, pKeywords, contextCode, pSessIndLogMethod,
            pStepIndLogMethod, pLogLevel, pSessionName, pParentSessNo, pVariables);

        // The session row already exists in status W when the workflow starts; updateSession then
        // records the workflow id and the Oozie session type on it.
        String wfId = runWorkflow(isDryrunDeployMode, wfPath, pVariables, contextCode, loglevel);

        // Mark the session as running on oozie (session type Z):
        updateSession(sess, wfId);

        // The returned info reflects the session as created, before updateSession's changes.
        return createExecInfoFromSess(sess);
      }
    }
    catch (Exception e)
    {
      // All failures, including security and scenario lookup errors, are tagged OdiStartScen with
      // the engine URL.
      throw new InvocationException("OdiStartScen", 0, mOozieEngineHelper.getEngineUrl() + " : "
          + e.toString(), e);
    }
  }



  /**
   * Encodes the variables, with their "Ext." prefix stripped, for the session.
   * 
   * @return - the encoded variable list
   *         -   a null return value means that there are no variables for this session
   */
  private String getVariableList(StartupParams pVariables)
  {
    // Each entry is a pair of name and value in the order getQNames returns them.
    Vector<String[]> varList = new Vector<String[]>();
    if (pVariables != null)
    {
      // encode the variable list to string array list:
      String[] vars = pVariables.getQNames();
      // An empty name array still reaches the encoder, so only a null pVariables yields null.
      for (int i = 0; i < vars.length; i++)
      {
        String varName = vars[i];
        String varValue = pVariables.getQNameValue(varName);
        
        // add new entry value:
        varList.add(new String[]{varName.substring("Ext.".length()), varValue});
      }
      // The prefix is removed by length alone, so a name such as Ext.MYVAR is stored as MYVAR.
      return VariablesEncoder.encode(varList);
    }
    else
    {
      // A null list tells ReposAuditLoader.createSession that the session has no variables.
      return null;
    }
  }
}
