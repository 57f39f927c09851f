package oracle.odi.runtime.agent.execution.job;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Base implementation of {@link IOdiJob}.
 * 
 * This class is thread-safe.
 */
public class OdiJob implements IOdiJob {
  /**
   * Never replaced after construction. The Runnable constructors adapt the Runnable so that call()
   * returns the given result, which may be null.
   */
  private Callable<? extends Object> mCallable;
  private List<IOdiJobEventHandler> mEventHandlers =
      new ArrayList<IOdiJobEventHandler>();

  /** Constructor taking a {@link Runnable} object. */
  public OdiJob(Runnable runnable) {
    this(runnable, null);
  }

  /**
   * Constructor taking a {@link Runnable} object and the result object on the successful
   * return the run method.
   */
  public OdiJob(Runnable runnable, Object result) {
    mCallable = Executors.callable(runnable, result);
  }
  
  /**
   * Constructor taking a {@link Callable} object.
   */
  public OdiJob(Callable<? extends Object> callable) {
    mCallable = callable;
  }

  @Override
  public boolean addEventHandler (IOdiJobEventHandler handler) {
    synchronized (mEventHandlers) {
      // Duplicates are rejected using equals(), so one handler instance is called at most once per
      // event.
      if (!mEventHandlers.contains(handler)) {
        mEventHandlers.add(handler);
        return true;
      }
    }
    
    return false;
  }
  
  @Override
  public IOdiJobEventHandler removeEventHandler (IOdiJobEventHandler handler) {
    synchronized (mEventHandlers) {
      return mEventHandlers.remove(handler) ? handler : null;
    }
  }

  @Override
  public Object call() throws Exception {
    ArrayList<IOdiJobEventHandler> clonedEventHandlersList;
    // Clone event handler list so that job execution is isolated from event handler change
    synchronized (mEventHandlers) {
      // A snapshot taken under the lock. Handlers added or removed while the job runs, including
      // from inside a handler, do not change this run's callbacks.
      clonedEventHandlersList = new ArrayList<IOdiJobEventHandler>(mEventHandlers);
    }

    // onEndJob always runs, even when the callable throws. The callable's exception still
    // propagates after the end callbacks finish.
    try {
      // make onBeginJob call
      onBeginJob(clonedEventHandlersList);

      // Run the job
      return mCallable.call();
    }
    finally {
      // Make onEndJob call
      onEndJob(clonedEventHandlersList) ;
    }
  }

  private void onBeginJob(ArrayList<IOdiJobEventHandler> eventHandlers) {
    for (IOdiJobEventHandler handler : eventHandlers) {
      try {
        handler.onBeginJob(this);
      }
      catch (Throwable th) {
        OdiJobUtil.logWarning(th, "Error handling begin job event by handler: ", handler);
      }
    }
  }
  
  private void onEndJob(ArrayList<IOdiJobEventHandler> eventHandlers) {
    // call event handlers in reverse order
    for (int n = eventHandlers.size() - 1; n >= 0; n--) {
      IOdiJobEventHandler handler = eventHandlers.get(n);

      try {
        handler.onEndJob(this);
      }
      catch (Throwable th) {
        OdiJobUtil.logWarning(th, "Error handling end job event by handler: ", handler);
      } 
    }
  }
}
