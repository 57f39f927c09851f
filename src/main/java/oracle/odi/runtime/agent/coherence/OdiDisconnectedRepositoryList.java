package oracle.odi.runtime.agent.coherence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OdiDisconnectedRepositoryList implements Serializable
{
  private static final long serialVersionUID = -2209574339833408755L;

  public static final String KEY              = "ODI_DISCONNECTED_REPOSITORY_LIST";

  private transient OdiAgentCoherenceCache        cache;

  /**
   * Inner class holding the data structure definition for this class.
   */
  // NOTE: Note: Do not change the data structure here. Different instances of the agent will share the
  // object. If one agent startes up with a different data structure layout and if an older agent reads it from the
  // coherence instance of the data then one of the agent might fail to get up or may fail to process properly.
  private class DisconnectedRepositoryListData implements Serializable
  {

    private static final long  serialVersionUID = 9003817088204458044L;

    public ArrayList<String>   repList;

    public DisconnectedRepositoryListData()
    {
      repList = new ArrayList<String>();
    }
  }

  public OdiDisconnectedRepositoryList(OdiAgentCoherenceCache coherenceCache)
  {
    cache = coherenceCache;
    cache.lock(getKey());
    try
    {
      if (!cache.containsKey(getKey()))
      {
        cache.put(getKey(), new DisconnectedRepositoryListData());
      }
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  protected String getKey()
  {
    return KEY;
  }

  /**
   * Takes name of Work repository and add it to disconnected list. Its allowed to add disconnected Work repository only
   * once.
   */
  public void repositoryDown(String pWorkRep)
  {
    cache.lock(getKey());
    try
    {
      DisconnectedRepositoryListData disconnectedRepList = (DisconnectedRepositoryListData) cache.get(getKey());
      // The contains check keeps each repository name in the list at most once.
      if (!disconnectedRepList.repList.contains(pWorkRep))
      {
        disconnectedRepList.repList.add(pWorkRep);
      }
      // The entry is put back even when nothing changed, which rewrites the shared value.
      cache.put(getKey(), disconnectedRepList);
    }
    finally
    {
      cache.unlock(getKey());
    }

  }

  /**
   * Array form of repositoryDown. The whole array is added under a single lock, and duplicates
   * inside the array are added only once.
   */
  public void repositoryDown(String[] pWorkRep)
  {
    cache.lock(getKey());
    try
    {
      DisconnectedRepositoryListData disconnectedRepList = (DisconnectedRepositoryListData) cache.get(getKey());
      for (int i = 0; i < pWorkRep.length; i++) {
        if (!disconnectedRepList.repList.contains(pWorkRep[i]))
        {
          disconnectedRepList.repList.add(pWorkRep[i]);
        }
      }
      cache.put(getKey(), disconnectedRepList);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  /**
   * Removes Work repository name specified as string from disconnected list of repositories. This is used when we come
   * to know that Work repository itself is up and get connected.
   */
  public void repositoryUp(String pWorkRep)
  {
    cache.lock(getKey());
    try
    {
      DisconnectedRepositoryListData disconnectedRepList = (DisconnectedRepositoryListData) cache.get(getKey());
      // Only the first occurrence is removed, which is enough because the list holds each name at
      // most once.
      disconnectedRepList.repList.remove(pWorkRep);
      cache.put(getKey(), disconnectedRepList);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  /**
   * Returns true If Work repository is down otherwise false.
   */
  public boolean isRepositoryDown(String pWorkRep)
  {
    // Reads without the lock; the answer may be out of date by the time it is used.
    DisconnectedRepositoryListData disconnectedRepList = (DisconnectedRepositoryListData) cache.get(getKey());
    return disconnectedRepList.repList.contains(pWorkRep);
  }

  public List<String> getDisconnectedRepList()
  {
    DisconnectedRepositoryListData disconnectedRepList = (DisconnectedRepositoryListData) cache.get(getKey());
    // A copy is returned so that callers cannot change the cached list. A missing entry gives an
    // empty list.
    return disconnectedRepList != null ? (ArrayList<String>) disconnectedRepList.repList.clone() : new ArrayList<String>();
  }

  public String toString()
  {
    return cache != null ? ((DisconnectedRepositoryListData) cache.get(getKey())).repList.toString() : super.toString();
  }

}
