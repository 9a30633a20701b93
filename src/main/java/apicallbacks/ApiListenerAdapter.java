package apicallbacks;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.util.ApiExecutionListener;

import app.remote.ErrorCallback;

/**
 * Hands the outcome of an API call on to an ApiExecutionListener as its error code (null on
 * success).
 */
public final class ApiListenerAdapter implements ErrorCallback {
    public final ApiExecutionListener listener;

    public ApiListenerAdapter(ApiExecutionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(ApiException apiException, boolean z) {
        listener.onExecuted(ApiException.getErrorCode(apiException));
    }
}
