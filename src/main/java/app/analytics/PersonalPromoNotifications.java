/*
 * Removes the personal promo notification, which uses id -400, from the status bar.
 */
package app.analytics;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.fenlerel.android.BaseApplication;

import prefs.PrefsStore;

public final class PersonalPromoNotifications
{
    public static SharedPreferences prefs =  PrefsStore.getSharedPrefs("personal_promo");

    public static void cancelPromoNotification()
    {
        NotificationManager manager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager == null)
            return;

        // getActiveNotifications exists from API 23 on, so newer devices cancel only when the
        // notification is showing, while older ones cancel unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(StatusBarNotification notification: manager.getActiveNotifications())
            {
                if (notification.getId() == -400)
                    manager.cancel(-400);
            }
        }
        else
            manager.cancel(-400);
    }
}
