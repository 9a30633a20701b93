/*
 * Dialog dismiss listener that records whether the login's current account name differs from the
 * name this dialog was built for, then closes the activity.
 */
package app.account;

import android.content.DialogInterface;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;
import com.fenlerel.login.ILogin;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class LogoutOnDismissListener implements DialogInterface.OnDismissListener {

    public final @NotNull
    AccountAuthenticatorActivity activity;
    public final @org.jetbrains.annotations.Nullable
    String accountName;

    /**
     * accountName may be null; Objects.equals treats two nulls as equal, so null against no
     * signed-in name counts as unchanged.
     */
    public LogoutOnDismissListener(@NotNull AccountAuthenticatorActivity activity, @org.jetbrains.annotations.Nullable String accountName) {
        this.activity = activity;
        this.accountName = accountName;
    }

    @Override
    public final void onDismiss(@NotNull DialogInterface dialog0) {
        ILogin login = BaseApplication.getLoginInstance();
        // Report whether the signed-in account differs from the one this dialog was for.
        login.setAccountChanged(!Objects.equals(accountName, login.getAccountName()));
        // Finishing comes after the flag is set, so the flag is already stored when the activity
        // closes.
        activity.finish();
    }
}
