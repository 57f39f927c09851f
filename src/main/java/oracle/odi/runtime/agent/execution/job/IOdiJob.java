package oracle.odi.runtime.agent.execution.job;

import java.util.concurrent.Callable;

/**
 * User job that can be submitted to a job manager ({@link IOdiJobManager#submit(IOdiJobSession, IOdiJob)})
 * for asynchronous execution.
 */
public interface IOdiJob extends Callable<Object>{

  /**
   * Add a job event handler.
   * 
   * @param handler - job event handler to add.
   * @return <code>true</code> if the handler is added.  <code>false</code> if the handler 
   *         is already registered for the job.
   */
  boolean addEventHandler (IOdiJobEventHandler handler);
  
  /**
   * Remove a job event handler.
   * 
   * @param handler - job event handler to remove.
   * @return <code>null</code> if the handler was not registered for the job.  Otherwise,
   *          the removed handler is returned.
   */
   IOdiJobEventHandler removeEventHandler (IOdiJobEventHandler handler);

}
