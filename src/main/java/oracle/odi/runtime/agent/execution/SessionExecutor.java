package oracle.odi.runtime.agent.execution;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.res.SnpResObject;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringTools;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import oracle.odi.agent.debugfwk.DebugSessionObserver;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.security.Authentication;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.AuthenticationUser;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.event.ExecutionEventDispatcher;
import oracle.odi.runtime.agent.execution.interpreter.SessionScriptingManager;
import oracle.odi.runtime.agent.execution.interpreter.SessionTaskCodeInterpreter;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.ISessAgentTask;

public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator
{

  /**
   * Snapshot of a failure. A failed task is recorded only when built from a task; the
   * message-based constructor leaves it null.
   */
  private static class FailureInfo
  {
    private String errorMessage;
    private String returnCode;
    Throwable      exception;
    private String taskName;
    private AbstractSessionTask failedTask;


    /**
     * Built without a task, so getFailedTaskNode returns null for this instance.
     */
    public FailureInfo(String pErrorMessage, String pReturnCode, Throwable pException, String pTaskName)
    {
      this(pErrorMessage, pReturnCode, pException);
      taskName = pTaskName;
    }

    /**
     * Values are read from the task once, here. Later changes to the task do not show up in this
     * object.
     */
    public FailureInfo(AbstractSessionTask pTask)
    {
      this(pTask.getErrorMessage(), pTask.getReturnCode(),
          pTask.getFailureException());
      taskName = pTask.getTaskNode().toString();
      failedTask = pTask;
    }

    private FailureInfo(String pErrorMessage, String pReturnCode, Throwable pException)
    {
      errorMessage = pErrorMessage;
      returnCode = pReturnCode;
      exception = pException;
    }

    public String getErrorMessage()
    {
      return errorMessage;
    }

    public String getReturnCode()
    {
      return returnCode;
    }

    public Throwable getFailureException()
    {
      return exception;
    }

    public String getTaskName()
    {
      return taskName;
    }

    public ITaskNode getFailedTaskNode()
    {
      // Null whenever this was built from a message and not from a task.
      return failedTask != null ? failedTask.getTaskNode() : null;
    }
  }

  /**
   * Links a session task to its log entry and the throwable it raised. It is an inner class, so
   * each instance holds its SessionExecutor.
   */
  class ErroredTask
  {
    private SnpSessTask    m_Task;
    private SnpSessTaskLog m_TaskLog;
    private Throwable      m_Throw;

    public ErroredTask(SnpSessTask pTask, SnpSessTaskLog pTaskLog, Throwable pThrow)
    {
      m_Task = pTask;
      m_TaskLog = pTaskLog;
      m_Throw = pThrow;
    }

    @Override
    public String toString()
    {
      // Produces "<scenario task number> : <throwable>". This throws NullPointerException if the
      // task log or its scenario task number is null.
      return m_TaskLog.getScenTaskNo().getLongValue() + " : " + m_Throw;
    }
  }

  /**
   * Session status waiting value
   */
  public static final String                       SESS_STATUS_WAITING         = "W";

  /**
   * Session status error value
   */
  public static final String                       SESS_STATUS_ERROR           = "E";

  /**
   * Session status running value
   */
  public static final String                       SESS_STATUS_RUNNING         = "R";

  /**
   * Session status done value
   */
  public static final String                       SESS_STATUS_DONE            = "D";

  /**
   * Session status warning value
   */
  public static final String                       SESS_STATUS_WARNING         = "M";

  /**
   * Session status queued value
   */
  public static final String                       SESS_STATUS_QUEUED          = "Q";

  protected static final String                   DOMAIN_MESSAGES_BUNDLE_NAME = "oracle/odi/domain/resources/messages";

  //Resource bundle
  static private ResourceBundle resobject = ResourceBundle.getBundle("com/torrorix/res/object");

  //exception constants
  protected static final String                   MSG_UNKN_VARPARAM                       = ErrorMessageUtils.buildErrorMessage(
                                                                                              DOMAIN_MESSAGES_BUNDLE_NAME, Locale.getDefault(),
                                                                                              "La_variable_sp00e9cifi00e9e_en_p"                          );
  /**
   * This reads resobject, which is declared above and so is already initialised. A missing key
   * throws MissingResourceException while the class is being initialised.
   */
  protected static final String                   SNPS_WARNING_ERROR_REPORTED_IN_ERROR_TABLE = resobject.getString("SnpSession.Error_reported_in_error_table");

  protected static final String                   KILL_SESS_NORMAL_RC                 = AgentExceptionKey.TASK_STOP_NORMAL_ERROR.getStringErrorCode();
  protected static final String                   KILL_SESS_IMMEDIATE_RC              = AgentExceptionKey.TASK_STOP_IMMEDIATE_ERROR.getStringErrorCode();
  protected static final String                   KILL_SESS_ABORT_RC                  = AgentExceptionKey.TASK_STOP_ABORT_ERROR.getStringErrorCode();

  protected static final String                   NON_SQL_ERRCODE                         = "7000";

  /**
   * The value -1 and Integer.MAX_VALUE (2147483647, widened to long, not Long.MAX_VALUE) sit at
   * the two ends of the int range.
   */
  public static final long                        ON_CONNECT_SESS_STEP_ID  = -1L;
  public static final long                        ON_DISCONNECT_SESS_STEP_ID = Integer.MAX_VALUE;
  private static final String ON_CONNECT_STEP_NAME = SnpResObject.getString("SnpSession.ON_CONNECT_STEP_NAME");
  private static final String ON_DISCONNECT_STEP_NAME = SnpResObject.getString("SnpSession.ON_DISCONNECT_STEP_NAME");

  /**
   * This is the object responsible executing the session. It manages the
   * execution steps, starts and ends it.
   */
  private SessionRun                     sessRun;

  private SnpSession                               session;

  private SessionBluePrint                        sb;

  private ISessionInformation                                          sessInfo;

  private IOdiJobSession                          mJobSession;

  private IAgentDebugService                                          debugService;

  private boolean                                 mLastExecutionRestarted;

  private SessionStep                                  curSessStep;

  private ThreadLocal<DwgConnectConnection>       RepositoryConnection = new ThreadLocal<DwgConnectConnection>();

  private long                                    dmsExecStartTime     = 0L;

  boolean                                         sessionEnd;

  private ReentrantLock                           sessionCompletionLock = new ReentrantLock();

  /**
   * Awaiting or signalling this condition requires holding sessionCompletionLock, not execLock.
   */
  private Condition                            sessionTerminated = sessionCompletionLock.newCondition();

  private ReentrantLock                           execLock = new ReentrantLock();
  
  private DebugSessionObserver                    sessionDebugObserver;

  private long                                    TimeStart;

  private long                                    sessionCreationTime;

  private boolean                                 isCurrentWorkRepTimeOffsetCalculated;

  private long                                    mCurrentWorkRepTimeOffset ;

  private int                                     nbRetry;

  /**
   * Security connection of the current thread
   */
  private ThreadLocal<DwgConnectConnection>                           SecurityConnection = new ThreadLocal<DwgConnectConnection>();

  private SnpsSortedVector<SnpVarSess>            VarLst;

  /* Contains variable's values passed on session  */
  private Vector<String[]>                        varValuesPassedOnRequest;

  /* Indicate whether session's restart will keep session's params */
  private boolean                                 mRestartKeepSessionParams = true;

  /* Indicate whether restart will re-execute all tasks in failed step */
  private boolean                                 mRestartAllTasksInFailedStep = false;

  /**
   * Insertion order is kept. Keys are lists, compared by their elements, so changing a key's
   * contents after put makes it unreachable.
   */
  private Map<List<Object>, SnpConnect>           connectionMap        = new LinkedHashMap<List<Object>, SnpConnect>();

  private IDwgConnectConnectionCreator            mDwgConnectConnectionCreator;

  /**
   * This instance is the dispatcher of all the events
   */
  private ExecutionEventDispatcher                mStepExecEventDispatcher;
  
  /**
   * Volatile, so a context set by one thread is seen by others without holding a lock.
   */
  private volatile SessionContext mSessionContext;
  
  private long                                    stepExecutionOrder   = 0L;
  
  private String                                  mrepoTimestamp;

  private SessionStep  lastStep;

  private AuthenticationUser                      currentAuthenticationUser;

  private boolean                                 misRetrievedLpParamStepIndLogMethod;

  private String                                  mLpParamStepIndLogMethod;

  private Map<DbInt, DbInt>                       mSessStepRunCountMap;

  private Set<Thread>                             mSessionExecutionThreads = new HashSet<Thread>();

  private boolean                                 mDebuggable;

  private boolean                                 mSuspendFirstStep;

  private boolean                                 mDebugDescendants;

  private boolean                                 mBreakOnError;

  private FailureInfo                             firstFailure;

  private Stack<SessionStep>          m_CleanUpSteps = null;

  private ExecutionInfo                             mExecInfo                  = null;

  private ArrayList<ErroredTask>       mCleanUpErroredTasks = null;

  private SessionConnectionPool                   sessConnPool;

  private SessionTaskCodeInterpreter              sessTaskCodeInterpretor;

  private SessionScriptingManager                 sessScriptingManager;

  private SnpSessStep              onConnectSessStep;
  private SnpSessStep onDisconnectSessStep;
  
  private Vector<SnpSeqSess>             seqLst;

  private AgentTask mAgentTask;
  
  private volatile Authentication                 mSessAuthentication        = null;
  
  private String mAgentId;
  private String mEntityId;

  private ISessionInstrumenter                    sessionInstrumenter ;
  private String                                  keywordsForInstrumentation;
  
  private boolean mIsTaskExecMode = false;
  
  private boolean mUseUniqueTemporaryObjectNames = false;
  
  /**
   * The agent and entity ids always get a value here. A failed lookup falls back to a name or the
   * session number and is logged at FINE, so construction does not fail on it.
   */
  public SessionExecutor(AgentTask pTask) throws Exception
  {
    this(pTask.getDebuggableService(), pTask.getSessTotreat(), pTask.getEffectiveVariablesList(),
        pTask.getSessTotreat().getSessionInformation(), pTask.getHelper().isRestartSession());
    // Set before the creator below, which reads the OdiInstance from this task.
    mAgentTask = pTask;
    SnpAgent agent = pTask.getFrontalAgent();
    if(null != agent)
    {
      mAgentId = agent.getObjectInstanceIdentifier().toString();
    }
    else
    {
      // No frontal agent, so the agent is looked up by the session's agent name. If the lookup
      // fails, mAgentId holds that name instead of an object id.
      try {
        agent = SnpAgent.getAgentByName(this.session.getAgentName(),
          getRepositoryConnection(), getSecurityConnection(),
          getSecurityToken());
        mAgentId = agent.getObjectInstanceIdentifier().toString();
      }
      catch (Exception e)
      {
        mAgentId = this.session.getAgentName();
        AgentLogger.log(Level.FINE, "Cannot get the ID for Agent:"+mAgentId, e);
      }
    }
    String scenarioName = this.getScenName();
    
    // A session without a scenario name uses its session number as entity id. The same fallback
    // applies when the scenario lookup throws.
    if(SnpsStringTools.isEmpty(scenarioName))
    {
      mEntityId = this.getSessNo().toString();
    }
    else
    {
      try
      {
        SnpScen snpScen = SnpScen.getScenarionByCodeAndVersion(scenarioName,
          this.getScenVersion(), getRepositoryConnection(),
          getSecurityConnection(), getSecurityToken());
        mEntityId = snpScen.getObjectInstanceIdentifier().toString();
      }
      catch (Exception e)
      {
        mEntityId = this.getSessNo().toString();
        AgentLogger.log(Level.FINE, "Cannot get the ID for Scenario:"+scenarioName+", using Session no. as entityId:"+mEntityId, e);
      }
    }
    
    mJobSession = pTask.getOdiJobSession();
    // Wall-clock milliseconds taken once the lookups above have finished, not when the constructor
    // was entered.
    sessionCreationTime = System.currentTimeMillis();

    // Only ISessAgentTask carries restart options. Other tasks keep the defaults: session params
    // are kept, and only failed tasks in the failed step are re-run.
    if(pTask instanceof ISessAgentTask)
    {
      setRestartKeepSessionParams(((ISessAgentTask)pTask).isKeepSessParams());
      setRestartAllTasksInFailedStep(((ISessAgentTask)pTask).isRestartAllTasksInFailedStep());
    }
    
    mDwgConnectConnectionCreator = new DwgConnectConnectionCreatorImpl(mAgentTask
        .getOdiInstance());
    
    mUseUniqueTemporaryObjectNames = getUseUniqueTemporaryObectNames();
    
    setDebuggable( pTask.isDebuggable());
    setSuspendFirstStep( pTask.isSuspendFirstStep() );
    setDebugDescendants( pTask.isDebugDescendants() );
    setBreakOnError( pTask.isBreakOnError() );
  }

  /**
   * All field setup shared by the AgentTask constructors lives here. It must run first: it binds
   * the repository and security connections that the agent and scenario lookups use. The asserts
   * only fire when assertions are enabled.
   */
  private SessionExecutor(IAgentDebugService     debugService, final SnpSession snpSession, Vector<String[]> varValuesPassedOnRequest,
                           ISessionInformation sessInfo, boolean restarted) throws Exception
  {
    assert snpSession != null;
    assert sessInfo != null;
    this.sessInfo = sessInfo;
    this.debugService = debugService;
    this.session = snpSession;

    this.mLastExecutionRestarted = restarted;
    // The blue print is built and attached to the session only on this branch. Otherwise sb stays
    // null unless a public constructor assigns it.
    if(!isOozieExecution())
    {
      this.sb = SessionBluePrint.buildSB(this.session, restarted);
      this.session.setSb(this.sb.getSnpSb());
    }

    // When no values are passed, the field stays null rather than becoming an empty vector.
    if (varValuesPassedOnRequest != null)
    {
      this.varValuesPassedOnRequest = varValuesPassedOnRequest;
    }

    sessTaskCodeInterpretor = new SessionTaskCodeInterpreter(this);
    sessScriptingManager = new SessionScriptingManager(this);

    // These are ThreadLocals, so only the constructing thread sees the connections. Any other
    // thread reads null until it sets its own.
    RepositoryConnection.set(this.session.getRepositoryConnection());
    SecurityConnection.set(this.session.getSecurityConnection());

    // The pool takes the scripting manager, so it must be built after it. The interpreter and
    // scripting manager receive this before construction has finished.
    sessConnPool = new SessionConnectionPool(sessScriptingManager);
    sessRun = new SessionRun();
  }

  /**
   * Instantiates the SessionExecutor while reusing the given blue print.
   * 
   * @param pTask The task holding the session to execute
   * @param pSessBP The blue print to reuse
   * @throws Exception
   */
  public SessionExecutor(AgentTask pTask, SessionBluePrint pSessBP) throws Exception
  {
    // The whole chain runs first, including buildSB. This then replaces the field with the given
    // blue print.
    this(pTask);
    sb = pSessBP;
  }
  
  /**
   * Task execution mode bypasses the shared constructor. No agent task, agent or entity id, job
   * session or connection creator is set, and the restart flags keep their defaults.
   */
  public SessionExecutor(final SnpSession snpSession, final SessionBluePrint pSessBP, Vector<String[]> varValuesPassedOnRequest) throws Exception
  {
    assert snpSession != null;
    this.mIsTaskExecMode = true;
    this.session = snpSession;
    this.sb = pSessBP;
    // A fresh bean is used, since no AgentTask supplies session information in this mode.
    this.sessInfo = new SessionInformationBean();
    this.debugService = null;
    mLastExecutionRestarted = false;
    this.mDebuggable = false;
    this.mDebugDescendants = false;

    if (varValuesPassedOnRequest != null)
    {
      this.varValuesPassedOnRequest = varValuesPassedOnRequest;
    }

    sessTaskCodeInterpretor = new SessionTaskCodeInterpreter(this);
    sessScriptingManager = new SessionScriptingManager(this);

    RepositoryConnection.set(this.session.getRepositoryConnection());
    SecurityConnection.set(this.session.getSecurityConnection());

    sessConnPool = new SessionConnectionPool(sessScriptingManager);
    sessRun = new SessionRun();
  }
  
}
