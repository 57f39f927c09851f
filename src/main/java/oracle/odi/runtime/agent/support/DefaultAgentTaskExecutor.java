/*
 * Runs an agent task by wrapping it in a Runnable that activates the execution context named by
 * the task's ECID around execute() and deactivates it afterwards. Synchronous tasks go to the
 * synchronous executor. Asynchronous tasks go to the job manager when one exists, and otherwise to
 * the asynchronous executor. For asynchronous tasks an Authentication is first built on the
 * calling thread from the session's credential, so login failures are handled before anything is
 * queued. The worker thread then installs that authentication, turns off security checks, runs the
 * task, and closes and clears it.
 */
package oracle.odi.runtime.agent.support;

import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.sql.DbInt;

import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.AuthenticationException;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.OdiJob;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IAgentTaskExecutor;

import org.springframework.core.task.TaskExecutor;

/**
 * <p>An implementation of {@link IAgentTaskExecutor} which is suitable for
 * use by the default ODI agent.</p>
 * 
 */
public class DefaultAgentTaskExecutor implements IAgentTaskExecutor {
    
    /**
     * Task executor for synchronous tasks.
     */
    private TaskExecutor mSynchronousExecutor;
    
    /**
     * Task executor for asynchronous tasks.
     */
    private TaskExecutor mAsynchronousExecutor;
    
    /**
     * Constructor.
     * @param pSynchronousExecutor mSynchronousExecutor
     * @param pAsynchronousExecutor mAsynchronousExecutor
     */
    public DefaultAgentTaskExecutor(TaskExecutor pSynchronousExecutor, 
            TaskExecutor pAsynchronousExecutor) {
        // Neither executor is checked for null; the asynchronous one is used only when no job
        // manager is available.
        mSynchronousExecutor = pSynchronousExecutor;
        mAsynchronousExecutor = pAsynchronousExecutor;
    }
    
    /**
     * Executes the AgentTask.
     * @param pAgentTask AgentTask to execute.
     * @throws ExecutionException In case of execution error.
     */
    public void executeAgentTask(AgentTask pAgentTask) throws ExecutionException {
        if (pAgentTask.isSynchronous()) {
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    try
                    {    
                        // The context is activated inside run, on whichever thread the executor
                        // uses. The finally block deactivates it even if execute throws an
                        // unchecked exception.
                        ExecutionContextManager.activateContextFromWrappedEcStr(
                                pAgentTask.getEcid(), true);
                        // When the task has no session, the log line shows 0 as the session id.
                        DbInt sessid = new DbInt(0L);
                        if (null != pAgentTask && null != pAgentTask.getSessTotreat()) {
                        	sessid = pAgentTask.getSessTotreat().getSessNo();
                        }
                        AgentLogger.fine("Starting synchronous task execution (session id = " + sessid + ")");
                        pAgentTask.execute();
                    } catch (ExecutionException e)
                    {
                        AgentLogger.log(Level.FINE, "Synchronous task execution has failed", e);
                        // An ExecutionException from the task is logged at FINE and not
                        // propagated, so the caller never sees it on this path. Unchecked
                        // exceptions still escape after the finally block runs.
                        return;
                    } finally {
                       ExecutionContextManager.deactivateContext();
                    }
                }
            };
            mSynchronousExecutor.execute(runnable);
        } else {
            // The credential and the current user name are read on the calling thread, outside the
            // try. A missing session, credential provider or current authentication therefore
            // surfaces to the caller as an unchecked exception instead of reaching the handlers
            // below.
            IAgentCredential cred = pAgentTask.getSessTotreat()
                    .getCrendentialProvider().getCredential();
            String currentUser = pAgentTask.getOdiInstance().
                getSecurityManager().getCurrentAuthentication().getUserName();
            try {
                Authentication auth;
                // With the run-as strategy, the authentication is created for the credential's ODI
                // user on behalf of the calling thread's current user; otherwise only the
                // credential's user and password are used.
                if (cred.isRunAsStrategy()) {
                    auth = pAgentTask.getOdiInstance().
                            getSecurityManager().createAuthentication(
                                cred.getOdiUser(), cred.getOdiPassword(), 
                                currentUser);
                } else {
                    auth = pAgentTask.getOdiInstance().getSecurityManager().
                            createAuthentication(cred.getOdiUser(), 
                                                 cred.getOdiPassword());
                }
                // Copied into a final local because auth is assigned in two branches and so cannot
                // be captured by the anonymous Runnable.
                final Authentication realAuth = auth;
                
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            ExecutionContextManager.activateContextFromWrappedEcStr(
                                    pAgentTask.getEcid(), true);
                            // Installs the authentication built on the calling thread onto the
                            // worker thread before the task runs. Security checks are then turned
                            // off on whatever getCurrentAuthentication returns, which must be an
                            // InternalAuthentication or the cast throws ClassCastException.
                            pAgentTask.getOdiInstance().getSecurityManager().
                                setCurrentThreadAuthentication(realAuth);
                            try
                            {
                                // Disable security check for security restricted operations.
                                ((InternalAuthentication)pAgentTask.getOdiInstance().
                                        getSecurityManager().getCurrentAuthentication()).
                                        setSecurityCheckDisabled(true);
                                AgentLogger.fine("Starting asynchronous task execution (session id = " + 
                                        pAgentTask.getSessTotreat().getSessNo() + ")");
                                pAgentTask.execute();
                            }catch (ExecutionException e)
                            {
                                AgentLogger.log(Level.FINE, "Asynchronous task execution has failed", e);
                            }
                            finally {
                                // Closing and clearing happen in this inner finally, before the
                                // outer finally deactivates the execution context. The thread is
                                // therefore left with neither authentication nor context, even
                                // when execute throws.
                                realAuth.close();
                                pAgentTask.getOdiInstance().getSecurityManager().
                                    clearCurrentThreadAuthentication();
                            }
                        } finally
                        {
                            ExecutionContextManager.deactivateContext();
                        }
                    }
                };
                // When the agent context has a job manager, the runnable is submitted as an OdiJob
                // under the task's job session.
                IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
                if (jobMgr != null) {
                    jobMgr.submit(pAgentTask.getOdiJobSession(), new OdiJob(runnable));
                } else {
                    mAsynchronousExecutor.execute(runnable);
                }
            } catch (AuthenticationException e) {
                // Authentication could not be created, so the task never ran. The session, if any,
                // is reported ended and failed, the exception is recorded on it and the session is
                // saved. Any error while saving is only logged, so the ExecutionException below is
                // still thrown.
                AgentLogger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                SnpSession sess = pAgentTask.getSessTotreat();
                if (sess != null) {
                    ISessionInformation sessInfo = sess.getSessionInformation();
                    if (null != sessInfo) {
                        sessInfo.sessionEnded(pAgentTask.getSessionId());
                        sessInfo.sessionFailed();
                    }
                    try {
                        String sessId = null != sess.getSessNo() ? 
                                sess.getSessNo().toString() : "<No Session Id>";
                        sess.treatException(e);
                        sess.updateSession(1);
                        AgentLogger.fine("Caught AuthenticationException before running Session:" + sess.getSessName() + ", Session Id=" + sessId + ". Marked Session as failed, Session Id:" + sessId);
                    } catch (Exception ex)
                    {
                        AgentLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    }
                }
                // Unlike the other failure paths in this method, this one reaches the caller.
                throw new ExecutionException("OdiStartScen", 99999, e);
            } catch (Exception e) {
                // Any other failure during setup or submission is logged and the session is marked
                // ended and failed. A master repository outage is reported for the task's work
                // repository and agent, and the session is added to the stale list. Nothing is
                // rethrown, and these calls expect a session and its information to be present.
                AgentLogger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                ISessionInformation sessionInfo = pAgentTask.getSessTotreat().getSessionInformation();
                sessionInfo.sessionEnded(pAgentTask.getSessionId());
                sessionInfo.sessionFailed();
                sessionInfo.masterRepositoryWentDown(pAgentTask.getWorkRepositoryName(), pAgentTask.getSessTotreat().getAgentName(), false);
                sessionInfo.addStaleSession(pAgentTask.getWorkRepositoryName(), pAgentTask.getSessionId());
            }
        }
        
    }
}
