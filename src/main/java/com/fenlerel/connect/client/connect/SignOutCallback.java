/*
 * Forwards the server's sign-out result to an optional ErrorCallback, passing its error and flag
 * after logging whether it succeeded. ConnectManager.signOut gives it the loginExpired callback,
 * which may be null.
 */
package com.fenlerel.connect.client.connect;

import app.remote.ApiResult;
import app.remote.ErrorCallback;
import app.remote.ResultCallback;
import app.connect.ConnectLog;

public final class SignOutCallback implements ResultCallback<Void>
{
    public final ErrorCallback callback;

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onResult(final ApiResult<Void> result) {
        ConnectLog.log("sign out result:", result, result.isSuccess());

        if (callback != null) {
            this.callback.onResult(result.error, result.flag);
        }
    }

    public SignOutCallback(final ErrorCallback callback) {

        this.callback = callback;
    }
}
