/*
 * Process-wide singleton for agent-level runtime state: the job manager, a shared thread pool, the
 * default runtime agent, and the attribute maps inherited from AbstractContext. Settings arrive by
 * two paths. refreshAgentConfiguration reads limits from an agent definition and applies them to
 * the session blueprint cache and the job thread pool; when clustered, it also writes them to the
 * cluster's agent config entry. updateAgentConfiguration applies such an entry locally.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.SnpAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oracle.odi.runtime.agent.coherence.OdiAgentConfig;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.OdiJobUtil;
import oracle.odi.runtime.agent.support.DefaultRuntimeAgent;

public class AgentContext extends AbstractContext {

    private static final AgentContext sInstance = new AgentContext();
    private static final String PROPERTY_ODI_RESERVED_THREAD_COUNT = "oracle.odi.runtime.agent.execution.odi_reserved_thread_count";

    /**
     * Read once at class initialisation, defaulting to 1. A non-integer property value makes
     * parseInt throw, which fails initialisation of the class.
     */
    public static final int ODI_RESERVED_THREAD_COUNT = Integer.parseInt(System.getProperty(PROPERTY_ODI_RESERVED_THREAD_COUNT, "1"));

    private IOdiJobManager mJobManager;
    /**
     * Created eagerly with the singleton; a cached pool reuses idle threads and starts new ones
     * without a fixed limit.
     */
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();
    private DefaultRuntimeAgent mRuntimeAgent;

    private AgentContext(){}
    
    public static AgentContext getInstance(){
        return sInstance;
    }
    
    /**
     * Not synchronized; returns null before createJobManager has run or after shutdownJobManager.
     */
    public IOdiJobManager getJobManager() {
        return mJobManager;
    }

    /**
     * Synchronized together with shutdownJobManager so creation and shutdown cannot interleave.
     * While a manager exists, later calls do nothing and their arguments are ignored.
     */
    public synchronized void createJobManager(int maxThreadsPerSession, long maxThreads, int reservedThreads, long coreThreads, long keepAliveSecs) {
        if (mJobManager == null) {
            mJobManager = OdiJobUtil.createJobManager(maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs);
        }
    }

    public synchronized void shutdownJobManager() {
        if (mJobManager != null) {
            mJobManager.shutdown(true);
            // Clearing the field lets a later createJobManager call build a fresh manager.
            mJobManager = null;
        }
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public DefaultRuntimeAgent getDefaultRuntimeAgent() {
        return mRuntimeAgent;
    }

    public void setDefaultRuntimeAgent(DefaultRuntimeAgent pRuntimeAgent) {
        mRuntimeAgent = pRuntimeAgent;
    }
    
    public void refreshAgentConfiguration(ISessionInformation pSessInfoBean, SnpAgent pSnpAgent){
        // Refresh the agent configuration
        if (pSnpAgent != null) {
            long sbMaxCacheSize         = pSnpAgent.getSbCacheMaxEntries().getLongValue();
            long sbMaxIdleTimeout       = pSnpAgent.getSbCacheMaxIdleTime().getLongValue();
            // The value is cast to int, so any bits beyond the int range are dropped.
            int maxThreadsPerSession    = (int) pSnpAgent.getMaxThreadsSess().getLongValue();
            long maxThreads             = pSnpAgent.getMaxThread().getLongValue();
            int reservedThreads         = ODI_RESERVED_THREAD_COUNT;
            long coreThreads            = -1L;
            long keepAliveSecs          = -1L;

            // Refresh the agent configuration
            SessionBlueprintManager.getInstance().updateCacheConfiguration(sbMaxCacheSize, sbMaxIdleTimeout);
            OdiJobUtil.updateThreadPoolSettings(mJobManager, maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs);
                
            // Only in a clustered setup are the same values also stored in the agent config entry
            // held in the cluster cache.
            if(pSessInfoBean.isClustered()){
                OdiAgentConfig agentConfig = pSessInfoBean.getAgentCoherenceCache().getAgentConfig();                
                agentConfig.updateSettings(sbMaxCacheSize, sbMaxIdleTimeout, maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs);
            }
        }        
    }

    /**
     * Update the agent configuration with the information from an OdiAgentConfig configuration entry
     * residing in the Coherence cache.
     * @param agentConfig The agent configuration entry from the Coherence configuration map
     */
    public void updateAgentConfiguration(OdiAgentConfig agentConfig) {
        
        // Unlike refreshAgentConfiguration, this path does no null check and writes nothing back
        // to the cluster.
        SessionBlueprintManager.getInstance().updateCacheConfiguration(agentConfig.getSbMaxCacheSize(), agentConfig.getSbMaxIdleTimeout());
        OdiJobUtil.updateThreadPoolSettings(mJobManager, agentConfig.getMaxThreadsPerSession(), agentConfig.getMaxThreads(), agentConfig.getReservedThreads(), agentConfig.getCoreThreads(), agentConfig.getKeepAliveSecs());
    }

}
