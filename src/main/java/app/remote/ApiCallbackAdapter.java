/*
 * Adapts an ErrorCallback to a ResultCallback, passing on only the result's error and flag and
 * dropping its value.
 */
package app.remote;

public final class ApiCallbackAdapter implements ResultCallback {
    public final ErrorCallback callback;
    @Override
    public final boolean isReady() {
        // Returning false makes parseResponse's show_ui_error extra false for calls started
        // through ApiCall.execute.
        return false;
    }

    @Override
    public final void onResult(ApiResult apiResult) {
        this.callback.onResult(apiResult.error, apiResult.flag);
    }
    public ApiCallbackAdapter(ErrorCallback errorCallback) {
        this.callback = errorCallback;
    }
}
