/*
 * Checks, off the main thread, whether a key's preferences have drifted from the copy last fetched
 * from the server. It serializes the current values through Storage to JSON and compares the text
 * with the JSON held in storagePreferences for that key. On a difference, the key is marked
 * TO_BE_SYNCED and the shared upload runnable is posted.
 */
package com.fenlerel.content;

import android.content.SharedPreferences;
import android.os.Handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.util.Map;

import app.util.FileUtils2;
import prefs.PrefsStore;
import app.concurrent.VoidTask;
import app.util2.DialogUtils;

public final class DirtyCheckTask extends VoidTask {
    public final SharedPreferences preferences;
    public final String key;

    public DirtyCheckTask(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public final void doInBackground() {
        Map<String, ?> map = preferences.getAll();
        MSConnectSharedPreferences.Storage storage = new MSConnectSharedPreferences.Storage(map);
        String data;
        try {
            // Storage keeps sorted maps, so equal contents give equal JSON text and a plain string
            // comparison is meaningful. A serialization failure compares an empty string instead.
            data = FileUtils2.getJsonMapper2().writeValueAsString(storage);
        } catch (JsonProcessingException e) {
            Debug.assertCause(e);
            data = "";
        }

        String potentialFetchedData = MSConnectSharedPreferences.storagePreferences.getString(key, null);
        SharedPreferences dirtyPreferences = MSConnectSharedPreferences.dirtyStatusPreferences;

        // if the data differs from the last fetched one, mark it as to be synced
        // and schedule the upload
        if (!DialogUtils.isSameContent(data, potentialFetchedData)) {
            PrefsStore.putStatus(MSConnectSharedPreferences.dirtyStatusPreferences, key,
                    MSConnectSharedPreferences.Status.TO_BE_SYNCED);
            MSConnectSharedPreferences.statusName(MSConnectSharedPreferences.Status.TO_BE_SYNCED);
            Handler mainHandler = BaseApplication.mainHandler;
            // Removing the pending post first debounces uploads: checks at 0 ms and 300 ms lead to
            // one upload at 800 ms.
            mainHandler.removeCallbacks(MSConnectSharedPreferences.fbModelInstance);
            mainHandler.postDelayed(MSConnectSharedPreferences.fbModelInstance, 500);
        }
    }
}
