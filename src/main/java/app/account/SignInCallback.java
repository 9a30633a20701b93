/*
 * Callback for a sign-in request. On success it dismisses and clears any dialog the login activity
 * shows, reports success to that activity, then, if an account was given, starts a further sign-in
 * for it, passing the callback on; otherwise it runs the callback itself. On failure it logs the
 * error and runs the callback, so the callback runs on both paths.
 */
package app.account;

import android.accounts.Account;
import android.app.Dialog;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginActivity;

import app.connect.ConnectLog;
import app.remote.ApiErrors;
import app.remote.ErrorCallback;

public final class SignInCallback implements ErrorCallback {
    public final Runnable callback;
    public final @org.jetbrains.annotations.Nullable
    Account account;
    public final ConnectManager connect;

    public SignInCallback(ConnectManager connect, @org.jetbrains.annotations.Nullable Account account, Runnable callback) {
        this.connect = connect;
        this.account = account;
        this.callback = callback;
    }


    @Override
    public final void onResult(@org.jetbrains.annotations.Nullable ApiException e, boolean aborted) {
        if (e == null) {
            LoginActivity activity = connect.getActivity();
            if (activity != null) {
                Dialog dialog = activity.dialog;
                if (dialog != null) {
                    // isShowing and dismiss can throw once the activity's window is gone, so
                    // failures are swallowed here.
                    try {
                        if (dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }
                    } catch (Throwable ignored) {
                        // Ignore failures while dismissing the dialog.
                    }
                    // Cleared even when dismissing failed, so a later call does not try the same
                    // dialog again.
                    activity.dialog = null;
                }
            }
            // Read again after the dialog step instead of reusing the earlier reference.
            LoginActivity loginActivity = connect.getActivity();
            if (loginActivity != null) {
                loginActivity.onSignInSuccess();
            }
            if (account != null) {
                // Zero as the starting retry count; the callback runs when that sign-in chain
                // ends, not here.
                AccountManagerUtilsKt.launchSignIn(connect, account, null, 0, callback);
            } else {
                callback.run();
            }
        } else {
            ConnectLog.log(ApiErrors.describe(e));
            callback.run();
        }
    }

}
