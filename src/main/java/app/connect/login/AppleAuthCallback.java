/*
 * Completes an AppleSignIn.AuthRequest once the sign-in dialog reports back. On success with a
 * non-empty code, it saves the code and user id in the provider's preferences and queues a
 * background task on DialogUtils.executor. An empty code signs the provider out and fails the
 * request. On failure it clears the saved values and the request codes before reporting to the
 * request's callback.
 */
package app.connect.login;

import android.text.TextUtils;
import android.widget.Toast;

import account.ui.AppleSignInDialog;
import app.concurrent.RunnableTask;
import app.connect.ConnectLog;
import app.remote.ApiResult;
import app.util2.DialogUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;

public final class AppleAuthCallback implements AppleSignInDialog.AuthCallback {
    public final SignInProvider.AppleSignIn.AuthRequest request;

    public AppleAuthCallback(final SignInProvider.AppleSignIn.AuthRequest request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String serverAuthCode, String serverIdUser) {
        // The raw code is logged only when it is empty; any real code is logged as a placeholder.
        ConnectLog.log("serverAuthCode:" + (TextUtils.isEmpty(serverAuthCode) ? serverAuthCode : "<redacted>"));
        ConnectLog.log("serverUser:" + serverIdUser);
        if (!TextUtils.isEmpty(serverAuthCode)) {
            SignInProvider.AppleSignIn.getPrefs(request.getProvider()).edit().putString("server_auth_code", serverAuthCode).putString("server_user", serverIdUser).apply();

            new RunnableTask(new com.airbnb.lottie.a_2(request, 4)).executeOnExecutor(DialogUtils.executor);
        } else {
            request.getProvider().signOut();
            SignInProvider.AppleSignIn.AuthRequest.fail(request, "error getting serverAuthCode", new ApiException(ApiErrorCode.wipError, "serverAuthCode: sign in failed"));
            Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Exception e) {
        ConnectLog.log("will clear saved stuff");
        SignInProvider.AppleSignIn.getPrefs(request.getProvider()).edit().putString("server_auth_code", null).putString("server_user", null).apply();
        request.clearRequestCodes();
        // A cancellation is reported as a plain false result rather than an error code, so the
        // caller can tell it apart from a server failure.
        if (e instanceof CanceledException) {
            request.callback.onResult(new ApiResult<Boolean>(false));
        } else {
            request.callback.onResult(new ApiResult<Boolean>(ApiErrorCode.serverError));
        }
    }
}
