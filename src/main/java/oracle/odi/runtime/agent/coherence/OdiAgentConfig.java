/*
 * Keeps the agent's tuning values (the Sb cache size and idle timeout, and thread limits) in the
 * shared agent cache under one key, so each node reads the same values. updateSettings stores a
 * new data object while holding the cache lock on that key, and each getter reads the stored
 * object again. OdiAgentCoherenceCache listens on the same key and pushes the config to
 * AgentContext when the entry is inserted or updated.
 */
package oracle.odi.runtime.agent.coherence;

import java.io.Serializable;

public class OdiAgentConfig implements Serializable
{
    private static final long serialVersionUID = 1025580369211886416L;
    private static final String KEY = "ODI_AGENT_CONFIG";
    /**
     * Only AgentConfigData objects are put into the cache; this reference is used just to reach
     * it.
     */
    private transient OdiAgentCoherenceCache cache;  
    
    /**
     * These defaults apply until the first update: 100 and 600 for the two Sb values, -1 for each
     * thread setting.
     */
    private class AgentConfigData implements Serializable
    {
        private static final long serialVersionUID = -5214185212851922508L;
        public long mSbMaxCacheSize = 100;
        public long mSbMaxIdleTimeout = 600;
        public int mMaxThreadsPerSession = -1;
        public long mMaxThreads = -1;
        public int mReservedThreads = -1;
        public long mCoreThreads = -1;
        public long mKeepAliveSecs = -1; 
    }

    public OdiAgentConfig(OdiAgentCoherenceCache cache){
        this.cache = cache;
    }
    
    /**
     * Package-private so OdiAgentCoherenceCache can register its config listener on this same key.
     */
    static String getKey() {
        return KEY;
    }

    public void updateSettings(long pSbMaxCacheSize, long pSbMaxCacheIdleTimeout, 
            int maxThreadsPerSession, long maxThreads, int reservedThreads, long coreThreads, long keepAliveSecs) {
        // All seven values go into one new object in a single put, so a reader never sees a mix of
        // old and new settings.
        this.cache.lock(getKey());
        try {
            AgentConfigData data = new AgentConfigData();
            data.mSbMaxCacheSize = pSbMaxCacheSize;
            data.mSbMaxIdleTimeout = pSbMaxCacheIdleTimeout;
            data.mMaxThreadsPerSession = maxThreadsPerSession;
            data.mMaxThreads = maxThreads;
            data.mReservedThreads = reservedThreads;
            data.mCoreThreads = coreThreads;
            data.mKeepAliveSecs = keepAliveSecs;
            this.cache.put(getKey(), data);
            
        } finally {
            this.cache.unlock(getKey());
        }
    }

    private AgentConfigData getAgentConfigData(){
        // Until updateSettings has run once, a new data object with the default values is returned.
        AgentConfigData data = (AgentConfigData) this.cache.get(getKey());
        return data != null ? data : new AgentConfigData();
    }

    /**
     * Each getter reads the cache again, so two getter calls in a row can return values from
     * different updates.
     */
    public long getSbMaxCacheSize() {
        return getAgentConfigData().mSbMaxCacheSize;
    }
    
    public long getSbMaxIdleTimeout() {
        return getAgentConfigData().mSbMaxIdleTimeout;
    }

    public int getMaxThreadsPerSession() {
        return getAgentConfigData().mMaxThreadsPerSession;
    }
    
    public long getMaxThreads() {
        return getAgentConfigData().mMaxThreads;
    }
        
    public int getReservedThreads() {
        return getAgentConfigData().mReservedThreads;
    }
    
    public long getCoreThreads() {
        return getAgentConfigData().mCoreThreads;
    }
    
    public long getKeepAliveSecs() {
        return getAgentConfigData().mKeepAliveSecs;
    }
    
}
