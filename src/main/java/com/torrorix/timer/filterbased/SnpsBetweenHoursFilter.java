package com.torrorix.timer.filterbased;

import java.util.Calendar;
import java.util.Date;

/**
 * Accepts the dates whose time of day lies between a begin and an end hour (both inclusive, null
 * for no bound). When the begin hour is after the end hour, the range goes over midnight.
 */
public class SnpsBetweenHoursFilter implements IScheduleFilter {

    private Date mBeginHour;

    private Date mEndHour;

    public SnpsBetweenHoursFilter(Date pBeginHour, Date pEndHour) {
        mBeginHour = pBeginHour;
        mEndHour = pEndHour;
    }

    /**
     * @return the time of day in milliseconds.
     */
    private static long timeOfDay(Calendar pDate) {
        // Example: 13:30:15.250 gives ((13 * 60 + 30) * 60 + 15) * 1000 + 250 = 48615250.
        return ((pDate.get(Calendar.HOUR_OF_DAY) * 60L + pDate.get(Calendar.MINUTE)) * 60L
                + pDate.get(Calendar.SECOND)) * 1000L + pDate.get(Calendar.MILLISECOND);
    }

    private static long timeOfDay(Date pDate) {
        // The bound's time of day is read in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        return timeOfDay(cal);
    }

    public boolean accept(Calendar pDate) {
        long time = timeOfDay(pDate);
        // A begin later than the end wraps over midnight: 22:00 to 06:00 accepts 23:00 and 05:00
        // but not 12:00.
        if (mBeginHour != null && mEndHour != null && timeOfDay(mBeginHour) > timeOfDay(mEndHour)) {
            return time >= timeOfDay(mBeginHour) || time <= timeOfDay(mEndHour);
        }
        // Equal bounds accept only that exact time, to the millisecond.
        return (mBeginHour == null || time >= timeOfDay(mBeginHour))
                && (mEndHour == null || time <= timeOfDay(mEndHour));
    }

    public boolean equals(Object pObject) {
        if (!(pObject instanceof SnpsBetweenHoursFilter)) {
            return false;
        }
        SnpsBetweenHoursFilter other = (SnpsBetweenHoursFilter) pObject;
        // Compares the whole dates, not only their time of day.
        return (mBeginHour == null ? other.mBeginHour == null : mBeginHour.equals(other.mBeginHour))
                && (mEndHour == null ? other.mEndHour == null : mEndHour.equals(other.mEndHour));
    }

    public int hashCode() {
        return (mBeginHour == null ? 0 : mBeginHour.hashCode()) + (mEndHour == null ? 0 : mEndHour.hashCode());
    }
}
