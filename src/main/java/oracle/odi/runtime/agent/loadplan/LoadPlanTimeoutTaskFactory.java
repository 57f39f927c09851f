/*
 * Builds scheduler tasks that advance one load plan instance when its timeout fires. Each factory
 * carries a load plan info string and a run-as user name. getMigratableTaskAttributes exports
 * both, and the map constructor reads them back; the agent name, session info, schedule manager,
 * instance and credential provider are passed in fresh. Task.startTask authenticates the thread
 * with the agent credential on behalf of the run-as user, calls
 * LoadPlanProcessor.advanceLPInstanceOnTimeOut, and then closes and clears the authentication. The
 * ID is the class name plus the load plan info, while equals is identity only.
 */
package oracle.odi.runtime.agent.loadplan;

import com.torrorix.timer.IMigratableLightTaskFactory;
import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.SnpsTaskException;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;

/**
 * Factory class to be sent to the task scheduler to create load plan timeout tasks.
 */
public class LoadPlanTimeoutTaskFactory implements IMigratableLightTaskFactory
{
	/**
	 * These two keys must match between getMigratableTaskAttributes and the map constructor, or a
	 * restored factory gets null fields.
	 */
	private static final String ATT_LOADPLAN_KEY = "ATT_LOADPLAN_KEY" ;
	private static final String ATT_RUNASUSER_KEY = "ATT_RUNASUSER_KEY" ;
	
	private String loadPlanInfo;
	private String agentName;
	private AgentScheduleManager scheduleManager;
	private OdiInstance odiInstance;
	private IAgentCredentialProvider agentCredProvider ;
	private ISessionInformation sessInfo;
	private String runAsUserName;
    
    public LoadPlanTimeoutTaskFactory(String lpInfo,String odiUserName, String agentName, ISessionInformation sessInfo, AgentScheduleManager scheduleManager, OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider)
    {
    	this.loadPlanInfo = lpInfo;
    	this.runAsUserName = odiUserName;
    	this.scheduleManager = scheduleManager;
    	this.odiInstance = odiInstance;
    	this.agentCredProvider = agentCredProvider;
    	this.agentName = agentName;
    	this.sessInfo = sessInfo;
    }
   
    /**
     * Rebuilds a factory from an exported attribute map; an absent key leaves that field null.
     */
    public LoadPlanTimeoutTaskFactory(Map<String,String> map, String agentName, ISessionInformation sessInfo, AgentScheduleManager scheduleManager, OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider){
    	this.loadPlanInfo = map.get(ATT_LOADPLAN_KEY);
    	this.runAsUserName = map.get(ATT_RUNASUSER_KEY);
    	this.scheduleManager = scheduleManager;
    	this.odiInstance = odiInstance;
    	this.agentCredProvider = agentCredProvider;
    	this.agentName = agentName;
    	this.sessInfo = sessInfo;
    }
    
    /**
     * @see com.torrorix.timer.ITaskFactory#createTask()
     */
    @Override
    public ISnpsTask createTask()
    {
        return new Task();
    }
   
    /**
     * Task advancing the load plan instance on timeout.
     */
    private class Task implements ISnpsTask
    {
        /**
         * @see com.torrorix.timer.ISnpsTask#startTask()
         */
        @Override
        public void startTask() throws SnpsTaskException
        {            
			oracle.odi.core.security.SecurityManager securityManager =  odiInstance.getSecurityManager();
			try
			{
				// Unlike the purge task, the credential is used on behalf of runAsUserName, so the
				// load plan advances as that user.
				Authentication auth = securityManager.createAuthentication(agentCredProvider.getCredential().getOdiUser(), agentCredProvider.getCredential().getOdiPassword(), runAsUserName);
				securityManager.setCurrentThreadAuthentication(auth);
				// Receives the same schedule manager, session info, agent name and credential
				// provider the factory was built with.
				LoadPlanProcessor.advanceLPInstanceOnTimeOut(loadPlanInfo, scheduleManager, sessInfo, agentName, odiInstance, agentCredProvider);
			}
			finally
			{
				// The null check covers a failure before any authentication was set. Closing and
				// clearing leaves no authentication bound to the thread afterwards.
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
        @Override
        public void requestStop()
        {
        }

        /**
         * @see com.torrorix.timer.ISnpsTask#kill()
         */
        @Override
        public void kill()
        {
        }

        /**
         * Implements com.torrorix.timer.ISnpsTask#getStatus()
         * Do nothing: see ISnpsTask doc.
         *
         * @return JobStatus.
         */
        @Override
        public JobStatus getStatus()
        {
            // Both status methods always report W.
            return new JobStatus(LoadPlanRun.Status.W.toString());
        }

        
        /**
         * @see com.torrorix.timer.ISnpsTask#getID()
         */
        @Override
        public String getID()
        {
            // The task reuses the factory's ID, which depends only on the load plan info.
            return LoadPlanTimeoutTaskFactory.this.getID();
        }
        
        /**
         * Implements com.torrorix.timer.ISnpsTask#getStatus(Object)
         * Do nothing: see ISnpsTask doc.
         *
         * @param ConnectInstance
         *
         * @return JobStatus
         */
        @Override
        public JobStatus getStatus(Object ConnectInstance)
        {
        	return new JobStatus(LoadPlanRun.Status.W.toString());
        }
    }

    /**
     * @see com.torrorix.timer.ITaskFactory#getID()
     */
    @Override
    public String getID()
    {
        // For load plan info "LP1" this gives
        // "oracle.odi.runtime.agent.loadplan.LoadPlanTimeoutTaskFactory:LP1".
        return this.getClass().getName() + ":" + loadPlanInfo;
    }

    @Override
    public boolean equals(Object pObject)
    {
        // Identity only: two factories for the same load plan info are still different objects,
        // even though their IDs match.
        return (this == pObject);
    }

	@Override
	public Map<String, String> getMigratableTaskAttributes() {
		// The linked map keeps the two keys in a fixed order; a value is null if the field was
		// null.
		Map<String,String> map =  new LinkedHashMap<String, String>() ;
		map.put(ATT_LOADPLAN_KEY, this.loadPlanInfo);
		map.put(ATT_RUNASUSER_KEY, this.runAsUserName);
		return map;
	}
}
