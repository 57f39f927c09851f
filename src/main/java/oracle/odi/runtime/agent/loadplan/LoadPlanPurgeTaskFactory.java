/*
 * Builds scheduler tasks that purge expired load plan run logs from the work repository of one
 * OdiInstance. createTask passes the work repository name and agent name to an inner Task. When
 * the scheduler runs that task, doStartTask logs a start event with the current date,
 * authenticates the thread with the agent's credential, and runs the purge. A finally block then
 * closes and clears the thread's authentication. The factory's ID is its class name plus the
 * repository name; the task's getID and the factory's equals both use it, so two factories for the
 * same repository compare equal.
 */
package oracle.odi.runtime.agent.loadplan;

import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.ITaskFactory;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.scheduler.AbstractAgentScheduleTask;

/**
 * Factory class to be sent to the task scheduler to create load plan log purge tasks.
 */
public class LoadPlanPurgeTaskFactory implements ITaskFactory
{
                 
    private OdiInstance odiInstance;
    private IAgentCredentialProvider agentCredProvider;
    private String mAgentName;
            
    public LoadPlanPurgeTaskFactory(OdiInstance odiInstance, IAgentCredentialProvider credPrvdr, String pAgentName)
    {
        this.odiInstance = odiInstance;
        this.agentCredProvider = credPrvdr; 
        this.mAgentName = pAgentName;
    }
    
    /**
     * @see com.torrorix.timer.ITaskFactory#createTask() 
     */
    public ISnpsTask createTask()
    {
        // The repository name is read from the instance on each call rather than kept from
        // construction.
        return new Task(odiInstance.getWorkRepository().getName(),this.mAgentName);
    }
   
    /**
     * Task purging the expired load plan run logs of the work repository.
     */
    private class Task extends AbstractAgentScheduleTask
    {
        /**
         * Task constructor.
         * @param pWorkRepName name of the work repository
         * @param pAgentName name of the agent
         */
        public Task(String pWorkRepName,String pAgentName)
        {
            super(pWorkRepName,pAgentName);
        }

        /**
         * @see com.torrorix.timer.ISnpsTask#startTask()
         */
        @Override
        protected void doStartTask()
        {
            // Medium date and time style in the default locale; the string is only a message
            // argument for the start event.
            String dateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,Locale.getDefault()).format(new java.util.Date());
            
            AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_LOADPLAN_PURGE_INITIATED,AgentTracker.getAgentName(),odiInstance.getWorkRepository().getName(),dateString));
            
			oracle.odi.core.security.SecurityManager securityManager =  odiInstance.getSecurityManager();
			try
			{
				// Authentication is built from the agent's own ODI user and password, with no
				// run-as user.
				Authentication auth = securityManager.createAuthentication(agentCredProvider.getCredential().getOdiUser(), agentCredProvider.getCredential().getOdiPassword());
				securityManager.setCurrentThreadAuthentication(auth);
				// The purge runs under the authentication just bound to this thread.
				SnpLoadPlan.purgeExpiredLPRLogs(odiInstance);
			}
			finally
			{
				// The null check covers a failure before any authentication was set. Closing and
				// then clearing leaves no authentication bound to the thread once the task ends.
				if(securityManager.getCurrentAuthentication() != null)
				{
					securityManager.getCurrentAuthentication().close();
					securityManager.clearCurrentThreadAuthentication();
				}
			}
        }

        /**
         * @see com.torrorix.timer.ISnpsTask#requestStop()
         */
        public void requestStop()
        {
        }

        /**
         * @see com.torrorix.timer.ISnpsTask#kill()
         */
        public void kill()
        {
        }

        /**
         * @see com.torrorix.timer.ISnpsTask#getID()
         */
        public String getID()
        {
            // The task shares the factory's ID, so the scheduler sees one identity per repository.
            return LoadPlanPurgeTaskFactory.this.getID();
        }
        
        /**
         * Implements com.torrorix.timer.ISnpsTask#getStatus()
         * Do nothing: see ISnpsTask doc.
         *
         * @return JobStatus.
         */
        public JobStatus getStatus()
        {
            // Always reports W, whatever the purge has done.
            return new JobStatus(LoadPlanRun.Status.W.toString());
        }

        /**
         * Implements com.torrorix.timer.ISnpsTask#getStatus(Object)
         * Do nothing: see ISnpsTask doc.
         *
         * @param ConnectInstance
         *
         * @return JobStatus
         */
        public JobStatus getStatus(Object ConnectInstance)
        {
            return new JobStatus();
        }
    }

    /**
     * @see com.torrorix.timer.ITaskFactory#getID()
     */
    public String getID()
    {
        // For a repository named WREP this yields
        // "oracle.odi.runtime.agent.loadplan.LoadPlanPurgeTaskFactory:WREP".
        return this.getClass().getName() + ":" + odiInstance.getWorkRepository().getName();
    }

    /**
     * Factories are equal when their IDs match, meaning the same class and the same work
     * repository name.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof LoadPlanPurgeTaskFactory &&
                ((LoadPlanPurgeTaskFactory)obj).getID().equals(this.getID()))
        {
            return true;
        }

        return false;
    }
}
