/*
 * Receives the broadcast sent when the user removes the subscription notification, and records the
 * dismissal as a true notification_dismissed flag in notification_dismissed_preferences.
 */
package subscription.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prefs.PrefsStore;

public final class DismissNotificationReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        PrefsStore.putBooleanInPrefs("notification_dismissed_preferences", "notification_dismissed", true);
    }
}
