/*
 * Three choices for restarting a session: anew, from a step, or from a task.
 */
package oracle.odi.domain.runtime.common;

public enum SessionRestartType
{
  RUN_NEW_SESSION,  RUN_FROM_STEP,  RUN_FROM_TASK;
  
  private SessionRestartType() {}
}
