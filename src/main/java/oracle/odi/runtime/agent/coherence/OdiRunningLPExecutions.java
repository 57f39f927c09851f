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
import java.util.Map;

import oracle.odi.runtime.agent.loadplan.LPInfo;

/**
 * This Coherence based class maintains the list of running LP executions 
 * in each of the agents.  
 * 
 *
 */
public class OdiRunningLPExecutions implements Serializable {

	private static final long serialVersionUID = -7426381344634697457L;

	public static final String KEY              = "ODI_RUNNING_LP_EXEC";

	private transient OdiAgentCoherenceCache cache;

	/**
	 * Inner class holding the data structure definition for this class.
	 * The data structure maintains the mapping
	 * Agent id => workrep => LP descriptor
	 */
	// NOTE: Note: Do not change the data structure here (add fields is fine). Different instances of the agent will share the
	// object. If one agent startes up with a different data structure layout and if an older agent reads it from the
	// coherence instance of the data then one of the agent might fail to get up or may fail to process properly.
	private class RunningLPExecData implements Serializable
	{    	

		private static final long  serialVersionUID = 1153042321463146432L;

		/**
		 * Data structure to hold the mapping between the agentId and corresponding list of running lp executions
		 */
		public Map<UID, HashMap<String, HashSet<LPInfo>>>  agentLPInfosMap;

		public RunningLPExecData() {
			agentLPInfosMap = new LinkedHashMap<UID, HashMap<String, HashSet<LPInfo>>>();
		}

		/**
		 * Creates the per-agent map and the per-repository set on first use. Adding the same
		 * LPInfo twice keeps one entry.
		 */
		void addLPExec(UID agentId, LPInfo lpInfo, String workRepName) {
			HashMap<String, HashSet<LPInfo>> workRepLpInfosMap = agentLPInfosMap.get(agentId);
			if(workRepLpInfosMap == null) {
				workRepLpInfosMap = new LinkedHashMap<String, HashSet<LPInfo>>();
				agentLPInfosMap.put(agentId, workRepLpInfosMap);
			}
			
			HashSet<LPInfo> lpInfoSet = workRepLpInfosMap.get(workRepName);
			if(lpInfoSet == null) {
				lpInfoSet = new HashSet<LPInfo>();
				workRepLpInfosMap.put(workRepName, lpInfoSet);
			}
			
			lpInfoSet.add(lpInfo);
		}
		
		/**
		 * Removes the execution from every Work repository of the agent, because the caller does
		 * not say which one it was in; emptied sets stay in the map.
		 */
		void removeLPExec(UID agentId, LPInfo lpInfo) {
			HashMap<String, HashSet<LPInfo>> workRepLpInfosMap = agentLPInfosMap.get(agentId);
			if(workRepLpInfosMap != null) {
				Collection<HashSet<LPInfo>> lpInfosSets = workRepLpInfosMap.values();
				for (Iterator iterator = lpInfosSets.iterator(); iterator.hasNext();) {
					HashSet<LPInfo> lpInfoSet = (HashSet<LPInfo>) iterator.next();
					if(lpInfoSet != null) {
						lpInfoSet.remove(lpInfo);
					}
				}
			}
			
		}
		
	}

	public OdiRunningLPExecutions(OdiAgentCoherenceCache coherenceCache)
	{
		cache = coherenceCache;
		cache.lock(getKey());
		try
		{
			if (!cache.containsKey(getKey()))
			{
				cache.put(getKey(), new RunningLPExecData());
			}
		} finally
		{
			cache.unlock(getKey());
		}
	}

	protected String getKey()
	{
		return KEY;
	}

	/**
	 * Add running LP instance execution to this agent 
	 * @param lpInfo LP execution descriptor
	 * @param workRepName Work repository name
	 */
	public void addRunningLPExec(LPInfo lpInfo, String workRepName) {
		cache.lock(getKey());
		try {
			UID agentId = cache.getAgentInstanceId();
			RunningLPExecData lpExecData = (RunningLPExecData) cache.get(getKey());
			lpExecData.addLPExec(agentId, lpInfo, workRepName);
			cache.put(getKey(), lpExecData);
		} finally {
			cache.unlock(getKey());
		}
	}

	/**
	 * Remove running LP instance exeution from this agent 
	 */
	public void removeRunningLPExec(LPInfo lpInfo) {
		cache.lock(getKey());
		try {
			UID agentId = cache.getAgentInstanceId();
			RunningLPExecData lpExecData = (RunningLPExecData) cache.get(getKey());
			lpExecData.removeLPExec(agentId, lpInfo);
			cache.put(getKey(), lpExecData);			
		} finally
		{
			cache.unlock(getKey());
		}
	}
	
	/**
	 * Remove all running LP instance executions from this agent  
	 * @param agentId agentId to cleanup
	 */
	public void removeRunningLPExecutions(UID agentId) {		
		cache.lock(getKey());
		try {
			RunningLPExecData lpExecData = (RunningLPExecData) cache.get(getKey());
			lpExecData.agentLPInfosMap.remove(agentId);
			cache.put(getKey(), lpExecData);
		} finally
		{
			cache.unlock(getKey());
		}
	}

	/**
	 * Returns the running LP executions of the given agent over all Work repositories.
	 */
	public List<LPInfo> getRunningLPExecs(UID agentId) {
		RunningLPExecData lpExecData = (RunningLPExecData) cache.get(getKey());
		HashMap<String, HashSet<LPInfo>> lpExecMap = lpExecData.agentLPInfosMap.get(agentId);
		List<LPInfo> lpExecList = new ArrayList<LPInfo>();
		if(lpExecMap != null) {
			Iterator<String> iter = lpExecMap.keySet().iterator();
			while (iter.hasNext()) {
				String workRepName = iter.next();
				if(lpExecMap.get(workRepName) != null) {
					lpExecList.addAll(lpExecMap.get(workRepName));
				}
			}
		}
		return lpExecList;
	}


	/**
	 * Fetches Work repository names which are being used for running LP executions of the given agent.
	 */
	public String[] getWorkRepForLPExecutions(UID agentInstanceId)
	{
		RunningLPExecData lpExecData = (RunningLPExecData) cache.get(getKey());
		HashMap<String, HashSet<LPInfo>> workRepLpInfosMap = lpExecData.agentLPInfosMap.get(agentInstanceId);
		List<String> workRepList = new ArrayList<String>();
		if(workRepLpInfosMap != null) {
			Iterator<String> iter = workRepLpInfosMap.keySet().iterator();
			while (iter.hasNext()) {
				String workRepName = iter.next();
				HashSet<LPInfo> lpInfoSet = workRepLpInfosMap.get(workRepName);
				if(lpInfoSet != null && lpInfoSet.size() > 0) {
					workRepList.add(workRepName);
				}
			}
		}

		// Only repositories with at least one running execution are returned; empty sets left
		// behind by removals are skipped.
		return workRepList.toArray(new String[workRepList.size()]);
	}

	/**
	 * Cleanup the running LP executions from the agentId specified in argument
	 * @param agentInstanceId AgentId to cleanup
	 */
	public void cleanupRunningLPExecutions(UID agentInstanceId) {

		// Repositories must be read before the executions are removed, since removal drops the
		// mapping they come from.
		String[] workreps = getWorkRepForLPExecutions(agentInstanceId);

		int size = workreps != null ? workreps.length : 0;

		// Mark the Work repositories used by these executions as disconnected
		for(int i=0;i<size;i++) {
			cache.getDisconnectedRepositoryList().repositoryDown(workreps[i]);
		}		
		
		removeRunningLPExecutions(agentInstanceId);		
	}

	/**
	 * Fetches agent URL of running LP Execution from LPInstanceId, RunNo, StepId and ExceptionStep. 
	 */
	public String getAgentUrlOfRunningLPExec(Long lpInstanceId, Long runNo,Long stepId, Long excStepId) {
		RunningLPExecData lpExecData = (RunningLPExecData) cache.get(getKey());
		
		// The LPInfo is built only to look up a matching entry with equals, so any null argument
		// throws on unboxing.
		LPInfo lpInfo = new LPInfo(lpInstanceId.longValue(), runNo.longValue(), stepId.longValue(), excStepId.longValue());
		UID agentIdOfRunningLPExec = null;
		String agentUrlOfRunningLPExec = null;
		Iterator<UID> iter = lpExecData.agentLPInfosMap.keySet().iterator();
		while(iter.hasNext()) {
			UID agentId = iter.next();
			HashMap<String, HashSet<LPInfo>> workRepLpInfosMap = lpExecData.agentLPInfosMap.get(agentId);
			if(workRepLpInfosMap != null) {
				Iterator<String> iter1 = workRepLpInfosMap.keySet().iterator();
				while (iter1.hasNext()) {
					String workRepName = iter1.next();
					HashSet<LPInfo> lpInfoSet = workRepLpInfosMap.get(workRepName);
					// The search does not stop at a match; if several agents hold the same
					// execution, the last one in map order wins.
					if(lpInfoSet != null && lpInfoSet.contains(lpInfo)) {
						agentIdOfRunningLPExec = agentId;
					}
				}
			}
		}
		if(agentIdOfRunningLPExec != null) 
		{			
			// Assumes the agent is still in the instances list; a missing agent instance would
			// throw here.
			agentUrlOfRunningLPExec = cache.getAgentInstancesList().getAgentInstance(agentIdOfRunningLPExec).getHttpURL();
		}
		return agentUrlOfRunningLPExec;
		
	}
}
