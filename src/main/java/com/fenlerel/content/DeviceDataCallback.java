/*
 * Applies the server's answer to a device-data fetch for a list of preference keys. On error,
 * every listed key goes back to status NONE. On success, the FETCHED flag is set first. Each
 * returned value is then saved raw in storagePreferences, marked SYNCED and parsed into a Storage
 * that replaces the key's own preferences. Keys with no returned value are marked SYNCED too and
 * handed to scheduleSync.
 */
package com.fenlerel.content;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.DeviceDataResult;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils2;

import prefs.PrefsStore;

public final class DeviceDataCallback implements ILogin.SuccessCallback<List<DeviceDataResult>> {
    /**
     * This is the caller's list itself, not a copy, so the caller sees the keys onSuccess removes
     * from it.
     */
    public final ArrayList<String> keys;

    public DeviceDataCallback(ArrayList<String> keys) {
        this.keys = keys;
    }

    /**
     * Every key passed in is reset here, since this path never shortens the list.
     */
    @Override
    public void onError(ApiException e) {
        e.toString();
        SharedPreferences dirtyPreferences = MSConnectSharedPreferences.dirtyStatusPreferences;
        // change the status to Status.NONE for all
        for (String key : keys) {
            PrefsStore.putStatus(MSConnectSharedPreferences.dirtyStatusPreferences, key,
                    MSConnectSharedPreferences.Status.NONE);
            MSConnectSharedPreferences.statusName(MSConnectSharedPreferences.Status.NONE);
            SharedPreferences statusPreferences = MSConnectSharedPreferences.dirtyStatusPreferences;
        }
    }

    /**
     * Results are handled before the trailing loop and each returned key is removed from the list,
     * so that loop sees only keys without a result. List.remove drops the first match only, and a
     * returned key not in the list is ignored.
     */
    @Override
    public void onSuccess(@Nullable List<DeviceDataResult> deviceDataResults) {

        // mark that the data has been fetched
        PrefsStore.putBoolean(MSConnectSharedPreferences.dirtyStatusPreferences, MSConnectSharedPreferences.FETCHED, true);
        SharedPreferences dirtyPreferences = MSConnectSharedPreferences.dirtyStatusPreferences;
        // A null result skips this loop, leaving every key in the list for the trailing loop
        // below.
        if (deviceDataResults != null) {
            for (DeviceDataResult ddr : deviceDataResults) {
                String key = ddr.getKey();
                String data = ddr.getSerializedValue();

                // The raw JSON kept here is what DirtyCheckTask later compares the key's live
                // preferences against.
                PrefsStore.putString(MSConnectSharedPreferences.storagePreferences, key, data);

                // put SYNCED status for each new data
                PrefsStore.putStatus(MSConnectSharedPreferences.dirtyStatusPreferences, key,
                        MSConnectSharedPreferences.Status.SYNCED);
                MSConnectSharedPreferences.statusName(MSConnectSharedPreferences.Status.SYNCED);
                SharedPreferences statusPreferences = MSConnectSharedPreferences.dirtyStatusPreferences;

                // remove successfully fetched keys
                keys.remove(key);

                MSConnectSharedPreferences.Storage storage = null;
                try {
                    // On an IOException, storage stays null and is replaced below by an empty
                    // Storage, so that key's preferences end up cleared.
                    storage = FileUtils2.getJsonMapper2().readValue(data, MSConnectSharedPreferences.Storage.class);
                } catch (IOException e) {
                    Debug.assertCauseWith(e, "MSConnectSharedPreferences.Storage.load" + " source:" + data);
                }

                if (storage == null)
                    storage = new MSConnectSharedPreferences.Storage();
                SharedPreferences preferences = PrefsStore.getPreferences(key);
                SharedPreferences.Editor editor = preferences.edit();
                // Clearing first makes the server copy replace the local values rather than merge
                // with them: local {a=1, b=2} with server strings {a=x} ends as {a=x}.
                editor.clear();
                storage.applyTo(editor);
                editor.apply();

                SharedPreferences appliedStatusPreferences = MSConnectSharedPreferences.dirtyStatusPreferences;
            }
        }

        // mark the keys that were not fetched as SYNCED and schedule their sync
        for (String key : keys) {
            MSConnectSharedPreferences.statusName(MSConnectSharedPreferences.Status.SYNCED);
            SharedPreferences statusPreferences = MSConnectSharedPreferences.dirtyStatusPreferences;
            PrefsStore.putStatus(MSConnectSharedPreferences.dirtyStatusPreferences, key,
                    MSConnectSharedPreferences.Status.SYNCED);
            SharedPreferences preferences = PrefsStore.getPreferences(key);
            // schedule synchronize
            MSConnectSharedPreferences.scheduleSync(preferences, key);
        }

    }
}
