package oracle.odi.runtime.agent.execution.job;

/** User job request manager.  This manager is used to submit user job requests.  The jobs
 *  can be processed either in the same thread or a different thread. */
public interface IOdiJobManager {
   
   /**
    * Submit a job for execution.  The status of the job is accessible from the returned
    * {@link IOdiJobEntry}.
    * 
    */
   public IOdiJobEntry submit(IOdiJobSession odiJobSess, IOdiJob job);
   
   /**
    * Method to shutdown the job manager.  After the shutdown is completed, job manager may no longer 
 * be used.
    * @param mayInterruptIfRunning - if true, the manager will attempt to interrupt, if possible, any
 * threads that are processing jobs.
    */
   public void shutdown(boolean mayInterruptIfRunning);
}
