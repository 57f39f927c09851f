package oracle.odi.runtime.agent.execution;
import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.UniqueNameManager;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpScriptingInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpTaskNameCodeInterpretor;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.dwg.snpreference.SnpReference;
import com.torrorix.graphical.userparam.SnpsUserParam;
import com.torrorix.graphical.userparam.SnpsUserParamList;
import com.torrorix.res.SnpResObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringTools;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import oracle.odi.agent.debugfwk.DebugSessionObserver;
import oracle.odi.agent.debugfwk.ISessionExecutionCallback;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.datasource.dwgobject.support.OnConnectOnDisconnectCommand;
import oracle.odi.core.datasource.dwgobject.support.OnDisconnectCommandException;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.dms.DMSSensorManager;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.query.ISequence;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputSequences;
import oracle.odi.query.InputVariables;
import oracle.odi.query.SequenceDwgBridgeImpl;
import oracle.odi.query.SubstitutionHelper;
import oracle.odi.query.VariableDwgBridgeImpl;
import oracle.odi.query.VariableValueGetter;
import oracle.odi.runtime.OdiRuntimeUtil;
import oracle.odi.runtime.agent.AuthenticationUser;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.SessionConnectionPool.ConnectionContext;
import oracle.odi.runtime.agent.execution.connection.DataServerConnectionProviderImpl;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.event.ExecutionEventDispatcher;
import oracle.odi.runtime.agent.execution.event.IStepEventCallback;
import oracle.odi.runtime.agent.execution.event.ITaskEventCallback;
import oracle.odi.runtime.agent.execution.event.SequenceTracker;
import oracle.odi.runtime.agent.execution.event.VariableTracker;
import oracle.odi.runtime.agent.execution.interpreter.SessionScriptingManager;
import oracle.odi.runtime.agent.execution.interpreter.SessionTaskCodeInterpreter;
import oracle.odi.runtime.agent.execution.job.IOdiJobEntry;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.execution.job.OdiJob;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.impl.RepositoryDownException;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;
import oracle.odi.runtime.agent.processor.task.ISessAgentTask;
import oracle.odi.runtime.agent.utils.AgentExceptionUtils;
import oracle.odi.runtime.agent.utils.JITConnectionSwitchThreadLocal;
import org.springframework.util.Assert;

/**
 * Executes one SnpSession and serves as its context. The repository and security connections are
 * held per thread, while the debug, restart, variable and connection state is shared by every
 * thread that uses this instance.
 *
 * Drives the execution of one session. Each path of serial execution runs in its own SerialTrain,
 * and the trains share the fields below.
 *
 * Runs one session and tracks its progress in the work repository. Failures are recorded on the
 * SnpSession as a return code, a full error message, an error status and a failure exception.
 * Callers can block in awaitTermination until sessionEnd is set.
 */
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
   *
   * This class holds a task that has failed, together with its log and the error.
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
  /**
   *  Message used when a variable passed as parameter is unknown.
   */
  protected static final String                   MSG_UNKN_VARPARAM                       = ErrorMessageUtils.buildErrorMessage(
                                                                                              DOMAIN_MESSAGES_BUNDLE_NAME, Locale.getDefault(),
                                                                                              "La_variable_sp00e9cifi00e9e_en_p"                          );
  /**
   * This reads resobject, which is declared above and so is already initialised. A missing key
   * throws MissingResourceException while the class is being initialised.
   *
   * Stored as the session message when a successful session has error-table records.
   */
  protected static final String                   SNPS_WARNING_ERROR_REPORTED_IN_ERROR_TABLE = resobject.getString("SnpSession.Error_reported_in_error_table");

  /**
   * The normal end code
   */
  protected static final String                   KILL_SESS_NORMAL_RC                 = AgentExceptionKey.TASK_STOP_NORMAL_ERROR.getStringErrorCode();

  /**
   * The immediate end code
   */
  protected static final String                   KILL_SESS_IMMEDIATE_RC              = AgentExceptionKey.TASK_STOP_IMMEDIATE_ERROR.getStringErrorCode();

  /**
   * The abort end code
   */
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

  /**
   * The session which is executed
   *
   * The session that this instance is executing.
   */
  private SnpSession                               session;

  // This is the session blue print.
  /**
   * The blue print of the session to execute
   */
  private SessionBluePrint                        sb;

  // This is the agent's session information.
  /**
   * The information of the current sessions running on this agent
   */
  private ISessionInformation                                          sessInfo;

  // This is the current job's session (if applicable).
  private IOdiJobSession                          mJobSession;

  private IAgentDebugService                                          debugService;

  /**
   * To indicate if the last execution was restarted
   */
  private boolean                                 mLastExecutionRestarted;

  private SessionStep                                  curSessStep;

  /** The repository connection (per thread). **/
  private ThreadLocal<DwgConnectConnection>       RepositoryConnection = new ThreadLocal<DwgConnectConnection>();

  /**
   * Stays 0 when the session runs in clean-up mode, since the sensor is never started then.
   *
   * Zero until execution timing starts; -1 once the execution timer has been stopped in
   * closeSession.
   */
  private long                                    dmsExecStartTime     = 0L;

  /**
   * Read by awaitTermination only while holding sessionCompletionLock.
   */
  boolean                                         sessionEnd;

  /**
   * Session completion lock used while waiting for the session to complete
   */
  private ReentrantLock                           sessionCompletionLock = new ReentrantLock();

  /**
   * Awaiting or signalling this condition requires holding sessionCompletionLock, not execLock.
   *
   * Session termination condition
   */
  private Condition                            sessionTerminated = sessionCompletionLock.newCondition();

  /**
   * Session execution lock
   */
  private ReentrantLock                           execLock = new ReentrantLock();
  
  private DebugSessionObserver                    sessionDebugObserver;

  /** Execution start time */
  private long                                    TimeStart;

  // This is the time when the session was created/started
  private long                                    sessionCreationTime;

  /**
   * Stays false until the first call to getCurrentWorkRepTime computes the offset.
   */
  private boolean                                 isCurrentWorkRepTimeOffsetCalculated;

  /**
   * Repository clock minus local clock, in milliseconds. It is added to the local time to
   * estimate the repository time.
   */
  private long                                    mCurrentWorkRepTimeOffset ;

  // number of retries
  private int                                     nbRetry;

  // The security connection is thread specific
  /**
   * Security connection of the current thread
   */
  private ThreadLocal<DwgConnectConnection>                           SecurityConnection = new ThreadLocal<DwgConnectConnection>();

  /**
   * Current session variables configuration information
   *
   * May be null, in which case updateSessVar leaves the session's variable string untouched.
   */
  private SnpsSortedVector<SnpVarSess>            VarLst;

  /* Contains variable's values passed on session  */
  /**
   * Each entry is a pair {variable name, value}; null when no values were passed.
   */
  private Vector<String[]>                        varValuesPassedOnRequest;

  //a boolean represents whether the session parameters are kept on restart
  /* Indicate whether session's restart will keep session's params */
  private boolean                                 mRestartKeepSessionParams = true;

  //a boolean represents that the whole step should be restarted in the current session
  /* Indicate whether restart will re-execute all tasks in failed step */
  private boolean                                 mRestartAllTasksInFailedStep = false;

  /**
   * Insertion order is kept. Keys are lists, compared by their elements, so changing a key's
   * contents after put makes it unreachable.
   *
   * Stores connections keyed by a list of identifying values.
   */
  private Map<List<Object>, SnpConnect>           connectionMap        = new LinkedHashMap<List<Object>, SnpConnect>();

  /**DwgConnectConnection Creator */
  private IDwgConnectConnectionCreator            mDwgConnectConnectionCreator;

  /**
   * This instance is the dispatcher of all the events
   */
  private ExecutionEventDispatcher                mStepExecEventDispatcher;
  
  /**
   * Volatile, so a context set by one thread is seen by others without holding a lock.
   */
  private volatile SessionContext mSessionContext;
  
  /**
   * Current state values
   *
   * the execution_order (number) associated with a step we execute.
   */
  private long                                    stepExecutionOrder   = 0L;
  
  /**
   * Null when the master repository timestamp could not be read.
   *
   * Repository timestamp
   */
  private String                                  mrepoTimestamp;

  /**
   * Last executed Step
   */
  private SessionStep  lastStep;

  /**
   *  The current authenticated user
   */
  private AuthenticationUser                      currentAuthenticationUser;

  private boolean                                 misRetrievedLpParamStepIndLogMethod;

  private String                                  mLpParamStepIndLogMethod;

  private Map<DbInt, DbInt>                       mSessStepRunCountMap;

  // This set contains all threads that are currently executing this session.
  /**
   * The size of this set is reported to DMS as the agent's active thread count whenever a train
   * starts or stops.
   */
  private Set<Thread>                             mSessionExecutionThreads = new HashSet<Thread>();

  /** Session is debuggable */
  private boolean                                 mDebuggable;

  /** Session is suspended on first step */
  private boolean                                 mSuspendFirstStep;

  /** Child sessions are debugged too */
  private boolean                                 mDebugDescendants;

  /** Session breaks on error */
  private boolean                                 mBreakOnError;

  // The first failure of the session; null while the session has not failed.
  /**
   * First failure recorded in the session.
   */
  private FailureInfo                             firstFailure;

  /**
   * Tab of the cleanedUp Steps for this sessions
   *
   * The steps that need to executed using same connections and transactions as the current session
   */
  private Stack<SessionStep>          m_CleanUpSteps = null;

  /** Execution Info **/
  private ExecutionInfo                             mExecInfo                  = null;

  /** Arraylist of tasks which errored in the One Task Cleanup process for the session */
  private ArrayList<ErroredTask>       mCleanUpErroredTasks = null;

  private SessionConnectionPool                   sessConnPool;

  /**
   * Intepretor to use to execute a task code
   */
  private SessionTaskCodeInterpreter              sessTaskCodeInterpretor;

  private SessionScriptingManager                 sessScriptingManager;

  private SnpSessStep              onConnectSessStep;
  private SnpSessStep onDisconnectSessStep;
  
  // The sequences of the session.
  /**
   * Sequence Values
   */
  private Vector<SnpSeqSess>             seqLst;

  /**Agent Task Details */
  /** The task context, used to handle synchronous versus asynchronous mode. */
  private AgentTask mAgentTask;
  
  //Identity of the user running the current ODI session instance.
  /**
   * Written once for the session and read by every train thread in run(); volatile makes the
   * write visible to those threads.
   *
   * Closed at the end of closeSession when set.
   */
  private volatile Authentication                 mSessAuthentication        = null;
  
  private String mAgentId;
  private String mEntityId;

  // The session instrumenter for registering with a DB Layer
  /**
   * The instrumenter bound to this session
   */
  private ISessionInstrumenter                    sessionInstrumenter ;

  // The keywords we use for instrumentation. Initialized by a ISessionInstrumenter implementation.
  /**
  * Contain the instrumentation keywords
  *
  */
  private String                                  keywordsForInstrumentation;
  
  private boolean mIsTaskExecMode = false;
  
  // Temporary objects will have unique names during use.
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

    /**
     * Outcome of the root step, handed to closeSession when execution fails.
     *
     * Wrapper object around the error state of the root step.
     *
      * Reports the rc, the status, the error message and the initialization
      * exception of the session's root step.
     */
    private static class RootStepStatus {
        Status status;
        String returnCode;
        String errorMessage;
        private SessionStep failedStep;
        private Exception failureException;

        RootStepStatus(Status status, String returnCode, String errorMessage)
        {
            this.status = status;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
            this.failedStep = failedStep;
        }

        RootStepStatus(Status status, String returnCode, String errorMessage,
                SessionStep failedStep)
        {
            this(status, returnCode, errorMessage);
            this.failedStep = failedStep;
        }

        RootStepStatus(Status status, String returnCode, String errorMessage,
                Exception failureException)
        {
            this(status, returnCode, errorMessage);
            this.failureException = failureException;
        }

        @Override
        public String toString()
        {
            return status.toString();
        }

        public Exception getFailureException()
        {
            // A failed step's own exception takes precedence over one passed to the constructor.
            // The passed one is used when there is no step, or the step holds none.
            return failedStep != null && failedStep.getFailureException() != null ?
                    failedStep.getFailureException() : failureException;
        }
    }

    @Override
    public boolean isOozieExecution()
    {
        return OdiRuntimeUtil.isRuntimeOozieExecution();
    }

    public boolean isTaskExecMode()
    {
        return mIsTaskExecMode;
    }

    public void executeSession()
    {
        //Used to setup the authentication for the current session.
        oracle.odi.core.security.SecurityManager sm = null;

        //---------------------------------------------------------------------
        // run the session
        //---------------------------------------------------------------------
        RootStepStatus rootStepStatus = null;
        // Records whether this run moved the job's session count from 0 to 1. Only then does the
        // finally block decrement it, so a count that was already non-zero is left alone.
        boolean countUpdated = false;
        SerialTrain serTrain = null;
        // Used to hold the original Authentication object, restored once the
        // session has finished.
        Authentication origAuth = null;

        try
        {
            // Mark this JobSession as running a session.
            countUpdated = mJobSession.getSessionJobCount()
                    .compareAndSet(0, 1);

            // Add this execution thread Set to the Session Information
            this.getSessionInformation()
                    .addSessionExecutionThreadSet(
                            this.getSessNo().getLongValue(),
                            this.mSessionExecutionThreads);

            // For this session we need to setup a proper Authentication object
            // that will be used by the various components within the session.
            // The Authentication object will represent the identity that this
            // session runs under.

            sm = getOdiInstance().getSecurityManager();
            // Kept in a volatile field so other threads reading the session identity see this
            // value once it is set.
            mSessAuthentication = createAuthentication();

            // setup authentication for the current thread, keeping any
            // existing one so it can be restored afterwards.
            if (sm.hasCurrentThreadAuthentication())
            {
                // Kept so the finally block can put the caller's identity back after the session
                // has run under its own.
                origAuth = sm.getCurrentAuthentication();
                sm.clearCurrentThreadAuthentication();
            }
            sm.setCurrentThreadAuthentication(mSessAuthentication);

            //execute the onPreExecuteAgentTask method.
            mAgentTask.getHelper().onPreExecuteAgentTask(session.getSecurityToken(),
                    session.getSecurityConnection(), session.getRepositoryConnection());

            //If the session is in clean-up mode, the clean-up steps become the startup steps.
            if (session.inCleanUpMode())
            {
                serTrain = new SerialTrain();
                this.curSessStep = getCleanUpSteps(serTrain);

                if (this.curSessStep == null)
                {
                    // The finally block still runs on this return, so the job count and thread
                    // authentication are restored even when no clean-up step is found.
                    return;
                }
            }
            else
            {
                if (mLastExecutionRestarted)
                {
                    serTrain = new SerialTrain();
                    this.curSessStep = getRestartPoint(serTrain);

                    // if the current session is a re-start of a previously failed run,
                    // update the list of completed tasks within the newly found restart point step.
                    if (!isRestartAllTasksInFailedStep())
                    {
                        // treat the completed tasks within the step being restarted.
                        List<ITaskNode> alreadyDoneTaskNodes = getAlreadyDoneChildren(this.curSessStep
                                .getStepNode());
                        // On restart, tasks already completed inside the restart-point step are
                        // registered as done. This is skipped when every task of the failed step
                        // is to run again.
                        for (final IExecNode execNode : alreadyDoneTaskNodes)
                        {
                            addExecNodeInfoAlreadyDone(execNode);
                        }
                    }
                }
                else
                {
                    IStepNode firstStep = sb.getFirstStep();
                    serTrain = new SerialTrain();
                    // A blueprint with no first step leaves curSessStep null, so no start node is
                    // set before runTasks.
                    if (firstStep != null)
                    {
                        this.curSessStep = new SessionStep(
                                serTrain, firstStep);
                    }
                    // Only a fresh run notifies start; clean-up and restart runs do not.
                    notifyStart();
                }
            }

            if (this.curSessStep != null)
            {
                serTrain.setStartNode(this.curSessStep.getStepNode());
            }
            // init session after all initializations have been performed.
            initSession();

            // A failed assertion throws, and the generic catch below closes the session with
            // status E.
            Assert.notNull(mSessAuthentication,
                    "The user has not been authenticated, the session cannot be executed");

            // Set the session repository connection
            this.setRepositoryConnection(this.session
                    .getRepositoryConnection());
            // Set the session security connection
            this.setSecurityConnection(this.session.getSecurityConnection());

            serTrain.runTasks();
        }
        catch (SQLException e)
        {
            handleSqlExceptionCheckRepoIsDown(e);

            rootStepStatus = new RootStepStatus(Status.E,
                    session.getSessRc(), session.getErrorMessage(), e);
            // serTrain is still null if the failure came before any branch created it, and
            // closeSession then gets no connection context.
            closeSession(serTrain == null? null : serTrain.getCurrentConnCtx(), rootStepStatus);
        }
        catch (Exception e) // All other exception types are treated here
        {
            treatException(e);

            rootStepStatus = new RootStepStatus(
                    Status.E, session.getSessRc(),
                    session.getErrorMessage(), e);
            closeSession(serTrain == null? null: serTrain.getCurrentConnCtx(), rootStepStatus);
        }
        finally
        {// restore authentication after executing all code blocks.
            // Runs on success and failure alike. Collected clean-up messages override the status
            // and return code and are appended to any existing status message, separated by a line
            // of asterisks.
            if (mExecInfo != null && getCleanUpExceptions().length() > 0)
            {
                mExecInfo.setSessionStatusInRepository("M");
                mExecInfo.setReturnCode(new Integer(7000));
                OdiAgentException cleanUpMessage = new OdiAgentException(
                        AgentExceptionKey.MESSAGES_DURING_CLEANUP,
                        getSessName(), getSessNo().toString(),
                        howManyCleanUpExceptions() + "",
                        "\n" + getCleanUpExceptions());
                if (mExecInfo.getStatusMessage() != null
                        && mExecInfo.getStatusMessage().length() != 0)
                {
                    mExecInfo.setStatusMessage(mExecInfo.getStatusMessage()
                            + "\n\n********************************\n"
                            + cleanUpMessage.toString());
                }
                else
                {
                    mExecInfo.setStatusMessage(cleanUpMessage.toString());
                }
            }
            //decrement the session count if it has been incremented
            if (countUpdated)
            {
                // Decremented only when this run made the 0-to-1 compareAndSet. Decrementing
                // without it would undercount the job's sessions.
                mJobSession.getSessionJobCount().decrementAndGet();
            }
            // sm is null when the failure came before the security manager was fetched. The thread
            // identity was then never changed, so nothing is restored.
            if (sm != null)
            {
                if (sm.hasCurrentThreadAuthentication())
                {
                    sm.clearCurrentThreadAuthentication();
                }
                // The session identity is always removed. The original is reinstated only if the
                // thread had one on entry; otherwise the thread is left with none.
                if (origAuth != null)
                {
                    sm.setCurrentThreadAuthentication(origAuth);
                }
            }
        }
    }

	/**
	 * Runs one task under the session's own authentication and restores the caller's thread
	 * authentication afterwards. Failures are handled here and not rethrown, so the returned log
	 * can be null.
	 */
	public SnpSessTaskLog executeSessionTask(boolean isResolveCmdOnly,
			IStepNode pStepNode, ITaskNode pTaskNode) {
		SerialTrain serTrain = null;
		oracle.odi.core.security.SecurityManager sm = null;
		Authentication origAuth = null;
		TaskContext taskContext = null;
		SnpSessTaskLog sessTaskLog = null;
		try {
			sm = getOdiInstance().getSecurityManager();
			mSessAuthentication = createAuthentication();

			// If we are already logged in as a particular user, we should
			// keep track of who they are.
			if (sm.hasCurrentThreadAuthentication()) {
				// The caller's authentication is kept so the finally block can put it back once
				// the session is done.
				origAuth = sm.getCurrentAuthentication();
				sm.clearCurrentThreadAuthentication();
			}
			sm.setCurrentThreadAuthentication(mSessAuthentication);

			// Setting up the step execution event listener.
			mStepExecEventDispatcher = new ExecutionEventDispatcher(this);
			mStepExecEventDispatcher.addStepCallbackHandler(new VariableTracker(mStepExecEventDispatcher));
			mStepExecEventDispatcher.addStepCallbackHandler(new SequenceTracker.SequenceTrackerInitializer(mStepExecEventDispatcher));
			initSequences();
			initSessVariables();
			// This reads the session authentication installed just above, so it must stay after
			// the swap.
			currentAuthenticationUser = new AuthenticationUser(
					getOdiInstance().getSecurityManager()
							.getCurrentAuthentication());
			keywordsForInstrumentation = session.getSessKeywords();
			session.setSessStatus(SnpSession.STATUS_RUNNING_CODE);
			session.setSessRc("0");
			session.setErrorMessage(null);
			session.initContextSnpSession();
			serTrain = new SerialTrain();
			if (pStepNode != null) {
				this.curSessStep = new SessionStep(serTrain, pStepNode);
				this.curSessStep.getCurrentExecutionStepLog().setSecurityToken(
						this.session.getSecurityToken());
				this.curSessStep.setNbRun(this.session.getNbRun());
			}
			// The step is only replaced when a step node is given, so with a null node a step left
			// from an earlier call still sets the start node.
			if (curSessStep != null) {
				serTrain.setStartNode(curSessStep.getStepNode());
			}

			// Spring's Assert throws IllegalArgumentException on null, which the generic catch
			// below passes to treatException.
			Assert.notNull(mSessAuthentication,
					"The user has not been authenticated, the session cannot be executed");

			setRepositoryConnection(session.getRepositoryConnection());

			setSecurityConnection(session.getSecurityConnection());

			taskContext = new TaskContext(
					this.getSessionContext(), isResolveCmdOnly);

			// start the oozie interceptor cycle for oozie execution
			sessTaskLog = serTrain.runOozieTask(taskContext, pStepNode,pTaskNode);

			// make sure in Oozie mode we call commit
			commitWork(serTrain.getCurrentConnCtx(), true);

		} catch (SQLException e) {
			// check for repo issue and handle gracefully
			handleSqlExceptionCheckRepoIsDown(e);
		} catch (Exception e) {
			e.printStackTrace();
			treatException(e);
		}finally {
			// save the oozie task log if oozie execution
			if(curSessStep != null && isOozieExecution()) {
				try {
					((OozieLogWriter)curSessStep.getSessTaskLogWriter()).saveTaskLog(sessTaskLog);
				}catch (Exception e) { 
					AgentLogger.log(Level.FINE, e, "Error while saving oozie task log");				
				}
			}
			// check if CleanUp is generating Exception(s)
			if (mExecInfo != null && this.getCleanUpExceptions().length() > 0) {
				// Messages from cleanup override the repository status and return code, and are
				// appended to any existing status message after a separator line.
				mExecInfo.setSessionStatusInRepository("M");
				mExecInfo.setReturnCode(new Integer(
						7000));
				OdiAgentException cleanUpMessage = new OdiAgentException(
						AgentExceptionKey.MESSAGES_DURING_CLEANUP,
						this.getSessName(), this.getSessNo().toString(),
						this.howManyCleanUpExceptions() + "",
						"\n" + this.getCleanUpExceptions());

				if (mExecInfo.getStatusMessage() == null
						|| mExecInfo.getStatusMessage().length() == 0) {
					mExecInfo.setStatusMessage(cleanUpMessage.toString());
				} else {
					mExecInfo.setStatusMessage(mExecInfo.getStatusMessage()
							+ "\n\n********************************\n"
							+ cleanUpMessage.toString());
				}
			}
			if (dmsExecStartTime > 0) {
				// profile end time
				DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
						session.getAgentName(),
						DMSSensorManager.AgentSensor.agentExecTimer,
						dmsExecStartTime);
			}
			// Set to -1 so the timer is not stopped twice for this executor.
			dmsExecStartTime = -1;
			
			// The lock is held while the interpreter instances and the session's entry in sessInfo
			// are released, one session at a time.
			sessionCompletionLock.lock();
			// Interpreters are keyed both by the session number's hash code and by the session
			// object's hash code, so both keys are removed.
			SnpCodeInterpretor.removeInstance(String.valueOf(getSessNo().hashCode()));
			SnpCodeInterpretor.removeInstance(String.valueOf(session.hashCode()));
			SnpTaskNameCodeInterpretor.removeInstance(String.valueOf(session
					.hashCode()) + "TASKNAME");
			SnpScriptingInterpretor.disposeInstanceFromSession(String
					.valueOf(getSessNo().hashCode()));
			sessInfo.removeSessionExecutionThreadSet(getSessNo().getLongValue());
			sessInfo.decrementRunningAgentTask();
			sessionCompletionLock.unlock();

			// sm is null only if getting the security manager failed. In that case the thread
			// authentication was never changed.
			if (sm != null) {
				if (sm.hasCurrentThreadAuthentication()) {
					sm.clearCurrentThreadAuthentication();
				}
				if (origAuth != null) {
					sm.setCurrentThreadAuthentication(origAuth);
				}
			}
		}
		return sessTaskLog;
	}

	@Override
	public SessionBluePrint getSessionBluePrint() {
		return sb;
	}

	@Override
	public String getCurrentVariableValuesString() {
		return session.getCurrentVariableValuesString();
	}


	@Override
	public DbInt getSessNo() {
		return session.getSessNo();
	}

	@Override
	public DbInt getSbNo() {
		return session.getSbNo();
	}

	@Override
	public String getExecNodeFQId() {
		return getSessNo().toString();
	}

	@Override
	public String getSessName() {
		return session.getSessName();
	}

	@Override
	public String getScenName() {
		return session.getScenName();
	}

	@Override
	public String getScenVersion() {
		return session.getScenVersion();
	}

	@Override
	public String getContextCode() {
		return session.getContextCode();
	}

	@Override
	public String getAgentName() {
		return session.getAgentName();
	}

	@Override
	public Timestamp getSessBeg() {
		return session.getSessBeg();
	}

	@Override
	public String getGlobalId() {
		return session.getGlobalId();
	}

	private boolean isInternalExecution() {
		return mAgentTask.isInternalExecution();
	}

	@Override
	public DbInt getLogLevel() {
		return session.getLogLevel();
	}

	@Override
	public SessionContext getSessionContext() throws SecurityAccessException, Exception {
		// Double-checked creation: the volatile field and the second check inside the lock make
		// sure only one context is ever built per executor.
		if (mSessionContext == null) {
			synchronized (this) {
				if (mSessionContext == null) {
					mSessionContext = new SessionContext();
					mSessionContext.setInputVariables(getInputVariables());
					mSessionContext.setInputSequences(getInputSequences(mSessionContext));
					mSessionContext
							.setAttribute(
									IBlockingCallsListener.class,
									getBlockingCallsListener());
					mSessionContext.setAttribute(
							SnpSession.class, session);
					mSessionContext.setAttribute(
							ISessionContext.class, this);
					mSessionContext.setAttribute(
							UniqueNameManager.class, new UniqueNameManager());
				}
			}
		}
		return mSessionContext;
	}

	@Override
	public ISessionNavigator getSessionNavigator() {
		return this;
	}

	@Override
	public SnpConnect getSnpConnect(String pLogicalSchemaName,
			String pContextName, String pTaskType, boolean pTargetDataServer)
			throws Exception {
		SnpConnect connect = null;

		// Repository tasks on the target share one fixed cache key, so the work repository
		// connection is built and its variables replaced only once. Cache hits here return the
		// shared instance itself.
		if ("R".equals(pTaskType) && (pTargetDataServer)) {
			Vector<Object> cacheKey = new Vector<Object>();
			cacheKey.addElement("#####");
			cacheKey.addElement("#####");
            Map<List<Object>, SnpConnect> connMap = getConnectionMap();
			// The lock makes the lookup and the insert one step, so two threads cannot both build
			// and store a connection for the same key.
			synchronized (connMap)
			{
				connect = connMap.get(cacheKey);
				if (connect == null) {
					// Create a new instance from the work jdbc Connection
					connect = getRepositoryConnection()
							.getDefaultConnectDefinition();
					replaceVars(connect, this.getVarLst());
					getConnectionMap().put(cacheKey, connect);
				}
			}
		} else {
			connect = this.getSnpConnect(pLogicalSchemaName, pContextName);
		}
		return connect;
	}

	@Override
	public SnpConnect getSnpConnect(String pLogicalSchemaName,
			String pContextName) throws Exception {
		SnpConnect connect = null;
		// A null schema or context name skips the cache and returns null.
		if (pLogicalSchemaName != null && pContextName != null) {
			// Vector compares element by element, so equal name pairs find the same cache entry.
			Vector<Object> cacheKey = new Vector<Object>();
			cacheKey.addElement(pLogicalSchemaName);
			cacheKey.addElement(pContextName);
            Map<List<Object>, SnpConnect> connMap = getConnectionMap();
            synchronized (connMap) {
				connect = connMap.get(cacheKey);
				if (connect == null) {
					connect = SnpConnect.getSnpConnect(pLogicalSchemaName,
							pContextName, this.getRepositoryConnection(),
							this.getSecurityConnection(), this.getSecurityToken());
					replaceVars(connect, this.getVarLst());
					getConnectionMap().put(cacheKey, connect);
				} else {
					// Cache hits get a copy bound to the current repository and security
					// connections. Only the first caller receives the cached instance itself.
					SnpConnect newConnect = new SnpConnect(connect);
					connect = newConnect;
					connect.setRepositoryConnection(this.getRepositoryConnection());
					connect.setSecurityConnection(this.getSecurityConnection());
				}
			}
		}
		return connect;
	}

	@Override
	public SnpsSortedVector<SnpVarSess> getVarLst() {
		return VarLst;
	}

	@Override
	public SessionStep getLastStep() {
		return lastStep;
	}

	@Override
	public void addExternalConnection(Connection jdbcConnection)  {
		sessConnPool.addExternalConnection(jdbcConnection) ;
	}

	@Override
	public ISessionStepContext getCurrentStep() {
		return curSessStep;
	}

	@Override
	public IAgentCredentialProvider getCredentialProvider() {
		return session.getCrendentialProvider();
	}

	@Override
	public DbInt getNbChildKo() {
		return session.getNbChildKo();
	}

	@Override
	public DbInt getNbChildOk() {
		return session.getNbChildOk();
	}

	@Override
	public DbInt getNbChildRun() {
		return session.getNbChildRun();
	}

	@Override
	public RuntimeAgent getRuntimeAgent() {
		return session.getRuntimeAgent();
	}

	@Override
	public String getWorkRepositoryName() {
		return session.getWorkRepositoryName();
	}

	@Override
	public void setNbChildKo(DbInt nbFailedChildren) {
		session.setNbChildKo(nbFailedChildren);		
	}

	@Override
	public void setNbChildOk(DbInt nbSuccessfulChildren) {
		session.setNbChildOk(nbSuccessfulChildren);	
	}

  /**
 	* Set the number of saved containers for this session
 	*
 	*@param nbChild number of saved containers for this session
 	*
 	*/
 	
  @Override
  public void setNbChildRun(DbInt nbChild)
  {
      session.setNbChildRun(nbChild);
  }

  /**
   * Returns the code interpretor executing the task
   *
   * @return the code interpretor executing the task
   */
  public SessionTaskCodeInterpreter getCodeInterpretor()
  {
     return sessTaskCodeInterpretor;
  }
  /**
   * Returns the ScriptingManager executing the task
   *
   * @return the ScriptManager executing the task
   */
  public SessionScriptingManager getScriptingManager()
  {
     return sessScriptingManager;
  }

  /**
   * Change the isolation level.
   *
   * @param pDwgConnectConnection the connection to which to change the isolation level,
   *                       connecting it first
   * @param isolationLevel the new level
   * @exception SQLException The SQLException
   */
  @Override
  public void changeIsolationLevel(
      DwgConnectConnection pDwgConnectConnection, String isolationLevel)
    throws SQLException
  {
    SnpsConnection snpsConn = pDwgConnectConnection.getConnectConnection();
    // The connection is connected first so the isolation change has an open connection to act on.
    snpsConn.connect();
    snpsConn.changeIsolationLevel(isolationLevel);
  }

  /**
   * Records the last executed step.
	 */
  private void setLastStep(SessionStep sessStep)
  {
    lastStep = sessStep;
  }

  /**
   * @return the StepEventDispatcher used for this session
   */
  private IStepEventCallback getStepEventDispatcher()
  {
    return mStepExecEventDispatcher;
  }

  /**
   * @return An object the represent the current user
   */
  @Override
  public AuthenticationUser getCurrentAuthenticationUser()
  {
    return currentAuthenticationUser;
  }

  @Override
  public String getUserName()
  {
    return session.getUserName();
  }

  ISessionExecutionCallback getSessionDebugObserver()
  {
    return sessionDebugObserver;
  }

  /**
   * Return true if the session is stopped
   */
  public boolean isSessionStopped()
  {
    // Stop state is looked up in the shared session information by this session's number.
    return sessInfo.checkSessionToStop(getSessNo().getLongValue());
  }

  /**
   * Return a session stopping information bean informing what kind of stop was triggered.
   * may return null
   */
  public SessionInformationBean.StopSessionInfo getStopSessionInfo()
  {
    return sessInfo.getStopSessionInfo(getSessNo().getLongValue());
  }

  /**
   * Gets the blocking call listener for the current running session.
   *
   * @return  The blocking call listener or null if none set.
   */
  @Override
  public IBlockingCallsListener getBlockingCallsListener()
  {
    return sessInfo.getBlockingCallsListener(getSessNo().getLongValue());
  }

  /**
   * Return true if the session has Tracking Enabled,
   * i.e. if the session log level is 6 or higher.
   */
  @Override
  public boolean isTrackingEnabled()
  {
    // Log level 6 or above enables tracking; lower levels return false.
    return session.getLogLevel().getLongValue() >= 6;
  }

  /**
   * The lock is reentrant, so the owning thread may acquire it again; every acquireLock needs a
   * matching releaseLock on the same thread.
   */
  public void acquireLock()
  {
    execLock.lock();
  }

  public void releaseLock()
  {
    execLock.unlock();
  }
	
	/**
	* Set the bounded instrumenter
	*
	*@param instrumeter ISessionInstrumenter, instrumenter or null if no instrumentation can be bound
	*
	*/
	public void setSessionInstrumenter(final ISessionInstrumenter instrumeter)
	{
		sessionInstrumenter = instrumeter;
	}
	
	/**
	* Return the instrumenter bounded to this session
	*
	*@return ISessionInstrumenter instrumenter or null if no instrumenter bound
	*
	*/
	public ISessionInstrumenter getSessionInstrumenter()
	{
		return sessionInstrumenter;
	}
	
	/**
	* Set the instrumentation keywords
	*
	*@param pKeywordsForInstrumentation the keywords for instrumentation
	*
	*/
	public void setKeywordsForInstrumentation(final String pKeywordsForInstrumentation)
	{
		keywordsForInstrumentation = pKeywordsForInstrumentation;
	}
	
	/**
	* Return the instrumentation keywords
	*
	*@return String the keyword for instrumentation
	*
	*/
	public String getKeywordsForInstrumentation()
	{
		return keywordsForInstrumentation;
	}
	
  /**
   * Initialises the session ready for execution. It sets this session's
   * variables, tracker results flags.
   *
   * @exception SnpsQueryException The SnpsQueryException
   * @exception SQLException The SQLException
   * @exception Exception The Exception
   */
  private  void initSession()
      throws SnpsQueryException, SQLException, Exception
  {
    // Create the event tracking objects for this run
    mStepExecEventDispatcher = new ExecutionEventDispatcher(this);
    // Trackers are registered before the clean-up return so clean-up runs also get them.
    mStepExecEventDispatcher.addStepCallbackHandler(new VariableTracker(mStepExecEventDispatcher));
    mStepExecEventDispatcher.addStepCallbackHandler(new SequenceTracker.SequenceTrackerInitializer(mStepExecEventDispatcher));

    // Clean-up sessions need no further initialization
    if (session.inCleanUpMode())
    {
      return;
    }

    String agentName = session.getAgentName();

    // get master repository timestamp
    try
    {
      // A failure here is only logged; mrepoTimestamp stays null and the DMS sensor still starts
      // with it.
      mrepoTimestamp =
          getOdiInstance().getMasterRepository().getRepositoryTimestamp();
    } catch (Throwable t)
    {
      mrepoTimestamp = null;
      AgentLogger.log(Level.FINE,
                      "An error occurred while getting master repository timestamp", t);
    }

    session.getScenName();
    Long.toString(session.getSessNo().getLongValue());

    // start session execution metric sensor
    dmsExecStartTime = DMSSensorManager.startAgentPhaseEventSensor(
        mrepoTimestamp,
        agentName,
        DMSSensorManager.AgentSensor.agentExecTimer);

    // Init sequences
    initSequences();

    initSessVariables();

    // Initialise the debug functionalities
    if (isDebuggable() && debugService != null &&
        debugService.isEnabled())
    {
      AgentTask t = sessInfo.getRunningTask(session.getSessNo().getLongValue());
      String currSessId = session.getSessNo().toString();
      String pParentSessId =
        session.getParentSessNo().isIsNull() ? null :session.getParentSessNo().toString();
      // The frontal agent takes precedence over the execution agent; when neither is set the name
      // is empty and the URL is null.
      String pAgentName =
        t.getExecutionAgent() == null &&
        t.getFrontalAgent() == null ? "" :
            t.getFrontalAgent() == null ?
              t.getExecutionAgent().getAgentName() : t.getFrontalAgent().getAgentName();
      String agentURL =
          t.getExecutionAgent() == null &&
          t.getFrontalAgent() == null ? null :
              t.getFrontalAgent() == null ?
                t.getExecutionAgent().getAgentUrl() : t.getFrontalAgent().getAgentUrl();
      sessionDebugObserver =
          new DebugSessionObserver(currSessId, pParentSessId,
                                   debugService.getType(), isSuspendFirstStep(),
                                   isBreakOnError());
      debugService.registerSessionObserver(session.getSessNo().toString(),
                                           pParentSessId,
                                           pAgentName, agentURL,
                                           sessionDebugObserver);
      getSessionDebugObserver().onSessionStart(this);

      AgentLogger.log(Level.INFO, "Session in debug mode");
    }

    // Save the session start time (workin repository time) and initialise the
    // session errors counter
    TimeStart = getCurrentWorkRepTime();
    sessionEnd = false;
    // The session errors counter starts at 1 for every execution.
    nbRetry = 1;

    AgentLogger.finer("SnpSession.treatSessionPreTrt");
    session.
      setSessStatus(SnpSession.STATUS_RUNNING_CODE);

    // Clears the return code and error message left by any previous run before the session is
    // saved as running.
    session.setSessRc("0");
    session.setErrorMessage(null);

    // Initialize the session's context.
    session.initContextSnpSession();

    // A session begin time already recorded is kept, so a restart does not reset it.
    if (session.getSessBeg() == null)
    {
      session.setSessBeg(new Timestamp(TimeStart));
    }
    // On restart, step execution numbering continues from the highest id already recorded instead
    // of starting again at 0.
    if (mLastExecutionRestarted)
    {
      stepExecutionOrder = getMaxStepExecutionId();
    }

    currentAuthenticationUser =
        new AuthenticationUser(
            getOdiInstance().getSecurityManager().getCurrentAuthentication());
    updateSession(1);
	
	// Replaces any keywords given through setKeywordsForInstrumentation before this point.
	keywordsForInstrumentation = session.getSessKeywords();
  }

  /**
   * This method build a list of variable to provide them context when resolving expression as expected by internal
   * call of expression evaluator
   *
   * @return the input variables
   * @throws SecurityAccessException
   *
   * @throws Exception
   */
  private InputVariables getInputVariables() throws SecurityAccessException, Exception
  {
    // A null variable list yields an empty InputVariables.
    List<SnpVarSess> lstvar = getVarLst();
    InputVariables inputVariables = new InputVariables();
    if (lstvar != null)
    {
      for (SnpVarSess snpVarSess : lstvar)
      {
        IVariableValue variable = new VariableDwgBridgeImpl(snpVarSess);
        inputVariables.addVariable(variable);
      }
    }

    return inputVariables;
  }

  /**
   * Builds the list of session sequences resolved in the given context.
   * @param pContext the context which must used to resolve sequence object.
   * @return the input sequences
   * @throws SecurityAccessException
   * @throws Exception
   */
  private InputSequences getInputSequences(SessionContext pContext) throws SecurityAccessException, Exception
  {
    // A null sequence list yields an empty InputSequences; each sequence is resolved in pContext.
    List<SnpSeqSess> lstseq = getSeqLst();
    InputSequences inputSequences = new InputSequences();
    if (lstseq != null)
    {
      for (SnpSeqSess snpSeqSess : lstseq)
      {
        ISequence sequence = new SequenceDwgBridgeImpl(snpSeqSess, pContext, this);
        inputSequences.addSequence(sequence);
      }
    }

    return inputSequences;
  }

  /**
   * Returns the session sequences.
   * @return the session sequences
   * @throws SecurityAccessException 
   * @throws Exception 
   */
  @Override
  public Vector<SnpSeqSess> getSeqLst() throws SecurityAccessException, Exception
  {
    return seqLst;
  }

  private SessionStep getCleanUpSteps(SerialTrain pSerialTrain)
                                 throws SQLException, Exception
  {
    IStepNode  cleanUpStep = null;
    SessionStep  cleanUpSessStep = null;
    SnpStepLog currentStepLog = null;
    // Only steps that ended in error and are not yet marked as cleaned up are selected; they are
    // added to the stack in query order.
    String     stepLogRequest = "SESS_NO=:SESS_NO and STEP_STATUS = 'E' "+
                                "and (IS_CLEANED_UP IS NULL OR IS_CLEANED_UP='0') "+
                                "order by  NB_RUN , SESS_NO , NNO";
    int        n              = 0;

    Vector<SnpStepLog> stepLogLst = SnpStepLog.getObjectLst(
        new SnpsParam[] { new SnpsParam(session.getSessNo(), Types.NUMERIC,
                                        "SESS_NO") },
        getRepositoryConnection(), getSecurityConnection(),
        getSecurityToken(), stepLogRequest);
 
    m_CleanUpSteps = new Stack<SessionStep>();
  
    n = stepLogLst.size();
    for(int i=0;i<n;i++)
    {
      currentStepLog = stepLogLst.elementAt(i);
      // get the associated step
      cleanUpStep = sb.getStep(currentStepLog.getNno().getLongValue());
        // A logged NNO with no matching step in the blueprint is skipped.
        if(cleanUpStep != null)
        {
            cleanUpSessStep = new SessionStep(pSerialTrain,cleanUpStep);
            cleanUpSessStep.setCleanUpMode(true);
            //to identify session step as restarted
            cleanUpSessStep.setRestartedStep(true); 
            cleanUpSessStep.setRestartedStepRunNumber(currentStepLog.getNbRun().getLongValue());
            // set run number used for actual clean up step execution
            cleanUpSessStep.setNbRun(currentStepLog.getNbRun());
            AgentLogger.log(Level.FINE,
                            "Have found Step to be CleanUp " +
                            currentStepLog.getNno().getLongValue() + " sess=" +
                            currentStepLog.getSessNo().getLongValue());
            m_CleanUpSteps.add(cleanUpSessStep);
        }
    }
    return getNextCleanUpStep();
  }

  private SessionStep getRestartPoint(SerialTrain pSerialTrain)
                               throws SQLException, Exception
  {
    IStepNode  restartStep = null;
    IStepNode errorStep = null;
    SessionStep  restartSessStep = null;
    SnpStepLog currentStepLog = null;
    String     stepLogRequest = "SESS_NO=:SESS_NO and (STEP_STATUS = 'W' or STEP_STATUS='R' or STEP_STATUS = 'E') "+
                                "order by  NB_RUN , SESS_NO , NNO";
    int        n              = 0;

    Vector<SnpStepLog> stepLogLst = SnpStepLog.getObjectLst(
        new SnpsParam[] { new SnpsParam(session.getSessNo(), Types.NUMERIC,
                                        "SESS_NO") },
        getRepositoryConnection(), getSecurityConnection(),
        getSecurityToken(), stepLogRequest);

    // Any W, R or E step log means the session ran before, so the start notification is sent only
    // for restarts.
    if(stepLogLst.size() > 0)
    {
        notifyRestart();
    }

    n = stepLogLst.size();
    // Rows come ordered by NB_RUN, SESS_NO, NNO, so the first row matching one of the rules below
    // becomes the restart point and later rows are never examined.
    for (int i = 0; i < n; i++)
    {
      currentStepLog = stepLogLst.elementAt(i);
      //What is the first occurred step not in error
      //--------------------------------------------
      if(!currentStepLog.getStepStatus().equals(SnpSession.STATUS_ERROR_CODE))
      {
        restartStep = sb.getStep(currentStepLog.getNno().getLongValue());
        break;
      }
      else if(isSessionFailedByStopRequest(currentStepLog.getStepRc()))
      {
        restartStep = sb.getStep(currentStepLog.getNno().getLongValue());
        break;
      }
      else
      {
        // an error step without a successor on error is restarted
        errorStep = sb.getStep(currentStepLog.getNno().getLongValue());
        // An error step with an error successor is skipped here, since its error branch has a
        // continuation; one without such a successor must run again.
        if(errorStep != null && errorStep.successor(Status.E) == null)
        {
          restartStep = errorStep;
          break;
        }
      }
    }
    // currentStepLog is still the row that ended the loop, so the restarted step reuses that row's
    // run number.
    if(restartStep != null)
    {
        restartSessStep = new SessionStep(pSerialTrain,restartStep);
        restartSessStep.setRestartedStep(true);
        restartSessStep.setRestartedStepRunNumber(currentStepLog.getNbRun().getLongValue());
        restartSessStep.setNbRun(currentStepLog.getNbRun());
  	}
  	else
  	{
        // With no log rows, or no row giving a step found in the blueprint, execution starts from
        // the first step and is not flagged as restarted.
        restartStep = sb.getFirstStep();
        restartSessStep = new SessionStep(pSerialTrain,restartStep);
    }
    return restartSessStep;
  }

  private void notifyRestart()
  {
    try
    {
      AgentTracker.notify(new OdiSessionMessage(session,
                                                AgentEventKey.
                                                AGENT_RECVD_START_SESS,
                                                getAgentName(),
                                                "" +
                                                session.getSessNo().
                                                getLongValue(),
                                                getRepositoryConnection().
                                                getDefaultConnectDefinition().
                                                getConName(), getContextCode()));
    }
    catch (Exception e)
    {
      AgentLogger.log(Level.FINE, e.getMessage());
    }
  }

/**
 * before session execution, performs the necessary initialization of session variables :
 * --initialize the data structure
 * --manage values passed on session start request
 * @throws java.sql.SQLException
 * @throws Exception
 */
  private void initSessVariables() throws SQLException, Exception
  {
    // Order matters: the list is loaded and initialized, request values are applied on top, and
    // only then is the list attached to the session.
    VarLst = sb.getSnpSb().getSortVarSessList(this);
    initializeVarLst();

    treatSessVariables();

    session.setVarLst(VarLst);
  }

  /**
   * update variables with session variable values
   *
   * @throws Exception
   */
  private void treatSessVariables() throws Exception
  {
    // update with the value passed in the request
    updateVarWithSessVar(varValuesPassedOnRequest);
  }


  /**
   * Used to update session variable values with the values passed as parameters
   * @param pvar array of couples (<Variable Name Full Path>,<Variable value>)
   * @throws Exception
   */
  private void updateVarWithSessVar(Vector<String[]> pvar) throws Exception
  {
    if (AgentLogger.isLoggable(Level.FINER))
    {
      AgentLogger.log(Level.FINER,
                      "SnpSession.updateVarWithSessVar: variables:\n" +
                      pvar);
    }

    // A null request list means no values were passed and leaves every variable as initialized.
    if (pvar != null)
    {
      for (int i = 0; i < pvar.size(); i++)
      {
        int j = 0;
        boolean vfind = false;
        String vname = pvar.elementAt(i)[0];
        String vvalue = pvar.elementAt(i)[1];

        // Names are matched case-insensitively and the first match in VarLst wins, so a later pair
        // for the same name overwrites the value set by an earlier pair.
        while ((!vfind) && (j < VarLst.size()))
        {
          if (vname.toUpperCase().
              equals(VarLst.elementAt(j).getVarName().
                     toUpperCase()))
          {
            // A value the variable's datatype rejects is reported with the value, the name and the
            // datatype, wrapping the original exception.
            try 
            {
              VarLst.elementAt(j).setValue(vvalue);
              vfind = true;
            }
            catch (Exception e)
            {
              String errorMsg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.snpvariable.typeincompatibility", 
                  vvalue, vname, (VarLst.elementAt(j).getVarDatatype())); 

              throw new OdiRuntimeException(errorMsg, e);
            }
          }
          else
          {
            j++;
          }
        }

        // Reached only when the scan ran past the end without a match; an unknown name aborts
        // initialization instead of being ignored.
        if (j >= VarLst.size()&& !vfind)
        {
          throw new Exception(MSG_UNKN_VARPARAM + " : " + vname);
        }
      }
    }
  }
    
    /**
     * Updates the session in the work repository
     * @param pphase
     *            1 : session creation, 2 : session end
     */
    public void updateSession(int pphase) throws SQLException, Exception
    {
        //log session updates
        if (AgentLogger.isLoggable(Level.FINER))
        {
            AgentLogger.log(Level.FINER, "SnpSession.updateSession: {0}", session.getSessName());
        }
       
        // The variable string is rebuilt before the Oozie check, so the session object holds
        // current values even when nothing is written to the repository.
        updateSessVar();
        if (isOozieExecution())
        {
            return;
        }
        
        // Phase 1 records the start of the session and resets this session's child counters. Any
        // phase other than 1 or 2 only refreshes the variable string.
        if (pphase == 1)
        {
            {
                StringBuilder sqlUpdate = new StringBuilder();
                sqlUpdate.append(
                                "update SNP_SESSION " +
                                "set " +                                "AGENT_NAME=:AGENT_NAME, " +
                                "SESS_BEG=:SESS_BEG,")
                         .append(
                                "SESS_STATUS=:SESS_STATUS, " +
                                "SESS_RC=:SESS_RC, " +
                                "ERROR_MESSAGE=:ERROR_MESSAGE, " +                                "SESS_DUR=:SESS_DUR, " +
                                "STARTUP_VARIABLES=:STARTUP_VARIABLES, " +
                                "THREAD_ID=:THREAD_ID, " +
                                "THREAD_CREATION=:THREAD_CREATION " +                                ", NB_CHILD_RUN=:NB_CHILD_RUN " +                                ", NB_CHILD_OK=:NB_CHILD_OK" +
                                ", NB_CHILD_KO=:NB_CHILD_KO")
                         .append(", LAST_USER= :LAST_USER" +                                ", LAST_DATE= ")
                         .append(getRepositoryConnection().getConnectionTechno().getDateFct())
                         .append(" where SESS_NO=:SESS_NO");
                SnpsQuery Qry_work = new SnpsQuery();
                Qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
                Qry_work.setSqlTxt(sqlUpdate.toString());
                // The name of the agent running this instance takes precedence over the agent name
                // already stored on the session.
                if (session.getThisAgentId() != null)
                {
                    Qry_work.addParam(session.getThisAgentId().getAgentName(), Types.VARCHAR, "AGENT_NAME");
                }
                else
                {
                    Qry_work.addParam(session.getAgentName(), Types.VARCHAR, "AGENT_NAME");
                }
                Qry_work.addParam(session.getSessStatus(), Types.VARCHAR, "SESS_STATUS");
                Qry_work.addParam(session.getSessRc(), Types.VARCHAR, "SESS_RC");
                Qry_work.addParam(session.getErrorMessage(), Types.CLOB, "ERROR_MESSAGE");
                Qry_work.addParam(session.getSessBeg(), Types.TIMESTAMP, "SESS_BEG");
                Qry_work.addParam(session.getSessDur(), Types.FLOAT, "SESS_DUR");
                Qry_work.addParam(session.getSessNo(), Types.NUMERIC, "SESS_NO");
                Qry_work.addParam(session.getCurrentVariableValuesString(), Types.CLOB, "STARTUP_VARIABLES");                Qry_work.addParam(session.getThreadId(), Types.VARCHAR, "THREAD_ID");                Qry_work.addParam(session.getThreadCreation(), Types.VARCHAR, "THREAD_CREATION");
                Qry_work.addParam(session.getMasterAgentName(), Types.VARCHAR, "MASTER_AGENT_NAME");                Qry_work.addParam(new SnpsParam(getSecurityToken().getUserName(), Types.VARCHAR, "LAST_USER"));
                // The child counters of a newly started session always begin at zero. Children
                // increment them later through the parent branches below.
                Qry_work.addParam(new DbInt(0L, false), Types.NUMERIC, "NB_CHILD_RUN");
                Qry_work.addParam(new DbInt(0L, false), Types.NUMERIC, "NB_CHILD_OK");                Qry_work.addParam(new DbInt(0L, false), Types.NUMERIC, "NB_CHILD_KO");                Qry_work.executeUpdate();
                Qry_work.close();
                // A child session adds itself to its parent's running count. Phase 2 removes it
                // again, so the two phases must be called as a pair for the parent's count to stay
                // balanced.
                if (session.getParentSessNo() != null)
                {
                    SnpsQuery qry = new SnpsQuery();
                    qry.setDbConnection(getRepositoryConnection().getConnectConnection());
                    try
                    {
                        StringBuilder sqlParentUpdate = new StringBuilder();
                        sqlParentUpdate.append("UPDATE SNP_SESSION " +
                                "SET NB_CHILD_RUN=NB_CHILD_RUN + 1")
                        .append(", LAST_USER= :LAST_USER" +
                                    ", LAST_DATE= ")
                        .append(getRepositoryConnection().getConnectionTechno().getDateFct())
                        .append(" WHERE SESS_NO=:SESS_NO");
                        qry.setSqlTxt(sqlParentUpdate.toString());
                        qry.addParam(new SnpsParam(getSecurityToken().getUserName(), Types.VARCHAR, "LAST_USER"));
                        qry.addParam(session.getParentSessNo(), Types.NUMERIC, "SESS_NO");
                        qry.executeUpdate();
                    }
                    finally
                    {
                        qry.close();
                    }
                }
            }
        }
        // Phase 2 records the end of the session. The step-run-count parameter update comes first,
        // and the session row write follows.
        if (pphase == 2)
        {
            updateParamSessForStepRunCount(); //update the session param if any step is run more than once
            
            SnpsQuery Qry_work = new SnpsQuery();
            Qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
            Qry_work.setSqlTxt("update SNP_SESSION set AGENT_NAME=:AGENT_NAME, SESS_BEG=:SESS_BEG, SESS_END=:SESS_END, " + "SESS_STATUS=:SESS_STATUS, SESS_RC=:SESS_RC, " + "ERROR_MESSAGE=:ERROR_MESSAGE, " + "SESS_DUR=:SESS_DUR, STARTUP_VARIABLES=:STARTUP_VARIABLES where SESS_NO=:SESS_NO");
            if (session.getThisAgentId() != null)
            {
                Qry_work.addParam(session.getThisAgentId().getAgentName(), Types.VARCHAR, "AGENT_NAME");
            }
            else
            {
                Qry_work.addParam(session.getAgentName(), Types.VARCHAR, "AGENT_NAME");
            }
            Qry_work.addParam(session.getSessStatus(), Types.VARCHAR, "SESS_STATUS");
            Qry_work.addParam(session.getSessRc(), Types.VARCHAR, "SESS_RC");
            Qry_work.addParam(session.getErrorMessage(), Types.CLOB, "ERROR_MESSAGE");
            Qry_work.addParam(session.getSessBeg(), Types.TIMESTAMP, "SESS_BEG");
            Qry_work.addParam(session.getSessEnd(), Types.TIMESTAMP, "SESS_END");
            Qry_work.addParam(session.getSessDur(), Types.FLOAT, "SESS_DUR");
            Qry_work.addParam(session.getSessNo(), Types.NUMERIC, "SESS_NO");
            Qry_work.addParam(session.getCurrentVariableValuesString(), Types.CLOB, "STARTUP_VARIABLES");            Qry_work.addParam(session.getMasterAgentName(), Types.VARCHAR, "MASTER_AGENT_NAME");
            Qry_work.executeUpdate();
            Qry_work.close();
            if (session.getParentSessNo() != null)
            {
                SnpsQuery qry = new SnpsQuery();
                qry.setDbConnection(getRepositoryConnection().getConnectConnection());
                try
                {
                    // The parent's running count is decremented before the OK or KO count is
                    // incremented. Between the two updates, this child is counted in neither.
                    qry.setSqlTxt("UPDATE SNP_SESSION SET NB_CHILD_RUN=NB_CHILD_RUN - 1 WHERE SESS_NO=:SESS_NO");
                    qry.addParam(session.getParentSessNo(), Types.NUMERIC, "SESS_NO");
                    qry.executeUpdate();
                }
                finally
                {
                    qry.close();
                }
                // The outcome is taken from the session status at the time of the call, so the
                // final status must be set before phase 2 runs.
                incrementChildCount(getRepositoryConnection().getConnectConnection(), session.getParentSessNo().getLongValue(), session.getSessStatus());
            }
        }
    }

    /**
     * Persists the session variables to the repository
     * @throws Exception
     */
    public void persistSessionVariables() throws Exception
    {
        // The in-memory variable values are refreshed before anything is persisted.
        updateSessVar();
        
        StringBuilder sqlUpdate = new StringBuilder();
        sqlUpdate.append("update SNP_SESSION set STARTUP_VARIABLES=:STARTUP_VARIABLES")
        .append(" where SESS_NO=:SESS_NO");

        SnpsQuery Qry_work = new SnpsQuery();
        try
        {
            Qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
            Qry_work.setSqlTxt(sqlUpdate.toString());
            Qry_work.addParam(session.getCurrentVariableValuesString(), Types.CLOB, "STARTUP_VARIABLES");
            Qry_work.addParam(session.getSessNo(), Types.NUMERIC, "SESS_NO");
            Qry_work.executeUpdate();
        } 
        finally
        {
            // A commit is issued only when the connection is not in auto-commit mode. It runs in
            // the finally block, before the query is closed.
            if(!Qry_work.getDbConnection().isAutoCommit())
            {
                    Qry_work.getDbConnection().getdBConnection().commit();
            }
            Qry_work.close();
        }
    }
    
    /** 
     * Increments the number of children ended in error or successfully for the given session
     * param pReposConnection
     * param pSessNo
     * param pStatus status of this child Session
     */
    public static void incrementChildCount(SnpsConnection pReposConnection, long pSessNo, String pStatus) throws SnpsQueryException, SQLException
    {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pReposConnection);
        
        try
        {
            // Only the error status code counts as KO. Every other status counts as OK. A null
            // pStatus throws before any SQL runs.
            if(pStatus.equals(SnpSession.STATUS_ERROR_CODE))
            {
                qry.setSqlTxt("UPDATE SNP_SESSION SET NB_CHILD_KO = NB_CHILD_KO + 1 WHERE SESS_NO=:SESS_NO");            
            }
            else
            {
                qry.setSqlTxt("UPDATE SNP_SESSION SET NB_CHILD_OK = NB_CHILD_OK + 1 WHERE SESS_NO=:SESS_NO");
            }
            qry.addParam(Long.valueOf(pSessNo), Types.NUMERIC, "SESS_NO");
            qry.executeUpdate();
        }
        finally
        {
            qry.close();
        }
    }
    
    /**
     * Updates the string of session variables
     * This is used to update the memory variables's current values in the string of session variables on the session object.
     * Session builds the string of the format VARNAME1=VALUE\nVARNAME2=VALUE\n...
     */
    public void updateSessVar() throws Exception
    {
        // res stays null when no variable has a value from memory, and the session string is then
        // set to null. When VarLst itself is null, the string is left unchanged.
        String res = null;
        if (VarLst != null)
        {
            for (int i = 0; i < VarLst.size(); i++)
            {
                SnpVarSess ptvar = VarLst.elementAt(i);
                // Only variables whose value comes from memory are written. For A with value 5 and
                // B with no value, the result is "A=5\nB\n".
                if (ptvar.isHaveValueFromMemory())
                {
                    if (res != null)
                    {
                        res += ptvar.getVarName();
                    }
                    else
                    {
                        res = ptvar.getVarName();
                    }
                    if (ptvar.getValue() != null)
                    {
                        String varValue = null;
                        //Date values are formatted with OdiDateFormat.
                        if (ptvar.isDateType())
                            varValue = OdiDateFormat.getOdiDateFormat().format((Date)ptvar.getValue());
                        else
                            varValue = ptvar.getValueAsString();
                        res += "=" + varValue;
                    }
                    res += "\n";
                }
            }
            session.setCurrentVariableValuesString(res);
        }
    }

    /**
     * Helper method to identify if the session has been stopped abnormally by someone, using the killSession request.
     * @param pReturnCode
     * @return true if the return code is one of the stop return codes
     */
    public boolean isSessionFailedByStopRequest(String pReturnCode)
    {
        // The constants sit on the left of equals, so a null return code yields false.
        return KILL_SESS_NORMAL_RC.equals(pReturnCode)
               || KILL_SESS_IMMEDIATE_RC.equals(pReturnCode)
               || KILL_SESS_ABORT_RC.equals(pReturnCode);
    }

    public String getErrorMessage()
    {
        return session.getErrorMessage();
    }
    
    /**
     * @return The DwgConnectConnectionCreator
     */
    @Override
    public IDwgConnectConnectionCreator getDwgConnectConnectionCreator()
    {
        return mDwgConnectConnectionCreator;
    }
    
    /**
     * @return The odi instance
     */    
    @Override
    public OdiInstance getOdiInstance()
    {
        return session.getOdiInstance();
    }


    public boolean isDebuggable()
    {
        return this.mDebuggable;
    }

    public boolean isSuspendFirstStep()
    {
        return this.mSuspendFirstStep;
    }


    public boolean isDebugDescendants()
    {
        return this.mDebugDescendants;
    }
    
    public boolean isBreakOnError()
    {
        return mBreakOnError;
    }

    public void setBreakOnError(boolean pBreakOnError)
    {
        mBreakOnError = pBreakOnError;
    }

    public void setDebugDescendants(boolean pDebugDescendants)
    {
        this.mDebugDescendants = pDebugDescendants;
    }

    public void setDebuggable(boolean pDebuggable)
    {
        this.mDebuggable = pDebuggable;
    }

    public void setSuspendFirstStep(boolean pSuspendFirstStep)
    {
        this.mSuspendFirstStep = pSuspendFirstStep;
    }

    public void setRestartKeepSessionParams(boolean pRestartKeepSessionParams)
    {
        mRestartKeepSessionParams = pRestartKeepSessionParams;
    }
    
    public void setExecInfo(ExecutionInfo pExecInfo)
    {
        mExecInfo = pExecInfo;
    }
    
    private ExecutionInfo getExecInfo()
    {
        return mExecInfo;
    }
    
    public void appendCleanUpErrorTask(SnpSessTask pTask, SnpSessTaskLog pTaskLog, Throwable pExcept)
    {
        // Cleanup errors are collected only when execution info has been set. Otherwise they are
        // dropped.
        if(getExecInfo() != null)
        {
            if(mCleanUpErroredTasks == null)
            {
                mCleanUpErroredTasks = new ArrayList<>();
            }
            mCleanUpErroredTasks.add(new ErroredTask(pTask, pTaskLog, pExcept));
        }
    }
    
    /**
     * Returns an empty string when nothing was collected. Entries are joined with no separator
     * between them.
     */
    private String getCleanUpExceptions()
    {
        if(mCleanUpErroredTasks == null || mCleanUpErroredTasks.size() == 0)
        {
            return "";
        }
        
        String fullMsg = new String();
        for(int e = 0; e < mCleanUpErroredTasks.size(); e++)
        {
            ErroredTask  task = mCleanUpErroredTasks.get(e);
            // Each entry renders as "<scen task no> : <throwable>", for example "12 :
            // java.lang.Exception: msg".
            fullMsg += task;
        }
        return fullMsg;
    }
    
    /**
     * Returns 0 when the list was never created, for instance when execution info was never set.
     */
    private int howManyCleanUpExceptions()
    {
        if(mCleanUpErroredTasks == null)
        {
            return 0;
        }
        return mCleanUpErroredTasks.size();
    }
    
    public boolean isRestartKeepSessionParams()
    {
        return mRestartKeepSessionParams;
    }

    @Override
    public boolean isRestartAllTasksInFailedStep()
    {
        return mRestartAllTasksInFailedStep;
    }

    public void setRestartAllTasksInFailedStep(boolean pRestartAllTasksInFailedStep)
    {
        mRestartAllTasksInFailedStep = pRestartAllTasksInFailedStep;
    }

    @Override
    public long getCurrentWorkRepTime() throws SnpsQueryException, SQLException, Exception
    {
        // The offset is queried only on the first call and reused after that. A repository time of
        // 1000500 with a local time of 1000000 gives 500, so later calls return local time + 500.
        if (!isCurrentWorkRepTimeOffsetCalculated)
        {
            calculateCurrentWorkRepTimeOffset();
        }
        return System.currentTimeMillis() + mCurrentWorkRepTimeOffset;
    }

    @Override
    public SnpSession getSnpSession()
    {
        return this.session;
    }

    public int getNbRetries()
    {
        return nbRetry;
    }

    // offset between the repository clock and the local clock
    private void calculateCurrentWorkRepTimeOffset() throws SnpsQueryException, SQLException, Exception
    {
        // The repository time is read before the local time, so the query latency becomes part of
        // the offset.
        long repTime = getRepositoryConnection().getCurrentDate().getTime();
        long localTime = System.currentTimeMillis();
        this.mCurrentWorkRepTimeOffset = repTime - localTime;
        this.isCurrentWorkRepTimeOffsetCalculated = true;
    }

    private long getMaxStepExecutionId() throws SnpsQueryException, SQLException
    {
        SnpsQuery qry = new SnpsQuery();
        long taskCount = -1;
        try
        {
            qry.setDbConnection(getRepositoryConnection().getConnectConnection());
            // Rows with NNO equal to Integer.MAX_VALUE are excluded. When no step log matches, MAX
            // yields NULL, which getLong reads as 0. The initial -1 is kept only if the query
            // returns no row at all.
            qry.setSqlTxt("SELECT MAX(EXECUTION_ORDER) FROM SNP_STEP_LOG WHERE SESS_NO=:SESS_NO AND NNO<:NNO");
            qry.addParam(getSessNo(), Types.NUMERIC, "SESS_NO");
            qry.addParam(Integer.valueOf(Integer.MAX_VALUE), Types.NUMERIC, "NNO");
            ResultSet rs = qry.executeQuery();
            if (rs.next())
            {
                taskCount = rs.getLong(1);
            }
        }
        finally
        {
            qry.close();
        }
        return taskCount;
    }
    
    @Override
    public DwgConnectConnection getRepositoryConnection()
    {
        return RepositoryConnection.get();
    }

    @Override
    public DwgConnectConnection getSecurityConnection()
    {
        return SecurityConnection.get();
    }

    /**
     * 
     * @param pWorkConn DwgConnectConnection
     */
    public void setRepositoryConnection(DwgConnectConnection pWorkConn)
    {
        RepositoryConnection.set(pWorkConn);
    }

    /**
     * 
     * @param pMasterConn DwgConnectConnection
     */
    public void setSecurityConnection(DwgConnectConnection pMasterConn)
    {
        SecurityConnection.set(pMasterConn);
    }

    /**
     * Removes only the calling thread's entry. Threads that are reused should call this so the
     * connection is not kept after the work ends.
     */
    public void clearSecurityConnection()
    {
        SecurityConnection.remove();
    }

    public void clearRepositoryConnection()
    {
        RepositoryConnection.remove();
    }

    /*
     * Returns the session's security token for Oozie executions, otherwise the one of the current authentication.
     */
    @Override
    public DwgSecurityManager getSecurityToken()
    {
        if (isOozieExecution())
        {
            return session.getSecurityToken();
            
        }
        // Outside Oozie, this requires mAgentTask to be set and the current authentication to be
        // an InternalAuthentication. Otherwise the cast fails.
        return ( (InternalAuthentication)mAgentTask.getOdiInstance().getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();
    }

    private Map<List<Object>, SnpConnect> getConnectionMap()
    {
        return this.connectionMap;
    }

    /**
     * Sets the current context code and this session context on the session variables.
     * @throws SecurityAccessException 
     */
    private void initializeVarLst() throws SecurityAccessException
    {
        // Unlike updateSessVar, this method assumes VarLst is not null.
        int n = VarLst.size();
        for (int i = 0; i < n; i++)
        {
            SnpVarSess currVarSess = VarLst.elementAt(i);
            currVarSess.setCurrentContextCode(getContextCode());
            currVarSess.setSessionContext(this);
        }
    }
    
    /**
     * @return the sum of error records over all steps of the session
     * @throws SQLException
     * @throws SecurityAccessException
     * @throws Exception
     */
    private long getErrorRecordCountForAllSteps() throws SQLException, SecurityAccessException, Exception
    {
        SnpsQuery selectQuery = new SnpsQuery();
        long errCount = 0;
        try
        {
            selectQuery.setDbConnection(getRepositoryConnection().getConnectConnection());
            // A session with no step logs makes SUM return NULL, which getLong reads as 0.
            selectQuery.setSqlTxt("SELECT SUM(NB_ERR) FROM SNP_STEP_LOG WHERE SESS_NO= :SESS_NO");
            selectQuery.addParam(new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"));
            ResultSet rs = selectQuery.executeQuery();
            if (rs.next())
            {
                errCount = rs.getLong(1);
            }
        }
        finally
        {
            selectQuery.close();
        }
        return errCount;
    }

    /**
     * Notifies the start of the session.
     */
    private void notifyStart() {
        // A notification failure is only logged at FINE, so it never stops the session from
        // starting.
        try {
            // A null scenario name selects the plain session message; otherwise the scenario name
            // is added to it.
            if (getScenName() == null) {
                AgentTracker.notify(new OdiSessionMessage(session, AgentEventKey.AGENT_STARTED_SESSION,
                        getAgentName(), getSessName(), "" + getSessNo(),
                        getRepositoryConnection().getDefaultConnectDefinition().getConName(),
                        getContextCode()));
            } else {
                AgentTracker.notify(new OdiSessionMessage(session, AgentEventKey.AGENT_STARTED_SESSION_FROM_SCENARIO,
                        getAgentName(), getSessName(), "" + getSessNo(), getScenName(),
                        getRepositoryConnection().getDefaultConnectDefinition().getConName(),
                        getContextCode()));
            }
        } catch (Exception e) {
            AgentLogger.log(Level.FINE, e.getMessage());
        }
    }

    private void removeBlockingCallsListener() {
        sessInfo.removeBlockingCallsListener(getSessNo().getLongValue());
    }

    public SequenceTracker getSequenceTracker() {
        // Works only on a thread whose TaskContext has a SerialTrain attribute, which runTasks and
        // runOozieTask set up. The tracker is null until runTasks builds it.
        return TaskContext.getThreadTaskContext().getAttribute(SerialTrain.class).getSequenceTracker();
    }

    /*-****************************************************
     *
     *  A class holding runtime information              *
     *  related to one path of execution (serial order)  *
     *                                                   *
     *-****************************************************/
    public final class SerialTrain implements Runnable {
        private IExecNode startNode;
        private ConnectionContext parentConnCtx;
        private ConnectionContext currentConnCtx;

        private IDataServerConnectionProvider dataServerConnsProvider;
        private ExecutionEventDispatcher mTaskExecEventDispatcher;
        private SequenceTracker mSequenceTracker;

        private String wrappedExecutionCtx;
        private TaskContext mTaskContext = null;

        public SerialTrain(IExecNode pNode, ConnectionContext pParentConnCtx) {
            this();
            startNode = pNode;
            parentConnCtx = pParentConnCtx;
        }

        public SerialTrain() {
            // The wrapped execution context is captured on the creating thread, so run() can
            // activate it later on the job or plain thread that executes the train.
            wrappedExecutionCtx = ExecutionContextManager.getWrappedChildContext();
        }

        public void setStartNode(IExecNode pStartNode) {
            startNode = pStartNode;
        }

        public SequenceTracker getSequenceTracker() {
            return mSequenceTracker;
        }

        public ITaskEventCallback getTaskEventDispatcher() {
            return mTaskExecEventDispatcher;
        }

        public IStepEventCallback getStepEventDispatcher() {
            return SessionExecutor.this.getStepEventDispatcher();
        }

        public ConnectionContext getCurrentConnCtx() {
            return currentConnCtx;
        }

        private void setCurrentConnCtx(ConnectionContext pContext) {
            currentConnCtx = pContext;
        }

        public SessionExecutor getSessionExecutor() {
            return SessionExecutor.this;
        }

        public IDataServerConnectionProvider getDataServerConnProvider() {
            return dataServerConnsProvider;
        }

        public TaskContext getTaskContext() {
            return mTaskContext;
        }

        /**
         * Must be paired with trainStopping on the same thread. The module tag and the JIT switch
         * flag are per thread, and the thread set drives the active thread sensor.
         */
        private void trainStarting() {
            String wrepoShrtId = Integer.toString(getOdiInstance().getWorkRepository().getShortId());
            DMSSensorManager.setModuleTag(mrepoTimestamp, wrepoShrtId, mEntityId);

            addSessionExecutionThread();

            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp, session.getAgentName(),
                    DMSSensorManager.AgentSensor.agentActiveThreads,
                    mSessionExecutionThreads.size(), false);

            // The JIT switch flag is thread-local, so trainStopping re-enables it on this same
            // thread.
            if ((sessionInstrumenter != null) && sessionInstrumenter.isInstrumentationEnabled()) {
                // Disable JIT connection switch while instrumentation is enabled
                JITConnectionSwitchThreadLocal.disable();
            }
        }

        private void trainStopping() {
            DMSSensorManager.resetModuleTag();
            removeSessionExecutionThread();
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp, session.getAgentName(),
                    DMSSensorManager.AgentSensor.agentActiveThreads,
                    mSessionExecutionThreads.size(), false);

            if ((sessionInstrumenter != null) && sessionInstrumenter.isInstrumentationEnabled()) {
                // Enable JIT connection switch again
                JITConnectionSwitchThreadLocal.enable();
            }
        }

        /**
         * Entry point for job and thread execution. The thread's own authentication is saved,
         * replaced by the session's for the run, and restored in finally, so a reused thread keeps
         * its earlier identity.
         */
        public void run() {
            ExecutionContextManager.activateContextFromWrappedEcStr(wrappedExecutionCtx, true);

            oracle.odi.core.security.SecurityManager sm = getOdiInstance().getSecurityManager();
            Authentication origAuth = null;

            if (sm.hasCurrentThreadAuthentication()) {
                origAuth = sm.getCurrentAuthentication();
                // Cleared first so the session authentication replaces it instead of joining it.
                sm.clearCurrentThreadAuthentication();
            }

            try {
                sm.setCurrentThreadAuthentication(mSessAuthentication);
                runTasks();
            } catch (Exception e) {
                //Serial train can terminate with an exception, e.g. if the repository is not available
            } finally {
                if (sm.hasCurrentThreadAuthentication()) {
                    sm.clearCurrentThreadAuthentication();
                }

                if (origAuth != null) {
                    sm.setCurrentThreadAuthentication(origAuth);
                }

                // Deactivates the context activated at the start of run().
                ExecutionContextManager.deactivateContext();
            }

        }

        /**
         * Execute this train
         *
         * @throws Exception
         */
        public void runTasks()
                throws Exception {
            ExecutionContextManager.activateContextFromWrappedEcStr(wrappedExecutionCtx, true);
            OdiDmsUtil.setLogAttributes(mAgentTask);

            if ((curSessStep == null) || (startNode == null)) {
                //If either the current step is null or we don't have a start node,
                // then nothing to execute
                closeSession(null, new RootStepStatus(Status.D, session.getSessRc(), session.getErrorMessage()));
                return;
            }

            IExecNode curNode = startNode;

            // Created only after the empty check, so the finally block below always has a
            // TaskContext to unregister.
            mTaskContext = new TaskContext(getSessionContext());
            // Keyed by SerialTrain.class so code on this thread, such as getSequenceTracker, can
            // find this train.
            mTaskContext.setAttribute(SerialTrain.class, this);
            mTaskContext.registerTaskThread();

            try {
                trainStarting();

                // Each train has its own dispatcher and sequence tracker. The tracker receives
                // this train's task events.
                mTaskExecEventDispatcher = new ExecutionEventDispatcher(SessionExecutor.this);
                mSequenceTracker = new SequenceTracker(mTaskExecEventDispatcher);
                mTaskExecEventDispatcher.addTaskCallbackHandler(mSequenceTracker);
                mTaskExecEventDispatcher.setCurrentStep(curSessStep);

                // acquire the needed repo connection
                acquireRepoConnections();

                // set the connection to begin with to be the same as the parent train connection
                setCurrentConnCtx(sessConnPool.pushConnectionContext(parentConnCtx));

                // create the connection providers
                dataServerConnsProvider = new DataServerConnectionProviderImpl(getOdiInstance(),
                        SessionExecutor.this, sessConnPool,
                        this, sessScriptingManager);

                // The loop ends when no dependent node is left for this train.
                while (curNode != null) {
                    OdiDmsUtil.setLogAttributes(curNode);

                    AgentLogger.finer("SerialTrain.runTasks curNode=" + curNode + " type=" + curNode.getFQId() + " train=" + this + " currentContext=" + currentConnCtx);

                    /*--------------------------------------------------------------
                     *
                     *  If it's a task node, execute it.
                     *  Otherwise, if it's step node, update the current step info.
                     *
                     *  If it's a Parallel Container (step or task), each child
                     *  is run by its own serial train.
                     *
                     *  Else it's a Serial Container. This train goes on with
                     *  its first runnable child.
                     *
                     *-----------------------------------------------------------------*/
                    if (!curNode.isContainer()) {
                        //  TASK EXECUTION

                        //  Register the execution info
                        AbstractSessionTask sessTask = getSessionTask(curNode, curSessStep);
                        // Recorded as running before execution, so the node shows as R while the
                        // task runs.
                        addExecNodeInfoStarted(curNode, sessTask, Status.R);

                        //  Execute the task
                        final boolean status = sessTask.execute();

                        //  If not successful in execution
                        //. find next node by skipping all successors and marking them as failed.

                        if (!status) {
                            // Recorded so that other trains can see a failure. The branch below
                            // uses firstFailure's code and message when canStartNewTasks is false.
                            setFirstFailure(new FailureInfo(sessTask));
                            //We need to get the next starting task node considering the current status of the task.
                            curNode = computeFirstDependentNodeInOptimizedWay(curNode, Status.E, sessTask.getReturnCode(), sessTask.getErrorMessage());
                        }
                        //  Else, if another task failed, then
                        //. stop processing for all new tasks
                        else if (!canStartNewTasks()) {
                            // This task succeeded, but a failure elsewhere stops new work. Its
                            // successors are resolved as errors that carry the first failure's
                            // code and message.
                            curNode = computeFirstDependentNodeInOptimizedWay(curNode, Status.E,
                                    firstFailure.getReturnCode(), firstFailure.getErrorMessage(), true);
                        }
                        //  Else, get the next node to be executed
                        else {
                            // Normal path: successors are chosen from the task's own final status.
                            curNode = computeFirstDependentNodeInOptimizedWay(curNode, sessTask.getStatus(),
                                    sessTask.getReturnCode(), sessTask.getErrorMessage());
                        }
                    }

                    // This is a container
                    else {
                        // For a serial container, execute the step or the serial task here,
                        // then go on with its first runnable child in this train
                        if (curNode.isSerial()) {
                            if (curNode.isStep()) {
                                // register the execution info before execution
                                addExecNodeInfoStarted(curNode, curSessStep, Status.R);

                                mTaskExecEventDispatcher.setCurrentStep(curSessStep);
                                // Failure is judged on the boolean result, while the step's own
                                // status is what gets recorded.
                                final boolean status = curSessStep.execute();
                                if (!status) {
                                    processContainerNodeCompleted(curNode, null, curSessStep.getStatus(),
                                            curSessStep.getReturnCode(), curSessStep.getErrorMessage(),
                                            0, null, false, false);
                                    //Here the error is reported on the parent.
                                    curNode = computeFirstDependentNodeInOptimizedWay(
                                            curNode, Status.E, curSessStep.getReturnCode(), curSessStep.getErrorMessage());
                                    // Skips the runnable children, so nothing under a failed step
                                    // runs.
                                    continue;
                                }
                            } else {
                                //-----------------------------------------------------------------
                                //  Create and execute the SerialSessionTask

                                SerialSessionTask serSessTask = new SerialSessionTask(this, curSessStep,
                                        sessRun.getExecInfo(curNode.getParent()), (TaskNode) curNode);

                                addExecNodeInfoStarted(curNode, serSessTask, Status.R);

                                final boolean status = serSessTask.execute();

                                if (!status) {
                                    curNode = computeFirstDependentNodeInOptimizedWay(curNode, Status.E,
                                            serSessTask.getReturnCode(), serSessTask.getErrorMessage());
                                    // Skips the children of the failed serial task.
                                    continue;
                                }
                            }

                            List<ITaskNode> childLst = getRunnableChildren(curNode);

                            // Get next node to execute with in this serial train
                            // Get from the first runnable child
                            if ((childLst != null) && (childLst.size() > 0)) {
                                // Only the first runnable child continues here. Later children are
                                // reached through computeFirstDependentNodeInOptimizedWay as each
                                // one completes.
                                curNode = childLst.get(0);
                            } else {
                                // A container with no runnable children completes at once as D
                                // with return code "0".
                                processContainerNodeCompleted(curNode, null, Status.D, "0",
                                        "", 0, "", false, true);

                                curNode = computeFirstDependentNodeInOptimizedWay(
                                        curNode, Status.D, "0", null);
                            }
                        }
                        //-------------------------------------------------------------------------------
                        // Parallel containers, needs to launch a thread for each child
                        else if (curNode.isParallel()) {
                            ParallelSessionTask parSessTask = new ParallelSessionTask(this, curSessStep,
                                    sessRun.getExecInfo(curNode.getParent()), (TaskNode) curNode);

                            addExecNodeInfoStarted(curNode, parSessTask, Status.R);

                            // The result is not checked; the children are dispatched in any case.
                            parSessTask.execute();

                            List<ITaskNode> childLst = getRunnableChildren(curNode);

                            if ((childLst != null) && (childLst.size() > 0)) {
                                // Dispatch each serial train as a job or in its own thread.
                                for (ITaskNode child : childLst) {
                                    // for each child create another serial train

                                    SerialTrain serialTrain = new SerialTrain(child, currentConnCtx);
                                    // With a job manager, trains run as jobs of this session;
                                    // without one, each train gets an unmanaged thread.
                                    IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();

                                    //job manager is available jobs are supported
                                    if (jobMgr != null) {
                                        try {
                                            // Each child train starts from this train's current
                                            // connection context as its parent.
                                            IOdiJobEntry jobEntry = jobMgr.submit(mJobSession, new OdiJob(serialTrain));
                                            assert jobEntry != null;
                                        } catch (Throwable t) {
                                            // A submission failure is only logged, so that child's
                                            // branch never runs.
                                            AgentLogger.log(Level.WARNING, "An error occurred while submitting session job.", t);
                                        }
                                    } else {//no job manager is available, run the train in a plain thread
                                        Thread parallelThread = new Thread(serialTrain);
                                        parallelThread.start();
                                    }
                                }
                                // This thread's path ends here. The finally block still releases
                                // connections and unregisters the thread while the child trains
                                // keep running.
                                return; // not keep on executing the children - each has its own serial train
                            } else {
                                processContainerNodeCompleted(curNode, null, Status.D, "0", "", 0, "", false, true);

                                // Get next node to execute with in this train
                                curNode = computeFirstDependentNodeInOptimizedWay(
                                        curNode, Status.D, "0", null);
                            }
                        } // End parallel container
                    }
                } // End while
            } catch (SQLException e) {
                // The repository-down check runs before closing the session with status E.
                handleSqlExceptionCheckRepoIsDown(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } catch (Exception e) {
                // Flag the exception
                treatException(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } finally {
                // Cleanup runs in this order on every exit after the empty check, including the
                // parallel hand-off.
                releaseRepoConnections();
                trainStopping();
                mTaskContext.unregisterTaskThread();
            }
        } // .. end of runTasks()

        /**
         * Runs a single task of the given step with a TaskContext supplied by the caller, and
         * returns the task log. Unlike runTasks, it does not follow dependent nodes and does not
         * check parallel containers.
         */
        public SnpSessTaskLog runOozieTask(TaskContext taskContext, IStepNode pStepNode, ITaskNode pTaskNode)
                throws Exception {
            ITaskNode curNode = pTaskNode;
            mTaskContext = taskContext;

            mTaskContext.setAttribute(SerialTrain.class, this);
            mTaskContext.registerTaskThread();

            // This blank log is returned, marked E, if an exception occurs before the task's own
            // log is obtained.
            SnpSessTaskLog currSessTaskLog = new SnpSessTaskLog(getSecurityToken());

            try {
                trainStarting();

                // The step is started before its task runs, and its result is ignored here.
                curSessStep.execute();

                // Attaches the task to the given step node before it is registered and executed.
                curNode.setParent(pStepNode);
                mTaskExecEventDispatcher = new ExecutionEventDispatcher(SessionExecutor.this);
                mSequenceTracker = new SequenceTracker(mTaskExecEventDispatcher);
                mTaskExecEventDispatcher.addTaskCallbackHandler(mSequenceTracker);
                mTaskExecEventDispatcher.setCurrentStep(curSessStep);

                // acquire the needed repo connection
                acquireRepoConnections();

                // set the connection to begin with to be the same as the parent train connection
                setCurrentConnCtx(sessConnPool.pushConnectionContext(parentConnCtx));

                // create the connection providers
                dataServerConnsProvider = new DataServerConnectionProviderImpl(getOdiInstance(),
                        SessionExecutor.this, sessConnPool,
                        this, sessScriptingManager);

                AgentLogger.finer("SerialTrain.runTasks curNode=" + curNode + " type=" + curNode.getFQId() + " train=" + this + " currentContext=" + currentConnCtx);

                //  TASK EXECUTION

                //  Register the execution info
                AbstractSessionTask sessTask = getSessionTask(curNode, curSessStep);
                addExecNodeInfoStarted(curNode, sessTask, Status.R);

                //  Execute the task
                final boolean isOk = sessTask.execute();
                System.out.println("Oozie execution successful:" + isOk);
                // Have to update the status of the task before finalizing the task context parameters to be returned.
                mTaskContext.setTaskStatus(isOk);
                mTaskContext.setTaskFailureException(sessTask.getFailureException());

                currSessTaskLog = sessTask.getCurrentSessTaskLog();

                // In resolve-only mode the resolved command goes into the column text when that is
                // empty or blank, otherwise into the definition text.
                if (mTaskContext.isResolveTaskCommandOnly() && mTaskContext.getResolvedTaskCommand() != null) {

                    if (SnpsStringTools.isEmptyOrBlank(currSessTaskLog.getColTxt())) {
                        currSessTaskLog.setColTxt(mTaskContext.getResolvedTaskCommand());
                    } else {
                        currSessTaskLog.setDefTxt(mTaskContext.getResolvedTaskCommand());
                    }
                }


                // Session variables are persisted only for task type "V", compared
                // case-insensitively.
                if (pTaskNode.getTaskType().equalsIgnoreCase("V")) {
                    getSessionExecutor().persistSessionVariables();
                }

                // End the current step.
                getStepEventDispatcher().onEndStep(curSessStep);

                //For information..setting the Task log info
                if (!isOk)
                    currSessTaskLog.setNbLines(1, "E");

                // In resolve-only mode the log is returned to the caller but not saved.
                if (!mTaskContext.isResolveTaskCommandOnly()) {
                    curSessStep.saveTaskLog(currSessTaskLog);
                }
            } catch (SQLException e) {
                // Marks the returned log as failed before the session is closed with status E.
                currSessTaskLog.setNbLines(1, "E");
                handleSqlExceptionCheckRepoIsDown(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } catch (Exception e) {
                currSessTaskLog.setNbLines(1, "E");
                e.printStackTrace();
                // Flag the exception
                treatException(e);
                closeSession(getCurrentConnCtx(), new RootStepStatus(Status.E,
                        session.getSessRc(), session.getErrorMessage(), e));
            } finally {
                releaseRepoConnections();
                trainStopping();
                mTaskContext.unregisterTaskThread();
            }

            return currSessTaskLog;
        } // .. end of runOozieTask()

        private IExecNode computeFirstDependentNodeInOptimizedWay(IExecNode curNode,
                                         Status status, String returnCode,
                                         String errorMessage)
            throws Exception {
            // errorInParallelBranch defaults to false.
            return computeFirstDependentNodeInOptimizedWay(curNode,
            status, returnCode, errorMessage, false);
    	}

    	/**
    	 * Finds the next node to execute after curNode has completed.
    	 *
    	 * When curNode did not fail and its parent is a serial node that still
    	 * has a next child, that child is returned directly. Otherwise the full
    	 * dependency computation is used and the session is closed when there
    	 * is nothing left to execute.
    	 *
    	 * @param curNode the node that has completed
    	 * @return the next node to execute, or null
    	 * @throws Exception
    	 */
    	private IExecNode computeFirstDependentNodeInOptimizedWay(IExecNode curNode,
                                          Status status, String returnCode,
                                          String errorMessage, boolean errorInParallelBranch)
            throws Exception {
            IExecNode nextNodeToExecute = null;
            // A failed node always goes through the full computation, because its serial siblings
            // must not simply run next.
            if (Status.E == status) {
                CFDSResult result =
                    computeFirstDependentNode(curNode, curSessStep,
                                              status,
                                              returnCode, errorMessage, errorInParallelBranch);
                // A null result means a parallel parent is still waiting for other branches or was
                // already completed, so this thread has nothing to run.
                if (result != null) {
                    // Outside cleanup mode, any root status ends the session. In cleanup mode, the
                    // session ends only when there is no further node to run.
                    if ((!curSessStep.inCleanUpMode() && result.rootStepStatus !=
                         null) ||
                        (curSessStep.inCleanUpMode() &&
                         (result.firstDependentNode == null))) {
                        closeSession(getCurrentConnCtx(),
                                     result.rootStepStatus);
                    } else {
                        assert result.firstDependentNode != null;
                        nextNodeToExecute = result.firstDependentNode;
                        if (nextNodeToExecute.isStep()) {
                            // curSessStep changes only when the next node is a step. Otherwise
                            // execution stays within the current step.
                            curSessStep = result.nextStep;
                        }
                    }
                }
            } else {
                IExecNode parent = curNode.getParent();
                // Fast path: a node that finishes without Status.E inside a serial parent hands
                // over directly to its next sibling, with no walk.
                if (parent != null && parent.isSerial()) {
                    IExecNode nextSibling = parent.getNextChild(curNode);
                    if (nextSibling == null) {
                        /*
                         * curNode is the last child of its serial parent:
                         * fall back to the full computation.
                         */
                        nextNodeToExecute =
                                computeFDNAndCloseSessionIfComplete(curNode, status,
                                                 returnCode,
                                                 errorMessage, errorInParallelBranch);
                    } else {
                        nextNodeToExecute = nextSibling;
                    }
                } else {
                    nextNodeToExecute =
                            computeFDNAndCloseSessionIfComplete(curNode, status, returnCode,
                                             errorMessage, errorInParallelBranch);
                }
            }
            return nextNodeToExecute;
        }

    	private IExecNode computeFDNAndCloseSessionIfComplete(IExecNode curNode,
                                              Status status, String returnCode,
                                              String errorMessage, boolean errorInParallelBranch)
            throws Exception {
            IExecNode nextNodeToExecute = null;
            CFDSResult result =
                computeFirstDependentNode(curNode, curSessStep, status, returnCode,
                                          errorMessage, errorInParallelBranch);

            if (result != null) {
                if (result.rootStepStatus != null) {
                    closeSession(getCurrentConnCtx(),
                                 result.rootStepStatus);
                } else {
                    assert result.firstDependentNode != null;

                    nextNodeToExecute = result.firstDependentNode;
                    if (nextNodeToExecute.isStep()) {
                        curSessStep = result.nextStep;
                    }
                }
            }
            // Runs after the walk, so curNode is recorded as completed only once its successor has
            // been computed.
            updateExecNodeInfoCompleted(curNode, status);
            return nextNodeToExecute;
        }

    	/**
    	 *
    	 * @param node the node that has finished
    	 * @return the first node (task, then step) to execute after the input "node" has finished
    	 * @throws Exception
    	 */
    	/*
    	 * Walks up from "node" through its parents:
    	 * 1. if the parent is serial, the next child of the parent is returned; when there
    	 *    is none, the parent's status is derived from its children and the walk goes on
    	 *    with the parent.
    	 * 2. if the parent is parallel, only the last completed child completes the parent,
    	 *    with an error, warning or done status depending on its children.
    	 * 3. at the root step, the successor step is taken along the done or error path.
    	 */
    	public CFDSResult computeFirstDependentNode(IExecNode node,
                                                SessionStep sessStep, Status status,
                                                String returnCode,
                                                String errorMessage) throws Exception {
            return computeFirstDependentNode(node, sessStep, status, returnCode, errorMessage, false);
        }


        public CFDSResult computeFirstDependentNode(IExecNode node,
                                                    SessionStep sessStep, Status status,
                                                    String returnCode,
                                                    String errorMessage,
                                                    boolean errorInParallelBranch) throws Exception {
            assert node != null;
            IExecNode parentNode = node.getParent();
            IExecNode childNode = node;
            Status parentStatus = status;

            /*
             * a step running in clean-up mode propagates an error status
             */
            if (sessStep != null && sessStep.getCurrentExecutionStepLog() != null &&
                (session.inCleanUpMode() || sessStep.inCleanUpMode())) {
                parentStatus = Status.E;
            }
            String parentReturnCode = null;
            String parentErrorMessage = null;
            CFDSResult result = new CFDSResult();
            boolean firstParent = true;
            while (true) {
                if (parentNode == null) {
                    break;
                }
                if (parentNode.isSerial()) {
                    if (status == Status.E) {
                        parentStatus = Status.E;
                        // Cleanup mode is switched on before the sibling search below. That makes
                        // a failed node go on to look for cleanup tasks instead of walking
                        // straight up.
                        if (sessStep.isRunCleanUpOnError()) {
                            /*
                             * now set the clean up mode to true
                             */
                            sessStep.setCleanUpMode(true);

                        } else if (errorInParallelBranch && firstParent) {
                            /*
                             * the error occurred in a parallel branch and this is
                             * the immediate serial container of the failed node
                             */
                            processContainerNodeCompleted(parentNode, childNode,
                                                          parentStatus, parentReturnCode,
                                                          parentErrorMessage, 1,
                                                          "", true, false);
                        } else {
                            processContainerNodeCompleted(parentNode, childNode,
                                                          parentStatus, parentReturnCode,
                                                          parentErrorMessage, 1,
                                                          "", false, false);
                        }
                    }
                    boolean childInWarningStatus = false;
                    // a failed node only looks for a next sibling in clean-up mode
                    if (status != Status.E || (sessStep.inCleanUpMode())) {
                        List<IExecNode> children = parentNode.getChildren();
                        int i;
                        // Children are matched by identity. The warning flag only covers siblings
                        // up to and including the finished child.
                        for (i = 0; i < children.size(); i++) {
                            if (sessRun.isCompletedWithWarning(children.get(i))) {
                                childInWarningStatus = true;
                            }
                            if (children.get(i) == childNode) {
                                break;
                            }
                        }
                        // The finished child must be among its parent's children, otherwise the
                        // tree is inconsistent.
                        if (i >= children.size()) {
                            throw new RuntimeException("The tree is not constructed properly");
                        }
                        boolean nextTaskFound = false;
                        while (!nextTaskFound) {
                            i++;
                            if (i >= children.size()) {
                                // if we reach the end of list, no next node to execute
                                // within this serial node, then decide which path to go
                                // according to this serial node's children status
                                if (session.inCleanUpMode() ||
                                    sessStep.inCleanUpMode()) {
                                    // In cleanup mode, the end of a serial container is always
                                    // Status.E, carrying the return code of the step's current
                                    // log.
                                    parentStatus = Status.E;
                                    // use the step return code
                                    parentReturnCode = sessStep.getCurrentExecutionStepLog().getStepRc();
                                } else if (childInWarningStatus && !parentNode.isStep()) {
                                    parentStatus = Status.M;
                                    parentReturnCode = "0";
                                } else {
                                    parentStatus = Status.D;
                                    parentReturnCode = "0";
                                }
                                boolean postProcessingSuccessful = processContainerNodeCompleted(parentNode, childNode,
                                                              parentStatus, parentReturnCode,
                                                              parentErrorMessage, 1,
                                                              "", false, true);
                                // A failing post-processing of the container overrides the status
                                // chosen above. It takes the return code and message stored in the
                                // container's exec info.
                                if (!postProcessingSuccessful) {
                                    // means we encountered an error
                                    // during the post-processing and
                                    // we need to register the failure
                                    parentStatus = Status.E;
                                    parentReturnCode = sessRun.getExecInfo(parentNode).getReturnCode();
                                    parentErrorMessage = sessRun.getExecInfo(parentNode).getErrorMessage();
                                }

                                // No next child exists here, so firstDependentNode stays null and
                                // the walk continues with the parent.
                                nextTaskFound = true;
                                continue;
                            }
                            if (!sessStep.inCleanUpMode()) {
                                result.firstDependentNode = children.get(i);
                                nextTaskFound = true;
                                continue;
                            } else {
                                IExecNode candidate = children.get(i);
                                // In cleanup mode, candidates that are not task nodes, or that
                                // have no next cleanup task, are skipped and the scan goes on.
                                if (candidate instanceof TaskNode) {
                                    TaskNode nextCleanUpTask =
                                        getNextCleanUpTask((TaskNode)candidate);
                                    if (nextCleanUpTask != null) {
                                        result.firstDependentNode =
                                                nextCleanUpTask;
                                        nextTaskFound = true;
                                    }
                                }
                            }
                        }

                        // A next node was found, so the walk stops below the root. In that case no
                        // nextStep or rootStepStatus is set.
                        if (result.firstDependentNode != null) {
                            break;
                        }
                    }
                    firstParent = false;
                    status = parentStatus;
                    childNode = parentNode;
                    parentNode = parentNode.getParent();
                } else if (parentNode.isParallel()) {
                    int nCompleted = 0, nErrors = 0, i = 0;
                    List<IExecNode> children = parentNode.getChildren();
                    // The lock makes the completion check and the count of completed children one
                    // atomic step. Several branches of the same parallel node can finish at once,
                    // and only one of them may complete the parent.
                    acquireLock();
                    try {
                        if (sessRun.isCompleted(parentNode)) {
                            // The parent was already completed by another branch. The finally
                            // block still pops this branch's connection context and releases the
                            // lock.
                            return null;
                        }
                        String childTasksInError = "";
                        IExecNode firstChildInError = null;
                        boolean childInWarningStatus = false;
                        for (i = 0; i < children.size(); i++) {
                            if (sessRun.isCompletedWithWarning(children.get(i))) {
                                childInWarningStatus = true;
                            }
                            if (children.get(i) == childNode) {
                                // The child being finished counts as completed whatever sessRun
                                // says about it. Its error state is still read from sessRun.
                                nCompleted++;
                                if (sessRun.isCompletedWithError(childNode)) {
                                    if (firstChildInError != null) {
                                        // Failed children are joined with commas in child order,
                                        // and the first one is also kept. For example, with
                                        // children A, B, C where A and C failed: "A,C", nErrors 2,
                                        // firstChildInError A.
                                        childTasksInError = childTasksInError + ",";
                                    } else {
                                        firstChildInError = childNode;
                                    }
                                    childTasksInError = childTasksInError + childNode;
                                    nErrors++;
                                }
                            } else if (sessRun.isCompleted(children.get(i))) {
                                nCompleted++;
                                if (sessRun.isCompletedWithError(children.get(i))) {
                                    if (firstChildInError != null) {
                                        childTasksInError = childTasksInError + ",";
                                    } else {
                                        firstChildInError = children.get(i);
                                    }
                                    childTasksInError = childTasksInError + (children.get(i));
                                    nErrors++;
                                }
                            }
                        }

                        // A single failed child is enough to make the whole parallel node
                        // Status.E. It only takes effect once every child has completed.
                        if (nCompleted >= children.size() && nErrors > 0) {
                            parentStatus = Status.E;
                        } else {
                            if (nCompleted < children.size()) {
                                // Other branches are still running, so this thread stops here. The
                                // last branch to finish completes the parent.
                                return null;
                            }
                            if (childInWarningStatus) {
                                parentStatus = Status.M;
                            } else {
                                parentStatus = Status.D;
                            }
                            parentReturnCode = "0";
                        }
                        boolean postProcessingSuccessful = true;
                        if (nErrors > 0) {
                            // report the first failed child
                            postProcessingSuccessful = processContainerNodeCompleted(parentNode, firstChildInError,
                                    parentStatus, parentReturnCode,
                                    parentErrorMessage, nErrors, childTasksInError, false, true);
                        } else {
                            postProcessingSuccessful = processContainerNodeCompleted(parentNode, childNode,
                                                                                     parentStatus, parentReturnCode,
                                                                                     parentErrorMessage, nErrors,
                                                                                     childTasksInError, false, true);
                        }
                        if (!postProcessingSuccessful) {
                            // means we encountered an error
                            // during the post-processing and
                            // we need to register the failure
                            parentStatus = Status.E;
                            parentReturnCode = sessRun.getExecInfo(parentNode).getReturnCode();
                            parentErrorMessage = sessRun.getExecInfo(parentNode).getErrorMessage();
                        }
                    } finally {
                        // we need to pop the connection context before releasing the lock
                        try {
                            SessionConnectionPool.ConnectionContext poppedParentCtx = null;
                            try {
                                poppedParentCtx = sessConnPool.popConnnectionContext(getCurrentConnCtx());
                            } catch (OnDisconnectCommandException ex) {
                                // A failing disconnect command is recorded as the first failure.
                                // The walk then continues from the parent context with the parent
                                // forced to Status.E.
                                setFirstFailure(new FailureInfo(ex.getLocalizedMessage(),ex.getStringOdiErrorCode(), ex, ex.getTaskName()));
                                poppedParentCtx = getCurrentConnCtx().getParent();
                                parentStatus = Status.E;
                            }
                            setCurrentConnCtx(poppedParentCtx);
                            if (getCurrentConnCtx() != null) {
                                parentConnCtx = getCurrentConnCtx().getParent();
                            }
                        } finally {
                            releaseLock();
                        }
                    }

                    firstParent = false;
                    status = parentStatus;
                    childNode = parentNode;
                    parentNode = parentNode.getParent();
                } else {
                    // Nodes that are neither serial nor parallel pass the status up unchanged and
                    // get no post-processing. firstParent stays as it is.
                    status = parentStatus;
                    childNode = parentNode;
                    parentNode = parentNode.getParent();
                }
            }

            // This is reached only when the walk climbed to the root and the top node is a step.
            // It picks the next step or, when none exists, the final root status.
            if (parentNode == null && childNode != null && childNode.isStep()) {
                result.nextStep =
                        getSuccessorStep((IStepNode)childNode, sessStep,
                                         status == Status.D);
                setLastStep(sessStep);
                if (result.nextStep == null) {
                    if (status == Status.E) {
                        // On Status.E the failed step is attached, so getFailureException prefers
                        // that step's own exception.
                        result.rootStepStatus =
                                new RootStepStatus(parentStatus, parentReturnCode,
                                                   parentErrorMessage,
                                                   sessStep);
                    } else {
                        result.rootStepStatus =
                                new RootStepStatus(parentStatus, parentReturnCode,
                                                   parentErrorMessage);
                    }
                } else {
                    result.firstDependentNode = result.nextStep.getStepNode();
                }
                resetFirstFailure();
            }

            return result;
        }

        /*
         * This function instantiates a "xyzSessionTask" depending on the
         * execution tree's node.
         */
        private AbstractSessionTask getSessionTask(IExecNode curNode,
                                                   SessionStep sessStep) {
            TaskNode sessTaskNode = (TaskNode)curNode;
            AbstractSessionTask sessTask = null;
            // Any task type not listed here yields null. Every task gets the exec info of the
            // node's parent.
            if (sessTaskNode.getTaskType().equals("J")) {
                sessTask =
                        new SessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("C") ||
                       sessTaskNode.getTaskType().equals("R")) {
                sessTask =
                        new SessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("V")) {
                sessTask =
                        new VariableSessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("S")) {
                sessTask =
                        new SessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()), (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("L")) {
                sessTask =
                        new SerialSessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()),
                                              (TaskNode)curNode);
            } else if (sessTaskNode.getTaskType().equals("P")) {
                sessTask =
                        new ParallelSessionTask(this, sessStep, sessRun.getExecInfo(curNode.getParent()),
                                                (TaskNode)curNode);
            }
            return sessTask;
        }


        private SessionStep getSuccessorStep(IStepNode stepNode,
                                             SessionStep sessStep,
                                             boolean stepReturn) throws Exception {
            SessionStep successorStep = null;
            // A stopped session has no successor, so the caller ends the session with the root
            // status.
            if (isSessionStopped()) {
                return null;
            }
            // In session cleanup mode, the next cleanup step is taken whatever the step's result.
            if (session.inCleanUpMode()) {
                return getNextCleanUpStep();
            }
            if (sessStep.followOkPath(stepReturn)) {
                IStepNode nextStepNode = stepNode.successor(Status.D);
                if (nextStepNode != null) {
                    successorStep = new SessionStep(this, nextStepNode);
                }
            } else { // Step is not "done", need to check if retry or
                     // fail
                if (nbRetry < stepNode.getMaxRetries()) {
                    /* reconnect the connections of the session that are no longer valid */
                    int n = session.getConLst().size();
                    for (int m=0; m < n; m++) {
                        DwgConnectConnection currentConnection =
                            (DwgConnectConnection)session.getConLst().elementAt(m);
                        if (!currentConnection.isValidInPool()) {
                             try {
                                currentConnection.getConnectConnection().connect();
                             } catch (Exception e) {
                                // reconnect failures are ignored here
                             }
                        }
                    }
                    sessStep.reinitializeTaskLogs(SnpSessTaskLog.STATUS_WAITING_CODE);
                    // This blocks the executing thread, and an InterruptedException propagates to
                    // the caller.
                    Thread.sleep(stepNode.getRetrySleepInterval());
                    nbRetry++;
                    successorStep = sessStep;
                } else {
                    // No more retries, take the failed path
                    IStepNode successorStepNode = stepNode.successor(Status.E);
                    if (successorStepNode != null) {
                        successorStep = new SessionStep(this, successorStepNode);
						// Transactions are rolled back only when a failure path exists and the
						// failed step is not a variable-evaluation step.
						if (!stepNode.isEvaluateVariableStep() &&
                                isRollBackAllTransactionsOnStepFailure()) {
                            rollbackAllTransactions(null, false);
                        }
                    }
                }
            }
            return successorStep;
        }

    }
// END OF CLASS SerialTrain

	private static final class CFDSResult {
		public IExecNode firstDependentNode;
		public RootStepStatus rootStepStatus;
		public SessionStep nextStep;

		@Override
        public String toString() {
			return firstDependentNode.toString();
		}
	}

  /**
   * Terminate the session: commit (or rollback if an error occurred) default
   * transaction, set session status to either : Done (no error ), Warning (some
   * errors but no exceptions), Error (an error occured during treatment ).
   */
  public void closeSession(SessionConnectionPool.ConnectionContext pConnectionContext, RootStepStatus rootStepStatus)  {
    // This is the fallback return code when no failed step or step log supplies one.
    String returnCode = "7000";
    AgentLogger.log(Level.FINE,
                    "*****************Session completed execution*************** SessNo=" +
                    session.getSessNo().getLongValue());

    // In cleanup mode the session is always marked as an error and committed. sessionEnd is set
    // even if the commit throws, and no lock, counters or connection cleanup are involved.
    if (session.inCleanUpMode()) {
      try {
        session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
        commitWork(pConnectionContext, true);
      } finally {
        sessionEnd = true;
      }
    } else {
      String sessAgentName = null;
      String newSessStatus = null;
      long dmsAgentPostExecTimer = 0L;

      // Held for the whole close so that a waiter on sessionTerminated sees the final state only.
      sessionCompletionLock.lock();
      try {
        // Only an Error root status rolls back; every other status commits.
        if (rootStepStatus.status == Status.E) {
            SessionStep currentStep = rootStepStatus.failedStep;

          // Rollback all transactions
          rollbackAllTransactions(pConnectionContext, true);

            Throwable cause = rootStepStatus.getFailureException();
            if (currentStep != null) {
              // Prefer the rc of the failed step's current log, otherwise keep 7000.
              returnCode = currentStep.getCurrentExecutionStepLog() != null ?
                        currentStep.getCurrentExecutionStepLog().getStepRc() : returnCode;
            }

          OdiAgentException ex = null;
          // A stopped session reports the stop type and user rather than a generic execution
          // error. No tracker notification is sent in this case.
          if (isSessionStopped()) {
            SessionInformationBean.StopSessionInfo stopSessInfo = sessInfo.getStopSessionInfo(this.getSessNo().getLongValue());
            ex = AgentExceptionUtils.getStopSessionAgentException(stopSessInfo.getStopType(),
                                                                  stopSessInfo.getUserName(),
                                                                  getSessName(),
                                                                  getSessNo().getLongValue(),
                                                                  cause);
          } else {
              AgentTracker.notify(new OdiSessionMessage(session,
                                                      AgentEventKey.ODI_AGENT_SESSION_ERROR,
                                                      getAgentName(),
                                                      cause != null?cause.getMessage():null));

            ex =
     new OdiAgentException(
         AgentExceptionKey.SESSION_EXECUTION_ERROR, cause, getSessName(),
         getSessNo().toString(), returnCode);
          }
          session.setErrorMessage(ex.getFullMessageText());
          session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
          session.setSessRc(returnCode);
          session.setFailureException(ex);
          AgentLogger.log(ex);
        } else {
          // Commit all transactions
          boolean closeFailed = commitWork(pConnectionContext, true);
          // commitWork reports a failure to close as true. The session then ends in error with rc
          // 7000.
          if (closeFailed) {
            session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
            session.setSessRc("7000");
          } else {
            // A clean commit with rows in the error tables downgrades the session to Warning but
            // keeps rc 0.
            if (getErrorRecordCountForAllSteps() > 0) {
              session.setErrorMessage(SNPS_WARNING_ERROR_REPORTED_IN_ERROR_TABLE);
              session.setSessStatus(SnpSession.STATUS_WARNING_CODE);
              session.setSessRc("0");
            } else {
              session.setSessStatus(SnpSession.STATUS_DONE_CODE);
              session.setSessRc("0");
            }
          }
        }
      } catch (SQLException e) {
        // A repository SQL failure here leaves the status as already set and goes straight to the
        // repository-down check.
        handleSqlExceptionCheckRepoIsDown(e);
      } catch (Exception e) {
          AgentTracker.notify(new OdiSessionMessage(session,
                                                  AgentEventKey.ODI_AGENT_SESSION_ERROR,
                                                  getAgentName(),
                                                  e.getMessage()));

        OdiAgentException ex = new OdiAgentException(
              AgentExceptionKey.SESSION_EXECUTION_ERROR, e,
              getSessName(), getSessNo().toString(), "7000");
        session.setErrorMessage(ex.getFullMessageText());
        session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
        session.setSessRc("7000");
        AgentLogger.log(ex);

      } finally {
        try {
          // The status is captured here, once the outcome above is recorded, and is used later to
          // pick the DMS counter. If reading it fails, it stays null and no session counter is
          // incremented.
          sessAgentName = session.getAgentName();
          newSessStatus = session.getSessStatus();
          if (isDebuggable() && getSessionDebugObserver() != null) {
            getSessionDebugObserver().onSessionEnd(this);

              String currSessId = session.getSessNo().toString();
              // A session without a parent is unregistered with an empty parent id.
              String pParentSessId =
                  session.getParentSessNo() == null ? "" : session.getParentSessNo().toString();
              debugService.unregisterSessionObserver(currSessId, pParentSessId);

              // Dropped so this observer is not notified again for the ended session.
              sessionDebugObserver = null;
          }
          removeBlockingCallsListener();
          sessInfo.removeSessionToStop(getSessNo().getLongValue());
          long endTime = getCurrentWorkRepTime();
          session.setSessEnd(new Timestamp(endTime));
          // Duration is stored in whole seconds and truncated, e.g. an end 125900 ms after
          // TimeStart gives 125.
          session.setSessDurDbInt(new DbInt((endTime -
                                             TimeStart) /1000L, false));
          DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
                                                     sessAgentName,
                                                     DMSSensorManager.AgentSensor.agentExecTimer,
                                                     dmsExecStartTime);
          // Setting -1 marks the execution timer as stopped, so the outer finally does not stop it
          // a second time.
          dmsExecStartTime = -1L;
          dmsAgentPostExecTimer =
                  DMSSensorManager.startAgentPhaseEventSensor(mrepoTimestamp,
                                                              sessAgentName,
                                                              DMSSensorManager.AgentSensor.agentPostExecTimer);
          doInstrument(ISessionInstrumenter.SessionInstrumentType.INSTR_BEFORE_SESSION_COMPLETE);
          updateSession(2);
          updateSessionStatistics();
        } catch (SQLException e) {
          AgentLogger.log(Level.WARNING,
                          "agent.treatsession.session.update.failed",
                          e);
          handleSqlExceptionCheckRepoIsDown(e);
        } catch (Exception e) {
          treatException(e);
        } finally {
          // This is reached with a value above -1 only when an exception skipped the normal stop
          // of the execution timer.
          if (dmsExecStartTime > -1)
            DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
                                                       sessAgentName,
                                                       DMSSensorManager.AgentSensor.agentExecTimer,
                                                       dmsExecStartTime); //in case of an exception

          // Only Done, Error and Warning are counted; any other status adds nothing.
          if (SnpSession.STATUS_DONE_CODE.equals(newSessStatus))
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp,
                                                    sessAgentName,
                                                    DMSSensorManager.AgentSensor.sessionSuccessCount,
                                                    1.0, true);
          else if (SnpSession.STATUS_ERROR_CODE.equals(newSessStatus))
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp,
                                                    sessAgentName,
                                                    DMSSensorManager.AgentSensor.sessionErrorCount,
                                                    1.0, true);
          else if (SnpSession.STATUS_WARNING_CODE.equals(newSessStatus))
            DMSSensorManager.updateAgentStateSensor(mrepoTimestamp,
                                                    sessAgentName,
                                                    DMSSensorManager.AgentSensor.sessionWarningCount,
                                                    1.0, true);

          // Interpreter instances are keyed by the hash code strings of the session number and of
          // the session object. The removal keys must match the creation keys or the instances
          // remain cached.
          SnpCodeInterpretor.removeInstance(String.valueOf(getSessNo().hashCode()));
          SnpCodeInterpretor.removeInstance(String.valueOf(session.hashCode()));
          // Cleanup Task Name specific interpreter
          SnpTaskNameCodeInterpretor.removeInstance(String.valueOf(session.hashCode())+"TASKNAME");
          SnpScriptingInterpretor.disposeInstanceFromSession(String.valueOf(getSessNo().hashCode())); //clean up all interpreters

          notifyComplete();

          updateAgentStatisticsMetrics(rootStepStatus.status);

          // Condition.signal requires this thread to hold sessionCompletionLock, taken above. A
          // woken waiter cannot return until the unlock at the end, so it always sees sessionEnd
          // set to true even though it is assigned after the signal.
          sessionTerminated.signal();
          sessionEnd = true;

          mAgentTask.getHelper().onPostExecuteAgentTask(true);

          DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
                                                     sessAgentName,
                                                     DMSSensorManager.AgentSensor.agentPostExecTimer,
                                                     dmsAgentPostExecTimer);

          // The log is purged only for sessions that did not end in error and that run at log
          // level 0. A purge failure is only logged.
          if (rootStepStatus.status != Status.E &&
              this.session.getLogLevel().getLongValue() == 0)
            try {
              session.purgeLog(getRepositoryConnection());
            } catch (Exception e) {
              AgentLogger.logStackTrace(Level.SEVERE,e);
            }
          if (this.session.getSecurityConnection() != null) {
            this.session.getSecurityConnection().getConnectConnection().
                                                disconnect();
          }
          if (this.session.getRepositoryConnection() != null) {
            this.session.getRepositoryConnection().getConnectConnection().
                                                   disconnect();
          }
          if (mSessAuthentication != null)
            mSessAuthentication.close();
          if( mAgentTask.isSynchronous() ) {
            AgentLogger.fine( "Ending synchronous task execution (session id = "+ getSessNo() + ")");
          }
          else {
            AgentLogger.fine( "Ending asynchronous task execution (session id = "+ getSessNo() + ")");
          }
          sessInfo.removeSessionExecutionThreadSet(getSessNo().getLongValue());
          sessInfo.decrementRunningAgentTask();
          // Unlocking is the last step, so a thread waiting on sessionTerminated resumes only
          // after connections, authentication and running-task bookkeeping are released.
          sessionCompletionLock.unlock();
        }
      }
    }
  }
  
  /***
   * Treats global session exeptions.
   * 
   * @param pexcept The global exception.
   */
  public void treatException(Exception pexcept)
  {
    treatException(pexcept, null);
  }

  /***
   * Treats global session exeptions.
   * 
   * @param pexcept The global exception.
   * @param returnCode Return code associated with the exception.
   */
  public void treatException(Exception pexcept, String returnCode)
  {
    // Log the exception   
    AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(pexcept),pexcept);

    if (returnCode != null)
    {
      session.setSessRc(returnCode);
    } else
    {
      // Any failure reported without its own return code is stored as "7000".
      session.setSessRc(new String("7000"));
    }
    
    // The toString value is replaced by the full stack trace. That trace already starts with the
    // exception's toString line, so nothing is lost.
    String fullmsg = new String(pexcept.toString());
    StringWriter str = new StringWriter();
    pexcept.printStackTrace(new PrintWriter(str));
    fullmsg = str.toString();
    session.setErrorMessage(fullmsg);
    session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
    session.setFailureException(pexcept);
  }

  /***
   * Logs session completion specific message
   */
  private void notifyComplete()
  {
    try
    {
      // Only a return code of exactly "0" sends a completion event; any other code sends nothing.
      // A null return code throws here and is handled by the catch below.
      if (session.getSessRc().equals("0"))
      {
        // A session started without a scenario name gets the event without a scenario argument.
        // Otherwise the scenario name is inserted after the session number.
        if (getScenName() == null)
        {
          AgentTracker.notify(
            new OdiSessionMessage(session, AgentEventKey.AGENT_COMPLETED_SESSION,
              getAgentName(), getSessName(), "" + getSessNo().getLongValue(),
              getRepositoryConnection().getDefaultConnectDefinition().getConName(),
              getContextCode(), "" + session.getNbRow().getLongValue(), "" +
              session.getNbIns().getLongValue(), "" + session.getNbUpd().getLongValue(),
              "" + session.getNbDel().getLongValue(), "" + session.getNbErr().getLongValue()));
        }
        else
        {
          AgentTracker.notify(
            new OdiSessionMessage(session, AgentEventKey.AGENT_COMPLETED_SESSION_FROM_SCENARIO,
              getAgentName(), getSessName(), "" + getSessNo().getLongValue(), getScenName(),
              getRepositoryConnection().getDefaultConnectDefinition().getConName(),
              getContextCode(), "" + session.getNbRow().getLongValue(), "" +
              session.getNbIns().getLongValue(), "" + session.getNbUpd().getLongValue(),
              "" + session.getNbDel().getLongValue(), "" + session.getNbErr().getLongValue()));
        }
      }
    }
    catch(Exception e)
    {
      // Failures while building the event are logged at FINE and swallowed, so a notification
      // problem never changes the session outcome.
      AgentLogger.log(Level.FINE, e.getMessage());
    }
  }

  
  private void handleSqlExceptionCheckRepoIsDown(SQLException e)
  {
    // check first whether a repository (master or work) is down; if so, a repository down event is processed,
    // otherwise the exception itself is recorded on the session
    boolean masterRepoDown = false;
    boolean workRepoDown = false;
    // A connection that is no longer valid in its pool counts as a down repository. Both
    // repositories are checked, so the event can report both as down.
    if (!(getSecurityConnection().isValidInPool()))
    {
      masterRepoDown = true;
   }
    if (!(getRepositoryConnection().isValidInPool()))
    {
      workRepoDown = true;
    }
             
    if (masterRepoDown || workRepoDown)
    {
      // phase 2: during execution
      processRepositoryDownEvent(e, 2, masterRepoDown, workRepoDown, getOdiInstance().getConfig().getWorkRepositoryDbInfo().getWorkName()); 
    }
    else
    {
      // the repositories are up: record the error itself on the session
      if (e instanceof SQLWorkReposException)
      {
        SQLWorkReposException ex = (SQLWorkReposException) e;
        // Repository-specific exceptions are converted into their exec form, and the SQL error
        // code becomes the return code. For example, error code 1017 is stored as "1017".
        treatException(ex.createExecException(getRepositoryConnection().getDefaultConnectDefinition().getConName()), "" + e.getErrorCode());
      }
      else if (e instanceof SQLMasterReposException)
      {
        SQLMasterReposException ex = (SQLMasterReposException) e;
        treatException(ex.createExecException(), "" + e.getErrorCode());
      }
      else
      {
        treatSqlException(e);
      }
    }        
  }

  /***
   * Treats SQL exceptions global session exeptions.
   * 
   * @param pexcept The global exception.
   */
  public void treatSqlException(SQLException pexcept)
  {
    // Log the exception
    AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(pexcept),pexcept);

    String fullMsg = new String();
    // The return code comes only from the first exception in the chain.
    session.setSessRc(new String("" + pexcept.getErrorCode()));

    SQLException ptexcept = pexcept;
    // Every chained exception is appended as "code : state : text", so the message lists the whole
    // getNextException chain in order.
    while (ptexcept != null)
    {
      fullMsg += ptexcept.getErrorCode() + " : " + ptexcept.getSQLState() + " : " +
        ptexcept;
      ptexcept = ptexcept.getNextException();
    }

    StringWriter str = new StringWriter();
    pexcept.printStackTrace(new PrintWriter(str));
    // Only the first exception's stack trace is appended.
    fullMsg += "\n" + str.toString();

    session.setErrorMessage(fullMsg);
    session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
    session.setFailureException(pexcept);
  }
  
  /**
   * Processes a repository down event. Logs the exception to ODI Log. 
   */
  public void processRepositoryDownEvent(Exception pCause, int taskPhase, boolean pMasterRepoDown, boolean pWorkRepoDown, String pWorkRepoName)
  {
    RepositoryDownException repoDownException = null;
    if( pCause!=null)
    {
      // The cause is wrapped only when one is given. A null cause builds the exception from the
      // two flags alone.
      repoDownException = new RepositoryDownException(pCause, pMasterRepoDown, pWorkRepoDown);
    }
    else
    {
      repoDownException = new RepositoryDownException(pMasterRepoDown, pWorkRepoDown);       
    }
    
    OdiAgentException agentException = null;
    // phase 1: before execution
    if( taskPhase == 1 )
    {
      // A down master repository takes precedence over the work repository. Its messages do not
      // include pWorkRepoName.
      if( pMasterRepoDown==true)
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_PREPARED_MASTER_REPODOWN_BEFORE_EXECUTION, repoDownException, getSessName(), getSessNo().toString());
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);

      }
      else
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_PREPARED_WORK_REPODOWN_BEFORE_EXECUTION, repoDownException, getSessName(), getSessNo().toString(), pWorkRepoName);        
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);
      }
    }
    else
    {
      if( pMasterRepoDown==true)
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_MASTER_REPO_DOWN, repoDownException, getSessName(), getSessNo().toString());
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);
      }
      else
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_WORK_REPO_DOWN, repoDownException, getSessName(), getSessNo().toString(), pWorkRepoName);
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);
      }
    }
    // repositoryWentDown has already set this failure exception. treatException sets it again and
    // also sets the error status, the full message and the default return code "7000".
    treatException(agentException);
  }
  
  /**
   * This method is called when it is known that the Repository has been seen as down.
   * Its logs the event and message via AgentLogger.
   * It also registers this session and its repository in the agent's set of stale sessions and repositories
   * @param pAgentException
   * @param pMasterRepoDown true if the master repo is down, or false if the master repo is up.
   * @param pWorkRepoDown true if the work repo is down, or false if the work repo is up.
   */
  public void repositoryWentDown(OdiAgentException pAgentException, boolean pMasterRepoDown, boolean pWorkRepoDown)
  {
    // The repositories and the stale session are registered before the failure is recorded and
    // logged.
    registerAndNotifyWorkRepoFailure(pMasterRepoDown, pWorkRepoDown);
    
    session.setFailureException(pAgentException);
    
    AgentLogger.log(pAgentException);
  }
  
  /**
   * Registers the repositories that went down for the current work repository
   * and registers the current session as stale.
   * @param pMasterRepoDown true if master repo is down, false if master repo is up.
   * @param pWorkRepoDown true if work repo is down, false if work repo is up
   */
  protected void registerAndNotifyWorkRepoFailure(boolean pMasterRepoDown, boolean pWorkRepoDown)
  {
    // Everything is keyed by the work repository name from the instance configuration, even when
    // only the master repository is down.
    String workRepoName = getOdiInstance().getConfig().getWorkRepositoryDbInfo().getWorkName();

    if( pWorkRepoDown==true)
    {
      sessInfo.workRepositoryWentDown(workRepoName, session.getAgentName(), true);
    }
    
    if( pMasterRepoDown==true)
    {
      sessInfo.masterRepositoryWentDown(workRepoName, session.getAgentName(), true);
    }
    // store the session as stale for this work repository
    
    sessInfo.addStaleSession(workRepoName, getSessNo().getLongValue());
  }

  /***
   * Updates statistics for the current session.
   * 
   * @throws SQLException
   * @throws Exception
   */
  private void updateSessionStatistics() throws
    SQLException,  SecurityAccessException, Exception
  {

    SnpsQuery updateQuery = new SnpsQuery();
    SnpsQuery infoQuery = new SnpsQuery();
    DbInt nbRow = null;
    DbInt nbIns = null;
    DbInt nbUpd = null;
    DbInt nbDel = null;
    DbInt nbErr = null;

    // Sums the step log counters of this session into one row. A session without step log rows
    // yields no row.
    final String queryStmnt =
      "SELECT SUM(NB_ROW), SUM(NB_INS), SUM(NB_UPD), SUM(NB_DEL), SUM(NB_ERR) FROM SNP_STEP_LOG STLOG WHERE STLOG.SESS_NO= :SESS_NO GROUP BY STLOG.SESS_NO";
    final String updStmnt =
      "UPDATE SNP_SESSION SET NB_ROW=:NB_ROW, NB_INS=:NB_INS, NB_UPD=:NB_UPD, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR WHERE SESS_NO = :SESS_NO";

    ResultSet rs = null;
    try {
      infoQuery.setDbConnection(getRepositoryConnection().getConnectConnection());
      infoQuery.setSqlTxt(queryStmnt);
      infoQuery.addParam(new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"));
      rs = infoQuery.executeQuery();

      // With no row, every counter stays null. Both the update and the session then receive null
      // counters. getLong returns 0 for a SQL NULL sum.
      if (rs.next()) {
        nbRow = new DbInt(rs.getLong(1));
        nbIns = new DbInt(rs.getLong(2));
        nbUpd = new DbInt(rs.getLong(3));
        nbDel = new DbInt(rs.getLong(4));
        nbErr = new DbInt(rs.getLong(5));
      }

      updateQuery.setDbConnection(getRepositoryConnection().getConnectConnection());
      updateQuery.setSqlTxt(updStmnt);
      updateQuery.addParam(new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"));
      updateQuery.addParam(new SnpsParam(nbRow, Types.NUMERIC, "NB_ROW"));
      updateQuery.addParam(new SnpsParam(nbIns, Types.NUMERIC, "NB_INS"));
      updateQuery.addParam(new SnpsParam(nbUpd, Types.NUMERIC, "NB_UPD"));
      updateQuery.addParam(new SnpsParam(nbDel, Types.NUMERIC, "NB_DEL"));
      updateQuery.addParam(new SnpsParam(nbErr, Types.NUMERIC, "NB_ERR"));
      updateQuery.executeUpdate();
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException e) {
          // closure exceptions are ignored
        }
      }

      try {
        infoQuery.close();
      } catch (SQLException e) {
        // closure exceptions are ignored
      }
      
      try {
        updateQuery.close();
      } catch (SQLException e) {
        // closure exceptions are ignored
      }
      
    }

    // The session counters change only after the update has succeeded. If either query throws,
    // they keep their previous values.
    session.setNbRow(nbRow);
    session.setNbIns(nbIns);
    session.setNbUpd(nbUpd);
    session.setNbDel(nbDel);
    session.setNbErr(nbErr);
  }

  /**
   * Waits for the session to be terminated.
   */
  public void awaitTermination()
  {
    sessionCompletionLock.lock() ;
    try {
      // The loop re-checks the flag after every wakeup, so a spurious wakeup does not end the
      // wait.
      while (!sessionEnd) {
        try {
          sessionTerminated.await();
        } catch(InterruptedException ie) {
          // An interrupt ends the wait even if the session has not ended. The interrupt status is
          // not set again.
          return;
        }
      }
    } finally {
      sessionCompletionLock.unlock();
    }

  }

   private IExecInfo createAlreadyDoneExecInfo(
    SessionExecutor sessExecutor,
    IExecNode curNode,
    IExecInfo parentExecInfo,
    SessionStep sessStep)
  {
    // Nodes completed in a previous run get a task whose execution, logging and post-processing do
    // nothing. They are registered as done without running again.
    IExecInfo execInfo =
            new AbstractSessionTask(
                    null, sessExecutor, sessStep, parentExecInfo, (TaskNode) curNode)
            {

              public void executeOdiCommand(
                      String pOdiCommand,
                      boolean pAlreadySubstituted
              ) throws Exception
              {
              }

              public String codeInterpretation(
                      String pCode,
                      String pOrderType
              ) throws Exception
              {
                return null;
              }

              public SnpReference getSnpReference()
              {
                return null;
              }              

              public void scripting(
                      String pScriptingCode,
                      String pCodeLocation
              ) throws Exception
              {
              }

              protected void updateTaskAndTaskLog(
                      int phase
              ) throws Exception
              {
              }

              protected boolean doPostProcess(
                      String status,
                      String returnCode,
                      String errorMessage
              )
              {
                return false;
              }

              protected void doExecuteTask() throws Throwable
              {
              }
            };

    // set already completed status...
    execInfo.setStatus(Status.A);
    return execInfo;
  }

  private void addExecNodeInfoAlreadyDone(
    IExecNode execNode)
  {
    // The parent's exec info is looked up in sessRun, so the parent must be registered before this
    // node.
    IExecInfo execInfo =
      createAlreadyDoneExecInfo(this, execNode, sessRun.getExecInfo(execNode.getParent()),
      curSessStep);

    sessRun.addExecInfo(execInfo);

    AgentLogger.log(Level.FINE, execNode.toString() +
      " already completed in a previous session run " +
      " session=" + session.getSessNo().getLongValue() +
      " node=" + execNode.getFQId() +
      " parent=" + ((execNode.getParent() == null ? "null" : execNode.getParent().
      getFQId())));
  }
  
  
  private void addExecNodeInfoStarted(IExecNode execNode, IExecInfo execInfo ,Status status)
  {
    AgentLogger.log(Level.FINE, execNode.toString() +
          " started execution" + 
          " session=" + session.getSessNo().getLongValue() +
          " node=" + execNode.getFQId() +
          " parent=" + ((execNode.getParent() == null ? "null" : execNode.getParent().
          getFQId())));
    
     sessRun.addExecInfo(execInfo);
    
  }  

  private void updateExecNodeInfoCompleted(IExecNode execNode, Status status)
  {
    AgentLogger.log(Level.FINE, execNode.toString() +
        " completed with " + status +
        " session=" + session.getSessNo().getLongValue() +
        " node=" + execNode.getFQId() +
        " parent=" + ((execNode.getParent() == null ? "null" : execNode.getParent().
        getFQId())));
    
    sessRun.updateStatus(execNode, status);
  }

  public boolean processContainerNodeCompleted(
    IExecNode parentNode,
    IExecNode childNode,
    Status status,
    String returnCode,
    String errorMessage,
    int noOfChildsInError,
    String childTasksInError,
    boolean errorInParallelBranch,
    boolean pStepIsCleanedUp)
  {
    boolean postProcessSuccessful = false;
    IExecInfo parentExecInfo = sessRun.getExecInfo(parentNode);
    // Step-level nodes are post-processed by their SessionStep. Any exception there counts as an
    // unsuccessful post-process rather than propagating.
    if (parentExecInfo instanceof SessionStep)
    {
      try
      {
        postProcessSuccessful =
                ((SessionStep) parentExecInfo).postProcess(status, returnCode, errorMessage, pStepIsCleanedUp);
      } catch (Exception e)
      {
        postProcessSuccessful = false;
      }
    }
    else
    {
      // For an errored composite task, the child's error is replaced by one that names the parent.
      // Its code and full text then replace returnCode and errorMessage.
      if (status == Status.E && getFirstFailedTaskNode() != null)
      {
        IExecInfo childExecInfo = sessRun.getExecInfo(childNode);
        // The child's exec info must be an AbstractSessionTask.
        Throwable cause = ((AbstractSessionTask) childExecInfo).getFailureException();  // get task that caused the exception
        OdiAgentException ex = null;
        if (errorInParallelBranch)
        {         
          // overriding the exception set by child task(s), to indicate the parent task exception
          // and the first child task in error (we are only showing the first task)         
          ex = new OdiAgentException(AgentExceptionKey.SESS_PARALLEL_BRANCH_TASK_ERROR,
                                     firstFailure.getFailureException(),
                                     String.valueOf(firstFailure.getTaskName()) );
        }
        else
        {
          if ((parentNode.isSerial()))
          {
            ex = new OdiAgentException(AgentExceptionKey.SESS_SERIAL_TASK_ERROR,
                                       cause, String.valueOf(parentNode), String.valueOf(childNode));
          }
          else if(parentNode.isParallel())
          {
            ex = new OdiAgentException(AgentExceptionKey.SESS_PARALLEL_TASK_ERROR,
                                       cause, String.valueOf(parentNode),String.valueOf(noOfChildsInError),childTasksInError.toString());
          }
        }             

        ((AbstractSessionTask) parentExecInfo).setFailureException(ex);
        returnCode = ex.getStringOdiErrorCode();
        errorMessage = ex.getFullMessageText();
      }
      // A parent that is not a SessionStep must be a CompositeSessionTask.
      postProcessSuccessful =
              ((CompositeSessionTask) parentExecInfo).postProcess(status.toString(), returnCode, errorMessage);
    }
    return postProcessSuccessful;
  }

  /**
   * Retrieves runnable task children under a specific step without executing the step.
   */
  public List<ITaskNode> getRunnableChildren(Long stepId, Long taskId)
                                 throws SQLException,
                                        OdiRuntimeException, Exception{
    // Initialize connections if they have not been initialized
    DwgConnectConnection masterRepository = null;
    DwgConnectConnection workRepository = null;
        
    try{
      // Connections are opened only when missing. The finally block disconnects and clears only
      // those opened here, so connections supplied by the caller stay in place.
      if(getSecurityConnection()==null){
        masterRepository = 
          DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(getOdiInstance().getMasterRepository(), true);
        setSecurityConnection(masterRepository);
      }
            
      if(getRepositoryConnection()==null){
        workRepository = 
          DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(getSecurityConnection(), getOdiInstance().getWorkRepository(), true);        
        setRepositoryConnection(workRepository);
      }
      
      IStepNode step = sb.getStepWithValidation(stepId);
      if(taskId!=null){
        // The task is looked up before the step check, so an unknown taskId fails first.
        TaskNode taskNode = sb.getTask(step, taskId.longValue());
        // Tasks can only be listed for the step currently being executed.
        if(!curSessStep.getId().equals(String.valueOf(step.getId()))){
          throw new OdiRuntimeException("Incorrect stepId: " + 
              stepId + " was passed. Expected stepId is: " + 
              curSessStep.getId());          
        }
        return this.getRunnableChildren(taskNode);
      }else{
        return this.getRunnableChildren(step);
      }
    }
    finally{
      if(masterRepository!=null){
        try {
          masterRepository.getConnectConnection().disconnect();
        } catch (Exception e) {
          // A disconnect failure is logged, and the connection is still cleared.
          AgentLogger.logStackTrace(Level.SEVERE, e);
        }
        this.clearSecurityConnection();
      }
      if(workRepository!=null){
        try {
          workRepository.getConnectConnection().disconnect();
        } catch (Exception e) {
          AgentLogger.logStackTrace(Level.SEVERE, e);
        }
        this.clearRepositoryConnection();
      }
    }    
  }
  
  /**
   * Retrieves runnable task children under a specific step without executing the step.
   */
  public List<ITaskNode> getRunnableChildren(Long stepId) throws SQLException,
                                                                 Exception{
    return this.getRunnableChildren(stepId, null);
  }
  
  /**
   * Returns runnable step children with specified parent tasks, 
   *   parent task can be step.
   * @param taskNode
   * @return list of runnable children tasks.
   */
  private List<ITaskNode> getRunnableChildren(IExecNode taskNode) throws SQLException,
                                                                         Exception{
    List<ITaskNode> firstChildren = null;
    // Returns null when the node has no children. Returns an empty list when it has children but
    // none needs to run.
    List<IExecNode> children = taskNode.getChildren();
    if (children != null && children.size() > 0) {
      firstChildren = new ArrayList<ITaskNode>();
      boolean parentIsSerial = taskNode.isSerial();
      // A parallel parent returns every child that needs to run, in child order.
      for (IExecNode child : children) {
        if(curSessStep.needsToRun(child)){
          firstChildren.add((TaskNode)child);
          // a serial parent only returns its first runnable child
          if(parentIsSerial){
            return firstChildren;
          }
        }
      }
    }
    return firstChildren;
  }

  /**
   * Collects the children that no longer need to run, descending into the children that still do.
   */
  private List<ITaskNode> getAlreadyDoneChildren(IExecNode parentTaskNode) throws SQLException,
                                                                                  Exception{
    List<ITaskNode> alreadyDoneChildren = new ArrayList<ITaskNode>();
    // A child that still needs to run is not listed itself, but its done descendants are. A node
    // without children gives an empty list.
    List<IExecNode> children = parentTaskNode.getChildren();
    if (children != null) {
      for (IExecNode child : children) {
        if(!curSessStep.needsToRun(child)){
          alreadyDoneChildren.add((TaskNode)child);
        }else{
          alreadyDoneChildren.addAll(getAlreadyDoneChildren(child));
        }
      }
    }
    return alreadyDoneChildren;
  }
  
  public ITaskNode getNextSibling(Long stepId, Long taskId){
    return sb.getNextSibling(stepId, taskId);
  }

  public List<IStepNode> getSuccessors(Long stepId){
    return sb.getSuccessors(stepId);
  }
  
  public ITaskNode getParentTask(Long stepId, Long taskId) throws OdiAgentException{
    return sb.getParentTask(stepId, taskId);
  }

  @Override
  public boolean isLastExecutionRestarted()
  {
    return mLastExecutionRestarted;
  }

  public long incrementStepExecutionOrder()
  {
    return ++stepExecutionOrder;
  }
    
  public ISessionInformation getSessionInformation()
  {
    return sessInfo;
  }

  /**
   * Commit the transactions
   * @param pConnCtx conn ctx
   * @param pClose is the connection being closed
   * @return boolean if the disconnect command failed.
   */
  public boolean commitWork(SessionConnectionPool.ConnectionContext pConnCtx, boolean pClose)
  {
    // Only a failing on-disconnect command is reported to the caller, as true. Any other commit
    // failure is logged at WARNING and swallowed, returning false.
    boolean disconnectCmdFailed = false;
    try
    {
      sessConnPool.commitWork(pConnCtx, pClose);
    }
    catch (OnDisconnectCommandException e)
    {
      disconnectCmdFailed = true;
    }
    catch (Exception e)
    {
      // Ignore the exception and log the message
      if (AgentLogger.isLoggable(Level.WARNING))
        AgentLogger.log(Level.WARNING, "agent.unable.commit.transaction", e);
    }

    return disconnectCmdFailed;
  }

  /**
   * Rollback the transactions
   * @param pConnCtx conn ctx
   * @param pClose is the connection being closed
   */
  public void rollbackAllTransactions(SessionConnectionPool.ConnectionContext pConnCtx, boolean pClose)
  {
    // Rollback failures are logged at WARNING and never propagated.
    try
    {
      sessConnPool.rollbackWork(pConnCtx, pClose);
    }
    catch (Exception e)
    {
      if (AgentLogger.isLoggable(Level.WARNING))
        AgentLogger.log(Level.WARNING, "agent.unable.commit.transaction", e);
    }
  }

  /**
   * Returns the SessionStepIndLogMethod session parameter, read once and then cached.
   */
  public String getLpParamStepIndLogMethod() throws SecurityAccessException, Exception
  {
    // The flag is set even when the parameter is absent, so a missing parameter is cached as null
    // and not queried again. Any other exception leaves the flag unset, and the next call retries.
    if (!misRetrievedLpParamStepIndLogMethod)
    {
      try
      {
        SnpParamSess lpSessionParam = (SnpParamSess) SnpParamSess.getObjectBySessNoName(new SnpsParam[] {
          new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"),
          new SnpsParam("SessionStepIndLogMethod", Types.VARCHAR, "PARAM_NAME") },
          getRepositoryConnection(), getSecurityConnection(), getSecurityToken());
        mLpParamStepIndLogMethod = lpSessionParam.getValue();
      }
      catch (SnpsInexistantObjectException ioe)
      {
        mLpParamStepIndLogMethod = null;
      }
      misRetrievedLpParamStepIndLogMethod = true;
    }
    return mLpParamStepIndLogMethod;
  }

  public void attachObjectToRepositoryConnections(DwgObject pDwgObject)
  {
    // Connection and token are set together so the object can run repository operations.
    // dettachObjectFromRepositoryConnections clears the same three.
    pDwgObject.setRepositoryConnection(getRepositoryConnection());
    pDwgObject.setSecurityConnection(getSecurityConnection());
    pDwgObject.setSecurityToken(getSecurityToken());
  }

  public void dettachObjectFromRepositoryConnections(DwgObject pDwgObject)
  {
    pDwgObject.setRepositoryConnection(null);
    pDwgObject.setSecurityConnection(null);
    pDwgObject.setSecurityToken(null);
  }
  
  final class SessionRun
  {
      /**
       * Keyed by each node's fully qualified id. The concurrent map allows nodes to register and
       * update from several threads.
       */
      Map<String, IExecInfo> execInfoMap = new ConcurrentHashMap<String, IExecInfo>();

      void addExecInfo(IExecInfo execInfo)
      {
          execInfoMap.put(execInfo.getId(), execInfo);
      }

      private IExecInfo getExecInfo(String id)
      {
          return execInfoMap.get(id);
      }

      IExecInfo getExecInfo(IExecNode execNode)
      {
          return execInfoMap.get(execNode.getFQId());
      }

      void updateStatus(IExecNode execNode, Status status)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          // Status may only be updated for a node already registered through addExecInfo. The
          // assert is checked only when assertions are enabled.
          assert ( taskLog != null );
          taskLog.setStatus(status);
      }

      Status getStatus(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          // Null means the node has not been registered in this run.
          return (taskLog != null) ? taskLog.getStatus() : null;
      }

      boolean isCompleted(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          // D, E, M and A are the finished states. A node that is not registered is never
          // completed.
          return (taskLog != null && ( taskLog.getStatus() == Status.D
                  || taskLog.getStatus() == Status.E || taskLog.getStatus() == Status.M
                  || taskLog.getStatus() == Status.A ));
      }

      private boolean isCompletedWithError(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          return (taskLog != null && (taskLog.getStatus() == Status.E));
      }

      private boolean isCompletedWithWarning(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          return (taskLog != null && (taskLog.getStatus() == Status.M));
      }
  }

  final class TaskLog
  {
      Long id;
      Status status;
      String returnCode;
      String errorMessage;
  }

  /** Return Step run number saved in Session cache
   * @throws Exception 
   * @throws SQLException 
   * @throws SecurityAccessException 
   */
  protected DbInt getStepRunCount(DbInt pStepNo) throws SecurityAccessException, SQLException, Exception
  {
    initStepRunNumbersForSession();
    if (mSessStepRunCountMap.containsKey(pStepNo))
    {
      return mSessStepRunCountMap.get(pStepNo);
    }
    // A step never seen in the parameter or the step logs counts as run 0. A new DbInt is
    // returned, not a cached entry.
    return new DbInt(0L);
  }

  /** set Step run number in Session cache 
   * @throws Exception 
   * @throws SQLException 
   * @throws SecurityAccessException 
   * @throws SnpsInexistantObjectException */
  protected void setStepRunCountInSessionCache(DbInt pStepNo, DbInt pStepRunCount) throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception
  {
    initStepRunNumbersForSession();
    mSessStepRunCountMap.put(pStepNo, pStepRunCount);
  }


  private void setParamSessStepNbRunsValue(SnpsQuery qry_work, String stepNbRuns)
  { 
    // Binds the names used by the update in updateParamSessForStepRunCount: SESS_NO, PARAM_NAME
    // and PARAM_LONG_VALUE.
    qry_work.addParam(getSessNo(), Types.NUMERIC, "SESS_NO");
    qry_work.addParam("SessionStepNbRuns", Types.VARCHAR, "PARAM_NAME");
    qry_work.addParam(stepNbRuns.toString(), Types.VARCHAR, "PARAM_LONG_VALUE");
  }

  /**
   * Stores the cache of the Session step run numbers in SNP_PARAM_SESS table
   * @throws Exception 
   * @throws SQLException 
   * @throws SecurityAccessException 
   */
  protected void updateParamSessForStepRunCount() throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception
  {

    // Does nothing if the cache was never loaded, so no parameter row is created for sessions that
    // never asked for a run count.
    if (mSessStepRunCountMap != null)
    {

      // Update directly; insert the parameter when no row was updated.
      SnpsQuery qry_work = null;
      try
      {
        StringBuilder stepNbRuns = new StringBuilder();
        int i = 0;
        for (DbInt stepNo : mSessStepRunCountMap.keySet())
        {
          // Rebuilds the same format the loader reads: {12=3, 15=1} gives "12=3,15=1". An empty
          // map writes an empty string.
          if (i++ > 0)
          {
            stepNbRuns.append(","); 
          }
          stepNbRuns.append(stepNo.toString()).append("=").append(mSessStepRunCountMap.get(stepNo).toString());
        }
        qry_work = new SnpsQuery();
        qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
        // PARAM_VALUE is cleared so the list lives only in PARAM_LONG_VALUE.
        qry_work.setSqlTxt("update SNP_PARAM_SESS set PARAM_LONG_VALUE=:PARAM_LONG_VALUE, PARAM_VALUE=NULL where SESS_NO=:SESS_NO and PARAM_NAME=:PARAM_NAME");
        setParamSessStepNbRunsValue(qry_work, stepNbRuns.toString());
        int updateRowCount = qry_work.executeUpdate();
        // No row updated means the parameter does not exist yet, so it is inserted instead.
        if (updateRowCount == 0)
        {
          SnpSession.insertParamSess(getRepositoryConnection(), getSessNo(),
              "SessionStepNbRuns", stepNbRuns.toString(), true, null);
        }
      }
      finally
      {
        // The query is closed even when the update or insert throws.
        if (qry_work != null)
        {
          qry_work.close();
        }
      }
    }
  }

  private void initStepRunNumbersForSession() throws SecurityAccessException, Exception
  {
    if (mSessStepRunCountMap == null)
    {
      // Loaded once per executor. LinkedHashMap keeps insertion order, so the list written back
      // follows the order in which steps were first seen.
      mSessStepRunCountMap = new LinkedHashMap<DbInt, DbInt>();

      // Read the saved "stepNo=runCount" list from the session parameter
      try
      {
        SnpParamSess lpSessionParam = (SnpParamSess) SnpParamSess.getObjectBySessNoName(new SnpsParam[] {
          new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"),
          new SnpsParam("SessionStepNbRuns", Types.VARCHAR, "PARAM_NAME") },
          getRepositoryConnection(), getSecurityConnection(), getSecurityToken());
        String nbStepNbRunCsvString = lpSessionParam.getValue();
        if (nbStepNbRunCsvString != null)
        {
          // The value is a comma list of "stepNo=runCount" pairs, such as "12=3,15=1".
          StringTokenizer nbRunForSteptokenizer = new StringTokenizer(nbStepNbRunCsvString,",");

          while (nbRunForSteptokenizer.hasMoreTokens())
          {
            String stepNbRunString = nbRunForSteptokenizer.nextToken();
            StringTokenizer nbRunCountTokenizer = new StringTokenizer(stepNbRunString, "=");

            // A token without exactly two '='-separated parts, such as "12" or "12=3=4", is
            // skipped silently.
            if (nbRunCountTokenizer.countTokens() == 2)
            {
              try
              {
                mSessStepRunCountMap.put(new DbInt( Long.parseLong(nbRunCountTokenizer.nextToken()) ), new DbInt(Long.parseLong(nbRunCountTokenizer.nextToken())));
              }
              catch (NumberFormatException nfe)
              {
                // A pair with a non-numeric part is logged at FINE and dropped. The remaining
                // pairs are still loaded.
                AgentLogger.log(Level.FINE, "Invalid StenNo/NbRun value ignored: " + stepNbRunString, nfe);
              }
            }
          }
        }
      }
      catch (SnpsInexistantObjectException e)
      {
      }

      // Take the step logs into account when they hold a higher run number
      // than the one saved in the session parameter
      SnpsQuery qry_work = null;
      try
      {
        qry_work = new SnpsQuery();
        qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
        // Highest run number per step already logged for this session, used to correct a stale or
        // missing saved list.
        qry_work.setSqlTxt("select NNO, max(NB_RUN) from SNP_STEP_LOG where SESS_NO=:SESS_NO group by NNO");
        qry_work.addParam(getSessNo(), Types.NUMERIC, "SESS_NO");
        ResultSet rs = qry_work.executeQuery();
        while (rs.next())
        {
          DbInt stepNoKey = new DbInt(rs.getLong(1));
          Long stepRunNo = rs.getLong(2);
          DbInt savedRunNo = mSessStepRunCountMap.get(stepNoKey);
          // A saved count that is absent or SQL-null is treated as missing. A saved count is only
          // ever raised here, never lowered: saved 12=3 with a step-log maximum of 5 becomes 12=5,
          // while saved 12=7 stays 7.
          if (savedRunNo == null || savedRunNo.isIsNull() || (savedRunNo.getLongValue() < stepRunNo.longValue()))
          {
            mSessStepRunCountMap.put(stepNoKey, new DbInt(stepRunNo.longValue()));
          }
        }
      }
      finally
      {
        if (qry_work != null)
        {
          qry_work.close();
        }
      }
    }
  }

  public String getIdentifier()
  {
    // Session 42 gives "O_D_I_DBG_SESSION.42". getSessNo() must not be null here.
    return "O_D_I_DBG_SESSION." + getSessNo().getLongValue();
  }

  /**
   * m_CleanUpSteps must be set before this is called. Steps come out last-pushed first, and null
   * signals that none remain.
   */
  private SessionStep getNextCleanUpStep()
  {
    if (m_CleanUpSteps.empty())
    {
      return null;
    }
    return m_CleanUpSteps.pop();
  }  
  
  /**
   * Sets the SnpSessionTaskLog with all the informations related to On-Connect/On-Disconnect sessiontask.
   * 
   * @param conPreparationCmd
   * @throws Exception
   */
  @Override
  public void createConnectionPreparationTaskLog(OnConnectOnDisconnectCommand conPreparationCmd) throws Exception 
  {
    SnpSessTask conPreparationTask = createConnectionPreparationTask(conPreparationCmd);
    // Run number 1. The log starts as waiting with all row counters at zero and a fresh global id.
    SnpSessTaskLog snpSessTaskLog = new SnpSessTaskLog(conPreparationTask, new DbInt(1L,false));
    // Set the status as W to indicate initial status as waiting status
    snpSessTaskLog.setTaskStatus("W");
    snpSessTaskLog.setNbRow(new DbInt(0L,false));
    snpSessTaskLog.setNbIns(new DbInt(0L,false));
    snpSessTaskLog.setNbUpd(new DbInt(0L,false));
    snpSessTaskLog.setNbDel(new DbInt(0L,false));
    snpSessTaskLog.setNbErr(new DbInt(0L,false));
    snpSessTaskLog.setGlobalId(UUID.randomUUID().toString());
    
    // The log is inserted before it is attached to the task and the command, so both only ever see
    // a persisted log.
    snpSessTaskLog.insert();
    
    //Set the sesstask into the root In-Memory object.
    conPreparationTask.setCurrentSessTaskLog(snpSessTaskLog);
    conPreparationCmd.setOnConnectOnDisconnectSessTask(conPreparationTask);
  }

  private void createConnectionPreparationStepLog(SnpSessStep conPreparationStep, int preparationPhase) throws Exception 
  {
  	//Log the On-Connect/On-Disconnect step-log
  	SnpStepLog conPreparationStepLog = new SnpStepLog(getSecurityToken());
  	conPreparationStepLog.setRepositoryConnection(getRepositoryConnection());
  	conPreparationStepLog.setSecurityConnection(getSecurityConnection());
  	
  	conPreparationStepLog.setSessNo(getSessNo());
  	conPreparationStepLog.setNno(conPreparationStep.getNno());
  	conPreparationStepLog.setNbRun(conPreparationStep.getNbRun());
    // On-connect logs get execution order 0, below the first value 1 that
    // incrementStepExecutionOrder hands out. On-disconnect logs get Integer.MAX_VALUE, so the two
    // bracket the ordinary step logs.
    conPreparationStepLog.setExecutionOrder((preparationPhase == 0) ? 
                                                                new DbInt(0L, false) : 
                                                                 new DbInt(2147483647L, false));  	
  	conPreparationStepLog.setStepStatus("D");
  	conPreparationStepLog.setStepRc("0");
  	conPreparationStepLog.setNbUpd(new DbInt(0L,false));
  	conPreparationStepLog.setNbIns(new DbInt(0L,false));
  	conPreparationStepLog.setNbDel(new DbInt(0L,false));
  	conPreparationStepLog.setNbErr(new DbInt(0L,false));
  	conPreparationStepLog.setNbRow(new DbInt(0L,false));
    conPreparationStepLog.setErrorMessage(null);
  	conPreparationStepLog.setStepBeg(new Timestamp(getCurrentWorkRepTime()));
    
  	conPreparationStepLog.insert();
  	  	
  }

  private SnpSessStep createOrGetConnectionPreparationStep(OnConnectOnDisconnectCommand command) throws Exception 
  {
    SnpSessStep conPreparationStep = null;

    if(command.getPreparationPhase() == 0) 
    {
      //Create a step for on-connect actions. This step will log the status and duration of 
      //the on-connect actions in the SnpStepLog.
      if (onConnectSessStep != null)
      {
        conPreparationStep = onConnectSessStep;
      }
      else
      {
        try
        {

          // The on-connect step is keyed by NNO -1. Lookup and creation must use the same number,
          // or every run would insert a new step.
          conPreparationStep = (SnpSessStep)SnpSessStep.getObjectByIdent(new SnpsParam[] {
              new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"),
              new SnpsParam(Long.valueOf(-1L), Types.NUMERIC, "NNO") }  
                                                                                        ,getRepositoryConnection(),getSecurityConnection(),getSecurityToken());
        }
        catch(SnpsInexistantObjectException e)
        {
          conPreparationStep = new SnpSessStep(this.getSecurityToken());
          conPreparationStep.setRepositoryConnection(getRepositoryConnection());
          conPreparationStep.setSecurityConnection(getSecurityConnection());
          conPreparationStep.setStepName(ON_CONNECT_STEP_NAME);
          conPreparationStep.setStepType("OC");
          conPreparationStep.setNno(new DbInt(-1L, false));
          conPreparationStep.setSessNo(getSessNo());
          conPreparationStep.setNbRun(new DbInt(1L,false));
          conPreparationStep.setOkExit("1");
          conPreparationStep.setOkExitCode("0");
          conPreparationStep.setKoExit("1");
          
          conPreparationStep.insert();
          
          //Since this object was not existing, no step log either
          createConnectionPreparationStepLog(conPreparationStep, 0);
        }
      }
    }
    else //DisConnect Step
    {
      //Create a step for on-disconnect actions. This step will log the status and duration of 
      //the on-disconnect actions in the SnpStepLog.
      if (onDisconnectSessStep != null)
      {
        conPreparationStep = onDisconnectSessStep;
      }
      else
      {
        try
        {
          // The on-disconnect step is keyed by NNO 2147483647, the same value used when it is
          // created below.
          conPreparationStep = (SnpSessStep)SnpSessStep.getObjectByIdent(new SnpsParam[] {
              new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"),
              new SnpsParam(Long.valueOf(2147483647L), Types.NUMERIC, "NNO") }  
                                                                                       ,getRepositoryConnection(),getSecurityConnection(),getSecurityToken());
        }
        catch(SnpsInexistantObjectException e)
        {
          conPreparationStep = new SnpSessStep(this.getSecurityToken());
          conPreparationStep.setRepositoryConnection(getRepositoryConnection());
          conPreparationStep.setSecurityConnection(getSecurityConnection());
          conPreparationStep.setStepName(ON_DISCONNECT_STEP_NAME);
          conPreparationStep.setStepType("OD");
          conPreparationStep.setNno(new DbInt(2147483647L, false));
          conPreparationStep.setSessNo(getSessNo());
          conPreparationStep.setNbRun(new DbInt(1L,false));
          conPreparationStep.setOkExit("1");
          conPreparationStep.setOkExitCode("0");
          conPreparationStep.setKoExit("1");
          
          conPreparationStep.insert();
          
          //Since this object was not existing, no step log either
          createConnectionPreparationStepLog(conPreparationStep, 1);
        }
      }
    }
	return conPreparationStep;
  }


  /**
   * Creates and inserts a task for an on-connect or on-disconnect command.
   */
  private SnpSessTask createConnectionPreparationTask(OnConnectOnDisconnectCommand conPreparationCmd) throws Exception
  {
    // Get a session step.
    SnpSessStep sessStep = createOrGetConnectionPreparationStep(conPreparationCmd);
    // Make a new task
    SnpSessTask conCmdSessTask = new SnpSessTask(getSecurityToken());
    // Copy critical session information.
    conCmdSessTask.setRepositoryConnection(getRepositoryConnection());
    // The task uses the same repository, security connection and session number as this session so
    // that its insert lands in this session.
    conCmdSessTask.setSecurityConnection(getSecurityConnection());
    conCmdSessTask.setSessNo(getSessNo());
    // Copy the step number
    conCmdSessTask.setNno(sessStep.getNno());
    // Task type is "O" for preparation phase 0, "D" otherwise.
    conCmdSessTask.setTaskType(conPreparationCmd.getPreparationPhase() == 0? "O": "D");

    // Create new scenTaskNo
    conCmdSessTask.setScenTaskNo(new DbInt(getNextConnectionPreparationTaskId(sessStep), false));

    // Copy other information from the command.
    conCmdSessTask.setDefTxt(conPreparationCmd.getCommandTxt(), null, null);
    conCmdSessTask.setTaskName1(conPreparationCmd.getConnectionName());
    // Without an originating session task the step and task names are empty strings, not null.
    conCmdSessTask.setTaskName2(conPreparationCmd.getSessTask() == null ? "" : conPreparationCmd.getSessTask().getSessStep().getStepName());
    conCmdSessTask.setTaskName3(conPreparationCmd.getSessTask() == null ? "" : conPreparationCmd.getSessTask().getTaskName3());
    conCmdSessTask.setDefConName(conPreparationCmd.getConnectionName());
    try
    {
      // Re-formatting the parsed int normalises the label, so "07" becomes "7"; a label that does
      // not parse, including one with spaces, leaves the connect id unset.
      conCmdSessTask.setDefConnectId("" + Integer.parseInt(conPreparationCmd.getApplicableTransactionLabel()));
    }
    catch(Exception e)
    {
      // ignored: the transaction label is not numeric.
    }
    
    // Commit, error handling etc.
    conCmdSessTask.setDefIndCommit(conPreparationCmd.isCommit()?"1":"0");
    conCmdSessTask.setIndErr(conPreparationCmd.isIgnoreError()?"1":"0");
    
    // This runs after the label parse, so a numeric transaction id replaces any connect id taken
    // from the transaction label.
    if (conPreparationCmd.getCurConnectionTransaction() != null)
    {
      String txnId = null;
      // When the label has no '-', indexOf gives -1 and substring(0) keeps the whole string; "T-3"
      // yields "3" and "12" stays "12".
      int index = conPreparationCmd.getCurConnectionTransaction().indexOf('-');
      txnId = conPreparationCmd.getCurConnectionTransaction().substring(index + 1).trim();
      
      // Filter non-numeric transactions
      try
      {
        // Only a value that parses as an int becomes the connect id; anything else leaves the
        // earlier connect id in place.
        Integer.parseInt(txnId);
        conCmdSessTask.setDefConnectId(txnId);
      }
      catch (NumberFormatException e) {}
    }
    
    // Insert the task in the repository.
    conCmdSessTask.insert();
    return conCmdSessTask;
  }

  /**
   * Returns the next task number for the given step, based on the number of tasks already in that step of the session.
   */
  private long getNextConnectionPreparationTaskId(SnpSessStep sessStep) throws SnpsQueryException, SQLException
  {
    SnpsQuery qry = new SnpsQuery();
    long taskCount = 0;
    
    try
    {
      qry.setDbConnection(getRepositoryConnection().getConnectConnection());
      // The count is taken before this task is inserted, so the new task is not counted; insert
      // must follow this call or two tasks could get the same number.
      qry.setSqlTxt("SELECT COUNT(*) FROM SNP_SESS_TASK WHERE SESS_NO=:SESS_NO AND NNO=:NNO");
      qry.addParam(getSessNo(), Types.NUMERIC, "SESS_NO");
      qry.addParam(sessStep.getNno(), Types.NUMERIC, "NNO");
      ResultSet rs = qry.executeQuery();
      if (rs.next())
      {
        taskCount = rs.getLong(1);
      }
    }
    finally
    {
      // The query is closed even when execution or reading fails.
      qry.close();
    }

    // Return count of tasks in this step + 1
    return taskCount + 1;
  }

  /**
   * This replaces all variables in the connection's strings by their value.
   */
  private void replaceVars(SnpConnect pSnpConnect, SnpsSortedVector<SnpVarSess> pVariables)
  {
    pSnpConnect.getJavaUrl();
    
    // We use a helper class which will do the substitution for us.
    SubstitutionHelper helper = new SubstitutionHelper();
    InputVariables inputVariables = new InputVariables();
    // With no variables the helper stays empty and the strings are written back unchanged.
    if(pVariables != null)
    {
      for (SnpVarSess snpVarSess:pVariables)
      {
        IVariableValue variable = new VariableDwgBridgeImpl(snpVarSess);
        inputVariables.addVariable(variable);
      }
    }
    
    // init the substitution helper with the current values, enclose the variable name into hash
    // because the helper will consider them as plain text unless decorated with "#" ...
    Iterator<String> strIterator = inputVariables.getVariableNames(). iterator();
    while (strIterator.hasNext())
    {
      String name = strIterator.next();
      IVariableValue var = inputVariables.getVariable(name);
      // Keys carry a leading "#" because only "#"-decorated names are substituted; a variable
      // named V replaces "#V".
      helper.put("#" + name, new VariableValueGetter(var));
    }
    
    // We set the connection editable because we set the incoming variables
    // This is temporary.
    boolean initValue = pSnpConnect.isEditable();
    try
    {
      pSnpConnect.setEditable(true);
      pSnpConnect.setJavaUrl(helper.getSubstitutedText(pSnpConnect.getJavaUrl()));
      pSnpConnect.setJavaDriver(helper.getSubstitutedText(pSnpConnect.getJavaDriver()));
      pSnpConnect.setJndiUrl(helper.getSubstitutedText(pSnpConnect.getJndiUrl()));
      pSnpConnect.setUserName(helper.getSubstitutedText(pSnpConnect.getUserName()));
      pSnpConnect.setPass(helper.getSubstitutedText(pSnpConnect.getPass()));
    }
    finally
    {
      pSnpConnect.setEditable(initValue);
    }
  }

  /**
   * See ISessionContext.acquireRepoConnections(). Both repositories are opened.
   */
  @Override
  public void acquireRepoConnections()
  {
    // Each connection is opened only when missing, so calling this again keeps existing
    // connections.
    if (getSecurityConnection()== null)
    {
      DwgConnectConnection masterRepoConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(getOdiInstance().getMasterRepository(), true);
      setSecurityConnection(masterRepoConn);
    }
      
    if (getRepositoryConnection() == null)
    {
      // The work repository connection is opened from the master connection held for the current
      // thread, so the master connection must be set first.
      DwgConnectConnection workRepoConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(SecurityConnection.get(), getOdiInstance().getWorkRepository(), true);
      setRepositoryConnection(workRepoConn);
    }
  }
  
  /**
   * See ISessionContext.releaseRepoConnections(). Both repositories are closed.
   */
  @Override
  public void releaseRepoConnections()
  {
    if (getSecurityConnection() != null)
    {
      getSecurityConnection().getConnectConnection().disconnect();
    }
    
    if (getRepositoryConnection() != null)
    {
      getRepositoryConnection().getConnectConnection().disconnect();
    }
    
    // The two repository connections will be cleared.
    clearRepositoryConnection();
    clearSecurityConnection();
  }
  
  /**
   * Loads the sequences of the session and sets the current context on each of them.
   */
  private void initSequences() throws Exception
  {
    // The list is replaced on each call, and every sequence is bound to the current context before
    // it is used.
    seqLst = sb.getSnpSb().getSeqSessList(this);
    for (SnpSeqSess seq: seqLst)
    {
      seq.setCurrentContext(getContextCode());
    }
  }

  /**
   * Indicates that the session state allow other tasks to be started.
   * @return true if able to start other tasks (not in error state).
   */
  public boolean canStartNewTasks()
  {
    acquireLock();
    try
    {
      // A recorded failure stops new tasks from starting until it is reset.
      return firstFailure == null;
    }
    finally
    {
      releaseLock();
    }
  }

  private void setFirstFailure(FailureInfo pFailedTask)
  {
    acquireLock();
    try
    {
      // Only the first failure is kept; later failures are ignored until resetFirstFailure clears
      // it.
      if (this.firstFailure == null)
      {
        this.firstFailure = pFailedTask;
      }
    }
    finally
    {
      releaseLock();
    }
  }
  
  private void resetFirstFailure()
  {
    acquireLock();
    try
    {
      this.firstFailure = null;
    }
    finally
    {
      releaseLock();
    }
  }
  
  /**
   * Returns the first failed task node. Can be null.
   * @return first failed task node
   */
  public ITaskNode getFirstFailedTaskNode()
  {
    acquireLock();
    try
    {
      return this.firstFailure != null ? this.firstFailure.getFailedTaskNode() : null;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns the first clean-up task found depth-first under the given node (the node itself included), or null.
   */
  private TaskNode getNextCleanUpTask(TaskNode pRoot)
  {
    // A node that is itself clean-up is returned before its children are searched; children that
    // are not TaskNode are skipped along with their subtrees.
    if (pRoot.isCleanUp())
    {
      return pRoot;
    }
    if (pRoot.getChildren() != null)
    {
      for (IExecNode n : pRoot.getChildren())
      {
        if (n instanceof TaskNode)
        {
          TaskNode nextCandidate = getNextCleanUpTask((TaskNode) n);
          // The first match in child order wins, so earlier siblings take precedence over later
          // ones.
          if (nextCandidate != null)
          {
            return nextCandidate;
          }
        }
      }
    }
    return null;
  }

  /**
   * Reports the end of the session and its final status to the agent statistics.
   */
  private void updateAgentStatisticsMetrics(Status pSessStatus)
  {
    sessInfo.sessionEnded(getSessNo().getLongValue());
    // Every status reports the session end; only M, D and E also update the warning, success or
    // failure counters.
    if (pSessStatus == Status.M)
    {
      sessInfo.sessionExecutedWithWarning(sessionCreationTime);
    }
    else if (pSessStatus == Status.D)
    {
      sessInfo.sessionExecuted(sessionCreationTime);
    }
    else if (pSessStatus == Status.E)
    {
      sessInfo.sessionFailed();
    }
  }

  /**
   * Creates an authentication from the agent credential, running as the current user if the credential requires it.
   * Security checks are disabled on the returned authentication.
   */
  private Authentication createAuthentication()
  {
    Authentication auth = null;
    IAgentCredential cred = getCredentialProvider().getCredential();
    // The current user is read before the credential is used, so a run-as authentication acts on
    // behalf of whoever is running now.
    String currentUser = getOdiInstance().getSecurityManager().getCurrentAuthentication().getUserName();
    if (cred.isRunAsStrategy())
    {
      auth = getOdiInstance().getSecurityManager().createAuthentication(cred.getOdiUser(), cred.getOdiPassword(), currentUser);
    }
    else
    {
      auth = getOdiInstance().getSecurityManager().createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
    }
    ((InternalAuthentication) auth).setSecurityCheckDisabled(true);
    return auth;
  }

  /**
   * Instruments the repository connection for the given instrumentation type, if instrumentation is enabled.
   */
  private void doInstrument(ISessionInstrumenter.SessionInstrumentType pInstrType)
  {
    // The returned keywords are stored and passed to the next call, so each instrumentation type
    // builds on the previous one.
    if (null != sessionInstrumenter && sessionInstrumenter.isInstrumentationEnabled())
    {
      keywordsForInstrumentation = sessionInstrumenter.doInstrument(getRepositoryConnection().getConnectConnection().getdBConnection(),
                                                          pInstrType.instrumentTypeString(),
                                                          keywordsForInstrumentation);
    }
  }

  /**
   * Adds the executing thread in the session executions list.
   */
  public void addSessionExecutionThread()
  {
    // The set is locked because several threads executing this session add and remove themselves.
    synchronized (mSessionExecutionThreads)
    {
      mSessionExecutionThreads.add(Thread.currentThread());
    }
  }

  /**
   * Removes the executing thread from the session executions list.
   */
  public void removeSessionExecutionThread()
  {
    synchronized (mSessionExecutionThreads)
    {
      mSessionExecutionThreads.remove(Thread.currentThread());
    }
  }
  
  /**
   * Checks whether every task should be rolled back upon step failure.
   */
  private boolean isRollBackAllTransactionsOnStepFailure() throws SQLException, Exception
  {
    boolean rollbackAllTransOnStepFailure = false;  
    try
    {
      String sRollbackAllTransOnStepFailure = null;    
      // get value of ROLLBACK_TRANS_ON_STEP_FAILURE parameter, which defaults to false
      if (isInternalExecution())
      {
        // Internal executions read the user parameter; a missing parameter leaves the value null,
        // which resolves to false.
        SnpsUserParam userParam = SnpsUserParamList.getInstance().getUserParam("ROLLBACK_TRANS_ON_STEP_FAILURE");
        if (userParam != null)
          sRollbackAllTransOnStepFailure = userParam.getValue();
      }
      else
      {
        // Other executions read the agent property from the repository using the current
        // connections.
        sRollbackAllTransOnStepFailure = SnpAgent.getPropertyForAgent(getAgentName(),
                                                "ROLLBACK_TRANS_ON_STEP_FAILURE",
                                                getRepositoryConnection(), getSecurityConnection(),
                                                getSecurityToken());
      } 
        
      rollbackAllTransOnStepFailure = SnpsStringTools.getBoolean(sRollbackAllTransOnStepFailure, false);
    }
    catch (SnpsInexistantObjectException e)
    {
      // A missing agent property is only logged at FINE, and the step-failure rollback stays off.
      AgentLogger.log(Level.FINE, "Error getting value for ROLLBACK_TRANS_ON_STEP_FAILURE", e);
    }
    return rollbackAllTransOnStepFailure;
  }
  
  /** 
   * @return ODI Job Session identified as current session if available.
   */
  @Override
  public IOdiJobSession getOdiJobSession()
  {
    return mJobSession;
  }
  
  /**
   * Checks whether every temporary object should have a unique name to avoid conflicts between threads.
   */
  private boolean getUseUniqueTemporaryObectNames() throws SQLException, Exception
  {
    boolean useUniqueTemporaryObjectNames = false;  
    try
    {
      String sUseUniqueTemporaryObjectNames = null;    
      // get value of USE_UNIQUE_TEMPORARY_OBJECT_NAMES parameter
      if (isInternalExecution())
      {
        SnpsUserParam userParam = SnpsUserParamList.getInstance().getUserParam("USE_UNIQUE_TEMPORARY_OBJECT_NAMES");
        if (userParam != null)
          sUseUniqueTemporaryObjectNames = userParam.getValue();
      }
      else
      {
        sUseUniqueTemporaryObjectNames = SnpAgent.getPropertyForAgent(getAgentName(),
                                                                    "USE_UNIQUE_TEMPORARY_OBJECT_NAMES",
                                                                    getRepositoryConnection(), getSecurityConnection(),
                                                                    getSecurityToken());
      } 
        
      useUniqueTemporaryObjectNames = SnpsStringTools.booleanValue(sUseUniqueTemporaryObjectNames);
    }
    catch (SnpsInexistantObjectException e)
    {
      // A missing agent property is only logged at FINE, and unique names stay off.
      AgentLogger.log(Level.FINE, "Error getting value for USE_UNIQUE_TEMPORARY_OBJECT_NAMES", e);
    }
    return useUniqueTemporaryObjectNames;
  }

  /**
   * Returns whether temporary objects should have unique names to avoid any conflict between threads/instances executing this session.
   */
  protected boolean isUseUniqueTemporaryObjectNames()
  {
    return mUseUniqueTemporaryObjectNames;
  }
  
}
