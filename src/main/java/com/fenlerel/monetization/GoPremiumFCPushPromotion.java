/*
 * Adapts a push-notification payload into a go-premium promotion. Every promotion setting that the
 * base class asks for through getGtmString is answered from the push data map, and the title and
 * message come from the wrapper. Analytics events are sent after the base class has handled start
 * and after it has handled a displayed notification. The card shows a personal image layout when
 * the promotion's intent targets one of two personal popup hosts.
 */
package com.fenlerel.monetization;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.monetization.GoPremiumPromotion;
import com.fenlerel.office.monetization.agitation.bar.LannoVioFeature;
import com.fenlerel.office.monetization.agitation.bar.BackupFeature;

import analytics2.AnalyticsEvent;
import analytics2.Analytics;
import app.filebrowser.IntentFactory;
import app.promotion.PushNotificationWrapper;
import app.settings.FeatureFlags;

import java.util.Map;
import java.util.Objects;

public class GoPremiumFCPushPromotion extends GoPremiumPromotionFileCommander {

    /**
     * Set once in the constructor and read by the setting lookups, the analytics methods and the
     * title and message getters.
     */
    private final PushNotificationWrapper _delegate;
    public GoPremiumFCPushPromotion(@Nullable SharedPreferences prefs, PushNotificationData pushData) {
        super(prefs);
        _delegate = new PushNotificationWrapper(pushData);
    }

    @Override
    public String getGtmString(String key, String defaultValue) {
        String value;
        PushNotificationWrapper wrapper = _delegate;
        Map<String, String> pushData = wrapper.pushData.getData();

        // With no data map, every key, known or not, yields null rather than defaultValue.
        if (pushData != null) {
            if ("go_premium_promotion_enabled".equals(key)) {
                // A push-backed promotion always reports itself as enabled.
                value = Boolean.TRUE.toString();
            } else if ("go_premium_promotion_title".equals(key)) {
                value = wrapper.getTitle();
            } else if ("go_premium_promotion_message".equals(key)) {
                value = wrapper.getMessage();
            } else if ("go_premium_promotion_disable_notification".equals(key)) {
                String dfn = pushData.get(CustomMessage.DISPLAY_AS_NOTIFICATION_TAG);
                // The value is the negation of the tag parsed with a default of true: a tag read
                // as true gives "false", one read as false gives "true".
                boolean displayAsNotification = FeatureFlags.parseBoolean(dfn, true);
                value = Boolean.toString(!displayAsNotification);
            } else if ("go_premium_promotion_notification_picture".equals(key)) {
                value = pushData.get(CustomMessage.NOTIFICATION_PICTURE_URL_TAG);
            }
            // Feature Banderol keys
            else if ("go_premium_promotion_show_banderol".equals(key)) {
                // These named keys map to push data entries and return null when the entry is
                // absent; defaultValue is not used.
                value = pushData.get(CustomMessage.DISPLAY_AS_BANDEROL_TAG);
            } else if ("go_premium_promotion_disable_foreground_notification".equals(key)) {
                value = pushData.get("disableForegroundNotification");
            } else if ("go_premium_promotion_auto_promo_popup_frequency".equals(key)) {
                value = pushData.get("autoPromoPopupFrequency");
            } else if ("go_premium_promotion_auto_promo_popup_wear_timeout".equals(key)) {
                value = pushData.get("autoPromoPopupWearTimeout");
            } else if ("go_premium_promotion_hide_card_when_popup_available".equals(key)) {
                value = pushData.get("hideCardWhenPopupAvailable");
            } else if ("go_premium_promotion_show_popup_delay".equals(key)) {
                value = pushData.get("showPopupDelay");
            }
            // Banderol specific keys
            else if ("go_premium_promotion_banderol_cta".equals(key)) {
                value = pushData.get(CustomMessage.BANDEROL_CTA_TAG);
            } else {
                // Any other key is looked up under its own name; defaultValue applies only when
                // the key is absent, so a key present with a null value still yields null.
                value = pushData.containsKey(key) ? pushData.get(key) : defaultValue;
            }
        } else {
            value = null;
        }

        return value;
    }

    @Override
    public void start(Runnable task, Runnable fallback) {
        // The base start runs first, then the receipt event is recorded.
        super.start(task, fallback);
        PushNotificationWrapper wrapper = _delegate;
        Objects.requireNonNull(wrapper);
        AnalyticsEvent event = Analytics.createEvent("monetization_push_message_received");
        event.putParam("trackingID", wrapper.pushData.getData().get(CustomMessage.TRACKING_ID_TAG));
        // Integer division by 60000, so a delay of 150000 is sent as "2".
        event.putParam("timeDelay", String.valueOf(wrapper.pushData.getTimeDelay() / 60000));
        event.putParam("message", wrapper.pushData.getID());
        event.putParam("topic", wrapper.pushData.getTopic());

        // Usage is tested before promo, so a topic matching both is grouped as usage, and one
        // matching neither is sent with no group parameter.
        if (MonetizationPushManager.isUsageEnabled(wrapper.pushData.getTopic())) {
            event.putParam("group", "usage");
        } else if (MonetizationPushManager.isPromoEnabled(wrapper.pushData.getTopic())) {
            event.putParam("group", "promo");
        }
        event.sendMsEvent();
    }

    @Override
    public boolean fromPushNotification() {
        return true;
    }

    @Override
    public void onNotification(Notification notification) {
        // Base handling runs before the display event is sent.
        super.onNotification(notification);
        PushNotificationWrapper wrapper = _delegate;
        Objects.requireNonNull(wrapper);
        AnalyticsEvent event = Analytics.createEvent("android_notification_displayed");
        event.putParam("trackingID", wrapper.pushData.getData().get(CustomMessage.TRACKING_ID_TAG));
        event.putParam("message", wrapper.pushData.getID());
        event.putParam("topic", wrapper.pushData.getTopic());
        event.sendMsEvent();
    }

    // LannoVioCard
    @Override
    public void featureShown(@Nullable LannoVioFeature feature) {
    }

    @Override
    public void refreshFromUI() {
        refresh();
    }

    // GoPremiumPromotion
    @Override
    public void setLayoutAndCardResource(@NonNull ViewGroup view) {
        // The intent is built from this promotion; only the host of its data URI matters here.
        Intent intent = IntentFactory.create(new GoPremiumPromotion.PromotionSource(this));

        if (intent != null) {
            Uri uri = intent.getData();

            if (uri != null) {
                String host = uri.getHost();

                // The host comparison ignores case; on a match the personal image layout is
                // inflated into the image container and the base layout setup is skipped.
                if ("promo_popup_personal".equalsIgnoreCase(host) ||
                        "promo_popup_personal_notification".equalsIgnoreCase(host)
                ) {
                    ViewGroup imageContainer = view.findViewById(R.id.go_premium_image_container);
                    LayoutInflater.from(this.activity)
                            .inflate(R.layout.fb_go_premium_card_image_personal, imageContainer);
                    return;
                }
            }
        }

        super.setLayoutAndCardResource(view);
    }

    @Override
    public boolean useMessageForTitle() {
        // The message is used as the title unless this object is also a BackupFeature.
        return !((Object) this instanceof BackupFeature);
    }

    @Override
    public String getMessage() {
        // A non-empty banderol card message takes precedence; a null or empty one falls back to
        // the push message.
        return !TextUtils.isEmpty(banderolCardMessage) ? banderolCardMessage : _delegate.getMessage();
    }

    @Override
    public String getTitle() {
        // The title always comes from the push data wrapper, regardless of any banderol message.
        return _delegate.getTitle();
    }
}
