/*
 * Static helpers that turn a millisecond duration into a clock string, format second-based
 * timestamps with a caller-supplied pattern, and test whether two millisecond instants fall on the
 * same calendar day in the device's default time zone.
 */
package com.renvozo.meipaimv.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    private static SimpleDateFormat dateFormat = null;

    public static String formatDuration(long duration) {
        // Rounds to whole seconds first, so 61,500 ms becomes 62 s and prints as 01:02, with a
        // half second rounding up.
        int s = Math.round((float) duration / 1000);
        int second = s % 60;
        int minute = (s / 60) % 60;
        int hour = s / 3600;

        // The hour field appears only when it is non-zero: 3,723,000 ms is 3,723 s, which gives 1
        // hour, 2 minutes and 3 seconds, printed as 01:02:03.
        return hour > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second) : String.format(Locale.US,
                "%02d:%02d", minute, second);
    }

    /**
     * Expects seconds, not milliseconds, and multiplies by 1000 before formatting in the default
     * locale and time zone.
     */
    public static String formatTimestamp(long timestamp, String format) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(timestamp * 1000));
    }

    public static String parseAndFormatTimestamp(String timestamp, String format) {

        // Long.valueOf throws NumberFormatException on text that is not a whole number.
        return formatTimestamp(Long.valueOf(timestamp), format);
    }

    public static boolean isSameDay(long t1, long t2) {

        // Instants more than 24 hours apart can never share a day, so only closer pairs have their
        // year, month and day compared.
        if (Math.abs(t1 - t2) <= 24 * 3600 * 1000) {
            Date d1 = new Date(t1);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            int year1 = c1.get(Calendar.YEAR) - 1900;
            int month1 = c1.get(Calendar.MONTH);
            int day1 = c1.get(Calendar.DAY_OF_MONTH);

            Date d2 = new Date(t2);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);
            int year2 = c2.get(Calendar.YEAR) - 1900;
            int month2 = c2.get(Calendar.MONTH);
            int day2 = c2.get(Calendar.DAY_OF_MONTH);
            return day1 == day2 && month1 == month2 && year1 == year2;
        }

        return false;
    }
}
