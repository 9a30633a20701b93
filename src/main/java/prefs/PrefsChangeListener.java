/*
 * Forwards each change of a preferences file to MSConnectSharedPreferences.scheduleSync, passing
 * the preferences and key that the listener was built with.
 */
package prefs;

import android.content.SharedPreferences;

import com.fenlerel.content.MSConnectSharedPreferences;

/**
 * Registered on a synced preferences file: every change restarts the file's sync timer.
 */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final String key;
    public final SharedPreferences preferences;

    public PrefsChangeListener(String key, SharedPreferences preferences) {
        this.key = key;
        this.preferences = preferences;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
        // The changed key and the notifying instance are ignored, so every change schedules the
        // same sync with the stored pair.
        MSConnectSharedPreferences.scheduleSync(preferences, key);
    }
}
