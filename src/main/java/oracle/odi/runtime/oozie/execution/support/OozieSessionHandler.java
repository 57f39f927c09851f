/*
 * Runs one repository session as an Oozie workflow action and turns its outcome into a return code
 * or an exception. execute() first calls doPrepareAgentTask, which, inside one auto-commit
 * template, finds the session linked to the SnpSb and fills an OozieSessTask from it and from its
 * stored session parameters. When the workflow run id marks a restart, it also loads the Hadoop
 * log. OozieSessTask.doExecute then calls doProcessStartAgentTask, which runs the session under
 * the session's own user in a second template and maps the result to an ExecutionException.
 * Repository outages and stale sessions are recorded on the shared SessionInformationBean, and
 * cleanup always runs at the end.
 */
package oracle.odi.runtime.oozie.execution.support;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSbStep;
import com.torrorix.dwg.dbobj.SnpSbTask;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.tools.RetrieveHadoopLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import oracle.di.util.DiLoggerUtils;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.oozie.util.OdiOozieProperties;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.exec.SessionIdentifier;
import oracle.odi.runtime.agent.execution.SessionBluePrint;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.impl.RepositoryDownException;
import oracle.odi.runtime.agent.processor.impl.VariablesEncoder;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.AgentTaskHelper;
import oracle.odi.runtime.agent.processor.task.ISessAgentTask;

public class OozieSessionHandler extends OozieTaskHandler {
    /**
     * Message key passed to every ExecutionException that OozieSessTask.doExecute throws; only the
     * error code differs between failure kinds.
     */
    private static final String MESSAGE_ODI_OOZIE_SESS_EXEC = "OdiOozieSessExec";
    /**
     * Shared between the session and both failure paths: prepareSession hands it to the
     * SnpSession, and the catch blocks report repository outages and stale sessions to it.
     */
    private SessionInformationBean mSessionInfoBean = new SessionInformationBean();
    /**
     * prepareSession marks the session debuggable only when this service is non-null and enabled,
     * so while it is null the session runs without debugging.
     */
    private IAgentDebugService mDebugService = null;
    private int mLogLevel;
    private String mContext;
    private String mOozieEngineName;

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric log level, and toUpperCase
     * throws NullPointerException for a null context. So a bad argument fails here, before any
     * repository work, and the context is stored in upper case (for example "global" becomes
     * "GLOBAL").
     */
    public OozieSessionHandler(SnpSb pSnpSb, Map<SnpSbStep, Map<Long, SnpSbTask>> pSnpSbStepsWithAllTasks,
                               Map<String, String> pEncrAttr, String pLogLevel, String pContext,
                               String pOozieEngineName) {
        super(pSnpSb, pSnpSbStepsWithAllTasks, pEncrAttr);
        mLogLevel = Integer.parseInt(pLogLevel);
        mContext = pContext.toUpperCase();
        mOozieEngineName = pOozieEngineName;
    }

    private SessionInformationBean getSessionInformation() {
        return mSessionInfoBean;
    }

    private IAgentDebugService getDebugService() {
        return mDebugService;
    }

    private int getLogLevel() {
        return mLogLevel;
    }

    private String getContext() {
        return mContext;
    }

    private String getAgentName() {
        return mOozieEngineName;
    }

    /**
     * The same OdiInstance feeds both templates. The ExecutionException catch lets codes set by
     * doExecute pass through unchanged. It can be rethrown without a throws clause, so it is
     * unchecked. Other runtime exceptions are rethrown as they are and checked ones are wrapped.
     * The finally block makes cleanup run on success, on a missing session and on every failure.
     */
    public void execute() {
        try {
            AgentTask task = doPrepareAgentTask(getOdiInstance());

            //Sess# null implies Session Not Found at Runtime
            if (task.getSessTotreat() == null) {
                throw new RuntimeException("Oozie ODI Session execution failed.  Session not found.");
            }

            task.execute();
        } catch (ExecutionException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            cleanup();
        }
    }

    /**
     * Copies the settings gathered on the task onto the session object that the executor will run.
     * It must be called after the session parameters are read in doPrepareAgentTask, because the
     * invocation properties and the restart-all-tasks flag come from those rows.
     */
    private SnpSession prepareSession(OozieSessTask pTask) {
        SnpSession sess = pTask.getSessTotreat();
        sess.setSb(getSnpSb());
        sess.setSessionInformation(getSessionInformation());
        sess.setCrendentialProvider(getCredentialProvider());

        //Set agent name as originating agent
        sess.setAgentName(getAgentName());

        // The frontal agent is the SnpAgent looked up by engine name in doPrepareAgentTask, so the
        // master agent name normally matches the originating agent name set just above.
        sess.setMasterAgentName(pTask.getFrontalAgent().getAgentName());
        sess.setRuntimeAgent(getRuntimeAgent());
        sess.setBuiltInExecution(pTask.isBuiltInExecution());
        sess.setContextCode(pTask.getContext());
        sess.setLogLevel(new DbInt(pTask.getLogLevel()));
        sess.setDebuggable(pTask.getDebuggableService() != null && pTask.getDebuggableService().isEnabled());
        sess.setInvocationProperties(pTask.getInvocationProperties());
        sess.setRestartAllTasksInFailedStep(pTask.isRestartAllTasksInFailedStep());

        return sess;
    }

    /**
     * Retrieve log for any session substitution/restart
     * @param session
     * @param pSecurityToken
     * @return
     * @throws Exception
     */
    private boolean retrieveLogForSessRestart(SnpSession session, DwgSecurityManager pSecurityToken,
                                              DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) throws Exception {

        // The workflow run id decides whether this is a restart. Long.parseLong throws
        // NumberFormatException for a non-numeric id, which the caller wraps or turns into a
        // repository-down failure.
        String wfRunId = OdiOozieProperties.getWfRunId();
        long runId = Long.parseLong(wfRunId);

        //true implies that this is a session restart...
        boolean isRestart = runId > 0;

        //If this is indeed session restart/substitution.
        if (isRestart) {
            //TODO: Have one collection for all Tools rather than obtain parameter list for each tool and then constructing separate String[] every time
            Vector<String[]> params = new Vector<String[]>();
            // Restricts the tool to this one session. The zero timeout and zero poll interval
            // below make it read what is already stored rather than wait for new log entries.
            params.add(new String[]{"-SESSION_LIST", String.valueOf(session.getSessNo().getLongValue())});
            params.add(new String[]{"-TIMEOUT", "0s"});
            params.add(new String[]{"-POLLINT", "0s"});
            params.add(new String[]{"-WORK_REPOS", session.getWorkRepositoryName()});
            params.add(new String[]{"-OOZIE_ENGINE", getAgentName()});
            //Retrieve Session Log...
            RetrieveHadoopLog loadLogTool = new RetrieveHadoopLog();
            // The tool reads from the work repository and authenticates through the master
            // repository connection and the security token of the enclosing template callback. It
            // therefore runs inside the same transaction scope as the rest of the task
            // preparation.
            loadLogTool.setRepositoryConnection(pWorkRepository);
            loadLogTool.setSecurityConnection(pMasterRepository);
            loadLogTool.setSecurityToken(pSecurityToken);
            loadLogTool.setParameters(params);
            loadLogTool.execute();
        }

        return isRestart;
    }

    /**
     * Runs inside one DwgObjectTemplate callback, so every repository lookup uses the same
     * security token and connections. The callback's result is the prepared task, which execute()
     * then runs.
     */
    private AgentTask doPrepareAgentTask(final OdiInstance pOdiInstance) {
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);

        //Auto-Commit
        //TODO: verify if this option is safe
        template.setUseAutoCommit(true);

        AgentTask task = (AgentTask) template.execute(new IWorkRepositoryDwgObjectCallback() {
            @SuppressWarnings("unchecked")
            public AgentTask doAction(DwgSecurityManager pSecurityToken,
                                      DwgConnectConnection pMasterRepository,
                                      DwgConnectConnection pWorkRepository) {
                SnpSession session = null;
                try {
                    // The task is created before the session lookup so that an empty task can be
                    // returned when no session exists. execute() turns that case into a "Session
                    // not found" failure.
                    OozieSessTask task = new OozieSessTask(pOdiInstance);
                    session = getSessionLinkedToSb(getSnpSb());

                    if (session == null) {
                        return task;
                    }
                    task.setSessTotreat(session);
                    // Restart detection comes first because the "RestartAllTasksInFailedStep" and
                    // "Restart" session parameters read later are combined with this value.
                    boolean isRestart = retrieveLogForSessRestart(session, pSecurityToken, pMasterRepository, pWorkRepository);
                    task.setRestart(isRestart);
                    // Restores the variable values saved on the session so a restarted run
                    // continues with the values the session last held.
                    task.setEffectiveVariablesList(VariablesEncoder.decode(session.getCurrentVariableValuesString()));

                    String workRepName = session.getWorkRepositoryName();
                    long sessId = session.getSessNo().getLongValue();
                    task.setWorkRepositoryName(workRepName);
                    task.setSessionId(sessId);
                    task.setSessionIdentifier(new SessionIdentifier(sessId, workRepName));
                    // The Oozie engine name is used as the agent name. The same SnpAgent serves as
                    // both execution agent and frontal agent, and doProcessStartAgentTask later
                    // rebinds it to the template's connections.
                    SnpAgent executionAgent = SnpAgent.getAgentByName(getAgentName(), pWorkRepository, pMasterRepository, pSecurityToken);
                    task.setExecutionAgent(executionAgent);
                    task.setFrontalAgent(executionAgent);

                    //Always true since Oozie Engine is ODI build-in only
                    task.setBuiltInExecution(true);
                    task.setContext(getContext());
                    task.setCreationTime(System.currentTimeMillis());
                    task.setLogLevel(getLogLevel());
                    //This is always true since the action itself is a synchronous operation
                    task.setSynchronous(true);
                    task.setDebuggableService(getDebugService());

                    // Loads every session parameter row whose SESS_NO equals this session's
                    // number, binding the id as a NUMERIC parameter. A null result leaves the
                    // invocation properties as they were.
                    Vector<?> paramSessRecords =
                        SnpParamSess.getObjectLst(new SnpsParam[]{new SnpsParam(Long.valueOf(sessId), Types.NUMERIC, "SESS_NO")},
                                                  pWorkRepository, pMasterRepository, pSecurityToken,
                                                  "SESS_NO=:SESS_NO");
                    Properties invocationProperties = task.getInvocationProperties();
                    if (paramSessRecords != null) {
                        // Every row is copied into the invocation properties. Five names also set
                        // task fields, and when a name repeats, the last row read wins.
                        for (Object elem : paramSessRecords) {
                            SnpParamSess paramSess = (SnpParamSess)elem;
                            String paramSessName = paramSess.getParamName();
                            String paramSessValue = SnpsStringTools.replaceNVL(paramSess.getValue());
                            invocationProperties.setProperty(paramSessName, paramSessValue);
                            if ("LoadPlanSummary".equals(paramSessName)) {
                                task.setLoadPlanSummary(paramSessValue);
                            } else if ("Ecid".equals(paramSessName)) {
                                task.setEcid(paramSessValue);
                            } else if ("RestartAllTasksInFailedStep".equals(paramSessName)) {
                                // Restart-all-tasks only applies to a real restart. For example, a
                                // value of "true" with a run id of 0 still gives false, because
                                // both must be true.
                                task.setRestartAllTasksInFailedStep(isRestart &&
                                    Boolean.valueOf(paramSessValue));
                            }  else if ("Restart".equals(paramSessName)) {
                                // Unlike the flag above, this is an OR, so a stored "true" marks
                                // the task as a restart even when the workflow run id is not
                                // positive. A stored "false" never clears a restart that the run
                                // id detected.
                                task.setRestart(isRestart || Boolean.valueOf(paramSessValue));
                            } else if ("Keep".equals(paramSessName)) {
                                task.setKeepSessParams(Boolean.valueOf(paramSessValue));
                            }
                        }
                    }
                    prepareSession(task);

                    return task;
                } catch (Exception e) {
                    // Connection health is checked only when the session was found, because the
                    // outage notifications and the stale-session entry need its work repository
                    // name and session number. A failure before the lookup is simply wrapped.
                    boolean masterDown = false;
                    boolean workDown = false;
                    if (session != null) {
                        String workRepName = session.getWorkRepositoryName();
                        if (!pMasterRepository.isValidInPool()) {
                            masterDown = true;
                            getSessionInformation().masterRepositoryWentDown(workRepName,
                                                                             getAgentName(),
                                                                             true);
                        }
                        if (!pWorkRepository.isValidInPool()) {
                            workDown = true;

                            getSessionInformation().workRepositoryWentDown(workRepName,
                                                                           getAgentName(),
                                                                           true);
                        }
                        // The session is recorded as stale for every failure after it was found,
                        // whether or not a repository went down.
                        getSessionInformation().addStaleSession(workRepName,
                                                                session.getSessNo().getLongValue());
                    }

                    // A pool that is no longer valid turns any failure into a
                    // RepositoryDownException carrying which side failed. Otherwise a
                    // RepositoryDownException is rethrown as it is, so its flags are kept, and any
                    // other failure is wrapped in a RuntimeException.
                    if ((masterDown) || (workDown)) {
                        throw new RepositoryDownException(e,
                                                          masterDown,
                                                          workDown);
                    } else {
                        if (e instanceof RepositoryDownException) {
                            throw (RepositoryDownException)e;
                        } else {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });

        return task;
    }

    /**
     * Runs the prepared session in its own auto-commit template and returns the session's return
     * code. Failures cannot leave the callback directly without losing the end-of-session data. So
     * they are kept in the one-element array, which the anonymous class can write to, and thrown
     * after the template returns.
     */
    protected final int doProcessStartAgentTask(final AgentTask pTask) {
        DwgObjectTemplate template = new DwgObjectTemplate(pTask.getOdiInstance());
        template.setUseAutoCommit(true);
        final Exception[] failure = new Exception[1];

        AgentTaskHelper.EndOfSessionData endOfSessionData =
            (AgentTaskHelper.EndOfSessionData) template.execute(new IWorkRepositoryDwgObjectCallback() {
                @SuppressWarnings("finally")
                public AgentTaskHelper.EndOfSessionData doAction(
                    DwgSecurityManager pSecurityToken, 
                    DwgConnectConnection pMasterRepository, 
                    DwgConnectConnection pWorkRepository) {
                    OdiInstance odiInstance = pTask.getOdiInstance();
                    int retcode = -1;
                    Exception endSessException = null;
                    boolean sessionExecuted = false;
                    
                    
                    // Clears any message from an earlier run so that the message left after this
                    // run comes only from this executor.
                    pTask.setErrorMessage(null);
                    
                    
                    // Set the authentication token on the pooled database objects
                    SnpAgent frontalAgent = pTask.getFrontalAgent();
                    if (frontalAgent != null) {
                        frontalAgent.setSecurityToken(pSecurityToken);
                        frontalAgent.setSecurityConnection(pMasterRepository);
                        frontalAgent.setRepositoryConnection(pMasterRepository);
                    }
                    SnpAgent execAgent = pTask.getExecutionAgent();
                    if (execAgent != null) {
                        execAgent.setSecurityToken(pSecurityToken);
                        execAgent.setSecurityConnection(pMasterRepository);
                        execAgent.setRepositoryConnection(pMasterRepository);
                    }
                    SnpSession session = pTask.getSessTotreat();
                    if(session != null){
                        session.setSecurityToken(pSecurityToken);
                        session.setSecurityConnection(pMasterRepository);
                        session.setRepositoryConnection(pWorkRepository);
                    }
                    
                    try {
                        // A null session throws NullPointerException here, and the generic catch
                        // below stores it as the failure.
                        String sessionUser = session.getUserName();                        
                        SessionBluePrint sessBP = SessionBluePrint.buildSBForOozie(session,getSnpSb(), getSnpSbWithAllSbTasks(), pTask.isRestart());                        
                                                                              
                        // Saves the current authentication
                        Authentication origAuth =
                            odiInstance.getSecurityManager().getCurrentAuthentication();
                        SessionExecutor sessExecutor;
                        // When the session's user is the one already authenticated, the session
                        // runs directly. Otherwise the thread temporarily switches to an
                        // authentication created for the session user.
                        if(sessionUser.equals(origAuth.getUserName())){
                        // Runs the session with the current user (usual case)
                            sessExecutor = new SessionExecutor(pTask, sessBP);
                            sessExecutor.setSessionInstrumenter(null);
                            sessExecutor.executeSession();
                        } else {
                            // Creates a new authentication with the required user if different from master user
                            try{
                                IAgentCredential cred = getCredentialProvider().getCredential();
                                // The new authentication is built from the agent credential's user
                                // and password, acting as the session user. The current thread
                                // authentication is cleared before the new one is set.
                                Authentication newAuth =
                                    odiInstance.getSecurityManager().createAuthentication(cred.getOdiUser(),
                                                                                          cred.getOdiPassword(),
                                                                                          sessionUser);
                                // requires a clearance before setting the new one
                                odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                                // sets the new one
                                odiInstance.getSecurityManager().setCurrentThreadAuthentication(newAuth);
                                try {
                                    ((InternalAuthentication)odiInstance.getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true);
                                    sessExecutor = new SessionExecutor(pTask, sessBP);
                                    sessExecutor.executeSession();
                                }finally{   
                                    // clears the authentication
                                    odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                                    //closes the new authentication
                                    newAuth.close();
                                }
                            }catch(Exception e){
                                // Same outage handling as in doPrepareAgentTask, but only for the
                                // switched-user path. Failures on the direct path go straight to
                                // the outer catches without being recorded as stale.
                                String workRepName = session.getWorkRepositoryName();

                                boolean masterDown = false;
                                boolean workDown = false;

                                if (!pMasterRepository.isValidInPool()) {
                                    masterDown = true;
                                    getSessionInformation().masterRepositoryWentDown(workRepName,
                                                                                     getAgentName(),
                                                                                     true);
                                }
                                if (!pWorkRepository.isValidInPool()) {
                                    workDown = true;
                                    getSessionInformation().workRepositoryWentDown(workRepName,
                                                                                   getAgentName(),
                                                                                   true);
                                }
                                getSessionInformation().addStaleSession(workRepName,
                                                                        session.getSessNo().getLongValue());

                                if ((masterDown) || (workDown)) {
                                    throw new RepositoryDownException(e, masterDown, workDown);
                                }

                                throw e;
                            } finally{
                                // Restores the caller's original authentication after either the
                                // switched run or its failure, so later work on this thread runs
                                // as the original user.
                                odiInstance.getSecurityManager().setCurrentThreadAuthentication(origAuth);
                            }
                        }
                        
                        // The task is marked synchronous in doPrepareAgentTask, so this wait
                        // normally runs before the return code is read from the session.
                        if(pTask.isSynchronous())
                            sessExecutor.awaitTermination();
                                                
                        pTask.setErrorMessage(sessExecutor.getErrorMessage());
                        sessionExecuted = true;
                        String sessRc =  session.getSessRc();
                        // A blank or empty session return code means success (0). Otherwise the
                        // error code is looked up from the stored key. A session with no code but
                        // an error status still fails with 8000. For example, blank code plus
                        // error status gives 8000, and blank code plus another status gives 0.
                        retcode = SnpsStringTools.isEmptyOrBlank(sessRc) ? 0 : AgentExceptionKey.getErrorCode(sessRc);
                        if(retcode == 0 && DwgObject.STATUS_ERROR_CODE.equals(session.getSessStatus()))
                            retcode = 8000;
                        if (AgentLogger.isLoggable(Level.FINE)) {
                            AgentLogger.log(Level.FINE,
                                            "agent.session.completed",
                                            String.valueOf(session.getSessNo()),
                                            getAgentName(),
                                            String.valueOf(retcode));
                        }
                    }catch(SQLException e){
                        endSessException = e;
                    }catch (RepositoryDownException e) {
                        // When a repository went down, the session's connections are closed before
                        // the failure is recorded.
                        session.closeAllConnections();

                        endSessException = e;
                    } catch (Exception e) {
                        endSessException = e;
                    }
                    // Failures are captured in the end-of-session data and rethrown after the
                    // template; retcode stays -1 and sessionExecuted stays false when execution
                    // did not complete.
                    failure[0] = endSessException;
                    return new AgentTaskHelper.EndOfSessionData(retcode, endSessException, sessionExecuted, false);
                }
            });

        // Rethrown only after the template has finished. A RepositoryDownException comes back
        // unchanged, because it is unchecked, and a checked exception such as SQLException comes
        // back wrapped. The return code is only returned when no failure was recorded.
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        return endOfSessionData.sessionReturnCode;
    }


    /**
     * Private agent task that carries the prepared session. Its execution is delegated back to the
     * enclosing handler, so it uses that handler's SnpSb, credential provider and session
     * information bean.
     */
    private class OozieSessTask extends AgentTask implements ISessAgentTask {
        /**
         * Filled from the "RestartAllTasksInFailedStep" session parameter and copied onto the
         * session by prepareSession.
         */
        private boolean mRestartAllTasksInFailedStep = false;
        
        protected OozieSessTask(OdiInstance pOdiInstance) {
            super(pOdiInstance, null);
        }

        /**
         * Translates the outcome of doProcessStartAgentTask into an ExecutionException. A non-zero
         * return code keeps its own value. A RepositoryDownException becomes 55555, and any other
         * exception becomes 7000. Every such exception is logged at FINE and stored as the task's
         * return code before it is rethrown.
         */
        protected void doExecute() throws ExecutionException {
            try {
                try {
                    int rc = OozieSessionHandler.this.doProcessStartAgentTask(this);
                    if(rc != 0){
                        if(mSessToTreat != null){
                            // Falls back to the session's own error message when the executor left
                            // none. The message is then prefixed with the session number when that
                            // number is not null, giving the form "Session Failed :<number> :
                            // <message>".
                            if(mErrorMessage == null) mErrorMessage = mSessToTreat.getErrorMessage();
                            if(!mSessToTreat.getSessNo().isIsNull()){
                                mErrorMessage =
                                    "Session Failed :" + mSessToTreat.getSessNo() + " : " + mErrorMessage;
                            }
                            // The session's failure exception is reported only when the session
                            // ended in error status and actually holds an exception.
                            if(mSessToTreat.getSessStatus().equals(DwgObject.STATUS_ERROR_CODE) && mSessToTreat.getFailureException() != null){
                                AgentTracker.reportSession(mSessToTreat.getFailureException());
                            }
                        }
                        throw new ExecutionException(MESSAGE_ODI_OOZIE_SESS_EXEC, rc, mErrorMessage);
                    }
                } catch (RepositoryDownException e) {
                    throw new ExecutionException(MESSAGE_ODI_OOZIE_SESS_EXEC, 55555, e);
                } catch (ExecutionException e) {
                    // Lets the exception built for a non-zero return code reach the outer catch
                    // with its code unchanged, rather than being remapped to 7000 by the generic
                    // catch below.
                    throw e;
                } catch (Exception e) {
                    throw new ExecutionException(MESSAGE_ODI_OOZIE_SESS_EXEC, Integer.parseInt("7000"), e);
                }
            } catch (ExecutionException e) {
                AgentLogger.log(Level.FINE,
                                DiLoggerUtils.getNonNullExceptionMessage(e),
                                e);
                // The error code is stored before rethrowing, so the task keeps its return code
                // even though the exception propagates to execute().
                setReturnCode(e.getErrorCode());
                throw e;
            }
        }
        
        public boolean isRestartAllTasksInFailedStep() {
            return mRestartAllTasksInFailedStep;
        }
        
        public void setRestartAllTasksInFailedStep(boolean pRestartAllTasksInFailedStep) {
            this.mRestartAllTasksInFailedStep = pRestartAllTasksInFailedStep;
        }
    }
}
