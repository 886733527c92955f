/*
 * Date helpers built on Calendar in the default time zone and locale, plus differences between two
 * instants truncated to whole units.
 */
package com.garvetia.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

    public static Calendar getStartOfTheDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // Formats an offset from midnight (as in OpenRange) as a clock time
    public static String timeForMilliseconds(Context context, long millis) {
        Calendar time = getStartOfTheDay(new Date());
        time.add(Calendar.MILLISECOND, (int) millis);
        return String.valueOf(DateFormat.format(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a", time));
    }

    public static int minutesDiff(Calendar from, Calendar to) {
        return minutesDiff(from.getTime(), to.getTime());
    }

    public static int minutesDiff(Date from, Date to) {
        // toMinutes truncates toward zero, so 90 s gives 1 and -90 s gives -1. A negative result
        // means to is before from.
        return (int) TimeUnit.MILLISECONDS.toMinutes(to.getTime() - from.getTime());
    }

    public static long secondsUntil(Date date) {
        // Negative when the date has already passed.
        return TimeUnit.MILLISECONDS.toSeconds(date.getTime() - System.currentTimeMillis());
    }
}
