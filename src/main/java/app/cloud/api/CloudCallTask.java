/*
 * Wraps one ApiCall as a ResultToken: execute runs it synchronously and returns the value or
 * throws, while enqueue dispatches it asynchronously and reports through a ResultCallbackAdapter.
 */
package app.cloud.api;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;

import app.prefs.ApiCallback;
import app.prefs.ResultToken;
import app.remote.ApiCall;
import app.remote.ApiResult;

import java.util.Objects;

public final class CloudCallTask implements ResultToken<Object> {

    public final ApiCall client;

    public Object execute() throws ApiException {
        // The timing and the result text are computed but not used.
        System.currentTimeMillis();

        ApiResult result = client.executeSync(false);

        if (DebugFlags.MSCLOUD_LOGS.on) {
            System.currentTimeMillis();
            Objects.toString(result);
        }

        if (result.isSuccess())
            return result.value;

        // On failure the exception carried by the result is preferred; only when there is none is
        // an ApiException built from the result's error code, so a failed call throws either way.
        ApiException error = result.error;
        if (error != null)
            throw error;

        throw new ApiException(result.getErrorCode());
    }

    public CloudCallTask(ApiCall client) {

        this.client = client;
    }

    public void enqueue(ApiCallback<Object> callback) {
        client.dispatch(new ResultCallbackAdapter(callback));
    }
}
