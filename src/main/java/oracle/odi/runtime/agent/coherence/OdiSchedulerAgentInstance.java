/*
 * Records in the shared agent cache which agent instance runs the scheduler for the cluster, by
 * its id and HTTP URL. The constructor creates an empty record under a fixed key if absent. A
 * start or service-migration call claims the record under the cache lock, then starts or migrates
 * schedulers through the schedule manager while still holding the lock. The getters read the
 * record without locking.
 */
package oracle.odi.runtime.agent.coherence;

import com.tangosol.util.UID;

import java.io.Serializable;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;

public class OdiSchedulerAgentInstance implements Serializable {
	private static final long serialVersionUID = -3747449982224466526L;
	public static final String KEY = "ODI_SCHEDULER_AGENT_INSTANCE";
	private static final String CREDENTIAL_FACTORY = "credentialProvider";
	public static final String AGENT_SCHEDULE_MANAGER_BEAN_ID = "agentScheduleManager";
	/**
	 * The transient fields are not serialized with this object; only the
	 * SchedulerAgentInstanceData stored in the cache is shared.
	 */
	private transient OdiAgentCoherenceCache cache;
	private transient IAgentCredentialProvider mCredentialProvider;
	private transient AgentScheduleManager mAgentScheduleManager;
	
	/**
	 * Both fields stay null until an agent claims the scheduler.
	 */
	private class SchedulerAgentInstanceData implements Serializable{

		private static final long serialVersionUID = 2222403850038142138L;
		
		private String mSchedulerAgentURL;
		private UID mScheudlerAgentInstanceId;
		
	}
	
	public OdiSchedulerAgentInstance(OdiAgentCoherenceCache pCoherenceCache, AgentScheduleManager pAgentScheduleManager, IAgentCredentialProvider pCredentialProvider)
	{
		cache = pCoherenceCache;
		mCredentialProvider = pCredentialProvider;
		mAgentScheduleManager = pAgentScheduleManager;
		cache.lock(getKey());
		try {
			if (!cache.containsKey(getKey())) {
				cache.put(getKey(), new SchedulerAgentInstanceData());
			}
		} finally {
			cache.unlock(getKey());
		}
		
	}

	protected String getKey() {
		return KEY;
	}
	
	public boolean startScheduler(UID pExistingSchedulerAgentId)
	{
		return internalStartScheduler(pExistingSchedulerAgentId, false);
		
	}
	
	/**
	 * This method is to start the scheduler during service migration.
	 * @param pExistingSchedulerAgentId
	 * @return
	 */
	public boolean serviceMigrateScheduler(UID pExistingSchedulerAgentId)
	{
		return internalStartScheduler(pExistingSchedulerAgentId, true);
		
	}
	
	/**
	 * This agent claims the scheduler when no URL is recorded, or when the recorded id equals the
	 * given one. For example, if the record holds id X and X is passed, this agent takes over.
	 * Otherwise it only logs.
	 */
	private boolean internalStartScheduler(UID pExistingSchedulerAgentId, boolean serviceMigrationState) {
		boolean canBecomeSchduler = false;
		cache.lock(getKey());
		try {
			SchedulerAgentInstanceData schedulerAgentInstance = (SchedulerAgentInstanceData)cache.get(getKey());
			if(schedulerAgentInstance.mSchedulerAgentURL != null && ! schedulerAgentInstance.mScheudlerAgentInstanceId.equals(pExistingSchedulerAgentId))
			{
				AgentSchedulerLogger.LOGGER.log(OdiLevels.FINE, "Odi Scheduler is already running with another agent in the cluster.");
			}else{
				schedulerAgentInstance.mScheudlerAgentInstanceId = cache.getAgentInstanceId();
				// The URL comes from this agent's own entry in the cache's agent-instance list.
				schedulerAgentInstance.mSchedulerAgentURL = cache.getAgentInstancesList().getAgentInstance(cache.getAgentInstanceId()).getHttpURL();
				cache.put(getKey(), schedulerAgentInstance);
				// The flag selects between startSchedulers and serviceMigrateSchedulers; both run
				// before the lock is released.
				if(!serviceMigrationState)
				{
					mAgentScheduleManager.startSchedulers();
					AgentSchedulerLogger.LOGGER.log(OdiLevels.FINE, "Odi Scheduler started for the cluster.");
				}
				else
				{
					mAgentScheduleManager.serviceMigrateSchedulers();
					AgentSchedulerLogger.LOGGER.log(OdiLevels.FINE, "Odi Scheduler Migration started for the cluster.");
				}
				
			}
		}finally
		{
			cache.unlock(getKey());
		}
		return canBecomeSchduler;
	}
	
	/**
	 * Returns null until a scheduler has been claimed.
	 */
	public String getOdiSchedulerAgentURL()
	{
		return ((SchedulerAgentInstanceData) cache.get(getKey())).mSchedulerAgentURL;
	}

	public UID getOdiSchedulerAgentInstanceId(){
		return ((SchedulerAgentInstanceData) cache.get(getKey())).mScheudlerAgentInstanceId;
	}
	
}
