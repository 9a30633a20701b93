/*
 * Forwards an ApiCallback result to PasteCallbacks: success is reported with no value, and a
 * client-side error is reported as NoInternetException.
 */
package app.chat;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.util.NoInternetException;

import app.callbacks.PasteCallbacks;
import app.prefs.ApiCallback;

public final class ResultCallback implements ApiCallback {

    public final PasteCallbacks callback;

    public ResultCallback(PasteCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(ApiException error) {
        Exception ex = error;
        // Only the clientError code is replaced with NoInternetException; every other error
        // reaches the callback unchanged.
        if (error.getApiErrorCode() == ApiErrorCode.clientError) {
            ex = new NoInternetException();
        }
        callback.onFailure(ex);
    }

    @Override
    public final void onSuccess(Object response) {
        String r = (String)response;
        callback.onSuccess(null);
    }

}
