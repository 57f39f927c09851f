package com.torrorix.timer;

import java.util.Calendar;
import java.util.SortedSet;

/**
 * Defines when the tasks of a factory are to be executed.
 */
public interface ITaskScheduleDefinition {

    /**
     * @return the identifier of the scheduled task.
     */
    String getID();

    /**
     * Computes the executions between pBeginDate (inclusive) and pEndDate (exclusive).
     * @param pBeginDate the begin of the interval.
     * @param pEndDate the end of the interval.
     * @return a sorted set of {@link TaskSchedule}, one per execution.
     */
    SortedSet computeTaskSchedules(Calendar pBeginDate, Calendar pEndDate);
}
