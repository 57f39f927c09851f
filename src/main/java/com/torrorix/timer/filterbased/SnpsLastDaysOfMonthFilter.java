/*
 * Accepts the last day of the month, the one before it, both or neither, as two flags choose; the
 * setters change those flags, and with them equals and hashCode.
 */
package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * Accepts the last and/or the second to last day of each month.
 */
public class SnpsLastDaysOfMonthFilter implements IScheduleFilter {

    private boolean mAllowLast;

    private boolean mAllowSecondToLast;

    public SnpsLastDaysOfMonthFilter(boolean pAllowLast, boolean pAllowSecondToLast) {
        mAllowLast = pAllowLast;
        mAllowSecondToLast = pAllowSecondToLast;
    }

    public void setAllowLast(boolean pAllowLast) {
        mAllowLast = pAllowLast;
    }

    public void setAllowSecondToLast(boolean pAllowSecondToLast) {
        mAllowSecondToLast = pAllowSecondToLast;
    }

    public boolean accept(Calendar pDate) {
        // The month's actual length drives the count: in a 29-day February, day 28 gives 29 - 28 =
        // 1, the second to last day, while in a 28-day February it gives 0.
        int daysToEnd = pDate.getActualMaximum(Calendar.DAY_OF_MONTH) - pDate.get(Calendar.DAY_OF_MONTH);
        return (mAllowLast && daysToEnd == 0) || (mAllowSecondToLast && daysToEnd == 1);
    }

    public boolean equals(Object pObject) {
        return (pObject instanceof SnpsLastDaysOfMonthFilter)
                && mAllowLast == ((SnpsLastDaysOfMonthFilter) pObject).mAllowLast
                && mAllowSecondToLast == ((SnpsLastDaysOfMonthFilter) pObject).mAllowSecondToLast;
    }

    public int hashCode() {
        return (mAllowLast ? 1 : 0) + (mAllowSecondToLast ? 2 : 0);
    }
}
