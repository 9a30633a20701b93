/*
 * Wraps a OneDrive login so it can be posted and run later on the main thread. run calls
 * startLogin on the stored account with the stored activity and false.
 */
package com.fenlerel.office.jalbeVex.accounts;

import androidx.annotation.MainThread;

import com.fenlerel.office.AccountAuthActivity;

public final class OneDriveLoginRunnable implements Runnable {

    public final OneDriveAccount account;
    public final AccountAuthActivity activity;

    public OneDriveLoginRunnable(OneDriveAccount account, AccountAuthActivity activity) {
        this.account = account;
        this.activity = activity;
    }

    @Override
    @MainThread
    public final void run() {
        account.startLogin(activity, false);
    }
}
