package com.torrorix.timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date helpers of the scheduler.
 */
public class TimeUtils {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * @return a new calendar pMilliseconds after pDate (before it if negative).
     */
    public static Calendar getCalendarAddingMilliseconds(Calendar pDate, long pMilliseconds) {
        // The clone keeps the zone and settings of pDate, and pDate itself is left unchanged.
        Calendar result = (Calendar) pDate.clone();
        // Adds exact milliseconds, so across a daylight-saving change adding 86400000 does not
        // keep the wall time.
        result.setTimeInMillis(pDate.getTimeInMillis() + pMilliseconds);
        return result;
    }

    /**
     * @return the date as text, for example 2024-03-01 10:00:00.000.
     */
    public static String getDefaultString(Calendar pDate) {
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_FORMAT);
        // Formats in the calendar's own zone, not the default one.
        format.setTimeZone(pDate.getTimeZone());
        return format.format(pDate.getTime());
    }
}
