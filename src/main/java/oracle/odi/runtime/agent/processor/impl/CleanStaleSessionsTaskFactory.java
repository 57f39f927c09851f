/*
 * Builds scheduler tasks that clean stale sessions for one work repository under one agent. The
 * factory holds all the state, and each createTask returns a new inner task that reads the
 * factory's fields. Every task from one factory therefore targets the same repository and shares
 * the same instance, executor and credential provider. A task logs in with the agent credential
 * only when its thread has no authentication. It then runs a forced clean that dequeues sessions
 * and clears only the authentication it created.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.ITaskFactory;
import com.torrorix.timer.SnpsTaskException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.scheduler.AbstractAgentScheduleTask;

/**
 * Factory for agent clean stale session tasks. 
 */
public class CleanStaleSessionsTaskFactory implements ITaskFactory {

	private OdiInstance mOdiInstance;
	private IAgentCredentialProvider mCredProvider;
	private ISessionInformation mSessionInformation;
	private QueuedSessionsExecutor mQueuedSessionsExecutor;
	private String mAgentName;
	private String mWorkRepoName;
	
    public CleanStaleSessionsTaskFactory(OdiInstance pOdiInstance, IAgentCredentialProvider pCredProvider,
    		ISessionInformation pSessInfo, QueuedSessionsExecutor pQueuedSessExecutor,
    		String pAgentName, String pWorkRepoName)
    {
    	mOdiInstance = pOdiInstance;
    	mCredProvider = pCredProvider;
    	mQueuedSessionsExecutor = pQueuedSessExecutor;
    	mSessionInformation = pSessInfo;
    	mAgentName = pAgentName;
    	mWorkRepoName = pWorkRepoName;
    }
	
	/**
	 * A non-static inner class, so it reads the enclosing factory's fields directly instead of
	 * copying them.
	 */
	private class CleanStaleSessionsTask extends AbstractAgentScheduleTask
	{

		public CleanStaleSessionsTask(String pWorkRepName, String pAgentName) {
			super(pWorkRepName, pAgentName);
		}

		/**
		 * The task logs in with the agent credential only if the thread has no authentication yet.
		 * The finally block closes and clears only the authentication created here, so a caller's
		 * authentication stays on the thread.
		 */
		@Override
		protected void doStartTask() throws SnpsTaskException 
		{
			OdiInstance masterWorkInstance = mOdiInstance;
			Authentication auth = null;
            try 
            {
            	if (!masterWorkInstance.getSecurityManager().hasCurrentThreadAuthentication()) 
	            {
            		IAgentCredential agentCred = mCredProvider.getCredential();
            		auth = masterWorkInstance.getSecurityManager().createAuthentication(
						   agentCred.getOdiUser(), 
						   agentCred.getOdiPassword());
	            	masterWorkInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
	            }
            	
            	// Unlike the request processor, this scheduled clean passes force as true; dequeue
            	// is true in both.
            	CleanStaleSessionsUtils.cleanStaleSessions(masterWorkInstance, mWorkRepoName, true,
            			true, mSessionInformation, mAgentName, mQueuedSessionsExecutor, mCredProvider);
            }
            finally 
            {
	            // auth is non-null only when this task set it. If createAuthentication throws,
	            // auth is still null and nothing is cleared. If setting it on the thread fails
	            // afterwards, it is still closed.
	            if (auth != null) 
	            {
	            	auth.close();
	            	masterWorkInstance.getSecurityManager().clearCurrentThreadAuthentication();
	            }
            }
		}

		/**
		 * Stop and kill do nothing, so a clean that has started runs until CleanStaleSessionsUtils
		 * returns.
		 */
		@Override
		public void requestStop() {		
		}

		@Override
		public void kill() {
		}

		public JobStatus getStatus() {
			return new ISnpsTask.JobStatus("R");
		}

		public JobStatus getStatus(Object ConnectInstance) {
			return new ISnpsTask.JobStatus();
		}

		/**
		 * Uses the factory's ID, so every task from one factory reports the same ID.
		 */
		public String getID() {
			return CleanStaleSessionsTaskFactory.this.getID();
		}	
	}
	
	public ISnpsTask createTask() {
		return new CleanStaleSessionsTask(mWorkRepoName, mAgentName);
	}

	/**
	 * Example: agent "AG1" and repository "WR1" give the factory's class name followed by
	 * ":AG1_WR1"; a null repository name appears as the text "null".
	 */
	public String getID() {
		return getClass().getName() + ":" + mAgentName + "_" + mWorkRepoName;	
	}
	
}
