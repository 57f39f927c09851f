/*
 * Turns thread, stage and variable beans into client objects and writes them into the state
 * manager's maps. Threads are built together with their parent links: a parent missing from the
 * map is created first by recursion, so a thread's parent object is already in the map when the
 * thread is linked to it. Variables either replace the whole session map or update one entry. A
 * stage is built only for a thread the state manager already knows.
 */
package oracle.odi.debugfwk.client.impl;

import java.util.Map;

import oracle.odi.debugfwk.client.api.IExecutionStage;
import oracle.odi.debugfwk.client.api.IExecutionThread;
import oracle.odi.debugfwk.client.api.IVariable;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

/**
 * Updates to internal state maps based on the beans received from the DH.
 *
 */
public class ClientObjectFactory
{
  private static IExecutionThread createThread(DebuggerInterface debugger, IThreadBean thread)
  {
    return (new ExecutionThread(debugger, thread));
  }

  /**
   * Adds only threads whose keys are absent and leaves existing entries alone. The recursive
   * helper also adds any ancestors of a new thread that are missing.
   */
  public static void createThreadsState(DebuggerInterface debugger, IThreadBean[] source, Map<ExecutionThreadKey, IExecutionThread> target)
  {
    for (IThreadBean bean : source)
    {
      if (!target.containsKey(bean.getThreadKey()))
        createThreadAndAddParent(debugger, bean, target);
    }
  }

  /**
   * Replaces the object for a key already in the map and ignores unknown keys. The parent is
   * looked up by key, so a parent key that is absent from the map gives a null parent.
   */
  public static void updateThreadState(DebuggerInterface debugger, IThreadBean bean, Map<ExecutionThreadKey, IExecutionThread> target)
  {
    if (target.containsKey(bean.getThreadKey()))
    {
      IExecutionThread self = createThread(debugger, bean);
      if (bean.getParentThread() != null)
        ((ExecutionThread) self).setParent(target.get(bean.getParentThread().getThreadKey()));
      target.put(bean.getThreadKey(), self);
    }
  }

  public static IExecutionStage createExecutionFrame(DebuggerInterface debugger, IExecutionStageBean pExecutionStage, IThreadBean pParentThread)
  {
    // Returns null when the parent thread is not in the state manager, so callers must check the
    // result before using the stage.
    IExecutionThread thread = debugger.stateManager().thread(pParentThread.getThreadKey());
    if (thread != null)
      return (new ExecutionStage(debugger, pExecutionStage, thread));

    return null;
  }

  /**
   * Walks up the parent chain depth first. For a chain A→B→C with none of them in the map,
   * starting at C adds A, then B, then C, and links each one to the object just made.
   */
  private static IExecutionThread createThreadAndAddParent(DebuggerInterface debugger, IThreadBean root, Map<ExecutionThreadKey, IExecutionThread> target)
  {
    IExecutionThread parent = null;
    if (root.getParentThread() != null)
    {
      if (!target.containsKey(root.getParentThread().getThreadKey()))
        parent = createThreadAndAddParent(debugger, root.getParentThread(), target);
      else
        parent = target.get(root.getParentThread().getThreadKey());
    }
      
    IExecutionThread self = createThread(debugger, root);
    ((ExecutionThread) self).setParent(parent);
    target.put(root.getThreadKey(), self);
    return self;
  }
  
  public static void createVariables(DebuggerInterface debugger, IVariableBean[] source)
  {
    // getVarsForUpdate clears the session variables first, so this call replaces all of them; a
    // null or empty source leaves the map empty.
    Map<String, IVariable> vars = debugger.stateManager().getVarsForUpdate();
    if (source != null && source.length > 0)
    {
      for (IVariableBean varBean : source)
      {
        Variable var = new Variable(varBean.getVarName(), varBean.getVarDataType(), 
                                    varBean.getVarScope(), varBean.getVarValue());
        // Variables are keyed by name, so a later bean with a repeated name overwrites the earlier
        // one.
        vars.put(var.name(), var);
      }
    }
  }

  public static void updateVariable(DebuggerInterface debugger, IVariableBean source)
  {
    Variable var = new Variable(source.getVarName(), source.getVarDataType(), source.getVarScope(), source.getVarValue());
    debugger.stateManager().updateVariable(var.name(), var);
  }
}
