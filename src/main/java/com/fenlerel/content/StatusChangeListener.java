/*
 * Watches one preference file and schedules a status check for that file, identified by key,
 * whenever any entry in it changes.
 */
package com.fenlerel.content;

import static com.fenlerel.content.MSConnectSharedPreferences.*;

import android.content.SharedPreferences;

public final class StatusChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final String key;
    public final SharedPreferences preferences;

    public StatusChangeListener(SharedPreferences pref, String key) {
        this.key = key;
        this.preferences = pref;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changed) {
        // Here key names the whole file, while changed names the entry that changed.
        log("checkStatus changed:" + key + "." + changed + " = " + preferences.getAll().get(changed));
        scheduleStatusCheck(preferences, key);
    }
}
