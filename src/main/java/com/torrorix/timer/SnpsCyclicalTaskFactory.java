/*
 * Holds the repetition settings of a cyclical schedule, and on each createTask call builds a new
 * SnpsCyclicalTask that wraps the sub-task factory with those settings. Its ID is the
 * sub-factory's ID. Two factories are equal only when their IDs, their sub-factories and all five
 * settings match.
 */
package com.torrorix.timer;

import com.torrorix.tools.core.exception.SnpsRuntimeException;

public class SnpsCyclicalTaskFactory implements ITaskFactory {

	private ITaskFactory mSubTaskFactory;
	private int mMaxRepetCount;
	private long mMaxCycleDuration;
	private long mRepetitionInterval;
	private int mMaxRetryCount;
	private long mExecutionTimeout;
	
	

	/**
	 * Values are stored as given, with no range checks, and are passed unchanged to every task
	 * created.
	 */
	public SnpsCyclicalTaskFactory(ITaskFactory pSubTaskFactory,
			int pMaxRepetCount, long pMaxCycleDuration, long pRepetitionInterval, int pMaxRetryCount,
			long pExecutionTimeout) {
		this.mSubTaskFactory = pSubTaskFactory;
		this.mMaxRepetCount = pMaxRepetCount;
		this.mMaxCycleDuration = pMaxCycleDuration;
		this.mRepetitionInterval = pRepetitionInterval;
		this.mMaxRetryCount = pMaxRetryCount;
		this.mExecutionTimeout = pExecutionTimeout;
	}

	@Override
	public ISnpsTask createTask() {
		// Any exception from construction is rethrown unchecked as SnpsRuntimeException, so
		// callers of createTask need no checked handling.
		try {
			return new SnpsCyclicalTask(this.mSubTaskFactory, this.mMaxRepetCount,
					this.mMaxCycleDuration, this.mRepetitionInterval, this.mMaxRetryCount,
					this.mExecutionTimeout);
		} catch (Exception e) {
			throw new SnpsRuntimeException(e);
		}
	}

	@Override
	public String getID() {
		return this.mSubTaskFactory.getID();
	}

	@Override
	public boolean equals(Object pObject) {
		if (pObject instanceof SnpsCyclicalTaskFactory) {
			SnpsCyclicalTaskFactory cF = (SnpsCyclicalTaskFactory)pObject;
			if (cF.getID().equals(this.getID())
				&& this.mSubTaskFactory.equals(cF.getSubTaskFactory())
				&& (cF.mExecutionTimeout == this.mExecutionTimeout)
				&& (cF.mMaxCycleDuration == this.mMaxCycleDuration)
				&& (cF.mMaxRepetCount == this.mMaxRepetCount)
				&& (cF.mMaxRetryCount == this.mMaxRetryCount)
				&& (cF.mRepetitionInterval == this.mRepetitionInterval)
				) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public long getExecutionTimeout() {
		return mExecutionTimeout;
	}

	public long getMaxCycleDuration() {
		return mMaxCycleDuration;
	}

	/**
	 * Returns the count passed as pMaxRepetCount, which each created task uses as its maximum
	 * number of repetitions.
	 */
	public int getMaxRepetTime() {
		return mMaxRepetCount;
	}

	public int getMaxRetryCount() {
		return mMaxRetryCount;
	}

	public long getRepetitionInterval() {
		return mRepetitionInterval;
	}

	public ITaskFactory getSubTaskFactory() {
		return this.mSubTaskFactory;
	}

}
