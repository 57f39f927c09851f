package oracle.odi.runtime.agent.execution.event;

import oracle.odi.oozie.util.OdiOozieLogFileUtil;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;

/**
 * Represents a generic event tracker for internal agent usage.
 *
 */
public abstract class AbstractExecutionEventTracker {
  /**
   * The ExecutionEventDispatcher this tracker is going to be registered with. It also provides
   * access to the Session instance.
   */
  private ExecutionEventDispatcher mExecEventDispatcher;

  /**
   * Flag indicating whether a session was configured to run with tracking enabled or not.
   */
  private Boolean mTrackingEnabled = null;

  /**
   * Constructor
   *
   * @param pExecEventDispatcher - the execution event dispatcher that this tracker is registered
   *          with
   */
  public AbstractExecutionEventTracker(ExecutionEventDispatcher pExecEventDispatcher) {
    // The dispatcher must expose a non-null session by the time the first event arrives, because
    // the tracking check reads the session through it.
    mExecEventDispatcher = pExecEventDispatcher;
  }

  /**
   * Gets the event dispatcher instance.
   *
   * @return The ExecutionEventDispatcher associated with this tracker.
   */
  protected ExecutionEventDispatcher getExecutionEventDispatcher() {
    return mExecEventDispatcher;
  }

  /**
   * Convenience method to get the ISessionContext instance.
   *
   * @return ISessionContext instance associated with this tracker.
   */
  protected ISessionContext getSession() {
    return getExecutionEventDispatcher().getSession();
  }

  /**
   * Internal helper method to indicate if the overall agent session has enabled tracking or not.
   * The value is read from the session once and cached.
   *
   * @return Boolean indicating if tracking is enabled or not.
   */
  private boolean isTrackingEnabled() {
    // Null means the flag has not been read yet. The session value is read on the first event
    // only, so later changes to the session's tracking flag are ignored by this tracker.
    if (mTrackingEnabled == null) {
      mTrackingEnabled = this.getSession().isTrackingEnabled();
    }

    return mTrackingEnabled;
  }

  /**
   * Internal helper method to indicate if this tracker is configured to be able to track the given
   * step. All inheriting tracker implementations will respect this setting.
   *
   * @param pStep - the session step
   *
   * @return Boolean indicating if tracking can be enabled for this step or not.
   */
  private boolean isTrackingEnabled(ISessionStepContext pStep) {
    // Only the exact log method "N" turns tracking off for a step; null or any other value still
    // tracks. When session-level tracking is off, the step is never consulted.
    return isTrackingEnabled() && (!"N".equals(pStep.getIndLogMethod()));
  }

  /**
   * Internal helper method to indicate if this tracker is configured to be able to track the given
   * task. All inheriting tracker implementations will respect this setting.
   *
   * @param pTask - the session task
   *
   * @return Boolean indicating if tracking can be enabled for this task or not.
   */
  private boolean isTrackingEnabled(ISessionTaskContext pTask) {
    // A task has no setting of its own: it is tracked exactly when its owning step is.
    return isTrackingEnabled(pTask.getSessStep());
  }

  /**
   * Called when the first step of the associated session begins.
   *
   * @param pStep - the beginning step
   */
  public void onBeginFirstStep(ISessionStepContext pStep) {
    // All on* entry points share this guard, so overriding a handle* method can never bypass the
    // session and step tracking settings.
    if (!isTrackingEnabled(pStep)) {
      return;
    }

    handleBeginFirstStep(pStep);
  }

  /**
   * Handles the first step event. Inherited classes can override this method to provide specific
   * handling logic.
   *
   * @param pStep - the beginning step
   */
  protected void handleBeginFirstStep(ISessionStepContext pStep) {
  }

  /**
   * Called before a step processing begins.
   *
   * @param pStep - the beginning step
   */
  public void onBeginStep(ISessionStepContext pStep) {
    if (!isTrackingEnabled(pStep)) {
      return;
    }

    handleBeginStep(pStep);
  }

  /**
   * Handles the begin step event. Inherited classes can override this method to provide specific
   * handling logic.
   *
   * @param pStep - the beginning step
   */
  protected void handleBeginStep(ISessionStepContext pStep) {
  }

  /**
   * Called after a step processing completes.
   *
   * @param pStep - the completed (ending) step
   */
  public void onEndStep(ISessionStepContext pStep) {
    if (!isTrackingEnabled(pStep)) {
      return;
    }

    handleEndStep(pStep);
  }

  /**
   * Handles the end step event. Inherited classes can override this method to provide specific
   * handling logic.
   *
   * @param pStep - the ending step
   */
  protected void handleEndStep(ISessionStepContext pStep) {
  }

  /**
   * Called when the first task of the associated session is to be processed.
   *
   * @param pTask - the beginning task.
   */
  public void onBeginFirstTask(ISessionTaskContext pTask) {
    if (!isTrackingEnabled(pTask)) {
      return;
    }

    handleBeginFirstTask(pTask);
  }

  /**
   * Handles the first task event. Inherited classes can override this method to provide specific
   * handling logic.
   *
   * @param pTask - the beginning task.
   */
  protected void handleBeginFirstTask(ISessionTaskContext pTask) {
  }

  /**
   * Called when a task needs to be processed.
   *
   * @param pTask - the beginning task.
   */
  public void onBeginTask(ISessionTaskContext pTask) {
    if (!isTrackingEnabled(pTask)) {
      return;
    }

    handleBeginTask(pTask);
  }

  /**
   * Handles the begin task event. Inherited classes can override this method to provide specific
   * handling logic.
   *
   * @param pTask - the beginning task.
   */
  protected void handleBeginTask(ISessionTaskContext pTask) {
  }

  /**
   * Called after the processing of a task is completed.
   *
   * @param pTask - the completed (ending) task.
   */
  public void onEndTask(ISessionTaskContext pTask) {
    if (!isTrackingEnabled(pTask)) {
      return;
    }

    handleEndTask(pTask);
  }

  /**
   * Handles the end task event. Inherited classes can override this method to provide specific
   * handling logic.
   *
   * @param pTask - the ending task.
   */
  protected void handleEndTask(ISessionTaskContext pTask) {
  }

  /**
   * Gets the oozie log file util for the current step in case of running Oozie workflow session,
   * otherwise returns null.
   *
   * @return the oozie log file util, or null
   */
  protected OdiOozieLogFileUtil getOozieLogFileUtil() {
    // This builds a new util for the current step on every call and returns null when the session
    // is absent or not an Oozie execution. Callers must null-check the result.
    if ((null != this.getSession() && this.getSession().isOozieExecution())) {
      return new OdiOozieLogFileUtil(this.getSession().getCurrentStep());
    }
    return null;
  }
}
