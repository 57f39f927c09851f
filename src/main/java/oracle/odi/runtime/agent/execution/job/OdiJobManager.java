package oracle.odi.runtime.agent.execution.job;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.runtime.agent.execution.job.threadpool.odi.OdiMinCachedThreadPool;

/**
 * Queues jobs and hands them to a bounded thread pool, counting running jobs globally and per
 * session; each ending job triggers the next dispatch, so the queue drains without a dedicated
 * dispatcher thread.
 */
class OdiJobManager implements IOdiJobManager, IOdiJobEventHandler {

    private ExecutorService mThreadPool;
    private int mMaxThreadsPerSession;
    private long mMaxThreads;
    private int mReservedThreads;
    private long mCoreThreads;
    private long mKeepAliveSecs;

    private AtomicLong mJobCount = new AtomicLong(0);
    private volatile boolean mIsShutdown = false;
    private BlockingQueue<IOdiJobEntry> mJobQueue;

    /**
     * Creates a job manager with the specified thread pool settings.
     * 
     * @param maxThreadsPerSession maximum number of threads a session can use; zero or negative for no limit
     * @param maxThreads    maximum number of threads for jobs
     * @param reservedThreads number of additional threads only usable by sessions allowed on reserved threads
     * @param coreThreads   number of core threads; negative for a default
     * @param keepAliveSecs number of seconds to keep a thread alive on idle
     */
    public OdiJobManager(int maxThreadsPerSession, long maxThreads, int reservedThreads, long coreThreads, long keepAliveSecs) {
        setThreadPoolSettings(maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs);
        createThreadPoolFromSettings();
    }

    private void setThreadPoolSettings(int maxThreadsPerSession, long maxThreads, int reservedThreads, long coreThreads, long keepAliveSecs) {
        // Normalizes settings: maxThreads below 1 becomes 1, negative reserved becomes 0, and
        // keep-alive of zero or less becomes 60 seconds.
        if (maxThreadsPerSession <= 0) {
            maxThreadsPerSession = -1;
        }

        if (maxThreads <= 0) {
            maxThreads = 1;
        }

        if (reservedThreads < 0) {
            reservedThreads = 0;
        }

        if (coreThreads < 0) {
            // Default: a tenth of the max threads, at least 5
            coreThreads = maxThreads / 10;
            coreThreads = Math.max(coreThreads, 5);
        }

        // Core threads may not exceed the maximum pool size
        coreThreads = Math.min(coreThreads, maxThreads + reservedThreads);

        if (keepAliveSecs <= 0) {
            keepAliveSecs = 60;
        }

        mMaxThreadsPerSession = maxThreadsPerSession;
        mMaxThreads = maxThreads;
        mReservedThreads = reservedThreads;
        mCoreThreads = coreThreads;
        mKeepAliveSecs = keepAliveSecs;
    }

    private void createThreadPoolFromSettings() {
        mThreadPool = new OdiMinCachedThreadPool(mCoreThreads,
                getMaxThreadPoolSize(), mKeepAliveSecs);

        mJobQueue = new OdiJobQueue(this);
    }

    /**
     * Updates thread pool settings.  If a limit was raised, queued jobs are dispatched.
     *  
     * @param maxThreadsPerSession zero or negative for no limit.
     * @param maxThreads zero or negative for 1.
     * @param reservedThreads negative for 0.
     * @param coreThreads negative for a default.
     * @param keepAliveSecs zero or negative for 60.
     */
    void updateThreadPoolSettings(int maxThreadsPerSession, long maxThreads, int reservedThreads, long coreThreads, long keepAliveSecs) {
        AgentLogger.log(Level.INFO, "agent.threadpool.config.update", maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs,
                ((OdiMinCachedThreadPool)mThreadPool).getActiveCount(), mJobQueue.size());

        try {
            // Run under the dequeue lock so no job is dequeued while the settings change.
            Boolean limitIncreased = (Boolean) ((OdiJobQueue)mJobQueue).runInDequeueLock(
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            final int origMaxThreadPerSession = mMaxThreadsPerSession;
                            final long origMaxThreads = mMaxThreads;
                            final int origReservedThreads = mReservedThreads;

                            // Update thread pool with the new settings.
                            setThreadPoolSettings(maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs);
                            // The pool is grown or shrunk in an order that depends on whether the
                            // new maximum exceeds the old one, so the core size never passes the
                            // maximum between the two setter calls.
                            updateThreadPoolFromSettings(getMaxThreadPoolSize() > origMaxThreads + origReservedThreads);

                            // Any raised limit may make queued jobs eligible, and no running job
                            // may end to trigger their dispatch, so the caller drains the queue
                            // itself.
                            return ((mMaxThreadsPerSession > origMaxThreadPerSession)
                                    || (mMaxThreadsPerSession <= 0 && origMaxThreadPerSession > 0)
                                    || (mMaxThreads > origMaxThreads)
                                    || (mReservedThreads > origReservedThreads));
                        }
                    });

            // If an increase in limit has been made, dispatch as many jobs as possible.
            if (limitIncreased != null && limitIncreased) {
                // Each call dispatches at most one job; the loop ends when the queue holds nothing
                // eligible under the current limits.
                while (dispatchQueuedJob())
                    ;
            }

        } catch (Exception e) {
            // Show warning and continue
            OdiJobUtil.logWarning(e, "Error updating thread pool settings.");
        }
    }

    private void updateThreadPoolFromSettings(boolean isMaxPoolIncreased) {
        OdiMinCachedThreadPool threadPool = ((OdiMinCachedThreadPool) mThreadPool);

        // Order the updates so the core size never exceeds the maximum size.
        if (isMaxPoolIncreased) {
            threadPool.setMaximumPoolSize(getMaxThreadPoolSize());
            threadPool.setCorePoolSize(mCoreThreads);
        } else {
            threadPool.setCorePoolSize(mCoreThreads);
            threadPool.setMaximumPoolSize(getMaxThreadPoolSize());
        }

        // Set the keep-alive time
        threadPool.setKeepAliveTime(mKeepAliveSecs);

    }

    public ExecutorService getExecutorService() {
        return mThreadPool;
    }

    public BlockingQueue<IOdiJobEntry> getJobQueue() {
        return mJobQueue;
    }

    public int getMaxThreadsPerSession() {
        return mMaxThreadsPerSession;
    }

    public long getMaxThreads() {
        return mMaxThreads;
    }

    public int getReservedThreads() {
        return mReservedThreads;
    }

    public long getMaxThreadPoolSize() {
        return mMaxThreads + mReservedThreads;
    }

    public long getCoreThreads() {
        return mCoreThreads;
    }

    public long getKeepAliveSecs() {
        return mKeepAliveSecs;
    }

    public long getJobCount() {
        return mJobCount.get();
    }

    /**
     * Returns true if a job is dispatched, else false.
     * 
     * @return true if a job is dispatched for running, else false.
     */
    private boolean dispatchQueuedJob() {
        // After shutdown, queued jobs stay queued and nothing new reaches the pool.
        if (mIsShutdown) {
            return false;
        }

        // This poll also increments the global and session job counts for the returned entry, so
        // every path below must end in onEndJob to decrement them.
        IOdiJobEntry jobEntry = mJobQueue.poll(); // Filters by thread limits

        if (jobEntry != null) {
            OdiJobEntry odiJobEntry = (OdiJobEntry) jobEntry;
            IOdiJob job = odiJobEntry.getWrapperJob();
            // Registered before submission so that the pool's end-of-job callback reaches onEndJob
            // and dispatches the next job.
            job.addEventHandler(this);
            boolean submitted = false;

            // Held across the cancelled check, submit and setFuture so a concurrent cancel sees
            // either no future or the assigned one.
            odiJobEntry.lock(); // Protect odiJobEntry state
            try {
                OdiJobUtil.logFine(null, "Dispatching job to thread pool: ", odiJobEntry);

                if (!odiJobEntry.isCancelled()) {
                    // Run job using thread pool
                    Future<Object> future = mThreadPool.submit(job);
                    submitted = true;

                    // setJob payload, under odiJobEntry lock
                    odiJobEntry.setFuture(future);
                }
            } catch (Throwable th) {
                // A rejection after shutdown is expected; the entry is cancelled rather than
                // reported as a dispatch error.
                if ((th instanceof RejectedExecutionException) && mIsShutdown) {
                    odiJobEntry.cancel(true);
                } else {
                    ((OdiJobEntry) jobEntry).setDispatchException(th);
                    OdiJobUtil.logWarning(th, "Error submitting job to thread pool.  ", odiJobEntry);
                }
            } finally {
                odiJobEntry.unlock();
            }
            // A cancelled or failed entry never runs, so its counts are released here; this also
            // dispatches the next eligible job.
            if (!submitted) {
                onEndJob(job);
            }

        }

        return jobEntry != null;
    }

    /**
     * Reverses incrementJobCounts; the global count is decremented even if reading the session
     * fails.
     */
    private void decrementJobCounts(IOdiJob job) {
        try {
            OdiJobEntry.OdiWrapperJob wrapperJob = (OdiJobEntry.OdiWrapperJob) job;
            IOdiJobEntry jobEntry = wrapperJob.getJobEntry();
            IOdiJobSession jobSess = jobEntry.getOdiJobSession();

            if (jobSess != null) {
                jobSess.getSessionJobCount().decrementAndGet();
            }
        } finally {
            mJobCount.decrementAndGet();
        }
    }
    
    void incrementJobCounts(IOdiJobEntry jobEntry) {
        try {
            IOdiJobSession jobSess = jobEntry.getOdiJobSession();

            if (jobSess != null) {
                jobSess.getSessionJobCount().incrementAndGet();
            }
        } finally {
            mJobCount.incrementAndGet();
        }
    }
    

    /**
     * Submits a job to run and returns an IOdiJobEntry.
     */
    public IOdiJobEntry submit(IOdiJobSession jobSession, IOdiJob job) {
        // The check is not atomic with the offer, so a job submitted during shutdown can still be
        // queued but will not be dispatched.
        if (mIsShutdown) {
            throw new RejectedExecutionException("Job manager has already been shut down.");
        }

        // Wrap the job and its session in a job entry
        IOdiJobEntry jobEntry = new OdiJobEntry(jobSession, job);

        OdiJobUtil.logFine(null, "Running / (max jobs, max reserved jobs): ", getJobCount(), " / (", getMaxThreads(), ", ", getReservedThreads(), ")",
                "   Current/longest queue length: ", mJobQueue.size(), "/", ((OdiJobQueue) mJobQueue).getLargestQueueSize());
        OdiJobUtil.logFine(null, "Submitting job to job manager: ", jobEntry);

        // queue the job
        if (!mJobQueue.offer(jobEntry)) {
            throw new RejectedExecutionException("Unable to insert job in job manager queue." + job);
        }

        // Dispatches at most one eligible job, which need not be the one just queued.
        dispatchQueuedJob();

        return jobEntry;
    }

    public void shutdown(boolean immediate) {
        mIsShutdown = true;

        if (immediate) {
            // Drain the queue and cancel each job
            ArrayList<IOdiJobEntry> queuedEntries = new ArrayList<IOdiJobEntry>();
            // Cancels only jobs still queued; running jobs are interrupted by shutdownNow.
            mJobQueue.drainTo(queuedEntries);

            for (IOdiJobEntry entry : queuedEntries) {
                entry.cancel(true);
            }

            mThreadPool.shutdownNow();
        } else {
            mThreadPool.shutdown();
        }
    }

    public void onBeginJob(IOdiJob job) {
        OdiJobEntry.OdiWrapperJob wrapperJob = (OdiJobEntry.OdiWrapperJob) job;

        IOdiJobEntry jobEntry = wrapperJob.getJobEntry();

        OdiJobUtil.logFine(null, "Running job: ", jobEntry);
    }

    public void onEndJob(IOdiJob job) {
        // Removed first so the handler is not called again for this job.
        job.removeEventHandler(this);
        try {
            OdiJobEntry.OdiWrapperJob wrapperJob = (OdiJobEntry.OdiWrapperJob) job;

            IOdiJobEntry jobEntry = wrapperJob.getJobEntry();
            OdiJobUtil.logFine(null, "Ending job: ", jobEntry);

            decrementJobCounts(job);
        } finally {
            // In finally so a freed thread is always offered to the next queued job, even if
            // decrementing fails.
            dispatchQueuedJob();
        }
    }

}
