package oracle.odi.runtime.agent.execution.event;

import oracle.odi.runtime.agent.execution.ISessionStepContext;

/**
 * Callback interface for the ExecutionEventDispatcher to notify registered trackers when an ISessionStepContext is to begin, or completes.
 *
 */
public interface IStepEventCallback {

  /**
   * Dispatched before the initial step to be processed. For each session step processed
   * inside a given session, onBeginFirstStep() is called once-and-only-once by the ExecutionEventDispatcher only
   * before the first onBeginStep() for the session is called.
   *
   * @param pStep - the initiating step
   */
  void onBeginFirstStep(ISessionStepContext pStep);

  /**
   * This method is called before a step is about to be processed.
   *
   * @param pStep - the initiating step
   */
  void onBeginStep(ISessionStepContext pStep);

  /**
   * This method is called after the step processing is completed.
   *
   * @param pStep - the completed (ending) step
   */
  void onEndStep(ISessionStepContext pStep);

}
