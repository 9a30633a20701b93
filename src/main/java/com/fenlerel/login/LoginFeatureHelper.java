/*
 * Login-related helpers behind the LoginPolicy interface, with no instance fields. One method
 * records once per user that chats exist, through the profile-meta API and ChatMetaCache, then
 * refreshes monetization state. The others send an analytics event, map a license level to a
 * storage quota in bytes, read feature flags, and broadcast photo-change start or error.
 */
package com.fenlerel.login;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.AnyThread;

import app.about.FileActions;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.common.ApiRequest;
import com.fenlerel.files.OverlayController;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.chat.ChatHelper;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.util.net.BaseNetworkUtils;

import app.chat.DataSentCallback;

import app.login.ProfileMetaApi;

import loginapi.ApiCall;
import loginapi.ChatMetaCache;

import analytics2.Analytics;

import config.RemoteConfig;

import settings.AppSettings;

import java.util.HashMap;
import java.util.Objects;


public class LoginFeatureHelper implements LoginPolicy {

    /**
     * Sends nothing unless chats are available, a network is up and the user is logged in. The
     * cache key is "user-has-chats-meta" followed by the user id, so each user is checked
     * separately. A null ProfileMetaApi skips the request. MonetizationUtils.refreshState runs in
     * every case.
     */
    @AnyThread
    public void sendChatNotifications() {
        // Touches ChatHelper so that it gets initialized
        Pair<String, String> pair = ChatHelper.keyPair;
        if (FileActions.areChatsAvailable() && BaseNetworkUtils.isAnyNetworkAvailable() &&
            BaseApplication.getLoginInstance().isLoggedIn()) {
            StringBuilder android_platform = new StringBuilder("fc_android_chats");
            String meta = new StringBuilder("user-has-chats-meta").append(BaseApplication.getLoginInstance().getUserId()).toString();
            if (!ChatMetaCache.isSaved(meta, android_platform.toString())) {
                ProfileMetaApi profileMetaApi = BaseApplication.getLoginInstance().getProfileMetaApi();
                if (profileMetaApi != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(android_platform.toString(), "true");
                    ApiCall<Void> call = profileMetaApi.saveProfileMeta(map);
                    DataSentCallback callback = new DataSentCallback(meta, android_platform);
                    // The ApiCall is cast through Object to ApiRequest, so saveProfileMeta must
                    // return an ApiRequest. The request and callback are then run through the
                    // request's own dispatcher.
                    ApiRequest request = (ApiRequest) (Object) call;
                    request.dispatcher.dispatch(new ApiRequest.CallbackRunner(request, callback));
                }
            }
        }

        MonetizationUtils.refreshState();
    }

    /**
     * Sends the fixed event "sign_up_with_phone_exit" with no parameters.
     */
    public void trackSignUpExit() {
        Analytics.createEvent("sign_up_with_phone_exit").sendMsEvent();
    }

    /**
     * A null or non-LicenseLevel argument is reported and yields 0. On fixed-quota variants or
     * platforms every level gets 21474836480 bytes (20 × 1073741824). Otherwise ordinal 2 yields
     * 53687091200 and any ordinal other than 1 or 2 keeps the 20 GB value.
     */
    public long getStorageLimit(Object type) {
        if (!(type instanceof LicenseLevel)) {
            Debug.reportError("Please pass LicenseLevel object");
            return 0L;
        }
        LicenseLevel level = (LicenseLevel) type;
        // 20 GB unless the license level gives another limit
        long storageLimit = 21474836480L;
        if (!VersionCompatibilityUtils.isFixedQuotaVariant() && !VersionCompatibilityUtils.isFixedQuotaPlatform()) {
            int ordinal = level.ordinal();
            if (ordinal == 1) {
                storageLimit = 16106127360L; // 15 GB
            } else if (ordinal == 2) {
                storageLimit = 53687091200L; // 50 GB
            }
        }
        return storageLimit;
    }

    /**
     * Always false. It throws NullPointerException first if AppSettings.instance is null.
     */
    public boolean isFeatureAvailable() {
        Objects.requireNonNull(AppSettings.instance);
        return false;
    }

    public boolean isPhoneSignUpEnabled() {
        // Throws if AppSettings.instance is null or not an OverlayController. false is passed as the
        // fallback when reading the flag.
        Objects.requireNonNull((OverlayController) AppSettings.instance);
        return RemoteConfig.getBoolean("phoneNumberSignUpEnable", false);
    }

    /**
     * hasError true puts "extraErrorChangePhoto" and false puts "extraStartChangePhoto", each set
     * to true, on one broadcast action.
     */
    public void broadcastChangePhoto(boolean hasError) {
        // Touches MessagesListFragment so that it gets initialized
        int state = MessagesListFragment.sState;
        Intent intent = new Intent("broadcast_change_photo_receiver");
        String key = hasError ? "extraErrorChangePhoto" : "extraStartChangePhoto";
        intent.putExtra(key, true);
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }
}
