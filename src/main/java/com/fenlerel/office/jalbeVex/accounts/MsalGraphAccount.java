package com.fenlerel.office.jalbeVex.accounts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.jalbeVex.AccountType;
import app.onedrive.OneDriveGraphClient;

/**
 * A OneDrive for Business account, reached through Microsoft Graph with the access token that the
 * sign-in delivered (setToken).
 */
public class MsalGraphAccount extends BaseTryOpAccount<OneDriveGraphClient> {
    private static final long serialVersionUID = 1L;

    /** Shows the errors of account operations to the user. */
    public interface ErrorHandler {
    }

    @Nullable
    public String token;

    public MsalGraphAccount(@Nullable String name) {
        super(AccountType.MsalGraph, name);
    }

    @Nullable
    @Override
    protected OneDriveGraphClient createClient() {
        return token != null ? new OneDriveGraphClient(token, this) : null;
    }

    @Override
    protected void startAuth() {
        com.fenlerel.office.AccountAuthActivity.setPendingAccount(this);
        com.fenlerel.office.AccountAuthActivity.startAuthActivity(toString(), AccountType.MsalGraph,
                com.fenlerel.office.AccountAuthActivity.AccAuthMode.Login);
    }

    /** The token of a finished sign-in (null: the sign-in failed or was left). */
    public void setToken(@Nullable String token) {
        synchronized (this) {
            this.token = token;
            client = null;
        }
        finishAuth(token != null);
    }
}
