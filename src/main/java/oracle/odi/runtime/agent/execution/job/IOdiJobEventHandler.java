package oracle.odi.runtime.agent.execution.job;

/**
 * Handler for the execution events of an {@link IOdiJob}.
 * 
 */
public interface IOdiJobEventHandler {
  
  /**
   * Callback invoked immediately before the job starts its execution.  The callback
   * is invoked in the thread that executes the job.  Exceptions thrown by the 
   * method are logged and otherwise ignored.
   */
  public abstract void onBeginJob(IOdiJob job);

  /**
   * Callback invoked immediately after the job completes its execution.  The callback
   * is invoked in the thread that executes the job.  Exceptions thrown by the
   * method are logged and otherwise ignored.  Note that the method 
   * will be called regardless of job execution success or failure.  The handler is called
   * after the job execution completes and before the job returns from the thread.
   */
  public abstract void onEndJob(IOdiJob job);

}
