package oracle.odi.runtime.agent.execution.job;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Job queue that filters entries by the thread limits of the job manager.
 */
class OdiJobQueue extends LinkedBlockingQueue<IOdiJobEntry> {
    public enum DEQUEUE_MODE {
        POLL, POLL_TIMEOUT, TAKE, PEEK
    };

    /** Lock held by queue operations to ensure correct bookkeeping. */
    private final ReentrantLock mDequeueLock;

    /** Signalled when an entry is added. */
    private final Condition mNotEmpty;

    private OdiJobManager mOdiJobManager;

    private int mLargestQueueSize = 0;

    public OdiJobQueue(OdiJobManager jobManager) {
        mDequeueLock = new ReentrantLock(true);
        mNotEmpty = mDequeueLock.newCondition();
        mOdiJobManager = jobManager;
    }

    /**
     * Takes one lock that is shared across all dequeue calls.
     * 
     * @param callable job to run in the lock
     * @return an object as the result of calling the job
     * @throws Exception
     */
    Object runInDequeueLock(Callable<?> callable) throws Exception {
        final ReentrantLock lock = mDequeueLock;

        lock.lock();
        try {
            return callable.call();
        } finally {
            lock.unlock();
        }
    }

    public int getLargestQueueSize() {
        return mLargestQueueSize;
    }

    /** Does not filter job entries. */
    public boolean add(IOdiJobEntry obj) {
        // All insertion paths go through offer, which never blocks and always accepts because the
        // queue is unbounded.
        return offer(obj);
    }

    /** Does not filter job entries. */
    public void put(IOdiJobEntry obj) {
        offer(obj);
    }

    /** Does not filter job entries. */
    public boolean offer(IOdiJobEntry obj, long timeout, TimeUnit unit) {
        return offer(obj);
    }

    /** Does not filter job entries. */
    public boolean offer(IOdiJobEntry obj) {
        final ReentrantLock lock = mDequeueLock;

        lock.lock();
        try {
            boolean result = super.offer(obj);
            assert (result);

            // Wake up a waiting taker
            mNotEmpty.signal();

            return true;
        } finally {
            // Updated in finally under the lock so the high-water mark is kept even if signalling
            // throws.
            int curSize = size();

            if (curSize > mLargestQueueSize) {
                mLargestQueueSize = curSize;
            }

            lock.unlock();
        }
    }

    /** Filters job entries. */
    public IOdiJobEntry poll() {
        final ReentrantLock lock = mDequeueLock;
        lock.lock();
        try {
            return dequeue(DEQUEUE_MODE.POLL);
        } finally {
            lock.unlock();
        }
    }

    /** Filters job entries. */
    public IOdiJobEntry take() throws InterruptedException {
        final ReentrantLock lock = mDequeueLock;
        lock.lockInterruptibly(); 
        try {
            for (;;) { 
                try {
                    // Waiting only covers an empty queue; when entries exist but none is eligible,
                    // the loop spins while holding the lock instead of waiting.
                    while (size() == 0) {
                        mNotEmpty.await();
                    }
                } catch (InterruptedException ie) {
                    // An interrupted waiter may have consumed a signal, so it is passed on to
                    // another waiter.
                    mNotEmpty.signal(); // propagate to non-interrupted thread
                    throw ie;
                }
                IOdiJobEntry entry = dequeue(DEQUEUE_MODE.TAKE); // Filter entries to determine availability

                // Return the entry if one can run, else try again
                if (entry != null) {
                    return entry;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /** Filters job entries. */
    public IOdiJobEntry poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = mDequeueLock;
        lock.lockInterruptibly();
        try {
            for (;;) {
                IOdiJobEntry entry = dequeue(DEQUEUE_MODE.POLL_TIMEOUT);
                if (entry != null) {
                    return entry;
                }
                // A non-positive timeout tries once and returns null when nothing is eligible.
                if (nanos <= 0) {
                    return null;
                }
                try {
                    nanos = mNotEmpty.awaitNanos(nanos);
                } catch (InterruptedException ie) {
                    mNotEmpty.signal(); // propagate to non-interrupted thread
                    throw ie;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /** Filters job entries, and does not remove entry from list. */
    public IOdiJobEntry peek() {
        final ReentrantLock lock = mDequeueLock;

        lock.lock();
        try {
            return dequeue(DEQUEUE_MODE.PEEK);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Implements taking entry from list. Caller must take dequeueLock
     * 
     * @return job entry or null if no entry available
     */
    protected IOdiJobEntry dequeue(DEQUEUE_MODE mode) {
        IOdiJobEntry theEntry = null;

        // Get free threads available in the job manager
        long freeThreads = mOdiJobManager.getMaxThreadPoolSize() - mOdiJobManager.getJobCount();
        int reservedThreads = mOdiJobManager.getReservedThreads();

        // Guard from having no threads available
        if (freeThreads <= 0) {
            return theEntry;
        }

        int maxThreadsPerSession = mOdiJobManager.getMaxThreadsPerSession();
        HashSet<Long> sessionsToSkip = new HashSet<Long>();

        Iterator<IOdiJobEntry> it = iterator();

        while (it.hasNext()) {
            IOdiJobEntry entry = it.next();
            assert (entry != null);

            // When only reserved threads are left, only some sessions may run
            if (freeThreads <= reservedThreads) {
                // Only jobs of a session with an id that may run on a reserved thread qualify
                IOdiJobSession jobSess = entry.getOdiJobSession();
                if ((jobSess != IOdiJobSession.SESSIONLESS_JOB) && (jobSess.getSessionId() != 0) && jobSess.canRunOnReservedThread()) {
                    // Called under the dequeue lock.
                    ((OdiJobSession) jobSess).setOnReservedThread();

                    theEntry = entry;
                    break;
                }
                continue;
            } else if (maxThreadsPerSession <= 0 || (entry.getOdiJobSession() == IOdiJobSession.SESSIONLESS_JOB)) {
                // When no max for session, just launch with the next job
                theEntry = entry;
                break;
            }

            // For sessionable jobs, check session usage.  
            // Searching ensures the order within the session
            IOdiJobSession jobSess = entry.getOdiJobSession();
            long sessId = jobSess.getSessionId();

            // Id 0 means the id is not yet assigned, so the per-session limit is not applied.
            if (sessId == 0) {
                // Jobs without an assigned session id are always dispatched
                theEntry = entry;
                break;
            }

            // Skipping every later job of a session at its limit keeps that session's jobs in
            // queue order.
            if (sessionsToSkip.contains(sessId)) {
                // Continue - in case more jobs exist for this session, we do not want get them
                continue;
            }

            // Check the number of active threads for the session
            // Do not launch if the session thread usage for the session is exceeded.
            if (jobSess.getSessionJobCount().get() >= maxThreadsPerSession) {
                // Skip the remaining jobs of this session
                sessionsToSkip.add(sessId);
                continue;
            }

            // Session usage is below max.
            theEntry = entry;
            break;
        }

        // Remove the entry from the job queue when not just peeking
        if (theEntry != null && !DEQUEUE_MODE.PEEK.equals(mode)) {
            it.remove();
        }

        // Job counts must get incremented within the dequeue lock so that
        // session jobs run in order.
        if (theEntry != null && !DEQUEUE_MODE.PEEK.equals(mode)) {
            mOdiJobManager.incrementJobCounts(theEntry);
        }

        return theEntry;
    }

}
