/*
 * Reads and writes string values in the logged-in account's settings store, and checks a value
 * against the one recorded under the same key in the "data_sent" preferences. Each call looks the
 * store up again through BaseApplication, so this class keeps no state of its own.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.prefs.PreferenceStore.SharedPreferencesStore;

import com.fenlerel.content.SharedPrefsUtils;

import com.fenlerel.android.BaseApplication;

public final class PrefsCache {
    public static final int NONE = 0;

    public static String getValue(String key) {
        SharedPreferencesStore store = (SharedPreferencesStore) BaseApplication.getLoginInstance().getAccountSettings();
        SharedPreferencesStore.CachedValue cv = store.getValue(key);
        // A null CachedValue means the key has no entry, so null is returned instead of a value.
        if (cv == null)
            return null;
        return cv.value;
    }

    public static void putValue(String key, String value) {
        SharedPreferencesStore.PreferencesEditor editor =
                (SharedPreferencesStore.PreferencesEditor) BaseApplication.getLoginInstance().getAccountSettings().edit();
        // The value is saved with the current time in milliseconds, and commit writes it before
        // the method returns.
        editor.putValue(key, value, System.currentTimeMillis()).commit();
    }

    public static boolean isDataSent(String key, String value) {
        if (TextUtils.isEmpty(value))
            return false;

        SharedPreferences pref = SharedPrefsUtils.getSharedPreferences("data_sent");
        String sentValue = pref.getString(key, null);
        // An empty value or no recorded value both give false; otherwise exact string equality
        // decides.
        if (TextUtils.isEmpty(sentValue)) {
            return false;
        } else {
            return sentValue.equals(value);
        }
    }
}
