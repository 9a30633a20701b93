/*
 * Passes a OneDrive auth outcome to OneDriveAccount.onLoginResult on the main thread, together
 * with the login Callback captured at construction. Success passes a null error and discards the
 * AuthResult. Failure passes the ClientException.
 */
package com.fenlerel.office.jalbeVex.accounts;

import androidx.annotation.MainThread;

import com.onedrive.sdk.core.ClientException;

import auth.AuthResult;
import app.cloud.Callback2;
import login.Callback;

public final class OneDriveCallback implements Callback2<AuthResult> {

    public final OneDriveAccount account;
    public final Callback callback;

    public OneDriveCallback(OneDriveAccount account, Callback callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    @MainThread
    public final void onSuccess(AuthResult result) {
        account.onLoginResult(callback, null);
    }

    @Override
    @MainThread
    public final void onError(ClientException ex) {
        account.onLoginResult(callback, ex);
    }
}
