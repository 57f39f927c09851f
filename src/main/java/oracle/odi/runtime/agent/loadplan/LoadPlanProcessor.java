package oracle.odi.runtime.agent.loadplan;

import com.torrorix.dwg.dbobj.SnpLpiRun;
import com.torrorix.sql.SnpsParam;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.control.LoadPlanCecController;
import oracle.odi.runtime.agent.execution.control.OdiCecException;
import oracle.odi.runtime.agent.execution.control.OdiCecViolationException;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.IOdiJobSession;
import oracle.odi.runtime.agent.execution.job.OdiJob;
import oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;

public class LoadPlanProcessor
{
    private static final String RETURN_CODE_OK = "0";

    private static boolean mConnRetryEnabled = false;

    private       OdiDateFormat       mDateFormat = new OdiDateFormat();
    /**
     * The instrumenter is obtained once, when the class is loaded, and is shared by all calls.
     * Each doInstrument call takes the keywords returned by the previous one.
     */
    private static ILoadPlanInstrumenter sloadPlanInstrumenter =
      getLoadPlanInstrumenter();


    private enum LoadPlanOperation
    {
        LOADPLAN_PREPARE,
        LOADPLAN_EXECUTION,
        LOADPLAN_CONTINUE,
        LOADPLAN_STOP,
        LOADPLAN_ADVANCE_ON_SESS_COMPLETION,
        LOADPLAN_ADVANCE_ON_TIMEOUT
    }

    private final RepositoryUtil r;
    private final OdiRepositoryUtil odiRepUtil;

    /**
     * Starts a new load plan instance and hands its first run to execution.
     *
     * @return long[] with the first element representing the long representation of the load plan id
     * and the second element representing the load plan run count
     * */
    public static long[] startLPInstance(String loadplanName, String keywords, Map<String,String> variables,  Map<String, String> params, String userName, String pagentName, String contextCode,  AgentScheduleManager agentScheduler, ISessionInformation sessInfo, OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider, Integer logLevel)
    {
     return initLPInstance(loadplanName, keywords, null, false, variables, params, userName, pagentName, contextCode, agentScheduler, sessInfo, odiInstance, agentCredProvider, logLevel);
    }

    public static long restartLPInstance(long lpId, String userName, String pagentName, AgentScheduleManager agentScheduler, ISessionInformation sessInfo, OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider, Integer logLevel)
    {
     // A restart passes no name, keywords, variables or context, but an empty parameter map, so
     // saveInvocationParams gets a map rather than null. Only the run number of the result is
     // returned.
     long[] result = initLPInstance(null, null, new Long(lpId),  true, null, new LinkedHashMap<String, String>(), userName, pagentName, null, agentScheduler, sessInfo, odiInstance, agentCredProvider, logLevel);
     return result[1];
    }

    private static long[] initLPInstance(String loadPlanName,
                                         String keywords,
                                         Long fLpId,
                                         boolean restart,
                                         Map<String,String> variables,
                                         Map<String, String> params,
                                         String userName,
                                         String pagentName,
                                         String fContextCode,
                                         AgentScheduleManager agentScheduler,
                                         ISessionInformation sessInfo,
                                         OdiInstance odiInstance,
                                         IAgentCredentialProvider agentCredProvider,
                                         Integer logLevel)
    {
        Long lpId = fLpId;
        String contextCode = fContextCode;
        boolean success = false;
        long run = -1;
        long retryNumber = 0;
        String instrKeywords = null;
        Integer execMode = logLevel;
        OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanName, loadPlanName);
        OdiDmsUtil.setLogAttribute(OdiDmsUtil.ExecPhase.ExecuteLoadPlan);

        // Null is accepted and means no explicit level. Otherwise the level must be between 1 and
        // 6 inclusive, for example 0 or 7 is rejected before any repository work.
        if (logLevel != null && (logLevel < 1 || logLevel > 6))
        {
            throw new LoadPlanInvocationException(AgentExceptionKey.INVALID_LOADPLAN_LOG_LEVEL_ERROR,
                    new String[] { String.valueOf(logLevel),
                            String.valueOf(1),
                            String.valueOf(6) });

        }

        // The repository helper is built once and reused on every retry, and each pass acquires
        // its transactional connections again.
        OdiRepositoryUtil odiRepUtil = new OdiRepositoryUtil(odiInstance.getWorkRepository().getName());
        RepositoryUtil r = new RepositoryUtil(odiInstance, odiRepUtil, sessInfo);
        try
        {
            // Try to setup DWG environment; retry, if connection errors occur
            while (! success)
            {
                try
                {
                    r.acquireTxConnections();
                    Connection workRepConnection = r.getTransactionalDwgWorkRepConnection().getConnectConnection().getdBConnection();
                    initConnnRetry(workRepConnection);
                    if (contextCode == null)
                    {
                        // Obtain the default execution context from ODI instance if its not
                        // specified by the caller.
                        if (! restart)
                            contextCode = OdiRepositoryUtil.getDefaultContext(odiInstance);
                    }
                    // step #1: check user is authorized to start this load plan
                    if (! restart)
                    {
                        checkUserIsAuthorizedToStartLP(loadPlanName, contextCode, odiInstance, r.getTransactionalDwgMasterRepConnection(), r.getTransactionalDwgWorkRepConnection(), r.getSecurityToken());
                    }

                    // Keywords are read only on the first attempt. On a retry, instrKeywords still
                    // holds what the earlier attempt's doInstrument calls returned, and that value
                    // is passed on.
                    if (retryNumber == 0 && isInstrumentationEnabled())
                    {
                        instrKeywords = RepositoryUtil.getLPKeywords(workRepConnection, loadPlanName);
                    }

                    if (! restart)
                    {
                        instrKeywords = sloadPlanInstrumenter.doInstrument(workRepConnection, "INSTR_BEFORE_LP_INST_CREATION",
                                                                           instrKeywords);

                        lpId = OdiRepositoryUtil.createInstanceForOdiLoadPlan(loadPlanName, userName, keywords ,odiInstance);
                        if (lpId == null)
                        {
                            throw new LoadPlanInvocationException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_START_NO_LOADPLAN,
                            new String[] {loadPlanName, r.getWorkRepositoryName()});
                        }

                        OdiDmsUtil.setLoadPlanExecAttribute(lpId);
                        OdiDmsUtil.updateExecHierarchyAttr(Long.toString(lpId));
                    }

                    // step #2: validate that this is the first run, or the restart of a failed run
                    RepositoryUtil.NBRunStatus nbrs = r.getNBRunAndStatus(lpId);

                    // A null value means the instance has no runs yet. A fresh start requires
                    // that, while a restart requires at least one earlier run.
                    if (nbrs == null)
                    {
                        if (restart)
                        {
                            LoadPlanInvocationException ex =
                            new LoadPlanInvocationException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_RESTART_NO_PREV_RUNS,
                                                            lpId.longValue());
                            AgentTracker.reportAgent(ex);
                            throw ex;
                        }
                        run = 1;
                    }
                    else
                    {
                        if (! restart)
                        {
                            LoadPlanInvocationException ex =
                            new LoadPlanInvocationException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_START_NOT_FIRST_RUN,
                                                            lpId.longValue());
                            AgentTracker.reportAgent(ex);
                            throw ex;
                        }
                        // A restart is allowed only when the last run ended in status E. A running
                        // or finished run must not get a second run.
                        if (nbrs.status != LoadPlanRun.Status.E)
                        {
                            LoadPlanInvocationException ex =
                                new LoadPlanInvocationException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_RESTART_PREV_RUN_NO_ERROR,
                                                                String.valueOf(lpId),
                                                                String.valueOf(nbrs.nbRun),
                                                                nbrs.status.getDisplayText(),
                                                                LoadPlanRun.Status.E.getDisplayText());
                            AgentTracker.reportAgent(ex);
                            throw ex;
                        }
                        // The new run number follows the last one; for example, if run 3 ended in
                        // error, the restart logs run 4.
                        run = nbrs.nbRun + 1;
                    }

                    OdiDmsUtil.setLoadPlanExecAttribute(lpId, run);
                    String lpRunLpName;
                    // step #3: determine the load plan name of the run; on restart it is
                    // taken from the previous run, together with its context
                    if (! restart)
                    {
                        lpRunLpName = loadPlanName;
                    }
                    else
                    {
                        // The previous run (run - 1) supplies the load plan name, the context and,
                        // unless a log level was given, the execution mode, because
                        // restartLPInstance passes none of these.
                        LoadPlanRun prev_lpr = r.loadLPRun(lpId, run -1, false, false);
                        if (prev_lpr == null)
                        {
                            LoadPlanInvocationException ex =
                                new LoadPlanInvocationException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_RESTART_NO_PREV_RUNS,
                                                                lpId.longValue());
                            AgentTracker.reportAgent(ex);
                            throw ex;
                        }
                        lpRunLpName = prev_lpr.loadplanName;
                        contextCode = prev_lpr.contextCode;
                        // An explicit log level from the restart caller overrides the mode of the
                        // previous run.
                        if (execMode == null)
                        {
                            execMode = prev_lpr.execMode;
                        }
                        checkUserIsAuthorizedToRestartLP(lpId, contextCode, odiInstance, r.getTransactionalDwgMasterRepConnection(), r.getTransactionalDwgWorkRepConnection(), r.getSecurityToken());
                    }
                    // Store the new load plan run
                    instrKeywords = sloadPlanInstrumenter.doInstrument(workRepConnection, "INSTR_BEFORE_LP_RUN_LOGGED",
                                                                       instrKeywords);
                    // A false return means the run row could not be logged; it is reported as a
                    // parallel start, because another caller has logged the same run number for
                    // this instance first.
                    if (! r.logNewLoadPlanRun(lpId, run, lpRunLpName, userName, pagentName, contextCode, execMode))
                    {
                        LoadPlanInvocationException ex =
                            new LoadPlanInvocationException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_PARALLEL_START,
                                                            lpId.longValue());
                        AgentTracker.reportAgent(ex);
                        throw ex;
                    }

                    // step #4: save the invocation parameters
                    instrKeywords = sloadPlanInstrumenter.doInstrument(workRepConnection, "INSTR_BEFORE_INV_PARAMS_LOGGED",
                            instrKeywords);
                    OdiRepositoryUtil.saveInvocationParams(lpId, run, params, odiInstance);

                    // step #5: set initial values of variables
                    instrKeywords = sloadPlanInstrumenter.doInstrument(workRepConnection, "INSTR_BEFORE_INIT_VAR_VALUES_LOGGED",
                                                                       instrKeywords);

                    // Initial variable values are written only for the first run. A restart keeps
                    // the values already stored for the instance.
                    if (run == 1 && variables != null)
                    {
                        Iterator<Map.Entry<String, String>> entries = variables.entrySet().iterator();
                        while (entries.hasNext())
                        {
                            Map.Entry<String, String> entry = entries.next();
                            String varName = entry.getKey();
                            String varValue = entry.getValue();
                            r.setVarInitialValue(lpId, varName, varValue);
                        }
                    }

                    // step #6: insert into lock table...
                    instrKeywords = sloadPlanInstrumenter.doInstrument(workRepConnection, "INSTR_BEFORE_LOCK_ENTRY_CREATED",
                                                                       instrKeywords);
                     // This is done only when a new Load Plan is being started.
                    if (run == 1)
                    {
                        OdiRepositoryUtil.createLockEntry(odiInstance, lpId);
                    }

                    instrKeywords = sloadPlanInstrumenter.doInstrument(workRepConnection, "INSTR_BEFORE_COMMIT",
                                                                       instrKeywords);
                    // commit to release the locks taken in this transaction
                    r.releaseLockByCommit();

                    // we succeeded
                    success = true;
                }
                catch (RuntimeException e)
                {
                    handleException(LoadPlanOperation.LOADPLAN_PREPARE, odiInstance, sessInfo, pagentName, lpId, null, instrKeywords, r, r.getTransactionalMasterRepConnection(), r.getTransactionalWorkRepConnection(), e);
                    // retry the load plan start from beginning
                    retryNumber++;
                }
                catch (Error er)
                {
                    cleanupAndThrow(LoadPlanOperation.LOADPLAN_PREPARE, pagentName, er, r, lpId, null);
                }
            }
        }// try
        finally
        {
           r.releaseLockByCommit();
        }

        // This runs only after the finally block has committed, so the new run row, its parameters
        // and the lock entry are committed before the run is handed to another thread.
        startLPExecution(loadPlanName, lpId, run, false, pagentName, contextCode, agentScheduler, sessInfo, odiInstance, agentCredProvider, execMode);
        // The first element is the instance id and the second is the run number that was logged
        // and started.
        return new long[] {lpId, run};
    }

    private static void startLPExecution(final String loadPlanName,
                                         final Long lpId,
                                         final Long run,
                                         final boolean continueLP,
                                         final String pagentName,
                                         final String contextCode,
                                         final AgentScheduleManager agentScheduler,
                                         final ISessionInformation sessInfo,
                                         final OdiInstance odiInstance,
                                         final IAgentCredentialProvider agentCredProvider,
                                         final Integer logLevel)
    {
        final oracle.odi.core.security.SecurityManager secMgr = odiInstance.getSecurityManager();
        final String currentUser = secMgr.getCurrentAuthentication().getUserName();
        // The caller's log attributes, user and wrapped context are read here on the calling
        // thread, because the runnable below executes on another thread and reapplies them there.
        final Map<String, String> logAttrMap =
            ExecutionContextManager.getCurrentExecutionContext().getAllValues();
        // Wrap the child context strings (for logging purposes) to differentiate the loadplan execution by thread
        final String wrappedEcStr = ExecutionContextManager.getWrappedChildContext();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Activate the wrapped context string associated with the invoking thread
                ExecutionContextManager.activateContextFromWrappedEcStr(wrappedEcStr, true);

                OdiDmsUtil.setLoadPlanLogAttribute(logAttrMap);
                OdiDmsUtil.setLogAttribute(OdiDmsUtil.ExecPhase.ExecuteLoadPlan);
                OdiDmsUtil.setLoadPlanExecAttribute(lpId, run);
                Authentication auth = null;
                Authentication origAuth = null;
                try
                {
                   // Establish security authentication token.  The creation of security
                   // authentication token may fail, but doesn't prevent the load plan
                   // from being executed.
                   IAgentCredential cred = agentCredProvider.getCredential();
                   // The thread may already carry an authentication. It is saved and cleared so
                   // the agent credential can be installed, and it is restored in the finally
                   // block.
                   if (secMgr.hasCurrentThreadAuthentication())
                   {
                       origAuth = secMgr.getCurrentAuthentication();
                       secMgr.clearCurrentThreadAuthentication();
                   }
                   try
                   {
                       // With the run-as strategy, the authentication is created for the agent
                       // user on behalf of the user who invoked the load plan.
                       if (cred.isRunAsStrategy())
                       {
                           auth = secMgr.createAuthentication(cred.getOdiUser(), cred.getOdiPassword(), currentUser);
                       }
                       else
                       {
                           auth = secMgr.createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
                       }
                       // Sets the security authentication token for the current thread
                       secMgr.setCurrentThreadAuthentication(auth);
                   }
                   catch (Throwable th)
                   {
                       AgentLogger.log(Level.WARNING,
                                AgentExceptionKey.LOADPLAN_FAILED_AUTH_EXCEPTION.getLocalizedMessage(), th);
                       auth = null;
                       if (secMgr.hasCurrentThreadAuthentication())
                       {
                            secMgr.clearCurrentThreadAuthentication();
                       }
                   }

                    doStartLPExecution(loadPlanName,
                                       lpId,
                                       run,
                                       continueLP,
                                       pagentName,
                                       contextCode,
                                       agentScheduler,
                                       sessInfo,
                                       odiInstance,
                                       agentCredProvider,
                                       logLevel);
                }
                finally
                {
                    // The cleanup order matters: the token created here is closed, whatever is on
                    // the thread is cleared, and then the original authentication is put back.
                    if (auth != null)
                    {
                        auth.close();
                    }
                    if (secMgr.hasCurrentThreadAuthentication())
                    {
                        secMgr.clearCurrentThreadAuthentication();
                    }
                    if (origAuth != null)
                    {
                        secMgr.setCurrentThreadAuthentication(origAuth);
                    }
                    // Deactivates the context associated with the current thread
                    ExecutionContextManager.deactivateContext();
                }
            }
        };
        IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
        if (jobMgr != null)
        {
            // The load plan runs as a job without a session. When no job manager exists it falls
            // back to a plain thread.
            jobMgr.submit(IOdiJobSession.SESSIONLESS_JOB, new OdiJob(runnable));
        }
        else
        {
            // no job manager available: run on a plain thread
            new Thread(runnable).start();
        }
    }


    /**
     * handles controlling waiting LPR depending on its parent
     *
     * @return true if it is OK to proceed, false otherwise, e.g. if waiting LPR is
     *              not in WAITING state anymore
     */

    private static boolean handleCecProcessing(LoadPlanInstance lpi,
                                               Long lpId,
                                               Long run,
                                               OdiInstance odiInstance,
                                               OdiRepositoryUtil odiRepUtil,
                                               RepositoryUtil r,
                                               IAgentCredentialProvider agentCredProvider)
    {
        // if the LPR is waiting, we need to ask the CEC controller to control it
        // before proceeding
        SnpLpiRun lpr;
        try
        {
            // The run is looked up by instance id and run number, and any failure of that lookup
            // is rethrown unchecked.
            lpr =
                (SnpLpiRun)SnpLpiRun.getObjectByIdent(new SnpsParam[] { new SnpsParam(lpId, Types.NUMERIC, "I_LP_INST"),new SnpsParam(run, Types.NUMERIC, "NB_RUN")},
                                                      odiRepUtil.getDwgWorkRepConnection(),
                                                      odiRepUtil.getDwgMasterRepConnection(),
                                                      odiRepUtil.getSecurityToken());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        // Only a WAITING run is put under CEC control. A run in any other status is let through
        // and the method returns true.
        if (SnpLpiRun.STATUS_WAITING_CODE.equals(lpr.getStatus()))
        {
            // ask the CEC controller whether the run may proceed
            try
            {
                LoadPlanCecController.control(lpr);
                // if there is NOT status changed exception, then it means
                // we can proceed
            }
            catch (Exception e)
            {
                if (e instanceof OdiCecException)
                {
                    /*
                     * return silently when the run is already running after a status change,
                     * or has been stopped with an error
                     */
                    boolean jobStatusChangedEx =
                        AgentExceptionKey.AGENT_CEC_JOB_STATUS_CHANGED.getStringErrorCode().equals(((OdiCecException)e)
                            .getStringOdiErrorCode());
                    // This path returns false without closing anything. That happens when the run
                    // is already RUNNING after a status change, or is in ERROR with the stopped
                    // return code, since another party has settled its state.
                    if ((SnpLpiRun.STATUS_RUNNING_CODE.equals(lpr.getStatus()) && jobStatusChangedEx)
                        || (SnpLpiRun.STATUS_ERROR_CODE.equals(lpr.getStatus()) && AgentExceptionKey.LOADPLAN_STOPPED_ERROR
                            .getStringErrorCode().equals(lpr.getReturnCode())))
                    {
                        return false;
                    }

                    // Only a violation or a status change closes the instance. Any other
                    // OdiCecException falls through and is rethrown below like any other
                    // exception.
                    if (e instanceof OdiCecViolationException || jobStatusChangedEx)
                    {
                        // on a violation or a status change, close the load plan instance with the error
                        Timestamp startDate = lpr == null ? null : lpr.getStartDate();
                        closeLPInstanceOnException(odiInstance, r, agentCredProvider, lpi.loadPlanName, lpId, run,
                                                   startDate, e);

                        return false;
                    }
                }
                // A SQLException is turned into a repository access error that names the work
                // repository and the instance id.
                if (e instanceof SQLException)
                {
                    throw new RepositoryAccessException(AgentExceptionKey.AGENT_LOADPLAN_SQL_EXCEPTION,
                                                           e, odiInstance.getWorkRepository().getName(), String.valueOf(lpId), e.getMessage());
                }
                if (e instanceof RuntimeException)
                {
                    throw (RuntimeException)e;
                }
                throw new RuntimeException(e);
            }
            // It is OK to proceed. Set the status of LPR.
            int updateCount = r.logLoadPlanStarting(lpId, run);
            // Zero updated rows means the run was no longer WAITING. Whoever changed its status
            // first has started it, so this caller must not start it too.
            if (updateCount <= 0)
            {
                // LPR is not in WAITING status anymore. The one updating
                // LPR status first has started LPR. Just return.
                return false;
            }
        }
        return true;
    }//handleCecProcessing

}
