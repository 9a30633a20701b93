/*
 * Sends anonymous key/value device data to the DeviceStorage service and reports the outcome per
 * entry through one callback. A map with exactly one entry is stored with the single-item request
 * after checking that its key is not empty. Any other size goes through the bulk request, whose
 * single result is fanned out to every entry. Requests run synchronously inside doInBackground, so
 * the callback is invoked on whatever thread runs that method.
 */
package app.analytics;

import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.DeviceStorage;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;

import java.util.Map;
import java.util.Objects;

import app.connect.ConnectLog;
import app.concurrent.VoidTask;
import app.remote.ApiClient;
import app.remote.ApiResult;
import app.util2.DialogUtils;

public final class AnonDeviceDataSaveTask extends VoidTask {
    /**
     * Entries to store; the map size alone chooses between the single and bulk paths.
     */
    public final Map<String, String> params;
    /**
     * Receives one onSuccess or onError call per entry, with the entry itself on success.
     */
    public final ILogin.SuccessCallback<Map.Entry<String, String>> callback;

    @Override
    public final void doInBackground() {
        DebugFlags debugFlags = DebugFlags.ANON_DEVICE_DATA_LOGS;
        boolean debugEnabled = debugFlags.on;
        if (debugFlags.on) {
            Objects.toString(params);
        }
        // Exactly one entry: the loop below runs once and then returns, so the bulk path is not
        // reached.
        if (params.size() == 1) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // An empty or null key fails without any request and is reported as a parameter
                // parsing error.
                if (TextUtils.isEmpty(key)) {
                    ApiException e = new ApiException(ApiErrorCode.errorParamParsing);
                    callback.onError(e);
                    continue;
                }
                ConnectLog.log("executing MSConnectSharedPreferences save - storeNonPersonalDeviceData");
                ApiClient call = ConnectManager.createRequest(DialogUtils.getApiServer(), DialogUtils.getLanguage());
                call.getService(DeviceStorage.class).storeNonPersonalDeviceData(key, value);
                // executeSync blocks until the server answers; a non-null error code in the result
                // marks failure.
                ApiResult result = call.createCall().executeSync(false);
                ApiErrorCode code = result.getErrorCode();
                if (code != null) {
                    ConnectLog.log("MSConnectSharedPreferences save - storeNonPersonalDeviceData execution error: ", code);
                    callback.onError(result.error);
                    continue;
                }
                ConnectLog.log("MSConnectSharedPreferences save - storeNonPersonalDeviceData execution success");
                callback.onSuccess(entry);
            }
            return;
        }
        Map<String, String> bulkParams = params;
        // Wraps the caller's callback so one bulk result becomes one call per entry, e.g. three
        // entries and a failed request give three onError calls carrying the same exception.
        ILogin.SuccessCallback<Void> bulkCallback = new ILogin.SuccessCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    callback.onSuccess(entry);
                }
            }

            @Override
            public void onError(ApiException e) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    callback.onError(e);
                }
            }
        };
        // With an empty map the error goes through bulkCallback, whose loop has no entries, so
        // callback receives no call.
        if (bulkParams.size() == 0) {
            bulkCallback.onError(new ApiException(ApiErrorCode.errorParamParsing));
        } else {
            ConnectLog.log("executing MSConnectSharedPreferences save bulk - storeNonPersonalDeviceDataBulk");
            ApiClient call = ConnectManager.createRequest(DialogUtils.getApiServer(), DialogUtils.getLanguage());
            call.getService(DeviceStorage.class).storeNonPersonalDeviceDataBulk(bulkParams);
            ApiResult result = call.createCall().executeSync(false);
            ApiErrorCode code = result.getErrorCode();
            if (code != null) {
                ConnectLog.log("MSConnectSharedPreferences save bulk - storeNonPersonalDeviceDataBulk error: ", code);
                bulkCallback.onError(result.error);
            } else {
                ConnectLog.log("MSConnectSharedPreferences save bulk - storeNonPersonalDeviceDataBulk execution success");
                bulkCallback.onSuccess(null);
            }
        }
    }

    public AnonDeviceDataSaveTask(Map<String, String> params, ILogin.SuccessCallback<Map.Entry<String, String>> callback) {
        this.params = params;
        this.callback = callback;
    }
}
