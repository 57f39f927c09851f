package com.torrorix.timer;

import java.util.Calendar;

/**
 * One execution of a task at a date. Schedules are ordered by date.
 */
public class TaskSchedule implements Comparable {

    private Calendar mScheduledDate;

    private ISnpsTask mTask;

    public TaskSchedule(Calendar pScheduledDate, ISnpsTask pTask) {
        mScheduledDate = pScheduledDate;
        mTask = pTask;
    }

    public Calendar getScheduledDate() {
        return mScheduledDate;
    }

    public ISnpsTask getTask() {
        return mTask;
    }

    public int compareTo(Object pObject) {
        // Orders by instant, so time zones do not matter; comparing with anything but a
        // TaskSchedule throws ClassCastException.
        return mScheduledDate.getTime().compareTo(((TaskSchedule) pObject).mScheduledDate.getTime());
    }
}
