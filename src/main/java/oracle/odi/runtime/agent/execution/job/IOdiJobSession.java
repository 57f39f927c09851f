package oracle.odi.runtime.agent.execution.job;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Identifies the agent session that a submitted job belongs to. A null session means the job has
 * no session.
 */
public interface IOdiJobSession {

  /** 
   * Constant representing a {@link IOdiJobSession} that has not been set for an agent job request. 
   */
  public static final IOdiJobSession SESSIONLESS_JOB = null;

   /** 
    * Constant representing a session id numeric value that indicates a session is not available.
    * This value will also be returned if the associated session is not available at the time.
    */
   public static final long TBD_JOB_SESSION_ID = 0L;

   /**
    * Get the numeric id of the associated session this job request is associated with.  
    * @return the associated session id for the job request; <code>{@value #TBD_JOB_SESSION_ID}</code> if the 
    *         associated session is not available.  
    */
    public long getSessionId(); 

   /**
    * Get the AtomicInteger containing the jobCount associated with this session.
    * 
    * @return the associated jobCount for this session.
    */
   public AtomicInteger getSessionJobCount(); 
   
  /**
   * Detection method for determining if the job manager may use a reserved thread to process the job
   * request.
   * @return <code>true</code> if the job manager may use a reserved thread for processing the job request;
   * <code>false</code> if otherwise.
   */
   public boolean canRunOnReservedThread();

  /**
   * Detection method for determining if the job manager will use a reserved thread to process the job
   * request.
   * @return <code>true</code> if the job manager will use a reserved thread for processing the job request;
   * <code>false</code> if otherwise.
   */
   public boolean isOnReservedThread();
}
