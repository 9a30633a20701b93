/*
 * Runs a background task that registers the device's push token with the login state and then
 * refreshes push topic subscriptions. A non-empty token stored under HuaweiMessagesToken is chosen
 * over the Firebase token.
 */
package com.fenlerel.monetization;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.util.SystemUtils;
import app.concurrent.VoidTask;

public final class LoginTopicSyncRunnable implements Runnable {

    public final ILogin login;

    public LoginTopicSyncRunnable(final ILogin loginToSet) {
        login = loginToSet;
    }

    @Override
    public void run() {
        VoidTask syncTask = new VoidTask() {
            public void doInBackground() {
                ILogin.LoginState loginState = LoginTopicSyncRunnable.this.login.getLoginState();
                // The login state is used through its device registrar interface, so the state
                // returned by getLoginState is expected to implement it.
                final ConnectManager.DeviceRegistrar registrar = (ConnectManager.DeviceRegistrar) loginState;
                final String firebaseToken = AnonUtils.getFirebaseToken();

                SharedPreferences prefsFirebase = SharedPrefsUtils.getSharedPreferences("FirebasePreferences");
                final String huaweiToken = prefsFirebase.getString("HuaweiMessagesToken", null);

                // Example: with "h1" stored under HuaweiMessagesToken, "h1" is registered even
                // when a Firebase token exists; a missing or empty value falls back to the
                // Firebase token.
                final String token = !TextUtils.isEmpty(huaweiToken) ? huaweiToken : firebaseToken;

                registrar.registerToken(token);
                // The topic refresh runs in the same background task, so it starts only after
                // registerToken returns.
                PushTopicManager.updateTopicSubscriptions();
            }
        };
        syncTask.executeOnExecutor(SystemUtils.BACKGROUND_EXECUTOR);
    }
}
