/*
 * Holds per-thread date formatters, a pattern for a leading year, week and day duration prefix,
 * and helpers that store and check expiry times in a preferences store.
 */
package com.fenlerel.android.ui;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import prefs.PrefsStore;

public final class DateFormatUtils {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on first
     * use.
     */
    public static final ThreadLocal<SimpleDateFormat> isoDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dayNameFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEE", Locale.US);
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };

    /**
     * Matches only at the start of the string, and each part may be absent. For example, "P1Y2W3D"
     * gives groups 1, 3 and 5 as "1Y", "2W" and "3D".
     */
    public static final Pattern durationPattern = Pattern.compile("^P((\\d)*Y)?((\\d)*W)?((\\d)*D)?");

    /**
     * A key never set reads as 0, so it counts as expired. Otherwise the key is expired once the
     * stored time is in the past.
     */
    public static boolean isExpired(String key){
        return PrefsStore.getSharedPreferences("com.fenlerel.office.timesettings").getLong(key, 0) < System.currentTimeMillis();
    }

    /**
     * Stores now plus the duration in milliseconds. For example, 60000 makes the key expire one
     * minute from now.
     */
    public static void setExpiry(String key, long duration){
        PrefsStore.putLong("com.fenlerel.office.timesettings", key, System.currentTimeMillis() + duration);
    }
}
