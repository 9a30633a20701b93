/*
 * Applies the result of a remote fetch to local preference files and updates each file's entry in
 * DIRTY_STATUS. For every returned key it stores the serialized copy in MSCONNECT_STORAGE, marks
 * the key fetched and replaces the local file's contents with the parsed copy. Keys that were
 * requested but not returned are also marked fetched, and each gets a status check instead. On
 * error every requested key goes back to the none status, so a later check can request it again.
 */
package com.fenlerel.content;

import static com.fenlerel.content.MSConnectSharedPreferences.*;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.DeviceDataResult;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import app.util.FileUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FetchCallback implements ILogin.Requests.Callback<List<DeviceDataResult>>
{
 
    /**
     * This is the same list the caller built. onSuccess removes each returned key from it, so
     * afterwards it holds only the keys that were missing from the result.
     */
    public final ArrayList keysToFetch;

    public FetchCallback(ArrayList list) {
        keysToFetch = list;
    }

    @Override
    public void onSuccess(@Nullable List<DeviceDataResult> result) {
        // The flag is set before anything else, even for a null result, so later fetch runs skip
        // the network and take the null path.
        SharedPrefsUtils.putBoolean2(DIRTY_STATUS, "MSCSharedPreferences.fetched", true);
        log("fetching onSuccess" + (result == null ? " dummy" : ""));
        ArrayList items = keysToFetch;
        if(result != null) {
            for (DeviceDataResult item : result) {
                String prefsName = item.getKey();
                String data = item.getSerializedValue();

                SharedPrefsUtils.putString(MSCONNECT_STORAGE, prefsName, data);
                SharedPrefsUtils.putInt(DIRTY_STATUS, prefsName, DIRTY_STATUS_FETCHED);
                log("set DIRTY_STATUS(" + prefsName + ")=" + getStatus(DIRTY_STATUS_FETCHED) + " from MS");

                items.remove(prefsName);

                Storage ds;
                try {
                    ds = FileUtils2.getJsonMapper2().readValue(data, Storage.class);
                } catch (IOException e) {
                    Debug.wtf(e, "MSConnectSharedPreferences.Storage.load source:" + data);
                    // If parsing fails, an empty Storage is used instead, so the clear below
                    // leaves the local file empty.
                    ds = null;
                }
                if (ds == null)
                    ds = new Storage();

                SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(prefsName);
                SharedPreferences.Editor editor = preferences.edit();
                // Clearing first removes keys that the remote copy lacks, since applyTo only
                // puts.
                editor.clear();
                ds.applyTo(editor);
                editor.apply();

                log("fetching key: " + prefsName + " val: " + data);
            }
        }

        // Only keys with no remote copy reach this loop. They keep their local contents, and a
        // status check decides what happens next.
        for (Object item : items) {
            String prefsName = (String) item;
            log("set DIRTY_STATUS(" + prefsName + ")=" + getStatus(DIRTY_STATUS_FETCHED) + " no MS");
            SharedPrefsUtils.putInt(DIRTY_STATUS, prefsName, DIRTY_STATUS_FETCHED);
            SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(prefsName);
            scheduleStatusCheck(preferences, prefsName);
        }
    }

    @Override
    public void onError(ApiException e) {
        log("fetching onError: " + e.toString());
        for (Object item : keysToFetch) {
            String prefsName = (String) item;
            SharedPrefsUtils.putInt(DIRTY_STATUS, prefsName, DIRTY_STATUS_NONE);
            log("set DIRTY_STATUS(" + prefsName + ")=" + getStatus(DIRTY_STATUS_NONE));
        }
    }
}
