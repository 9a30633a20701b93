/*
 * Reads and writes single string, boolean and long preferences through PrefsStore, one edit per
 * value.
 */
package app.connect;

import prefs.PrefsStore;

/**
 * Every method except putLong uses one fixed preferences file. putLong writes to whichever file
 * prefsName names.
 */
public class ConnectPrefs {

    public static String getString(String key, String defaultVal) {
        return PrefsStore.getPrefs("com.fenlerel.connect.client.connect.d").getString(key, defaultVal);
    }

    public static Boolean getBoolean(String key, boolean defaultVal) {
        return PrefsStore.getPrefs("com.fenlerel.connect.client.connect.d").getBoolean(key, defaultVal);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following get sees the new value but a failed write is not reported.
        PrefsStore.getPrefs("com.fenlerel.connect.client.connect.d").edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        PrefsStore.getPrefs("com.fenlerel.connect.client.connect.d").edit().putBoolean(key, value).apply();
    }

    /**
     * The file name comes from the caller, so getString and getBoolean see this value only when
     * prefsName names their file.
     */
    public static void putLong(String prefsName, String key, long value) {
        PrefsStore.getPrefs(prefsName)
                .edit()
                .putLong(key, value)
                .apply();
    }
}
