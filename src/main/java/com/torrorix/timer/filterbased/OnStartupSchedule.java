package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * A schedule with a single execution when the schedule is loaded, that is when the scheduler
 * starts. All on-startup schedules are equal, so a scheduler that reloads its schedules keeps the
 * one it has and does not run it again.
 */
public class OnStartupSchedule implements IBaseScheduleDefinition {

    private Calendar mStartupDate;

    public OnStartupSchedule() {
        // The startup instant is fixed when the schedule is created.
        mStartupDate = Calendar.getInstance();
    }

    public Calendar getNextExecution(Calendar pDate) {
        // Strictly after: once the asked date reaches the startup instant, this returns null for
        // good. The clone keeps callers from moving it.
        return mStartupDate.after(pDate) ? (Calendar) mStartupDate.clone() : null;
    }

    public Calendar getPreviousExecution(Calendar pDate) {
        return null;
    }

    public boolean mayReturnInfinitePreviousExecutionCount() {
        return false;
    }

    public boolean equals(Object pObject) {
        // Ignores the date, as the class comment states; hashCode is constant to match.
        return pObject instanceof OnStartupSchedule;
    }

    public int hashCode() {
        return OnStartupSchedule.class.hashCode();
    }
}
