/*
 * Keeps a cluster-wide record of running sessions in the shared agent cache under one key: which
 * agent instance runs each session and which work repository each session belongs to. The
 * constructor creates the record if it is absent. The add and remove methods lock the key, fetch
 * the record, change it, put it back and unlock, then return the new session count. The query
 * methods read the record without taking the lock, and the list and array queries build new
 * collections.
 */
package oracle.odi.runtime.agent.coherence;

import com.tangosol.util.UID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class OdiRunningSessions implements Serializable {
	private static final long serialVersionUID = 3402916150565954862L;
	public static final String KEY = "ODI_RUNNING_SESSIONS";
	private transient OdiAgentCoherenceCache cache;
	
	/**
	 * Cached record holding two maps. Both are declared as HashMap but created as LinkedHashMap,
	 * so iteration follows insertion order.
	 */
	private class RunningSessionData implements Serializable{
		private static final long serialVersionUID = -4008301219652188466L;
		public HashMap<Long, UID> map = new LinkedHashMap<Long, UID>();
		public HashMap<String, HashSet<Long>> workSessIdMap = new LinkedHashMap<String, HashSet<Long>>();

		/**
		 * Drops the session from the agent map and from every repository set. A set left empty
		 * stays in workSessIdMap.
		 */
		public void removeSession(Long sessionId) {
			map.remove(sessionId);
			Collection<HashSet<Long>> sessSets = workSessIdMap.values();
			Iterator<HashSet<Long>> iterator = sessSets.iterator();
			while(iterator.hasNext()){
				HashSet<Long> hashSet = iterator.next();
				if(hashSet.contains(sessionId))hashSet.remove(sessionId);
			}
		}
	}
	
	public OdiRunningSessions(OdiAgentCoherenceCache cache) {
		this.cache = cache;
		// Locks before the containsKey check so that two agents constructing at once cannot both
		// insert and overwrite an existing record.
		this.cache.lock(getKey());
		try {
			if (!this.cache.containsKey(getKey())) {
				this.cache.put(getKey(), new RunningSessionData());
			}
		} finally {
			this.cache.unlock(getKey());
		}
	}
	
	protected String getKey() {
		return KEY;
	}
	
	/**
	 * Adding an id that is already present replaces its agent. Adding it under a second repository
	 * puts it in that set too, without removing it from the first.
	 */
	public int addSession(Long sessionId, String workRepName, UID agentId){
		this.cache.lock(getKey());
		RunningSessionData runningSessions;
		try {
			runningSessions = (RunningSessionData)this.cache.get(getKey());
			runningSessions.map.put(sessionId, agentId);
			HashSet<Long> sessIdLst = runningSessions.workSessIdMap.get(workRepName);
			if(sessIdLst == null){
				sessIdLst = new HashSet<Long>();
			}
			sessIdLst.add(sessionId);
			runningSessions.workSessIdMap.put(workRepName,sessIdLst);
			// Puts the changed record back under the key before the lock is released, so the
			// change is stored in the cache.
			this.cache.put(getKey(), runningSessions);
		} finally {
			this.cache.unlock(getKey());
		}
		// The count is read from the local record after unlocking, so it reflects what this call
		// wrote. For example, adding a third session gives 3.
		return runningSessions.map.size();
	}

public int removeSession(Long sessionId){
		this.cache.lock(getKey());
		RunningSessionData runningSessions;
		try {
			runningSessions = (RunningSessionData)this.cache.get(getKey());
			runningSessions.removeSession(sessionId);
			this.cache.put(getKey(), runningSessions);
		} finally {
			this.cache.unlock(getKey());
		}
		return runningSessions.map.size();
	}

/**
 * Removes every id in one lock and one put, rather than locking once per id.
 */
public int removeSessions(Long[] sessionId){
	this.cache.lock(getKey());
	RunningSessionData runningSessions;
	try {
		runningSessions = (RunningSessionData)this.cache.get(getKey());
		for(int i=0;i<sessionId.length;i++){
			runningSessions.removeSession(sessionId[i]);
		}
		this.cache.put(getKey(), runningSessions);
	} finally {
		this.cache.unlock(getKey());
	}
	return runningSessions.map.size();
}

	public boolean isSessionRunning(Long sessionId){
		RunningSessionData runningSessions = (RunningSessionData)this.cache.get(getKey());
		return runningSessions.map.containsKey(sessionId);
	}

	public int getRunningSessionCount() {
		RunningSessionData runningSessions = (RunningSessionData)this.cache.get(getKey());
		return runningSessions.map.size();
	}
	
	public UID getAgentInstanceIdForSession(Long sessionId) {
		RunningSessionData runningSessions = (RunningSessionData)this.cache.get(getKey());
		return runningSessions.map.get(sessionId);
	}
	
	/**
	 * A null agentId matches nothing and gives an empty list. Each listed session's value is
	 * compared with equals.
	 */
	public ArrayList<Long> getRunningSessionsForAgentInstance(UID agentId) {
		RunningSessionData runningSessions = (RunningSessionData)this.cache.get(getKey());
		ArrayList<Long> list = new ArrayList<Long>(runningSessions.map.size());
		Iterator<Long> iterator = runningSessions.map.keySet().iterator();
		while (iterator.hasNext()) {
			Long sessionId = iterator.next();
			if ((agentId != null) && agentId.equals(runningSessions.map.get(sessionId))) {
				list.add(sessionId);
			}
		}
		return list;
	}
	
	public List<Long> getRunningSessions() {
		RunningSessionData runningSessions = (RunningSessionData)this.cache.get(getKey());
		ArrayList<Long> list = new ArrayList<Long>(runningSessions.map.size());
		Iterator<Long> iterator = runningSessions.map.keySet().iterator();
		while (iterator.hasNext()) {
			Long sessionId = iterator.next();
			list.add(sessionId);
		}
		return list;
	}

	/**
	 * An unknown repository gives an empty list rather than null.
	 */
	public List<Long> getRunningSessions(String workRepName) {
		RunningSessionData runningSessions = (RunningSessionData)this.cache.get(getKey());
		if(runningSessions.workSessIdMap.get(workRepName) != null){
			ArrayList<Long> list = new ArrayList<Long>(runningSessions.workSessIdMap.get(workRepName).size());
			Iterator<Long> iterator = runningSessions.workSessIdMap.get(workRepName).iterator();
			while (iterator.hasNext()) {
				Long sessionId = iterator.next();
				list.add(sessionId);
			}
			return list;
		}
		return new ArrayList<Long>(0);
	}
	
	/**
	 * Lists each repository at most once, in insertion order, if it holds any of the given ids.
	 * For example, with A={1,2}, B={3} and ids [2,3], the break after 2 in A gives [A,B]. Null ids
	 * give an empty array.
	 */
	public String[] getWorkRepForSessions(Long[] sessionIds) {
		ArrayList<String> repList = new ArrayList<String>();
		RunningSessionData runningSessions = (RunningSessionData)this.cache.get(getKey());
        Iterator<String> iterator = runningSessions.workSessIdMap.keySet().iterator();
        while (iterator.hasNext()) {
            String workRep = iterator.next();
            HashSet<Long> sessionsForRep = runningSessions.workSessIdMap.get(workRep);
            for(int i = 0;sessionIds != null && i< sessionIds.length;i++)
            {
                if(sessionsForRep.contains(sessionIds[i])){
                    repList.add(workRep);
                    break;
                }
            }
        }
		return repList.toArray(new String[repList.size()]);
	}
	

}
