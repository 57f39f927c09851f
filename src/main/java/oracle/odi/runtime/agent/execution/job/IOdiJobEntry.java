package oracle.odi.runtime.agent.execution.job;

import java.util.Date;
import java.util.concurrent.Future;

/** Result object for the job submission to job manager.  This object should only be used within the
 *  process where the associated job is submitted.  */
public interface IOdiJobEntry extends Future<Object> {

   /**
    * Indicate if the job has been dispatched, that is, whether a dispatch result
    * (a future object or a dispatch exception) is available.
    * 
    * @param waitTime wait time in milliseconds for the job to be dispatched.
    *    is 0, it returns immediately with the current dispatch state.
    *    is < 0, it will wait until the job is dispatched.
    *    is > 0, it will wait up to the number of milliseconds for the job to be dispatched.
    *    The caller is woken up as soon as the dispatch result is known.  
    * @return true if the job has been dispatched or its dispatch failed with an exception.
    */
   public boolean isDispatched(long waitTime);
   
   /**
    * Get the job session of the submitted job.
    * @return job session; <code>null</code> if no job session is specified.
    */
   public IOdiJobSession getOdiJobSession();   

   /**
    * Get the submitted job.
    * @return submitted job.
    */
   public IOdiJob getOdiJob();
   
   /**
    * Get the thread id of the running job.
    * @return thread id of the thread running the job; <code>null</code> if the submitted 
    *   job has not started yet.
    */
   public Long getThreadId();

   /**
    * Get the thread name of the running job.
    * @return thread name of the thread running the job; <code>null</code> if the submitted 
    *   job has not started yet.
    */
   public String getThreadName();
   
   /**
    * Get the start time of the job.
    * @return start time of the job; <code>null</code> if the submitted 
    *   job has not started yet.
    */
   public Date getStartTime();  
   
   /**
    * Get the end time of the job. 
    * @return end time of the job; <code>null</code> if the submitted 
    *   job has not completed.
    */
   public Date getEndTime();  
}
