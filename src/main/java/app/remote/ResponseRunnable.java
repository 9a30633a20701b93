/*
 * Finishes a successful async Volley response on the thread chosen by postOrQueue. It parses the
 * response into an ApiResult, schedules a retry if the server asked for one, and otherwise hands
 * the result to the callback.
 */
package app.remote;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;

import java.util.Map;

import org.json.JSONObject;
import app.connect.ConnectLog;

public final class ResponseRunnable implements Runnable {
    public final ApiClient.RemoteCall call;
    public final ResultCallback callback;
    public final Map headers;
    public final JSONObject response;
    public ResponseRunnable(ApiClient.RemoteCall remoteCall, JSONObject jSONObject, Map map, ResultCallback resultCallback) {
        this.call = remoteCall;
        this.response = jSONObject;
        this.headers = map;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        ApiClient.RemoteCall remoteCall = this.call;
        JSONObject jSONObject = this.response;
        Map map = this.headers;
        ResultCallback resultCallback = this.callback;
        remoteCall.getClass();
        // isReady() decides whether an API_ERROR broadcast asks for a UI error.
        ApiResult parseResponse = remoteCall.parseResponse(jSONObject, map, resultCallback.isReady());
        long retryDelay = remoteCall.getRetryDelay(parseResponse);
        ConnectLog.log("async executing method", remoteCall.method, "error", parseResponse.getErrorCode(), "retryAfter", Long.valueOf(retryDelay), "retryCount", Integer.valueOf(remoteCall.retryCount));
        // Retries draw on the call's shared retryCount; with 3 left, up to three re-sends follow,
        // each delayed by the server's value and rebuilt by executeAsync with a fresh header map.
        if (retryDelay >= 0 && remoteCall.retryCount-- > 0) {
            BaseApplication.mainHandler.postDelayed(() -> remoteCall.executeAsync(resultCallback), retryDelay);
            return;
        }
        if (parseResponse.getErrorCode() == ApiErrorCode.serverError) {
            remoteCall.logServerError(parseResponse);
        }
        // Reached only once no retry is scheduled, so the callback fires exactly once per dispatch
        // on this path.
        resultCallback.onResult(parseResponse);
    }
}
