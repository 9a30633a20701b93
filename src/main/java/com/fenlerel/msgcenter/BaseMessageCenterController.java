package com.fenlerel.msgcenter;

import android.content.SharedPreferences;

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
        POPUP
    }

    public static BaseMessageCenterController createInstance() {
        return new BaseMessageCenterController();
    }

    /**
     * Keeps the newest update offer: its link and when it was found.
     */
    public void saveUpdateMessage(String url) {
        prefs.edit()
                .putString("update_message_url", url)
                .putLong("update_message_time", System.currentTimeMillis())
                .apply();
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
