package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsSortedVector;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;
import oracle.odi.runtime.agent.processor.task.AgentTask;

/**
 * Executes one SnpSession and serves as its context. The repository and security connections are
 * held per thread, while the debug, restart, variable and connection state is shared by every
 * thread that uses this instance.
 */
public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator {

    /**
     * The normal end code
     */
    protected static final String KILL_SESS_NORMAL_RC = AgentExceptionKey.TASK_STOP_NORMAL_ERROR.getStringErrorCode();

    /**
     * The immediate end code
     */
    protected static final String KILL_SESS_IMMEDIATE_RC = AgentExceptionKey.TASK_STOP_IMMEDIATE_ERROR.getStringErrorCode();

    /**
     * The abort end code
     */
    protected static final String KILL_SESS_ABORT_RC = AgentExceptionKey.TASK_STOP_ABORT_ERROR.getStringErrorCode();
    
    /** The session that this instance is executing. */
    private SnpSession session;
    
    // number of retries
    private int nbRetry;
    
    /**
     * May be null, in which case updateSessVar leaves the session's variable string untouched.
     */
    private SnpsSortedVector<SnpVarSess> VarLst;
    
    //a boolean represents whether the session parameters are kept on restart
    private boolean mRestartKeepSessionParams = true;

    //a boolean represents that the whole step should be restarted in the current session
    private boolean mRestartAllTasksInFailedStep = false;    
    
    /**
     * Stores connections keyed by a list of identifying values.
     */
    private Map<List<Object>, SnpConnect> connectionMap = new LinkedHashMap<List<Object>, SnpConnect>();

    /**DwgConnectConnection Creator */
    private IDwgConnectConnectionCreator mDwgConnectConnectionCreator;
    
    /** Session is debuggable */
    private boolean mDebuggable;
    
    /** Session is suspended on first step */
    private boolean mSuspendFirstStep;
    
    /** Child sessions are debugged too */
    private boolean mDebugDescendants;
    
    /** Session breaks on error */
    private boolean mBreakOnError;
    
    /** Execution Info **/
    private ExecutionInfo mExecInfo = null;
    
    /** Arraylist of tasks which errored in the One Task Cleanup process for the session */
    private ArrayList<ErroredTask> mCleanUpErroredTasks = null;
    
    /**Agent Task Details */
    private AgentTask mAgentTask;
    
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
            Qry_work.addParam(session.getStartupVariables(), Types.CLOB, "STARTUP_VARIABLES");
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
    
    class ErroredTask
    {
        private SnpSessTask    m_Task;
        private SnpSessTaskLog m_TaskLog;
        private Throwable      m_Throw;
        
        public ErroredTask(SnpSessTask pTask, SnpSessTaskLog pTaskLog, Throwable pThrow)
        {
            m_Task    = pTask;
            m_TaskLog = pTaskLog;
            m_Throw   = pThrow;
        }
        
        @Override
        public String toString()
        {
            // Requires a non-null task log with a scenario task number. m_Task is not used in the
            // text.
            return m_TaskLog.getScenTaskNo().getLongValue() + " : " + m_Throw;
        }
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
    
    /**
     * Repository clock minus local clock, in milliseconds. It is added to the local time to
     * estimate the repository time.
     */
    private long mCurrentWorkRepTimeOffset;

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
    
    /** The repository connection (per thread). **/
    private ThreadLocal<DwgConnectConnection> RepositoryConnection = new ThreadLocal<DwgConnectConnection>();
    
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

    private ThreadLocal<DwgConnectConnection> SecurityConnection = new ThreadLocal<DwgConnectConnection>();

    /**
     * Stays false until the first call to getCurrentWorkRepTime computes the offset.
     */
    private boolean isCurrentWorkRepTimeOffsetCalculated;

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

}
