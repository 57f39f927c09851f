/*
 * Rejects one day number in every month and accepts all other dates; equals and hashCode depend
 * only on that number.
 */
package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * Rejects the dates falling on a given day of the month.
 */
public class SnpsExcludeDayOfMonthFilter implements IScheduleFilter {

    private int mDay;

    public SnpsExcludeDayOfMonthFilter(int pDay) {
        mDay = pDay;
    }

    public boolean accept(Calendar pDate) {
        // A day the month lacks, such as 31 in April, never matches.
        return pDate.get(Calendar.DAY_OF_MONTH) != mDay;
    }

    public boolean equals(Object pObject) {
        return (pObject instanceof SnpsExcludeDayOfMonthFilter) && mDay == ((SnpsExcludeDayOfMonthFilter) pObject).mDay;
    }

    public int hashCode() {
        return mDay;
    }
}
