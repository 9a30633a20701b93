package app.connect.login;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import app.remote.ApiResult;
import app.remote.ErrorCallback;
import app.remote.ResultCallback;

/**
 * Outcome of signing in with the Facebook access token: the pending sign-in callback hears TRUE
 * on success or the error code, and is then cleared, as after an error or cancel of the Facebook
 * screen.
 */
public final class FacebookConnectCallback implements ErrorCallback {

    public final SignInProvider.FacebookSignIn.LoginCallback owner;

    public FacebookConnectCallback(SignInProvider.FacebookSignIn.LoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(ApiException error, boolean handled) {
        ResultCallback<Boolean> callback = owner.pendingCallback;
        if (callback == null) {
            return;
        }
        ApiErrorCode code = ApiResult.toErrorCode(error);
        callback.onResult(code == null ? new ApiResult<>(Boolean.TRUE) : new ApiResult<Boolean>(code));
        owner.setCallback(null);
    }
}
