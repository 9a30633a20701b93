package app.connect.login;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import app.connect.ConnectLog;
import app.remote.ApiResult;
import app.remote.ErrorCallback;

/**
 * Outcome of exchanging an Apple sign-in code with the server for one AuthRequest: on error the
 * provider signs out locally, the request fails with the error code and a toast is shown; on
 * success the request reports TRUE.
 */
public final class AuthRequestCallback implements ErrorCallback {
    public final SignInProvider.AppleSignIn.AuthRequest request;

    public AuthRequestCallback(SignInProvider.AppleSignIn.AuthRequest request) {
        this.request = request;
    }

    @Override
    public void onResult(ApiException exc, boolean result) {
        ApiErrorCode code = ApiResult.toErrorCode(exc);
        ConnectLog.log("connectByXchangeCode, errorCode:", code);
        SignInProvider.AppleSignIn provider = request.getProvider();
        provider.hideProgress(provider.getActivity());
        if (code != null) {
            provider.signOut();
            SignInProvider.AppleSignIn.AuthRequest.fail(request, "error getting xchange code", exc);
            Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
        } else {
            request.callback.onResult(new ApiResult<>(Boolean.TRUE));
        }
    }
}
