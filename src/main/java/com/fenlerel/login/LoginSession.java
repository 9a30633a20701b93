/*
 * Helpers used around sign-in: a tag-manager flag for phone sign-up, local broadcasts for the
 * start or failure of a photo change, one-time account metadata saves, and an analytics event when
 * phone sign-up is left. updateAccountMetadata runs two independent saves, each gated by network,
 * sign-in and a per-account sent check in PrefsCache, and hands each result to an enqueued
 * callback.
 */
package com.fenlerel.login;

import android.content.Intent;

import androidx.annotation.AnyThread;

import app.prefs.ApiCallback;
import app.prefs.PrefsCache;
import app.prefs.ResultToken;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.files.OverlayController;

import analytics2.Analytics;

import app.accounts.CloudHelper;
import app.analytics.GdprSentCallback;
import app.chat.DataSentCallback;
import app.cloud.api.CloudCallTask;
import app.cloud.api.ProfileSaver;
import app.features.FeatureFlags;
import app.network.NetworkUtils;
import app.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Objects;

public class LoginSession implements LoginContext {

    public final boolean isPhoneSignUpEnabled() {
        Objects.requireNonNull((OverlayController) FeatureFlags.host);
        return TagManager.getBoolean("phoneNumberSignUpEnable",
                false);
    }

    public final void sendChangePhotoBroadcast(boolean value) {
        Intent intent = new Intent("broadcast_change_photo_receiver");
        // A value of true sets extraErrorChangePhoto and false sets extraStartChangePhoto;
        // whichever key is used carries true.
        intent.putExtra(value ? "extraErrorChangePhoto" :
                "extraStartChangePhoto", true);

        BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
    }

    // Stores the chats and GDPR flags in the account profile once per account
    @AnyThread
    public final void updateAccountMetadata() {
        if (CloudHelper.isChatEnabled() && NetworkUtils.isNetworkOnline() && BaseApplication.getLoginInstance().isLoggedIn()) {
            StringBuilder chatsKey = new StringBuilder("fc_android_chats");
            // The sent key gets the account id appended, so each account is checked on its own.
            String prefKey = new StringBuilder("user-has-chats-meta").append(BaseApplication.getLoginInstance().getAccountId())
                    .toString();
            if (!PrefsCache.isDataSent(prefKey, chatsKey.toString())) {
                ProfileSaver apiClient = BaseApplication.getLoginInstance().getApiClient();
                // With no API client nothing is sent, and a later call repeats the check.
                if (apiClient != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(chatsKey.toString(), "true");
                    ResultToken<Void> result = apiClient.saveMetadata(map);
                    // Nothing in this method marks the key as sent; DataSentCallback is handed
                    // prefKey and the chats key for when the request completes.
                    DataSentCallback callback = new DataSentCallback(prefKey, chatsKey);
                    ((CloudCallTask) (Object) result).enqueue((ApiCallback) callback);
                }
            }
        }
        // Checked apart from the chats save, this one also waits for Analytics.ready and keys its
        // sent check on the account id plus "_gdpr".
        if (NetworkUtils.isNetworkOnline() && BaseApplication.getLoginInstance().isLoggedIn() && Analytics.ready) {
            ILogin login = BaseApplication.getLoginInstance();
            if (!PrefsCache.isDataSent(login.getAccountId() + "_gdpr", "true")) {
                ProfileSaver apiClient = BaseApplication.getLoginInstance().getApiClient();
                if (apiClient != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("gdpr", "true");
                    ResultToken<Void> result = apiClient.saveMetadata(map);
                    // This callback receives the login instance rather than a key.
                    GdprSentCallback callback = new GdprSentCallback(login);
                    ((CloudCallTask) (Object) result).enqueue((ApiCallback) callback);
                }
            }
        }
    }

    public final void trackSignUpExit() {
        Analytics.createEvent("sign_up_with_phone_exit").dispatch();
    }
}
