/*
 * Receives only a call's ApiException and flag; ApiCallbackAdapter feeds it from an ApiResult.
 */
package app.remote;

import com.fenlerel.connect.common.io.ApiException;

public interface ErrorCallback {
    void onResult(ApiException apiException, boolean z);
}
