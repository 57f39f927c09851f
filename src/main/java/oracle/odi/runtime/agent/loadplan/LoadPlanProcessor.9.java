package oracle.odi.runtime.agent.loadplan;
import com.torrorix.dwg.dbobj.SnpSession;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.instrumentation.AbstractAgentInstrumenter;
import oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.processor.impl.RepositoryDownException;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;
import oracle.odi.runtime.agent.utils.AgentDataSourceCreatorConfig;

import org.springframework.transaction.TransactionException;

public class LoadPlanProcessor {

    /**
     * Static and shared by every processor. Set once any repository connection is a
     * ConnectionRetryProxy, and never reset here.
     */
    private static boolean mConnRetryEnabled = false;

    private final RepositoryUtil r;
    private final OdiRepositoryUtil odiRepUtil;

    private enum LoadPlanOperation {
        LOADPLAN_PREPARE,
        LOADPLAN_EXECUTION,
        LOADPLAN_CONTINUE,
        LOADPLAN_STOP,
        LOADPLAN_ADVANCE_ON_SESS_COMPLETION,
        LOADPLAN_ADVANCE_ON_TIMEOUT
    }

    private final LoadPlanInstance lp;
    private final long lpId;
    private long triggerStepId;
    private long exPathId;
    private final long runNo;
    private LoadPlanRun currentRun;
    private final OdiInstance odiInst;
    private final IAgentCredentialProvider agentCredProvider;
    private final ISessionInformation sessInfo;

    static class ParentStatus {
        LoadPlanRun.Status  status;
        String returnCode;
        String errorMessage;
        // Index of the next child to run (serial steps), or -1.
        int nextRunnableChild;
        // First child found in error (parallel steps).
        LoadPlanInstance.Step firstErrorChild;
    }

        /**
         * Recomputes a parent step's status after one child finishes with the given status.
         * Parallel steps with restart PA can also stop and advance running descendants here.
         * Returns status R, D or E. Return code is "0" except on error, and nextRunnableChild
         * stays -1 unless a serial step has more to run.
         */
        private ParentStatus computeParentStatus(
            LoadPlanInstance.Step parentStep,
            LoadPlanInstance.Step childStep,
            LoadPlanRun.Status status)
    {
        LoadPlanRun.Status parentStatus = null;
        String parentReturnCode = null;
        String parentErrorMessage = null;
        int nextRunnableChild = -1;
        LoadPlanInstance.Step firstErrorChild = null;

        switch (parentStep.type)
        {
        default:
            AgentLogger.getLogger().log(Level.SEVERE, "Unknown step type " + parentStep.type.toString());
            throw new IllegalStateException();

        case SE:
            // A failed child fails a serial parent at once, and later children are not run.
            if (status == LoadPlanRun.Status.E)
            {
                parentStatus = LoadPlanRun.Status.E;
                parentReturnCode = AgentExceptionKey.LOADPLAN_SERIAL_STEP_ERROR.getStringErrorCode();
                parentErrorMessage =
                    AgentExceptionKey.LOADPLAN_SERIAL_STEP_ERROR.getLocalizedMessage(
                        String.valueOf(parentStep), String.valueOf(childStep));
            }
            else
            {
                int i;
                for (i = 0; i < parentStep.children.size(); i++)
                {
                    // Children are matched by reference, not by equals.
                    if (parentStep.children.get(i) == childStep)
                        break;
                }
                // The child is missing from its parent's children. The parent is put in error with
                // the consistency exception's code and message, rather than throwing.
                if (i >= parentStep.children.size())
                {
                    RepositoryDataConsistencyException e =
                        reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_DEFINITION,
                            String.valueOf(lpId),
                            "Step \"" + childStep + "\" has \"" + parentStep + "\" as parent, " +
                            "but the parent does not have that step as a child.");

                    parentStatus = LoadPlanRun.Status.E;
                    parentReturnCode = e.getStringOdiErrorCode();
                    parentErrorMessage = e.getLocalizedMessage();
                }
                else
                {
                    i++;  // Increment past the child we just completed.
                    for (; i < parentStep.children.size(); i++)
                    {
                        // Skips children that do not need to run. The second argument is true only
                        // when the parent's restart is SF. Example: children A, B, C, with A just
                        // done, B not needing a run and C needing one, gives nextRunnableChild 2.
                        if (needsToRunWithLogging(
                                parentStep.children.get(i),
                                (parentStep.restart ==
                                     LoadPlanInstance.Step.Restart.SF ?
                                 true : false)))
                            break;
                    }
                    // No later child needs to run, so the serial step is done.
                    if (i >= parentStep.children.size())
                    {
                        // Step has completed.
                        parentStatus = LoadPlanRun.Status.D;
                        parentReturnCode = "0";
                        parentErrorMessage = null;
                    }
                    else
                    {
                        parentStatus = LoadPlanRun.Status.R;
                        parentReturnCode = "0";
                        parentErrorMessage = null;
                        nextRunnableChild = i;
                    }
                }
            }
            break;
        case PA:
            {
                int nerrors = 0;
                int ncomplete = 0;
                for (int i = 0; i < parentStep.children.size(); i++)
                {
                    LoadPlanInstance.Step step = parentStep.children.get(i);
                    // The finishing child is counted with the status passed in, not one read back
                    // through isCompleted.
                    if (step == childStep)
                    {
                        ncomplete++;

                        if (status == LoadPlanRun.Status.E)
                            nerrors++;
                    }
                    else if (isCompleted(step, exPathId))
                    {
                        ncomplete++;
                        if (isCompletedWithError(step, exPathId))
                            nerrors++;
                    }
                    else if (parentStep.restart == LoadPlanInstance.Step.Restart.PA)
                    {
                        // Nothing to do for this step.  But we need to look at all
                        // the children in case we need to advance on parent error.
                        // This is the case if too many children have errors.
                    }
                    else
                    {
                        // A sibling still running without restart PA stops the scan. ncomplete
                        // then stays below the child count, so the parent ends in R.
                        AgentLogger.finer("Parallel step error.  " + parentStep +
                                          " staying in R status because of " +
                                          step +
                                          " which is in status " +
                                          currentRun.getStatus(step.id, exPathId));
                        break;
                    }
                    // Set at the first child counted in error, since nerrors only rises on an
                    // error child.
                    if (firstErrorChild == null && nerrors > 0)
                        firstErrorChild = step;
                }

                // With restart PA the parent fails as soon as errors exceed maxParErrors, even
                // with children still running. Otherwise it fails only once every child is
                // complete. Example: maxParErrors 1, three children, two in error gives E.
                if (nerrors > parentStep.maxParErrors &&
                    (parentStep.restart == LoadPlanInstance.Step.Restart.PA ||
                     ncomplete >= parentStep.children.size()))
                {
                    parentStatus = LoadPlanRun.Status.E;
                    parentReturnCode = AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR.getStringErrorCode();
                    parentErrorMessage =
                        AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR.getLocalizedMessage(
                            String.valueOf(parentStep),
                            String.valueOf(nerrors),
                            getListOfStepsInError(parentStep),
                            String.valueOf(parentStep.maxParErrors));

                    // Too many errors while children are still running. Their sessions are stopped
                    // and each is advanced to E here, instead of waiting for completion.
                    if (parentStep.restart == LoadPlanInstance.Step.Restart.PA &&
                        ncomplete < parentStep.children.size())
                    {
                        // We encountered too many errors and the step
                        // has not completed yet. We need to advance
                        // (by bringing the LP instance to the ERROR state)
                        // on the currently running children instead
                        // of waiting for them to complete.
                        boolean success = false;
                        // Counts failed attempts. From the second attempt on, the processor is
                        // built with retry set.
                        int retryNumber = 0;

                        // Running sessions, fetched on the first pass only.
                        List<RepositoryUtil.SessionAndAgent> sessions[] = new ArrayList[1];

                        // collect descendants of parent step.
                        Set <Long> stepList = new HashSet<Long>();
                        while (!success)
                        {
                            try
                            {
                                r.acquireLock(lpId);
                                initConnnRetry(r.getConnection());

                                List<RepositoryUtil.SessionAndAgent> sessionList =  sessions[0];

                                if( sessionList == null)
                                {
                                    collectDescendantsHelper(parentStep, stepList);
                                    r.getRunningSessionsListWithStepIds(lpId, runNo, sessions, stepList, null);

                                    sessionList =  sessions[0];
                                }
                                for( RepositoryUtil.SessionAndAgent session : sessionList )
                                {
                                    AgentLogger.finer("Advancing on parallel step error " +
                                                      session.stepId +
                                                      " with session " +
                                                      session.sessionId);
                                }

                                // The processor is not tied to a session or path. Its trigger step
                                // is set per session through changeTriggerStep.
                                LPInfo loadPlanInfo =
                                    new LPInfo(lpId,
                                               runNo,
                                               -1L, /*session no*/
                                               -1L/*exec path id*/);

                                LoadPlanProcessor p =
                                    LoadPlanProcessor.buildLoadPlanProcessor(
                                        loadPlanInfo,
                                        lp,
                                        r,
                                        odiRepUtil,
                                        null,
                                        odiInst,
                                        agentCredProvider,
                                        sessInfo,
                                        (retryNumber > 0),  /* Retry */
                                        false);

                                // Stop the running children, then mark each of them in error.
                                LoadPlanProcessor.stopRunningSessions(StopType.IMMEDIATE, odiInst, agentCredProvider, sessionList);
                                // When no processor could be built, the sessions are stopped but
                                // not advanced.
                                if (p != null)
                                {
                                    // Gives the stop requests a chance to be processed before the
                                    // steps are marked in error.
                                    Thread.yield();

                                    String returnCode =
                                        AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR.getStringErrorCode();

                                    // For each parent step session
                                    Iterator<RepositoryUtil.SessionAndAgent> it = sessionList.iterator();
                                    while (it.hasNext()) {

                                        RepositoryUtil.SessionAndAgent session = it.next();
                                        // Retargets the processor at each stopped session's step
                                        // and path, so advanceLPInstance marks that step.
                                        p.changeTriggerStep(session.stepId, session.exPathId);

                                        String parallelParentStepNameId = String.valueOf(parentStep);
                                        String stoppedChildStepNameId = String.valueOf(lp.getStep( session.stepId));
                                        String errorMessage =  AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR.getLocalizedMessage(
                                        parallelParentStepNameId, stoppedChildStepNameId);

                                       p.advanceLPInstance(
                                            LoadPlanRun.Status.E.toString(),
                                            -1,
                                            returnCode,
                                            errorMessage);
                                       // Removed once advanced, so a retry does not advance it
                                       // twice.
                                       it.remove();
                                    }

                                }
                                success = true;
                            }
                            catch( RuntimeException ex)
                            {
                                LoadPlanProcessor.handleException(LoadPlanOperation.LOADPLAN_STOP,
                                        odiInst,
                                        sessInfo,
                                        parentStep.agentName,
                                        Long.valueOf(lpId),
                                        null,
                                        null,
                                        r,
                                        odiRepUtil.getMasterRepConnection(),
                                        odiRepUtil.getWorkRepConnection(),
                                        ex);
                                retryNumber++;
                            }
                            catch( Error er)
                            {
                                LoadPlanProcessor.cleanupAndThrow(LoadPlanOperation.LOADPLAN_STOP,
                                        parentStep.agentName,
                                        er,
                                        r,
                                        Long.valueOf(lpId),
                                        null);
                            }
                        }

                    }
                }
                else if (ncomplete >= parentStep.children.size())
                {
                    // All children completed within the error limit. A stopped run still yields E,
                    // with return code and message left null.
                    if (currentRun.isStopped())
                    {
                        parentStatus = LoadPlanRun.Status.E;
                    }
                    else
                    {
                        parentStatus = LoadPlanRun.Status.D;
                        parentReturnCode = "0";
                        parentErrorMessage = null;
                    }
                }
                else
                {
                    parentStatus = LoadPlanRun.Status.R;
                    parentReturnCode = "0";
                    parentErrorMessage = null;
                }
            }
            break;
        // The message names the step looked up by exPathId, not the parent.
        case EX:
            // No side effects.
            parentStatus = status;
            if (status == LoadPlanRun.Status.E)
            {
                parentReturnCode = AgentExceptionKey.LOADPLAN_EXCEPTION_STEP_ERROR.getStringErrorCode();
                parentErrorMessage =
                    AgentExceptionKey.LOADPLAN_EXCEPTION_STEP_ERROR.getLocalizedMessage(
                        String.valueOf(lp.getStep(exPathId)), String.valueOf(childStep));
            }
            else
            {
                parentReturnCode = "0";
                parentErrorMessage = null;
            }
            break;
        case CS:
            parentStatus = status;
            if (status == LoadPlanRun.Status.E)
            {
                parentReturnCode = AgentExceptionKey.LOADPLAN_CASE_STEP_ERROR.getStringErrorCode();
                parentErrorMessage =
                    AgentExceptionKey.LOADPLAN_CASE_STEP_ERROR.getLocalizedMessage(
                        String.valueOf(parentStep), String.valueOf(childStep));
            }
            else
            {
                parentReturnCode = "0";
                parentErrorMessage = null;
            }
            break;
        case CW:
        case CE:
            parentStatus = status;
            if (status == LoadPlanRun.Status.E)
            {
                parentReturnCode = AgentExceptionKey.LOADPLAN_CASE_WHEN_ELSE_STEP_ERROR.getStringErrorCode();
                parentErrorMessage =
                    AgentExceptionKey.LOADPLAN_CASE_WHEN_ELSE_STEP_ERROR.getLocalizedMessage(
                        String.valueOf(parentStep), String.valueOf(childStep));
            }
            else
            {
                parentReturnCode = "0";
                parentErrorMessage = null;
            }
            break;
        case RS:
            // Run-scenario steps are leaves, so one can never be a parent.
            AgentLogger.getLogger().log(Level.SEVERE, "The parent step cannot be a RunScenario step");
            throw new IllegalStateException();
        }

        ParentStatus pStatus = new ParentStatus();
        pStatus.status = parentStatus;
        pStatus.returnCode = parentReturnCode;
        pStatus.errorMessage = parentErrorMessage;
        pStatus.nextRunnableChild = nextRunnableChild;
        pStatus.firstErrorChild = firstErrorChild;
        return pStatus;
    }



    private boolean retry = false;

    /**
     * Only these exception types may lead to a connection renewal. Any other runtime exception is
     * cleaned up and rethrown.
     */
    private static boolean isRepositoryException(RuntimeException e)
    {
        return e instanceof RepositoryDownException || e instanceof RepositoryAccessException
                || e instanceof OdiRuntimeException || e instanceof TransactionException;
    }

   /**
    * Handle respository exceptions reported from processor. This is the
    * entry point to process the repository exceptions.
    * @param op  - Operation context that could be used for logging.
    * @param odiInstance  - ODI Instance.
    * @param sessInfo - Session information.
    * @param agentName - Agent name.
    * @param lpId - LP Instance Id.
    * @param loadPlanSummary - Load Plan summary.
    * @param keywords - Keywords if any where used in case of start LP op.
    * @param r - RepositoryUtil.
    * @param pMasterRepository - master repository connection.
    * @param pWorkRepository   - work repository connection.
    * @param e - exception thrown by the caller.
    */
   private static void handleException(LoadPlanOperation op, OdiInstance odiInstance,
           ISessionInformation sessInfo, String agentName, Long lpId, String loadPlanSummary, String keywords, RepositoryUtil r,
           Connection pMasterRepository, Connection pWorkRepository, RuntimeException e)
   {
       // Check if the exception is one of the repository exceptions.
       if( isRepositoryException(e) )
       {
           //  Proceed if connection retry is enabled
           //  otherwise cleanup and throw
           if( mConnRetryEnabled )
           {
               // With retry enabled, both connections are handled as ConnectionRetryProxy. A null
               // connection counts as up.
               AgentDataSourceCreatorConfig.ConnectionRetryProxy masterConn = (AgentDataSourceCreatorConfig.ConnectionRetryProxy) pMasterRepository;
               AgentDataSourceCreatorConfig.ConnectionRetryProxy workConn = (AgentDataSourceCreatorConfig.ConnectionRetryProxy) pWorkRepository;
               boolean masterRepoDown = (masterConn != null && !masterConn.isConnectionValid());
               boolean workRepoDown = (workConn != null && !workConn.isConnectionValid());

               //  If neither repository is down, cleanup and throw; if any of the
               //  connections is down then try to renew the connections.
               if( !(masterRepoDown || workRepoDown) )
               {
                   // The repositories are reachable, so the failure is not a lost connection and
                   // is not retried.
                   cleanupAndThrow(op, agentName, e, r, lpId, loadPlanSummary);
               }
               else
               {
                   //  Master or work rep is down: clear the caches and renew the connections.
                   r.clearLPCaches(lpId, loadPlanSummary);
                   // LP caches are cleared before the connections are renewed, so the retried
                   // operation does not reuse state loaded before the outage.
                   renewConnections(op, odiInstance, sessInfo, agentName, lpId, loadPlanSummary, keywords,
                           masterRepoDown, workRepoDown, r);
               }
           }
           else
           {
               cleanupAndThrow(op, agentName, e, r, lpId, loadPlanSummary);
           }
       }
       else
       {
           //  It's some other runtime exception
           cleanupAndThrow(op, agentName, e, r, lpId, loadPlanSummary);
       }
   }
   /**
    * Filled when the class is initialised. The null check in the getter covers a call made before
    * that happens.
    */
   private static ILoadPlanInstrumenter sloadPlanInstrumenter = getLoadPlanInstrumenter();
   private static ILoadPlanInstrumenter getLoadPlanInstrumenter()
   {
        if (sloadPlanInstrumenter == null)
        {
            sloadPlanInstrumenter = (ILoadPlanInstrumenter)AbstractAgentInstrumenter.getAgentInstrumeter("oracle.odi.runtime.agent.instrumentation.LoadPlanInstrumenterImpl");
        }
        return sloadPlanInstrumenter;
   }

   private static boolean isInstrumentationEnabled()
   {
        return getLoadPlanInstrumenter().isInstrumentationEnabled();
   }

    /**
     * Timeout handling marks the trigger step timed out, stops the sessions of its descendants,
     * and advances each of them to E. On a first attempt nothing is done if the trigger step is
     * already done. When retry is set, that check is skipped, so an attempt interrupted part way
     * can still advance the sessions left in the list.
     */
    private void advanceLPInstanceOnTimeout( OdiInstance odiInstance, List< RepositoryUtil.SessionAndAgent > sessions[])
    {
        if (!retry && checkTriggerStepDone())
            return;

        // collect descendants of trigger step.
        Set <Long> stepList = collectDescendantsOfTriggerStep();

         // Trigger step may change
        long origTriggerStepId = triggerStepId;
        // changeTriggerStep below overwrites triggerStepId and exPathId, so the originals are kept
        // to recognise the trigger step's own session.
        long origTriggerExPathId = exPathId;

        // An exPathId of zero or less means no path filter when listing running sessions.
        Long savedExPathId = (exPathId > 0) ? exPathId : null;

        // Lock the LP for so that other concurrent updates do not occur.
        r.acquireLock(lpId);

        // The timeout mark and the session list are taken under the same lock and committed
        // together.
        markTriggerStepTimeOut();

        List< RepositoryUtil.SessionAndAgent > sessionList =  sessions[0];
        if( sessionList == null)
        {
             r.getRunningSessionsListWithStepIds(lpId, runNo, sessions, stepList, savedExPathId);
             sessionList =  sessions[0];
        }

        r.releaseLockByCommit();

        // Sessions are stopped only after the lock is committed.
        LoadPlanProcessor.stopRunningSessions(StopType.IMMEDIATE, odiInstance, agentCredProvider, sessionList);
        Thread.yield();

        String stepTimeoutReturnCode = AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR.getStringErrorCode();
        AgentExceptionKey stepTimeoutMsgKey = AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR;

        String parentTimeoutReturnCode = AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR.getStringErrorCode();
        AgentExceptionKey parentTimeoutMsgKey = AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR;

        String triggerStepNameId = String.valueOf( lp.getStep(origTriggerStepId));

         // Mark each stopped session's step in error
         Iterator<RepositoryUtil.SessionAndAgent> iter = sessionList.iterator();
         while (iter.hasNext()) {

            RepositoryUtil.SessionAndAgent session = iter.next();

            changeTriggerStep(session.stepId, session.exPathId);

            AgentLogger.finer("Advancing on timeout, Retry [" + retry + "] step: " +
                    "( " + session.stepId + " ," + session.exPathId + ")");

            // The trigger step itself gets the timeout error. Its running descendants get the
            // parent-timeout error, which names both the trigger step and the stopped step.
            if(session.stepId ==  origTriggerStepId && session.exPathId == origTriggerExPathId)
            {
                advanceLPInstance(
                    LoadPlanRun.Status.E.toString(),
                    -1,
                    stepTimeoutReturnCode,
                    stepTimeoutMsgKey.getLocalizedMessage(triggerStepNameId));
            }
            // this will be sub-steps, that were detected as running as a result of timeout
            // advance them on parent error
            else
            {
                // name of the stopped sub-step
                String stepNameId = String.valueOf(lp.getStep(session.stepId));

                advanceLPInstance(
                    LoadPlanRun.Status.E.toString(),
                    -1,
                    parentTimeoutReturnCode,
                    parentTimeoutMsgKey.getLocalizedMessage(triggerStepNameId, stepNameId));
            }

            // Each advance is committed on its own, and the session is then dropped from the
            // shared list, so a retry resumes with the rest.
            r.releaseLockByCommit();
            //Session has been updated
            iter.remove();
        }
    }

    private static void initConnnRetry(Connection connection)
    {
        // One proxy connection is enough to turn on connection retry for the whole process.
        if( connection instanceof AgentDataSourceCreatorConfig.ConnectionRetryProxy )
        {
            mConnRetryEnabled = true;
        }
    }

    /**
     * Deletes a finished session's logs when its log method does not keep them. For an error
     * status, only method N deletes. For any other status, N or E deletes. Example: method E keeps
     * the logs of a failed session but deletes those of a successful one.
     */
    private static void deleteSessionLogsIfNotRequired( SnpSession pSession, RepositoryUtil r) {
        // Get session log method
        boolean deleteSessLogs = false;
        String sessLogMethod = pSession.getIndLogMethod();
        if ( SnpSession.STATUS_ERROR_CODE.equals( pSession.getSessStatus() ) ) {
            // if errors were handled in the session ( marked as E)
            if ( IRuntimeEngineInvoker.IndLogMethod.N.toString().equals( sessLogMethod )) {
                deleteSessLogs = true;
            }
        } else {
            // Normal log methods.
            if ( IRuntimeEngineInvoker.IndLogMethod.N.toString().equals( sessLogMethod ) ||
                IRuntimeEngineInvoker.IndLogMethod.E.toString().equals( sessLogMethod) ) {
                deleteSessLogs = true;
            }
        }

        if (!deleteSessLogs) {
            return;
        }

        // A failed delete is logged and ignored. The lock is still released by commit in finally.
        try {
            // Set Auto commit connections
            r.acquireAutoCommitConnections();
            pSession.setSecurityToken(r.getOdiRepositoryUtil().getSecurityToken());
            pSession.setSecurityConnection( r.getOdiRepositoryUtil().getDwgMasterRepConnection() );
            pSession.setRepositoryConnection( r.getOdiRepositoryUtil().getDwgWorkRepConnection() );
            pSession.delete();
        } catch (Exception e) {
            // Log and ignore this failure
            AgentLogger.log( Level.WARNING, "agent.error.unexpected",  e );
        } finally {
            r.releaseLockByCommit();
        }

    }

}
