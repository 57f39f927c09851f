package com.torrorix.timer;

import java.util.Calendar;
import java.util.Iterator;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Base of the schedulers: a loop, run by its own thread, that computes the executions of its task
 * schedule definitions over successive intervals and starts each task in a thread of its own at
 * its date. Subclasses say where the definitions come from.
 */
public abstract class SnpsAbstractScheduler implements Runnable {

    /** Length of the interval computed at once, in milliseconds. */
    private static final long COMPUTE_INTERVAL = 60000L;

    /**
     * Replaced as a whole under the lock; readers take a snapshot.
     */
    private TaskScheduleDefinitionList mDefinitionList = new TaskScheduleDefinitionList();

    private boolean mStarted;

    private boolean mStopRequested;

    private boolean mUpdateRequested;

    private boolean mLightUpdateRequested;

    public SnpsAbstractScheduler() {
    }

    /**
     * Builds the full list of task schedule definitions (called on start and on requestUpdate).
     * @param pCalendar the current date.
     */
    protected abstract TaskScheduleDefinitionList createTaskScheduleDefinitionList(Calendar pCalendar);

    /**
     * Builds the list of task schedule definitions after a light update request; by default the
     * full list is built again.
     * @param pCalendar the current date.
     */
    protected TaskScheduleDefinitionList getUpdateTaskScheduleDefinitionList(Calendar pCalendar) {
        return createTaskScheduleDefinitionList(pCalendar);
    }

    /**
     * Runs the scheduler until requestStop is called or the thread is interrupted.
     */
    public void run() {
        synchronized (this) {
            mStarted = true;
            // Forces the first pass to load the definitions.
            mUpdateRequested = true;
        }
        try {
            Calendar begin = Calendar.getInstance();
            while (!isStopRequested()) {
                refreshDefinitions();
                // Example: begin 10:00:00.000 gives end 10:01:00.000, computed with the
                // definitions as of now.
                Calendar end = TimeUtils.getCalendarAddingMilliseconds(begin, COMPUTE_INTERVAL);
                // the schedules are started in date order; an update request breaks the interval
                // and the rest of it is computed again from the new definitions
                boolean interrupted = false;
                for (Iterator i = computeSchedule(begin, end).entries().iterator(); i.hasNext() && !interrupted;) {
                    TaskSchedule schedule = (TaskSchedule) i.next();
                    // A date already past returns at once unless a request is pending, so a late
                    // schedule starts immediately.
                    interrupted = !waitUntil(schedule.getScheduledDate());
                    if (!interrupted) {
                        startTask(schedule);
                        // what is started is not computed again
                        begin = TimeUtils.getCalendarAddingMilliseconds(schedule.getScheduledDate(), 1);
                    }
                }
                if (!interrupted && waitUntil(end)) {
                    begin = end;
                } else {
                    // go on from now, with the new definitions
                    Calendar now = Calendar.getInstance();
                    // begin never moves back, so nothing already started is computed again.
                    if (now.after(begin)) {
                        begin = now;
                    }
                }
            }
        } catch (InterruptedException e) {
            // the thread was interrupted to stop the scheduler
        } finally {
            synchronized (this) {
                mStarted = false;
            }
        }
    }

    /**
     * Computes the executions of all definitions between two dates.
     * @param pBegin begin of the interval, in milliseconds (inclusive).
     * @param pEnd end of the interval, in milliseconds (exclusive).
     * @return the executions in date order.
     */
    public TaskScheduleList computeSchedule(long pBegin, long pEnd) {
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(pBegin);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(pEnd);
        return computeSchedule(begin, end);
    }

    private TaskScheduleList computeSchedule(Calendar pBegin, Calendar pEnd) {
        TaskScheduleList result = new TaskScheduleList();
        Object[] definitions;
        // Snapshot under the lock; definitions are computed outside it so the request methods are
        // not held up.
        synchronized (this) {
            definitions = mDefinitionList.toArray();
        }
        for (int i = 0; i < definitions.length; i++) {
            try {
                // A failing definition is logged and skipped; the others are still scheduled.
                result.addAll(((ITaskScheduleDefinition) definitions[i]).computeTaskSchedules(pBegin, pEnd));
            } catch (RuntimeException e) {
                AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING, "Unable to compute the schedule of {0}: {1}",
                        new Object[] { ((ITaskScheduleDefinition) definitions[i]).getID(), e.toString() });
            }
        }
        return result;
    }

    /**
     * Rebuilds the definitions if an update was requested. A new definition equal to a current
     * one is replaced by the current one, which keeps its state (such as a resumed cycle).
     */
    private void refreshDefinitions() {
        boolean full;
        synchronized (this) {
            if (!mUpdateRequested && !mLightUpdateRequested) {
                return;
            }
            full = mUpdateRequested;
            // Flags are cleared before loading, so a request made while loading triggers another
            // refresh.
            mUpdateRequested = false;
            mLightUpdateRequested = false;
        }
        TaskScheduleDefinitionList newList;
        try {
            newList = full ? createTaskScheduleDefinitionList(Calendar.getInstance())
                    : getUpdateTaskScheduleDefinitionList(Calendar.getInstance());
        } catch (RuntimeException e) {
            // On failure the current definitions stay, and no retry happens until the next
            // request.
            AgentSchedulerLogger.LOGGER.log(OdiLevels.ERROR, "Unable to load the schedules: {0}",
                    new Object[] { e.toString() });
            return;
        }
        synchronized (this) {
            for (int i = 0; i < newList.size(); i++) {
                // Matches by equals, so the definition classes decide which ones carry over.
                int old = mDefinitionList.indexOf(newList.get(i));
                if (old != -1) {
                    newList.set(i, mDefinitionList.get(old));
                }
            }
            mDefinitionList = newList;
        }
    }

    /**
     * Waits until the given date.
     * @return false if a stop or an update was requested before the date.
     */
    private synchronized boolean waitUntil(Calendar pDate) throws InterruptedException {
        // The loop guards against early wakeups; the delay is measured again after each wait.
        while (!mStopRequested && !mUpdateRequested && !mLightUpdateRequested) {
            long delay = pDate.getTimeInMillis() - System.currentTimeMillis();
            if (delay <= 0) {
                return true;
            }
            // Releases the lock while waiting; the request methods wake it with notifyAll.
            wait(delay);
        }
        return false;
    }

    private void startTask(final TaskSchedule pSchedule) {
        final ISnpsTask task = pSchedule.getTask();
        if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
            AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "Starting task {0} scheduled @ {1}",
                    new Object[] { task.getID(), TimeUtils.getDefaultString(pSchedule.getScheduledDate()) });
        }
        // A thread per task, so a long task does not hold up the loop or the next schedule.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.startTask();
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught here; the thread ends after logging.
                    AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING, "Task {0} failed: {1}",
                            new Object[] { task.getID(), e.toString() });
                }
            }
        }, "Scheduled task " + task.getID());
        thread.start();
    }

    /**
     * Synchronized so the loop sees a stop set by another thread.
     */
    private synchronized boolean isStopRequested() {
        return mStopRequested;
    }

    /**
     * Asks the scheduler to load its definitions again.
     */
    public synchronized void requestUpdate() {
        mUpdateRequested = true;
        notifyAll();
    }

    /**
     * Asks the scheduler to refresh its light task definitions.
     */
    public synchronized void requestLightScheduleUpdate() {
        mLightUpdateRequested = true;
        notifyAll();
    }

    /**
     * Asks the scheduler to stop; tasks already started go on.
     */
    public synchronized void requestStop() {
        // Wakes waitUntil, which then returns false and ends the loop.
        mStopRequested = true;
        notifyAll();
    }

    /**
     * @return true while the scheduler runs.
     */
    public synchronized boolean isStarted() {
        return mStarted;
    }

    /**
     * @return the number of task schedule definitions currently loaded.
     */
    public synchronized int getTaskDefinitionCount() {
        return mDefinitionList.size();
    }
}
