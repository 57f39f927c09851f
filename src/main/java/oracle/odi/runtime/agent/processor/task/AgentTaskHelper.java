/*
 * Wraps one AgentTask and does the repository work around its session: before execution it creates
 * or updates the session's debug row, and after execution it runs a fixed list of post-session
 * steps. The session blueprint is looked up once and cached in a field, and the scenario and CEC
 * checks read that cache. After execution, the steps run in this order: scenario report, ESS
 * status update, load plan advance, and finally a request to the queued-sessions executor to
 * dequeue and run the next session. Each step decides in its shouldRun whether it applies, and a
 * step that throws is logged without stopping the later ones.
 */
package oracle.odi.runtime.agent.processor.task;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpSessionDbg;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.runtime.agent.execution.SessionBlueprintManager;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.AbstractAgentTaskRunnable;
import oracle.odi.runtime.agent.processor.IAgentTaskRunnable;
import oracle.odi.runtime.agent.processor.impl.LoadPlanUtils;
import oracle.odi.runtime.agent.processor.impl.QueuedSessionsExecutor;
import oracle.odi.runtime.agent.processor.impl.StartScenRequestProcessor;
import oracle.odi.runtime.agent.processor.impl.esscallback.EssCallback;

/**
 * Wrapper class embedding all the correlated code required to execute a AgentTask
 * @see AgentTask
 */
public class AgentTaskHelper {
    /**
     * Set once by the constructor and never null, so the getters below use it without checking.
     */
    private AgentTask mTask;
    /**
     * Cached blueprint; it stays null while every lookup fails, so the next getCachedSb call tries
     * again.
     */
    private SnpSb mSb;
    /**
     * May be null, in which case the dequeue step's shouldRun returns false and no dequeue job is
     * submitted.
     */
    private QueuedSessionsExecutor mQueuedSessionsExecutor;
    
    /**
     * Class used to pass all the required data to handle the AgentTask post execution 
     */
    public static class EndOfSessionData {
        public int sessionReturnCode;
        public Exception exception;

        public boolean sessionExecuted = false;
        public boolean sessionQueued = false;

        public EndOfSessionData (int pReturnCode, Exception pException, boolean pSessionExecuted, boolean pSessionQueued) {
            this.sessionReturnCode = pReturnCode;
            this.exception = pException;
            this.sessionExecuted = pSessionExecuted;
            this.sessionQueued = pSessionQueued;
        }
    }
    
    /**
     * Rejects a null task right away with a NullPointerException; a null executor is accepted.
     */
    AgentTaskHelper(AgentTask pTask, QueuedSessionsExecutor pQueuedSessionsExecutor) {
        if (pTask == null) {
            throw new NullPointerException();
        }
        this.mTask = pTask;
        mQueuedSessionsExecutor = pQueuedSessionsExecutor;
    }

    private AgentTask getAgentTask() {
        return this.mTask;
    }

    /**
     * @return The session that must be executed by the current agent task
     */
    private SnpSession getSession() {
        // May be null; getAgentName handles that case, but getCachedSb throws on a null session.
        return getAgentTask().getSessTotreat();
    }
    
    /**
     * @return The agent name that will execute the session of current AgentTask
     */
    private String getAgentName() {
        if (getSession() == null) {
            return null;
        } else {
            return getSession().getAgentName();
        }
    }

    /**
     * Use an in-memory sb cache to retrieve the SB corresponding to the session
     */
    public SnpSb getCachedSb(final SnpSession session) {
        // The null check throws rather than returning null, so isScenarioSession and
        // isCecEnabledSession propagate it when the task has no session.
        if (session == null) {
            throw new RuntimeException("The parameter value for SnpSession must not be null.");
        }
        // Once a blueprint is stored, later calls return it without comparing the session
        // argument, so the cache only holds for this helper's own session.
        if (mSb == null) { // lazy init
            try {
                DwgObjectTemplate template = new DwgObjectTemplate(mTask.getOdiInstance());
                template.setUseAutoCommit(true);

                mSb = (SnpSb)template.execute(new IWorkRepositoryDwgObjectCallback() {
                        @Override
                            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) 
                            throws SQLWorkReposException, SQLMasterReposException {
                            try {
                                // The lookup is keyed by the session's blueprint number; any
                                // failure is wrapped in OdiRuntimeException and reaches the outer
                                // catch, which leaves mSb null.
                                SnpSb sb = SessionBlueprintManager.getInstance().getSB ( 
                                                                                        session.getSbNo(),
                                                                                        pWorkRepository,
                                                                                        pMasterRepository,
                                                                                        pSecurityToken);
                                return sb;

                            } catch (Exception e) {
                                throw new OdiRuntimeException(e);
                            }
                        }
                    });
            } catch (Exception ex) {
                // The failure is logged at WARNING and swallowed, so the method returns null and
                // callers treat the session as having no blueprint.
                AgentLogger.log(Level.WARNING, "Failed to get session blueprint (" + session.getSbNo() + ") for session id: " + session.getSessNo(), ex);
            }
        }    
        
        return mSb;
    }

    public boolean isScenarioSession() {
        SnpSession sess = getSession();
        SnpSb sb= getCachedSb(sess);
        String scenName = sb == null ? null : sb.getScenName();
        // The name is trimmed first, so a name of only spaces counts as no scenario: "  " trims to
        // length 0 and gives false.
        return scenName == null ? false : scenName.trim().length()>0;
    }    

    public boolean isCecEnabledSession() {
        SnpSession sess = getSession();
        SnpSb sb= getCachedSb(sess);
        // With no blueprint the limit is taken as 0, so a failed lookup reads as not CEC-enabled;
        // a limit of 3 gives true, and 0 or below gives false.
        long maxCecSess = (sb == null) ? 0 : sb.getMaxCecSess().getLongValue();
        return maxCecSess > 0 ;
    }

    public boolean isRestartSession() {
        AgentTask agentTask = getAgentTask();
        // Only ISessAgentTask tasks can be restarts; any other task type reports false.
        return agentTask instanceof ISessAgentTask ? ((ISessAgentTask)agentTask).isRestart() : false;
    }
    
    /**
     * This method should be called before launching the AgentTask
     */
    public void onPreExecuteAgentTask(final DwgSecurityManager pSecurityToken, final DwgConnectConnection pMasterRepository, final DwgConnectConnection pWorkRepository) throws Exception {
        // The debugger setup is the only pre-execution step; its exceptions propagate to the
        // caller.
        setupDebugger(pSecurityToken, pMasterRepository, pWorkRepository);
    }

    private void setupDebugger(final DwgSecurityManager pSecurityToken, final DwgConnectConnection pMasterRepository, final DwgConnectConnection pWorkRepository) throws Exception {
        AgentTask agentTask = getAgentTask();
        IAgentDebugService debugSvc = agentTask.getDebuggableService();
        // With no debug service, or a disabled one, nothing is written and the session's
        // debuggable flag is left as it was.
        if (debugSvc != null && debugSvc.isEnabled() ) {
            SnpSession session = agentTask.getSessTotreat();
            // The in-memory flag is set before the repository lookup, so it follows the task even
            // if the later insert or update throws.
            session.setDebuggable(agentTask.isDebuggable());
            SnpSessionDbg dbgEntry = null;
            try {
                // Looks up the debug row by SESS_NO; a missing row raises
                // SnpsInexistantObjectException, which is caught below and leaves dbgEntry null,
                // so the insert branch runs.
                dbgEntry = (SnpSessionDbg)SnpSessionDbg.getObjectByIdent(
                                                                         new SnpsParam[] { new SnpsParam(session.getSessNo(), Types.NUMERIC, "SESS_NO") },
                                                                         pWorkRepository,
                                                                         pMasterRepository,
                                                                         pSecurityToken);
            } catch (SnpsInexistantObjectException ex) {
                // no debug entry yet for this session; one is created below
            }

            // Flags are stored as the strings "1" and "0": for example, debugDescendants true and
            // breakOnError false store "1" and "0".
            if (dbgEntry == null) {
                dbgEntry = new SnpSessionDbg(pSecurityToken);
                dbgEntry.setRepositoryConnection(pWorkRepository);
                dbgEntry.setSecurityConnection(pMasterRepository);
                dbgEntry.setSessNo(session.getSessNo());
                dbgEntry.setDbgDescendants(agentTask.isDebugDescendants() ? Integer.toString(1) : Integer.toString(0));
                dbgEntry.setSuspendFirstStep(agentTask.isSuspendFirstStep() ? Integer.toString(1) : Integer.toString(0));
                dbgEntry.setBreakOnError(agentTask.isBreakOnError() ? Integer.toString(1) : Integer.toString(0));
                // The new row is written with the work and master repository connections that were
                // set on it above.
                dbgEntry.insert();
            } else {
                // The existing row gets new connections before update; as on the insert path,
                // all debug flags are rewritten here.
                dbgEntry.setRepositoryConnection(pWorkRepository);
                dbgEntry.setSecurityConnection(pMasterRepository);
                dbgEntry.setDbgDescendants(agentTask.isDebugDescendants() ? Integer.toString(1) : Integer.toString(0));
                dbgEntry.setSuspendFirstStep(agentTask.isSuspendFirstStep() ? Integer.toString(1) : Integer.toString(0));
                dbgEntry.setBreakOnError(agentTask.isBreakOnError() ? Integer.toString(1) : Integer.toString(0));
                // Only the three debug flags and the connections change; the session number of the
                // existing row is kept.
                dbgEntry.update();
            }
        }
    }

    /**
     * This method should be invoked upon completing the AgentTask
     * It handles all the required actions post session execution: create the report, send an ESS callback (if required), etc
     * @param pSessionExecuted
     */
    public void onPostExecuteAgentTask(final boolean pSessionExecuted) {
        // execute all post execute agent task runnables
        ArrayList<IAgentTaskRunnable> taskRunnables = getPostExecuteAgentTaskRunnables(); 
        // add submit and run session job
        taskRunnables.add(getSubmitDequeueAndRunSessionJobRunnable());
        // The dequeue step is added after the three post-execution steps, so the next queued
        // session is requested only after the report, ESS update and load plan advance have been
        // tried.
        executeAgentTaskRunnables(pSessionExecuted, taskRunnables);
    }

    /**
     * Run all the requested operations after a queued session is completed
     */
    public void onPostQueuedAgentTask() {
        // Only the dequeue step runs here, with pSessionExecuted false; its shouldRun does not
        // look at that flag.
        executeAgentTaskRunnables(false, Arrays.asList(getSubmitDequeueAndRunSessionJobRunnable()));
    }
    
    private void executeAgentTaskRunnables(boolean pSessionExecuted,
                                           List<IAgentTaskRunnable> taskRunnables) {
        // Null entries are skipped. Any Throwable, including an Error, is logged with the session
        // id, agent name and step name, and the loop moves on to the next step.
        for (IAgentTaskRunnable runnable : taskRunnables) {
            try {
                if (runnable != null) {
                    runnable.run(getAgentTask(), pSessionExecuted);
                }
            } catch (Throwable th) {
                // log exception and continue
                AgentLogger.log(Level.WARNING, 
                        MessageFormat.format("Agent task runnable error. Session={0}, Agent={1}, Task runnable={2}",
                                             String.valueOf(getAgentTask().getSessionId()),getAgentName(),runnable), 
                                th);
            }
        }
    }

    private ArrayList<IAgentTaskRunnable> getPostExecuteAgentTaskRunnables() {
        ArrayList<IAgentTaskRunnable> taskRunnables = new ArrayList<IAgentTaskRunnable>();
        // The insertion order is the run order: report, then ESS status, then load plan advance.
        taskRunnables.add(getCreateScenReportRunnable());
        taskRunnables.add(getUpdateEssStatusRunnable());
        taskRunnables.add(getAdvanceLoadplanRunnable());
        return taskRunnables;
    }

    /**
     * Call {@link QueuedSessionsExecutor#submitDequeueAndRunSessionJob}
     * This will not run for the internal agent
     */
    private IAgentTaskRunnable getSubmitDequeueAndRunSessionJobRunnable() {
        IAgentTaskRunnable cb = 
        new AbstractAgentTaskRunnable("SubmitDequeueAndRunSessionJobRunnable") {
            @Override
            protected boolean shouldRun(AgentTask pTask,
                                        boolean pSessionExecuted) {
                // Skipped when no executor was given or when the executor reports that it belongs
                // to the internal agent.
                return mQueuedSessionsExecutor != null && (!mQueuedSessionsExecutor.isInternalAgent());
            }
            
            @Override
            protected void doRun(AgentTask pTask,
                                 boolean pSessionExecuted) throws Exception {
                mQueuedSessionsExecutor.submitDequeueAndRunSessionJob(pTask.getOdiInstance());
            }
        };
        
        return cb;
    }
    
    /**
     * Same test as isRestartSession, but on the task passed in rather than the helper's own task.
     */
    private boolean isRestartedSession(AgentTask pTask) {
        if (pTask instanceof ISessAgentTask) {
            return ((ISessAgentTask)pTask).isRestart();
        } else {
            return false;
        }
    }
    
    private IAgentTaskRunnable getCreateScenReportRunnable() {
        IAgentTaskRunnable cb = 
        new AbstractAgentTaskRunnable("CreateScenReport") {

            @Override
            protected boolean shouldRun(AgentTask pTask,
                                      boolean pSessionExecuted) {
                // A report is made only for a session that was executed, has a non-blank scenario
                // name on its cached blueprint and is not a restart; a restarted scenario run gets
                // no new report.
                return pSessionExecuted && 
                    isScenarioSession() &&
                    (!isRestartedSession(pTask));
            }
            
            @Override
            protected void doRunInTemplate(AgentTask pTask, boolean pSessionExecuted,
                                                  DwgSecurityManager pSecurityToken,
                                                  DwgConnectConnection pMasterRepository,
                                                  DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                                               SQLMasterReposException,
                                                                                               Exception {
                StartScenRequestProcessor.createScenReport(pTask, 
                                                           pMasterRepository, 
                                                           pWorkRepository, 
                                                           pSecurityToken);
            }
        };
        return cb;
    }
    
    private IAgentTaskRunnable getUpdateEssStatusRunnable() {
        IAgentTaskRunnable cb = 
        new AbstractAgentTaskRunnable("UpdateEssStatus") {

            @Override
            protected boolean shouldRun(AgentTask pTask,
                                      boolean pSessionExecuted) {
                // Runs only after execution, and not for sessions on the internal agent or for
                // synchronous tasks.
                String agentName = pTask.getSessTotreat().getAgentName();
                return pSessionExecuted && 
                       (!SnpAgent.isInternalAgent(agentName)) && 
                       (!pTask.isSynchronous());
            }
            
            @Override
            protected void doRunInTemplate(AgentTask pTask, boolean pSessionExecuted,
                                                  DwgSecurityManager pSecurityToken,
                                                  DwgConnectConnection pMasterRepository,
                                                  DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                                               SQLMasterReposException,
                                                                                               Exception {
                SnpSession session = pTask.getSessTotreat();
                // The status and error message are read from the in-memory session after it ran,
                // and the session number is passed as a long.
                EssCallback.updateEssStatus(pSecurityToken,
                                            pMasterRepository, 
                                            pWorkRepository, 
                                            session.getSessNo().getLongValue(), 
                                            session.getSessStatus(), 
                                            session.getErrorMessage(),
                                            session.getCrendentialProvider());
            }
        };
        return cb;
    }

    private IAgentTaskRunnable getAdvanceLoadplanRunnable() {
        IAgentTaskRunnable cb = 
        new AbstractAgentTaskRunnable("AdvanceLoadplan") {
            
            @Override
            protected boolean shouldRun(AgentTask pTask,
                                        boolean pSessionExecuted) {
                // Runs only for an executed session whose task carries a load plan summary.
                return pSessionExecuted && pTask.getLoadPlanSummary() != null;
            }

            @Override
            protected void doRun(AgentTask pTask, 
                                 boolean pSessionExecuted) throws Exception {
                SnpSession session = pTask.getSessTotreat();
                // The session information is cast to SessionInformationBean to reach the agent
                // schedule manager; any other type throws ClassCastException, which
                // executeAgentTaskRunnables logs.
                LoadPlanUtils.advanceLoadPlan(pTask.getSessTotreat(), 
                                              pTask.getLoadPlanSummary(),
                                              ((SessionInformationBean)session.getSessionInformation()).getAgentScheduleManager(),
                                              session.getSessionInformation(),
                                              session.getAgentName(), 
                                              pTask.getOdiInstance(),
                                              session.getCrendentialProvider());
            }
        };
        
        return cb; 
    }    
}
