/*
 * Background task, run through PushNotifications.scheduleRefresh, that does anything only when
 * TagManager is initialized, the network is online and a user is logged in. It stores the current
 * UI language in the Firebase prefs. On a change it hands the sync to LoginSyncRunnable via
 * runWhenLoggedIn; otherwise it reports the push token and refreshes subscriptions directly.
 */
package com.fenlerel.monetization;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;

import app.analytics.AnonUtils;
import app.concurrent.VoidTask;
import app.tagmanager.TagManager;
import app.network.NetworkUtils;
import prefs.PrefsStore;
import app.util2.DialogUtils;

public final class TopicSyncTask extends VoidTask {
    @Override
    public void doInBackground() {
        ILogin login = BaseApplication.getLoginInstance();

        if (TagManager.initialized &&
                NetworkUtils.isNetworkOnline() &&
                login.isLoggedIn()) {
            boolean languageChanged;
            {
                SharedPreferences prefs = PushNotifications.firebasePrefs;
                String prevLang = prefs.getString("language", null);
                String lang = DialogUtils.getLanguage();
                // prevLang is null on the first run, so the language counts as changed then; the
                // new value is saved before the sync is attempted.
                if (!lang.equals(prevLang)) {
                    PrefsStore.putString(prefs, "language", lang);

                    languageChanged = true;
                } else
                    languageChanged = false;
            }
            if (languageChanged)
                login.runWhenLoggedIn(new LoginSyncRunnable(login));
            else {

                String firebaseToken = AnonUtils.getFirebaseToken();
                final String huaweiToken = AnonUtils.getHuaweiToken();
                String currentToken = TextUtils.isEmpty(huaweiToken) ? firebaseToken : huaweiToken;
                new ConnectManager.DeviceRegistrar().updateNotificationToken(currentToken);
                PushNotifications.refreshSubscriptions();
            }
        }
    }
}
