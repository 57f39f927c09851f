package com.torrorix.timer.filterbased;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Accepts the dates falling on allowed days of the week. Days are given as the Calendar constants
 * (Calendar.SUNDAY = 1 to Calendar.SATURDAY = 7).
 */
public class SnpsDayOfWeekFilter implements IScheduleFilter {

    /**
     * Indexed by the Calendar constants 1 to 7. Slot 0 is never set and stays false.
     */
    private boolean[] mAllowed = new boolean[8];

    /**
     * Creates a filter allowing every day.
     */
    public SnpsDayOfWeekFilter() {
        this(true, true, true, true, true, true, true);
    }

    /**
     * Creates a filter allowing the given days, from Sunday to Saturday.
     */
    public SnpsDayOfWeekFilter(boolean pSunday, boolean pMonday, boolean pTuesday, boolean pWednesday,
            boolean pThursday, boolean pFriday, boolean pSaturday) {
        set(Calendar.SUNDAY, pSunday);
        set(Calendar.MONDAY, pMonday);
        set(Calendar.TUESDAY, pTuesday);
        set(Calendar.WEDNESDAY, pWednesday);
        set(Calendar.THURSDAY, pThursday);
        set(Calendar.FRIDAY, pFriday);
        set(Calendar.SATURDAY, pSaturday);
    }

    /**
     * @param pDayOfWeek a day, as Calendar.DAY_OF_WEEK.
     * @param pAllowed true to accept that day.
     */
    public void set(int pDayOfWeek, boolean pAllowed) {
        // A day outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        mAllowed[pDayOfWeek] = pAllowed;
    }

    public boolean accept(Calendar pDate) {
        // DAY_OF_WEEK is read in pDate's own time zone.
        return mAllowed[pDate.get(Calendar.DAY_OF_WEEK)];
    }

    public boolean equals(Object pObject) {
        return (pObject instanceof SnpsDayOfWeekFilter)
                && Arrays.equals(mAllowed, ((SnpsDayOfWeekFilter) pObject).mAllowed);
    }

    public int hashCode() {
        return Arrays.hashCode(mAllowed);
    }
}
