/*
 * Accepts a date when its instant lies within two optional Calendar bounds; accept, equals and
 * hashCode all work on instants, so bounds set in different time zones match when they mark the
 * same moment.
 */
package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * Accepts the dates between a begin and an end date (both inclusive, null for no bound).
 */
public class SnpsIntervalFilter implements IScheduleFilter {

    private Calendar mBegin;

    private Calendar mEnd;

    public SnpsIntervalFilter(Calendar pBegin, Calendar pEnd) {
        mBegin = pBegin;
        mEnd = pEnd;
    }

    public boolean accept(Calendar pDate) {
        // Using !before and !after keeps both bounds inclusive: a date at exactly the begin
        // instant passes.
        return (mBegin == null || !pDate.before(mBegin)) && (mEnd == null || !pDate.after(mEnd));
    }

    public boolean equals(Object pObject) {
        if (!(pObject instanceof SnpsIntervalFilter)) {
            return false;
        }
        SnpsIntervalFilter other = (SnpsIntervalFilter) pObject;
        return sameTime(mBegin, other.mBegin) && sameTime(mEnd, other.mEnd);
    }

    private static boolean sameTime(Calendar pFirst, Calendar pSecond) {
        return pFirst == null ? pSecond == null
                : pSecond != null && pFirst.getTimeInMillis() == pSecond.getTimeInMillis();
    }

    public int hashCode() {
        return (mBegin == null ? 0 : mBegin.getTime().hashCode()) + (mEnd == null ? 0 : mEnd.getTime().hashCode());
    }
}
