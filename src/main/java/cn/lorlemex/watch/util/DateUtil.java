package cn.lorlemex.watch.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date maths of the history calendar. Its first day is 1 January 2015: a day index counts the days
 * after it, and a month index the months after January 2015 (the calendar pager's position).
 */
public class DateUtil {

    public static final int START_YEAR = 2015;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(long timeInMillis, String pattern) {
        return format(new Date(timeInMillis), pattern);
    }

    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        return calendar1 != null && calendar2 != null
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public static long millis2s(long millis) {
        return millis / 1000;
    }

    /**
     * A new calendar at 00:00 on the first day, free for the caller to change.
     */
    public static Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar;
    }

    /**
     * The first day as "yyyyMMdd".
     */
    public static String getStartShowDate() {
        return format(getStartCalendar().getTime(), "yyyyMMdd");
    }

    public static Calendar getCalendarByDaysNum(int dayIndex) {
        Calendar calendar = getStartCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, dayIndex);
        return calendar;
    }

    /**
     * Counts calendar dates, so the time of day and summer time do not matter.
     */
    public static int calculateDayIndex(Calendar calendar) {
        return (int) (epochDay(calendar) - epochDay(getStartCalendar()));
    }

    public static int calculateMonthIndex(Calendar calendar) {
        return (calendar.get(Calendar.YEAR) - START_YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    private static long epochDay(Calendar calendar) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / DAY_MILLIS;
    }
}
