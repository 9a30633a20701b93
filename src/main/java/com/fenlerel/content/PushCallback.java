/*
 * Finishes a push. On success, the sent copy becomes the stored remote copy for that file, its
 * status becomes fetched and a status check is scheduled, so later local edits are compared
 * against the new copy. On error, every file in the sent map is marked fetched rather than
 * need-push, which leaves any retry to a later status check.
 */
package com.fenlerel.content;

import static com.fenlerel.content.MSConnectSharedPreferences.*;

import android.content.SharedPreferences;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.HashMap;
import java.util.Map;

public final class PushCallback implements ILogin.Requests.Callback<Map.Entry<String, String>>
{
    public final HashMap pushedData;

    public PushCallback(HashMap map) {
        pushedData = map;
    }

    @Override
    public void onSuccess(Map.Entry<String, String> entry) {
        String key = entry.getKey();
        SharedPrefsUtils.putString(MSCONNECT_STORAGE, key, entry.getValue());
        SharedPrefsUtils.putInt(DIRTY_STATUS, key, DIRTY_STATUS_FETCHED);

        SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(key);
        scheduleStatusCheck(preferences, key);

        log("pushing onSuccess: " + key + " and trigger checkStatus");
    }

    @Override
    public void onError(ApiException e) {
        log("pushing onError: " + e.toString());
        for (Object object : pushedData.keySet()) {
            String prefsName = (String) object;
            SharedPrefsUtils.putInt(DIRTY_STATUS, prefsName, DIRTY_STATUS_FETCHED);
            log("set DIRTY_STATUS(" + prefsName + ")=" + getStatus(DIRTY_STATUS_FETCHED));
        }
    }
}
