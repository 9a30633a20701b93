/*
 * Reads from its own preferences store whether the custom notification check passed, which is
 * false until it is set.
 */
package app.premium.promo;

import android.content.SharedPreferences;

import prefs.PrefsStore;

public final class CustomNotificationPrefs {
    public static SharedPreferences prefs = PrefsStore.open("CustomNotificationDataLayerVariable");

    public static boolean isCustomNotificationPassed() {
        return prefs.getBoolean("isCustomNotificationCheckPassed", false);
    }
}
