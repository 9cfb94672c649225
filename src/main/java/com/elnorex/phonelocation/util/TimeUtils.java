/*
 * Formats times with SimpleDateFormat in the China locale and derives dates counted in days from
 * now.
 */
package com.elnorex.phonelocation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    public static String format(long millis, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat holds state between calls.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }

    private static long dayFromToday(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        // Calendar carries over months and years, e.g. offset -1 on the first of a month gives the
        // last day of the month before; the time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return calendar.getTimeInMillis();
    }

    /** The day the track query sends, e.g. "2024-05-01" for offset 0 on that day. */
    public static String getDateString(int offsetDays) {
        return format(dayFromToday(offsetDays), "yyyy-MM-dd");
    }

    /** The tab label, e.g. "05-01". */
    public static String getDateLabel(int offsetDays) {
        return format(dayFromToday(offsetDays), "MM-dd");
    }
}
