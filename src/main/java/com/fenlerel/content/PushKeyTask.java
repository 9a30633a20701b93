/*
 * Decides in the background whether a local preference file must be pushed, by comparing its
 * exported contents with the remote copy kept in MSCONNECT_STORAGE.
 */
package com.fenlerel.content;

import com.fenlerel.android.BaseApplication;
import static com.fenlerel.content.MSConnectSharedPreferences.*;

import android.content.SharedPreferences;

import com.fenlerel.office.util.UiUtils;
import app.concurrent.VoidTask;

public final class PushKeyTask extends VoidTask {
    public final SharedPreferences localPrefs;
    public final String key;

    public PushKeyTask(SharedPreferences localPreferences, String prefsName) {
        localPrefs = localPreferences;
        key = prefsName;
    }

    @Override
    public final void doInBackground() {
        String local = new MSConnectSharedPreferences.Storage(localPrefs.getAll()).export();
        String remote = MSCONNECT_STORAGE.getString(key, null);

        log("local:" + local + " remote:" + remote);

        if (!UiUtils.isEqual(local, remote)) {
            SharedPrefsUtils.putInt(DIRTY_STATUS, key, DIRTY_STATUS_NEED_PUSH);
            log("set DIRTY_STATUS(" + key + ")=" + getStatus(DIRTY_STATUS_NEED_PUSH));

            log("need to push:" + key);
            // Removing and then reposting debounces the shared pushTask, so changes to several
            // files within 500 ms lead to a single push run. When the two copies match, the status
            // is left unchanged.
            BaseApplication.mainHandler.removeCallbacks(pushTask);
            BaseApplication.mainHandler.postDelayed(pushTask,500);
        }
    }
}
