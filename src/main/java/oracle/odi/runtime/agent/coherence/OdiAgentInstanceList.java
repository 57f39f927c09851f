/*
 * Maps each cluster member's UID to its OdiAgentInstance in the shared agent cache under one key,
 * so any node can look up another instance, such as its HTTP URL. The constructor stores an empty
 * map only when the key is absent, under the key lock, so a node that starts later keeps the
 * existing list. Writers lock the key, read the data, change its map and put it back. Readers take
 * no lock and rely on the key having been seeded.
 */
package oracle.odi.runtime.agent.coherence;

import com.tangosol.util.UID;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class OdiAgentInstanceList implements Serializable {
	private static final long serialVersionUID = -899872566410776605L;
	public static final String KEY = "ODI_AGENT_INSTANCES";
	private transient OdiAgentCoherenceCache cache;

	private class AgentInstanceListData implements Serializable {
		private static final long serialVersionUID = -5390455763539759555L;
		public HashMap<UID, OdiAgentInstance> agentMap;

		AgentInstanceListData() {
			// LinkedHashMap keeps instances in the order they were added for getAgentInstances.
			agentMap = new LinkedHashMap<UID, OdiAgentInstance>();
		}
	}

	public OdiAgentInstanceList(OdiAgentCoherenceCache cache) {
		this.cache = cache;

		this.cache.lock(getKey());
		try {
			if (!this.cache.containsKey(getKey()))
				this.cache.put(getKey(), new AgentInstanceListData());
		} finally {
			this.cache.unlock(getKey());
		}
	}

	protected String getKey() {
		return KEY;
	}

	public OdiAgentInstance getAgentInstance(UID agentId) {
		return ((AgentInstanceListData) this.cache.get(getKey())).agentMap
				.get(agentId);
	}

	public Collection<OdiAgentInstance> getAgentInstances() {
		return ((AgentInstanceListData) this.cache.get(getKey())).agentMap
				.values();
	}

	/**
	 * Retrieve agent instances information as a map indexed by
	 * com.tangosol.util.UID of agent instance
	 */
	public HashMap<UID, OdiAgentInstance> getAgentInstancesMap() {
		return ((AgentInstanceListData) this.cache.get(getKey())).agentMap;
	}
	
	public void addAgentInstance(OdiAgentInstance agentInstance) {
		this.cache.lock(getKey());
		try {
			AgentInstanceListData listData = ((AgentInstanceListData) this.cache
					.get(getKey()));
			// The entry is keyed by the local node's UID, so a node only registers itself, and
			// calling again replaces its own entry.
			listData.agentMap.put(this.cache.getAgentInstanceId(),
					agentInstance);
			this.cache.put(getKey(), listData);
		} finally {
			this.cache.unlock(getKey());
		}
	}

	public void removeAgentInstance(UID agentInstanceId) {
		this.cache.lock(getKey());
		try {
			AgentInstanceListData list = ((AgentInstanceListData) this.cache
					.get(getKey()));
			// Removing a UID that is not in the map leaves it unchanged, but the data is still put
			// back.
			list.agentMap.remove(agentInstanceId);
			this.cache.put(getKey(), list);
		} finally {
			this.cache.unlock(getKey());
		}

	}

}
