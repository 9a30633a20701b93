/*
 * Background check that runs only when the EULA is accepted, the network is up and the user is
 * signed in. It compares the device language with the one last saved in the push preferences. A
 * changed language is saved and synced through the login, whose callback later sends the token and
 * updates subscriptions. An unchanged language leads to both steps being done right here.
 */
package com.fenlerel.monetization;

import com.fenlerel.android.BaseApplication;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlerel.connect.client.connect.FenleRelConnect;
import com.fenlerel.login.ILogin;

import app.concurrent.VoidTask;
import app.image.AnonUtils;
import eula.EulaUtils;
import network.NetworkUtils;
import util.DeviceUtils;

public class LanguageSyncTask extends VoidTask {

    @Override
    public void doInBackground() {
        final ILogin login = BaseApplication.getLoginInstance();

        if (!EulaUtils.isAccepted() || !NetworkUtils.isNetworkAvailable() || !login.isSignedIn()) {
            return;
        }

        SharedPreferences prefs = MonetizationPushManager.pushPrefs;
        String cLanguage = prefs.getString("language", null);
        String language = DeviceUtils.getLanguage();
        // equals returns false for a null argument, so a missing saved language also counts as a
        // change.
        boolean languageChanged = !language.equals(cLanguage);
        if (languageChanged) {
            prefs.edit().putString("language", language).apply();
        }

        if (languageChanged) {
            Runnable runnable = new LanguageSyncRunnable(this, login);
            login.syncLanguage(runnable);
        } else {
            ILogin.DialogResult result = login.getDialogResult();
            String fcmToken = AnonUtils.getFcmToken();
            String huaweiToken = AnonUtils.getHuaweiMessagesToken();
            // A non-empty Huawei token wins; otherwise the FCM token is sent, even if it is empty.
            final String token = TextUtils.isEmpty(huaweiToken) ? fcmToken : huaweiToken;
            ((FenleRelConnect.ConnectDialogResult) result).updateNotificationToken2(token);
            MonetizationPushManager.updateSubscriptions();
        }
    }
}
