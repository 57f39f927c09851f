package oracle.odi.runtime.agent.loadplan;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantContextException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLpiRun;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import javax.sql.DataSource;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiLoadplanMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.generation.IOdiVariableTextGenerator;
import oracle.odi.generation.OdiVariableTextGeneratorFactory;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.query.IValueGetter;
import oracle.odi.query.IVariableValue;
import oracle.odi.query.InputVariables;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.OdiSQLTranslator;
import oracle.odi.query.SubstitutionHelper;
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
import oracle.odi.runtime.agent.instrumentation.AbstractAgentInstrumenter;
import oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;
import oracle.odi.runtime.agent.locks.OdiDbLockException;
import oracle.odi.runtime.agent.processor.impl.RepositoryDownException;
import oracle.odi.runtime.agent.processor.impl.esscallback.EssCallback;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.InternalAgentUtils;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;
import oracle.odi.runtime.agent.utils.AgentDataSourceCreatorConfig;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;
import org.springframework.transaction.TransactionException;
import org.springframework.util.Assert;

/**
 * Processes a load plan.
 *
 * A processor which handles the entire lifecycle of a load plan executed by the ODI Agent
 *
 * Drives one run (runNo) of load plan instance lpId. Step outcomes are logged through r and
 * tracked in currentRun. Methods here read the exPathId field as it currently stands, and
 * HandleInvocationErrors overwrites it.
 *
 * Drives one run of a load plan instance, recording step and variable outcomes in the current run
 * and restoring already-done results from a previous run when one exists.
 */
public class LoadPlanProcessor
{
    private static final String RETURN_CODE_OK = "0";

    /**
     * Static and shared by every processor. Set once any repository connection is a
     * ConnectionRetryProxy, and never reset here.
     */
    private static boolean mConnRetryEnabled = false;

    private       OdiDateFormat       mDateFormat = new OdiDateFormat();
    /**
     * The instrumenter is obtained once, when the class is loaded, and is shared by all calls.
     * Each doInstrument call takes the keywords returned by the previous one.
     *
     * Created once when the class loads and shared by all processors. Used to rewrite step
     * keywords before a completed step is logged.
     *
      * Shared by all processors and created when the class loads. It is applied to step keywords just
      * before a container completion is logged.
     *
      * Created once when the class is loaded and shared by all processors.
     *
      * Shared by all processors; every instrumentation point passes the step keywords through it
      * and stores the result back.
     *
      * Filled when the class is initialised. The null check in the getter covers a call made before
      * that happens.
     */
    private static ILoadPlanInstrumenter sloadPlanInstrumenter =
      getLoadPlanInstrumenter();


    //----------------- Load plan Internal Operations
    /**
     * The operation's name() is written into fatal error messages.
     *
     * Load plan internal operations.
     *
      * This is passed to renewConnections to describe the operation in progress when a failure
      * occurred.
     *
      * Constant names appear in fatal error messages via name(), so renaming a constant changes
      * what is reported.
     */
    private enum LoadPlanOperation
    {
        LOADPLAN_PREPARE,
        LOADPLAN_EXECUTION,
        LOADPLAN_CONTINUE,
        LOADPLAN_STOP,
        LOADPLAN_ADVANCE_ON_SESS_COMPLETION,
        LOADPLAN_ADVANCE_ON_TIMEOUT
    }

    /**
     * Repository access helper
     */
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

    /**
     * Not final and may change during advancing. This is why advanceLPInstance copies it before
     * sending notifications.
     *
     * A negative id means the main path, and 0 or more means an alternative path. When an EX root
     * is reached, this value is used as a step id with lp.getStep.
     */
    private long exPathId;


    // remember the latest step id and exception step id when restart load plan
    /**
     * Read by the failure path. A value above -1 marks the step to advance as errored.
     */
    private long latestStepId;

    private long latestExPathId;

    /**
     * Final status of the root step as passed to closeLPInstance. toString shows only the status.
     *
     * Store  root step status
     *
      * Final status of the root step, returned up to StartAllScenariosFromStep when the walk
      * reaches the root.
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


	private final LoadPlanInstance lp; // Referenced LP instance
	private final long lpId; // Instance id operated on
	private long  triggerStepId;

	private final long runNo;  // Run on which operation is done

	 // Either the first dependent step to continue with, or the status of the root step
	/**
	 * Represents the outcome of CFDS operation
	 *
	 * Exactly one field is set: either the next step to run or the root status. toString uses
	 * whichever is present.
	 *
	  * Holds either the next step to run or, once the root is reached, the root's final status.
	  * Each constructor sets exactly one of the two.
	 */
	private static final class CFDSResult
	{
		LoadPlanInstance.Step firstDependentStep; // If not null new step to start.
		RootStepStatus rootStepStatus;            // Root step status if root step that be completed.
		CFDSResult(LoadPlanInstance.Step firstDependentStep)
		{
			this.firstDependentStep = firstDependentStep;
		}
		CFDSResult(RootStepStatus rootStepStatus)
		{
			this.rootStepStatus = rootStepStatus;
		}

		/**
		 * Returns a string representation of this object. 
		 * 
		 * @return  a string representation of this object.
		 */
		public String toString()
		{
			// Each constructor sets one field. The step takes precedence when it is set, and
			// otherwise the root status is printed.
			return firstDependentStep == null ?
					rootStepStatus.toString() :
					firstDependentStep.toString();
		}

	}

	/**
	 * Stop a list of sessions
	 * @param stopType Indicates how the sessions must be stopped
	 */
	private static void stopRunningSessions(StopType stopType,  OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider, List<RepositoryUtil.SessionAndAgent> sessions)
	{
		for (RepositoryUtil.SessionAndAgent session: sessions)
		{
			// With no agent URL, nothing can be stopped. The session is only reported and left
			// running.
			if (session.agentUrl == null)
			{
				AgentTracker.notify(new OdiLoadplanMessage(odiInstance.getWorkRepository().getName(), 
						AgentEventKey.ODI_AGENT_LOADPLAN_STOP_SESS_AGENT_NOT_FOUND, session.executingAgent, String.valueOf(session.sessionId), 
						odiInstance.getWorkRepository().getName()));
			}
			else
			{
				try
				{
					OdiRepositoryUtil.invokeStopRequestOnAgent(session.sessionId, session.agentUrl, stopType, odiInstance.getWorkRepository().getName(),
							odiInstance, agentCredProvider, session.executingAgent);
				} catch (InvocationException ie)
				{
					// A failed stop request is reported, and the loop goes on with the remaining
					// sessions.
					AgentTracker.notify(new OdiLoadplanMessage(odiInstance.getWorkRepository().getName(), 
							AgentEventKey.ODI_AGENT_LOADPLAN_STOP_SESS_INVOCATION_ERROR, session.executingAgent, String.valueOf(session.sessionId), 
							odiInstance.getWorkRepository().getName(), ie.getMessage()));

				}
			}
		}
	}

	public static List<LPStatus> retrieveLoadPlanRunStatus(List<Long> lpInstanceIds, List<Long> lpRunNbs, OdiInstance odiInst)
	{
		RepositoryUtil r = new RepositoryUtil(odiInst, new OdiRepositoryUtil(odiInst.getWorkRepository().getName()));

		// Sized to the number of requested instances.
		ArrayList<LPStatus> result = new ArrayList<LPStatus>(lpInstanceIds.size());
		try
		{
			r.acquireAutoCommitConnections();

			r.getLoadPlanStatusList(lpInstanceIds, lpRunNbs, result);

		} finally
		{
			// Releases by commit even if the status query throws.
			r.releaseLockByCommit();
		}
		return result;
	}

	/**
	 * Represents a LP Status.
	 *
	 */
	public static class LPStatus
	{
		public long loadPlanInstanceId;
		public long loadPlanRunNumber;
		public String loadPlanStatus;
		public String returnCode;
		public String message;
		public long endDate;
		public long beginDate;
	}

	/**
	 * After a scenario execution is completed, this method must be called to advance the LP
	 * @param pSession The SnpSession entity
	 * @param pLPSummary Loadplan instance and run (LoadPlanInfo)
	 */
	public static void advanceLPInstanceOnSessComplete(final SnpSession pSession, String pLPSummary, final AgentScheduleManager agentScheduler,
			final ISessionInformation sessInfo, final String agentName, final OdiInstance odiInstance, final IAgentCredentialProvider agentCredProvider)
	{
		LoadPlanAdvancingRequest.submitForSessComplete(pSession, pLPSummary, agentScheduler, sessInfo, agentName,
				odiInstance, agentCredProvider);
	}

	/**
	 * Advances the LP instance after a session completed, retrying on runtime exceptions.
	 * The lp instance and its runs info are refreshed based on data from the repository
	 * @param pSession The session which state change triggered the LP advance
	 * @param pLPSummary The LP id and run number summary
	 * @param agentScheduler The agent's scheduler
	 * @param sessInfo The ISessionInformation object
	 */
	static void advanceLPInstanceOnSessCompleteImpl(SnpSession pSession, String pLPSummary, AgentScheduleManager agentScheduler,
			ISessionInformation sessInfo, String agentName, OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider)
	{
		boolean success = false;
		boolean loadplanAdvanced = false;
		long retryNumber = 0;
		long sessNo = pSession.getSessNo().getLongValue();
		String status = pSession.getSessStatus();

		// The guard avoids building the message when FINE is off.
		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Preparing to acquire lock to advance LP for LP instance: " + 
				pLPSummary + "  session: " + sessNo + "  Thread: " + Thread.currentThread());
		LoadPlanInstance lp = null;

		OdiRepositoryUtil odiRepUtil = new OdiRepositoryUtil(odiInstance.getWorkRepository().getName());
		RepositoryUtil r = new RepositoryUtil(odiInstance, odiRepUtil, sessInfo);
		LPInfo lpInfo = null;
		LoadPlanProcessor p = null;

		try
		{
			lpInfo = new LPInfo(pLPSummary);
			while (!success)
			{

				try
				{
					// Acquire auto commit connections.
					r.acquireAutoCommitConnections();
					// Applied again on each attempt, because each attempt acquires fresh
					// connections.
					initConnnRetry(r.getConnection());

					//build the LoadPLanProcessor only if needed
					if (!loadplanAdvanced)
					{
						// The instance from an earlier attempt is passed back in, so
						// buildLoadPlanProcessor reloads it from the repository only when lp is
						// still null. The retry flag is true from the second attempt on.
						p = buildLoadPlanProcessor(lpInfo, lp, r, odiRepUtil, agentScheduler, odiInstance, agentCredProvider,
								sessInfo, (retryNumber>0), false);
						if (p == null)
						{
							//this means lp instance or lp run doesn't exist anymore ,
							// nothing to do
							r.releaseLockByCommit();
							return;
						}
						lp = p.getLPInstance();
						p.advanceLPInstance(status, sessNo, pSession.getSessRc(), pSession.getErrorMessage());
						r.releaseLockByCommit();
						if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Released lock after advancing for LP instance: " + 
								pLPSummary + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

						// Set only after the commit above, so a retry caused by the log deletion
						// below does not advance the load plan a second time.
						loadplanAdvanced = true;

					}

					//delete the log for the terminated step
					deleteSessionLogsIfNotRequired(pSession, r);

					success = true;
				} catch (RuntimeException ex)
				{
					//retry the execution
					handleException(LoadPlanOperation.LOADPLAN_ADVANCE_ON_SESS_COMPLETION, odiInstance, sessInfo, agentName, 
							null, pLPSummary, null, r, odiRepUtil.getMasterRepConnection(), odiRepUtil.getWorkRepConnection(), ex);
					// The loop ends only on success, on an early return, or when a throwable
					// escapes the inner catch blocks.
					retryNumber++;
				} catch (Error er)
				{
					//rethrow this error
					cleanupAndThrow(LoadPlanOperation.LOADPLAN_ADVANCE_ON_SESS_COMPLETION, agentName, er, r, null, pLPSummary);
				}
			}
		} catch (Throwable th)
		{
			// No other advance of loadplan instance is possible, the instance is stopped
			stopAndCloseLPOnExceptionWithRethrown(LoadPlanOperation.LOADPLAN_ADVANCE_ON_SESS_COMPLETION, agentName, lpInfo.lpInstId, lpInfo.runNo,
					sessInfo, odiInstance, agentCredProvider, p == null ? "" : p.lp.loadPlanName, th, p, r);
		} finally
		{
			// Runs on every exit, including the early returns that already released the lock.
			r.releaseLockByCommit();
		}
	}

	/**
	 * Advances the LP instance on timeout, retrying on runtime exceptions.
	 * The lp instance and its runs info are refreshed based on data from the repository
	 * @param loadPlanInfo The LP id and run number summary
	 * @param agentScheduler The agent's scheduler
	 * @param sessInfo The ISessionInformation object
	 */
	public static void advanceLPInstanceOnTimeOut(final String loadPlanInfo, final AgentScheduleManager agentScheduler,
			final ISessionInformation sessInfo, final String agentName, final OdiInstance odiInstance, final IAgentCredentialProvider agentCredProvider)
	{
		boolean success = false;
		long retryNumber = 0;
		LoadPlanInstance lp = null;
		List<RepositoryUtil.SessionAndAgent> sessions[] = new ArrayList[1];

		OdiRepositoryUtil odiRepUtil = new OdiRepositoryUtil(odiInstance.getWorkRepository().getName());
		RepositoryUtil r = new RepositoryUtil(odiInstance, odiRepUtil, sessInfo);
		LPInfo lpInfo = null;
		LoadPlanProcessor p = null;
		try
		{
			lpInfo = new LPInfo(loadPlanInfo);
			while (!success)
			{
				try
				{
					// Registered on each attempt, but removed only once in the finally block, and
					// only when lpInfo was created.
					sessInfo.addRunningLPExec(lpInfo, odiInstance.getWorkRepository().getName());

					// Acquire auto commit connections.
					r.acquireAutoCommitConnections();
					initConnnRetry(r.getConnection());

					// Unlike the session-completion path, the processor is rebuilt on every
					// attempt, because the advance and its commit are the last steps of the try.
					p = buildLoadPlanProcessor(lpInfo, lp, r, odiRepUtil, agentScheduler, odiInstance, agentCredProvider,
							sessInfo, (retryNumber>0), false);

					if (p == null)
					{
						//this means lp instance or lp run doesn't exist anymore ,
						// nothing to do
						r.releaseLockByCommit();
						return;
					}

					lp = p.getLPInstance();

					AgentLogger.finer("Advancing loadplan on timeout retry Number: " + retryNumber +
							"Step: " + lp.getStep(p.triggerStepId) + " Exc step " + lp.getStep(p.exPathId));

					p.advanceLPInstanceOnTimeout(odiInstance, sessions);
					r.releaseLockByCommit();
					success = true;
				} catch (RuntimeException e)
				{
					//retry on non fatal exception
					handleException(LoadPlanOperation.LOADPLAN_ADVANCE_ON_TIMEOUT,
							odiInstance, sessInfo, agentName, null, loadPlanInfo, null, r, odiRepUtil.getMasterRepConnection(),
							odiRepUtil.getWorkRepConnection(), e);
					retryNumber++;
				} catch (Error er)
				{
					//rethrow this error
					cleanupAndThrow(LoadPlanOperation.LOADPLAN_ADVANCE_ON_TIMEOUT, agentName, er, r, null, loadPlanInfo);
				}
			}
		} catch (Throwable th)
		{
			// No other advance of loadplan instance is possible, the instance is stopped
			stopAndCloseLPOnExceptionWithRethrown(LoadPlanOperation.LOADPLAN_ADVANCE_ON_TIMEOUT, agentName, lpInfo.lpInstId, lpInfo.runNo,
					sessInfo, odiInstance, agentCredProvider, p == null ? "" : p.lp.loadPlanName, th, p, r);
		}
		finally
		{
			r.releaseLockByCommit();
			if (lpInfo != null) sessInfo.removeRunningLPExec(lpInfo);
		}
	}
	/**
	 * This method only build the LoadPlanProcessor
	 * @param lpInfo loadplan info
	 * @param lp Optional lp, if null will be read from repo
	 * @param r RepositoryUtil
	 * @param odiRepUtil ODiRepositoryUtil
	 * @param agentScheduler AgentScheduler
	 * @param odiInstance OdiInstance
	 * @param agentCredProvider IAgentCredentialProvider
	 * @param sessionInformation ISessionInformation
	 * @param retry whether this is to construct LPProcessor for retry
	 * @param forContinue LP instance and run to load the LP for continue
	 * @return LoadPlanProcessor, or null if the LP instance no longer exists
	 */
	private static LoadPlanProcessor buildLoadPlanProcessor(final LPInfo lpInfo, LoadPlanInstance lp, final RepositoryUtil r,
			OdiRepositoryUtil odiRepUtil, final AgentScheduleManager agentScheduler, final OdiInstance odiInstance,
			final IAgentCredentialProvider agentCredProvider, ISessionInformation sessionInformation, boolean retry,
			boolean forContinue)
	{
		LoadPlanProcessor p = null;

		// the information for the lp instance might have changed
		// Hence the lp instance must be loaded from the repository again
		if (lp == null)
		{
			// load LP Instance
			LoadPlanInstance lpInst = r.loadLPInstance(lpInfo.lpInstId);
			if (lpInst == null)
			{
				// lp is always null inside this branch, so both plan-name fields are always empty
				// strings.
				AgentTracker.notify(new OdiLoadplanMessage(odiInstance.getWorkRepository().getName(), lp == null ? "" : lp.loadPlanName,
						String.valueOf(lpInfo.lpInstId), String.valueOf(lpInfo.runNo), AgentEventKey.ODI_AGENT_LOADPLAN_INSTANCE_DELETED,
						AgentTracker.getAgentName(), lp == null ? "" : lp.loadPlanName,
								String.valueOf(lpInfo.lpInstId), String.valueOf(lpInfo.runNo), odiInstance.getWorkRepository().getName()));
				return null;
			} else
				lp = lpInst;

		}

		LoadPlanRun previousRun = null;

		// Runs numbered 1 or less get no previous run, and previousRun stays null.
		if (lpInfo.runNo > 1) // Load Previousrun if exists
			previousRun = r.loadLPRun(lpInfo.lpInstId, lpInfo.runNo - 1, true, true);

		p = new LoadPlanProcessor(r, odiRepUtil, lp, lpInfo, previousRun, agentScheduler, odiInstance, agentCredProvider,
				sessionInformation, retry, forContinue);
		return p;
	}

	/**
	 *  This method may be called from a seperate timer thread. It must acquire a lock
	 *  before actually advancing the load plan instance.
	 * @param status status of the completed session
	 * @param sessNo number of the completed session
	 * @param returnCode return code of the completed session
	 * @param errorMessage error message of the completed session
	 */
	private void advanceLPInstance(String status, long sessNo, String returnCode, String errorMessage)
	{
		LoadPlanRun.Status currentStatus = LoadPlanRun.Status.forString(status);
		LoadPlanInstance.Step currentStep = lp.getStep(triggerStepId);

		// Checked only when assertions are enabled. Otherwise a non-RS step goes through
		// unchecked.
		assert (currentStep.type == LoadPlanInstance.Step.Type.RS);

		OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep, currentStep.name);
		OdiDmsUtil.resetExecHierarchyAttribute(Long.toString(lpId));

		// Need to remember the exPathId of the step before it is changed.
		long exPathId_ofCurrentStep = this.exPathId;

		// Notify start of load plan advance
		notifyLoadPlanAdvancingStart(currentStep, exPathId_ofCurrentStep, sessNo);

		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Acquiring lock to advance LP for LP instance: " + lpId + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

		// Lock the LP instance to prevent concurrent advances
		r.acquireLock(lpId);
		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Acquired lock to advance LP for LP instance: " + lpId + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

		// Reload the current run under the lock
		LoadPlanRun currentRun = r.loadLPRunForUpdateInLock(lpId, runNo);

		// Set from the run reloaded under the lock, so every decision below uses the locked state
		// rather than the state read before locking.
		setCurrentRun(currentRun);
		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Loaded LPRun (" + runNo + ") of LP instance: " + lpId + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

		// Check whether new sessions may be started for this step
		boolean startNewSessions = canStartNewSessions(currentStep);

		// this session could have been completed by timeout before it has completed, so ignore this session that is blocked	
		if ((!startNewSessions || isTimedOut(currentStep.id)) && sessNo > 0)
		{
			// update the session information on the step
			r.updateSessionInformation(lpId, triggerStepId, runNo, this.exPathId, sessNo);
			// terminate
			notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);
			// The session is recorded on the step, but the step status is not changed and no
			// further steps are started. This early exit applies only to real sessions (sessNo >
			// 0); container completions go on even when blocked or timed out.
			return;
		}

		String causeMsg = errorMessage;
		// An error on a step that has an exception step is logged as R, not E. The run status is
		// not updated and no step end is notified here.
		if (currentStatus == LoadPlanRun.Status.E && currentStep.exceptionStep != null && startNewSessions)
		{
			//Order of update is important, log first then set status on instance
			if (sessNo > 0)
				r.logScenStepCompleted(lpId, triggerStepId, runNo, LoadPlanRun.Status.R, this.exPathId, sessNo, returnCode, errorMessage);
			else
				r.logContainerStepCompleted(lpId, runNo, triggerStepId, LoadPlanRun.Status.R, this.exPathId, returnCode, errorMessage);
		} else
		{
			// Runs before the ignore check and the log write, so both see the keywords it returns.
			currentStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_STEP_COMPLETE_LOGGED", currentStep.keywords);
			if (shouldIgnoreError(currentStatus, currentStep, returnCode))
			{
				//Ignore this error
				currentStatus = LoadPlanRun.Status.D;
				// An ignored error counts as D for the dependency computation, with no cause
				// message. The original error message is still written to the step log.
				causeMsg = null;
			}

			// Order of update is important, log first then set status on instance
			if (sessNo > 0)
				r.logScenStepCompleted(lpId, triggerStepId, runNo, currentStatus, this.exPathId, sessNo, returnCode, errorMessage);
			else
				r.logContainerStepCompleted(lpId, runNo, triggerStepId, currentStatus, this.exPathId, returnCode, errorMessage);			
			currentRun.updateStatus(triggerStepId, this.exPathId, currentStatus);

			notifyStepEnd(currentStep, exPathId_ofCurrentStep, currentStatus);
		}
		if (AgentLogger.isLoggable(Level.FINE))
		{
			AgentLogger.fine("Completing step " + lp.getStep(triggerStepId));
			AgentLogger.finer("Current status: " + currentRun.toString());
		}

		// Compute next steps to be started
		CFDSResult dependentStep = ComputeFirstDependentStep(currentStep, currentStatus, returnCode, causeMsg);

		// A null result means there is nothing to start and the root is not complete. Another
		// advance will close the instance.
		if (dependentStep != null)
		{
			if (dependentStep.rootStepStatus != null)
			{
				// Root step is completed
				notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);
				// The end notification is sent before the instance is closed, in the same order as
				// in the branch below.
				closeLPInstance(dependentStep.rootStepStatus);
			} else
			{
				assert (dependentStep.firstDependentStep != null);

				RootStepStatus rootStatus = null;
				// Start all the dependent scenarios starting at currentstep
				rootStatus = StartAllScenariosFromStep(dependentStep.firstDependentStep);

				notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);

				// Starting the dependent steps can itself complete the root step, so the instance
				// may still be closed here.
				if (rootStatus != null) closeLPInstance(rootStatus);
			}
		} else 
			notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);
		// Otherwise, nothing more to do. The LP will be closed from other sessions that advance

	}

	/**
	 * Notify beginning of load plan advancing processing
	 * @param step  current step.
	 * @param pExPathId
	 * @param sessNo
	 */
	private void notifyLoadPlanAdvancingStart(LoadPlanInstance.Step step, long pExPathId, long sessNo)
	{
		AgentTracker.notify(new OdiLoadplanMessage(r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId),
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_ADVANCING_START, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(), 
				getStepNameWithCauseStep(step, pExPathId), String.valueOf(sessNo)));
	}

	/**
	 * Notify end of load plan advancing processing.
	 * @param step  current step.
	 * @param pExPathId
	 * @param sessNo
	 */
	private void notifyLoadPlanAdvancingEnd(LoadPlanInstance.Step step, long pExPathId, long sessNo)
	{
		AgentTracker.notify(new OdiLoadplanMessage(r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId), 
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_ADVANCING_END, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(),
				getStepNameWithCauseStep(step, pExPathId), String.valueOf(sessNo)));
	}

	private void notifyExceptionHandlerStart(LoadPlanInstance.Step exStep, LoadPlanInstance.Step causeStep, String errorMessage)
	{
		AgentTracker.notify(new OdiLoadplanMessage (r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId), 
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_START, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(), String.valueOf(exStep), String.valueOf(causeStep), errorMessage));
	}

	/**
	 * @param exStep  Step   Current exception handler step.
	 * @param causeStep Step   Step that caused the exception handler to be started.
	 */
	private void notifyExceptionHandlerEnd(LoadPlanInstance.Step exStep, LoadPlanInstance.Step causeStep)
	{
		AgentTracker.notify(new OdiLoadplanMessage(r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId), 
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_END, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(),
				String.valueOf(exStep), String.valueOf(causeStep)));
	}

  private final AgentScheduleManager agentScheduler;

  private LoadPlanRun currentRun;

  /**
   * This is null when there is no earlier run to restore results from, and the restart logic is
   * then skipped.
   */
  private final LoadPlanRun previousRun;

  private final OdiInstance odiInst;

  private final IAgentCredentialProvider agentCredProvider;

  private final ISessionInformation sessInfo;

  private final IOdiVariableTextGenerator generator;

  // When true, the parent step status is computed from its last child
  // attribute to handle restart scenario
  private boolean retry = false;

  // When true, the parent step status is computed from its last child
  // attribute to handle continue scenario
  private boolean continueLP;

  // Result of AddRunnableScenarios: whether something was added and the resulting step status
  private static class ARSR
  {
    boolean added;

    LoadPlanRun.Status status;

    public ARSR(boolean pAdded, LoadPlanRun.Status pStatus)
    {
      added = pAdded;
      status = pStatus;
    }

    public ARSR()
    {
    }
  };

  private LoadPlanProcessor(RepositoryUtil repositoryUtil,
      OdiRepositoryUtil odiRepUtil, LoadPlanInstance lp,
      LPInfo lpInfo, LoadPlanRun previousRun,
      AgentScheduleManager agentScheduler, OdiInstance odiInst,
      IAgentCredentialProvider agentCredProvider,
      ISessionInformation sessInfo, boolean retry, boolean continueLP)
  {
    this.r = repositoryUtil;
    this.odiRepUtil = odiRepUtil;
    this.lp = lp;
    this.lpId = lpInfo.lpInstId;
    this.runNo = lpInfo.runNo;
    this.triggerStepId = lpInfo.stepId;
    this.exPathId = lpInfo.excStepId;
    this.previousRun = previousRun;
    this.agentScheduler = agentScheduler;
    this.odiInst = odiInst;
    this.agentCredProvider = agentCredProvider;
    this.sessInfo = sessInfo;
    this.generator = OdiVariableTextGeneratorFactory.getFactory()
        .getVariableTextGenerator(odiInst);
    this.retry = retry;
    this.continueLP = continueLP;
    this.latestStepId = lpInfo.stepId;
    this.latestExPathId = lpInfo.excStepId;
  }

  /**
   * Returns the LoadPlanInstance
   * 
   * @return The current LoadPlanInstance
   */
  public LoadPlanInstance getLPInstance()
  {
    return lp;
  }

  /**
   * A null run is treated as a repository inconsistency and throws instead of being stored.
   */
  private void setCurrentRun(LoadPlanRun currentRun)
  {
    if (currentRun == null)
      throw reportDataConsistencyException(
              AgentExceptionKey.AGENT_LOADPLAN_RUN_STATE, String.valueOf(
                  this.lpId), String.valueOf(this.runNo),
              ErrorMessageUtils.buildErrorMessageNoPrefix("oracle/odi/agent/logging/agent_logging",
                 "agent.lp.loadplan.run.not.found"));
    this.currentRun = currentRun;
  }

  /**
   * Keeps the "latest" ids in step with the trigger ids, which the constructor also does.
   */
  private void changeTriggerStep(long newTriggerStepId, long newExPathId)
  {
    this.triggerStepId = newTriggerStepId;
    this.exPathId = newExPathId;
    this.latestStepId = newTriggerStepId;
    this.latestExPathId = newExPathId;
  }

  private void closeLPInstance(RootStepStatus rootStepStatus)

  {
    if (currentRun.status != LoadPlanRun.Status.R)
      return; // the run is no longer running - nothing to close
    LoadPlanRun.Status status;
    String rc;
    String errMsg;
    // A stop request turns the run into E with the run's own return code, unless the root step
    // already finished D.
    if (this.currentRun.isStopped()
        && rootStepStatus.status != LoadPlanRun.Status.D)
    {
      status = LoadPlanRun.Status.E;
      rc = this.currentRun.returnCode;
      errMsg = AgentExceptionKey.LOADPLAN_STOPPED_ERROR
          .getLocalizedMessage();
    }
    else
    {
      status = rootStepStatus.status;
      rc = rootStepStatus.returnCode;
      errMsg = rootStepStatus.errorMessage;
    }

    // close LP instance
    closeLPInstance(this.odiInst, this.r,
        this.agentCredProvider, lp.loadPlanName, this.lpId, this.runNo,
        this.currentRun.startDate, status, rc, errMsg);
  }

  /**
   * The full stack trace of the cause is stored as the error message. The code comes from an
   * OdiAgentException, or the fatal-error code otherwise. Any failure while closing is logged and
   * not rethrown.
   */
  private static void closeLPInstanceOnException(OdiInstance odiInstance,
      RepositoryUtil repositoryUtil,
      IAgentCredentialProvider agentCredProvider, String loadplanName,
      long lpId, long run, Timestamp lprStartDate, Throwable cause)
  {

    StringWriter sw = new StringWriter();
    cause.printStackTrace(new PrintWriter(sw));
    String errorMsgStackTrace = sw.toString();
    try
    {
      // A run whose start date was never recorded uses the repository's current date.
      Timestamp startDate = ((lprStartDate == null) ? repositoryUtil
          .executeCurrentDateSql()
          : lprStartDate);
      String rc;
      if (cause instanceof OdiAgentException)
        rc = ((OdiAgentException) cause).getStringOdiErrorCode();
      else
        rc = AgentExceptionKey.LOADPLAN_OPERATION_FATAL_ERROR
            .getStringErrorCode();
      closeLPInstance(odiInstance, repositoryUtil, agentCredProvider,
          loadplanName, lpId, run, startDate, LoadPlanRun.Status.E, rc,
          errorMsgStackTrace);
    }
    catch (Throwable tt)
    {
      AgentLogger.severe(tt,
          AgentExceptionKey.LOADPLAN_UNKNOWN_EXCEPTION
              .getLocalizedMessage(String.valueOf(lpId),
                  String.valueOf(run)));
    }

  }

  /**
   * The repository is updated before ESS and the tracker are notified. A null status reaches ESS
   * as a null string.
   */
  private static void closeLPInstance(OdiInstance odiInstance,
      RepositoryUtil repositoryUtil,
      IAgentCredentialProvider agentCredProvider, String loadplanName,
      long lpId, long run, Timestamp lprStartDate, LoadPlanRun.Status status, String rc,
      String errMsg)
  {

    // update load plan instance
    repositoryUtil.logLoadPlanCompleted(lpId, run, lprStartDate, status, rc,
        errMsg);

    // update ess
    EssCallback.updateEssStatusLoadPlan(odiInstance, lpId, run,
        (status == null) ? null : status.toString(), errMsg,
        agentCredProvider);

    AgentTracker.notify(new OdiLoadplanMessage(repositoryUtil
        .getWorkRepositoryName(), loadplanName,
        String.valueOf(lpId), String.valueOf(run),
        AgentEventKey.ODI_AGENT_LOADPLAN_END, AgentTracker.getAgentName(),
        loadplanName, String.valueOf(lpId), String.valueOf(run),
        repositoryUtil.getWorkRepositoryName()));

  }

  /**
   * An error is ignored only for status E, on a step without an exception step, with exception
   * behavior I. Timeout-of-ancestor, stop and parallel-parent codes always propagate.
   */
  private boolean shouldIgnoreError(LoadPlanRun.Status status,
      LoadPlanInstance.Step step, String returncode)
  {
    return (status == LoadPlanRun.Status.E
        && step.exceptionStep == null

        // errors caused by a timed out ancestor, a stop or a parallel
        // step in error are never ignored
        && !AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR
            .getStringErrorCode().equals(returncode)

        && !AgentExceptionKey.LOADPLAN_STOPPED_ERROR
            .getStringErrorCode().equals(returncode)

        && !AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR
            .getStringErrorCode().equals(returncode)

        && step.exceptionBehavior == LoadPlanInstance.Step.ExceptionBehavior.I);
  }

  /**
   * Walks up from a step that has just ended (status E, D or M, as the assert requires) and logs
   * each container it completes. It returns the next step to run (an exception step or the next
   * serial child), null while a parallel ancestor is still running, or the root status once the
   * walk passes the root.
   */
  private CFDSResult ComputeFirstDependentStep(LoadPlanInstance.Step currentStep,
      LoadPlanRun.Status currentStatus, String errorCode,
      String errorMessage)
  {

    LoadPlanRun.Status status = currentStatus;

    assert (status == LoadPlanRun.Status.E
        || status == LoadPlanRun.Status.D || status == LoadPlanRun.Status.M);

    boolean parentAllowsNewSessions = canStartNewSessions(currentStep);
    // The step's own exception handler takes precedence over any ancestor. exPathId records the
    // guarded step so that the handler's completion can find its way back to it.
    if (status == LoadPlanRun.Status.E
        && currentStep.exceptionStep != null
        && parentAllowsNewSessions)
    {
      notifyExceptionHandlerStart(currentStep.exceptionStep, currentStep,
          errorMessage);
      exPathId = currentStep.id; // remember id of step that has the "EXCEPTION" clause
      return new CFDSResult(currentStep.exceptionStep);
    }

    boolean exceptionStepComplete = false;
    LoadPlanInstance.Step parentStep, childStep = currentStep;
    parentStep = currentStep.parent;
    boolean exceptionStepAlreadyLogged = false;
    String eMessage;
    // A completed parent defaults to return code "0" with no message.
    String parentReturnCode = "0";
    String parentErrorMessage = null;
    String causeMsg = null;
    if (status == LoadPlanRun.Status.E)
    {
      causeMsg = errorMessage;
    }

    // When the failed step is itself an exception step, it becomes the first "parent", so the
    // exception-step branch of the loop runs for it. The flag stops that branch from logging the
    // exception step a second time.
    if (currentStep.type == LoadPlanInstance.Step.Type.EX)
    {
      // we arrive here when exception step has been running and has just failed.
      parentStep = currentStep;
      exceptionStepAlreadyLogged = true;
    }

    // The ended step is the root, so the loop never runs and its own code and message become the
    // root result.
    if (parentStep == null)
    {
      parentReturnCode = errorCode;
      parentErrorMessage = errorMessage;
    }

    while (parentStep != null)
    {
      ParentStatus parStatus = computeParentStatus(parentStep,
          childStep, status);
      LoadPlanRun.Status parentStatus = parStatus.status;
      parentReturnCode = parStatus.returnCode;
      parentErrorMessage = parStatus.errorMessage; 

      if (parentStep.type == LoadPlanInstance.Step.Type.PA)
      {
        if (parentStatus == LoadPlanRun.Status.R)
          return null; // silently ignore repeat notifications issued
                       // by sessions (or exception steps) sharing a common
                       // ancestor of type Parallel
        else if (parentStatus == LoadPlanRun.Status.E
            && parStatus.firstErrorChild != null)
        {
          // there may be more than one E, which? - let's take the
          // first
          causeMsg = r.getStepMessage(lpId, runNo,
              parStatus.firstErrorChild.id, this.exPathId);
        }
      }
      else if (parentStep.type == LoadPlanInstance.Step.Type.SE
          && parentStatus == LoadPlanRun.Status.R)
      {
        // the serial step has a next child to run
        if (parentAllowsNewSessions)
          return new CFDSResult(
              parentStep.children.get(parStatus.nextRunnableChild));
        else
          parentStatus = LoadPlanRun.Status.E; // no new child may be
                                               // started
      }
      else if (parentStep.type == LoadPlanInstance.Step.Type.EX)
      {
        // pop off - the exception step has terminated

        LoadPlanInstance.Step causeStep = lp.getStep(this.exPathId);
        if (!exceptionStepAlreadyLogged)
        {

          // the parent really is the exception step

          // now, the exception step which handled this
          // child will be completed
          // - thus, the child is completed and the child
          // for this
          // instance becomes the causeStep
          if (status == LoadPlanRun.Status.E)
          {
            // The handler failed. The code becomes the exception-step error, and the message names
            // the guarded step and the child, followed by the cause message.
            parentReturnCode = AgentExceptionKey.LOADPLAN_EXCEPTION_STEP_ERROR
                .getStringErrorCode();
            parentErrorMessage = AgentExceptionKey.LOADPLAN_EXCEPTION_STEP_ERROR
                .getLocalizedMessage(String
                    .valueOf(lp.getStep(this.exPathId)),
                    String.valueOf(childStep));
            if (!SnpsStringTools.isEmpty(causeMsg))
            {
              parentErrorMessage = parentErrorMessage + "\n"
                  + causeMsg;
            }
            causeMsg = parentErrorMessage;
          }
          else
          {
            // exception step succeeded - parent shall be
            // done ... so, clear out the error message
            parentReturnCode = "0";
            parentErrorMessage = null;
            causeMsg = null;
          }

          parentStep.keywords = sloadPlanInstrumenter.doInstrument(
              r.getConnection(),
              "INSTR_BEFORE_STEP_COMPLETE_LOGGED",
              parentStep.keywords);

          r.logContainerStepCompleted(lpId, runNo,
              parentStep.id, parentStatus, this.exPathId,
              parentReturnCode, parentErrorMessage);

          // The repository row is written first, then the in-memory run status, then the tracker
          // events.
          currentRun.updateStatus(parentStep.id, exPathId,
              parentStatus);

          notifyStepEnd(parentStep, exPathId, parentStatus);

          notifyExceptionHandlerEnd(parentStep, causeStep);
        }

        // The walk resumes at the step that owns the EXCEPTION clause. exceptionStepComplete keeps
        // that step from being offered its handler again and routes its update through
        // updateStepAfterExceptionHandler.
        parentStep = causeStep;
        assert (parentStep != null);

        exceptionStepComplete = true;

        this.exPathId = -1; // don't need exception path ID

        // recompute the status and the reason for
        // submitting (message, return code)
        parentStatus = (parentStep.exceptionBehavior == LoadPlanInstance.Step.ExceptionBehavior.I) ? status
            : LoadPlanRun.Status.E;
        // The guarded step takes the handler's outcome only when its exception behavior is I.
        // Otherwise it ends in E whatever the handler did.
        if (parentStatus != LoadPlanRun.Status.E)
        {
          // clear them for the case of normally
          // terminating
          // exception step ...
          parentReturnCode = "0";

          parentErrorMessage = null;
          causeMsg = null;
        }
        else
          parentErrorMessage = r.getStepMessage(lpId,
              runNo, parentStep.id, this.exPathId);

      }

      // New sessions are barred by a timeout, a stop or a parallel-step error. The reason is
      // attributed to the closest ancestor that explains it, and canStartNewSessions is
      // re-evaluated so that higher ancestors are judged again. Steps completing after an
      // exception handler keep their codes.
      if (!parentAllowsNewSessions)
      {
        if (isTimedOut(parentStep.id))
        // closest ancestor involved in (associated with) the error
        {
          parentAllowsNewSessions = canStartNewSessions(parentStep);

          if (parentStatus == LoadPlanRun.Status.E)

          {
            if (!exceptionStepComplete)
            {
              parentReturnCode = AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR
                  .getStringErrorCode();
              parentErrorMessage = AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR
                  .getLocalizedMessage(String.valueOf(parentStep));
              causeMsg = null;
            }
          }
        }
        else if ((eMessage = parallelStepError(parentStep.id)) != null)
        {
          parentAllowsNewSessions = canStartNewSessions(parentStep);

          if (parentStatus == LoadPlanRun.Status.E)
          {
            if (!exceptionStepComplete)
            {
              parentReturnCode = AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR.getStringErrorCode();
              parentErrorMessage = eMessage;
            }

          }
        }
        else
        // this step has neither timed out nor a parallel step error

        {
          // Fallback order: a timed-out ancestor, then a parallel ancestor in error, otherwise the
          // run was stopped.
          if (parentStatus == LoadPlanRun.Status.E)
          {
            if (!exceptionStepComplete)
            {
              LoadPlanInstance.Step ancestorStep = findTimedOutAncestor(parentStep);
              if (ancestorStep != null)
              {
                parentReturnCode = AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR
                    .getStringErrorCode();
                parentErrorMessage = AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR
                    .getLocalizedMessage(String
                        .valueOf(ancestorStep), String
                        .valueOf(parentStep));
              }
              else if((ancestorStep = findParallelStepInErrorAncestor(parentStep)) != null)
              {
                parentReturnCode = AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR.getStringErrorCode();
                parentErrorMessage = AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR.getLocalizedMessage(String.valueOf(ancestorStep), String.valueOf(parentStep));               
              }
              else
              {
                parentReturnCode = AgentExceptionKey.LOADPLAN_STOPPED_ERROR
                    .getStringErrorCode();
                parentErrorMessage = AgentExceptionKey.LOADPLAN_STOPPED_ERROR
                    .getLocalizedMessage();
              }

              causeMsg = null;
            }

          }
        }
      }

      // compute the message now
      // at this point, the parentStep errorMessage/ReturnCode have taken 
      // into account any exception/timeout/parallel_step_error

      if (!SnpsStringTools.isEmpty(parentErrorMessage))
      {
        // Messages chain up the tree. For example, "timeout on B" with cause "X" becomes "timeout
        // on B\nX". causeMsg is always replaced, even by null, before the next ancestor.
        if (!SnpsStringTools.isEmpty(causeMsg))
        {
          parentErrorMessage = parentErrorMessage + "\n" + causeMsg;
        }
      }
      causeMsg = parentErrorMessage; // remember this for the next parent!

      // 1. possible exception block that has to be handled.
      if (parentStatus == LoadPlanRun.Status.E
          && parentStep.exceptionStep != null
          && !exceptionStepComplete && parentAllowsNewSessions)
          
      {
        // The step with the EXCEPTION clause is logged as R because it stays running while its
        // handler executes.
        r.logContainerStepCompleted(lpId, runNo,
            parentStep.id, LoadPlanRun.Status.R, this.exPathId,
            parentReturnCode, parentErrorMessage);

        notifyExceptionHandlerStart(parentStep.exceptionStep, parentStep,
            parentErrorMessage);
        exPathId = parentStep.id; // remember id of step that has the "EXCEPTION" clause

        return new CFDSResult(parentStep.exceptionStep);

      }

      // 2. otherwise, possibly ignore the error and keep going
      if (shouldIgnoreError(parentStatus, parentStep, parentReturnCode))
      {
        // An ignored error lets the ancestor complete as D and stops the cause message from
        // propagating further.
        parentStatus = LoadPlanRun.Status.D;

        causeMsg = null; // the error is ignored, clearing out the causeMsg
      }

      parentStep.keywords = sloadPlanInstrumenter.doInstrument(
          r.getConnection(),
          "INSTR_BEFORE_STEP_COMPLETE_LOGGED", parentStep.keywords);
      
      if (exceptionStepComplete)
      {
    	  // update the given step after the exception handler finishes
          r.updateStepAfterExceptionHandler(lpId, parentStep.id, runNo, parentStatus);
      }
      else
      {
          r.logContainerStepCompleted(lpId, runNo,
                  parentStep.id, parentStatus, this.exPathId, parentReturnCode,
                  parentErrorMessage);
      }

      currentRun.updateStatus(parentStep.id, exPathId, parentStatus);

      notifyStepEnd(parentStep, this.exPathId, parentStatus);
      // The flag applies only to the guarded step itself, so it is reset before moving to the next
      // ancestor.
      exceptionStepComplete = false;

      status = parentStatus;
      childStep = parentStep;
      parentStep = parentStep.parent;
    }

    return new CFDSResult(new RootStepStatus(status, parentReturnCode,
        parentErrorMessage));

  }

  /**
   * nextRunnableChild indexes the children list of a serial step with status R. firstErrorChild is
   * read for a parallel step in E to fetch the cause message.
   *
   * Aggregate state of a parent step built from its children.
   */
  static class ParentStatus
  {
    LoadPlanRun.Status status;

    String returnCode;

    String errorMessage;

    int nextRunnableChild;

    LoadPlanInstance.Step firstErrorChild;
  }

  /**
   * Notify the start of a step
   * 
   * @param step
   *            The current Step for which an event is being sent.
   * @param pExPathId
   *            The exception handler ID, for chaining nested handlers
   */
  private void notifyStepStart(LoadPlanInstance.Step step, long pExPathId)
  {
    AgentTracker.notify(new OdiLoadplanMessage(r
        .getWorkRepositoryName(), lp.loadPlanName,
        String.valueOf(lpId), String.valueOf(runNo),
        AgentEventKey.ODI_AGENT_LOADPLAN_STEP_START, AgentTracker
            .getAgentName(), lp.loadPlanName, String.valueOf(lpId),
        String.valueOf(runNo), r.getWorkRepositoryName(),
        getStepNameWithCauseStep(step, pExPathId)));
  }

  /**
   * Notify an error to the Agent Tracker
   * 
   * @param step
   *            The current Load Plan step instance.
   * @param errorText
   *            The text of the error.
   */
  private void notifyStepError(LoadPlanInstance.Step step, String errorText)
  {
    AgentTracker.notify(new OdiLoadplanMessage(r
        .getWorkRepositoryName(), lp.loadPlanName,
        String.valueOf(lpId), String.valueOf(runNo),
        AgentEventKey.ODI_AGENT_SESSION_ERROR, AgentTracker
            .getAgentName(), errorText));
  }

  /**
   * Notify the end of a step
   * 
   * @param step
   *            The current Step for which an event is being sent.
   * @param pExPathId
   *            identifies the closest exception step handling above the step
   * @param status
   *            The status of the step
   */
  private void notifyStepEnd(LoadPlanInstance.Step step, long pExPathId,
      LoadPlanRun.Status status)
  {
    AgentTracker.notify(new OdiLoadplanMessage(r
        .getWorkRepositoryName(), lp.loadPlanName,
        String.valueOf(lpId), String.valueOf(runNo),
        AgentEventKey.ODI_AGENT_LOADPLAN_STEP_END, AgentTracker
            .getAgentName(), lp.loadPlanName, String.valueOf(lpId),
        String.valueOf(runNo), r.getWorkRepositoryName(),
        getStepNameWithCauseStep(step, pExPathId), status.toString()));
  }

  /**
   * A pExPathId of zero or less means no enclosing handler. For example, step B running under the
   * handler of step A is shown as "[A]...B".
   */
  private String getStepNameWithCauseStep(LoadPlanInstance.Step step, long pExPathId)
  {
    LoadPlanInstance.Step causeStep = (pExPathId <= 0) ? null : lp
        .getStep(pExPathId);

    return ((causeStep == null) ? ""
        : ("[" + String.valueOf(causeStep) + "]..."))
        + String.valueOf(step);
  }

    /**
     * Outcome of refreshing one variable for a step; errors and updateVariables both take these.
     *
     * Result of the refresh of a variable for a step
     */
    static class VariableRefreshResult {
        public Timestamp startDate;
        public String value;
        public LoadPlanRun.Status status;
        public String varName;
        public String message;
        public int returnCode;
        public String transformedText;
        public Timestamp endDate;
        public boolean logValueFromPrevRun;
    }

    // Starts the scenarios runnable from the given step; invocation errors are handled
    // under the lock and the selection is repeated until no error is left.
    private RootStepStatus StartAllScenariosFromStep(LoadPlanInstance.Step mainStep) {
        // The log attribute is set only when a step is given.
        if(mainStep != null) {
            OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep,
                                   mainStep.name);
        }
        List<ExecutableStep> runnableSteps = new ArrayList<ExecutableStep>();
        List<StepInvocationError> errors = new ArrayList<StepInvocationError>();
        RootStepStatus rootStatus = SelectNextRunnableScenarios(mainStep, runnableSteps, errors);
        // Loops until the root status is known or a round of starts produces no invocation error.
        while(rootStatus == null) {
            StartScenarioSteps(runnableSteps, errors);
            if(errors.size() == 0) {
                break;
            }
            // Committing releases the lock, so everything logged while starting scenarios is
            // persisted before the lock is taken again.
            r.releaseLockByCommit();
            // The steps in this list were already started; HandleInvocationErrors refills it with
            // whatever must be started in the next round.
            runnableSteps.clear();
            r.acquireLock(lpId);
            // This local variable shadows the field. The run reloaded under the new lock is passed
            // to setCurrentRun, and the following walks read that run rather than the one held
            // before the commit.
            LoadPlanRun currentRun = r.loadLPRunForUpdateInLock(lpId, runNo);
            setCurrentRun(currentRun);
            rootStatus = HandleInvocationErrors(errors, runnableSteps);
            // Errors are cleared after handling so that the next StartScenarioSteps call reports
            // only new failures.
            errors.clear();
        }
        return rootStatus;
    }

    // Walks from the given step to its dependent steps until runnable scenarios are found
    // or the root step status is known.
    private RootStepStatus SelectNextRunnableScenarios(LoadPlanInstance.Step step,
                                 List<ExecutableStep> runnableSteps,
                                 List<StepInvocationError> errors) {
        ARSR addRSResult = new ARSR();
        LoadPlanInstance.Step curStep = step;
        addRSResult = AddRunnableScenarios(curStep, runnableSteps, errors);
        while(!addRSResult.added) {
            CFDSResult result = ComputeFirstDependentStep(curStep, addRSResult.status, null, null);
            if(result != null) {
                if(result.rootStepStatus != null) {
                    return result.rootStepStatus;
                }
                // Checked only when assertions are enabled.
                assert result.firstDependentStep != null;
                curStep = result.firstDependentStep;
                addRSResult = AddRunnableScenarios(curStep, runnableSteps, errors);
                continue;
            }
            // A null result ends the walk with what has been collected; returning null tells the
            // caller to start the collected steps.
            addRSResult.added = true;
        }
        return null;
    }
    
    // Adds the runnable scenario steps found below the given step and returns
    // whether something was added together with the resulting step status.
    private ARSR AddRunnableScenarios(LoadPlanInstance.Step step, 
                                 List<ExecutableStep> runnableSteps,
                                 List<StepInvocationError> errors) {
        OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep,
                               step.name);
        boolean added = false;
        LoadPlanRun.Status statusResult = LoadPlanRun.Status.R;
        ARSR addRSResult = new ARSR(added, statusResult);
        if(step.type == LoadPlanInstance.Step.Type.RS) {
            LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
            LoadPlanRun.Step.SessionInfo sessInfo = currentRun.getSessionInfo(step.id, exPathId);
            // No status on this execution path means the scenario has never been started.
            if(status == null) {
                runnableSteps.add(new ExecutableStep(step, exPathId));
                added = true;
            } else {
                if(status.equals(LoadPlanRun.Status.W)) {
                    // Reconcile with the session that may already have been launched for this step
                    String lpSummaryString = encodeLPSummaryString(step.id);
                    Long sessNo = r.getSessNoOfScenStepLaunched(step.scenarioName,
                                                                             step.scenarioVersion,
                                                                             lpSummaryString);
                    if(sessNo != null) {
                        SnpSession session = odiRepUtil.getSession(sessNo);
                        // A deleted session is given status "E". The session == null branch of the
                        // error case below is reached only when that string equals
                        // STATUS_ERROR_CODE; otherwise the step is treated as still running.
                        String sessStatus = session != null ? session.getSessStatus() : "E";
                        if(SnpSession.STATUS_DONE_CODE.equals(sessStatus) ||
                           SnpSession.STATUS_WARNING_CODE.equals(sessStatus)) {
                            // the session has terminated: the step is done
                            r.logScenStepCompleted(lpId, step.id, runNo, 
                                                                LoadPlanRun.Status.D,
                                                                exPathId, sessNo);
                            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
                            //Notify the listener about the step end
                            notifyStepEnd(step, exPathId, LoadPlanRun.Status.D);
                            // A finished session lets the walk continue past this step with status
                            // D.
                            added = false;
                            statusResult = LoadPlanRun.Status.D;
                        } else if(SnpSession.STATUS_ERROR_CODE.equals(sessStatus)) {
                            // the session failed or was deleted: report an invocation error
                            String errorText = null;
                            String errorCode = null;
                            if(session != null) {
                                try {
                                    errorCode = session.getSessRc();
                                    errorText = session.getErrorMessage();
                                }  catch (Exception e) {
                                    // Failures reading the session are wrapped in an unchecked
                                    // exception and abort the walk.
                                    throw new OdiRuntimeException(e);
                                }
                            } else {
                                // The exception is built only to obtain an error code and a
                                // localized message; it is not thrown.
                                OdiAgentException ex = new OdiAgentException(AgentExceptionKey.LOADPLAN_SESS_DELETED_ERROR, 
                                                                             "" + sessNo, 
                                                                             "" + step, 
                                                                             "" + lpId, 
                                                                             "" + runNo);
                                errorCode = ex.getStringOdiErrorCode();
                                errorText = ex.getLocalizedMessage();
                            }
                            // Notify the listener about the step error
                            notifyStepError(step, errorText);
                            // The step is set to R rather than E; the failure is carried by the
                            // queued StepInvocationError.
                            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.R);
                            errors.add(new StepInvocationError(step, errorCode, errorText, exPathId, null, sessNo));
                            // added is true so the parent is not completed while the error is
                            // pending.
                            added = true;
                        } else { // session still running
                            notifyStepStart(step, exPathId);
                            r.logScenarioStepStarted(lpId, runNo, 
                                                                             step.id, exPathId, sessNo);
                            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.R);
                            added = true;
                        }
                    } else {
                        // no session found: run the step again, it is already logged
                        runnableSteps.add(new ExecutableStep(step, exPathId, true /*bStepLogged*/));
                        added = true;
                    }
                } else if(isCompleted(step, exPathId)) {
                    added = false;
                    statusResult = currentRun.getStatus(step.id, exPathId);
                } else if(status.equals(LoadPlanRun.Status.R) && sessInfo != null && sessInfo.sessNo > 0) {
                    SnpSession session = odiRepUtil.getSession(sessInfo.sessNo);
                    String sessStatus = session != null ? session.getSessStatus() : "E";
                    if(SnpSession.STATUS_DONE_CODE.equals(sessStatus) ||
                       SnpSession.STATUS_WARNING_CODE.equals(sessStatus)) {
                        // the session has terminated: the step is done
                        r.logScenStepCompleted(lpId, step.id, runNo, 
                                                            LoadPlanRun.Status.D,
                                                            exPathId, sessInfo.sessNo);
                        currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
                        //Notify the listener about the step end
                        notifyStepEnd(step, exPathId, LoadPlanRun.Status.D);
                        added = false;
                        statusResult = LoadPlanRun.Status.D;
                    } else if(SnpSession.STATUS_ERROR_CODE.equals(sessStatus)) {
                        // the session failed or was deleted: report an invocation error
                        String errorText = null;
                        String errorCode = null;
                        if(session != null) {
                            try {
                                errorCode = session.getSessRc();
                                errorText = session.getErrorMessage();
                            }  catch (Exception e) {
                                throw new OdiRuntimeException(e);
                            }
                        } else {
                            OdiAgentException ex = new OdiAgentException(AgentExceptionKey.LOADPLAN_SESS_DELETED_ERROR, 
                                                                         "" + sessInfo.sessNo, 
                                                                         "" + step, 
                                                                         "" + lpId, 
                                                                         "" + runNo);
                            
                            errorCode = ex.getStringOdiErrorCode();
                            errorText = ex.getLocalizedMessage();
                        }
                        // Notify the listener about the step error
                        notifyStepError(step, errorText);
                        errors.add(new StepInvocationError(step, errorCode, errorText, exPathId, null, sessInfo.sessNo));
                        added = true;
                    } else { // session still running
                        added = true;
                    }
                } else if(status.equals(LoadPlanRun.Status.R)) {
                    // running without a session: report the recorded error
                    String returnCode = currentRun.getReturnCode(step.id, exPathId);
                    String errorMsg = currentRun.getErrorMessage(step.id, exPathId);
                    errors.add(new StepInvocationError(step, returnCode, errorMsg, exPathId, 
                                                       null, true));
                    added = true;
                }
            }
        } else {
             // A root step that does not need to run counts as done without being logged.
             if(lp.rootStep == step && !needsToRunWithLogging(step, true)) {
                added = false;
                statusResult = LoadPlanRun.Status.D;
            } else {
                LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
                if(isCompleted(step, exPathId)) {
                    statusResult = currentRun.getStatus(step.id, exPathId);
                    addRSResult.added = false;
                    addRSResult.status = statusResult;
                    return addRSResult;
                }
                else if(status == LoadPlanRun.Status.R) {
                    String errorCode = currentRun.getReturnCode(step.id, exPathId);
                    String errorMessage = currentRun.getErrorMessage(step.id, exPathId);
                    if((errorCode != null && errorCode.length() > 0) ||
                       (errorMessage != null && errorMessage.length() > 0)) {
                        if (step.stepVar != null) {
                            // We have to retry variables and deal with them
                            List<VariableRefreshResult> variableUpdates = 
                                new ArrayList<VariableRefreshResult>();
                            // The step's own error is queued only when refreshVariables returns
                            // true.
                            if(refreshVariables(step, errors, variableUpdates)) {
                                errors.add(new StepInvocationError(step, errorCode, errorMessage, exPathId, variableUpdates));
                            }
                        } else {
                            errors.add(new StepInvocationError(step, errorCode, errorMessage, exPathId, null));
                        }
                        // statusResult is still R here, so the caller sees a pending running step.
                        addRSResult.added = true;
                        addRSResult.status = statusResult;
                        return addRSResult;
                    }
                } else if(status == null) {
                    notifyStepStart(step, exPathId);
                    String executedSessKeywords = findKeywords(step);
                    r.logContainerStepStarted(lpId, runNo, step.id, exPathId, 
                                                                  executedSessKeywords);
                    // record the executed keywords on the running step
                    currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                }

                // Reached on the first visit and when resuming a running step with no recorded
                // error. Both leave the step marked R before its children are walked.
                currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.R);
                if (step.stepVar != null) {
                    // We have to retry variables and deal with them
                    List<VariableRefreshResult> variableUpdates = new ArrayList<VariableRefreshResult>();
                    // When refreshVariables returns false the children are not walked and the step
                    // stays running with added true. The refreshed values are recorded in both
                    // cases.
                    if(!refreshVariables(step, errors, variableUpdates)) {
                        updateVariables(step.id, variableUpdates);
                        addRSResult.added = true;
                        return addRSResult;
                    } else {
                        updateVariables(step.id, variableUpdates);
                    }
                }
                
                LoadPlanInstance.Step lastChild = null;
                LoadPlanRun.Status lastChildStatus = null;
                ARSR result = null;
                // select the runnable children according to the step type
                switch(step.type) {
                    case SE:
                        for(LoadPlanInstance.Step child : step.children) {
                            if(needsToRunWithLogging(child, step.restart == LoadPlanInstance.Step.Restart.SF)) {
                                result = AddRunnableScenarios(child, runnableSteps, errors);
                                added = result.added;
                                // save this step to later test the status (field set in ARSR and returned in result.status)
                                lastChild = child;
                                lastChildStatus = result.status;
                                // Serial children stop at the first one that added work or ended
                                // in E. A child that finished in D lets the loop move on to the
                                // next sibling.
                                if(added || (!added && lastChildStatus == LoadPlanRun.Status.E)) {
                                    // child is runnable now
                                    // or has already returned an error, no need to continue the loop
                                    break;
                                }
                            } 
                        }
                        break;
                    case PA:
                        for(LoadPlanInstance.Step child : step.children) {
                            if(needsToRunWithLogging(child, step.restart == LoadPlanInstance.Step.Restart.PF)) {
                                result = AddRunnableScenarios(child, runnableSteps, errors);
                                // Parallel children are all visited. The step counts as added if
                                // any one of them added work, and lastChild ends up as the last
                                // child in list order that needed to run.
                                added |= result.added;
                                // save this step to later test the status (field set in ARSR and returned in result.status)
                                lastChild = child;
                                lastChildStatus = result.status;
                            } 
                        }
                        break;
                    case EX:
                        // Only the first child is visited, and needsToRunWithLogging is not
                        // checked; an empty child list throws IndexOutOfBoundsException.
                        LoadPlanInstance.Step firstchild = step.children.get(0);
                        result = AddRunnableScenarios(firstchild, runnableSteps, 
                                                                     errors);
                        added = result.added;
                        lastChild = firstchild;
                        lastChildStatus = result.status;
                        break;
                    case CS:
                        // Case-When-Else structure
                        // get a value for the variable if any
                        String varValue = getVariableValue(step, step.var);
                        for(LoadPlanInstance.Step child : step.children) {
                            boolean foundWhenChild = false;
                            try {
                                foundWhenChild = 
                                    (child.type == LoadPlanInstance.Step.Type.CW && 
                                        evaluateCondition(child, varValue, step.var));
                            }catch(RepositoryDataConsistencyException rdce) {
                                // A repository inconsistency while evaluating a condition is
                                // reported on the case step itself, with added true and status E.
                                errors.add(new StepInvocationError(step, rdce.getStringOdiErrorCode(), rdce.getLocalizedMessage(), exPathId, null));
                                addRSResult.added = true;
                                addRSResult.status = LoadPlanRun.Status.E;
                                return addRSResult;
                            }
                            if(!foundWhenChild && child.type != LoadPlanInstance.Step.Type.CE) {
                                continue;
                            }
                            if(needsToRunWithLogging(child, false)) {
                                result = AddRunnableScenarios(child, runnableSteps, errors);
                                added = result.added;
                                // save this step to later test the status (field set in ARSR and returned in result.status)
                                lastChild = child;
                                lastChildStatus = result.status;
                            }
                            // At most one branch is taken: the first CW whose condition holds, or
                            // the first CE met in list order, even if that child does not need to
                            // run.
                            break;
                        }
                        break;
                    case CW:
                    case CE:
                        firstchild = step.children.get(0);
                        if(needsToRunWithLogging(firstchild, true)) {
                            result = 
                                AddRunnableScenarios(firstchild, runnableSteps, errors);
                            added = result.added;
                            // save this step to later test the status (field set in ARSR and returned in result.status)
                            lastChild = firstchild;
                            lastChildStatus = result.status;
                        }
                        break;
                    case RS:
                        AgentLogger.getLogger().log(Level.SEVERE, 
                                                    "The parent step cannot be a RunScenario step");
                        throw new IllegalStateException();
                    default:
                        AgentLogger.getLogger().log(Level.SEVERE, 
                                                    "Unknown step type " + step.type.toString());
                        throw new IllegalStateException();
                  }

                  // when no child was added, compute and log the completion of this step
                  if(!added) {
                      LoadPlanRun.Status stepStatus = LoadPlanRun.Status.D;
                      String stepReturnCode = null;
                      // Without retry or continueLP, or when no child was visited, a completed
                      // container is logged as D whatever its children's statuses.
                      if((retry || continueLP) && step.children != null && step.children.size() >= 1
                              && lastChild != null && lastChildStatus != null) {
                          ParentStatus parStatus = computeParentStatus(step, lastChild, lastChildStatus);
                          stepStatus = parStatus.status;
                          stepReturnCode = parStatus.returnCode;
                      }
                      LoadPlanRun.Status statusToLog = stepStatus;
                      if (stepStatus == LoadPlanRun.Status.E) {
                          // Instrumentation runs only for a failing step without an exception
                          // step, and before the completion is logged.
                          if (step.exceptionStep == null) {
                              //instrument
                              step.keywords =
                                      
                                          sloadPlanInstrumenter.doInstrument(r.getConnection(),
                                                                             "INSTR_BEFORE_STEP_COMPLETE_LOGGED",
                                                                             step.keywords);
                          }
                          // a step with an exception step stays running
                          statusToLog = (step.exceptionStep == null) ? LoadPlanRun.Status.E : LoadPlanRun.Status.R;
                          
                      } 
                      r.logContainerStepCompleted(lpId, runNo, step.id, 
                                               statusToLog, exPathId, 
                                               stepReturnCode, null);
                      currentRun.updateStatus(step.id, exPathId, statusToLog);
                      //Notify the listener about the step end
                      notifyStepEnd(step, exPathId, statusToLog);
                      // This is stepStatus, not statusToLog, so a failing step with an exception
                      // step returns E while it is recorded as R.
                      statusResult = stepStatus;
                  } else {
                      // A timeout is scheduled only for a container that still has pending work.
                      // It runs under the name of the currently authenticated user.
                      if(step.timeout > 0) {
                          // schedule the timeout of this step
                          String odiUser = odiInst.getSecurityManager().getCurrentAuthentication().getUserName();
                          OdiRepositoryUtil.
                      addTimerForLPStep(agentScheduler,
                                        odiInst.getWorkRepository().getName(),
                                        new LoadPlanTimeoutTaskFactory(encodeLPSummaryString(step.id),
                                                                       odiUser,
                                                                       null,
                                                                       sessInfo,
                                                                       agentScheduler,
                                                                       odiInst,
                                                                       agentCredProvider),
                                        step.timeout);
                      }
                  }
            }
        }
        addRSResult.added = added;
        addRSResult.status = statusResult;
        return addRSResult;
    }
    
    /**
     * A scenario step queued for starting; stepLogged is true when its start has already been
     * logged.
     *
     * A step ready to run, with the step whose execution path it runs under.
     */
    private static class ExecutableStep {
        LoadPlanInstance.Step step;
        long handlerForStepId;
        boolean stepLogged = false;

        /**
         * Callers here pass the execution path id as handlerForStepId.
         */
        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId) {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
        }

        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId, 
                       boolean bStepLogged) {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
            this.stepLogged = bStepLogged;
        }

        public String toString() {
            return step.toString();
        }
    }
    
    // Orders steps by descending priority
    /**
     * Orders steps by descending priority.
     */
    static class PriorityComparator implements Comparator<ExecutableStep> {
        public int compare(ExecutableStep s1, ExecutableStep s2) {
            // Higher priority sorts first, and equal priorities compare as 0. For priorities 5 and
            // 2, compare returns -1, so the step with priority 5 runs first.
            return (s1.step.priority == s2.step.priority) ? 0 :
                   ((s1.step.priority > s2.step.priority) ? -1 : 1);
       }        
    }  

    /**
     * Starts each runnable step in priority order. A step that fails at any stage gets a
     * StepInvocationError and the loop goes on to the next step, so one bad step does not stop the
     * rest.
     */
    private void StartScenarioSteps(List<ExecutableStep> runnableSteps,
            List<StepInvocationError> errors) {

        // Sort the given list of Steps based on their priority. Higher the number, higher the
        // priority
        Collections.sort(runnableSteps, new PriorityComparator());

        Properties essProperties = new Properties();
        // Computed once per call and shared by every step in the batch.
        essProperties = r.augmentInvocationProperties(essProperties, lpId, runNo);

        HashMap<String, String> varValueMap = new LinkedHashMap<String, String>();

        for (ExecutableStep step : runnableSteps) {

            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Starting step: " + step);
            }

            LoadPlanInstance.Step loadStep = step.step;

            OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep, loadStep.name);

            // exPathId is a field, overwritten for each step; notifyStepStart and the status
            // updates read it from here.
            exPathId = step.handlerForStepId;

            // Notify that the step is about to start
            notifyStepStart(loadStep, exPathId);

            // The step is marked running before logging, variable refresh or invocation, so it
            // carries R even if a later check skips it.
            currentRun.updateStatus(loadStep.id, exPathId, LoadPlanRun.Status.R);

            // Steps already marked as logged skip this block, so the step is not logged as
            // processed twice. latestStepId and latestExPathId only advance here.
            if (!step.stepLogged) {

                // Log the step as processed unless it has already been logged
                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_WAIT_LOG", loadStep.keywords);
                String executedSessKeywords = findKeywords(loadStep);

                r.logScenarioStepProcessed(lpId, runNo, loadStep.id, exPathId,
                        executedSessKeywords);

                latestStepId = loadStep.id;
                latestExPathId = exPathId;

                // Updating the executed session keywords to the status
                currentRun.updateExecutedSessKeywords(loadStep.id, exPathId, executedSessKeywords);
            }

            loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_WAIT_LOG", loadStep.keywords);

            List<VariableRefreshResult> refreshResults = null;
            if (loadStep.stepVar != null) {

                if (AgentLogger.isLoggable(Level.FINER)) {
                    AgentLogger.finer("Refreshing vars (" + loadStep.stepVar.size() + ") for step: "
                            + loadStep);
                }

                refreshResults = new ArrayList<VariableRefreshResult>();
                // When the refresh fails, the partial refresh results are still logged, then the
                // step is skipped and no scenario is started for it.
                if (!refreshVariables(loadStep, errors, refreshResults)) {
                    loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_VAR_LOG", loadStep.keywords);
                    updateVariables(loadStep.id, refreshResults);
                    continue;
                }

                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_VAR_LOG", loadStep.keywords);
                updateVariables(loadStep.id, refreshResults);
            }
            loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_VAR_LOG", loadStep.keywords);
            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Variables refreshed for step: " + loadStep);
            }

            // Now that the variables are refreshed, we need to start the scenario.
            // Invoke the start scenario with the parameters

            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Preparing invocation of scenario (" + loadStep.scenarioName
                        + ") for step: " + loadStep);
            }

            String contextCode = contextCodeForStep(loadStep);
            OdiRepositoryUtil.ScenarioInvocationArgs scenArgs = new OdiRepositoryUtil.ScenarioInvocationArgs();
            scenArgs.scenName = loadStep.scenarioName;
            scenArgs.scenVersion = loadStep.scenarioVersion;
            scenArgs.synchronous = false;
            scenArgs.contextCode = contextCode;
            scenArgs.workRepName = odiInst.getWorkRepository().getName();
            // Keywords are read again here because the instrumenter calls since the processed log
            // may have changed them.
            scenArgs.keywords = findKeywords(loadStep);
            boolean restartScenStepOrTaskBehavior =
                    loadStep.restart == LoadPlanInstance.Step.Restart.RS
                            || loadStep.restart == LoadPlanInstance.Step.Restart.RT;
            if (restartScenStepOrTaskBehavior) {

                // we need to preserve previous level of TRACE2 if currently running
                // otherwise pass in null to use scenario desired level
                scenArgs.logLevel =
                        (currentRun.execMode != null && currentRun.execMode.intValue() == 6)
                                ? Integer.valueOf(6) : null;
            } else {
                // Other steps use the run's exec mode, falling back to the load plan's task log
                // level.
                scenArgs.logLevel =
                        (currentRun.execMode == null) ? lp.taskLogLevel : currentRun.execMode;
            }

            // First, handle session (with regards to agent) logging behavior
            switch (lp.sessLog) {
                case ALWAYS:
                    scenArgs.sessLogMethod = IRuntimeEngineInvoker.IndLogMethod.Y;
                    break;
                case NEVER:
                    // Under NEVER, restartable steps still log on error (E) rather than not at all
                    // (N).
                    scenArgs.sessLogMethod = restartScenStepOrTaskBehavior
                            ? IRuntimeEngineInvoker.IndLogMethod.E
                            : IRuntimeEngineInvoker.IndLogMethod.N;
                    break;
                case ERROR:
                    scenArgs.sessLogMethod = IRuntimeEngineInvoker.IndLogMethod.E;
                    break;
                // Any other setting leaves sessLogMethod unset.
                default:
                    break;
            }

            // now handle step-level (with regards to agent) logging behavior
            switch (lp.stepLog) {
                case BY_SCENARIO_SETTINGS:
                    // Null leaves step logging to the scenario's own settings.
                    scenArgs.stepLogMethod = null;
                    break;
                case NEVER:
                    scenArgs.stepLogMethod = restartScenStepOrTaskBehavior
                            ? IRuntimeEngineInvoker.IndLogMethod.E
                            : IRuntimeEngineInvoker.IndLogMethod.N;
                    break;
                case ERROR:
                    scenArgs.stepLogMethod = IRuntimeEngineInvoker.IndLogMethod.E;
                    break;
                default:
                    break;
            }

            ExecutionInfo result = null;
            loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_RS_STEP_LAUNCH", loadStep.keywords);

            // Now invoke the desired agent
            boolean invocationError = false;
            // A restartable step that failed in the previous run restarts its previous session
            // instead of starting a new one.
            boolean startNewSession = true;
            long previousSessionId = -1;

            // A step reuses its earlier session only when this is a rerun, its exPathId is
            // negative, its restart mode is RS or RT, it ended in E in the previous run, and that
            // run recorded a session for it. Otherwise a new session is started.
            if (runNo > 1 && exPathId < 0 && restartScenStepOrTaskBehavior) {
                LoadPlanRun.Status previousStatus = previousRun.getStatus(loadStep.id, exPathId);
                if (previousStatus == LoadPlanRun.Status.E) {
                    LoadPlanRun.Step.SessionInfo sessInfo = previousRun.getSessionInfo(loadStep.id, exPathId);
                    if (sessInfo != null) {
                        startNewSession = false;
                        previousSessionId = sessInfo.sessNo;
                    }
                }
            }

            if (startNewSession) {

                List<LoadPlanInstance.Variable> startupVariables = null;

                try {
                    startupVariables = r.getVariablesForScenario(lpId, runNo,
                            loadStep.scenarioName, loadStep.scenarioVersion);
                } catch (RepositoryAccessException e) {
                    errors.add(new StepInvocationError(loadStep, e.getStringOdiErrorCode(), e
                            .getFullMessageText(), step.handlerForStepId, refreshResults));
                    invocationError = true;
                    // A repository failure records an error for this step and moves on to the next
                    // one.
                    continue;
                }

                // The same map is reused for every step, so it is emptied first. LinkedHashMap
                // keeps the scenario's variable order.
                varValueMap.clear();
                for (LoadPlanInstance.Variable var : startupVariables) {
                    LoadPlanInstance.Variable xmlVar = lp.getVariable(var.name);
                    // Scenario variables not declared in the load plan are not passed to the
                    // scenario.
                    if (xmlVar == null) {
                        continue;
                    }

                    // The scenario variable must have the data type declared in the load plan
                    if (xmlVar.dataType != var.dataType) {
                        RepositoryDataConsistencyException e =
                                reportDataConsistencyException(
                                        AgentExceptionKey.AGENT_LOADPLAN_VARIABLE_SCENARIO_TYPE_MISMATCH,
                                        var.name, xmlVar.dataType.toString(),
                                        String.valueOf(lpId), var.dataType == null ? ""
                                                : var.dataType.toString(), loadStep.scenarioName,
                                        loadStep.scenarioVersion, String.valueOf(loadStep));
                        errors.add(new StepInvocationError(loadStep,
                                e.getStringOdiErrorCode(), e.getFullMessageText(),
                                step.handlerForStepId, refreshResults));
                        invocationError = true;
                        // Only the first type mismatch is reported; the check after the loop then
                        // skips the whole step.
                        break;
                    }

                    String variableValue = getVariableValue(loadStep, xmlVar);
                    varValueMap.put(var.name, variableValue);
                }

                if (invocationError) {
                    continue;
                }

                scenArgs.variables = new StartupParams(varValueMap);
            }

            // augment the scenArgs with LP-Step related properties
            scenArgs.invocationProperties = new Properties();
            // The same encoded summary is stored under both keys.
            scenArgs.invocationProperties.put("LoadPlanSummary", encodeLPSummaryString(loadStep.id));

            // The same summary is also passed as LoadPlan_Sessions
            scenArgs.invocationProperties.put("LoadPlan_Sessions", encodeLPSummaryString(loadStep.id));
            // Added last, so an ESS property with the same key replaces the load plan entry.
            if (essProperties != null) {
                scenArgs.invocationProperties.putAll(essProperties);
            }

            String agentUrl = null;
            String physicalAgentName = null;

            // An explicit agent name is resolved against the step's context; otherwise the run's
            // own physical agent is used.
            if (loadStep.agentName != null) {

                // Get the SnpAgent associated with agentName and contextCode
                SnpAgent agent = odiRepUtil.getAgent(loadStep.agentName, contextCode);

                // An agent that is found but has no URL is reported the same way as a missing one.
                if (agent != null && agent.getAgentUrl() != null) {
                    agentUrl = agent.getAgentUrl();
                    physicalAgentName = agent.getAgentName();
                } else {
                    String message1 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_AGENT_NOT_FOUND_ERROR
                            .getStringErrorCode();
                    String message2 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_AGENT_NOT_FOUND_ERROR
                            .getLocalizedMessage(loadStep.agentName, contextCode,
                                    String.valueOf(loadStep));
                    errors.add(new StepInvocationError(loadStep, message1, message2,
                            step.handlerForStepId, refreshResults));
                    invocationError = true;
                }
            } else {
                agentUrl = odiRepUtil.getAgentUrl(currentRun.physicalAgent);
                if (agentUrl == null) {
                    String message1 =
                            AgentExceptionKey.LOADPLAN_RUN_PHYSICAL_AGENT_NOT_FOUND_ERROR
                                    .getStringErrorCode();
                    String message2 =
                            AgentExceptionKey.LOADPLAN_RUN_PHYSICAL_AGENT_NOT_FOUND_ERROR
                                    .getLocalizedMessage(currentRun.physicalAgent);

                    errors.add(new StepInvocationError(loadStep, message1, message2,
                            step.handlerForStepId, refreshResults));
                    invocationError = true;
                } else {
                    physicalAgentName = currentRun.physicalAgent;
                }
            }

            if (!invocationError) {
                if (AgentLogger.isLoggable(Level.FINER)) {
                    AgentLogger.finer("Invoking scenario (" + loadStep.scenarioName + ") for step: "
                            + loadStep + "  invocationError=" + invocationError);
                }
                try {
                    if (startNewSession) {

                        result =
                                (ExecutionInfo) OdiRepositoryUtil
                                        .invokeStartScenarioRequestOnAgent(scenArgs, agentUrl,
                                                odiInst, agentCredProvider, physicalAgentName);

                    } else {
                        // RS restarts every task of the failed session; RT sends false here.
                        scenArgs.invocationProperties.put("RestartAllTasksInFailedStep",
                                String.valueOf(loadStep.restart == LoadPlanInstance.Step.Restart.RS));
                        result = (ExecutionInfo) OdiRepositoryUtil.invokeRestartSessionRequestOnAgent(
                                previousSessionId, agentUrl, scenArgs.variables,
                                scenArgs.synchronous, scenArgs.workRepName,
                                scenArgs.invocationProperties, odiInst, agentCredProvider,
                                scenArgs.logLevel, physicalAgentName);
                    }
                } catch (InvocationException ie) {
                    String message1 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_INVOCATION_ERROR
                            .getStringErrorCode();
                    String message2 = AgentExceptionKey.LOADPLAN_RUN_SCENARIO_INVOCATION_ERROR
                            .getLocalizedMessage(generateOdiExceptionMessage(ie),
                                    loadStep.scenarioName, loadStep.scenarioVersion, loadStep.name);
                    invocationError = true;
                    errors.add(new StepInvocationError(loadStep, message1, message2, step.handlerForStepId, refreshResults));
                }
                if (AgentLogger.isLoggable(Level.FINER)) {
                    AgentLogger.finer("Invoked scenario (" + loadStep.scenarioName + ") for step: "
                            + loadStep + "  invocationError=" + invocationError);
                }
            }

            if (!invocationError) {

                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_LAUNCH", loadStep.keywords);

                // Log the step as started with the session of the invoked scenario
                r.logScenarioStepStarted(lpId, runNo, loadStep.id, step.handlerForStepId, result.getSessionId());
                loadStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_AFTER_RS_STEP_RUN_STATUS_LOG", loadStep.keywords);

                // Register the timeout timer for the step.
                if (loadStep.timeout > 0) {
                    if (AgentLogger.isLoggable(Level.FINER)) {
                        AgentLogger.finer("Registering timer for step: " + step);
                    }
                    String odiUser =
                            odiInst.getSecurityManager().getCurrentAuthentication().getUserName();
                    OdiRepositoryUtil.addTimerForLPStep(agentScheduler, odiInst.getWorkRepository()
                            .getName(),
                            new LoadPlanTimeoutTaskFactory(encodeLPSummaryString(loadStep.id), odiUser, null, sessInfo, agentScheduler, odiInst, agentCredProvider), loadStep.timeout);
                }
            }
            if (AgentLogger.isLoggable(Level.FINER)) {
                AgentLogger.finer("Started step: " + step);
            }
        } // for runnableSteps

        if (AgentLogger.isLoggable(Level.FINE)) {
            AgentLogger.fine("Started steps (size=" + runnableSteps.size() + ").  Total errors: "
                    + errors.size());
            AgentLogger.finer("Steps: " + runnableSteps);
            AgentLogger.finest("Current status: " + currentRun.toString());
        }

    } // StartScenarioSteps

    /**
     * Exposes one load plan variable, as seen from one step, to substitution and statement
     * binding.
     */
    private static class LPVariableValueGetter implements IVariableValue, IValueGetter {
        private LoadPlanProcessor mLpProcessor;
        private LoadPlanInstance.Step mStep;
        private LoadPlanInstance.Variable mVar;
        private String mVarVal;

        public LPVariableValueGetter(LoadPlanProcessor lpProcessor, LoadPlanInstance.Step step,
                LoadPlanInstance.Variable var) {
            mLpProcessor = lpProcessor;
            mStep = step;
            mVar = var;
        }

        @Override
        public String getName() {
            return mVar.name;
        }

        @Override
        public int getType() {
            return mVar.dataType.getJavaDatatype();
        }

        /**
         * The value is fetched once and cached. A null value becomes "", so this never returns
         * null and later calls never fetch again.
         */
        @Override
        public Object getValue() {
            if (mVarVal == null) {
                String varval = mLpProcessor.getVariableValue(mStep, mVar);
                if (varval == null) {
                    varval = "";
                }
                mVarVal = varval;
            }
            return mVarVal;
        }

        @Override
        public boolean isInitialized() {
            // Always reported as initialized, since getValue supplies a value in every case.
            return true;
        }

        @Override
        public String getStringValue() {
            String varval = (String) getValue();
            // For A and T types single quotes are doubled so the value can sit inside a SQL string
            // literal, e.g. it's becomes it''s.
            if (LoadPlanInstance.Variable.DataType.A.equals(mVar.dataType)
                    || LoadPlanInstance.Variable.DataType.T.equals(mVar.dataType)) {
                // If the var is a string type, then escape the single quote with
                // '' string
                varval = varval.replaceAll("'", "''"); // $NON-NLS-1$
            }
            return varval;
        }

        @Override
        public boolean isValidForSubstitution(boolean pInSource) {
            // Accepted for substitution in every position.
            return true;
        }

    }

    /**
     * One getter per load plan variable, all bound to the given step. A null variable collection
     * gives an empty list.
     */
    private List<LPVariableValueGetter> getLPVariableValueGetters(LoadPlanInstance.Step step) {
        Collection<LoadPlanInstance.Variable> varList = lp.varsMap.values();
        ArrayList<LPVariableValueGetter> list = new ArrayList<LPVariableValueGetter>();
        if (varList != null) {
            for (LoadPlanInstance.Variable var : varList) {
                list.add(new LPVariableValueGetter(this, step, var));
            }
        }
        return list;
    }

    /**
     * Replaces #name references in the text with the variables' string values. Null text, or no
     * getters, is returned unchanged.
     */
    private String resolveVariables(String pText, List<LPVariableValueGetter> lpVarValueGetters) {
        String curResolvedTxt = pText;

        if (pText == null) {
            return curResolvedTxt;
        }

        if (lpVarValueGetters.isEmpty()) {
            return curResolvedTxt;
        }

        SubstitutionHelper substitutionHelper = new SubstitutionHelper();

        for (LPVariableValueGetter varValueGetter : lpVarValueGetters) {
            // Keys carry the # prefix, so only #name occurrences are replaced.
            substitutionHelper.put("#" + varValueGetter.getName(), varValueGetter); // $NON-NLS-1$

        }
        curResolvedTxt = substitutionHelper.getSubstitutedText(curResolvedTxt);
        return curResolvedTxt;
    }

    /**
     * Translates the SQL for the connection's database type, prepares it and binds the variables
     * as input parameters. Returns the JDBCTemplate and the PreparedStatement, in that order; the
     * caller casts them back and owns the statement.
     */
    private Object[] prepareStatementAndBindVariables(Connection connection, String pSql,
            List<LPVariableValueGetter> lpVarValueGetters) throws SQLException {

        JDBCTemplate jdbcTemplate = JDBCTemplate.createJDBCTemplate(connection);
        OdiSQLTranslator odiQuery = new OdiSQLTranslator(pSql, jdbcTemplate.getSourceDatabaseType());

        PreparedStatement stmt = connection.prepareStatement(odiQuery.getJdbcSql());

        InputVariables variables = new InputVariables();

        for (LPVariableValueGetter varValueGetter : lpVarValueGetters) {
            variables.addVariable(varValueGetter);
        }

        odiQuery.bindInputVariables(jdbcTemplate, stmt, variables);

        return new Object[] { jdbcTemplate, stmt };
    }//prepareStatementAndBindVariables

    private void updateVariables(long stepId, List<VariableRefreshResult> refresh)
    {
        for (VariableRefreshResult vrr : refresh)
        {
            if (vrr.logValueFromPrevRun)
            {   // value comes from a previous run
                r.logVariableStepFromPrevRun(lpId, stepId, exPathId, runNo, vrr.varName);
            }
            else
            {   // new variable step
                String varValue = null;
                String varTxtValue = null;

                // T values go into the text argument, all other types into the value argument. The
                // variable must exist in lp, or this dereference fails.
                if (!LoadPlanInstance.Variable.DataType.T.equals(lp.getVariable(vrr.varName).dataType))
                {
                    varValue = vrr.value;
                }
                else
                {
                    varTxtValue = vrr.value;
                }
                r.logVariableStep(lpId, stepId, exPathId, runNo, vrr.varName, vrr.startDate, vrr.endDate, vrr.status, vrr.returnCode, 
                                  vrr.transformedText, vrr.message, varValue, varTxtValue);
            }
        }
    }

    /**
     * The sessNo constructor also marks the error as logged, because the session log row already
     * exists.
     */
    private static class StepInvocationError
    {
        LoadPlanInstance.Step step;            
        String errorCode;
        String errorText;
        long handlerForStepId;
        List<VariableRefreshResult> varRefreshResults;            
        Long sessNo;                // Optional; only when the scenario got to run partially and failed
        boolean logged = false;    // The error step / step-invocation header has already been logged.

        private StepInvocationError (LoadPlanInstance.Step step, 
                                     String errorCode, 
                                     String errorText, 
                                     long  handlerForStepId,
                                     List<VariableRefreshResult> varRefresh)
        {
            this.step = step;
            this.errorCode = errorCode;
            this.errorText = errorText;
            this.handlerForStepId = handlerForStepId;
            this.varRefreshResults = varRefresh; 
        }

        private StepInvocationError(LoadPlanInstance.Step step, 
                                    String errorCode, 
                                    String errorText, 
                                    long handlerForStepId,
                                    List<VariableRefreshResult> varRefresh,
                                    Long sessNo)
        {
            this(step,errorCode,errorText,handlerForStepId,varRefresh);
            this.sessNo = sessNo;
            this.logged = true;
        }

        private StepInvocationError(LoadPlanInstance.Step step, 
                                    String errorCode, 
                                    String errorText, 
                                    long handlerForStepId,
                                    List<VariableRefreshResult> varRefresh,
                                    boolean logged)
        {
            this(step,errorCode,errorText,handlerForStepId,varRefresh);
            this.logged = logged;
        }
    }

    /**
     * Returns the root status if handling these errors finished the plan, otherwise null. The loop
     * re-reads errors.size() on every pass, so errors that SelectNextRunnableScenarios appends are
     * handled in this same loop.
     */
    private RootStepStatus HandleInvocationErrors(List<StepInvocationError> errors, List<ExecutableStep> runnableSteps)
    {
        RootStepStatus returnStatus = null;
        // To prevent computing and queueing runnable steps multiple times.
        final HashMap<Long, Long> fdSteps = new LinkedHashMap<Long, Long>(); // stepId -> exPathId

        // fdSteps keeps only the last path each dependent step was queued for. A repeat on the
        // same path is skipped; a different path replaces the entry and queues the step again, so
        // errors alternating between paths A, B, A queue it three times.
        for (int i = 0; i < errors.size(); i++)
        {
            StepInvocationError error = errors.get(i);
            LoadPlanInstance.Step step = error.step;

            // The exPathId field is overwritten for each error. The logging calls,
            // ComputeFirstDependentStep and SelectNextRunnableScenarios below all read it, so it
            // must be set first.
            exPathId = error.handlerForStepId;
            // A step that has an exception step is logged as R because its handler still has to
            // run; otherwise the step ends in E.
            LoadPlanRun.Status statusToLog = step.exceptionStep == null ? LoadPlanRun.Status.E : LoadPlanRun.Status.R;
            LoadPlanRun.Status statusToAdvance = LoadPlanRun.Status.E;

            // An ignored error is both logged and advanced as D, so dependents proceed as on
            // success.
            if (shouldIgnoreError(statusToLog, step, error.errorCode))
            {
                statusToLog = LoadPlanRun.Status.D;
                statusToAdvance = LoadPlanRun.Status.D;
            }

            // For a scenario step, a set sessNo means only completion is written. An error already
            // marked logged without a sessNo writes nothing. Container steps are always logged.
            if (step.type == LoadPlanInstance.Step.Type.RS)
            {
                if (error.sessNo != null) // The log entry already exists, update the return code and message
                {
                    r.logScenStepCompleted(lpId, step.id, runNo, statusToLog, exPathId, error.sessNo.longValue());
                }
                else if(!error.logged) // No log entry, insert a new one for invocation error
                {
                    r.logScenStepInvocationError(lpId, step.id, runNo, statusToLog, exPathId, error.errorCode, error.errorText);
                }
            }
            else
            {
                r.logContainerStepCompleted(lpId, runNo, step.id, statusToLog, exPathId, error.errorCode, error.errorText);
            }
            // The in-memory status matches the log entry, so later lookups for this step and path
            // agree with it. Listeners are not told about R, since the step ends only after its
            // handler.
            currentRun.updateStatus(step.id, exPathId, statusToLog);

            // Notify listeners that this step is finished.
            if (!LoadPlanRun.Status.R.equals(statusToLog))
                 notifyStepEnd(step, exPathId, statusToLog);

            // Record the refreshed step variable values.
            if (step.stepVar != null && error.varRefreshResults != null)
            {
                for (VariableRefreshResult vrr : error.varRefreshResults)
                {
                    currentRun.addVarValue(step.id, exPathId, new LoadPlanRun.VarValue(vrr.varName, vrr.value, vrr.status));
                }
            }

            CFDSResult dependentStep = ComputeFirstDependentStep(step, statusToAdvance, error.errorCode, error.errorText);

            if (dependentStep != null)
            {
                if (dependentStep.rootStepStatus != null)
                {
                    // Only the first root status is kept; steps of the remaining errors are still
                    // logged. End times for those remaining errors are fixed only when some come
                    // after index i.
                    if(returnStatus == null)
                    {
                        // Fix the end time properly for the remaining runnable steps, when a root step computed early
                        if (i < errors.size() - 1)
                            loadPlanFinishComputedEarly(step, errors, i);
                        returnStatus = dependentStep.rootStepStatus;
                    }
                }
                else
                {
                    assert dependentStep.firstDependentStep != null;
                    final long fdStepId = dependentStep.firstDependentStep.id;
                    // exPathId is boxed so equals compares values with the stored Long, not
                    // references.
                    if ( (!fdSteps.containsKey(fdStepId)) || (!new Long(exPathId).equals(fdSteps.get(fdStepId))) )
                    {
                        // Override exist value.
                        fdSteps.put(fdStepId, exPathId);

                        final RootStepStatus rootStatus = SelectNextRunnableScenarios(dependentStep.firstDependentStep, runnableSteps, errors);
                        if ((rootStatus != null) && (returnStatus == null))
                        {
                            // Fix the end time properly for the remaining runnable steps, when a root step computed early
                            if (i < errors.size() - 1)
                                loadPlanFinishComputedEarly(step, errors, i);

                            returnStatus = rootStatus;
                        }
                    }
                }
            }
        }
        return returnStatus;
    }

    private String getVariableValue(LoadPlanInstance.Step step, LoadPlanInstance.Variable var)
    {
        LoadPlanRun.VarValue varValue = null;

        // This works on a local copy, so the exPathId field is left unchanged while climbing.
        long lExPathId = exPathId;

        // A value found at a step, even an empty one, stops the climb, so an explicit null hides
        // any value set further up.
        while (step != null)
        {    // find contextual value in steps up the hierarchy
            varValue = currentRun.getVarValue(step.id, lExPathId, var.name);
            if (varValue != null)
            {   // found run-time value
                if (varValue.value != null)
                {
                    return varValue.value; // number or date
                }
                else if (varValue.txtValue != null)
                {
                    return varValue.txtValue; // text
                }
                else
                {   // empty value
                    return null; 
                }
            }
            // climb up the hierarchy until you find the nearest variable value
            if (step.type == LoadPlanInstance.Step.Type.EX)
            {
                // An exception step continues at the step whose id is its path id. The climb then
                // goes on with path id -1.
                step = lp.getStep(lExPathId);
                lExPathId = -1L;
            }
            else
            {
                step = step.parent;
            }
        }
        // no run-time value found (in hier), use design-time value
        if (var.value != null)
        {   // use design-time literal number or date value
            // The design-time number or date value is checked before the text value.
            return var.value;
        }
        else if (var.txtValue != null)
        {   // use design-time literal text value
            return var.txtValue;
        }
        else
        {   // null design-time value
            return null;
        }
    }

    private boolean evaluateCondition(LoadPlanInstance.Step step, String value, LoadPlanInstance.Variable var)
    {
        assert step.type == LoadPlanInstance.Step.Type.CW;
        switch (var.dataType)
        {
        case A:
        case T:

            // Text is compared with String.compareTo, which is lexicographic: "10" is less than
            // "9" here. The N branch parses both sides, so there 10 is greater than 9.
            switch (step.varOperator)
            {
            case EQUALS:
                // A null runtime value equals only a null step value and differs from any non-null
                // one; every ordering operator returns false for it.
                return value == null ? step.varValue == null : value.equals(step.varValue);
            case DIFFERENT:
                return value == null ? step.varValue != null : !value.equals(step.varValue);
            case GREATER_THAN:
                return value == null ? false : value.compareTo(step.varValue) > 0;
            case GREATER_THAN_OR_EQUAL:
                return value == null ? false : value.compareTo(step.varValue) >= 0;
            case LESS_THAN:
                return value == null ? false : value.compareTo(step.varValue) < 0;
            case LESS_THAN_OR_EQUAL:
                return value == null ? false : value.compareTo(step.varValue) <= 0;
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            }

        // Number values are parsed as Long. "1.5", or a value beyond the long range, fails the
        // parse and raises a type mismatch instead of being compared.
        case N:

            Long valueL = null;
            Long stepValueL = null;

            if (value != null)
            {
                try
                {
                    valueL = new Long(value);
                }
                catch (NumberFormatException nfe)
                {
                    // The runtime value comes from this run, so the message includes the run
                    // number. The design-time step value at 381 is reported without it.
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARIABLE_TYPE_MISMATCH,
                            value,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId),
                            String.valueOf(runNo)
                            );
                }
            }
            if (step.varValue != null)
            {
                try
                {
                    stepValueL = new Long(step.varValue);
                }
                catch (NumberFormatException nfe)
                {
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARWHEN_TYPE_MISMATCH,
                            step.varValue,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId)
                            );
                }
            }

            switch (step.varOperator)
            {
            case EQUALS:
                return value == null ? step.varValue == null : valueL.compareTo(stepValueL) == 0;
            case DIFFERENT:
                return value == null ? step.varValue != null : valueL.compareTo(stepValueL) != 0;
            case GREATER_THAN:
                return value == null ? false : valueL.compareTo(stepValueL) > 0;
            case GREATER_THAN_OR_EQUAL:
                return value == null ? false : valueL.compareTo(stepValueL) >= 0;
            case LESS_THAN:
                return value == null ? false : valueL.compareTo(stepValueL) < 0;
            case LESS_THAN_OR_EQUAL:
                return value == null ? false : valueL.compareTo(stepValueL) <= 0;
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            }

        // Date values are parsed with this instance's mDateFormat. Either side failing to parse
        // raises the same two mismatch errors as for numbers.
        case D:

            Date valueD = null;
            Date stepValueD = null;

            if (value != null)
            {
                try
                {
                    valueD = mDateFormat.parse(value);
                }
                catch (ParseException pe)
                {
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARIABLE_TYPE_MISMATCH,
                            value,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId),
                            String.valueOf(runNo)
                            );
                }
            }
            if (step.varValue != null)
            {
                try
                {
                    stepValueD = mDateFormat.parse(step.varValue);
                }
                catch (ParseException pe)
                {
                    throw reportDataConsistencyException(
                            AgentExceptionKey.AGENT_LOADPLAN_INSTANCE_VARWHEN_TYPE_MISMATCH,
                            step.varValue,
                            var.name,
                            String.valueOf(step),
                            var.dataType.toString(),
                            String.valueOf(lpId)
                            );
                }
            }

            switch (step.varOperator)
            {
            case EQUALS:
                return value == null ? step.varValue == null : valueD.compareTo(stepValueD) == 0;
            case DIFFERENT:
                return value == null ? step.varValue != null : valueD.compareTo(stepValueD) != 0;
            case GREATER_THAN:
                return value == null ? false : valueD.compareTo(stepValueD) > 0;
            case GREATER_THAN_OR_EQUAL:
                return value == null ? false : valueD.compareTo(stepValueD) >= 0;
            case LESS_THAN:
                return value == null ? false : valueD.compareTo(stepValueD) < 0;
            case LESS_THAN_OR_EQUAL:
                return value == null ? false : valueD.compareTo(stepValueD) <= 0;
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            }
            break;
        }
        // Reached only when no case above returned for this data type and operator pair.
        AgentLogger.getLogger().log(Level.SEVERE, "Unknown datatype/operator combination: " + var.dataType + '/' + step.varOperator);
        throw new IllegalStateException();
    }

    private String encodeLPSummaryString(long stepId)
    {
        StringBuilder sb = new StringBuilder();
        // Example: lpId 5, runNo 2, stepId 7 and exPathId -1 give "5,2,7,-1". The path is the
        // current field value.
        sb.append(lpId).append(',').append(runNo).append(',').append(stepId).append(',').append(exPathId);
        return sb.toString();
    }

    private boolean canStartNewSessions(LoadPlanInstance.Step step)
    {
        // A stopped run blocks new sessions before any ancestor lookup is made.
        if (currentRun.isStopped())
        {
           return false;
        }

        // no new sessions below a timed-out ancestor or a parallel ancestor in error
        return findTimedOutAncestor(step) == null && findParallelStepInErrorAncestor(step) == null;
    }

    private VariableRefreshResult executeVariableStep(LoadPlanInstance.Step currentStep, String varName, String varValue, boolean refresh)
    {
        // Start and end times come from the repository through SQL, so they follow the repository
        // clock rather than the agent's.
        Timestamp startDate = r.executeCurrentDateSql();
        LoadPlanInstance.Variable variable = currentStep.loadPlan.getVariable(varName);
        // R is only an initial value; every branch below sets D or E.
        LoadPlanRun.Status status = LoadPlanRun.Status.R;
        int returnCode = 0;
        String message = null;
        String secondPassSqlTxt = null;
        String value = null;

        if (refresh)
        {
            // the variable needs to be evaluated
            // execution of a variable means executing its text then parse and apply result as variable value
             Connection c = null;
             PreparedStatement st = null;
             ResultSet rs = null;
             try
             {
                // prebind the substitutions
                List<LPVariableValueGetter> varValueGetters = getLPVariableValueGetters(currentStep);

                String finalSqlTxt = null;
                if (variable.txtSql != null)
                {
                   // Three passes: runtime text generation, substitution of load plan variables,
                   // then the language-specific execution text. Only the second pass is kept as
                   // transformedText, which is before variable values are substituted.
                   String firstPassSqlTxt = variable.txtSql;
                   LPInfo newLpInfo = new LPInfo(lpId, runNo, currentStep.id, exPathId);
                   // apply the transformation onto the text sql
                   secondPassSqlTxt = generator.generateLoadPlanVarRuntimeText(variable.logicalSchemaName, contextCodeForStep(currentStep), newLpInfo, firstPassSqlTxt);
                   // resolve the load plan variables
                   String resolvedSqlTxt = resolveVariables(secondPassSqlTxt, varValueGetters);
                   // apply the language specific transformation onto the resolved text
                   finalSqlTxt = generator.generateLoadPlanVarExecutionText(variable.logicalSchemaName, contextCodeForStep(currentStep), newLpInfo, resolvedSqlTxt);
                }
                // A variable without txtSql leaves finalSqlTxt null and fails with NO_SQL without
                // opening a connection.
                if (finalSqlTxt == null)
                {
                   status = LoadPlanRun.Status.E;
                   returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_SQL.getErrorCode();
                   message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_SQL.getLocalizedMessage(varName);
                }
                else 
                {                            
                    DataSource ds = odiRepUtil.getDataSource(odiInst, variable.logicalSchemaName, contextCodeForStep(currentStep));
                    if (ds != null)
                   {
                      c = ds.getConnection();
                      Object[] tmpl_stmt = prepareStatementAndBindVariables(c, finalSqlTxt, varValueGetters);
                      JDBCTemplate jdbcTemplate = (JDBCTemplate)tmpl_stmt[0];
                      st = (PreparedStatement)tmpl_stmt[1];
                      
                      rs = jdbcTemplate.executeQuery(st);
                      // Only the first column of the first row is read; other rows and columns are
                      // ignored. An empty result is an error.
                      if (rs.next())
                      {
                         int colIndex = 1;
                         Object obj = jdbcTemplate.getValue(rs, colIndex, rs.getMetaData().getColumnType(colIndex));
                         // wasNull reports on the last column read, so it must follow getValue. A
                         // SQL NULL yields a null value with status D.
                         if (rs.wasNull())
                          {
                             value = null;
                          }
                          else
                          {
                             value = processVarSQLResult(obj, rs.getMetaData().getColumnType(colIndex), variable.dataType);
                          }
                         status = LoadPlanRun.Status.D;
                      }
                      else
                      {
                         status = LoadPlanRun.Status.E;
                         returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_RESULT.getErrorCode();
                         message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_RESULT.getLocalizedMessage(varName);
                      }
                   }
                   else
                   {
                      status = LoadPlanRun.Status.E;
                      returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_CONNECTION.getErrorCode();
                      message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_NO_CONNECTION.getLocalizedMessage(varName, variable.logicalSchemaName, contextCodeForStep(currentStep));
                   }
                }
             }
             catch (SQLException e)
             {
                 AgentLogger.getLogger().log(Level.FINE, "an exception occured during sql variable execution", e);
                 status = LoadPlanRun.Status.E;
                 // This is the driver's vendor error code, not an AgentExceptionKey code.
                 returnCode = e.getErrorCode();
                 message = generateSQLExceptionMessage(e);
             }
             catch (Exception e)
             {
                // Any other failure, including runtime exceptions from text generation or binding,
                // becomes an error result instead of propagating.
                AgentLogger.getLogger().log(Level.FINE, "an exception occured during sql variable execution", e);
                status = LoadPlanRun.Status.E;
                returnCode = AgentExceptionKey.LOADPLAN_VAR_REFRESH_EXCEPTION.getErrorCode();
                message = AgentExceptionKey.LOADPLAN_VAR_REFRESH_EXCEPTION.getLocalizedMessage(varName, e.toString());
             }
             finally
             {
                // Resources close in reverse order of opening. A close failure is only logged at
                // FINER, so it never replaces the result computed above.
                if (rs != null)
                {
                   try
                   {
                      rs.close();
                   }
                   catch (SQLException e)
                   {
                      AgentLogger.getLogger().log(Level.FINER, "Cannot close result set", e);
                   }
                }

                if (st != null)
                {
                   try
                   {
                      st.close();
                   }
                   catch (SQLException e)
                   {
                      AgentLogger.getLogger().log(Level.FINER, "Cannot close statement", e);
                   }
                }

                if (c != null)
                {
                   try
                   {
                      c.close();
                   }
                   catch (SQLException e)
                   {
                      AgentLogger.getLogger().log(Level.FINER, "Cannot close connection", e);
                   }
                }
            }
        }
        else
        {   // refresh is false but the variable still needs to get its value
            // Without refresh, the passed value is taken as is, and a null is accepted with status
            // D.
            status = LoadPlanRun.Status.D;
            value = varValue;
        }

        Timestamp endDate = r.executeCurrentDateSql();
        // logValueFromPrevRun is never set here, so updateVariables always logs these results as
        // new variable steps.
        VariableRefreshResult result = new VariableRefreshResult();
        result.value = value;
        result.status = status;
        result.varName = varName;
        result.message = message;
        result.startDate = startDate;
        result.returnCode = returnCode;
        result.transformedText = secondPassSqlTxt;
        result.endDate = endDate;
        return result;
    }

    /**
     * Find an ancestor step (if any) that was ended due to timeout.
     *
     * @param step The step to start from.
     * @return A step ancestor, or null if none was timed out.
     */
    private LoadPlanInstance.Step findTimedOutAncestor(LoadPlanInstance.Step step) {
        // Only ancestors are checked, never the starting step. Each one is checked against the
        // current path id.
        while (step.parent != null) {
            step = step.parent;
            if (isTimedOut(step.id)) {
                return step;
            }
        }
        // After the loop, step is the topmost ancestor. If that root is an EX step, the current
        // step lies in an alternative path. The search then continues from lp.getStep(exPathId)
        // and checks its ancestors on the main path (-1), but not that step itself.
        if (step.type == LoadPlanInstance.Step.Type.EX) {
            step = lp.getStep(exPathId);
            while (step.parent != null) {
                step = step.parent;
                if (isTimedOut(step.id, -1)) {
                    return step;
                }
            }
        }
        return null;
    }

    /**
     * Whether a step was timed out for the current alternative path (if any).
     *
     * @param stepId The id of the step
     * @return <code>true</code> if it is tagged as timed out for the current alternative path.
     */
    private boolean isTimedOut(long stepId) {
        return isTimedOut(stepId, exPathId);
    }

    /**
     * Whether a step was timed out for a given alternative path.
     *
     * @param stepId The id of the step
     * @param exPathId The id of an alternative path
     * @return <code>true</code> if it is tagged as timed out for the given alternative path
     */
    private boolean isTimedOut(long stepId, long exPathId) {
        // Calling equals on the constant means a null return code yields false.
        return AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR.getStringErrorCode().equals(
                currentRun.getReturnCode(stepId, exPathId));
    }

    /**
     * Find an ancestor step as one that was not actually executed, because one of its parallel siblings was in error.
     *
     * @param step The step to start from.
     * @return A step ancestor, or null if none is tagged as such.
     */
    private LoadPlanInstance.Step findParallelStepInErrorAncestor(LoadPlanInstance.Step step) {
        while (step.parent != null) {
            step = step.parent;
            if (parallelStepError(step.id) != null) {
                return step;
            }
        }
        // This is the same two-stage walk as in findTimedOutAncestor: ancestors within the current
        // path first, then, for an EX root, the ancestors of lp.getStep(exPathId) on the main path
        // (-1).
        if (step.type == LoadPlanInstance.Step.Type.EX) {
            step = lp.getStep(exPathId);
            while (step.parent != null) {
                step = step.parent;
                if (parallelStepError(step.id, -1) != null) {
                    return step;
                }
            }
        }
        return null;
    }

    /**
     * Whether a step was in error due to a sibling step in error belonging to the parallel scope for the current
     * alternative path (if any).
     *
     * @param stepId The id of the step
     * @return The error message if any, or null if the step wasn't tagged as in error due to a sibling step in error
     *         belonging to the parallel scope for the current alternative path.
     */
    private String parallelStepError(long stepId) {
        return parallelStepError(stepId, exPathId);
    }

    /**
     * Whether a step was in error due to a sibling step in error belonging to the parallel scope for a given
     * alternative path.
     *
     * @param stepId The id of the step
     * @param exPathId The id of an alternative path
     * @return The error message if any, or null if the step wasn't tagged as in error due to a sibling step in error
     *         belonging to the parallel scope for the given alternative path.
     */
    private String parallelStepError(long stepId, long exPathId) {
        if (AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR.getStringErrorCode().equals(
                currentRun.getReturnCode(stepId, exPathId))) {
            String errorMessage = currentRun.getErrorMessage(stepId, exPathId);
            // This falls back to the generic localized message when no specific message was
            // stored.
            return errorMessage != null ? errorMessage : AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR
                    .getLocalizedMessage();
        } else {
            return null;
        }
    }

    /**
     * In case this LP instance is executing child steps of an LP trigger event step, tag that event step as timed out
     * with an appropriate return code/error message.
     */
    private void markTriggerStepTimeOut() {
        // don't mark trigger step in case it was already done
        if (checkTriggerStepDone()) {
            // This avoids overwriting a final D, E or M status of the event step.
            return;
        }
        // The step is logged with status R, the timeout return code and a message naming the
        // trigger step.
        r.logContainerStepCompleted(lpId, runNo, triggerStepId, LoadPlanRun.Status.R, exPathId,
                AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR.getStringErrorCode(),
                AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR.getLocalizedMessage(String.valueOf(lp.getStep(triggerStepId))));
    }

    /**
     * The set includes the trigger step itself. For an RS trigger step the result is an immutable
     * singleton, so callers must not modify it.
     */
    private Set<Long> collectDescendantsOfTriggerStep() {
        LoadPlanInstance.Step currentStep = lp.getStep(triggerStepId);
        if (currentStep.type == LoadPlanInstance.Step.Type.RS) {
            return Collections.<Long> singleton(triggerStepId);
        }
        Set<Long> set = new HashSet<Long>();
        collectDescendantsHelper(currentStep, set);
        return set;
    }

    private void collectDescendantsHelper(LoadPlanInstance.Step step, Set<Long> s) {
        s.add(step.id);
        // Children of RS steps are never traversed.
        if (step.type != LoadPlanInstance.Step.Type.RS) {
            if (step.children != null) {
                for (LoadPlanInstance.Step child : step.children) {
                    collectDescendantsHelper(child, s);
                }
            }
        }
    }

    /**
     * Check if the event step which triggered the execution of this load plan instance has already finished its
     * execution (status D, E or M).
     */
    private boolean checkTriggerStepDone() {
        LoadPlanRun.Status status = r.getStepStatus(lpId, runNo, triggerStepId, exPathId);
        // Status A is not counted as finished here, unlike in isCompleted.
        return status == LoadPlanRun.Status.D || status == LoadPlanRun.Status.E || status == LoadPlanRun.Status.M;
    }

    /**
     * Retrieve names of failed sub-step separated by comma(,).
     *
     * @param parent LoadPlanInstance.Step
     * @return list of sub-steps that went into error.
     */
    private String getListOfStepsInError(LoadPlanInstance.Step parent) {
        final StringBuilder result = new StringBuilder();
        boolean firstStep = true;
        // parent.children must not be null. Each failed child is rendered with toString and joined
        // by ", ". No failures gives an empty string.
        for (LoadPlanInstance.Step child : parent.children) {
            if (isCompletedWithError(child, exPathId)) {
                if (firstStep) {
                    result.append(child);
                    firstStep = false;
                } else {
                    result.append(", ").append(child);
                }
            }
        }
        return result.toString();
    }

    /**
     * Retrieve the context code applicable to a step.
     *
     * @param step
     * @return contextCode of the step, or overall context code of the load plan execution
     */
    private String contextCodeForStep(LoadPlanInstance.Step step) {
        // A null step context falls back to the context of the whole run.
        return step.contextCode != null ? step.contextCode : currentRun.contextCode;
    }

    /**
     * Compute the list of keywords to apply to a step.
     *
     * @param step
     * @return keywords of the step or of its closest ancestor that has some, or the keywords of the load plan
     */
    private String findKeywords(LoadPlanInstance.Step step) {
        long lExPathId = exPathId;
        while (step != null) {
            if (step.keywords != null) {
                return step.keywords;
            }
            // On an EX step the walk jumps to lp.getStep(exPathId). After that jump lExPathId
            // becomes -1, so a second EX step looks up id -1. Example: a step without keywords,
            // whose parent has none and whose root is EX, takes "K" if the step at exPathId holds
            // "K".
            if (step.type == LoadPlanInstance.Step.Type.EX) {
                step = lp.getStep(lExPathId);
                lExPathId = -1;
            } else {
                step = step.parent;
            }
        }
        return lp.keywords;
    }

    /**
     * Generate a message from a SQL Exception.<br>
     * The message will contain the list of all the SQL exceptions chained to the initial SQL Exception, followed by
     * its stack trace.
     *
     * @param e The initial SQL Exception
     * @return The message associated with this SQL exception
     */
    public static String generateSQLExceptionMessage(final SQLException e) {
        final StringBuilder builder = new StringBuilder();
        // Every exception in the getNextException chain adds "errorCode:SQLState:toString", with
        // no separator between entries. Only the first exception's stack trace follows.
        for (SQLException ee = e; ee != null; ee = ee.getNextException()) {
            builder.append(ee.getErrorCode()).append(':').append(
                    ee.getSQLState()).append(':').append(ee);
        }
        StringWriter str = new StringWriter();
        e.printStackTrace(new PrintWriter(str));
        builder.append('\n').append(str.toString());
        return builder.toString();
    }

    /**
     * Process result set from SQL and calculate correct type before applying value to a variable.
     *
     * @param rsValue Result set from SQL
     * @param rsColType type of column in result set
     * @param varDataType declared data type of the variable
     * @return processed result set
     */
    private String processVarSQLResult(final Object rsValue, final int rsColType, LoadPlanInstance.Variable.DataType varDataType)
            throws Exception {
        // On the non-date path rsValue must not be null, because toString is called on it
        // directly. DATE and TIMESTAMP values are cast to java.util.Date, which java.sql.Date and
        // java.sql.Timestamp extend.
        switch (rsColType) {
            case (Types.TIMESTAMP):
            case (Types.DATE):
                return mDateFormat.format((Date) rsValue);
            default:
                // Treats all other types as strings
                String strValue = rsValue.toString();
                if (LoadPlanInstance.Variable.DataType.N.equals(varDataType)) {
                    // Non-numeric text makes the BigDecimal constructor throw
                    // NumberFormatException. Rounding goes through double and Math.round, which
                    // rounds halves upward: "12.5" gives "13" and "-2.5" gives "-2". Values beyond
                    // the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE, and integers above
                    // 2^53 may not survive exactly.
                    BigDecimal value = new BigDecimal(strValue);
                    // Numeric values are rounded to the nearest whole number
                    return Long.toString(Math.round(value.doubleValue()));
                } else if (LoadPlanInstance.Variable.DataType.D.equals(varDataType)) {
                    // The parse-then-format round trip rewrites the value in the format's own
                    // output form.
                    Date date = mDateFormat.parse(strValue);
                    return mDateFormat.format(date);
                } else {
                    return strValue;
                }
        }
    }

    /**
     * Generate a message from a general Exception.<br>
     * The message will contain the localised message from the initial exception and the stack of the exception.
     *
     * @param e The initial exception
     * @return The message associated with this exception
     */
    public static String generateOdiExceptionMessage(Exception e) {
        final StringBuilder builder = new StringBuilder();
        // A null localized message is appended as "null".
        builder.append(e.getLocalizedMessage()).append(':');
        StringWriter str = new StringWriter();
        e.printStackTrace(new PrintWriter(str));
        builder.append('\n').append(str.toString());
        return builder.toString();
    }

    /**
     * If a load plan was being restarted, check whether a given step was already processed in a previous run and, if
     * so, create a log line for the current run with the proper 'A' status. Containers with no child are logged as
     * done.
     *
     * @param step
     * @param errorsOnly {@code true} to only create logs for already successful steps or for failed steps related to the alternative path
     *            to be advanced on error, {@code false} otherwise.
     * @return <code>true</code> iff a log line must still be inserted for this step during current run.
     */
    private boolean needsToRunWithLogging(LoadPlanInstance.Step step, boolean errorsOnly) {
        // steps of an alternative path always need to run
        if (exPathId >= 0) {
            // The restart bookkeeping below applies only to the main path.
            return true;
        }
        // Already-done detection runs only when there is a previous run and errorsOnly is true.
        // Otherwise the step falls through to the childless-container check.
        if (previousRun != null && errorsOnly) {
            if (createLogIfStepIsAlreadyDone(step, false)) {
                return false;
            }
        }
        // containers with no child need to be registered inside LP's logging tables
        if (step.type != LoadPlanInstance.Step.Type.RS && step.children.size() == 0) {
            LoadPlanRun.Status curStatus = currentRun.getStatus(step.id, exPathId);
            if (curStatus == null) {
                // mark the step as started and ended with a done status
                notifyStepStart(step, exPathId);
                // this step didn't have children, we have to create the entry ourselves:
                String executedSessKeywords = findKeywords(step);
                // The step is logged with status D and return code "0". exPathId is negative here
                // because alternative paths returned earlier.
                r
                        .logContainerStepAlreadyDone(lpId, runNo, step.id, LoadPlanRun.Status.D, "0", 0,
                                executedSessKeywords);
                currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
                notifyStepEnd(step, exPathId, LoadPlanRun.Status.D);
            } else {
                // there's already a status marker in place, update to make sure
                currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
            }
            // nothing more to do for this step: steps with no children are not eligible
            // for execution and can therefore be skipped
            return false;
        }
        return true;
    }

    /**
     * Checks whether the scenario step session executed for the step in previous LP run.
     *
     * @param step The step we check whether its scenario session was done in a previous LP run
     * @param prevStatus The status of the step in the previous LP run
     */
    private boolean isScenarioStepSessionAlreadyDone(LoadPlanInstance.Step step, LoadPlanRun.Status prevStatus) {
        // Only an RS step that failed in the previous run is checked. A missing session info, a
        // session number of 0 or less, or no session record all mean not done.
        if (step.type == LoadPlanInstance.Step.Type.RS && prevStatus == LoadPlanRun.Status.E) {
            LoadPlanRun.Step.SessionInfo sessInfo = previousRun.getSessionInfo(step.id, exPathId);
            if (sessInfo != null && sessInfo.sessNo > 0) {
                SnpSession session = odiRepUtil.getSession(sessInfo.sessNo);
                String sessStatus = session == null ? null : session.getSessStatus();
                return "D".equals(sessStatus) || "M".equals(sessStatus);
            }
        }
        return false;
    }

    /**
     * Create log information in the log tables for a step that was already completed in a previous run of the load
     * plan.
     *
     * @param step The step to process.
     * @return {@code true} if a log (i.e. at least one row in the log tables) was actually created. If {@code true} is
     *         returned, then any processing for the step in the parent should be bypassed: the step was handled and its
     *         execution should not be triggered again by the parent.
     * @param isDescendantOfAlreadyDoneContainer
     * @assertion The current step is not part of an alternative path
     * @assertion results of previous run have been set (otherwise, this method should not be called)
     */
    private boolean createLogIfStepIsAlreadyDone(LoadPlanInstance.Step step,
                                                 boolean isDescendantOfAlreadyDoneContainer) {
        // This is checked only when assertions are enabled. Callers must ensure exPathId is
        // negative (main path) and previousRun is set.
        assert exPathId < 0 && previousRun != null;
        LoadPlanRun.Status prevStatus = previousRun.getStatus(step.id, -1);
        // A step counts as done earlier if it ended D, M or A. An E status also counts while a
        // parent container is being marked already done. An RS step in E counts when its scenario
        // session itself ended D or M.
        if (prevStatus == LoadPlanRun.Status.D || prevStatus == LoadPlanRun.Status.M || prevStatus == LoadPlanRun.Status.A
                || (isDescendantOfAlreadyDoneContainer && prevStatus == LoadPlanRun.Status.E)
                || isScenarioStepSessionAlreadyDone(step, prevStatus) ) {
            LoadPlanRun.Status curStatus = currentRun.getStatus(step.id, -1);
            if (step.type == LoadPlanInstance.Step.Type.RS) {
                LoadPlanRun.Step.SessionInfo sessInfo = previousRun.getSessionInfo(step.id, exPathId);
                if (curStatus == null) {
                    //mark the step as started and ended with a status Already Done.
                    notifyStepStart(step, exPathId);
                    // simple step, need to log already done:
                    String executedSessKeywords = findKeywords(step);
                    // Without session info the step is logged through the container entry, so no
                    // row counts are recorded.
                    if (sessInfo == null) {
                        r.logContainerStepAlreadyDone(lpId, runNo, step.id, LoadPlanRun.Status.A, "0", 0,
                                executedSessKeywords);
                    } else {
                        r.logScenarioStepAlreadyDone(
                                lpId, runNo, step.id, sessInfo.sessNo, LoadPlanRun.Status.A, "0", 0, sessInfo.nbRow, sessInfo.nbIns,
                                sessInfo.nbUpd, sessInfo.nbDel, sessInfo.nbErr, executedSessKeywords);
                    }
                    currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                }
            } else {
                if (curStatus == null) {
                    //mark the step as started and ended with a status Already Done.
                    notifyStepStart(step, exPathId);
                    //mark all its children as done
                    for (LoadPlanInstance.Step child : step.children) {
                        // Children are passed true so that those that failed previously are also
                        // logged A. Their rows are written before the container's own row.
                        createLogIfStepIsAlreadyDone(child, true);
                    }
                    String executedSessKeywords = findKeywords(step);
                    r.logContainerStepAlreadyDone(lpId, runNo, step.id, LoadPlanRun.Status.A, "0", 0,
                                                  executedSessKeywords);
                    currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                }
            }
            // mark the step as Already-Done so that it is not executed again
            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.A);
            notifyStepEnd(step, exPathId, LoadPlanRun.Status.A);
            return true;
        }
        return false;
    }

    /**
     * Check whether a step has completed a run. A step has completed its run if its status is either D (for done),
     * A (for already done), M or E (for error).
     *
     * @param step The step.
     * @param exPathId
     * @return {@code true} if the step is done, {@code false} otherwise.
     */
    private boolean isCompleted(LoadPlanInstance.Step step, long exPathId) {
        // E counts as completed, so a completed step may still have failed. isCompletedWithError
        // tells the two apart.
        LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
        return status == LoadPlanRun.Status.D || status == LoadPlanRun.Status.A || status == LoadPlanRun.Status.M
               || isCompletedWithError(step, exPathId);
    }

    /**
     * Check whether a step has completed its run in error. A step has completed its run in error if its status is E.
     *
     * @param step
     *            The step.
     * @return {@code true} if the step has completed its run in error, {@code false} otherwise.
     */
    private boolean isCompletedWithError(LoadPlanInstance.Step step, long exPathId) {
        LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
        return status == LoadPlanRun.Status.E;
    }

    /**
     * Report a condition that should never happen during normal operations.
     *
     * @param key A message describing the problem
     * @param params The parameters of the message
     * @return The exception that was built.
     */
    private static RepositoryDataConsistencyException reportDataConsistencyException(AgentExceptionKey key,
                                                                                     String... params) {
        // The exception is returned rather than thrown, so callers can either throw it or turn it
        // into a step error, as addVarValue does.
        RepositoryDataConsistencyException ex = new RepositoryDataConsistencyException(key, params);
        AgentTracker.reportAgent(ex);
        return ex;
    }

    private void loadPlanFinishComputedEarly(LoadPlanInstance.Step step, List<StepInvocationError> errors,
            int startFrom) {
        // Trace the steps that are left unprocessed
        StringBuilder message = new StringBuilder();
        message.append("End of load plan execution detected when processing step \"").append(step);
        if (exPathId > 0) {
            message.append('(').append(exPathId).append(')');
        }
        message.append("\". Remaining steps to be processed: [");
        boolean first = true;
        // Only errors after startFrom are listed: with 4 errors and startFrom 1, entries 2 and 3
        // are printed. The path id and the handler id are each shown only when greater than 0.
        for (int i = startFrom + 1; i < errors.size(); ++i) {
            if (first) {
                first = false;
            } else {
                message.append(", ");
            }
            StepInvocationError siv = errors.get(i);
            message.append("step: ").append(siv.step);
            if (siv.handlerForStepId > 0) {
                message.append('(').append(siv.handlerForStepId).append(')');
            }
        }
        message.append("]");
        AgentLogger.getLogger().log(Level.FINE, message.toString());
    }

    /**
     * Re-close and re-open the connection after some unexpected exception was caught.
     *
     * @param op The type of operation being done before the error.
     * @param pOdiInstance The ODI Instance object
     * @param pSessInfo The ISessionInformation object for this agent
     * @param pAgentName The name of the agent executing the LP instance
     * @param lpId The id of the LP instance being executed
     * @param lpSummary The summary of the LP instance being executed
     * @param keywords The keyword for the step
     * @param pMasterRepoDown A flag indicating if master rep was detected down.
     * @param pWorkRepoDown A flag indicating if work rep was detected down.
     * @param pRepUtil The RepositoryUtil object to operate on
     */
    private static void renewConnections(LoadPlanOperation op, OdiInstance pOdiInstance,
                                         ISessionInformation pSessInfo, String pAgentName, Long lpId,
                                         String lpSummary, String keywords, boolean pMasterRepoDown,
                                         boolean pWorkRepoDown, RepositoryUtil pRepUtil) {
        // Rolling back first releases locks held through the old connection. A failure here is
        // ignored so that new connections are still acquired.
        try {
            pRepUtil.releaseLockByRollback();
        } catch (Exception e) {
            // if rollback failed, hard to do something about it
        }
        try {
            pRepUtil.acquireAutoCommitConnections();
            // instrumentation: simulate a stale load plan when requested by the keywords
            if (isInstrumentationEnabled()) {
                // retrieve the keywords from the repository when none were given
                if (keywords == null) {
                    // Keywords come from the instance id when it is positive, else from the
                    // instance id parsed out of lpSummary. With neither available, keywords stay
                    // null and nothing is simulated.
                    if (lpId != null && lpId > 0) {
                        keywords = RepositoryUtil.getLPInstKeywords(pRepUtil.getConnection(), lpId);
                    } else if (lpSummary != null) {
                        LPInfo lpInfo = null;
                        try {
                            lpInfo = new LPInfo(lpSummary);
                        } catch (IllegalArgumentException iae) {
                            // This is also caught by the catch below, so a malformed summary ends
                            // in the same cleanup path as a failed connection.
                            throw reportDataConsistencyException(AgentExceptionKey.AGENT_LOADPLAN_BAD_LPINFO,
                                                                 lpSummary,
                                                                 lpSummary);
                        }
                        keywords = RepositoryUtil.getLPInstKeywords(pRepUtil.getConnection(), lpInfo.lpInstId);
                    }
                }
                if (keywords != null) {
                    if (keywords.contains("INSTR_FOR_CONTINUE_LP")) {
                        pSessInfo.workRepositoryWentDown(
                                pOdiInstance.getConfig().getWorkRepositoryDbInfo().getWorkName(), pAgentName, true);
                        // This exception is thrown inside the try on purpose: the catch below
                        // handles it like a connection failure, after the work repository has
                        // already been reported down here.
                        throw new OdiRuntimeException("Creating a stale load plan by instrumentation");
                    }
                }
            }
        } catch (Exception e) {
            AgentLogger.log(Level.SEVERE, "Unable to retrieve new good connection", e);
            // Each flag reports its repository as down before the load plan instance is stopped.
            if (pWorkRepoDown) {
                pSessInfo.workRepositoryWentDown(
                        pOdiInstance.getConfig().getWorkRepositoryDbInfo().getWorkName(), pAgentName, true);
            }
            if (pMasterRepoDown) {
                pSessInfo.masterRepositoryWentDown(
                        pOdiInstance.getConfig().getWorkRepositoryDbInfo().getWorkName(), pAgentName, true);
            }
            // no connection could be opened: stop this load plan instance as a failure
            cleanupAndThrow(op, pAgentName, e, pRepUtil, lpId, lpSummary);
        }
    }

    /**
     * Process all the variables associated to a step. Return {@code false} if no processing should be done past this
     * step because the execution should end.
     *
     * @param step The step which variable should be processed
     * @param errors The list of errors for this step
     * @param variableUpdates The list of updates the variable went through. Might include those that failed in case an
     *            error is detected while processing the next variable.
     * @return <code>true</code> if the variables were successfully refreshed, <code>false</code> otherwise (LP should
     *         stop execution).
     */
    private boolean refreshVariables(
            LoadPlanInstance.Step step,
            List<StepInvocationError> errors,
            List<VariableRefreshResult> variableUpdates) {
        boolean refreshVarSuccess = true;
        // A step without variables always succeeds.
        if (step.stepVar == null) {
            return refreshVarSuccess;
        }

        // Process each defined variable in sequence
        for (LoadPlanInstance.StepVar stepVar : step.stepVar) {
            // if the variable was already refreshed in the previous run, simply restore
            // the value from the previous run so that we don't refresh it again
            if (previousRun != null) {
                LoadPlanRun.VarValue varValueFromPreviousRun = previousRun.getVarValue(step.id, exPathId, stepVar.name);
                // if the value was set in a previous run, then add it to the current run
                // and signal that logging must be done
                if (varValueFromPreviousRun != null && varValueFromPreviousRun.status == LoadPlanRun.Status.D) {
                    VariableRefreshResult refreshResult = new VariableRefreshResult();
                    refreshResult.varName = stepVar.name;
                    refreshResult.logValueFromPrevRun = true;
                    refreshResult.value = varValueFromPreviousRun.value != null ? varValueFromPreviousRun.value
                            : varValueFromPreviousRun.txtValue;
                    refreshResult.status = LoadPlanRun.Status.D;
                    variableUpdates.add(refreshResult);
                    addVarValue(step, varValueFromPreviousRun, errors, variableUpdates);
                    continue;
                }
            }
            // A variable that already holds a value in the current run is skipped without a
            // refresh.
            LoadPlanRun.VarValue varValue = currentRun.getVarValue(step.id, exPathId, stepVar.name);
            if (varValue == null) {
                // pick old value first
                String value = stepVar.value;
                // use the text value instead when there is one
                if (stepVar.txtValue != null && stepVar.txtValue.length() > 0) {
                    value = stepVar.txtValue;
                }
                VariableRefreshResult refresh = executeVariableStep(step, stepVar.name, value, stepVar.refresh);
                LoadPlanRun.VarValue runVarValue = new LoadPlanRun.VarValue(refresh.varName, refresh.value, refresh.status);
                variableUpdates.add(refresh);
                // A recording failure returns before the refresh status is inspected, so only the
                // consistency error is reported for that variable.
                if (!addVarValue(step, runVarValue, errors, variableUpdates)) {
                    // the error has been recorded in the errors list
                    refreshVarSuccess = false;
                    return refreshVarSuccess;
                }
                if (runVarValue.status == LoadPlanRun.Status.E) {
                    String code = AgentExceptionKey.LOADPLAN_STEP_VAR_REFRESH_ERROR.getStringErrorCode();
                    String text = AgentExceptionKey.LOADPLAN_STEP_VAR_REFRESH_ERROR.getLocalizedMessage(refresh.varName,
                            refresh.transformedText, refresh.message);
                    // variableUpdates is the caller's own list and already holds the failed
                    // refresh. Later variables are not processed.
                    errors.add(new StepInvocationError(step, code, text, exPathId, variableUpdates));
                    // Stop the variable refresh on the first error
                    refreshVarSuccess = false;
                    return refreshVarSuccess;
                }
            }
        }
        return refreshVarSuccess;
    }

    private boolean addVarValue(LoadPlanInstance.Step step, LoadPlanRun.VarValue runVarValue,
            List<StepInvocationError> errors, List<VariableRefreshResult> variableUpdates) {
        // On failure this returns false and appends one error built from the consistency
        // exception, which is also reported to the agent tracker.
        if (!currentRun.addVarValue(step.id, exPathId, runVarValue)) {
            // the variable value could not be recorded for the step: its logging
            // entry has not been created
            RepositoryDataConsistencyException e = reportDataConsistencyException(
                    AgentExceptionKey.AGENT_LOADPLAN_VARIABLE_STEP_NOT_LOGGED,
                    String.valueOf(step), runVarValue.name, String.valueOf(lpId), String.valueOf(runNo));
            String code = e.getStringOdiErrorCode();
            String text = e.getLocalizedMessage();
            errors.add(new StepInvocationError(step, code, text, exPathId, variableUpdates));
            return false;
        }
        return true;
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

    /**
     * check that the current user may restart a load plan run and may view the execution context.
     * On success, security checks are disabled for the current authentication.
     *
     * @param pLpId
     * @param executionContext
     * @param odiInst
     * @param pMasterConn
     * @param pWorkConn
     * @param pSecurityToken
     * @throws OdiAgentException
     */
    private static void checkUserIsAuthorizedToRestartLP(Long pLpId, String executionContext, OdiInstance odiInst,
                                DwgConnectConnection pMasterConn, DwgConnectConnection pWorkConn, DwgSecurityManager pSecurityToken) {
        // Any OdiAgentException thrown inside is rethrown unchanged so it is not rewrapped as an
        // unknown error by the last catch.
        try {
            // Check with Security Manager
            Authentication auth = odiInst.getSecurityManager().getCurrentAuthentication();
            // Spring's Assert throws IllegalArgumentException here, which the generic catch below
            // reports as an unknown error rather than a privilege failure.
            Assert.notNull(auth, "No Authentication is bound to the current thread");
            String odiUserName = auth.getUserName();
            String workRepName = odiInst.getWorkRepository().getName();

            // Restart is checked at class level on the run type, with no object id, so a grant
            // applies to every run rather than to this load plan run.
            SnpMethod method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "restart", SnpLpiRun.class.getName(),
                    null, null);
            // A null method counts as allowed; only a method found and explicitly not authorized
            // denies the restart.
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_NO_RESTART_PRIV, "" + pLpId, odiUserName);
            }

            SnpContext context = null;
            try {
                // A context the user cannot see raises SecurityAccessException, which maps to the
                // same not-viewable key as the consult check below, so callers get one error for
                // both cases.
                context = SnpContext.getContextByCodeSecure(executionContext, pWorkConn, pMasterConn, pSecurityToken);
            } catch (SnpsInexistantContextException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_FOUND,
                        new String[]{"" + pLpId, executionContext, workRepName});
            } catch (SecurityAccessException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_VIEWABLE, new String[]{"" + pLpId,
                        odiUserName, executionContext});
            }

            // Unlike the restart check, consult is evaluated on the specific context instance,
            // using its global id and identifiers.
            method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "consult", SnpContext.class.getName(), context
                    .getGlobalId(), context.getObjectIdentfiers());
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_VIEWABLE, "" + pLpId, odiUserName,
                        executionContext);
            }
        } catch (SQLException e) {
            // A SQLException from any lookup is reported under the SQL key with the cause
            // attached, separately from unknown errors.
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_SQL_EXCEPTION, e, "" + pLpId);
        } catch (OdiAgentException e) {
            // rethrow internal agent exception
            throw e;
        } catch (Exception e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_RESTART_UNKNOWN_ERROR, e, "" + pLpId);
        }

        // All checks were successful; the following operations run without user security checks.
        ((InternalAuthentication) odiInst.getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true);

    }

    /**
     * check that the current user may execute the named load plan and may view the execution context.
     * On success, security checks are disabled for the current authentication.
     *
     * @param pLoadPlanName
     * @param executionContext
     * @param odiInst
     * @param pMasterConn
     * @param pWorkConn
     * @param pSecurityToken
     * @throws OdiAgentException
     */
    private static void checkUserIsAuthorizedToStartLP(String pLoadPlanName, String executionContext, OdiInstance odiInst,
                                DwgConnectConnection pMasterConn, DwgConnectConnection pWorkConn, DwgSecurityManager pSecurityToken) {
        try {
            // Check with Security Manager
            Authentication auth = odiInst.getSecurityManager().getCurrentAuthentication();
            Assert.notNull(auth, "No Authentication is bound to the current thread");
            String odiUserName = auth.getUserName();
            String workRepName = odiInst.getWorkRepository().getName();

            SnpLoadPlan lp = null;
            try {
                lp = SnpLoadPlan.getLoadplanByName(pLoadPlanName, pWorkConn, pMasterConn, pSecurityToken);
                // The log attribute is set as soon as the plan is found, before the execute
                // privilege is checked, so a denied start is still logged with the plan's id.
                OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.EntityGuid, lp.getGlobalIdToDisplay());
            } catch (SnpsInexistantObjectException e) {
                throw new OdiAgentException(AgentExceptionKey.AGENT_LOADPLAN_INVOCATION_START_NO_LOADPLAN,
                        new String[]{pLoadPlanName, workRepName});
            }

            // Execute is checked on this particular load plan, not at class level, so the lookup
            // above must succeed first.
            SnpMethod method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "execute", SnpLoadPlan.class.getName(), lp
                    .getGlobalId(), lp.getObjectIdentfiers());
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_NO_EXECUTE_PRIV, pLoadPlanName, odiUserName);
            }

            SnpContext context = null;
            try {
                context = SnpContext.getContextByCodeSecure(executionContext, pWorkConn, pMasterConn, pSecurityToken);
            } catch (SnpsInexistantContextException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_CONTEXT_NOT_FOUND, new String[]{pLoadPlanName,
                        executionContext, workRepName});
            } catch (SecurityAccessException e) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_CONTEXT_NOT_VIEWABLE, new String[]{pLoadPlanName,
                        odiUserName, executionContext});
            }

            method = pSecurityToken.getMethodByObject(pWorkConn, pMasterConn, "consult", SnpContext.class.getName(), context
                    .getGlobalId(), context.getObjectIdentfiers());
            if (method != null && !method.isAuthorized()) {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_CONTEXT_NOT_VIEWABLE, new String[]{pLoadPlanName,
                        odiUserName, executionContext});
            }

        } catch (SQLException e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_SQL_EXCEPTION, e, pLoadPlanName);
        } catch (OdiAgentException e) {
            // rethrow internal agent exception
            throw e;
        } catch (Exception e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_START_UNKNOWN_ERROR, e, pLoadPlanName);
        }

        // All checks were successful; the following operations run without user security checks.
        ((InternalAuthentication) odiInst.getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true);
    }

    /**
     * check to see if user can stop this LP based on owner or if user can stop LP task overall.
     * <p/>
     * (note that the if user is stopping the task, then we have to confirm that
     * they can stop the session)
     *
     * @param lpId
     * @param runNo
     * @param pOwnerOfLPRun
     * @param pStopType
     * @param pAgentName
     * @param pSecurityManager
     * @param pSecurityToken
     * @throws OdiAgentException
     */
    private static void checkIfUserIsAuthorizedToStopLP(Long lpId, Long runNo, String pOwnerOfLPRun, StopType pStopType,
                                                        String pAgentName, oracle.odi.core.security.SecurityManager pSecurityManager,
                                                        DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository,
                                                        DwgSecurityManager pSecurityToken) {

        // First check if user is supervisor or owner of the run, if so,
        // run under authority of agent
        Authentication authToken = pSecurityManager.getCurrentAuthentication();
        // Supervisors and the run's owner skip all privilege checks; the owner match is an exact,
        // case-sensitive comparison with pOwnerOfLPRun. A null authentication does not
        // short-circuit and goes through the privilege checks.
        if ((authToken != null) && (authToken.isSupervisor() || authToken.getUserName().equals(pOwnerOfLPRun))) {
            ((InternalAuthentication) pSecurityManager.getCurrentAuthentication()).setSecurityCheckDisabled(true);
            // Security checks are disabled before returning, the same as after the full checks at
            // the end.
            return;
        }

        // Check with Security Manager that user has the stop privilege for the stop type
        try {
            String objectName = SnpLpiRun.class.getName();
            // The privilege name depends on the stop type, so each kind of stop needs its own
            // grant.
            String methodName = InternalAgentUtils.getMethodName(pStopType);
            SnpMethod method = pSecurityToken.getMethodByObject(pWorkRepository, pMasterRepository, methodName,
                    objectName, null, null);
            // A missing method record is treated as authorized, as in the start and restart
            // checks.
            if ((method == null) || method.isAuthorized()) {
                // all good, run as agent
            } else {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_NO_STOP_LP_PRIV, new String[]{
                        "" + lpId,
                        "" + runNo,
                        pAgentName,
                        authToken.getUserName()});
            }

            // Next check that user has privilege to stop a session, depending on the stop type
            boolean authorizedToStopSess = InternalAgentUtils.isAuthorizedToStopSession(pStopType, pMasterRepository, pWorkRepository, pSecurityToken);
            // Stopping the plan also stops its sessions, so the session stop privilege for the
            // same stop type is required as well.
            if (authorizedToStopSess) {
                // all good, run as agent
            } else {
                throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_NO_STOP_SESS_PRIV, new String[]{
                        "" + lpId,
                        "" + runNo,
                        pAgentName,
                        authToken.getUserName()});
            }
        } catch (SQLException e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_SQL_EXCEPTION, e,
                    "" + lpId,
                    "" + runNo,
                    pAgentName,
                    authToken.getUserName());
        } catch (OdiAgentException e) {
            // just rethrow if an agent exception
            throw e;
        } catch (Exception e) {
            throw new OdiAgentException(AgentExceptionKey.LOADPLAN_INVOCATION_STOP_UNKNOWN_EXCEPTION, e,
                    "" + lpId,
                    "" + runNo,
                    pAgentName,
                    authToken.getUserName());
        }

        // All checks were successful; the following operations run without user security checks.
        ((InternalAuthentication) pSecurityManager.getCurrentAuthentication()).setSecurityCheckDisabled(true);

    }

    /**
     * This method never returns normally; every path ends in a throw. Caches for the plan are
     * cleared first, and the lock is released only after the error has been reported and logged.
     */
    private static void cleanupAndThrow(LoadPlanOperation op, String pAgentName, Throwable e, RepositoryUtil r, Long lpId, String loadPlanSummary) {

        // 0. clear caches
        r.clearLPCaches(lpId, loadPlanSummary);

        // 1. agent exception
        OdiAgentException ex = null;
        // Agent exceptions keep their original key. Anything else becomes a fatal operation error
        // carrying the operation name, the agent name and the cause's message.
        if (e instanceof OdiAgentException) {
            // if there was an agent problem we just rethrow
            ex = (OdiAgentException) e;
        } else {
            //if not an agent problem, then it must be unexpected
            ex = new OdiAgentException(AgentExceptionKey.LOADPLAN_OPERATION_FATAL_ERROR, e, op.name(), pAgentName, e.getMessage());
        }

        // 2. log
        AgentTracker.reportAgent(ex);
        AgentLogger.logLeafStackTrace(ex);
        // The lock is released by rollback, so repository changes not yet committed in this
        // transaction do not survive the failure.
        r.releaseLockByRollback();

        // 3. throw
        throw ex;
    }

}
