package com.fenlerel.content;

import com.fenlerel.android.BaseApplication;
import static com.fenlerel.content.MSConnectSharedPreferences.*;

import android.content.SharedPreferences;

import com.fenlerel.office.util.SystemUtils;

/**
 * Runs on BaseApplication.mainHandler after the debounce. NONE becomes NEED_FETCH and posts the shared fetchTask,
 * debounced by 500 ms, so several files share one fetch. FETCHED triggers a background comparison.
 * NEED_FETCH and NEED_PUSH are left to the queued task.
 */
public final class StatusCheckTask implements Runnable {
    public final String key;
    public final SharedPreferences preferences;

    public StatusCheckTask(SharedPreferences localPreferences, String prefsName) {
        key = prefsName;
        preferences = localPreferences;
    }

    @Override
    public void run() {
        int status = DIRTY_STATUS.getInt(key, DIRTY_STATUS_NONE);
        log("get DIRTY_STATUS(" + key + ")=" + getStatus(status));

        if (status == DIRTY_STATUS_NONE) {
            log("need to fetch:" + key);
            SharedPrefsUtils.putInt(DIRTY_STATUS, key, DIRTY_STATUS_NEED_FETCH);
            log("set DIRTY_STATUS(" + key + ")=" + getStatus(DIRTY_STATUS_NEED_FETCH));

            BaseApplication.mainHandler.removeCallbacks(fetchTask);
            BaseApplication.mainHandler.postDelayed(fetchTask, 500);
        }
        else if (status == DIRTY_STATUS_FETCHED) {
            new PushKeyTask(preferences, key).executeOnExecutor(SystemUtils.BACKGROUND_EXECUTOR);
        }
    }
}
