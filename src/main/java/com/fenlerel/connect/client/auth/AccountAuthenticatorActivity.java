package com.fenlerel.connect.client.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.facebook.n_2;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;

public final class AccountAuthenticatorActivity extends LoginActivity {

    /**
     * Tells the user only one account is allowed. Dismissing the dialog or touching outside it
     * finishes the activity. Returns whether the dialog was shown.
     */
    public final boolean showAccountSingletonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fenlerel_account_singleton);
        builder.setPositiveButton(R.string.ok, null);
        builder.setOnDismissListener(new app.account.FinishOnDismissListener(this));
        setFinishOnTouchOutside(true);
        AlertDialog alertDialog = builder.create();
        return app.util2.DialogUtils.showDialog(alertDialog);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.authenticator);
        final String previousAccount = BaseApplication.getLoginInstance().getAccountName();

        // The login task runs when there is no account yet, and also when the dialog could not be
        // shown.
        if (previousAccount != null && showAccountSingletonDialog()) {
            final View progressBar = findViewById(com.facebook.R.id.progress_bar);
            ((ProgressBar) progressBar).setVisibility(8);
        } else {
            BaseApplication.getLoginInstance().runLoginTask(new n_2(this, previousAccount, 2));
        }
    }
}
