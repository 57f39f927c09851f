package oracle.odi.runtime.agent.execution.event;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;

/**
 * Implements the event dispatcher methods for the agent framework.
 * It provides dispatching logic for all available event trackers (implementing the
 * IStepEventCallback and ITaskEventCallback interfaces).
 *
 */
public class ExecutionEventDispatcher implements IStepEventCallback, ITaskEventCallback {
    
  /** The ISessionContext instance associated with this event dispatcher. */
  private ISessionContext        mSession;
  
  /** Flag to indicate onBeginFirstStep() has ever been called. */
  private boolean                mIsFirstStepCalled    = false;
  
  /** Flag to indicate onBeginFirstTask() has ever been called. */
  private boolean                mIsFirstTaskCalled    = false;
  
  /** Flag to indicate the result of handling registered handler callback methods. */
  private boolean                mCallbacksCompleted   = true;
  
  /** Keeps track of the current step. */
  private ISessionStepContext    mCurStep               = null;
  
  /** Keeps track of the current task. */
  private ISessionTaskContext    mCurTask               = null;
  
  /** Keeps track of the previous task. */
  private ISessionTaskContext    mPrevTask              = null;

  /** The list to hold step event tracker callbacks. */
  private List<IStepEventCallback> mStepCallbacks;

  /** The list to hold task event tracker callbacks. */
  private List<ITaskEventCallback> mTaskCallbacks;

  /**
   * Constructs a new ExecutionEventDispatcher instance. 
   * 
   * @param pSession - the session associated with this dispatcher.
   */
  public ExecutionEventDispatcher(ISessionContext pSession) {
    // Both callback lists start empty, so dispatching before any registration is a valid no-op
    // apart from the state checks.
    mSession             = pSession;
    mStepCallbacks         = new ArrayList<IStepEventCallback> ();
    mTaskCallbacks         = new ArrayList<ITaskEventCallback> ();
  }
  
  /**
   * Gets the ISessionContext instance associated with this dispatcher.
   * 
   * @return The ISessionContext instance associated with this dispatcher.
   */
  public ISessionContext getSession() {
    return mSession;
  }

  /**
   * Gets the current ISessionStepContext instance being dispatching events for.
   * 
   * @return The current ISessionStepContext instance being dispatching events for.
   */
  public ISessionStepContext getCurrentStep() {
    return mCurStep;
  }

  /**
   * The setter for the current step in case the caller has created/saved a step outside of
   * this dispatcher, so that the current step is still tracked without calling onBeginStep().
   *   
   * @param pCurStep - to be new current step.
   */
  public void setCurrentStep(ISessionStepContext pCurStep) {
    mCurStep = pCurStep;
  }

  /**
   * Gets the current ISessionTaskContext instance being dispatching events for.
   * 
   * @return The current ISessionTaskContext instance being dispatching events for.
   */
  public ISessionTaskContext getCurrentTask() {
    return mCurTask;
  }

  /**
   * Gets the previous ISessionTaskContext instance being dispatching events for.
   * 
   * @return The previous ISessionTaskContext instance being dispatching events for.
   */
  public ISessionTaskContext getPrevTask() {
    return mPrevTask;
  }

  /**
   * Adds a handler callback to the dispatcher.
   * 
   * @param stepCallback - the callback to be added.
   * 
   * @return True if the callback has been added, otherwise False.
   */
  public boolean addStepCallbackHandler(IStepEventCallback stepCallback) {
    // Null is rejected, and duplicates are detected with equals, so a tracker registered twice is
    // still notified only once per event.
    if ((stepCallback != null) && (!mStepCallbacks.contains(stepCallback))) {
      mStepCallbacks.add(stepCallback);
      return true;
    }
    return false;
  }

  /**
   * Removes a callback from the dispatcher.
   * 
   * @param stepCallback - the callback to be removed.
   * 
   * @return True if the callback has been removed, otherwise False.
   */
  public boolean removeStepCallbackHandler(IStepEventCallback stepCallback) {
    // Matching uses equals and removes only the first match, which is the only one, since add
    // rejects duplicates.
    int idx = mStepCallbacks.indexOf(stepCallback);
    if (idx > -1) {
      mStepCallbacks.remove(idx);
      return true;
    }
    return false;
  }

  /**
   * Adds a handler callback to the dispatcher.
   * 
   * @param taskCallback - the callback to be added.
   * 
   * @return True if the callback has been added, otherwise False.
   */
  public boolean addTaskCallbackHandler(ITaskEventCallback taskCallback) {
    if ((taskCallback != null) && (!mTaskCallbacks.contains(taskCallback))) {
      mTaskCallbacks.add(taskCallback);
      return true;
    }
    return false;
  }

  /**
   * Removes a callback from the dispatcher.
   * 
   * @param taskCallback - the callback to be removed.
   * 
   * @return True if the callback has been removed, otherwise False.
   */
  public boolean removeTaskCallbackHandler(ITaskEventCallback taskCallback) {
    int idx = mTaskCallbacks.indexOf(taskCallback);
    if (idx > -1) {
      mTaskCallbacks.remove(idx);
      return true;
    }
    return false;
  }

  /**
   * Clears out the registered callbacks.
   */
  public void cleanup() {
    // Only the callbacks are dropped. The first-call flags, the current and previous step and
    // task, and the error latch are kept, so this dispatcher cannot be reused for a new session.
    mTaskCallbacks.clear();
    mStepCallbacks.clear();
  }

  // ---------------------------------------------------------------------
  // INTERNALLY USED WORKER METHODS                                   
  // ---------------------------------------------------------------------

  /**
   * Internal worker method to validate (i.e., check contract in) the given session step when the onBeginStep() or onBeginFirstStep() method is to be called.
   * If the input is invalid, an OdiRuntimeException will be thrown.
   * Validation logic includes:
   *   1. pStep is NOT null
   *   2. No existing step has begun for the session (i.e., mCurStep == null)
   *   
   * @param pStep - the SnpSessStep instance to be validated.
   */
  private void validateOnBeginStep(ISessionStepContext pStep) {
    // pStep is not null
    if (pStep == null) {
      throw new OdiRuntimeException("Cannot call onBeginStep/onBeginFirstStep(pStep) with a null SnpSessStep.");
    }

    // no outstanding onBeginStep()
    if (mCurStep != null) {
      throw new OdiRuntimeException("Cannot call onBeginStep/onBeginFirstStep(pStep) while there is an outstanding onBeginStep(pStep) call.  onEndStep(pStep) must be called first.");
    }
  }

  /**
   * Internal worker method to validate (i.e., check contract in) the given session step when the onEndStep() method is to be called.
   * If the input is invalid, an OdiRuntimeException will be thrown.
   * Validation logic includes:
   *   1. There is an outstanding step for the session (i.e., mCurStep != null)
   *   2. pStep must equal mCurStep.
   *   3. No outstanding task for the session (i.e., mCurTask == null)
   *
   * @param pStep - the SnpSessStep instance to be validated.
   */
  private void validateOnEndStep(ISessionStepContext pStep) {
    if (mCurStep == null) {
      throw new OdiRuntimeException("Cannot call onEndStep(pStep) without an outstanding onBeginStep(pStep) call.  onBeginStep(pStep) must be called first.");
    }

    // Matching uses equals, not identity, so a different step object that compares equal is
    // accepted.
    if (!mCurStep.equals(pStep)) {
      throw new OdiRuntimeException("Cannot call onEndStep(pStep) with a SnpSessStep different from the one for calling the current outstanding onBeginStep(pStep) method.");
    }

    // no outstanding onBeginTask()
    if (mCurTask != null) {
      throw new OdiRuntimeException("Cannot call onEndStep(pStep) while there is an outstanding onBeginTask(pTask).  onEndTask(pTask) must be called first.");
    }
  }

  
  
  /**
   * Internal worker method to validate (i.e., check contract in) the given session task when the onBegin[First]Task() method is to be called.
   * If the input is invalid, an OdiRuntimeException will be thrown.
   * Validation logic includes:
   *   1. pTask is NOT null.
   *   2. No outstanding task for the session (i.e., mCurTask == null)
   *   3. There is an outstanding step.
   *   4. pTask's step is the same as the current outstanding step.
   *   
   * @param pTask - the SnpSessTask instance to be validated.
   */
  private void validateOnBeginTask(ISessionTaskContext pTask) {
    if (pTask == null) {
      throw new OdiRuntimeException("Cannot call onBeginTask/onBeginFirstTask(pTask) with a null SnpSessTask.");
    }

    // check for outstanding onBeginTask()
    if (mCurTask != null) {
      throw new OdiRuntimeException("Cannot call onBeginTask/onBeginFirstTask(pTask) while there is an outstanding onBeginTask(pTask).  onEndTask(pTask) must be called first.");
    }

    if (mCurStep == null) {
      throw new OdiRuntimeException("Cannot call onBeginTask/onBeginFirstTask(pTask) without an outstanding onBeginStep(pStep).  onBeginStep(pStep) must be called first.");
    }

    if (!mCurStep.equals(pTask.getSessStep())) {
      throw new OdiRuntimeException("Cannot call onBeginTask/onBeginFirstTask(pTask) with a SnpSessTask which does not belong to the SnpSessStep that was passed in to the current outstanding onBeginStep(pStep) call.");
    }
  }

  /**
   * Internal worker method to validate (i.e., check contract in) the given session task when the onEndTask() method is to be called.
   * If the input is invalid, an OdiRuntimeException will be thrown.
   * Validation logic includes:
   *   1. There is an outstanding task for the session (i.e., mCurTask != null)
   *   2. pTask must equal mCurTask.
   *   3. pTask's step must equal the current outstanding step.
   *   
   * @param pTask - the SnpSessTask instance to be validated.
   */
  private void validateOnEndTask (ISessionTaskContext pTask) {
    if (mCurTask == null) {
      throw new OdiRuntimeException("Cannot call onEndTask(pTask) without an outstanding onBeginTask(pTask) call.  onBeginTask(pTask) must be called first.");
    }

    if (!mCurTask.equals(pTask)) {
      throw new OdiRuntimeException("Cannot call onEndTask(pTask) with a SnpSessTask different from the one for calling the current outstanding onBeginTask(pTask) method.");
    }

    // mCurStep is non-null here, because a task can only become current while a step is
    // outstanding.
    if (!mCurStep.equals(pTask.getSessStep())) {
      throw new OdiRuntimeException("Cannot call onEndTask(pTask) with a SnpSessTask belonging to a SnpSessStep that is different from the one for calling the current outstanding onBeginStep(pStep) method.");
    }
  }

  // ---------------------------------------------------------------------
  // IStepEventCallback IMPLEMENTATION                                   
  // ---------------------------------------------------------------------
  
  /**
   * Dispatch the onBeginFirstStep() event.  The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   *
   * @param pStep - the initiating step.
   */
  @Override
  public void onBeginFirstStep(ISessionStepContext pStep) {
    // mCallbacksCompleted acts as an error latch. It is cleared before the handlers run and set
    // again only if they return normally. Once a handler or a validation throws, every later event
    // is silently skipped, logged only at FINEST.
    if (!mCallbacksCompleted) {
      AgentLogger.log(
          Level.FINEST
          , "Skipping the rest of onBeginFirstStep() method because one or more handler callback methods were incompleted due to error."
          );
      return;
    }

    // The latch is cleared before the validation below, so a contract violation here also disables
    // all later dispatching.
    mCallbacksCompleted = false;

    //  check to see onBeginFirstStep() has ever been called
    if (mIsFirstStepCalled) {
      throw new OdiRuntimeException("Cannot call onBeginFirstStep(pStep) more than once or after an onBeginStep(pStep) call in a session.");
    }

    // The flag is set before validation, so a rejected first call cannot be retried as a first
    // step; onBeginStep will take the normal path instead.
    mIsFirstStepCalled = true;

    //  validate other things as onBeginStep()
    this.validateOnBeginStep(pStep);


    //  save step across calling of handler callback methods
    ISessionStepContext saved = mCurStep;
    try {
      // The step is current only while the first-step handlers run. It is restored to the saved
      // value (null after validation), so the onBeginStep that follows can pass its own check and
      // set it for good.
      mCurStep = pStep;
  
      //  call handler callback methods
      handleBeginFirstStep(pStep);
    } finally {
      mCurStep = saved;
    }

    mCallbacksCompleted = true;
  }

  /**
   * Handles the onBeginFirstStep() event. The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   *
   * @param pStep - the initiating step.
   */
  protected void handleBeginFirstStep(ISessionStepContext pStep) {
    for (IStepEventCallback stepCallback : mStepCallbacks) {
      stepCallback.onBeginFirstStep(pStep);
    }
  }

  /**
   * Dispatch the onBeginStep() event.  The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   * 
   * <p>
   * This method also handles the initial onBeginFirstStep() call, so 
   * callers only need to call onBeginStep().
   * </p>
   * 
   * @param pStep - the initiating step.
   */
  @Override
  public void onBeginStep(ISessionStepContext pStep) {
    // When onBeginFirstStep is called directly, this branch is skipped and the same step goes
    // through full validation, which passes because onBeginFirstStep left no current step.
    if (!mIsFirstStepCalled) {
      //  call onBeginFirstStep() automatically
      onBeginFirstStep(pStep);
      // If the automatic first-step call failed, the latch is still off and begin-step handlers
      // must not run.
      if (!mCallbacksCompleted) {
        return;
      }
    } else {
      if (!mCallbacksCompleted) {
        AgentLogger.log(
            Level.FINEST
            , "Skipping the rest of onBeginStep() method because one or more handler callback methods were incompleted due to error."
            );
        return;
      }

      // On this path, validation runs before the latch is cleared, so a rejected call throws
      // without blocking later events.
      this.validateOnBeginStep(pStep);
    }

    mCallbacksCompleted = false;

    // The step is set before the handlers run, so a handler can read it through getCurrentStep. If
    // a handler throws, the step stays current, but the latch stops further events anyway.
    mCurStep = pStep;

    handleBeginStep(pStep);

    mCallbacksCompleted = true;

  }

  /**
   * Handles the onBeginStep() event. The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   * 
   * @param pStep - the initiating step.
   */
  protected void handleBeginStep(ISessionStepContext pStep) {
    // Handlers must not add or remove step callbacks during dispatch, because the for-each
    // iterator over the ArrayList would then fail.
    for (IStepEventCallback stepCallback : mStepCallbacks) {
      stepCallback.onBeginStep(pStep);
    }
  }

  /**
   * Dispatch the onEndStep() event.  The default implementation 
   * invokes the registered callback's callback method in the reverse 
   * order they were registered.
   *  
   * @param pStep - the ending step.
   */
  @Override
  public void onEndStep(ISessionStepContext pStep) {
    if (!mCallbacksCompleted) {
      AgentLogger.log(
          Level.FINEST
          , "Skipping the rest of onEndStep() method because one or more handler callback methods were incompleted due to error."
          );
      return;
    }

    mCallbacksCompleted = false;

    this.validateOnEndStep(pStep);

    handleEndStep(pStep);

    // The step is cleared only after every end handler succeeds. A throwing handler leaves it set,
    // but with the latch off.
    mCurStep = null;

    mCallbacksCompleted = true;
  }

  /**
   * Handles the onEndStep() event. The default implementation 
   * invokes the registered callback's callback method in the reverse 
   * order they were registered.
   * 
   * @param pStep - the ending step.
   */
  protected void handleEndStep(ISessionStepContext pStep) {
    //  inform the callbacks in a reverse order of when they were added
    for (int n = mStepCallbacks.size() - 1; n >= 0; n--) {
      IStepEventCallback stepCallback = mStepCallbacks.get(n);

      stepCallback.onEndStep(pStep);
    }
  }
  
  // ---------------------------------------------------------------------
  // ITaskEventCallback IMPLEMENTATION                                   
  // ---------------------------------------------------------------------

  /**
   * Dispatch the onBeginFirstTask() event. The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   * 
   * @param pTask - the initiating task.
   */
  @Override
  public void onBeginFirstTask(ISessionTaskContext pTask) {
    if (!mCallbacksCompleted) {
      AgentLogger.log(
          Level.FINEST
          , "Skipping the rest of onBeginFirstTask() method because one or more handler callback methods were incompleted due to error."
          );
      return;
    }

    mCallbacksCompleted = false;

    //  check to see onBeginFirstTask() has ever been called
    if (mIsFirstTaskCalled) {
      throw new OdiRuntimeException("Cannot call onBeginFirstTask(pTask) more than once or after an onBeginTask(pTask) call in a session.");
    }

    mIsFirstTaskCalled = true;

    //  validate other things as onBeginTask()
    this.validateOnBeginTask(pTask);


    //  save task across calling of event callback methods
    ISessionTaskContext saved = mCurTask; 

    try {
      // As with steps, the task is current only while the first-task handlers run, so the
      // automatic onBeginTask that follows can pass validation.
      mCurTask = pTask;

      //  call event callback methods
      handleBeginFirstTask(pTask);
    } finally {
      mCurTask = saved;
    }

    mCallbacksCompleted = true;
  }

  /**
   * Handles the onBeginFirstTask() event. The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   * 
   * @param pTask - the initiating task.
   */
  protected void handleBeginFirstTask(ISessionTaskContext pTask) {
    for (ITaskEventCallback taskCallback : mTaskCallbacks) {
      taskCallback.onBeginFirstTask(pTask);
    }
  }

  /**
   * Dispatch the onBeginTask() event. The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   * 
   * <p>
   * This method also handles the initial onBeginFirstTask() call, so 
   * callers only need to call onBeginTask().
   * </p>
   * 
   * @param pTask - the initiating task.
   */
  @Override
  public void onBeginTask(ISessionTaskContext pTask) {
    if (!mIsFirstTaskCalled) {
      //  call onBeginFirstTask() automatically
      onBeginFirstTask(pTask);
      if (!mCallbacksCompleted) {
        return;
      }
    } else {
      if (!mCallbacksCompleted) {
        AgentLogger.log(
            Level.FINEST
            , "Skipping the rest of onBeginTask() method because one or more handler callback methods were incompleted due to error."
            );
        return;
      }

      this.validateOnBeginTask(pTask);
    }

    mCallbacksCompleted = false;
 
    // The task is set before the handlers, so getCurrentTask returns it during onBeginTask
    // callbacks.
    mCurTask = pTask;

    //  call event callback methods
    handleBeginTask(pTask);

    mCallbacksCompleted = true;
  }

  /**
   * Handles the onBeginTask() event. The default implementation 
   * invokes the registered callback's callback method in the order 
   * they were registered.
   * 
   * @param pTask - the initiating task.
   */
  protected void handleBeginTask(ISessionTaskContext pTask) {
    for (ITaskEventCallback taskCallback : mTaskCallbacks) {
      taskCallback.onBeginTask(pTask);
    }
  }

  /**
   * Dispatch the onEndTask() event. The default implementation 
   * invokes the registered callback's callback method in the reverse 
   * order they were registered.
   * 
   * @param pTask - the ending task.
   */
  @Override
  public void onEndTask(ISessionTaskContext pTask) {
    if (!mCallbacksCompleted) {
      AgentLogger.log(
          Level.FINEST
          , "Skipping the rest of onEndTask() method because one or more handler callback methods were incompleted due to error."
          );
      return;
    }

    mCallbacksCompleted = false;

    this.validateOnEndTask(pTask);

    //  call event callback methods
    handleEndTask(pTask);

    // The previous task is updated only after a successful end, so getPrevTask never returns a
    // task whose end handlers failed. It is never reset between steps.
    mPrevTask = mCurTask;
    mCurTask = null;

    mCallbacksCompleted = true;
  }

  /**
   * Handles the onEndTask() event. The default implementation 
   * invokes the registered callback's callback method in the reverse 
   * order they were registered.
   * 
   * @param pTask - the ending task.
   */
  protected void handleEndTask(ISessionTaskContext pTask) {
    //  inform the callbacks in a reverse order of when they were added
    for (int n = mTaskCallbacks.size() - 1; n >= 0; n--) {
      ITaskEventCallback taskCallback = mTaskCallbacks.get(n);

      taskCallback.onEndTask(pTask);
    }
  }
}
