package com.torrorix.timer;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;

/**
 * This is used to repeat task for a given period of time and interval between
 * the end of an occurence and the start of the next occurence. The number of
 * the repetitions and the cycle duration can be reached or expire, independantly.
 * The interval between occurences is counted once the last occurence is terminated.
 * The cyclical task can be restarted on error. The number of time we retry after
 * an error is of MaxRetry. A cyclical can also be restarted when it terminates
 * because of a timeout.
 *
 */
public class SnpsCyclicalTask implements ISnpsTask  {
	/**
	 * The longest single sleep while waiting between occurrences, so requestStop is noticed within
	 * half a second.
	 */
	private static final long SLEEPING_TASK_REACTIVITY_TIME = 500L;
	private ITaskFactory mTaskFactory = null;
	/**
	 * the maximum number of occurences
	 */
	private int MaxRepetitionCount = 1;
	/**
	 * The maximum time (in ms) allowed to launch occurences  
	 */
	private long MaxCycleDuration = Long.MAX_VALUE;
	/**
	 * Interval between an occurence and the beginning of the next one. 
	 */
	private long RepetitionInterval = 0L;
	/**
	 * How many times a failed occurence is retried
	 */
	private int MaxRetry = 0;
	/**
	 * Time (in ms) after which a running occurence is killed and retried.
	 * No occurence is killed when it is zero or less.
	 */

	private long TimeOut = 0L;
	
	
	private boolean mStopRequested;
	
	private ISnpsTask mCurrentTask;

	
	SnpsCyclicalTask() {
	}

	/**
	 * The retry limit counts extra attempts: an occurrence may run up to pMaxRetryCount + 1 times.
	 */
	public SnpsCyclicalTask(
		ITaskFactory pTaskFactory,
		int pMaxRepetitionCount,
		long pMaxCycleDuration,
		long pRepetitionInterval,
		int pMaxRetryCount,
		long pTimeOut) {
		MaxRepetitionCount = pMaxRepetitionCount;
		MaxCycleDuration = pMaxCycleDuration;
		RepetitionInterval = pRepetitionInterval;
		MaxRetry = pMaxRetryCount;
		TimeOut = pTimeOut;
		
		this.setTaskFactory(pTaskFactory);
	}

	public int getMaxRepetitionCount() {
		return MaxRepetitionCount;
	}

	public long getMaxCycleDuration() {
		return MaxCycleDuration;
	}

	public int getMaxRetry() {
		return MaxRetry;
	}

	public long getRepetitionInterval() {
		return RepetitionInterval;
	}

	public ITaskFactory getTaskFactory() {
		return mTaskFactory;
	}

	public long getTimeOut() {
		return TimeOut;
	}

	public void setMaxRepetitionCount(int newMaxRepetitionCount) {
		MaxRepetitionCount = newMaxRepetitionCount;
	}

	public void setMaxCycleDuration(long newMaxRepetitionCycle) {
		MaxCycleDuration = newMaxRepetitionCycle;
	}

	public void setMaxRetry(int newMaxRetry) {
		MaxRetry = newMaxRetry;
	}

	public void setRepetitionInterval(long newRepetitionInterval) {
		RepetitionInterval = newRepetitionInterval;
	}

	public void setTaskFactory(ITaskFactory pTaskFactory) {
		mTaskFactory = pTaskFactory;
	}

	/**
	 * @param newTimeOut
	 */
	public void setTimeOut(long newTimeOut) {
		TimeOut = newTimeOut;
	}

	/**
	 * @see com.torrorix.timer.ISnpsTask#startTask()
	 */
	@Override
	public void startTask() {
		if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
			AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER, "Start SnpsCyclicalTask for {0}", getTaskFactory());
		}
		int execCount = 0;
		final long beginTime;
		long curTime = beginTime = System.currentTimeMillis();
		
		// Stops on a request, after MaxRepetitionCount occurrences, or once MaxCycleDuration has
		// elapsed. Elapsed time is checked only between occurrences, so a running occurrence is
		// never cut short by it.
		while ((!mStopRequested)
			&& (execCount < this.MaxRepetitionCount)
			&& ((curTime - beginTime) < this.MaxCycleDuration)
			) {
			// start a new occurence
			int res = 1; // 0 stands for successful termination, other numbers for errors
			int run = 0; 
			// The number of attempts to repair the current occurence.	
			while ((!mStopRequested) && (res != 0) && (run <= this.MaxRetry)) {
				try {
					if (mStopRequested) {
						// continue goes back to the loop test, which is now false, so the loop
						// ends without another attempt.
						continue; // we can quit immediately
					}
					run++;
					if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
						AgentSchedulerLogger.LOGGER.log(
								OdiLevels.FINER,
								"Starting SubTask {0}",
								getID());
						AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
								"RepetitionCount: {0}/{1}",
								new Object[] {String.valueOf(execCount),
										String.valueOf(this.MaxRepetitionCount)});
						AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
								"RepetitionCycleTime: {0}/{1} seconds",
								new Object[] {String.valueOf(((curTime - beginTime)/1000.0)),
										String.valueOf(this.MaxCycleDuration/1000.0)});
						AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
								"Retry: {0}/{1}",
								new Object[] {String.valueOf(run),
										String.valueOf(this.MaxRetry)});
					}
					mCurrentTask = this.mTaskFactory.createTask();
					try {
						// Start the occurence
						mCurrentTask.startTask();
					} catch (SnpsTaskException e) {
						res = Integer.MAX_VALUE;
						continue;
					}
					// Wait for the occurence, unless this was the last attempt and there is no timeout
					if ((run <= this.MaxRetry) || (this.TimeOut > 0)) {
						long remainingTimeout = this.TimeOut;
						long waitInterval = 30*1000L; // time between two status checks
						// the status which will be returned
						String taskStatus;
						// Status is polled every 30 s. With TimeOut 45000 the waits are 30000 and
						// then 15000, and the countdown reaches 0. With no timeout remainingTimeout
						// stays 0, so one pass checks status, sleeps once and leaves.
						do {
							taskStatus = this.mCurrentTask.getStatus().status;
							// stop waiting once the task reached a final status
							if ((taskStatus.equalsIgnoreCase("D"))
								|| (taskStatus.equalsIgnoreCase("E"))
								|| (taskStatus.equalsIgnoreCase("M"))
								|| (taskStatus.equalsIgnoreCase("A"))) {
								break;
							}
							// count down the timeout
							if (this.TimeOut > 0) {
								if (remainingTimeout < waitInterval) {
									waitInterval = remainingTimeout;
								}
								remainingTimeout -= waitInterval;
							}
							Thread.sleep(waitInterval);

						} while ((remainingTimeout > 0));
						// either the timeout expired, or we have had a final status, just check
						// the current status
						taskStatus = this.mCurrentTask.getStatus().status;
						// "E" is an error and triggers a retry; any other status that is not final
						// counts as a failure only when a timeout is set, after the task is
						// killed.
						if ((taskStatus.equalsIgnoreCase("D"))
							|| (taskStatus.equalsIgnoreCase("M"))
							|| (taskStatus.equalsIgnoreCase("A"))) {
							res = 0;
						} else if (taskStatus.equalsIgnoreCase("E")) {
							res = Integer.MAX_VALUE;
							continue;
						} else if (this.TimeOut > 0) {
							if (AgentSchedulerLogger.LOGGER
								.isLoggable(OdiLevels.FINER)) {
								AgentSchedulerLogger.LOGGER.log(
									OdiLevels.FINER,
									"Timeout expired for task {0}. Kill the task",
									this.getID());
							}
							this.mCurrentTask.kill();
							res = 1;
						}
					}
				} catch (Exception e) {
					res = 1;
					continue;
				}
			}
			curTime = System.currentTimeMillis();
			// We're done with this occurence, we go to the next one
			execCount++;
			if ((mStopRequested == false)
				&& (RepetitionInterval > 0)
				&& (execCount < this.MaxRepetitionCount)) {				
				try { // wait "RepetitionInterval" ms to restart the cycle
					// The next interval counts from the job's end time, so the loop first waits
					// while the status is R, W or Q, polling at RepetitionInterval.
					JobStatus jobStatus = this.mCurrentTask != null ? this.mCurrentTask.getStatus() : null;
					// wait for the current job to complete
					while (jobStatus != null && (jobStatus.status.equalsIgnoreCase("R") ||
							jobStatus.status.equalsIgnoreCase("W") ||
							jobStatus.status.equalsIgnoreCase("Q")))
					{
						if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
							AgentSchedulerLogger.LOGGER.log(OdiLevels.FINER,
									"Waiting for job {0} completion. Going to sleep for {1} seconds before checking back the status.",
									new Object[] {this.getTaskFactory().getID(),
											String.valueOf(
													RepetitionInterval/1000.0)});
						}
						Thread.sleep(RepetitionInterval);
						jobStatus = this.mCurrentTask.getStatus();
					}
					// When there is no end time, the interval counts from now.
					long startSleepingTime = (jobStatus != null && jobStatus.endTime > 0) ? jobStatus.endTime : System.currentTimeMillis(); 
					while ((mStopRequested == false)
							&& (RepetitionInterval > (System.currentTimeMillis()
									- startSleepingTime)))
					{
						long timeAlreadySlept = System.currentTimeMillis() - startSleepingTime;
						long timeRemainingToSleep = RepetitionInterval - timeAlreadySlept;
						Thread.sleep(Math.min(SLEEPING_TASK_REACTIVITY_TIME, timeRemainingToSleep));
					}
					// The interval has not fully passed here only when the sleep loop ended
					// because a stop was requested.
					if (RepetitionInterval
							> (System.currentTimeMillis() - startSleepingTime)) {
						if (AgentSchedulerLogger.LOGGER
							.isLoggable(OdiLevels.FINER)) {
							AgentSchedulerLogger.LOGGER.log(
								OdiLevels.FINER,
								"{0} requested to stop while sleeping",
									this.getTaskFactory().getID());
						}
					}
				} catch (InterruptedException ex) {
					if (AgentSchedulerLogger.LOGGER
						.isLoggable(OdiLevels.FINE)) {
						AgentSchedulerLogger.LOGGER.log(
							OdiLevels.FINE,
							"Unexpected {0} thread interruption",
								this.getTaskFactory().getID());
						AgentSchedulerLogger.LOGGER.log(
							OdiLevels.FINE,
							LoggerUtils.getNonNullExceptionMessage(ex),
							ex);
					}
				}
			}
			this.mCurrentTask = null;
			curTime = System.currentTimeMillis();
		}
	}

	@Override
	public void requestStop() {
		mStopRequested = true;
	}

	/**
	 * The task ID
	 */
	@Override
	public String getID() {
		return this.getTaskFactory().getID();
	}

	@Override
	public boolean equals(Object pObj) {
		if (this == pObj) {
			return true;
		} else if (pObj instanceof SnpsCyclicalTask) {
			SnpsCyclicalTask ec = (SnpsCyclicalTask) pObj;
			if (this.getID().equals(ec.getID()) 
				&& (this.getMaxRepetitionCount() == ec.getMaxRepetitionCount()) 
				&& (this.getMaxCycleDuration() == ec.getMaxCycleDuration()) 
				&& (this.getMaxRetry() == ec.getMaxRetry()) 
				&& (this.getRepetitionInterval() == ec.getRepetitionInterval()) 
				&& (this.getTimeOut() == ec.getTimeOut())
					) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public void kill() {
		requestStop();
		// Read into a local because the running loop may set mCurrentTask to null at any time.
		ISnpsTask currentTask = mCurrentTask;
		if (currentTask != null) {
			currentTask.kill();
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("SnpsCyclicalTask for ").append(this.getTaskFactory()).toString();
	}

	@Override
	public JobStatus getStatus(){
		// Between occurrences, or before the first one, an empty JobStatus is returned.
		return (mCurrentTask != null ? mCurrentTask.getStatus() : new JobStatus());
	}

	@Override
	public JobStatus getStatus(Object pConnectInstance){
		return (mCurrentTask != null ? mCurrentTask.getStatus(pConnectInstance) : new JobStatus());
	}
}
