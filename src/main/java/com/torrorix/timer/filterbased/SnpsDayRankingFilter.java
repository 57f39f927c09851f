package com.torrorix.timer.filterbased;

import java.util.Calendar;

/**
 * Accepts the dates that are a given occurrence of a day of the week in their month: rank 1 to 5
 * counts from the start of the month (2 = second Monday), rank -1 to -3 from its end (-1 = last
 * Monday).
 */
public class SnpsDayRankingFilter implements IScheduleFilter {

    private int mDayOfWeek;

    private int mRank;

    /**
     * @param pDayOfWeek a day, as Calendar.DAY_OF_WEEK.
     * @param pRank the occurrence of the day in the month.
     */
    public SnpsDayRankingFilter(int pDayOfWeek, int pRank) {
        mDayOfWeek = pDayOfWeek;
        mRank = pRank;
    }

    public boolean accept(Calendar pDate) {
        if (pDate.get(Calendar.DAY_OF_WEEK) != mDayOfWeek) {
            return false;
        }
        int day = pDate.get(Calendar.DAY_OF_MONTH);
        if (mRank > 0) {
            // Days 1-7 are rank 1, 8-14 rank 2, and so on up to 29-31 as rank 5. Day 15 gives 14 /
            // 7 + 1 = 3.
            return (day - 1) / 7 + 1 == mRank;
        }
        // Counts back from the month's real last day. In a 31-day month, day 25 gives 6 / 7 + 1 =
        // 1 (the last) and day 24 gives 2. A rank of 0 never matches.
        return (pDate.getActualMaximum(Calendar.DAY_OF_MONTH) - day) / 7 + 1 == -mRank;
    }

    public boolean equals(Object pObject) {
        return (pObject instanceof SnpsDayRankingFilter) && mDayOfWeek == ((SnpsDayRankingFilter) pObject).mDayOfWeek
                && mRank == ((SnpsDayRankingFilter) pObject).mRank;
    }

    public int hashCode() {
        return mDayOfWeek * 31 + mRank;
    }
}
