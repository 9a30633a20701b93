/*
 * Builds and posts the subscription warning for one RTDN command; RtdnMessageHandler runs it on
 * the main thread. It prepares a click intent to FBNotificationActivity. The intent carries the
 * command, product, cancellation and a PremiumHintShown tagged with a tracking source. The title
 * and action-button text come from command, cancellation and win-back period, and a delete intent
 * points to DismissNotificationReceiver. The body text is picked later, in PremiumHintCallback,
 * once the win-back price lookup calls back, and that callback posts the notification under id
 * -800.
 */
package subscription.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.Component;

import app.analytics.NotificationHelper;
import app.features.FeatureFlags;
import app.premium2.PremiumPurchaseUtils;
import app.util2.PendingIntents;

import java.util.Random;

public final class SubscriptionNotificationTask implements Runnable {
    public final String command;
    public final String iap;
    public final String cancellation;

    public SubscriptionNotificationTask(String command, String iap, String cancellation) {
        this.command = command;
        this.iap = iap;
        this.cancellation = cancellation;
    }

    @Override
    public final void run() {
        // the subscription notification has the id -800, which is cancelled once it is handled
        NotificationHelper.NotificationListener listener = notification ->
                androidx.core.app.NotificationManagerCompat.from(BaseApplication.get()).notify(-800, notification);
        SharedPreferences prefs = SubscriptionNotifications.prefs;

        //Build the Intent for clicking on notification
        final Context context = BaseApplication.get();
        Intent clickIntent = new Intent(context, FBNotificationActivity.class);
        int winBackPeriod = SubscriptionNotifications.getWinBackPeriod();
        clickIntent.setAction("com.fenlerel.SUBSCRIPTION_INFO");
        clickIntent.putExtra("command", command);
        clickIntent.putExtra("iap", iap);
        clickIntent.putExtra("cancellation", cancellation);

        NotificationCompat.Builder notificationBuilder = NotificationHelper.createPushBuilder();
        notificationBuilder.setAutoCancel(true);

        // The warning icon is used from API 24 (N) on, and the logo icon on older versions.
        int icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? R.drawable.ic_warning : R.drawable.ic_logo_os;
        //Build the title of the notification
        String title = context.getString(R.string.notification_payment_error_title);

        final PremiumHintShown hint = new PremiumHintShown();
        hint.setComponent(Component.OfficeFileBrowser);

        String cancellation_type = "";
        int window_back_fic = SubscriptionNotifications.getWinBackPeriod();
        // A null cancellation falls back to the stored one only for the tracking source. The title
        // and button choices below still test the cancellation field as given.
        if (cancellation == null) {
            cancellation_type = SubscriptionNotifications.getLastCancellation();
        } else {
            cancellation_type = cancellation;
        }

        boolean isVoluntaryDiscount = SubscriptionNotifications.voluntaryKey.equals(cancellation_type) && window_back_fic == 2;
        boolean isInvoluntaryNormal = SubscriptionNotifications.involuntaryKey.equals(cancellation_type) && window_back_fic == 0;
        boolean isInvoluntaryDiscount = SubscriptionNotifications.involuntaryKey.equals(cancellation_type) && window_back_fic == 1;

        // Example: voluntary at period 2 tags NOTIFICATION_VOLUNTARY_CANCELLATION. Involuntary at
        // 0 or 1 tags the involuntary or involuntary-promo source. Anything else, including period
        // -1, tags NOTIFICATION_ACTIVATION_KEY.
        PremiumTracking.Source source = isVoluntaryDiscount ? PremiumTracking.Source.NOTIFICATION_VOLUNTARY_CANCELLATION :
                isInvoluntaryNormal ? PremiumTracking.Source.NOTIFICATION_INVOLUNTARY_CANCELLATION :
                        isInvoluntaryDiscount ? PremiumTracking.Source.NOTIFICATION_INVOLUNTARY_PROMO_CANCELLATION :
                                PremiumTracking.Source.NOTIFICATION_ACTIVATION_KEY;
        hint.setSource(source);
        String titleService = null;
        //Build specific notification for about to expire message
        boolean aboutExpire = "SUBKEY_ABOUT_TO_EXPIRE".equals(command);
        // For an upcoming expiry the title is emptied. The button names the app at periods 0 and 1
        // or uses the go-premium text at period 2; any other period leaves the button text null.
        if (aboutExpire) {
            title = "";
            if (winBackPeriod == 0 || winBackPeriod == 1) {
                titleService = context.getString(R.string.notification_subscriptions_btn_msg,
                        context.getString(com.microsoft.onedrivesdk.R.string.app_name));
            } else if (winBackPeriod == 2) {
                titleService = context.getString(R.string.fc_go_premium_message_action_smallcaps);
            }
        } else if ("SUBSCRIPTION_CANCELED".equals(command) || "SUBSCRIPTION_EXPIRED".equals(command)) {
            // Involuntary at 0 keeps the title with a resubscribe button, and involuntary at 1
            // empties it with the go-premium button. Voluntary always empties the title.
            // Grace-period and on-hold commands keep the default title with a null button text.
            if (SubscriptionNotifications.involuntaryKey.equals(cancellation)) {
                if (winBackPeriod == 0) {
                    titleService = context.getString(R.string.notification_payment_error_resubscribe_button_v2);
                } else if (winBackPeriod == 1) {
                    titleService = context.getString(R.string.fc_go_premium_message_action_smallcaps);
                    title = "";
                }
            } else if (SubscriptionNotifications.voluntaryKey.equals(cancellation)) {
                title = "";
                if (winBackPeriod == 0 || winBackPeriod == 1) {
                    titleService = context.getString(R.string.notification_involuntary_btn_msg_7_2_days,
                            context.getString(com.microsoft.onedrivesdk.R.string.app_name));
                } else if (winBackPeriod == 2) {
                    titleService = context.getString(R.string.fc_go_premium_message_action_smallcaps);
                }
            }
        }

        // The hint is added before the pending intents are made, so each of them carries it.
        clickIntent.putExtra("premium_hint_shown", hint);

        // Each pending intent gets a fresh random request code, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of another pending intent. The content intent set again below
        // replaces this one.
        notificationBuilder.setContentIntent(PendingIntents.getActivityPendingIntent(new Random().nextInt(), clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        //Add action button
        notificationBuilder.addAction(0, titleService,
                PendingIntents.getActivityPendingIntent(new Random().nextInt(), clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        //Add delete intent - invoked when user remove notification
        int requestCode = DismissNotificationReceiver.REQUEST_CODE;
        // The delete intent starts DismissNotificationReceiver when the user removes the
        // notification, and that receiver records the dismissal.
        Intent resumeIntent = new Intent(BaseApplication.get(), DismissNotificationReceiver.class);
        resumeIntent.setAction("com.fenlerel.monetization.subscription.notifications.NOTIFICATION_DELETE");
        notificationBuilder.setDeleteIntent(PendingIntents.getBroadcastPendingIntent(resumeIntent, 0));

        //Set the content intent again
        notificationBuilder.setContentIntent(PendingIntents.getActivityPendingIntent(new Random().nextInt(), clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT));


        // Nothing is posted here. PremiumHintCallback builds and posts the notification once the
        // price lookup reports back, with aboutExpire as its expired-message flag.
        PremiumPurchaseUtils.cacheIapPriceForSku(MonetizationUtils.getWinBackConfig(), FeatureFlags.getIapProvider(),
                            new PremiumHintCallback(hint, listener, notificationBuilder, title, cancellation, winBackPeriod, aboutExpire, icon));
    }
}
