package oracle.odi.runtime.agent.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.Member;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.UID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.scheduler.OdiAgentScheduler;
import oracle.odi.runtime.agent.support.InternalAgentUtils;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;

/**
 * A coherence cache wrapper for ODI agent
 */
public class OdiAgentCoherenceCache {
	/**
	 * Key for odi agent cache - Unique combination of Master Rep Id, Master
	 * Rep timestamp and Agent Name
	 */
	private String AGENT_CACHE_KEY;

	/**
	 * Agent Name
	 */
	private String mAgentName;

	/**
	 * The underlying Coherence cache for this node/agent instance This cache is
	 * SHARED across all nodes of ODI that are part of the same ODI cluster
	 */
	private NamedCache mAgentCache;

	/**
	 * Private agent instance id for current JVM node
	 */
	private UID agentInstanceId;

	/**
	 * Views over shared cache entries, created lazily by the getters below. They are not
	 * synchronized, so two threads can each build one, and each constructor may write its initial
	 * entry.
	 */
	private OdiAgentInstanceList mAgentInstanceList = null;
	private OdiSchedulerAgentInstance mSchedulerAgentInstance = null;
	private OdiDisconnectedRepositoryList mDisconnectedRepList = null;
	private OdiAgentStatistics mAgentStats = null;
	private OdiRunningSessions mRunningSessions = null;
	private OdiRunningLPExecutions mRunningLPExecutions = null;
	private OdiAgentInstanceShutdownEventList mAgentInstanceShutdownEventList = null;

	// Reference to scheduler manager for this agent
	private AgentScheduleManager mAgentScheduleManager = null;
	private IAgentCredentialProvider mCredentialProvider;
	private OdiLightTaskScheduleDefinitionList mLightTaskScheduleDefinitionList;
	private OdiAgentConfig mAgentConfig = null;

	/**
	 * Constructor for the coherence cache. This also initializes the underling
	 * cache for the agent if needed
	 * 
	 * @param pAgentName
	 *            The name of the agent
	 * @param pMasterRepId
	 *            The id of the master repository
	 * @param pMasterRepTimestamp
	 *            Timestamp of the master repository
	 * @param pAgentScheduleManager
	 *            Scheduler for this agent
	 * @param pCredentialProvider
	 */
	public OdiAgentCoherenceCache(String pAgentName, long pMasterRepId,
			String pMasterRepTimestamp,
			AgentScheduleManager pAgentScheduleManager,
			IAgentCredentialProvider pCredentialProvider) {

		// Repository id, repository timestamp and agent name together make the cache name; agents
		// differing in any of them get separate caches. Example: id 5, timestamp "T", name "A"
		// gives "oracle.odi.agent.5_T_A".
		AGENT_CACHE_KEY = "oracle.odi.agent." + pMasterRepId + "_"
				+ pMasterRepTimestamp + "_" + pAgentName;
		this.mAgentName = pAgentName;
		this.mAgentCache = CacheFactory.getCache(AGENT_CACHE_KEY, this
				.getClass().getClassLoader());
		Member localMember = mAgentCache.getCacheService().getCluster()
				.getLocalMember();
		// The cluster member UID identifies this JVM's agent instance in every shared entry.
		this.agentInstanceId = localMember.getUid();
		this.mAgentScheduleManager = pAgentScheduleManager;
		this.mCredentialProvider = pCredentialProvider;

	}

	/**
	 * Insert an object into the cache without ttl
	 * 
	 * @param key
	 *            The item's key
	 * @param value
	 *            The item to insert
	 */
	public void put(Object key, Object value) {
		// -1 is passed as the expiry, so entries are not timed out by this wrapper.
		mAgentCache.put(key, value, -1);
	}

	/**
	 * Retrieve an object form the cache without ttl
	 * 
	 * @param key
	 *            Key of the item whose value must be retrieved
	 * @return Returns null if the key is not found in the map
	 */
	public Object get(Object key) {
		return mAgentCache.get(key);
	}

	/**
	 * Unlock access to the cache for client JVM
	 * 
	 * @param key
	 */
	public void unlock(Object key) {
		mAgentCache.unlock(key);
	}

	/**
	 * Lock the cached item for client JVM
	 * 
	 * @param key
	 */
	public void lock(Object key) {
		// -1 waits indefinitely for the cluster lock; every lock must be paired with unlock in a
		// finally.
		mAgentCache.lock(key, -1);
	}

	/**
	 * Returns true if the key is found in the cache
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(Object key) {
		return mAgentCache.containsKey(key);
	}

	/**
	 * Returns true if the value is found in the cache
	 * 
	 * @param value
	 * @return
	 */
	public boolean containsValue(Object value) {
		return mAgentCache.containsValue(value);
	}

	/**
	 * Retrieves the current agent instance id of agent with which this cache
	 * instance is associated
	 * 
	 * @return
	 */
	public UID getAgentInstanceId() {
		return this.agentInstanceId;
	}

	public OdiAgentInstanceList getAgentInstancesList() {
		if (mAgentInstanceList == null) {
			mAgentInstanceList = new OdiAgentInstanceList(this);
		}
		return mAgentInstanceList;
	}

	public OdiSchedulerAgentInstance getSchedulerAgentInstance() {
		if (mSchedulerAgentInstance == null) {
			mSchedulerAgentInstance = new OdiSchedulerAgentInstance(this,
					mAgentScheduleManager, mCredentialProvider);
		}
		return mSchedulerAgentInstance;
	}

	public OdiRunningSessions getRunningSessions() {
		if (mRunningSessions == null) {
			mRunningSessions = new OdiRunningSessions(this);
		}
		return mRunningSessions;
	}

	public OdiRunningLPExecutions getRunningLPExecutions() {

		if (mRunningLPExecutions == null) {
			mRunningLPExecutions = new OdiRunningLPExecutions(this);
		}
		return mRunningLPExecutions;

	}

	public OdiDisconnectedRepositoryList getDisconnectedRepositoryList() {
		if (mDisconnectedRepList == null) {
			mDisconnectedRepList = new OdiDisconnectedRepositoryList(this);
		}
		return mDisconnectedRepList;
	}

	public OdiAgentStatistics getAgentStatistics() {
		if (mAgentStats == null) {
			mAgentStats = new OdiAgentStatistics(this);
		}
		return mAgentStats;
	}

	public OdiAgentInstanceShutdownEventList getAgentInstanceShutdownEventList() {
		if (mAgentInstanceShutdownEventList == null) {
			mAgentInstanceShutdownEventList = new OdiAgentInstanceShutdownEventList(
					this);
		}
		return mAgentInstanceShutdownEventList;
	}

	public OdiLightTaskScheduleDefinitionList getLightTaskScheduleDefinitionList() {
		if (mLightTaskScheduleDefinitionList == null) {
			mLightTaskScheduleDefinitionList = new OdiLightTaskScheduleDefinitionList(
					this);
		}
		return mLightTaskScheduleDefinitionList;
	}

	public OdiAgentConfig getAgentConfig() {
		if (mAgentConfig == null) {
			mAgentConfig = new OdiAgentConfig(this);
		}
		return mAgentConfig;
	}

	/**
	 * True only when a scheduler instance is recorded and its UID equals this JVM's.
	 */
	public boolean isSchedulerAgentNode() {

		if (this.getSchedulerAgentInstance().getOdiSchedulerAgentInstanceId() != null) {
			return this
					.getSchedulerAgentInstance()
					.getOdiSchedulerAgentInstanceId()
					.equals(this.getAgentInstanceId());
		} else {
			return false;
		}
	}

	/**
	 * Only some lazy views are dropped; the LP execution, shutdown event, light task and config
	 * views keep their references, while clear() wipes the shared entries for every node.
	 */
	public void resetCohercenCache() {
		mSchedulerAgentInstance = null;
		mAgentStats = null;
		mDisconnectedRepList = null;
		mRunningSessions = null;
		mAgentInstanceList = null;
		mAgentCache.clear();
	}

	/**
	 * Register a membership listener for agent instances to monitor when agents
	 * leave the odi cluster.
	 * 
	 * @param pOdiInstanceCache
	 * @param pSessInfo
	 */
	public void registerMembershipListener(
			final OdiInstanceCache pOdiInstanceCache,
			final ISessionInformation pSessInfo) {
		mAgentCache.getCacheService().addMemberListener(new MemberListener() {

			@Override
			public void memberLeft(MemberEvent pEvent) {

				// Members that never registered as agent instances are ignored.
				if (getAgentInstancesList().getAgentInstance(
						pEvent.getMember().getUid()) == null) {
					return; // not a known agent instance, nothing to clean up
				}
				boolean memberLeftWasScheduler = pEvent
						.getMember()
						.getUid()
						.equals(getSchedulerAgentInstance()
								.getOdiSchedulerAgentInstanceId());
				if (memberLeftWasScheduler) {
					AgentSchedulerLogger.LOGGER
							.log(OdiLevels.FINE,
									"Odi Scheduler Agent Instance left the cluster. Try to start scheduler if not already started by other Agent Instance in the cluster.");
					AgentTracker.notify(new OdiAgentMessage(
							AgentEventKey.AGENT_SCHEDULER_MIGRATING, mAgentName));

					// Scheduler migration is started before the departed member's entries are
					// removed.
					getSchedulerAgentInstance().serviceMigrateScheduler(
							pEvent.getMember().getUid());

				}

				ArrayList<Long> sessionList = getRunningSessions()
						.getRunningSessionsForAgentInstance(
								pEvent.getMember().getUid());
				AgentSchedulerLogger
						.LOGGER.log(OdiLevels.FINE,
								"An Odi Agent Instnace left the cluster. Cleanup cluster cache entries for it.");
				// Statistics for the departed member's sessions are cleaned before it leaves the
				// instance list.
				getAgentStatistics().cleanupRunningSession(
						sessionList.toArray(new Long[sessionList.size()]));
				getRunningLPExecutions().cleanupRunningLPExecutions(
						pEvent.getMember().getUid());
				getAgentInstancesList().removeAgentInstance(
						pEvent.getMember().getUid());
				// Only the node that is scheduler now (not one just taking over) launches stale
				// session cleanup, on a separate thread so the listener callback is not blocked.
				if (isSchedulerAgentNode() && !memberLeftWasScheduler) {
					new Thread(new Runnable() {
						public void run() {
							List<String> disconnectedWorkRepList = OdiAgentCoherenceCache.this
									.getDisconnectedRepositoryList()
									.getDisconnectedRepList();
							if (disconnectedWorkRepList.size() > 0) {
								String[] workRepList = disconnectedWorkRepList
										.toArray(new String[1]);
								InternalAgentUtils.launchCleanStaleSessions(
										pOdiInstanceCache, workRepList,
										mAgentName, pSessInfo,
										mCredentialProvider);
							}
						}
					}).start();
				}

			}

			@Override
			public void memberLeaving(MemberEvent pEvent) {
				AgentSchedulerLogger.LOGGER.log(OdiLevels.FINE,
						"An Odi Agent Instance is about to leave the cluster.");

			}

			@Override
			public void memberJoined(MemberEvent pEvent) {
				AgentSchedulerLogger.LOGGER.log(OdiLevels.FINE,
						"An Odi Agent Instance joined the cluster.");

			}
		});
	}

	public void registerAgentShutdownListener() {

		// Fires on updates to the shutdown event list; if it names the current scheduler,
		// migration starts on this node.
		MapListener odiLocalAgentShutdownListener = new MapListener() {
			@Override
			public void entryUpdated(MapEvent mapEvent) {

				HashSet<UID> set = getAgentInstanceShutdownEventList()
						.getAgentList();
				if (set.contains(getSchedulerAgentInstance()
						.getOdiSchedulerAgentInstanceId())) {
					AgentSchedulerLogger
							.LOGGER.log(OdiLevels.FINE,
									"Odi Scheduler Agent Instance left the cluster. Try to start scheduler if not already started by other Agent Instance in the cluster.");
					AgentTracker.notify(new OdiAgentMessage(
							AgentEventKey.AGENT_SCHEDULER_MIGRATING, mAgentName));

					getSchedulerAgentInstance().serviceMigrateScheduler(
							getSchedulerAgentInstance()
									.getOdiSchedulerAgentInstanceId());

				}

			}

			@Override
			public void entryInserted(MapEvent mapEvent) {
			}

			@Override
			public void entryDeleted(MapEvent mapEvent) {
			}
		};

		// The final true asks for lite events, so the listener is told the key changed but not
		// given the old and new values.
		mAgentCache.addMapListener(odiLocalAgentShutdownListener,
				"ODI_AGENT_INSTANCE_SHUTDOWN_EVENT_LIST", true);
	}

	public void registerAgentConfigUpdateListener() {
		MapListener agentConfigUpdateListener = new MapListener() {
			@Override
			public void entryUpdated(MapEvent mapEvent) {
				// Both insert and update reload configuration from the cache; deletion is ignored.
				AgentContext.getInstance().updateAgentConfiguration(
						getAgentConfig());
			}

			@Override
			public void entryInserted(MapEvent mapEvent) {
				AgentContext.getInstance().updateAgentConfiguration(
						getAgentConfig());
			}

			@Override
			public void entryDeleted(MapEvent mapEvent) {
			}
		};

		mAgentCache.addMapListener(agentConfigUpdateListener,
				OdiAgentConfig.getKey(), true);

	}

	/**
	 * This method retrieves agent url of the agent where a running session is
	 * running
	 * 
	 * @param pSessionId
	 * @return
	 */
	public String getAgentUrlOfRunningSession(Long pSessionId) {
		OdiAgentInstanceList agentInstanceLst = getAgentInstancesList();

		UID agentId = getRunningSessions().getAgentInstanceIdForSession(
				pSessionId);
		String agentUrl = null;
		OdiAgentInstance agentInstance = agentId != null ? agentInstanceLst.getAgentInstance(agentId) : null;
		if (agentInstance != null) {
			// A session whose agent instance was removed from the instance list yields no URL.
			agentUrl = agentInstance.getHttpURL();
		}

		return agentUrl;
	}

	public void globalAgentUnlock() {
		mAgentCache.unlock(AGENT_CACHE_KEY);
	}

	/**
	 * Locks the cache's own name as a key, giving one cluster-wide mutex per agent cache.
	 */
	public void globalAgentLock() {
		mAgentCache.lock(AGENT_CACHE_KEY, -1);
	}

	/**
	 * Light schedule updates only set a request flag on the scheduler; inserts and deletes are
	 * ignored.
	 */
	public void registerLightScheduleDefinitionUpdateEventListner(
			final OdiAgentScheduler scheduler) {

		MapListener LSDUpdateEventListner = new MapListener() {
			@Override
			public void entryUpdated(MapEvent mapEvent) {
				scheduler.requestLightScheduleUpdate();
			}

			@Override
			public void entryInserted(MapEvent mapEvent) {
			}

			@Override
			public void entryDeleted(MapEvent mapEvent) {
			}
		};

		mAgentCache.addMapListener(LSDUpdateEventListner,
				"ODI_TASK_SCHEDULE_DEF_LIST", true);

	}
}
