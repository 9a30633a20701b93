package com.fenlerel.msgcenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.monetization.CustomNotification;
import com.google.gson.Gson;

import prefs.PrefsStore;

/**
 * The message center's store of the messages the app keeps for the user; the update checker
 * saves the newest update offer here.
 */
public class BaseMessageCenterController {

    public static final SharedPreferences prefs = PrefsStore.getPrefs("message_center");

    /**
     * Where a custom message was opened from.
     */
    public enum CustomMessageSource {
        POPUP,
        NOTIFICATION
    }

    public static BaseMessageCenterController createInstance() {
        return new BaseMessageCenterController();
    }

    /**
     * Keeps the newest update offer: its link and when it was found.
     */
    public void saveUpdateMessage(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        // Another offer than the kept one is unread again.
        if (!url.equals(prefs.getString("update_message_url", null))) {
            editor.remove("update_message_read");
        }
        editor.putString("update_message_url", url)
                .putLong("update_message_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * The user opened the update offer (its notification).
     */
    public void setUpdateMessageAsRead() {
        PrefsStore.putBoolean(prefs, "update_message_read", true);
    }

    /**
     * Keeps a custom message (as JSON) under "custom_message_" + id, marking one that came with a
     * push; its read mark stays.
     */
    public void saveCustomMessage(CustomMessage message) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("custom_message_" + message.getId(), new Gson().toJson(message));
        if (message.isFromPushNotification()) {
            editor.putBoolean("custom_message_push_" + message.getId(), true);
        }
        editor.apply();
    }

    public boolean isCustomMessageRead(String id) {
        return prefs.getBoolean("custom_message_read_" + id, false);
    }

    /**
     * The user opened custom message id: it is marked read, its tap is tracked, and its
     * notification, when opened elsewhere (the popup), goes from the notification bar.
     */
    public void setCustomMessageAsRead(String id, @Nullable PremiumHintShown hintTapped, CustomMessageSource source) {
        PrefsStore.putBoolean(prefs, "custom_message_read_" + id, true);
        if (hintTapped != null) {
            hintTapped.track();
        }
        if (source != CustomMessageSource.NOTIFICATION) {
            NotificationManager manager = (NotificationManager) BaseApplication.get()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(CustomNotification.getNotificationId(id));
        }
    }

    /**
     * Custom messages are kept under "custom_message_" + id; one that came with a push also has
     * "custom_message_push_" + id set. Drops the kept custom messages that did not come with a
     * push (the app fetches those again), with their read marks ("custom_message_read_" + id).
     */
    public void removeAllNonPushCustomMessages() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("custom_message_") || key.startsWith("custom_message_push_")
                    || key.startsWith("custom_message_read_")) {
                continue;
            }
            String id = key.substring("custom_message_".length());
            if (!prefs.contains("custom_message_push_" + id)) {
                editor.remove(key).remove("custom_message_read_" + id);
            }
        }
        editor.apply();
    }

}
