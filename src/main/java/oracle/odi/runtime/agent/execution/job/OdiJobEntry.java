package oracle.odi.runtime.agent.execution.job;

import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/** Default implementation of {@link IOdiJobEntry} that support asynchronous job submission and job
 *  cancellation.  
 * 
 * This class is thread-safe.
 */
class OdiJobEntry implements IOdiJobEntry {

   /**
    * Wrapper for user job.  The main purpose is to track the job state and job dispatch result.
    */
   static class OdiWrapperJob extends OdiJob implements IOdiJobEventHandler {

      private OdiJobEntry mJobEntry;
      private String mSavedThreadName;

      public OdiWrapperJob (OdiJobEntry jobEntry, IOdiJob originalJob) {
         super(originalJob);
         mJobEntry = jobEntry;
         // The wrapper registers itself first, so its onBeginJob runs before the user's handlers
         // and its onEndJob runs after them.
         addEventHandler(this);
      }

      /**
       * Get the associated job entry.
       * @return the associated job entry for the wrapper job.
       */
      public OdiJobEntry getJobEntry () {
         return mJobEntry;
      }
      
      @Override
      public void onBeginJob(IOdiJob job) {
         OdiJobEntry jobEntry = getJobEntry();
         IOdiJobSession jobSess = jobEntry.getOdiJobSession();
         Thread thread = Thread.currentThread();
         // The original thread name is saved so that onEndJob can restore it, because pool threads
         // are reused by later jobs.
         mSavedThreadName = thread.getName();

         if (jobEntry.getOdiJobSession() != null) {
            // Rename the thread to include the session id while the job runs.
            String sessId;
            if (jobSess.getSessionId() == IOdiJobSession.TBD_JOB_SESSION_ID)
               sessId = "Dequeue";
            else
               sessId = String.valueOf(jobSess.getSessionId());
            thread.setName(mSavedThreadName + "-Sess:" + sessId);
         }

         jobEntry.setThreadId(thread.getId());
         jobEntry.setThreadName(thread.toString());
         jobEntry.setStartTime(new Date());
      }

      @Override
      public void onEndJob(IOdiJob job) {
         try {
            // Self-removal changes only the handler list for later runs. The list being iterated
            // in this run is a snapshot and is not affected.
            job.removeEventHandler(this);
            OdiJobEntry jobEntry = getJobEntry();
            jobEntry.setEndTime(new Date());
         }
         finally {
            String name = mSavedThreadName;
            // The name is restored only once. The saved name is cleared so that a repeated end
            // event cannot rename the thread again.
            if (name != null) {
               mSavedThreadName = null;
               Thread thread = Thread.currentThread();
               thread.setName(name);
            }
         }
      }
   }

   private final ReentrantLock mDispatchResultLock = new ReentrantLock();
   private final Condition mDispatched = mDispatchResultLock.newCondition();
   /**
    * Exactly one of mFuture and mDispatchException is ever set, under the lock. A second attempt
    * to set either one throws.
    */
   private volatile Future<Object> mFuture;
   private volatile Throwable mDispatchException;
   // Separate boolean indicates cancelled so that we can return isCancelled even before future is assigned.
   private volatile boolean mIsCancelled;

   private IOdiJobSession mOdiJobSession;
   private IOdiJob mOdiJob;
   private OdiWrapperJob mWrapperJob;
   private volatile Long mThreadId;
   private volatile String mThreadName;
   private volatile Date mStartTime;
   private volatile Date mEndTime;

   /**
    * Entry object for a user job submitted via {@link IOdiJobManager#submit(IOdiJobSession, IOdiJob)} for asynchronous execution.  
    * 
    * @param odiJob - the job entry is created for
    */
   public OdiJobEntry (IOdiJobSession jobSession, IOdiJob odiJob) {
      // Kept for clarity only: SESSIONLESS_JOB is null, so a null session stays null.
      mOdiJobSession = (null == jobSession) ? IOdiJobSession.SESSIONLESS_JOB : jobSession;
      mOdiJob = odiJob;
      mWrapperJob = new OdiWrapperJob(this, odiJob);
   }

   private Future<Object> getFuture() {
      return mFuture;
   }

   IOdiJob getWrapperJob() {
      return mWrapperJob;
   }

   /** Locking so that calling thread can wait for dispatch result (isDispatched(long) call) */
   void lock() {
      mDispatchResultLock.lock();
   }
   
   void unlock() {
      mDispatchResultLock.unlock();
   }

   public void setFuture(Future<Object> future) {
      lock();
      try {
         if (future == null) {
            throw new IllegalStateException("Future object should not be set as null for the job. " + mOdiJob);
         }
         // The dispatch result can be set only once. A late future after a cancel that already
         // stored a dispatch exception is rejected here.
         if (mFuture != null || mDispatchException != null) {
            throw new IllegalStateException("Future object or dispatch exception has already been set for the job. "
                                            + mOdiJob);
         }
         mFuture = future;
      }
      finally {
         // Signal the wait at isDispatched method before unlock
         mDispatched.signalAll();
         unlock();
      }
   }

   /** Set the exception that occurred while dispatching the submitted job. */
   public void setDispatchException(Throwable throwable) {
      lock();
      try {
         if (throwable == null) {
            throw new IllegalStateException(
                                            "Dispatch exception should not be set as null for the job. " + getOdiJob());
         }
         if (hasDispatchResult()) {
            throw new IllegalStateException(
                                            "Dispatch exception or future object has already been set for the job. "
                                                + getOdiJob());
         }
         mDispatchException = throwable;
      }
      finally {
         // Signal the wait at isDispatched method before unlock
         mDispatched.signalAll();
         unlock();
      }
   }

   /**
    * Attempts to cancel execution of the backing user job submitted via
    * {@link IOdiJobManager#submit(IOdiJobSession, IOdiJob)}.  This attempt will fail
    * if the task has already completed, has already been cancelled, or could not be cancelled for some other reason. 
    * If successful, and this job has not started when <tt>cancel</tt> is called, this task should never run. If the task has already started,
    * then the <tt>mayInterruptIfRunning</tt> parameter determines whether the thread executing this task should be interrupted in
    * an attempt to stop the task.
    * 
    * <p>After this method returns, subsequent calls to {@link #isDone()} will
    * always return <tt>true</tt>.  Subsequent calls to {@link #isCancelled()}
    * will always return <tt>true</tt> if this method returned <tt>true</tt>.
    * 
    *
    * @param mayInterruptIfRunning - <tt>true</tt> if the thread executing the job
    * should be interrupted; otherwise, in-progress backing job are allowed to complete
    * @return <tt>false</tt> if the job could not be cancelled, typically because it has already completed normally;
    *         <tt>true</tt> otherwise
    */
   @Override
   public boolean cancel(boolean mayInterruptIfRunning) {
      lock();
      try {
         Future<Object> future = getFuture();
         if (future == null) {
            boolean originallyCancelled = mIsCancelled;
            // Cancelling before dispatch records a CancellationException as the dispatch result,
            // so waiters in isDispatched wake up. A repeat cancel returns false.
            mIsCancelled = true;
            if (mDispatchException == null) {
               // The lock is reentrant, so this nested call already holds it.
               setDispatchException(new CancellationException());
            }
            return !originallyCancelled;
         }
         else {
            return future.cancel(mayInterruptIfRunning);
         }
      }
      finally {
         unlock();
      }
   }

   @Override
   public boolean isCancelled() {
      Future<Object> future = getFuture();
      return (future != null) ? future.isCancelled() : mIsCancelled;
   }

   @Override
   public boolean isDone() {
      Future<Object> future = getFuture();    
      // Before dispatch, the job counts as done only if it was cancelled. A dispatch exception
      // that was not a cancel still reports not done.
      return (future != null) ? future.isDone() : mIsCancelled;
   }

   private Object getImpl(long timeout, TimeUnit unit)
   throws InterruptedException, ExecutionException, TimeoutException {
      if (isDispatched(0)) {
         if (mDispatchException != null) {
            // A cancel before dispatch is reported as CancellationException, with the stored
            // exception as its cause.
            if (mIsCancelled) {
               throw (CancellationException) new CancellationException().initCause(mDispatchException);
            }
            // Throw ExecutionException as stated in Javadoc rather than CancellationException with
            //   rejected dispatch exception.
            throw new ExecutionException(mDispatchException);
         }
         else if (unit == null) {
            // A null unit selects the untimed get. get() passes null, so TimeoutException cannot
            // come from this path.
            return getFuture().get();
         }
         else {
            return getFuture().get(timeout, unit);
         }
      }
      else {
         // get() does not wait for dispatch. Callers must first see isDispatched return true, or
         // this exception is thrown.
         throw new IllegalStateException("The job has not been dispatched for execution yet.  Check that isDispatched() returns true before call this this method.  " + String.valueOf(this));
      }
   }

   /**
    * Waits if necessary for the userTask to dispatch (it has been enqueued to be processed or has
    * completed), and then retrieves its result, if available.
    * 
    * @return the computed result
    * @throws CancellationException if the user task was cancelled
    * @throws ExecutionException if the user task threw an exception
    * @throws InterruptedException if the current thread was interrupted
    * while waiting
    */
   @Override
   public Object get() throws InterruptedException, ExecutionException {
      try {
         return getImpl(0L, null);
      }
      catch (TimeoutException ex) {
         // Timeout is not expected from the internal call.
         return null;
      }
   }

   /**
    * Waits if necessary for the userTask run to dispatch (it has been enqueued to be processed or has
    * completed), and then retrieves its result, if available.
    * 
    * @param timeout - the maximum time to wait
    * @param unit - the time unit of the timeout argument
    * @return the computed result
    * @throws CancellationException if the user task was cancelled
    * @throws ExecutionException if the user task threw an exception
    * @throws InterruptedException if the current thread was interrupted
    * while waiting
    * @throws TimeoutException if the wait timed out
    */
   @Override
   public Object get(long timeout, TimeUnit unit) throws InterruptedException,
   ExecutionException, TimeoutException
   {
      return getImpl(timeout, unit);
   }

   private boolean hasDispatchResult() {
      return (getFuture() != null) || (mDispatchException != null);
   }

   @Override
   public boolean isDispatched(long pWaitTime) {
      lock();
      try {
         if (pWaitTime == 0) {
            return hasDispatchResult();
         }
         else if (pWaitTime < 0) {
            while (!hasDispatchResult()) {
               // A negative wait ignores interrupts and loops to guard against spurious wakeups.
               mDispatched.awaitUninterruptibly();
            }
         }
         else {
            // positive number of milliseconds to wait 
            if (!hasDispatchResult()) {
               try {
                  // A positive wait is single-shot. A spurious or early wakeup, or an interrupt,
                  // can return false before the full time has passed.
                  mDispatched.await(pWaitTime, TimeUnit.MILLISECONDS);
               }
               catch (InterruptedException ex) {
                  // ignore interruption
               }
            }
         }
         return hasDispatchResult();
      }
      finally {
         unlock();
      }
   }

   /**
    * @return job session request the job is associated with; {@link IOdiJobSession#SESSIONLESS_JOB} 
    *   if no job session is specified.
    */
   @Override
   public IOdiJobSession getOdiJobSession() {
      return mOdiJobSession;
   }
   
   /**
    * @return job submitted.
    */
   @Override
   public IOdiJob getOdiJob() {
      return mOdiJob;
   }

   @Override
   public String toString () {
      StringBuilder sb = new StringBuilder();
      sb.append ("\n").append("Job Entry: ").append(super.toString());
      sb.append("\n").append("  Job: ").append(getOdiJob());
      sb.append("\n").append("  Job Session: ").append(asStringOrNA(getOdiJobSession()));
      // isDispatched(0) takes the lock, so toString briefly blocks while a dispatch result is
      // being set.
      sb.append("\n").append("  Dispatched to Thread Pool: ").append(isDispatched(0));
      sb.append("\n").append("  Thread Id-Name: ").append(asStringOrNA(getThreadId()))
            .append(getThreadName() == null ? "" : "-" + getThreadName());
      sb.append("\n").append("  Start Time: ").append(asStringOrNA(getStartTime()))
            .append("  End Time: ").append(asStringOrNA(getEndTime()));
      sb.append("\n");
      return sb.toString();
   }

   private String asStringOrNA (Object obj) {
      return obj == null ? "n/a" : obj.toString();
   }
   
   @Override
   public Long getThreadId() {
      return mThreadId;
   }

   public void setThreadId(Long threadId) {
      mThreadId = threadId;
   }

   @Override
   public String getThreadName() {
      return mThreadName;
   }

   public void setThreadName(String threadName) {
      mThreadName = threadName;
   }

   @Override
   public Date getStartTime() {
      return mStartTime;
   }

   public void setStartTime(Date startTime) {
      // Clears the end time of any earlier run, so an entry that has started but not finished
      // always reports a null end time.
      mEndTime = null;
      mStartTime = startTime;
   }

   @Override
   public Date getEndTime() {
      return mEndTime;
   }

   public void setEndTime(Date endTime) {
      mEndTime = endTime;
   }

}
