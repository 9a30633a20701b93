/*
 * Bridges a ResultCallback to an ApiCallback: on success it passes on the result value, otherwise
 * the result's error, and does nothing when no callback was given.
 */
package app.cloud.api;

import app.prefs.ApiCallback;
import app.remote.ApiResult;
import app.remote.ResultCallback;

public final class ResultCallbackAdapter implements ResultCallback<Object> {

    public final ApiCallback callback;

    public ResultCallbackAdapter(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(ApiResult<Object> result) {
        if (this.callback == null)
            return;

        if (result.isSuccess()) {
            callback.onSuccess(result.value);
        } else {
            callback.onError(result.error);
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
