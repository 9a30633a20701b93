/*
 * Gathers every file whose status in DIRTY_STATUS is need-fetch and resolves them all in one
 * request through a FetchCallback.
 */
package com.fenlerel.content;

import static com.fenlerel.content.MSConnectSharedPreferences.*;

import com.fenlerel.monetization.AnonUtils;
import com.fenlerel.monetization.DeviceDataLoadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class FetchTask implements Runnable {

    @Override
    public void run() {
        ArrayList<String> toFetch = new ArrayList<>();

        Map<String, ?> statuses = DIRTY_STATUS.getAll();

        for (Map.Entry<String, ?> pair : statuses.entrySet()) {
            Object value = pair.getValue();

            // The Number check skips non-numeric entries, such as the boolean fetched flag that is
            // stored in this same file.
            if (value instanceof Number && value.equals(DIRTY_STATUS_NEED_FETCH)) {
                String key = pair.getKey();
                toFetch.add(key);
            }
        }
        log("fetching: " + toFetch);

        if (!toFetch.isEmpty()) {
            log("toFetch keys:" + Arrays.toString(toFetch.toArray()));

            FetchCallback callback = new FetchCallback(toFetch);
            String keysFetched = "MSCSharedPreferences.fetched";

            // Once a fetch has succeeded, later runs call onSuccess(null). That marks every key
            // fetched and schedules its status check without downloading again.
            if (DIRTY_STATUS.getBoolean(keysFetched, false)) {
                log("already fetched - call dummy onSuccess");
                callback.onSuccess(null);
            } else {
                String advertisingID = AnonUtils.advertisingId;
                new DeviceDataLoadTask(callback).execute();
            }

        }
    }
}
