/*
 * Shows the authenticator layout as a login activity. If an account name is already known and a
 * notice that only one account is allowed can be shown, that notice is shown. Otherwise the login
 * task runs and then offers the sign-in dialog. Dismissing the notice goes through
 * FinishOnDismissListener. Dismissing the sign-in dialog goes through LogoutOnDismissListener,
 * which receives the account name that was present before login ran.
 */
package com.fenlerel.connect.client.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import android.app.Dialog;

import app.cloud.api.AppHost;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;

public final class AccountAuthenticatorActivity extends LoginActivity {

    /**
     * The result is whether the dialog is really showing after DialogUtils.showDialog, so callers
     * can fall back to the sign-in dialog when it could not be shown; setFinishOnTouchOutside lets
     * a touch outside the window close the activity.
     */
    public final boolean showAccountSingletonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fenlerel_account_singleton);
        builder.setPositiveButton(R.string.ok, null);
        builder.setOnDismissListener(new app.account.FinishOnDismissListener(this));
        setFinishOnTouchOutside(true);
        AlertDialog alertDialog = builder.create();
        app.util2.DialogUtils.showDialog(alertDialog);
        return alertDialog.isShowing();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.authenticator);
        // Read before the login task runs, so the dismiss listener gets the account that was
        // present on entry, not the one login may set.
        final String previousAccount = BaseApplication.getLoginInstance().getAccountName();

        // When the notice is shown no login task is started, so the progress bar is hidden
        // straight away.
        if (previousAccount != null && showAccountSingletonDialog()) {
            final View progressBar = findViewById(com.facebook.R.id.progress_bar);
            ((ProgressBar) progressBar).setVisibility(View.GONE);
        } else {
            final AppHost host = (AppHost) BaseApplication.getLoginInstance();
            // The progress bar is hidden only once the login task calls back.
            host.runLoginTask(() -> {
                findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                // The sign-in dialog is offered when nobody is signed in, or when the one-account
                // notice could not be shown; without a dialog the activity closes.
                if (!host.isLoggedIn() || !showAccountSingletonDialog()) {
                    Dialog dialog = host.showAccountDialog(false, false, true);
                    if (dialog != null) {
                        dialog.setOnDismissListener(new app.account.LogoutOnDismissListener(this, previousAccount));
                    } else {
                        finish();
                    }
                }
            });
        }
    }
}
