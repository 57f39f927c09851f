package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * Builds the base schedules of the plan agents. Months are numbered 1 to 12. Repeating schedules
 * are anchored on a fixed date, so two schedules built from the same fields are equal whenever
 * they are built.
 */
public class SnpsBaseScheduleDefinitionBuilder {

    /** Anchor year of the repeating schedules (a leap year starting with a 31-day month). */
    private static final int ANCHOR_YEAR = 2000;

    private static SnpsRepetitionSchedule createRepetition(int pMonth, int pDay, int pHour, int pMinute, int pSecond,
            int pFreq) {
        Calendar date = Calendar.getInstance();
        // clear() zeroes the milliseconds and any leftover field, so schedules built at different
        // moments hold the same instant and are equal.
        date.clear();
        // Calendar months start at 0, hence pMonth - 1. The date is in the default time zone.
        // Anchored in a leap year, a yearly schedule on month 2, day 29 gives the 28th in other
        // years and the 29th in leap years.
        date.set(ANCHOR_YEAR, pMonth - 1, pDay, pHour, pMinute, pSecond);
        SnpsRepetitionSchedule schedule = new SnpsRepetitionSchedule();
        schedule.setExecutionDate(date);
        schedule.setExecutionFreq(pFreq);
        return schedule;
    }

    /**
     * @return a schedule with a single execution at the given date.
     */
    public static IBaseScheduleDefinition createSimpleSchedule(int pYear, int pMonth, int pDay, int pHour, int pMinute,
            int pSecond) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(pYear, pMonth - 1, pDay, pHour, pMinute, pSecond);
        return new SingleDateSchedule(date);
    }

    /**
     * @return a schedule running every hour at the given minute and second.
     */
    public static IBaseScheduleDefinition createHourlySchedule(int pMinute, int pSecond) {
        // Only minute and second matter here, since each step adds one hour to the anchor.
        return createRepetition(1, 1, 0, pMinute, pSecond, Calendar.HOUR_OF_DAY);
    }

    /**
     * @return a schedule running every day at the given time.
     */
    public static IBaseScheduleDefinition createDailySchedule(int pHour, int pMinute, int pSecond) {
        return createRepetition(1, 1, pHour, pMinute, pSecond, Calendar.DATE);
    }

    /**
     * @return a schedule running every month on the given day (the last day of shorter months).
     */
    public static IBaseScheduleDefinition createMonthlySchedule(int pDay, int pHour, int pMinute, int pSecond) {
        // Anchored in January (31 days), so any day up to 31 is kept, and shorter months clamp to
        // their last day.
        return createRepetition(1, pDay, pHour, pMinute, pSecond, Calendar.MONTH);
    }

    /**
     * @return a schedule running every year on the given month and day.
     */
    public static IBaseScheduleDefinition createYearlySchedule(int pMonth, int pDay, int pHour, int pMinute,
            int pSecond) {
        return createRepetition(pMonth, pDay, pHour, pMinute, pSecond, Calendar.YEAR);
    }
}
