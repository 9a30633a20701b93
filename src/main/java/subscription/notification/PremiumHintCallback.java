/*
 * Finishes a subscription notification once the win-back price lookup reports back, ignoring the
 * response code. It tracks the premium hint as shown and picks the body text from the expiry flag,
 * cancellation reason and win-back period. It then hands the notification built from these to the
 * listener. SubscriptionNotificationTask creates it with the builder, title and icon it prepared,
 * so every input is fixed at construction.
 */
package subscription.notification;

import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.analytics.NotificationHelper;

public final class PremiumHintCallback implements InAppPurchaseApi.IntResultCallback {
    public final PremiumHintShown hint;
    public final NotificationHelper.NotificationListener listener;
    public final NotificationCompat.Builder notification;
    public final String title;
    public final String cancellationReason;
    public final int winBackPeriod;
    /**
     * True for SUBKEY_ABOUT_TO_EXPIRE messages, as passed in by SubscriptionNotificationTask.
     */
    public final boolean  isExpiredMessage;
    public final int icon;

    public PremiumHintCallback(final PremiumHintShown hint, final NotificationHelper.NotificationListener listener,
                        NotificationCompat.Builder notification, final String title, final String cancellationReason,
                        final int winBackPeriod, final boolean isExpiredMessage, int icon) {
        this.hint = hint;
        this.listener = listener;
        this.notification = notification;
        this.title = title;
        this.cancellationReason = cancellationReason;
        this.winBackPeriod = winBackPeriod;
        this.isExpiredMessage = isExpiredMessage;
        this.icon = icon;
    }

    @Override
    public final void onResult(int responseCode) {
        hint.track();

        // This generic payment-error subtitle remains for any case not matched below, e.g. an
        // unknown cancellation reason or win-back period -1.
        String text = BaseApplication.get().getString(R.string.notification_payment_error_subtitle_2);
        if(isExpiredMessage) {
            // Periods 0 and 1 share the text with the last expiry date. Period 2 uses the two-day
            // text with the number 50.
            if(winBackPeriod == 0 || winBackPeriod == 1) {
                text =  BaseApplication.get().getString(R.string.notification_error_msg_subscription_key,
                        NotificationHelper.formatLastExpires());
            } else if(winBackPeriod == 2){
                Integer number = 50;
                text = BaseApplication.get().getString(R.string.notification_error_msg_subscription_key_2days, number);
            }
        } else {
            // This check is case-sensitive, unlike the voluntary one below. A reason of
            // Involuntary matches neither and keeps the default text.
            if (SubscriptionNotifications.involuntaryKey.equals(cancellationReason)) {
                if (winBackPeriod == 0) {
                    text = BaseApplication.get().getString(R.string.agitation_bar_text_involuntary_error_2);
                } else if (winBackPeriod == 1) {
                    Integer number = 50;
                    // The formatted string goes through Html.fromHtml and is flattened back to a
                    // plain string, so any markup is dropped.
                    text = String.valueOf(Html.fromHtml(BaseApplication.getStringWithArgs(R.string.agitation_bar_expires_voluntary_today_2, number)));
                }
            } else if (SubscriptionNotifications.voluntaryKey.equalsIgnoreCase(cancellationReason)) {
                if (winBackPeriod == 0) {
                    text = BaseApplication.get().getString(R.string.notification_error_msg_subscription_key,
                            NotificationHelper.formatLastExpires());
                } else if (winBackPeriod == 1) {
                    text = BaseApplication.get().getString(R.string.notification_title_voluntary_2days);
                } else if (winBackPeriod == 2) {
                    Integer number = 50;
                    text = String.valueOf(Html.fromHtml(BaseApplication.getStringWithArgs(R.string.agitation_bar_expires_voluntary_today_2, number)));
                }
            }
        }

        //Set proper content and invoke notification callback
        listener.onNotification(NotificationHelper.buildContentNotification(notification, title, text, icon));
    }
}
