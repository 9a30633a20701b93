package signin;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import app.connect.ConnectLog;
import app.connect.login.SignInProvider;
import app.remote.ApiResult;
import app.remote.ErrorCallback;

/**
 * Result of signing in with a Huawei server auth code. On error the provider signs out, the
 * request is unregistered and reports the error code, and a toast is shown; on success the
 * request reports TRUE.
 */
public final class SignInCallback implements ErrorCallback {
    public final SignInProvider.HuaweiSignIn.AuthRequest request;

    public SignInCallback(SignInProvider.HuaweiSignIn.AuthRequest request) {
        this.request = request;
    }

    @Override
    public void onResult(ApiException exc, boolean flag) {
        ApiErrorCode code = ApiResult.toErrorCode(exc);
        ConnectLog.log("connectByXchangeCode, errorCode:", code);
        SignInProvider.HuaweiSignIn provider = request.provider;
        provider.hideProgress(provider.getActivity());
        if (code != null) {
            provider.signOut();
            request.fail("error getting xchange code", exc);
            Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
        } else {
            request.callback.onResult(new ApiResult<>(Boolean.TRUE));
        }
    }
}
