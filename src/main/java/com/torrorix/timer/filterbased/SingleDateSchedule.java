/*
 * Base schedule with one fixed date, returned as a fresh copy only when it lies strictly after or
 * before the date asked about.
 */
package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * A schedule with a single execution at a given date.
 */
public class SingleDateSchedule implements IBaseScheduleDefinition {

    private Calendar mDate;

    public SingleDateSchedule(Calendar pDate) {
        // The clone keeps later changes to the caller's calendar out of the schedule.
        mDate = (Calendar) pDate.clone();
    }

    public Calendar getNextExecution(Calendar pDate) {
        return mDate.after(pDate) ? (Calendar) mDate.clone() : null;
    }

    public Calendar getPreviousExecution(Calendar pDate) {
        return mDate.before(pDate) ? (Calendar) mDate.clone() : null;
    }

    public boolean mayReturnInfinitePreviousExecutionCount() {
        return false;
    }

    public boolean equals(Object pObject) {
        // Equal when the instants match, even across time zones; hashCode hashes that same
        // instant.
        return (pObject instanceof SingleDateSchedule)
                && mDate.getTimeInMillis() == ((SingleDateSchedule) pObject).mDate.getTimeInMillis();
    }

    public int hashCode() {
        return mDate.getTime().hashCode();
    }
}
