/*
 * Callback for a retried sign-in attempt. On success it tells the login activity, if one is open,
 * and runs the callback. On failure it logs the error and starts the next attempt with retryCount
 * plus one, passing the same account, tokenKeys and callback through, so the chain goes on until
 * an attempt succeeds.
 */
package app.account;

import android.accounts.Account;

import androidx.annotation.Nullable;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginActivity;

import java.util.List;

import app.connect.ConnectLog;
import app.remote.ApiErrors;
import app.remote.ErrorCallback;

public final class RetrySignInCallback implements ErrorCallback {
    public final Runnable callback;
    public final ConnectManager connect;
    public final Account account;
    public final List tokenKeys;
    /**
     * Number of attempts already made; the next failure hands retrySignIn this value plus one.
     */
    public final int retryCount;

    public RetrySignInCallback(ConnectManager connect, Runnable callback, Account account, List tokenKeys, int retryCount) {
        this.connect = connect;
        this.callback = callback;
        this.account = account;
        this.tokenKeys = tokenKeys;
        this.retryCount = retryCount;
    }

    @Override
    public final void onResult(@Nullable ApiException e, boolean aborted) {
        // A null exception means success; the aborted flag is not read in either branch.
        if (e == null) {
            LoginActivity activity = connect.getActivity();
            if (activity != null) {
                activity.onRetrySignInSuccess();
            }
            callback.run();
        } else {
            ConnectLog.log(ApiErrors.describe(e));
            // No limit is checked here; any bound on attempts lies inside retrySignIn.
            AccountManagerUtilsKt.retrySignIn(connect, account, tokenKeys, retryCount + 1, callback);
        }
    }
}
