/*
 * Performs the update lookup once the tag manager is ready and feeds the result back into
 * UpdateChecker. A URL is taken only when the updateAvailable tag is true, and without one the
 * checker's no-URL path runs. With a URL the first finding is only timestamped; a later one turns
 * on the reminder, may post a notification and saves a message-center entry.
 */
package app.updates;

import android.app.Notification;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.msgcenter.BaseMessageCenterController;

import app.analytics.NotificationHelper;
import app.core2.AppHelpers;
import app.tagmanager.TagManager;
import prefs.PrefsStore;

import java.util.Objects;

public final class UpdateNotifier implements Runnable {
    public final UpdateTarget checker;
    public final MonetizationUtils.UpdatesOrigin origin;

    public UpdateNotifier(UpdateTarget checker) {
        this.origin = MonetizationUtils.UpdatesOrigin.Notificataion;
        this.checker = checker;
    }

    @Override
    public final void run() {
        MonetizationUtils.UpdatesOrigin origin = this.origin;
        String url = TagManager.getBoolean("updateAvailable", false)
                ? MonetizationUtils.getUpdatesUrl(origin)
                : null;

        // A null or empty URL, from a false tag or an empty updates URL, counts as no update.
        if (TextUtils.isEmpty(url)) {
            ((UpdateChecker) this.checker).onNoUrlReceived();
            ((UpdateChecker) this.checker).runCallbacks();
            return;
        }

        UpdateChecker checker = (UpdateChecker) this.checker;
        Objects.requireNonNull(checker);

        UpdateChecker.logToFile("onURLReceived - updateUrl: " + url);
        SharedPreferences updatePrefs = PrefsStore.getPreferences("checkForUpdatesPrefs");
        long updateFound = updatePrefs.getLong("updateFound", 0L);
        // A stored updateFound above 0 means an earlier check already found an update: a first run
        // with 0 only records the time, and the next run that still gets a URL raises the
        // reminder.
        if (updateFound > 0L) {
            PrefsStore.putBoolean("checkForUpdatesPrefs", "activateReminder", true);
            if (AppHelpers.isPushEnabled()) {
                // Setting notificationShown before runCallbacks makes it run onNoUpdate instead of
                // onUpdateFound.
                checker.notificationShown = true;
                UpdateChecker.logToFile("showNotification !!!");
                String versionName = BaseApplication.get().getString(R.string.version_app_name);
                NotificationCompat.Builder builder = NotificationHelper.createPushBuilder();
                Notification notification = NotificationHelper.buildContentNotification(
                        builder.setTicker(BaseApplication.get().getString(com.microsoft.onedrivesdk.R.string.app_name))
                                .setContentIntent(UpdateChecker.createUpdateIntent(url))
                                .setAutoCancel(true),
                        BaseApplication.get().getString(R.string.update_available_title),
                        BaseApplication.get().getString(R.string.update_available, versionName),
                        R.drawable.ic_logo);
                NotificationHelper.applyBaseStyle(builder, R.drawable.ic_soldatra_white);
                // The fixed id 300 makes a newer update notification replace the earlier one.
                checker.notificationManager.notify(300, notification);
            }

            BaseMessageCenterController.createInstance().saveUpdateMessage(url);
        }

        // updateFound is restamped for every URL found, so it holds the time of the latest
        // finding.
        PrefsStore.putLong("checkForUpdatesPrefs", "updateFound", System.currentTimeMillis());
        ((UpdateChecker) this.checker).runCallbacks();

    }
}
