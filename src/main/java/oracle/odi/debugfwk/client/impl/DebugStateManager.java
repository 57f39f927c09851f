/*
 * Holds the client's view of a debug session: running threads by key, the list of execution stages
 * for each thread, and session variables by name. Public getters return read-only views or copies.
 * Package-private methods let other classes in the package fill and clear the maps. The two
 * ...ForUpdate methods clear their map before handing it out, so callers refill it from scratch.
 */
package oracle.odi.debugfwk.client.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.odi.debugfwk.client.BaseDebuggerObject;
import oracle.odi.debugfwk.client.api.IExecutionStage;
import oracle.odi.debugfwk.client.api.IExecutionThread;
import oracle.odi.debugfwk.client.api.IVariable;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

public class DebugStateManager extends BaseDebuggerObject
{
  private Map<ExecutionThreadKey, IExecutionThread>   mRunningThreads;
  private Map<ExecutionThreadKey, List<IExecutionStage>>    mStagesOfThreads;
  private Map<String, IVariable>                      mSessionVariables;

  public DebugStateManager(DebuggerInterface debugger)
  {
    super(debugger);

    mRunningThreads = new ConcurrentHashMap<ExecutionThreadKey, IExecutionThread>();
    mStagesOfThreads = new ConcurrentHashMap<ExecutionThreadKey, List<IExecutionStage>>();
    mSessionVariables = new ConcurrentHashMap<String , IVariable>();
  }

  /**
   * Copies the values into a new list, so the result stays the same when threads are later added
   * or removed.
   */
  public List<IExecutionThread> threads()
  {
    List<IExecutionThread> threads = new ArrayList<IExecutionThread>();
    threads.addAll(mRunningThreads.values());

    return (Collections.unmodifiableList(threads));
  }

  public Set<ExecutionThreadKey> threadKeys()
  {
    // Unlike threads(), this is a live view of the map's keys and shows later changes.
    return Collections.unmodifiableSet(mRunningThreads.keySet());
  }

  public List<IExecutionStage> stagesForThread(ExecutionThreadKey key)
  {
    // A key with no stages, never fetched or just cleared, gives an empty list.
    return (Collections.unmodifiableList(mStagesOfThreads.getOrDefault(key, Collections.<IExecutionStage>emptyList())));
  }
  
  public Map<String, IVariable> variables()
  {
    return (Collections.unmodifiableMap(mSessionVariables));
  }
  
  /**
   * Clears threads and stages but leaves session variables in place.
   */
  public void close()
  {
    mRunningThreads.clear();
    mStagesOfThreads.clear();
  }
  
  public void resume(IExecutionThread thread)
  {
  }

  public IExecutionThread thread(ExecutionThreadKey key)
  {
    return (mRunningThreads.get(key));
  }

  void updateThreads()
  {
    mRunningThreads.clear();
  }

  Map<ExecutionThreadKey, IExecutionThread> getThreadsForUpdate()
  {
    mRunningThreads.clear();
    return mRunningThreads;
  }

  Map<ExecutionThreadKey, IExecutionThread> getThreads()
  {
    return mRunningThreads ;
  }

  
  Map<String, IVariable> getVarsForUpdate()
  {
    mSessionVariables.clear();
    return mSessionVariables ;
  }

  void updateVariable(String varName, IVariable newVal)
  {
    mSessionVariables.put(varName, newVal);
  }
  
  /**
   * Creates the list when the first stage arrives for a key; stages stay in the order they were
   * added.
   */
  void addStageForThread(ExecutionThreadKey pKey, IExecutionStage pExecutionStage)
  {
    if (mStagesOfThreads.get(pKey) == null)
      mStagesOfThreads.put(pKey, new ArrayList<IExecutionStage>());
    
    mStagesOfThreads.get(pKey).add(pExecutionStage);
  }
  
  /**
   * Keeps the first thread registered for a key and ignores later calls with the same key, whereas
   * the factory's updateThreadState replaces the entry.
   */
  void addThread(ExecutionThreadKey pKey, IExecutionThread pThread)
  {
    if (mRunningThreads.get(pKey) == null)
      mRunningThreads.put(pKey, pThread);
  }
  
  void clearStagesForThread(ExecutionThreadKey pKey)
  {
    if (mStagesOfThreads.get(pKey) != null)
      mStagesOfThreads.remove(pKey);
  }
  
  /**
   * Removes a thread and its stages together; keys that are absent are ignored.
   */
  void clearThreadAndStages(ExecutionThreadKey pKey)
  {
    if (mRunningThreads.get(pKey) != null)
      mRunningThreads.remove(pKey);
    if (mStagesOfThreads.get(pKey) != null)
      mStagesOfThreads.remove(pKey);
  }
}
