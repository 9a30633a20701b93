package prefs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.fenlerel.content.SharedPrefsUtils;

/**
 * The app's named preference files (private to the app), and one-edit helpers that write a value
 * either into a file given by its name or into open preferences. Every write is applied, not
 * committed. The files come from SharedPrefsUtils, so the same name gives the same instance.
 */
public final class PrefsStore {

    // ---------------------------------------------------------------------------------------
    // the preferences file of a name

    public static SharedPreferences getPrefs(String name) {
        return SharedPrefsUtils.getSharedPreferences(name);
    }

    public static SharedPreferences getPreferences(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences getSharedPrefs(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences get(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences open(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences openDefault(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences openSharedPrefs(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences forName(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences getAppPrefs(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences getDialogPrefs(String name) {
        return getPrefs(name);
    }

    public static SharedPreferences getLastEnteredPrefs(String name) {
        return getPrefs(name);
    }

    /** A file of the signed-in user's data (listed so that it can be cleared with the account). */
    public static SharedPreferences getUserPrefs(String name) {
        return SharedPrefsUtils.getPersonalSharedPreferences(name);
    }

    // ---------------------------------------------------------------------------------------
    // writes into open preferences

    public static void putString(@NonNull SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(@NonNull SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(@NonNull SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(@NonNull SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** A sync status code of the key (see MSConnectSharedPreferences.Status). */
    public static void putStatus(@NonNull SharedPreferences prefs, String key, int status) {
        putInt(prefs, key, status);
    }

    public static void remove(@NonNull SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public static void removeKey(@NonNull SharedPreferences prefs, String key) {
        remove(prefs, key);
    }

    /** All the keys in one edit. */
    public static void removeKeys(@NonNull SharedPreferences prefs, String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void clear(@NonNull SharedPreferences prefs) {
        prefs.edit().clear().apply();
    }

    // ---------------------------------------------------------------------------------------
    // writes into the file of a name

    public static void putString(String name, String key, String value) {
        putString(getPrefs(name), key, value);
    }

    public static void put(String name, String key, String value) {
        putString(name, key, value);
    }

    public static void putPrefsString(String name, String key, String value) {
        putString(name, key, value);
    }

    public static void putBoolean(String name, String key, boolean value) {
        putBoolean(getPrefs(name), key, value);
    }

    public static void setBoolean(String name, String key, boolean value) {
        putBoolean(name, key, value);
    }

    public static void putBooleanInPrefs(String name, String key, boolean value) {
        putBoolean(name, key, value);
    }

    public static void putInt(String name, String key, int value) {
        putInt(getPrefs(name), key, value);
    }

    public static void putIntInPrefs(String name, String key, int value) {
        putInt(name, key, value);
    }

    public static void putLong(String name, String key, long value) {
        putLong(getPrefs(name), key, value);
    }

    public static void remove(String name, String key) {
        remove(getPrefs(name), key);
    }
}
