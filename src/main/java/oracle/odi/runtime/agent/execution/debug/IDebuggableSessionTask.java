package oracle.odi.runtime.agent.execution.debug;

import oracle.odi.debugfwk.server.api.ISuspendableComponent;
import oracle.odi.runtime.agent.execution.IExecNode;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;

/**
 * Defines the interface for a debuggable SnpSessTask.
 *
 */
public interface IDebuggableSessionTask extends ISuspendableComponent, ISessionTaskContext {
  /**
   * Gets the the debuggable session step which the current debuggable session task belongs to.
   */
  public IDebuggableSessionStep getDebuggableSessionStep();

  /**
   * Gets the current node execution node (if available) which the current debuggable session task
   * belongs to.
   */
  public IExecNode getParentExecNode();

  /**
   * isParallel, isSerial and isContainer are separate flags; nothing in this interface makes them
   * mutually exclusive, so callers should test each one they depend on.
   */
  public boolean isParallel();

  public boolean isSerial();

  public boolean isContainer();

  boolean isVarTask();

  /**
   * The update methods and the interpreted-command getters declare a checked Exception, so every
   * caller must handle or propagate failures.
   */
  public void updateColTxt(String pColTxt) throws Exception;

  public void updateDefTxt(String pDefTxt) throws Exception;

  public String getInterpretedSourceCommand() throws Exception;

  public String getInterpretedTargetCommand() throws Exception;
}
