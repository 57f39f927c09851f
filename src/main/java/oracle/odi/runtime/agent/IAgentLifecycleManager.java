/*
 * Controls an agent's life. It has two startAgent forms, the longer adding virtual path, cache,
 * scenario group and work repository settings, plus separate calls to stop accepting requests and
 * to stop the agent.
 */
package oracle.odi.runtime.agent;

import java.util.HashMap;

public abstract interface IAgentLifecycleManager
{
  public abstract void startAgent(boolean pLocal, int pPort, String pAgentDriver, String pAgentUrl, String pOdiPassword, String pName, int pTimeout, int pRetriesSeconds, int pLimit);
  
  public abstract void startAgent(boolean pLocal, int pPort, String pAgentDriver, String pAgentUrl, String pOdiPassword, String pName, String pVps, int pTimeout, int pRetriesSeconds, int pLimit, boolean pCacheEnabled, HashMap<String, String> pAgentCacheContextsScenarioGroups, String pWorkRepositoryName);
  
  public abstract void stopRequestListening();
  
  public abstract void stopAgent();
}
