/*
 * Answers login-layer feature questions: it gives the storage quota for a license level and says
 * whether phone-number sign-up is offered. It also sends change-photo broadcasts, a one-time chats
 * profile flag and a phone sign-up exit event. The methods share no state, but several rely on
 * global singletons such as CoreApp.instance and the login instance from BaseApplication already
 * being set.
 */
package com.fenlerel.login;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.AnyThread;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.common.BlockingApiCall;
import com.fenlerel.connect.client.common.BlockingApiCall.ApiCallListener;
import com.fenlerel.files.OverlayController;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.chat.ChatNames;
import com.fenlerel.registration2.types.LicenseLevel;

import analytics2.Analytics;
import app.chat.DataSentCallback;
import app.connect.groups.ProfileRequest;
import core.CoreApp;
import app.filebrowser.AccountsHelper;
import network.NetworkUtils;
import app.login.PreferenceHelper;
import session.ResultCallback;
import app.settings.FeatureFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AccountFeatures implements LoginMarker {

    @Override
    public long getStorageLimit(Object type) {
        // Anything other than a LicenseLevel is logged as unexpected and gets a limit of 0 bytes.
        if (!(type instanceof LicenseLevel)) {
            Debug.logUnexpected("Please pass LicenseLevel object");
            return 0;
        }
        LicenseLevel level = (LicenseLevel) type;
        // 1024 * 1024 * 1024 is 1073741824, still within int range; the products below are long
        // because gb is long, so 50 * gb gives 53687091200 without overflow.
        long gb = 1024 * 1024 * 1024;
        // Fixed-storage builds or devices get 20 GB before the level is looked at, so for them the
        // license level has no effect.
        if (VersionCompatibilityUtils.isFixedStorageBuild() || VersionCompatibilityUtils.isFixedStorageDevice())
            return 20 * gb;
        // Chosen by ordinal position, so reordering the LicenseLevel constants changes the quotas;
        // ordinals other than 1 and 2 get 20 GB.
        switch (level.ordinal()) {
            case 1:
                return 15 * gb;
            case 2:
                return 50 * gb;
            default:
                return 20 * gb;
        }
    }

    @Override
    public boolean isPhoneNumberSignUpEnabled() {
        // Throws if CoreApp.instance is null, and the cast throws if it is not an OverlayController.
        // Both happen before the flag is read. The flag defaults to false.
        Objects.requireNonNull((OverlayController) CoreApp.instance);
        return FeatureFlags.getBoolean("phoneNumberSignUpEnable", false);
    }

    @Override
    public boolean isPhoneNumberSignUpDisabled() {
        // Always answers false; the call only throws when CoreApp.instance is null.
        Objects.requireNonNull(CoreApp.instance);
        return false;
    }

    @Override
    public void sendChangePhotoBroadcast(boolean error) {
        String action = "broadcast_change_photo_receiver";
        Intent intent = new Intent(action);
        // Exactly one of the two boolean extras is set, telling the receiver whether the change
        // failed or is starting.
        String extra = (error) ? "extraErrorChangePhoto" : "extraStartChangePhoto";
        intent.putExtra(extra, true);
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Make sure that when we initially log in, the account is marked as having chats turned on.
     */
    @AnyThread
    @Override
    public void syncUserHasChats() {
        final Pair<String, String> metaData = ChatNames.chatsMeta;
        // The profile is touched only when accounts are available, the network is connected and a
        // user is logged in.
        if (AccountsHelper.isAvailable() && NetworkUtils.isConnected() && BaseApplication.getLoginInstance().isLoggedIn()) {
            final StringBuilder chatsMetaKey = new StringBuilder();
            chatsMetaKey.append("fc_android_chats");
            String propertyName = "user-has-chats-meta";
            // The sent-flag name includes the display name, so the flag is tracked separately for
            // each user.
            final String metaProperty = propertyName + BaseApplication.getLoginInstance().getDisplayName();
            if (!PreferenceHelper.hasSentValue(metaProperty, chatsMetaKey.toString())) {
                final ProfileRequest pr = BaseApplication.getLoginInstance().getAccountInfo();
                if (pr != null) {
                    Map<String, String> dataToUpdate = new HashMap<>();
                    dataToUpdate.put(chatsMetaKey.toString(), "true");
                    // The result is cast to BlockingApiCall and its request is enqueued; the
                    // listener hands the outcome to a DataSentCallback built from the same
                    // property name and key.
                    ResultCallback<Void> result = pr.saveProfileMeta(dataToUpdate);
                    DataSentCallback sentCallback = new DataSentCallback(metaProperty, chatsMetaKey);
                    BlockingApiCall call = (BlockingApiCall) result;
                    call.request.enqueue(new ApiCallListener(call, sentCallback));
                }
            }
        }
        // Sent on every call, whether or not the chats flag was synced.
        MonetizationUtils.sendGdprConsent();
    }

    @Override
    public void trackSignUpWithPhoneExit() {
        Analytics.createEvent("sign_up_with_phone_exit").sendMsEvent();
    }
}
