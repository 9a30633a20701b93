/*
 * Result callback for auth.verify: every result is logged with its success flag, and a failed one
 * shows an error toast on the ConnectManager's login activity with the result's error code.
 */
package app.connect.login;

import account.ui.SignUpDialog;
import app.connect.ConnectLog;
import app.remote.ApiResult;
import app.remote.ResultCallback;

import com.fenlerel.connect.client.connect.ConnectManager;

/** Logs the auth.verify result and shows an error when it failed. */
public final class AuthVerifyCallback implements ResultCallback<Void> {

    /**
     * Supplies the login activity the toast is shown on.
     */
    public final ConnectManager connectClient;

    public AuthVerifyCallback(ConnectManager connectClient) {
        this.connectClient = connectClient;
    }

    @Override
    public void onResult(ApiResult<Void> result) {
        ConnectLog.log("auth.verify onResult", result, result.isSuccess());
        if (!result.isSuccess()) {
            SignUpDialog.showErrorToast(connectClient.getLoginActivity(), result.getErrorCode());
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
