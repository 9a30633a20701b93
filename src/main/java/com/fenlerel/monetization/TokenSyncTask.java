/*
 * Run from the language sync callback, this picks the Huawei push token when it is non-empty,
 * otherwise the FCM token. It sends the token through the login's dialog result and then updates
 * topic subscriptions, the same steps as the unchanged-language branch of LanguageSyncTask.
 */
package com.fenlerel.monetization;

import android.text.TextUtils;

import com.fenlerel.connect.client.connect.FenleRelConnect;
import com.fenlerel.login.ILogin;

import app.concurrent.VoidTask;
import app.image.AnonUtils;

public class TokenSyncTask extends VoidTask {
    public final LanguageSyncRunnable runnable;

    public TokenSyncTask(LanguageSyncRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void doInBackground() {
        ILogin.DialogResult result = runnable.login.getDialogResult();
        String fcmToken = AnonUtils.getFcmToken();
        String huaweiToken = AnonUtils.getHuaweiMessagesToken();

        final String token = TextUtils.isEmpty(huaweiToken) ? fcmToken : huaweiToken;
        ((FenleRelConnect.ConnectDialogResult) result).updateNotificationToken2(token);

        MonetizationPushManager.updateSubscriptions();
    }
}
