package com.fenlerel.office.fragment.msgcenter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlerel.apps.MsAppsClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.util2.DialogUtils;

/**
 * A custom message of the maker's server (MsAppsClient.CustomMsg) in the user's language: the
 * item of the device language, else the English one, else any. Its payload carries the options
 * under the *_TAG keys.
 */
public class CustomMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TRACKING_ID_TAG = "trackingID";
    /**
     * "false" keeps the message out of the notification bar (it stays in the message center).
     */
    public static final String DISPLAY_AS_NOTIFICATION_TAG = "displayAsNotification";
    /**
     * The page that a tap opens; without one the app opens.
     */
    public static final String URL_TAG = "url";
    /**
     * Set by PushCustomNotification on a message that came with a push.
     */
    public static final String FROM_PUSH_TAG = "receivedFromPushNotification";

    public final String id;
    public final String title;
    public final String subtitle;
    public final HashMap<String, String> payload = new HashMap<>();
    @Nullable
    public final Long validFrom;
    @Nullable
    public final Long validTo;

    public CustomMessage(MsAppsClient.CustomMsg msg) {
        id = msg.getId();
        validFrom = msg.getValidFrom();
        validTo = msg.getValidTo();
        if (msg.getPayload() != null) {
            payload.putAll(msg.getPayload());
        }
        MsAppsClient.CustomMsgItem item = pickItem(msg.getItems());
        if (item != null) {
            // The item's own payload adds to (and overrides) the message's.
            if (item.getPayload() != null) {
                payload.putAll(item.getPayload());
            }
            title = item.getTitle();
            subtitle = item.getContent();
        } else {
            title = null;
            subtitle = null;
        }
    }

    @Nullable
    private static MsAppsClient.CustomMsgItem pickItem(@Nullable Map<String, MsAppsClient.CustomMsgItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        MsAppsClient.CustomMsgItem item = items.get(DialogUtils.getLanguage());
        if (item == null) {
            item = items.get("en");
        }
        if (item == null) {
            item = items.values().iterator().next();
        }
        return item;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public String getValue(String key) {
        return payload.get(key);
    }

    public boolean isFromPushNotification() {
        return Boolean.parseBoolean(payload.get(FROM_PUSH_TAG));
    }

    /**
     * True unless the payload says "false"; a message with neither title nor text is never shown.
     */
    public boolean isDisplayAsNotification() {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle)) {
            return false;
        }
        return !"false".equalsIgnoreCase(payload.get(DISPLAY_AS_NOTIFICATION_TAG));
    }

    /**
     * Within the message's validity window (an open end when a bound is missing).
     */
    public boolean isRunningNow() {
        long now = System.currentTimeMillis();
        return (validFrom == null || validFrom <= now) && (validTo == null || now <= validTo);
    }
}
