/*
 * Loads the non-personal device data list from the device storage API page by page and reports it
 * to the callback. Pages are requested with a cursor until the server returns none, and their
 * items are gathered into one list. A failed page ends the loop, and the callback then gets
 * onError with ApiErrorCode.clientError instead of partial data.
 */
package app.analytics;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.DeviceStorage;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;

import app.concurrent.VoidTask;
import app.connect.ConnectLog;
import app.remote.ApiClient;
import app.remote.ApiResult;
import app.util2.DialogUtils;
import connectprefs.MSConnectSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class DeviceStorageLoadTask extends VoidTask {

    /**
     * Gets one call per run, onSuccess or onError, made from doInBackground.
     */
    public final ILogin.SuccessCallback callback;

    public DeviceStorageLoadTask(ILogin.SuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void doInBackground() {

        boolean logs = DebugFlags.ANON_DEVICE_DATA_LOGS.on;

        ConnectManager.DeviceRegistrar deviceRegistrar = (ConnectManager.DeviceRegistrar) BaseApplication.getLoginInstance().getAccountInfo();


        ArrayList list = null;

        ArrayList items = new ArrayList<>();

        ApiClient client = ConnectManager.createEventsRequest(DialogUtils.getApiServer(), MSConnectSharedPreferences.getStorageKey());

        DeviceStorage service = client.getService(DeviceStorage.class);

        // Starts with a null cursor; each page's next cursor is written back into this same
        // options object.
        ListOptions listOptions = new ListOptions(null, 100);
        boolean fail = false;

        do {
            ConnectLog.log("executing MSConnectSharedPreferences load bulk - listNonPersonalDeviceData fetched items:" + items.size());

            // The return value is not used; the call recorded on the service is then run through
            // client.createCall().
            service.listNonPersonalDeviceData(listOptions);

            ApiResult result = client.createCall().execute(false);
            // A successful result with a null value is treated as a failure.
            if (result.isSuccess() && result.value != null) {
                List subList = ((PaginatedResults) result.value).getItems();
                // A page with null items adds nothing but still moves the cursor on.
                if (subList != null)
                    items.addAll(subList);
                listOptions.setCursor(((PaginatedResults) result.value).getNextCursor());
            } else {
                ConnectLog.log("MSConnectSharedPreferences load bulk - listNonPersonalDeviceData execution failed: " + result);
                fail = true;
                break;
            }
        } while (listOptions.getCursor() != null);

        if (!fail) {
            ConnectLog.log("MSConnectSharedPreferences load bulk - listNonPersonalDeviceData execution success: " + items.size() + " items loaded");

            list = items;
        }
        else {
            list = null;
        }

        if (logs) Objects.toString(list);

        // A load that finds no items still ends in onSuccess, with an empty list.
        if (list == null) {
            callback.onError(new ApiException(ApiErrorCode.clientError));
        } else {
            callback.onSuccess(list);
        }
    }
}
