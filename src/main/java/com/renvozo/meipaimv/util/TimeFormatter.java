package com.renvozo.meipaimv.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows server times (seconds since the epoch) the way lists show them: relative ("5 minutes
 * ago", "yesterday") within a week, else the date in the user's locale.
 */
public final class TimeFormatter {

    private static Locale locale;
    private static DateFormat dateFormat;

    private TimeFormatter() {
    }

    /**
     * Picks up a changed system locale; pages call this on resume.
     */
    public static synchronized void refreshLocale() {
        Locale current = Locale.getDefault();
        if (!current.equals(locale)) {
            locale = current;
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, current);
        }
    }

    public static String formatRelativeTime(Long seconds) {
        if (seconds == null) {
            return "";
        }
        long time = seconds * 1000L;
        long now = System.currentTimeMillis();
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        synchronized (TimeFormatter.class) {
            refreshLocale();
            return dateFormat.format(new Date(time));
        }
    }
}
