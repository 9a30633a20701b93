package signin;

import app.connect.login.SignInProvider;
import app.remote.ApiResult;

/**
 * Reports a Huawei sign-in that succeeded with the stored id token; runs on the UI thread.
 */
public final class SignInRunnable implements Runnable {
    public final SignInProvider.HuaweiSignIn.AuthRequest request;

    public SignInRunnable(SignInProvider.HuaweiSignIn.AuthRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        SignInProvider.HuaweiSignIn.pendingRequests.remove(request.requestCodeAuth);
        SignInProvider.HuaweiSignIn.pendingRequests.remove(request.requestCodePicker);
        request.callback.onResult(new ApiResult<>(Boolean.TRUE));
    }
}
