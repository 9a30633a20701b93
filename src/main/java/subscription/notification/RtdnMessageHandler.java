/*
 * Handles a push message that carries a real-time subscription notification. A message whose type
 * is not RTDN returns false, and every RTDN message returns true. It stores the command, product,
 * cancellation, expiry and licence level in SubscriptionNotifications.prefs, cancels the posted
 * notification, and broadcasts locally when a notification is due. Only when a win-back period
 * gets saved and a notification is still due does it go on to post a SubscriptionNotificationTask
 * or refresh the price, feature cache and licence, depending on command and cancellation.
 */
package subscription.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;

import analytics2.AnalyticsEvent;
import analytics2.Analytics;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.premium2.PremiumPurchaseUtils;
import app.push.FcmMessage;
import app.push.RemoteMessage2;
import app.tagmanager.TagManager;

import prefs.PrefsStore;

import java.util.Map;

public final class RtdnMessageHandler {
    public static boolean handleRtdnMessage(RemoteMessage2 message2) {
        // The cast requires an FcmMessage; any other RemoteMessage2 implementation throws
        // ClassCastException.
        Map<String, String> data = ((FcmMessage)message2).getData();
        Map<String, String> safeData = data;
        final String type = safeData.get("type");

        if(!"RTDN".equals(type))
            return false;

        final String iap = safeData.get("iap");
        final String command = safeData.get("command");
        final String cancellation = safeData.get("cancellation");
        int reverse = -1;

        //Extract reverse index
        String reverse_index = safeData.get("reverse_index");
        // reverse stays -1 when reverse_index is missing, empty or not a number; a parse failure
        // is only reported through Debug.
        if (!TextUtils.isEmpty(reverse_index) && reverse_index != null) {
            try {
                reverse = Integer.parseInt(reverse_index);
            } catch (Throwable t) {
                Debug.assertCause(t);
            }
        }

        //Extract expires
        Long expires = null;
        String exp = safeData.get("expires");
        // expires stays null on a missing or malformed value, and last_expires then keeps its
        // previous value.
        if (!TextUtils.isEmpty(exp) && exp != null) {
            try {
                expires = Long.valueOf(exp);
            } catch (Throwable t) {
                Debug.assertCause(t);
            }
        }

        AnalyticsEvent event = Analytics.createEvent("subscription_message_received");
        event.putParam("type", command);
        event.sendMsEvent();

        SharedPreferences prefs = SubscriptionNotifications.prefs;

        //Save all data
        String isPremium = String.valueOf(LicenseManager.getInstance().isPremium());
        String validitySource = String.valueOf(LicenseManager.readSavedValiditySource());
        PrefsStore.putString(prefs, "last_notification", command);
        PrefsStore.putString(prefs, "last_iap", iap);
        PrefsStore.putString(prefs, "last_cancellation", cancellation);
        if (expires != null)
            PrefsStore.putLong(prefs, "last_expires", expires);
        // The premium state is stored as the text true or false.
        // shouldShowSubscriptionNotification later requires it to match the current state.
        PrefsStore.putString(prefs, "license_level", isPremium);

        //Clear notifications asap
        NotificationManager manager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // -800 is the id under which SubscriptionNotificationTask posts, so an earlier
        // subscription notification is removed before the decision is made again.
        manager.cancel(-800);
        // This test runs after the new values are saved, so it judges the message just received.
        if (SubscriptionNotifications.shouldShowSubscriptionNotification()) {
            //Broadcast event
            DebugLog.logLine(3, "NewSubscriptionNotificationReceiver", "sendBroadcast new notification");
            Intent intent = new Intent(NotificationReceivedAction.NOTIFICATION_RECEIVED_ACTION);
            BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
        }


        // A period is saved only when reverse_index was given, useWinBackCustomerFeature is on and
        // the last notification is not SUBSCRIPTION_RESTARTED. getLastNotification reads the
        // last_notification key written above with this command.
        boolean winBackSaved = false;
        //Save expired win back period
        if (reverse != -1
                && TagManager.getBoolean("useWinBackCustomerFeature", false)
                && !"SUBSCRIPTION_RESTARTED".equalsIgnoreCase(SubscriptionNotifications.getLastNotification())) {

            PrefsStore.putIntInPrefs("notification_dismissed_preferences", "voluntary_expiration_period", reverse);
            // win_back_feature_showed is reset to 0 together with the new period.
            PrefsStore.putIntInPrefs("win_back_customer_preferences", "win_back_feature_showed", 0);
            winBackSaved = true;
        }

        if (!winBackSaved) {
            return true;
        }

        if (!SubscriptionNotifications.shouldShowSubscriptionNotification()) {
            return true;
        }
        
        // Involuntary cancellation at period 1 while still premium only refreshes the cached
        // win-back price, ignoring its result code. It returns before any notification or licence
        // work.
        if (SubscriptionNotifications.involuntaryKey.equalsIgnoreCase(cancellation) && reverse == 1) {
            if (LicenseManager.getInstance().isPremium()) {
                PremiumPurchaseUtils.cacheIapPriceForSku(MonetizationUtils.getWinBackConfig(), FeatureFlags.getIapProvider(), new InAppPurchaseApi.IntResultCallback() {
                    @Override
                    public final void onResult(int responseCode) {
                        // ignore all codes
                    }
                });
                return true;
            }
        }

        //Show the notification on the UI thread
        if ("SUBSCRIPTION_IN_GRACE_PERIOD".equals(command)
                || "SUBSCRIPTION_ON_HOLD".equals(command)
                || "SUBSCRIPTION_CANCELED".equals(command)
                || "SUBKEY_ABOUT_TO_EXPIRE".equals(command)
                || "SUBSCRIPTION_EXPIRED".equals(command)) {

            // Only these five commands get a visible notification, whichever thread delivered the
            // message.
            new Handler(Looper.getMainLooper())                     //Make sure code is executed on UI thread
                    .post(new SubscriptionNotificationTask(command, iap, cancellation));
        }


        //On involuntary cancellation, clear the bulk features cache and reload the license
        if ("SUBSCRIPTION_CANCELED".equalsIgnoreCase(command) && SubscriptionNotifications.involuntaryKey.equalsIgnoreCase(cancellation)) {
            MonetizationUtils.clearBulkFeaturesCache();
            LicenseManager.getInstance().reloadLicense(true);
        }

        //On hold or renewed, clear the bulk features cache and schedule a license re-check
        if ("SUBSCRIPTION_ON_HOLD".equals(command) || "SUBSCRIPTION_RENEWED".equals(command)) {
            MonetizationUtils.clearBulkFeaturesCache();
            LicenseManager.getInstance().scheduleRecheck();
        }

        return true;
    }
}
