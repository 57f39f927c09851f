/*
 * Holds the state of one agent request: invocation settings, the session to treat, the frontal and
 * execution agents, the reported status and return code, debug flags and variable lists. The final
 * execute method sets the log attributes and bars the job session from reserved threads. It then
 * registers the task with the session's session information and calls the subclass hook doExecute.
 * If doExecute throws, a finally block updates the warning or failure counters and unregisters the
 * session; on success nothing is undone here. Status and return code are reported differently for
 * synchronous and asynchronous tasks.
 */
package oracle.odi.runtime.agent.processor.task;

import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.exec.SessionIdentifier;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.execution.job.OdiJobSession;
import oracle.odi.runtime.agent.processor.impl.QueuedSessionsExecutor;

/**
 * Each request to the Agent is transformed in a Task which owns a context stored in different variables (invocation parameters, session to be treated,
 * etc.).
 */
public abstract class AgentTask implements ILoadBalancedAgentTask {
    public static final int SESS_PREPARATION_PHASE = 1;
    public static final int SESS_EXECUTION_PHASE = 2;

    // helper
    private AgentTaskHelper mTaskHelper;
    /**
     * Read by getSessionStatus and getReturnCode; while false they report the waiting code and
     * null whatever the session holds.
     */
    private boolean mSynchronous = false;
    private boolean mBuiltInExecution = false;
    private int mLogLevel = 5;
    private OdiInstance mOdiInstance;
    private SessionIdentifier mSessionIdentifier;
    private boolean mMemAutoCommit = false;
    private SnpAgent mFrontalAgent  = null;
    private SnpAgent mExecutionAgent = null;
    private String mWorkRepoName;
    /**
     * Must be set before execute, which dereferences it without a null check.
     */
    protected SnpSession mSessToTreat;
    /**
     * Also what the job session reports, because its getSessionId delegates here, so later
     * setSessionId calls are visible through it.
     */
    private long mSessionId;
    private Long mCreationTime;
    /**
     * Only consulted for a synchronous task with no session to treat.
     */
    private String mStatus = null;
    /**
     * Fallback for a synchronous task when there is no session or its return code does not parse
     * as an integer.
     */
    private Integer mReturnCode = null;
    private Properties mInvocationProperties = new Properties();
    protected String mErrorMessage = null;
    /**
     * Grows on every non-null setExecutionAgent call, keeps duplicates in call order and is never
     * cleared in this class.
     */
    private List<String> mLoadBalancingChildContactedList = new ArrayList<String>();
    private String mLoadPlanSummary;
    private boolean mRestart = false;
    /**
     * Defaults to true, unlike the other boolean options, which default to false.
     */
    private boolean mKeepSessParams = true;
    private String mContext=null; 
    private String mEcid;
    protected IAgentDebugService mDebugService;
    private boolean mIsDebuggable;
    private boolean mSuspendFirstStep;
    private boolean mDebugDescendants;
    private boolean mBreakOnError;

    /**
     * A flag to decide of the execution mode internal or external,
     * by default set to false (external run).
     */
    private boolean  mIsInternalExecution= false;

    /**
     * Starts as an empty vector, while the effective list below stays null until its setter is
     * called.
     */
    private Vector<String[]> mStartupVariablesList = new Vector<>();
    private Vector<String[]> mEffectiveVariablesList;

    /**
     * Builds a task bound to the given ODI instance and session executor.
     * @param pOdiInstance this param must be not null
     * @param pQueuedSessionExecutor
     */
    public AgentTask(OdiInstance pOdiInstance, QueuedSessionsExecutor pQueuedSessionExecutor) {
        mOdiInstance = pOdiInstance;
        // Field initializers, including mJobSession, have already run when this body executes, so
        // the helper can reach the job session at once.
        mTaskHelper = new AgentTaskHelper(this, pQueuedSessionExecutor);
        mSessionId = 0;
    }

    /**
     *
     * @return the AgentTaskHelper
     */
    public AgentTaskHelper getHelper() {
        return mTaskHelper;
    }

    public SessionIdentifier getSessionIdentifier() {
        return mSessionIdentifier;
    }

    public void setSessionIdentifier(SessionIdentifier pSessionIdentifier) {
        mSessionIdentifier = pSessionIdentifier;
    }

    /**
     * Sets whether the job session of this task may run on a reserved thread.
     *
     * @param canRunOnReservedThread param setting the state
     */
    protected void setCanRunOnReservedThread(boolean canRunOnReservedThread) {
      ((OdiJobSession) mJobSession).setCanRunOnReservedThread(canRunOnReservedThread);
    }

    public final void execute() throws ExecutionException {
        // set the MDC attributes
        OdiDmsUtil.setLogAttributes(this);
        // by default we say that we cannot use reserved thread during execution
        setCanRunOnReservedThread(false);
        // Fetched before the try block: a null session throws here before anything is registered,
        // so the finally block has nothing to undo.
        ISessionInformation info = getSessTotreat().getSessionInformation();

        // A success flag rather than a catch lets any exception from doExecute propagate unchanged
        // while the cleanup below still runs.
        boolean doExecuteSucceeded = false;
        try {
            // Register the task as running on this agent instance, even for synchronous tasks
            info.incrementRunningAgentTask();
            // Registration happens before doExecute so that the failure path can find the session
            // through checkRunningSession.
            info.addRunningSession(getSessionId(), getWorkRepositoryName(), this);
            doExecute();
            doExecuteSucceeded = true;
        } finally {
            // Only the failure path cleans up; after a normal return the counters and the
            // registration are left as doExecute leaves them.
            if (!doExecuteSucceeded) {
                // doExecute raised an exception: update the session counters and unregister the session here
                Long sessId = getSessionId();
                // Skips all updates when the session is no longer registered as running, so a
                // session that has already ended is not counted or decremented again.
                if (info.checkRunningSession(sessId)) {
                    String sessStatus = getSessTotreat().getSessStatus();
                    // A warning status counts a warning run with the creation time and an error
                    // status counts a failure; any other status only unregisters the session and
                    // decrements the task counter.
                    if (SnpSession.STATUS_WARNING_CODE.equals(sessStatus)) {
                        info.sessionExecutedWithWarning(getCreationTime());
                    } else if (SnpSession.STATUS_ERROR_CODE.equals(sessStatus)) {
                        info.sessionFailed();
                    }
                    // These two calls undo the increment and the registration made before
                    // doExecute.
                    info.sessionEnded(sessId);
                    info.decrementRunningAgentTask();
                }
            }
        }
    }

    /**
     * Runs inside execute's registration window; any exception it throws triggers the counter and
     * unregister cleanup.
     */
    protected abstract void doExecute() throws ExecutionException;

    /**
     * true if this task must be executed using built-in engine
     *
     * @return boolean
     */
    public boolean isBuiltInExecution() {
        return mBuiltInExecution;
    }

    public void setBuiltInExecution(boolean pBuiltInExecution) {
        this.mBuiltInExecution = pBuiltInExecution;
    }

    /**
     * true if this task is synchronous
     *
     * @return boolean
     */
    public boolean isSynchronous() {
        return mSynchronous;
    }

    public void setSynchronous(boolean pSynchrone) {
        this.mSynchronous = pSynchrone;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(int pLogLevel) {
        this.mLogLevel = pLogLevel;
    }

    public OdiInstance getOdiInstance() {
        return mOdiInstance;
    }

    public SnpSession getSessTotreat() {
        return mSessToTreat;
    }

    public void setSessTotreat(SnpSession pSessTotreat) {
        this.mSessToTreat = pSessTotreat;
    }

    public boolean isMemAutoCommit() {
        return mMemAutoCommit;
    }

    public void setMemAutoCommit(boolean pMemAutoCommit) {
        this.mMemAutoCommit = pMemAutoCommit;
    }

    @Override
    public SnpAgent getExecutionAgent() {
        return mExecutionAgent;
    }

    @Override
    public void setExecutionAgent(SnpAgent pExecutionAgent) {
        mExecutionAgent = pExecutionAgent;
        // A null agent clears the execution agent but adds nothing to the contacted list.
        if (pExecutionAgent != null) {
            mLoadBalancingChildContactedList.add(pExecutionAgent.getAgentName());
        }
    }

    /**
     * Joins the contacted agent names with commas; for example A, then B, then A yields "A,B,A".
     */
    public String getFormatedLoadBalancingChildContactedList() {
        StringBuilder builder = null;
        for (String childAgentName : mLoadBalancingChildContactedList) {
            if (builder == null) {
                builder = new StringBuilder();
            } else {
                builder.append(',');
            }
            builder.append(childAgentName);
        }
        // An empty list yields null rather than an empty string.
        return (builder == null ? null : builder.toString());
    }
    
    @Override
    public SnpAgent getFrontalAgent (){
        return mFrontalAgent;
    }
    
    @Override
    public void setFrontalAgent(SnpAgent pFrontalAgent){
        mFrontalAgent = pFrontalAgent;
    }

    public void setWorkRepositoryName(String pWorkRepoName) {
        mWorkRepoName = pWorkRepoName;
    }

    public String getWorkRepositoryName() {
        return mWorkRepoName;
    }

    /**
     * Built with 0L, but getSessionId is overridden to return the task's current id, so the
     * constructor value is not what it reports; toString prefixes the task's own string.
     */
    private IOdiJobSession mJobSession = new OdiJobSession(0L) {

        @Override
        public long getSessionId() {
            return AgentTask.this.getSessionId();
        }

        @Override
        public String toString() {
            return AgentTask.this.toString() + ": " + super.toString();
        }
    };


    public IOdiJobSession getOdiJobSession()
    {
        return mJobSession;
    }


    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long pSessionId) {
        this.mSessionId = pSessionId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getSessionStatus() {
        // Checked first, so an asynchronous task reports waiting even when a session with another
        // status is attached.
        if (!isSynchronous()) {
            // An asynchronous task is always reported in waiting state.
            return SnpSession.STATUS_WAITING_CODE;
        } else if (mSessToTreat != null) {
            // With a session attached, mStatus is ignored entirely.
            return mSessToTreat.getSessStatus();
        } else {
            // Synchronous task without a local session: use the stored status
            return mStatus;
        }
    }

    /**
     * Sets the status returned for a synchronous task that has no session to treat.
     *
     * @param pStatus the status of the session as a String
     */
    public void setSessionStatus(String pStatus) {
        mStatus = pStatus;
    }

    public Integer getReturnCode() {
        // Asynchronous tasks return null even if setReturnCode was called.
        if (!isSynchronous()) {
            // An asynchronous task has no return code
            return null;
        } else if (mSessToTreat != null) {
            try {
                // A session return code of "12" gives 12; a non-numeric or null value makes
                // parseInt throw, which is caught below.
                return Integer.parseInt(mSessToTreat.getSessRc());
            } catch (Exception e) {
                // The parse failure is logged only at FINEST and the method falls through to the
                // stored return code.
                AgentLogger.log(Level.FINEST, "Session Return code should be an integer, instead we have " + mSessToTreat.getSessRc());
            }
        }
        return mReturnCode;
    }

    public void setReturnCode(Integer pRc) {
        mReturnCode = pRc;
    }

    public void setErrorMessage(String pErrorMessage) {
        mErrorMessage = pErrorMessage;
    }

    public Long getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(Long mCreationTime) {
        this.mCreationTime = mCreationTime;
    }

    public void setInvocationProperties(Properties pInvocationProperties) {
        // Replaces the default empty Properties; passing null makes getInvocationProperties return
        // null.
        this.mInvocationProperties = pInvocationProperties;
    }

    public Properties getInvocationProperties() {
        return mInvocationProperties;
    }

    public void setLoadPlanSummary(String pLoadPlanSummary) {
        mLoadPlanSummary = pLoadPlanSummary;
    }

    public String getLoadPlanSummary() {
        return mLoadPlanSummary;
    }

    public boolean isRestart() {
        return mRestart;
    }

    public void setRestart(boolean pRestart) {
        mRestart = pRestart;
    }

    public boolean isKeepSessParams() {
        return mKeepSessParams;
    }

    public void setKeepSessParams(boolean pKeepSessParams) {
        mKeepSessParams = pKeepSessParams;
    }
    
    public String getContext(){
      return mContext;
    } 
    public void setContext(String pContext) {
    	mContext = pContext;
    }

    /**
     * @param mEcid the execution context id for the execution of this task.
     */
    public void setEcid(String mEcid) {
        this.mEcid = mEcid;
    }

    /**
     * @return the execution context id for the execution of this task.
     */
    public String getEcid() {
        return mEcid;
    }

    public IAgentDebugService getDebuggableService() {
        return mDebugService;
    }

    public void setDebuggableService(IAgentDebugService pDebuggableService) {
        mDebugService = pDebuggableService;
    }

    public boolean isDebuggable() {
        return mIsDebuggable;
    }

    public void setIsDebuggable(boolean pIsDebuggable) {
        mIsDebuggable = pIsDebuggable;
    }

    public boolean isSuspendFirstStep() {
        return mSuspendFirstStep;
    }

    public void setSuspendFirstStep(boolean pSuspendFirstStep) {
        mSuspendFirstStep = pSuspendFirstStep;
    }

    public boolean isDebugDescendants() {
        return mDebugDescendants;
    }

    public void setDebugDescendants(boolean pDebugDescendants) {
        mDebugDescendants = pDebugDescendants;
    }

    public boolean isBreakOnError() {
        return mBreakOnError;
    }

    public void setBreakOnError(boolean pBreakOnError) {
        mBreakOnError = pBreakOnError;
    }

    public Vector<String[]> getStartupVariablesList() {
        return mStartupVariablesList;
    }

    public void setStartupVariablesList(Vector<String[]> pVariablesList) {
        mStartupVariablesList = pVariablesList;
    }

    public Vector<String[]> getEffectiveVariablesList() {
        return mEffectiveVariablesList;
    }

    public void setEffectiveVariablesList(Vector<String[]> pVariablesList) {
        mEffectiveVariablesList = pVariablesList;
    }

  public void setInternalExecution(boolean pInternalExecution) {
    this.mIsInternalExecution =pInternalExecution;
  }

    public boolean isInternalExecution() {
        return mIsInternalExecution;
    }
}
