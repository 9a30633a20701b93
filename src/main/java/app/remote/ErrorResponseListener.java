/*
 * Turns a Volley transport error for an async RemoteCall into a clientError ApiResult, delivered
 * through postOrQueue so it reaches the main thread or the debug queue, as a success would.
 */
package app.remote;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

public final class ErrorResponseListener implements Response.ErrorListener {
    public final ApiClient.RemoteCall call;
    public final ResultCallback callback;
    public ErrorResponseListener(ApiClient.RemoteCall remoteCall, ResultCallback resultCallback) {
        this.call = remoteCall;
        this.callback = resultCallback;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        ApiClient.RemoteCall remoteCall = this.call;
        ResultCallback resultCallback = this.callback;
        remoteCall.getClass();
        // Only the error's cause is kept, and such failures are never retried, unlike
        // server-requested retries in ResponseRunnable.
        remoteCall.postOrQueue(() -> resultCallback.onResult(new ApiResult<>(null, new ApiException(ApiErrorCode.clientError, volleyError.getCause()), false)));
    }
}
