/*
 * Holds the stored state of the last subscription message and the rules built on it.
 * RtdnMessageHandler writes the command, product, cancellation, expiry and licence level to prefs,
 * and the getters here read them back. getWinBackPeriod reads the saved period.
 * shouldShowSubscriptionNotification combines these with the current licence to decide whether a
 * notification is due. clearNotificationIfMatches drops that state and the posted notification,
 * and buildSubscriptionsIntent opens the store's subscription page for this app.
 */
package subscription.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.registration2.LicenseManager;

import app.connect.login.FeatureFlags;
import app.tagmanager.TagManager;

import prefs.PrefsStore;

public final class SubscriptionNotifications {
    /**
     * subscription_notification_feature preferences
     */
    public static SharedPreferences prefs = PrefsStore.getPrefs("subscription_notification_feature");

    /**
     * The premium type key
     */
    private static final String STATUS_KEY = "premium_type";

    /**
     * The last notification key
     */
    private static final String LAST_NOTIFICATION_KEY = "last_notification";

    /**
     * The last purchase subscription key
     */
    private static final String LAST_IAP_KEY = "last_iap";

    /**
     * The last expiration key
     */
    private static final String LAST_EXPIRES_KEY = "last_expires";

    /**
     * The last cancellation type key
     */
    private static final String LAST_CANCELLATION_KEY = "last_cancellation";

    /**
     * The license level key
     */
    private static final String LICENSE_LEVEL = "license_level";

    /**
     * The cancellation types
     */
    public static String involuntaryKey = "involuntary";
    public static String voluntaryKey = "voluntary";


    /**
     * Clears notification that are matching to the respective key
     *
     * @param key only if matching this key
     * @param clear force clear parameters
     */
    public static void clearNotificationIfMatches(String key, boolean clear) {
        String status = prefs.getString(LAST_NOTIFICATION_KEY, null);

        //no last notification, ignore
        if (TextUtils.isEmpty(status)) {
            return;
        }

        // The notification is cancelled only when the stored command equals the key; clear=false
        // keeps the stored data. An empty stored command returns early without cancelling
        // anything.
        if (key.equals(status)) {
            if (clear) {
                PrefsStore.removeKeys(prefs, LAST_NOTIFICATION_KEY, LAST_IAP_KEY, LAST_CANCELLATION_KEY, LAST_EXPIRES_KEY);
            }
            NotificationManager manager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(-800);
        }
    }

    public static int getWinBackPeriod() {
        // Returns -1 when useWinBackCustomerFeature is off or no period was saved, so none of the
        // periods 0, 1 and 2 that callers test will match.
        int winBackPeriod = -1;

        if (!TagManager.getBoolean("useWinBackCustomerFeature", false)) {
            return winBackPeriod;
        }
        winBackPeriod = PrefsStore.getPrefs("notification_dismissed_preferences").getInt("voluntary_expiration_period", -1);
        return winBackPeriod;
    }

    public static Intent buildSubscriptionsIntent(@Nullable String sku) {
        //Create URL
        StringBuilder url = new StringBuilder("https://play.google.com/store/account/subscriptions");
        url.append("?package=");
        url.append(BaseApplication.get().getPackageName());
        // A null or empty sku leaves only the package parameter, e.g. subscriptions?package=<app
        // package>.
        if (!TextUtils.isEmpty(sku)) {
            url.append("&sku=");
            url.append(sku);
        }

        //Open in Play Store
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the view intent to the store app means it resolves only where that app is
        // installed.
        intent.setPackage("com.android.vending");

        return intent;
    }

    public static boolean shouldShowSubscriptionNotification() {
        String force = FeatureFlags.getString("forceShowSubscriptionNotification", null);
        // Boolean.valueOf is true only for the text true in any case, so a missing flag (null)
        // does not force the notification.
        boolean force_win_back = Boolean.valueOf(force).booleanValue();
        if (force_win_back) {
            return true;
        } else {
            int window_back_period = SubscriptionNotifications.getWinBackPeriod();
            int window_back_fic = window_back_period;
            String last_cancellation_type = getLastCancellation();
            String last_notification = getLastNotification();
            boolean is_premium = LicenseManager.getInstance().isPremium();
            // With a saved period and a stored cancellation, losing premium is enough on its own:
            // involuntary at any period, or voluntary only at period 2.
            if (window_back_fic != -1 && !TextUtils.isEmpty(last_cancellation_type)) {

                //Involuntary cancellation and no longer premium
                if (involuntaryKey.equalsIgnoreCase(last_cancellation_type) && !is_premium) {
                    return true;
                }
                //Voluntary cancellation in win back period 2 and no longer premium
                if (voluntaryKey.equalsIgnoreCase(last_cancellation_type) && window_back_fic == 2 && !is_premium) {
                    return true;
                }
            }

            String premiumType = prefs.getString(STATUS_KEY, null);
            // Because && binds tighter than ?:, this is true only when premium_type is
            // SUBKEY_ABOUT_TO_EXPIRE and the last notification equals it ignoring case; a null
            // last notification gives false.
            boolean showFreqKey = "SUBKEY_ABOUT_TO_EXPIRE".equalsIgnoreCase(premiumType) &&
                    last_notification != null ? last_notification.equalsIgnoreCase(premiumType) : false;
            // True when premium_type is voluntary and a voluntary or involuntary cancellation is
            // stored.
            boolean showFreqCanceledKey = voluntaryKey.equalsIgnoreCase(premiumType) &&
                    !TextUtils.isEmpty(last_cancellation_type) &&
                    (voluntaryKey.equalsIgnoreCase(last_cancellation_type) || involuntaryKey.equalsIgnoreCase(last_cancellation_type)) ? true : false;
            is_premium = LicenseManager.getInstance().isPremium();
            String licenseLevel = prefs.getString(LICENSE_LEVEL, null);
            // True when the stored license_level text equals the current premium state, e.g.
            // stored true while still premium. A missing level fails the emptiness check below.
            boolean premium_type_changed = String.valueOf(is_premium).equalsIgnoreCase(licenseLevel);
            return premium_type_changed && !TextUtils.isEmpty(licenseLevel)
                    && (showFreqKey || showFreqCanceledKey);
        }
    }

    public static String getLastCancellation() {
        return prefs.getString(LAST_CANCELLATION_KEY, null);
    }

    public static String getLastNotification() {
        return prefs.getString(LAST_NOTIFICATION_KEY, null);
    }
}
