package oracle.odi.runtime.agent.coherence;

import com.tangosol.util.UID;

import java.io.Serializable;
import java.util.HashSet;

/**
 * This Coherence based class maintains the list of agent instances which have been shut down. An agent instance is
 * added when it shuts down and removed again when it starts up.
 * 
 */
public class OdiAgentInstanceShutdownEventList implements Serializable
{
  private static final long                            serialVersionUID = 982280146744460283L;

  public static final String                           KEY              = "ODI_AGENT_INSTANCE_SHUTDOWN_EVENT_LIST";
  
  private transient OdiAgentCoherenceCache             cache;

  /**
   * Inner class holding the data structure definition for this class.
   */
  // NOTE: Note: Do not change the data structure here (add fields is fine). Different instances of the agent will share the
  // object. If one agent startes up with a different data structure layout and if an older agent reads it from the
  // coherence instance of the data then one of the agent might fail to get up or may fail to process properly.
  private class AgentInstanceShutdownEventListData implements Serializable
  {
    private static final long  serialVersionUID = -4664048639578435612L;

    public HashSet<UID>  agentSet;

    public AgentInstanceShutdownEventListData()
    {
      agentSet = new HashSet<UID>();
    }
  }

  public OdiAgentInstanceShutdownEventList(OdiAgentCoherenceCache coherenceCache)
  {
    cache = coherenceCache;
    // The lock makes the check-then-put atomic across agents, so only the first instance to start
    // creates the shared entry and later ones keep its contents.
    cache.lock(getKey());
    try
    {
      if (!cache.containsKey(getKey()))
      {
        cache.put(getKey(), new AgentInstanceShutdownEventListData());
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
   * Returns the set held in the cached value; changes made to it are not written back because
   * nothing here puts the entry again.
   */
  public HashSet<UID> getAgentList()
  {
    return ((AgentInstanceShutdownEventListData) cache.get(getKey())).agentSet;
  }

  /**
   * Mark the current agent as down since it has either already been down or is just about to go down.
   */
  public void fireAgentShutdownEvent()
  {
    cache.lock(getKey());
    try
    {
      // The entry is read, changed and put back under the lock; without the put, the change would
      // not reach the shared cache entry.
      AgentInstanceShutdownEventListData eventListData = (AgentInstanceShutdownEventListData) cache.get(getKey());
      // Adding an id that is already present leaves the set unchanged, so repeated shutdown events
      // are harmless.
      eventListData.agentSet.add(cache.getAgentInstanceId());
      cache.put(getKey(), eventListData);
    } finally
    {
      cache.unlock(getKey());
    }
  
  }

  /**
   * Mark the current agent as up (and running) since it has just started up and is up.
   */
  public void fireAgentStartupEvent()
  {
    cache.lock(getKey());
    try
    {
      AgentInstanceShutdownEventListData agentSet = (AgentInstanceShutdownEventListData) cache.get(getKey());
      // The entry is put back only when the id was actually present, so a startup with no earlier
      // shutdown record writes nothing.
      if (agentSet.agentSet.contains(cache.getAgentInstanceId()))
      {
        agentSet.agentSet.remove(cache.getAgentInstanceId());
        cache.put(getKey(), agentSet);
      }
    } finally
    {
      cache.unlock(getKey());
    }
  
  }
}
