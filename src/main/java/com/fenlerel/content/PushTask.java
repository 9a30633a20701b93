/*
 * Sends every file whose status is need-push in one request. Each file's contents are exported at
 * send time, so edits made after its status was set are included. Statuses stay need-push until
 * PushCallback changes them.
 */
package com.fenlerel.content;

import static com.fenlerel.content.MSConnectSharedPreferences.*;

import android.content.SharedPreferences;

import com.fenlerel.monetization.AnonUtils;
import com.fenlerel.monetization.StoreNonPersonalDataTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PushTask implements Runnable {

    @Override
    public void run() {
        ArrayList<String> toPush = new ArrayList<>();

        Map<String, ?> statuses = DIRTY_STATUS.getAll();

        for (Map.Entry<String, ?> pair : statuses.entrySet()) {
            Object value = pair.getValue();

            // Non-numeric entries, such as the boolean fetched flag, are skipped.
            if (value instanceof Number && value.equals(DIRTY_STATUS_NEED_PUSH)) {
                String prefsName = pair.getKey();
                toPush.add(prefsName);
            }
        }

        log("pushing: " + toPush);
        if (!toPush.isEmpty()) {
            HashMap<String, String> toSend = new HashMap<>(toPush.size());

            for (String key : toPush) {
                SharedPreferences preferences = SharedPrefsUtils.getSharedPreferences(key);
                String serialized = new Storage(preferences.getAll()).export();
                toSend.put(key, serialized);
            }

            // The callback gets the same map that is sent, so onError can reset each sent key.
            PushCallback callback = new PushCallback(toSend);
            String advertisingID = AnonUtils.advertisingId;
            new StoreNonPersonalDataTask(toSend, callback).execute();
        }
    }
}
