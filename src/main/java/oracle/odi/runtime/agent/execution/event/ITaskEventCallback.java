package oracle.odi.runtime.agent.execution.event;

import oracle.odi.runtime.agent.execution.ISessionTaskContext;

/**
 * Callback interface for the ExecutionEventDispatcher to notify registered trackers when an ISessionTaskContext is to begin, or completes.
 *
 */
public interface ITaskEventCallback {

  /**
   * Dispatched before the initial task to be processed. For each session task processed
   * inside a given session, onBeginFirstTask() is called once-and-only-once by the ExecutionEventDispatcher only
   * prior to the first onBeginTask() for the session is called.
   *
   * @param pTask - the initiating task.
   */
  void onBeginFirstTask(ISessionTaskContext pTask);

  /**
   * This method is triggered before a task is about to be processed.
   *
   * @param pTask - the initiating task.
   */
  void onBeginTask(ISessionTaskContext pTask);

  /**
   * This method is triggered after task processing completes.
   *
   * @param pTask - the completed task
   */
  void onEndTask(ISessionTaskContext pTask);

}
