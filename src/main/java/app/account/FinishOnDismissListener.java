/*
 * Dialog dismiss listener that closes the given AccountAuthenticatorActivity, so dismissing the
 * dialog in any way also ends that screen.
 */
package app.account;

import android.content.DialogInterface;

import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;

import org.jetbrains.annotations.NotNull;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final @NotNull
    AccountAuthenticatorActivity activity;

    public FinishOnDismissListener(AccountAuthenticatorActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onDismiss(@NotNull DialogInterface dialog0) {
        activity.finish();
    }

}
