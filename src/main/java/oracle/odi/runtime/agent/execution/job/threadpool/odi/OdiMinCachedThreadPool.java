package oracle.odi.runtime.agent.execution.job.threadpool.odi;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import oracle.odi.agent.logging.AgentLogger;

/**
 * Thread pool that prefers reusing idle threads over spawning new ones: real tasks go only into
 * the internal queue, and a thread is started only when the queue holds more tasks than there are
 * threads waiting on it.
 */
public class OdiMinCachedThreadPool extends ThreadPoolExecutor {
    private static final Runnable NO_OP_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            //do nothing
        }
    };

    /**
     * Rejection is expected only for NO_OP_RUNNABLE, when the pool is already at its maximum size;
     * dropping it is harmless because the real task is already queued and an existing thread will
     * take it.
     */
    private static final RejectedExecutionHandler NO_OP_REJECTED_EXECUTION_HANDLER = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (r != NO_OP_RUNNABLE) {
                throw new IllegalArgumentException ("Only NO_OP_RUNNABLE is expected.  Runnable passed in is: " + r);
            }
        }
    };

    /**
     * The long arguments are cast to int, so values above Integer.MAX_VALUE wrap around; the
     * superclass constructor rejects the negative or inconsistent sizes that result.
     */
    public OdiMinCachedThreadPool(long coreThreads, long maxThreads, long keepAliveSecs) {
        super((int)coreThreads, (int)maxThreads, keepAliveSecs, TimeUnit.SECONDS,
            new CustomOfferBlockingQueue(), new OdiThreadFactory(), NO_OP_REJECTED_EXECUTION_HANDLER);
    }

    public void setMaximumPoolSize(long maximumPoolSize) {
        super.setMaximumPoolSize((int) maximumPoolSize);
    }

    public void setCorePoolSize(long coreThreads) {
        super.setCorePoolSize((int) coreThreads);
    }

    public void setKeepAliveTime(long keepAliveSecs) {
        super.setKeepAliveTime(keepAliveSecs, TimeUnit.SECONDS);
    }

    @Override
    public void execute(Runnable command) {
        // Checked here because the real command is queued before the superclass sees anything, so
        // its own shutdown check would only ever reject the no-op.
        if (isShutdown()) {
            throw new RejectedExecutionException();
        }

        // Add the real command to process on the internal queue.
        // The real command is never handed to the ThreadPoolExecutor directly; customOffer(e) enqueues it and
        // returns how many additional threads are needed to consume the queued tasks.
        int nThreadsNeeded = ((CustomOfferBlockingQueue)getQueue()).customOffer(command);
        // Zero or negative means enough idle threads are already waiting, or the queue was drained
        // during the offer, so no new thread is started.
        if (nThreadsNeeded > 0) {
            //Submitting NO_OP_RUNNABLE lets the ThreadPoolExecutor spawn a thread (subject to its core/maximum
            //settings) which will then dequeue the real command from the internal queue.
            super.execute(NO_OP_RUNNABLE);
        }
    }

    /**
     * Method invoked after every run method is executed.
     *
     * @param runnable the runnable that just finished executing
     * @param t the throwable if any
     */
    @Override
    protected void afterExecute(Runnable runnable, Throwable t) {
        super.afterExecute(runnable, t);

        // A non-null t takes precedence; Future results are only inspected when the task itself
        // did not throw.
        Throwable throwableToLog = null;
        if (t != null) {
            throwableToLog = t;
        } else if (runnable instanceof Future) {
            //For tasks submitted as a Future, the actual exception can be retrieved using Future.get() call.
            try
            {
                // Does not block, because afterExecute runs after the task has completed;
                // exceptions captured inside a FutureTask surface only through this call.
                Object result = ((Future<?>) runnable).get();
                AgentLogger.finest(Thread.currentThread().toString() + " Result: " + result);
            } catch (CancellationException ce) {
                throwableToLog = ce;
            } catch (ExecutionException ee) {
                // The cause is logged rather than the wrapper so that the log shows the task's own
                // exception.
                throwableToLog = ee.getCause();
            } catch (InterruptedException ie) {
                // Ignore/reset thread interruption
                Thread.currentThread().interrupt();
            }
        }

        if (throwableToLog != null) {
            AgentLogger.severe(throwableToLog, "oracle/odi/agent/logging/agent_logging", "agent.error.unexpected", new Object[]{Thread.currentThread().toString()});
        }
    }

    private static class OdiThreadFactory implements ThreadFactory {
        /**
         * Shared by every factory so that each pool gets a distinct number in its thread names,
         * for example OdiJobPool-1-thread-1 and OdiJobPool-2-thread-1.
         */
        private static final AtomicInteger mPoolNumber = new AtomicInteger(1);

        //all new created threads will belong to this thread group: the SecurityManager's group if one is installed,
        //otherwise the group of the creating thread.
        private final ThreadGroup mGroup;
        private final AtomicInteger mThreadNumber = new AtomicInteger(1);

        //This will be the prefix of any newly spawned threads (appears as their name).
        private final String mNamePrefix;

        OdiThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            mGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            mNamePrefix = "OdiJobPool-" + mPoolNumber.getAndIncrement() + "-thread-";
        }

        /**
         * Returns a new daemon thread with normal priority running the given runnable.
         * @param runnable the runnable to run in the new thread.
         * @return associated thread instance
         */
        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 means the JVM default. Daemon status and priority are otherwise
            // inherited from the creating thread, so both are forced below.
            Thread t = new Thread(mGroup, runnable, mNamePrefix + mThreadNumber.getAndIncrement(), 0);
            if (!t.isDaemon()) {
                t.setDaemon(true);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * This class is needed to recognize the number of waiters on the queue.
     */
    private static class CustomOfferBlockingQueue extends LinkedBlockingQueue<Runnable> {
        private static final String UNSUPPORTED_ENQUEUE_OPERATION = "Only customOffer(runnable) method is allowed to insert a runnable into the queue.";

        /**
         * Serializes customOffer so that the waiter count and queue size read by one offer are not
         * affected by another offer running at the same time.
         */
        private ReentrantLock mPutLock = new ReentrantLock();
        /**
         * Number of threads currently inside take, remove or poll, which is taken as the number of
         * idle threads ready to consume the next task.
         */
        private AtomicInteger mWaiters = new AtomicInteger(0);


        public CustomOfferBlockingQueue() {
            super();
        }

        @Override
        public boolean add(Runnable e) {
            // Every enqueue path except customOffer is blocked so that the waiter and size
            // accounting in customOffer stays accurate.
            throw new UnsupportedOperationException(UNSUPPORTED_ENQUEUE_OPERATION);
        }

        @Override
        public boolean addAll(Collection<? extends Runnable> c) {
            throw new UnsupportedOperationException(UNSUPPORTED_ENQUEUE_OPERATION);
        }

        @Override
        public void put(Runnable e) throws InterruptedException {
            throw new UnsupportedOperationException(UNSUPPORTED_ENQUEUE_OPERATION);
        }

        @Override
        public boolean offer(Runnable e, long timeout, TimeUnit unit) throws InterruptedException {
            throw new UnsupportedOperationException(UNSUPPORTED_ENQUEUE_OPERATION);
        }

        @Override
        public boolean offer(Runnable runnable) {
            // ThreadPoolExecutor calls offer only with NO_OP_RUNNABLE. Returning false makes it
            // start a new thread or, at the maximum size, call the rejection handler.
            if (NO_OP_RUNNABLE != runnable) {
                throw new IllegalArgumentException ("Only NO_OP_RUNNABLE is expected.  Runnable passed in is: " + runnable);
            }
            return false;
        }

        @Override
        public Runnable take() throws InterruptedException {
            mWaiters.getAndIncrement();
            try {
                return super.take();
            } finally {
                mWaiters.getAndDecrement();
            }
        }

        @Override
        public Runnable remove() {
            mWaiters.getAndIncrement();
            try {
                return super.remove();
            } finally {
                mWaiters.getAndDecrement();
            }
        }

        @Override
        public Runnable poll() {
            mWaiters.getAndIncrement();
            try {
                return super.poll();
            } finally {
                mWaiters.getAndDecrement();
            }
        }

        @Override
        public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
            mWaiters.getAndIncrement();
            try {
                return super.poll(timeout, unit);
            } finally {
                mWaiters.getAndDecrement();
            }
        }

        /**
         * Best-effort hint to let consumer threads run and take the item just offered; an
         * interrupt during the zero-length sleep is swallowed.
         */
        private void yield() {
            Thread.yield();
            try {
                Thread.sleep(0);  //NOOP
            } catch (InterruptedException e) {
                // Do nothing
            }
        }

        /**
         * Enqueues the runnable exactly once, then for about 1 ms compares the queue size with the
         * waiter count. Example: 3 tasks queued and 1 waiter gives 2 threads needed; a negative
         * result means there are more waiters than tasks.
         */
        public int customOffer(Runnable runnable) {
            final int pollDurationMSecs = 1;
            mPutLock.lock();
            try {
                boolean first = true;
                // Because currentTimeMillis has coarse granularity, the loop may run only once or
                // for somewhat longer than 1 ms.
                long loopEndTime = System.currentTimeMillis() + pollDurationMSecs;
                int waiters;
                int queueSize;
                do {
                    // The waiter count is read before the offer on the first pass, so a waiter
                    // that has just consumed the task is still counted.
                    waiters = mWaiters.get();
                    if (waiters < 0) {
                        throw new IllegalArgumentException("Number of queue waiters should not be negative: " + waiters);
                    }
                    if (first) {
                        first = false;
                        if (!super.offer(runnable)) {
                            throw new RuntimeException("An unbound queue should not return false for an offer(e) call.");
                        }
                    }

                    /* IMPORTANT NOTE
                     * Give a chance to some other threads that are taking/polling objects from this queue to use the
                     * objects being offered.  This is best effort and may not give anybody a chance either.
                     */
                    yield();

                    queueSize = size();
                    // An empty queue means a waiting thread has already taken the task.
                    if (queueSize == 0) {
                        return 0;
                    }

                    // With no waiters, every queued task needs its own thread.
                    if (waiters == 0) {
                        return queueSize;
                    }

                } while (System.currentTimeMillis() < loopEndTime);

                int nThreadsNeeded = queueSize - waiters;
                return nThreadsNeeded;
            } finally {
                 mPutLock.unlock();
            }
        }
    }
}
