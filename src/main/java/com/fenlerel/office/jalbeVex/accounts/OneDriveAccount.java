package com.fenlerel.office.jalbeVex.accounts;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.onedrive.OneDriveClient;

import sdkrequest.PendingRequest;

/**
 * A OneDrive (personal) account. Operations run through its OneDriveClient; the sign-in runs in
 * AccountAuthActivity (startLogin) and ends with completeRequest.
 */
public class OneDriveAccount extends BaseTryOpAccount<OneDriveClient> {
    private static final long serialVersionUID = 1L;

    /** Shows the errors of account operations to the user. */
    public interface ErrorHandler {
    }

    /** Whether a sign-in has completed for this account. */
    public boolean signedIn;
    /** The access token of the last sign-in. */
    @Nullable
    public String accessToken;

    public OneDriveAccount(@Nullable String name) {
        super(AccountType.SkyDrive, name);
    }

    @Nullable
    @Override
    protected OneDriveClient createClient() {
        return signedIn ? new OneDriveClient(this) : null;
    }

    @Override
    protected void startAuth() {
        com.fenlerel.office.AccountAuthActivity.setPendingAccount(this);
        com.fenlerel.office.AccountAuthActivity.startAuthActivity(toString(), AccountType.SkyDrive,
                com.fenlerel.office.AccountAuthActivity.AccAuthMode.Login);
    }

    /** Starts the OneDrive sign-in on the given activity. */
    @MainThread
    public void startLogin(@NonNull Activity activity, boolean silent) {
        OneDriveClient.login(this, activity, silent);
    }

    /** The end of a sign-in request: error null means success. */
    @MainThread
    public void completeRequest(@Nullable PendingRequest request, @Nullable Exception error) {
        signedIn = error == null;
        if (signedIn && request != null)
            accessToken = request.accessToken;
        synchronized (this) {
            client = null;
        }
        finishAuth(signedIn);
        if (request == null || !(request.activity instanceof com.fenlerel.office.AccountAuthActivity))
            return;
        com.fenlerel.office.AccountAuthActivity screen = (com.fenlerel.office.AccountAuthActivity) request.activity;
        if (!signedIn) {
            screen.cancel();
            return;
        }
        screen.onResultDelivered();
        if (!screen.isAddingAccount() || accessToken == null) {
            screen.finish();
            return;
        }
        // A new account takes the name of the Microsoft user that signed in, then joins the list.
        String token = accessToken;
        new app.concurrent.BackgroundThread(() -> {
            String name = com.fenlerel.office.AccountAuthActivity.MicrosoftSignIn.fetchGraphUserName(token);
            com.fenlerel.android.BaseApplication.mainHandler.post(() -> {
                if (_name == null)
                    _name = name;
                if (_name != null)
                    com.fenlerel.office.AccountMethods.get().handleAddAccount(this);
                screen.finish();
            });
        }).start();
    }
}
