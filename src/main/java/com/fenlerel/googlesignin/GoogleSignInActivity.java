/*
 * Activity that starts account selection on creation and closes itself with the outcome as its
 * result. A selected account is returned under the extra "account", and an authorization code
 * under "authorization_code". A failure returns RESULT_CANCELED with no data.
 */
package com.fenlerel.googlesignin;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import app.analytics.AnonUtils;
import app.connect.ProgressDialogHolder;
import app.credential.AccountSelectionListener;
import app.credential.CredentialActivity;

public class GoogleSignInActivity extends CredentialActivity implements
        AccountSelectionListener {

    public ProgressDialogHolder progressHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectAccount(this);
        // The progress dialog is created only when account modification is allowed, so
        // progressHelper may stay null.
        if (AnonUtils.isAccountModificationAllowed()) {
            this.progressHelper = new ProgressDialogHolder(this);
            progressHelper.showDialog();
        }
    }

    @Override
    public void onAccountSelected(GoogleSignInAccount account, Activity activity) {
        Intent data = new Intent();
        data.putExtra("account", account);
        if (progressHelper != null) {
            progressHelper.dismissDialog();
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onAccountSelectionFailed(String message) {
        if (progressHelper != null) {
            progressHelper.dismissDialog();
        }
        // The failure message is not passed back to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAuthorizationCodeReceived(@NonNull String serverAuthCode) {
        final Intent data = new Intent();
        data.putExtra("authorization_code", serverAuthCode);
        if (progressHelper != null) {
            progressHelper.dismissDialog();
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
