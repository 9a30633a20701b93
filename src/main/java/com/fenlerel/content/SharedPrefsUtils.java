/*
 * Thin helpers over Android SharedPreferences. Files are opened by name from the application
 * context. The push and get helpers that take a file name resolve it first, while the put helpers
 * write to a file that is already open. getPersonalSharedPreferences also records each personal
 * file name in a registry file.
 */
package com.fenlerel.content;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;


/**
 * Each helper makes one edit per call. Every write uses apply(), which updates memory at once and
 * writes to disk later, except putLong with commit set to true.
 */
public class SharedPrefsUtils {

    public static void pushBoolean(@NonNull String prefsFileName, String key, boolean value) {
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(prefsFileName);
        putBoolean2(preferences, key, value);
    }

    public static SharedPreferences getSharedPreferences(String prefsFileName) {
        Context ctx = BaseApplication.get();
        // MODE_PRIVATE keeps the file readable only by this app. Android caches the instance per
        // name, so repeated calls with the same name share one in-memory copy.
        return ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    public static void putBoolean2(@NonNull SharedPreferences preferences,
                                            String key,
                                            boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(@NonNull SharedPreferences preferences,
                               String key,
                               int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void pushLong(long value, @NonNull String prefsFileName, String key) {
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(prefsFileName);
        boolean commit = false;
        putLong(preferences, key, value, commit);
    }

    @SuppressLint("ApplySharedPref")
    public static void putLong(@NonNull SharedPreferences preferences,
                                final String key,
                                final long value,
                                final boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putLong(key, value);
        if (commit) {
            // commit writes to disk synchronously and returns only after the write, so it blocks
            // the calling thread. pushLong always passes false.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void pushString(@NonNull String prefsFileName, String key, String value) {
        putString(getSharedPreferences(prefsFileName), key, value);
    }

    public static void putString(@NonNull SharedPreferences preferences,
                                  String key,
                                  String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void removeKey(@NonNull SharedPreferences preferences, String key) {
        preferences.edit().remove(key).apply();
    }

    public static void removeBulk(@NonNull SharedPreferences preferences, String... keys) {
        // Each key is removed in its own edit, so the removals are separate writes rather than one
        // atomic change.
        for (String key : keys) {
            removeKey(preferences, key);
        }
    }


    /**
     * Registry file whose keys are the labels of the files handed out by
     * getPersonalSharedPreferences.
     */
    private static final String PERSONAL_SHARED_PREFS_LIST = "personal_shared_prefs_list";

    public static void push(@NonNull String prefsFileName, String key, int value) {
        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(prefsFileName);
        putInt(preferences, key, value);
    }


    public static SharedPreferences getPersonalSharedPreferences(@NonNull String userPrefsLabel) {
        SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences(PERSONAL_SHARED_PREFS_LIST);
        // The label is marked true in the registry before the file is returned, so every personal
        // file ever requested is listed there. A repeated label just rewrites the same entry.
        SharedPrefsUtils.putBoolean2(prefs, userPrefsLabel, true);
        return SharedPrefsUtils.getSharedPreferences(userPrefsLabel);
    }
}
