/*
 * Runs a task on the shared app executor that reports the current push token to the device
 * registrar and then re-syncs push topic subscriptions.
 */
package com.fenlerel.monetization;

import android.text.TextUtils;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;

import app.analytics.AnonUtils;
import app.concurrent.VoidTask;
import app.util2.AppUtils;

public final class LoginSyncRunnable implements Runnable {
    public final ILogin login;

    public LoginSyncRunnable(ILogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        new VoidTask() {
            @Override
            public void doInBackground() {

                String firebaseToken = AnonUtils.getFirebaseToken();
                final String huaweiToken = AnonUtils.getHuaweiToken();
                // A non-empty Huawei token wins over the Firebase one, so the Firebase token is
                // reported only when the Huawei token is empty or null.
                String currentToken = TextUtils.isEmpty(huaweiToken) ? firebaseToken : huaweiToken;
                new ConnectManager.DeviceRegistrar().updateNotificationToken(currentToken);

                PushNotifications.refreshSubscriptions();
            }
        }.executeOnExecutor(AppUtils.executor);
    }
}
