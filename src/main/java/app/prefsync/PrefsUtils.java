/*
 * Thin static wrappers that pass each call straight to SharedPrefsUtils; callers give either a
 * file name or an already opened SharedPreferences, and nothing is cached or checked here.
 */
package app.prefsync;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.fenlerel.content.SharedPrefsUtils;

/**
 * Named preference files and one-edit writes, over SharedPrefsUtils. Every write applies
 * asynchronously.
 */
public final class PrefsUtils {
    public static SharedPreferences getPrefs(@NonNull String name) {
        return SharedPrefsUtils.getSharedPreferences(name);
    }

    /**
     * A preference file of the signed-in user's data, recorded so that sign-out clears it.
     */
    public static SharedPreferences getPersonalPrefs(@NonNull String name) {
        return SharedPrefsUtils.getPersonalSharedPreferences(name);
    }

    public static void putBoolean(@NonNull SharedPreferences prefs, String key, boolean value) {
        SharedPrefsUtils.putBoolean2(prefs, key, value);
    }

    /**
     * The ByName forms take a file name instead of an opened SharedPreferences, so
     * SharedPrefsUtils does the lookup.
     */
    public static void putBooleanByName(@NonNull String name, String key, boolean value) {
        SharedPrefsUtils.pushBoolean(name, key, value);
    }

    public static void putInt(@NonNull SharedPreferences prefs, String key, int value) {
        SharedPrefsUtils.putInt(prefs, key, value);
    }

    public static void putLong(@NonNull SharedPreferences prefs, String key, long value) {
        // Always passes false as SharedPrefsUtils' last argument, so callers of putLong cannot
        // choose it.
        SharedPrefsUtils.putLong(prefs, key, value, false);
    }

    public static void putLongByName(@NonNull String name, String key, long value) {
        // pushLong takes the value first, then file name and key, unlike this method's own
        // parameter order.
        SharedPrefsUtils.pushLong(value, name, key);
    }

    public static void putString(@NonNull SharedPreferences prefs, String key, String value) {
        SharedPrefsUtils.putString(prefs, key, value);
    }

    public static void removeKey(@NonNull SharedPreferences prefs, String key) {
        SharedPrefsUtils.removeKey(prefs, key);
    }
}
