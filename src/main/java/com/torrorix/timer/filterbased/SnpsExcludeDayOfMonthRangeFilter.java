/*
 * Rejects dates whose day of the month lies in one inclusive span; the constructor orders the
 * bounds once, so accept, equals and hashCode see a low and a high day.
 */
package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * Rejects the dates whose day of the month lies in a range (both bounds inclusive).
 */
public class SnpsExcludeDayOfMonthRangeFilter implements IScheduleFilter {

    private int mFirstDay;

    private int mLastDay;

    public SnpsExcludeDayOfMonthRangeFilter(int pFirstDay, int pLastDay) {
        // Either argument order works: (20, 10) and (10, 20) give equal filters with the same
        // hash.
        mFirstDay = Math.min(pFirstDay, pLastDay);
        mLastDay = Math.max(pFirstDay, pLastDay);
    }

    public boolean accept(Calendar pDate) {
        int day = pDate.get(Calendar.DAY_OF_MONTH);
        return day < mFirstDay || day > mLastDay;
    }

    public boolean equals(Object pObject) {
        return (pObject instanceof SnpsExcludeDayOfMonthRangeFilter)
                && mFirstDay == ((SnpsExcludeDayOfMonthRangeFilter) pObject).mFirstDay
                && mLastDay == ((SnpsExcludeDayOfMonthRangeFilter) pObject).mLastDay;
    }

    public int hashCode() {
        return mFirstDay * 31 + mLastDay;
    }
}
