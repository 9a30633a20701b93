/*
 * Callback handed to the login's language sync. When run, it starts a TokenSyncTask on the shared
 * executor, which sends the push token and refreshes topic subscriptions.
 */
package com.fenlerel.monetization;

import com.fenlerel.login.ILogin;

import app.util2.DialogUtils;

public class LanguageSyncRunnable implements Runnable {
    public final ILogin login;

    public LanguageSyncRunnable(LanguageSyncTask task, ILogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        TokenSyncTask task = new TokenSyncTask(this);
        task.executeOnExecutor(DialogUtils.executor, new Void[0]);
    }
}
