/*
 * Keeps per-thread date formatters, a clock that tests can fix through MOCK_NOW, and expiry
 * deadlines kept in one preferences file. putFutureTimestamp stores a deadline that isExpired
 * later compares with the current time.
 */
package com.fenlerel.android.ui;

import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.content.SharedPrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class TimeSettings
{
    /**
     * SimpleDateFormat is not thread-safe, so each thread builds its own instance on first get().
     */
    public static final ThreadLocal<SimpleDateFormat> SDF_MYSQL = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    public static final WeekdayFormatHolder SDF_WEEKDAY = new WeekdayFormatHolder();

    public static final TimestampFormatHolder SDF_TIMESTAMP = new TimestampFormatHolder();

    /**
     * When set, getNewCalendar uses this epoch-millisecond instant instead of the real time.
     */
    @VisibleForTesting
    public static Long MOCK_NOW = null;

    /**
     * Groups 1, 3 and 5 hold the year, week and day parts; for "P1Y2D" they are "1Y", null and
     * "2D".
     */
    public static final Pattern DURATION_PATTERN = Pattern.compile("^P((\\d)*Y)?((\\d)*W)?((\\d)*D)?");
    public static void putFutureTimestamp(long duration, String key) {
        // The duration is in milliseconds, so 60000 sets a deadline one minute from now.
        SharedPrefsUtils.pushLong(System.currentTimeMillis() + duration, "com.fenlerel.office.timesettings", key);
    }

    public static boolean isExpired(final String key) {
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences("com.fenlerel.office.timesettings");
        // A key never written reads as 0, so it counts as expired.
        return preferences.getLong(key, 0) < System.currentTimeMillis();
    }

    public static Calendar getNewCalendar() {
        // Each call returns a new Calendar, so callers may change it freely.
        if (MOCK_NOW != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(MOCK_NOW);
            return cal;
        }

        return Calendar.getInstance();
    }

    private static class TimestampFormatHolder extends ThreadLocal<SimpleDateFormat> {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    }

    private static class WeekdayFormatHolder extends ThreadLocal<SimpleDateFormat> {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEE", Locale.US);
        }
    }
}
