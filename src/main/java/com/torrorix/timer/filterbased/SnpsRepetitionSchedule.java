package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * A schedule repeating an execution date every unit of a calendar field (Calendar.HOUR,
 * Calendar.DATE, Calendar.MONTH, Calendar.YEAR ...), before and after that date. The n-th
 * execution is always computed from the execution date, so a monthly schedule on the 31st runs on
 * the last day of shorter months and on the 31st again after them.
 */
public class SnpsRepetitionSchedule implements IBaseScheduleDefinition {

    private Calendar mExecutionDate;

    /**
     * Defaults to a daily repetition.
     */
    private int mExecutionFreq = Calendar.DATE;

    public SnpsRepetitionSchedule() {
    }

    public void setExecutionDate(Calendar pExecutionDate) {
        // Must be set before any execution is asked for. It is cloned, so the caller's calendar
        // cannot move it.
        mExecutionDate = (Calendar) pExecutionDate.clone();
    }

    /**
     * @param pExecutionFreq the calendar field of the repetition, for example Calendar.DATE.
     */
    public void setExecutionFreq(int pExecutionFreq) {
        mExecutionFreq = pExecutionFreq;
    }

    private Calendar getExecution(int pIndex) {
        Calendar result = (Calendar) mExecutionDate.clone();
        // Always counted from the execution date, so clamping does not build up. From January
        // 31st, +1 month gives the last day of February and +2 gives March 31st.
        result.add(mExecutionFreq, pIndex);
        return result;
    }

    /**
     * @return an index close to that of the execution at pDate, from the mean length of the field.
     */
    private int estimateIndex(Calendar pDate) {
        long unit;
        switch (mExecutionFreq) {
            case Calendar.SECOND: unit = 1000L; break;
            case Calendar.MINUTE: unit = 60000L; break;
            case Calendar.HOUR: case Calendar.HOUR_OF_DAY: unit = 3600000L; break;
            case Calendar.WEEK_OF_YEAR: case Calendar.WEEK_OF_MONTH: unit = 7 * 86400000L; break;
            // These are mean lengths: 2629746000 ms is 30.436875 days and 31556952000 ms is
            // 365.2425 days.
            case Calendar.MONTH: unit = 2629746000L; break;
            case Calendar.YEAR: unit = 31556952000L; break;
            // DATE, DAY_OF_YEAR and any other field fall back to one day.
            default: unit = 86400000L;
        }
        // Integer division truncates and real lengths vary, so the index may be off. The search
        // loops correct it.
        return (int) ((pDate.getTimeInMillis() - mExecutionDate.getTimeInMillis()) / unit);
    }

    public Calendar getNextExecution(Calendar pDate) {
        int n = estimateIndex(pDate);
        // First step back until the execution is not after pDate, then forward to the first one
        // strictly after it. This order yields the smallest execution after pDate.
        while (getExecution(n).after(pDate)) {
            n--;
        }
        while (!getExecution(n).after(pDate)) {
            n++;
        }
        // Never null: a repetition always has a next execution.
        return getExecution(n);
    }

    public Calendar getPreviousExecution(Calendar pDate) {
        int n = estimateIndex(pDate);
        while (getExecution(n).before(pDate)) {
            n++;
        }
        // Mirror of getNextExecution: forward until not before pDate, then back to the last one
        // strictly before. Never returns null.
        while (!getExecution(n).before(pDate)) {
            n--;
        }
        return getExecution(n);
    }

    public boolean mayReturnInfinitePreviousExecutionCount() {
        return true;
    }

    public boolean equals(Object pObject) {
        if (!(pObject instanceof SnpsRepetitionSchedule)) {
            return false;
        }
        SnpsRepetitionSchedule other = (SnpsRepetitionSchedule) pObject;
        return mExecutionFreq == other.mExecutionFreq
                && mExecutionDate.getTimeInMillis() == other.mExecutionDate.getTimeInMillis();
    }

    public int hashCode() {
        return mExecutionDate.getTime().hashCode() + mExecutionFreq;
    }
}
