/*
 * Declares what an agent offers for tracking sessions. This covers registering and removing
 * running sessions with their tasks, marking sessions to stop, and reporting lifecycle events such
 * as prepared, queued, executed, failed and ended. It also tracks master and work repository
 * availability and stale sessions, keeps per-session execution threads and blocking-call
 * listeners, and exposes the cluster cache, agent instances and a global agent lock. Many methods
 * take the work repository name as the key beside a session id.
 */
package oracle.odi.runtime.agent.exec;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.odi.runtime.agent.DatabaseType;
import oracle.odi.runtime.agent.coherence.OdiAgentCoherenceCache;
import oracle.odi.runtime.agent.coherence.OdiAgentInstance;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.loadplan.LPInfo;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

public interface ISessionInformation {
	/**
	 * Allows to get running AgentTask
	 */
	public AgentTask getRunningTask(Long runningSessions);	
	
	/**
	 * Allows to get running sessions Ids
	 */
	public List<Long> getRunningTaskList(String workRepositoryName);

	/**
	 * Allows to get running sessions Ids in current agent instance
	 */
	public List<Long> getAgentInstanceRunningTaskList(String workRepositoryName);
	
	/**
	 * Adds a session to the list of the session to stop. 
	 * @param sessionNumber
	 * @param type
	 * @param workRepositoryName
	 */
	public void addSessionToStop(Long sessionNumber, StopType type, String workRepositoryName);

	/**
	 * removes a session to the list of the session to stop. 
	 * @param sessionNumber
	 */
	public void removeSessionToStop(Long sessionNumber);
	
	/**
	 * Registration takes the repository name and task, but removal takes only the id, so an id
	 * alone must be enough to find the session again.
	 */
	public void addRunningSession(Long aTaskRepId,String workRepName, AgentTask task);
	
	public void removeRunningSession(Long aTaskRepId);
	
	/**
	 * These events take a primitive long, so callers with a Long must unbox it, and a null id
	 * fails before the call; sessionQueued and sessionEnded take Long.
	 */
	public void sessionPrepared(long taskRepId);

	public void sessionExecuted(long taskRepId);

	public void sessionExecutedWithWarning(long taskRepId);

	public void sessionQueued(Long taskRepId);

	/**
	 * Takes no session id, unlike the other lifecycle events.
	 */
	public void sessionFailed();

	public void sessionEnded(Long taskRepId);

	public boolean checkSessionToStop(Long taskRepId);

	public boolean checkRunningSession(Long taskRepId);
		
	public void sessionUnqueued(Long taskRepId,String workRepName, String string);

	/**
	 * Increment, decrement and read form a counter of running agent tasks.
	 */
	public void incrementRunningAgentTask();

	public void decrementRunningAgentTask();
	
	public long getRunningAgentTaskCount();

	/**
	 * Both down events carry a URL and the master repository state; only the work repository has a
	 * matching came-back-up method keyed by name.
	 */
	public void workRepositoryWentDown(String workRepName, String url, boolean masterRepositoryState);

	public void masterRepositoryWentDown(String masterRepName, String url, boolean masterRepositoryState);
	
	public void masterRepositoryCameBackUp();

	/**
	 * Stale sessions are grouped per work repository name; the id is passed as a primitive long.
	 */
	public void addStaleSession(String workRepName, long longValue);

	public void removeStaleSession(String workRepName, long longValue);
	
	public void workRepositoryCameBackUp(String workRepName);

	/**
	 * Returns a raw List, so callers must cast its elements.
	 */
	public List getStaleSessions(String workRepName);
	
	public boolean isWorkRepositoryDown(String workRepName);

	/**
	 * Registers the thread set that interruptSessionExecutionThreads acts on;
	 * removeSessionExecutionThreadSet drops it when the session is done.
	 */
	public void addSessionExecutionThreadSet(Long sessionId, Set<Thread> executionThreadHashSet);

	public void removeSessionExecutionThreadSet(Long sessionId);

	public void interruptSessionExecutionThreads(Long sessionId);

	public IBlockingCallsListener getBlockingCallsListener(Long sessionId);

	public void removeBlockingCallsListener(Long sessionId);

	public SessionInformationBean.StopSessionInfo getStopSessionInfo(Long sessionId);

	public boolean isClustered();

	public void setClustered(boolean isClustered);
	
	public void setAgentCoherenceCache(OdiAgentCoherenceCache agentCoherenceCache);
	
	/**
	 * @return the agentCoherenceCache
	 */
	public OdiAgentCoherenceCache getAgentCoherenceCache();

    public Collection<OdiAgentInstance> getAgentInstances();
    
    public void registerAgentInstance(OdiAgentInstance agentInstance);
    
    public String getAgentUrlOfRunningSession(Long sessionId);
    
    public String getMasterRepositoryTimestamp();

	public int getMasterRepositoryId();

    public void setMasterRepositoryTimestamp(String string);
    
    public void setMasterRepositoryId(int repositoryId);

    /**
     * Lock and unlock are separate calls, so callers must pair them, for example in a finally
     * block, as the cache locks are used in this package.
     */
    public void globalAgentLock();
    
    public void globalAgentUnlock();

	/**
	 * Database types are keyed by the repository id string, not by session.
	 */
	public void setDatabaseType(String pWorkRepositoryIdInWorkRepositoryList,
			DatabaseType pDatabaseType);
	
	public DatabaseType getDatabaseType(String pWorkRepositoryIdInWorkRepositoryList);

	/**
	 * Adding takes an LPInfo and a session name, but removing takes only the LPInfo.
	 */
	public void addRunningLPExec(LPInfo pLPInfo, String sessionName);

	public void removeRunningLPExec(LPInfo sessionIdentifier);
	/**
	 * this api is used when reporting any session preparation failure
	 * @param taskRepId
	 * @param throwableMessage
	 */
	public void sessionPreparationFailed(Long taskRepId, String throwableMessage);
}
