/*
 * Turns a push message into a custom notification and logs analytics events when the push is
 * received and when it is displayed. postInit enables it only when the push's "tag" is an enabled
 * cross-promo tag; it then builds a single English message from the push data and passes it to
 * onValue, and otherwise passes an empty result marked "notValid".
 */
package app.premium.promo;

import android.app.Notification;

import androidx.annotation.Nullable;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.log.DebugLog;
import com.fenlerel.apps.MsAppsClient;
import com.fenlerel.monetization.PushNotificationData;
import com.fenlerel.monetization.PushNotifications;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.monetization.CustomNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PushCustomNotification extends CustomNotification {
    public final PushNotificationData pushData;

    public PushCustomNotification(PushNotificationData pushData) {
        this.pushData = pushData;
        AnalyticsEvent event = Analytics.createEvent("monetization_push_message_received");
        event.putParam("trackingID", pushData.getData().get(CustomMessage.TRACKING_ID_TAG));
        // The delay goes through integer division by 60000, so 150000 is reported as "2".
        event.putParam("timeDelay", String.valueOf(pushData.getTimeDelay() / 60000));
        event.putParam("message", pushData.getID());
        event.putParam("topic", pushData.getTopic());
        event.putParam("group", "crosspromo");
        event.sendMsEvent();
    }

    @Override
    public final void onNotification(Notification notification, CustomMessage msg, @Nullable PremiumHintShown hintShown) {
        // The base class does its own handling first, and only after that is the display event
        // logged.
        super.onNotification(notification, msg, hintShown);
        AnalyticsEvent event = Analytics.createEvent("android_notification_displayed");
        event.putParam("trackingID", pushData.getData().get(CustomMessage.TRACKING_ID_TAG));
        event.putParam("message", pushData.getID());
        event.putParam("topic", pushData.getTopic());
        event.sendMsEvent();
    }

    @Override
    public final void postInit() {
        // The debug line logs the value that is in place before the tag check replaces it.
        _enabled = true;
        if (CustomNotification.DEBUG_NOTIFICATION) {
            DebugLog.logLine(3, "CustomNotification", "_enabled: " + _enabled);
        }
        boolean valid = PushNotifications.isCrossPromoTagEnabled(
                pushData.getData().get("tag"));
        _enabled = valid;
        if (_enabled) {
            MsAppsClient.CustomMsg msg = new MsAppsClient.CustomMsg();
            final List<MsAppsClient.CustomMsg> results = new ArrayList<>();
            final HashMap<String, MsAppsClient.CustomMsgItem> items = new HashMap<>();
            MsAppsClient.CustomMsgItem item = new MsAppsClient.CustomMsgItem();
            HashMap<String, String> data = new HashMap<>();
            // The payload goes into a new map, so adding the receivedFromPushNotification flag
            // leaves pushData's own map unchanged.
            data.putAll(pushData.getData());
            data.put("receivedFromPushNotification", Boolean.TRUE.toString());
            // Only an "en" item is built; its title and content come from the payload's "title"
            // and "message" keys.
            item.setLang("en");
            item.setPayload(data);
            item.setTitle(data.get("title"));
            item.setContent(data.get("message"));
            items.put("en", item);
            msg.setItems(items);
            msg.setPayload(data);
            msg.setId(pushData.getID());
            results.add(msg);
            onValue(new MsAppsClient.Result<>(results));
        } else {
            // An invalid tag still produces a result, an empty list marked "notValid", rather than
            // no call to onValue.
            onValue(new MsAppsClient.Result<>(new ArrayList<>(), "notValid"));
        }
    }
}
