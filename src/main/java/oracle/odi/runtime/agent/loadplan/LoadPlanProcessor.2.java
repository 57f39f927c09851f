package oracle.odi.runtime.agent.loadplan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiLoadplanMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.locks.OdiDbLockException;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;

public class LoadPlanProcessor
{
    /**
     * The operation's name() is written into fatal error messages.
     */
    private enum LoadPlanOperation
    {
        LOADPLAN_PREPARE, LOADPLAN_EXECUTION, LOADPLAN_CONTINUE, LOADPLAN_STOP, LOADPLAN_ADVANCE_ON_SESS_COMPLETION, LOADPLAN_ADVANCE_ON_TIMEOUT
    };

    private long exPathId;


    /**
     * Read by the failure path. A value above -1 marks the step to advance as errored.
     */
    private long latestStepId;

    private long latestExPathId;

    /**
     * Final status of the root step as passed to closeLPInstance. toString shows only the status.
     */
    private static class RootStepStatus
    {
        LoadPlanRun.Status  status;

        String returnCode;

        String errorMessage;

        RootStepStatus(LoadPlanRun.Status status, String returnCode, String errorMessage)
        {
            this.status = status;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString()
        {
            return status.toString();
        }
    }

    private static void doStartLPExecution(
            String loadPlanName,
            Long lpId,
            Long run,
            boolean continueLP,
            String pagentName,
            String contextCode,
            AgentScheduleManager agentScheduler,
            ISessionInformation sessInfo,
            OdiInstance odiInstance,
            IAgentCredentialProvider agentCredProvider,
            Integer logLevel)
    {
        boolean success = false;
        long retryNumber = 0;
        LoadPlanInstance lp = null;
        Authentication prevAuth = null;
        OdiRepositoryUtil odiRepUtil = new OdiRepositoryUtil(odiInstance.getWorkRepository().getName());
        RepositoryUtil r = new RepositoryUtil(odiInstance, odiRepUtil, sessInfo);

        LoadPlanProcessor p = null;

        try
        {
        while (!success)
        {
            try
            {
                r.acquireAutoCommitConnections();

                initConnnRetry(r.getConnection());

                // The instance is loaded once and reused on every retry of the loop.
                if (lp == null)
                {
                    lp = r.loadLPInstance(lpId);
                }

                if (lp == null)
                {
                    AgentTracker.notify(
                            new OdiLoadplanMessage(
                                    r.getWorkRepositoryName(),
                                    loadPlanName,
                                    String.valueOf(lpId),
                                    String.valueOf(run),
                                    AgentEventKey.ODI_AGENT_LOADPLAN_INSTANCE_DELETED,
                                    AgentTracker.getAgentName(),
                                    loadPlanName,
                                    String.valueOf(lpId),
                                    String.valueOf(run),
                                    r.getWorkRepositoryName()));
                    throw new LoadPlanInvocationException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_NO_LOADPLAN_INSTANCE, lpId, run);
                }

                boolean continueExecute = handleCecProcessing(lp, lpId, run, odiInstance, odiRepUtil, r, agentCredProvider);
                if (!continueExecute)
                {
                    // Leaves the loop without marking success. The finally block still releases
                    // the lock and restores authentication.
                    break; //CEC governed load plan instance abort
                }

                AgentTracker.notify(
                        new OdiLoadplanMessage(
                                r.getWorkRepositoryName(),
                                lp.loadPlanName,
                                String.valueOf(lpId),
                                String.valueOf(run),
                                AgentEventKey.ODI_AGENT_LOADPLAN_START,
                                AgentTracker.getAgentName(),
                                lp.loadPlanName,
                                String.valueOf(lpId),
                                String.valueOf(run),
                                r.getWorkRepositoryName()
                                            ));

                LoadPlanRun prev = null;
                // Runs above 1 need the previous run, which is loaded before the lock is taken.
                // Run 1 has none. A missing previous run is reported and aborts the start.
                if (run > 1)
                {
                    prev = r.loadLPRun(lpId, run - 1, true, true);
                    if (prev == null)
                    {
                        LoadPlanInvocationException ex =
                            new LoadPlanInvocationException (
                                    AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_RESTART_NO_PREV_RUNS,
                                    lpId);
                        AgentTracker.reportAgent(ex);
                        throw ex;
                    }
                }
                LoadPlanRun current = null;

                r.acquireLock(lpId);

                // On a retry, or when continuing, the run already exists and is re-read under the
                // lock. Only the first attempt of a fresh execution builds a new run in status R
                // from the caller's agent, context and log level.
                if (retryNumber > 0 || continueLP)
                {
                    current = r.loadLPRunForUpdateInLock(lpId,run);
                }
                else
                {
                    current = new LoadPlanRun();
                    current.status = LoadPlanRun.Status.R;
                    current.physicalAgent = pagentName;
                    current.contextCode = contextCode;
                    current.execMode = logLevel;
                }

                // Continuing executes as the user stored on the run. The previous thread
                // authentication is saved in prevAuth so the finally block can close this one and
                // restore it.
                if (continueLP)
                {
                    // Set the Authentication
                    prevAuth = odiInstance.getSecurityManager().getCurrentAuthentication();
                    Authentication auth = odiInstance.getSecurityManager().createAuthentication(
                            agentCredProvider.getCredential().getOdiUser(),
                            agentCredProvider.getCredential().getOdiPassword(),
                            current.userName);
                    if (odiInstance.getSecurityManager().hasCurrentThreadAuthentication())
                    {
                        odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                    }
                    odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
                }

                p = new LoadPlanProcessor(r, odiRepUtil,lp, new LPInfo(lpId, run, -1, -1), prev, agentScheduler, odiInstance, agentCredProvider, sessInfo, retryNumber > 0, continueLP);

                p.setCurrentRun(current);

                // A null result leaves the instance open. Only a non-null root status closes it.
                RootStepStatus done = p.StartAllScenariosFromStep(lp.rootStep);
                if (done != null)
                {
                    p.closeLPInstance(done);
                }
                r.releaseLockByCommit();
                success = true;
            }
            catch (OdiDbLockException e)
            {
                LoadPlanOperation op = null;
                if (continueLP)
                {
                    op = LoadPlanOperation.LOADPLAN_CONTINUE;
                }
                else
                {
                    op = LoadPlanOperation.LOADPLAN_EXECUTION;
                }
                closeLPInstanceOnException(
                        odiInstance,
                        r,
                        agentCredProvider,
                        lp.loadPlanName,
                        lpId,
                        run,
                        null,
                        e);
                cleanupAndThrow(op, pagentName, e, r, lpId, null);
            }
            catch (RuntimeException e)
            {
                LoadPlanOperation op = null;
                if (continueLP)
                {
                    op = LoadPlanOperation.LOADPLAN_CONTINUE;
                }
                else
                {
                    op = LoadPlanOperation.LOADPLAN_EXECUTION;
                }
                handleException(
                        op,
                        odiInstance,
                        sessInfo,
                        pagentName,
                        lpId,
                        null,
                        null,
                        r,
                        odiRepUtil.getMasterRepConnection(), odiRepUtil.getWorkRepConnection(), e);
                // Only RuntimeException leads to another pass of the loop. Lock failures and
                // Errors go to cleanupAndThrow instead.
                retryNumber++;
            }
            catch(Error er)
            {
                LoadPlanOperation op = null;
                if (continueLP)
                {
                    op = LoadPlanOperation.LOADPLAN_CONTINUE;
                }
                else
                {
                    op = LoadPlanOperation.LOADPLAN_EXECUTION;
                }
                closeLPInstanceOnException(
                        odiInstance,
                        r,
                        agentCredProvider,
                        lp.loadPlanName,
                        lpId,
                        run,
                        null,
                        er);
                cleanupAndThrow(op, pagentName, er, r, lpId, null);
            }
        }
        }
        catch (Throwable th)
        {
            stopAndCloseLPOnExceptionWithRethrown(
                    continueLP ? LoadPlanOperation.LOADPLAN_CONTINUE : LoadPlanOperation.LOADPLAN_EXECUTION,
                    pagentName,
                    lpId,
                    run,
                    sessInfo,
                    odiInstance,
                    agentCredProvider,
                    loadPlanName,
                    th,
                    p,
                    r);
        }
        finally
        {
            r.releaseLockByCommit();
            // Runs only in the continue case. It closes the run-specific authentication and
            // restores the caller's, but only if nothing else has set one meanwhile.
            if(prevAuth != null) { //continue LP case
                if(odiInstance.getSecurityManager().hasCurrentThreadAuthentication())
                {
                    Authentication auth = odiInstance.getSecurityManager().getCurrentAuthentication();
                    odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
                    auth.close();
                }
                if(!odiInstance.getSecurityManager().hasCurrentThreadAuthentication())
                {
                    odiInstance.getSecurityManager().setCurrentThreadAuthentication(prevAuth);
                }
            }
        }
    }

    private static void stopAndCloseLPOnExceptionWithRethrown(LoadPlanOperation lpOperation,
            String agentName,
            long      lpId,
            long      run,
            ISessionInformation sessInfo,
            OdiInstance odiInstance,
            IAgentCredentialProvider agentCredProvider,
            String loadPlanName,
            Throwable th,
            LoadPlanProcessor p, RepositoryUtil r)
    {
        // Any other throwable is wrapped as a fatal load plan error that carries the operation
        // name and agent name. An OdiAgentException is rethrown as it is.
        OdiAgentException ex = (th instanceof OdiAgentException) ? (OdiAgentException)th :
                                   new OdiAgentException(
                                           AgentExceptionKey.LOADPLAN_OPERATION_FATAL_ERROR,
                                           th,
                                           lpOperation.name(),
                                           agentName, th.getMessage());

        // With instrumentation enabled, no stop or close is attempted and the exception is only
        // rethrown.
        if(!isInstrumentationEnabled()) {
            String returnCode = null;
            oracle.odi.core.security.SecurityManager secMgr = odiInstance.getSecurityManager();
            boolean useBackupAuth = false;
            try
            {
                returnCode = ex.getStringOdiErrorCode();
                String errorMessage = ex.getFullMessageText();
                // A backup authentication for the work repository is installed only when the
                // thread has none. The finally block clears it only in that case, leaving a
                // caller's authentication untouched.
                useBackupAuth = !secMgr.hasCurrentThreadAuthentication();
                if (useBackupAuth)
                {
                    secMgr.setCurrentThreadAuthentication(AgentContext.getInstance().getAttribute(OdiInstanceCache.class)
                            .getBackupAuthentication(r.getWorkRepositoryName()));
                }
                /* execute the stop operation in a separate connection */
                stopLPInstance(lpId, run, StopType.IMMEDIATE, sessInfo, AgentTracker.getAgentName(), odiInstance,
                        agentCredProvider, errorMessage);
                // A latestStepId above -1 means the processor had reached a step. That step is
                // advanced with status E so it does not stay running.
                if (p != null && p.latestStepId > -1)
                {
                    p.changeTriggerStep(p.latestStepId, p.latestExPathId);
                    p.advanceLPInstance(LoadPlanRun.Status.E.toString(), -1, returnCode, errorMessage);
                }
                closeLPInstanceOnException(odiInstance, r, agentCredProvider, loadPlanName, lpId, run, null, th);
            }
            catch (Throwable th1)
            {
                AgentLogger.log(Level.WARNING, AgentExceptionKey.LOADPLAN_UNRECOVERABLE_EXCEPTION.getLocalizedMessage(),
                        th1);
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                closeLPInstance(odiInstance, r, agentCredProvider, loadPlanName, lpId, run, null, LoadPlanRun.Status.E,
                        returnCode, sw.toString());
            }
            finally
            {
                if (useBackupAuth && secMgr.hasCurrentThreadAuthentication())
                {
                    secMgr.clearCurrentThreadAuthentication();
                }
            }
        }
        // Reached on every path, so this method never returns normally.
        throw ex;
    }

    /**
     * Continues an existing run. The null log level is unused because a continued run is loaded
     * from the repository rather than built.
     */
    public static void continueLPInstance(
            String loadPlanName,
            Long lpId,
            Long run,
            String pagentName,
            String contextCode,
            AgentScheduleManager agentScheduler,
            ISessionInformation sessInfo,
            OdiInstance odiInstance,
            IAgentCredentialProvider agentCredProvider)
    {
        doStartLPExecution(
                loadPlanName,
                lpId,
                run,
                true,
                pagentName,
                contextCode,
                agentScheduler,
                sessInfo,
                odiInstance,
                agentCredProvider,
                null
                    );

    }

    /**
     * Stops using the default stopped-load-plan message as the error text.
     */
    public static long stopLPInstance(long lpId, long nbRun, StopType stopType, ISessionInformation sessInfo, String agentName,
            OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider)
    {
        return stopLPInstance(lpId, nbRun, stopType, sessInfo, agentName, odiInstance, agentCredProvider, null);
    }
    
    private static long stopLPInstance(long lpId, long nbRun, StopType stopType, ISessionInformation sessInfo, String agentName,
            OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider, String exceptionMessage)
    {
        // An nbRun of 0 means the latest run. The actual number is looked up under the lock and
        // returned.
        long        runNumber = nbRun;
        boolean     success = false;
        long        retryNumber = 0;
        LoadPlanInstance lp = null;

        // A one-element array serves as an out-parameter for getRunningSessionsListWithStepIds. It
        // is declared outside the retry loop so the session list loaded on the first attempt
        // survives a retry. Sessions already advanced are removed from it and are not advanced
        // twice.
        @SuppressWarnings("unchecked")
        List<RepositoryUtil.SessionAndAgent>[] sessionsListArr = new ArrayList[1];

        OdiRepositoryUtil odiRepUtil = new OdiRepositoryUtil(odiInstance.getWorkRepository().getName());
        RepositoryUtil r  = new RepositoryUtil(odiInstance, odiRepUtil, sessInfo);

        try
        {

            while (!success)
            {
                try
                {
                    r.acquireLock(lpId);

                    initConnnRetry(r.getConnection());

                    // Load the latest run.
                    if (runNumber == 0)
                    {
                        // A null result means the instance has no runs to stop.
                        RepositoryUtil.NBRunStatus nbrs = r.getNBRunAndStatus(lpId);
                        if (nbrs == null)
                        {
                            LoadPlanInvocationException ex =
                                new LoadPlanInvocationException(
                                        AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_STOP_NO_INSTANCE,
                                        lpId);
                            AgentTracker.reportAgent(ex);
                            throw ex;
                        }
                        runNumber = nbrs.nbRun;
                    }
                    LoadPlanRun current = r.loadLPRunForUpdateInLock(lpId,runNumber);
                    if (current == null)
                    {
                        LoadPlanInvocationException ex =
                                new LoadPlanInvocationException(
                                        AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_STOP_NO_INSTANCE_RUN,
                                        lpId,
                                        runNumber);
                        AgentTracker.reportAgent(ex);
                        throw ex;
                    }

                    // The status check runs only on the first attempt. A retry will usually find
                    // the run already set to E by the earlier attempt's logLoadPlanCompleted, and
                    // must not reject it as completed.
                    if (retryNumber == 0 && current.status != LoadPlanRun.Status.R && current.status != LoadPlanRun.Status.W )
                    {
                        LoadPlanInvocationException ex =
                            new LoadPlanInvocationException(
                                    AgentExceptionKey.LOADPLAN_INVOCATION_STOP_LOADPLAN_COMPLETED,
                                    lpId,
                                    String.valueOf(runNumber),
                                    current.status.toString());
                        AgentTracker.reportAgent(ex);
                        throw ex;
                    }
                    // Check if user is allowed to stop the loadplan.

                    checkIfUserIsAuthorizedToStopLP(
                            lpId,
                            runNumber,
                            current.userName,
                            stopType,
                            agentName,
                            odiInstance.getSecurityManager(),
                            odiRepUtil.getDwgMasterRepConnection(),
                            odiRepUtil.getDwgWorkRepConnection(),
                            odiRepUtil.getSecurityToken());

                    String returnCode = AgentExceptionKey.LOADPLAN_STOPPED_ERROR.getStringErrorCode();
                    String errorMessage = exceptionMessage != null ? exceptionMessage : AgentExceptionKey.LOADPLAN_STOPPED_ERROR.getLocalizedMessage();

                    // The run is recorded as ended in error before any session is stopped. The
                    // steps are advanced afterwards, one at a time.
                    r.logLoadPlanCompleted(lpId,runNumber,current.startDate,LoadPlanRun.Status.E, returnCode, errorMessage);


                    List<RepositoryUtil.SessionAndAgent> sessions = sessionsListArr[0];
                    if (sessions == null) {
                        r.getRunningSessionsListWithStepIds(lpId, runNumber, sessionsListArr, null, null);
                        sessions = sessionsListArr[0];
                    }


                    for (RepositoryUtil.SessionAndAgent session : sessions)
                    {
                        AgentLogger.finer("Advancing on stop load plan " + session.stepId + " with session " + session.sessionId);
                    }

                    LPInfo loadPlanInfo = new LPInfo(lpId, runNumber, -1, -1);
                    LoadPlanProcessor p = buildLoadPlanProcessor(loadPlanInfo, lp, r, odiRepUtil, null, odiInstance, agentCredProvider, sessInfo, retryNumber > 0, false);
                    // The lock is committed before the sessions are stopped, so it is not held
                    // while stopRunningSessions runs. Each step advance below commits on its own.
                    r.releaseLockByCommit();
                    stopRunningSessions(stopType, odiInstance, agentCredProvider, sessions);

                    if (p != null) {
                        lp = p.getLPInstance();
                        //Advance in all steps.
                        Thread.yield();
                        Iterator<RepositoryUtil.SessionAndAgent> iter = sessions.iterator();
                        while (iter.hasNext()) {
                            RepositoryUtil.SessionAndAgent session = iter.next();
                            // Each running session's step becomes the trigger step and is advanced
                            // with status E. The commit and the removal come after each advance,
                            // so a retry resumes with only the sessions still left.
                            p.changeTriggerStep(session.stepId, session.exPathId);
                            p.advanceLPInstance(LoadPlanRun.Status.E.toString(), -1, returnCode, errorMessage);
                            r.releaseLockByCommit();
                            iter.remove();
                        }
                    }
                    success = true;
                }
                catch (RuntimeException ex)
                {
                    handleException(
                            LoadPlanOperation.LOADPLAN_STOP,
                            odiInstance,
                            sessInfo,
                            agentName,
                            lpId,
                            null,
                            null,
                            r,
                            odiRepUtil.getMasterRepConnection(), odiRepUtil.getWorkRepConnection(), ex);
                    retryNumber++;
                }
                catch (Error er)
                {
                    cleanupAndThrow(
                            LoadPlanOperation.LOADPLAN_STOP,
                            agentName,
                            er,
                            r,
                            lpId, null);
                }
            }
        }
        finally
        {
            r.releaseLockByCommit();
        }

        // The plan name stays empty when no processor produced an instance.
        AgentTracker.notify(
                new OdiLoadplanMessage(
                        odiInstance.getWorkRepository().getName(),
                        lp == null ? "" : lp.loadPlanName,
                        String.valueOf(lpId),
                        String.valueOf(runNumber),
                        AgentEventKey.ODI_AGENT_LOADPLAN_STOPPED,
                        AgentTracker.getAgentName(),
                        lp == null ? "" : lp.loadPlanName,
                        String.valueOf(lpId),
                        String.valueOf(runNumber),
                        odiInstance.getWorkRepository().getName()
                                    ));
        // Returns the run number actually stopped. It differs from nbRun when nbRun was 0.
        return runNumber;
    }
}
