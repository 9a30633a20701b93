/*
 * Runs a periodic update check and reports its outcome through two callbacks. start decides from
 * stored preferences whether enough days passed since the last check and, if so, hands an
 * UpdateNotifier to the tag manager; that notifier calls onNoUrlReceived or sets
 * notificationShown, then calls runCallbacks. runCallbacks stamps lastCheck and picks a callback
 * by notificationShown, while logToFile appends debug lines to an external storage file when its
 * debug flag is on.
 */
package app.updates;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.files.OverlayController;
import com.fenlerel.monetization.MonetizationUtils;

import app.analytics.Starter;
import app.analytics2.AnalyticsHelper;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.tagmanager.TagManager;
import app.util2.DialogUtils;
import app.util2.PendingIntents;
import prefs.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

public final class UpdateChecker implements UpdateTarget, Starter {
    /**
     * Serializes appends to the log file across threads of this process.
     */
    public static final Object LOCK;
    public Runnable onUpdateFound;
    public Runnable onNoUpdate;
    public boolean notificationShown;
    public NotificationManager notificationManager;

    static {
        LOCK = new Object();
    }

    public UpdateChecker() {
        this.notificationShown = false;
        // "notification" is the system service name for NotificationManager; the notifier posts
        // through it.
        Object systemService = BaseApplication.get().getSystemService("notification");
        this.notificationManager = (NotificationManager) systemService;
        AnalyticsHelper.scheduleChainNotification();
    }

    /**
     * Logs two status lines with true as the logged value around feature flag calls, then returns
     * a new checker, since no instance is cached.
     */
    public static UpdateChecker getInstance() {
        StringBuilder sb = new StringBuilder();
        FeatureFlags.clearDismissedState();
        sb.append("getInstance - showAutoCheckUpdates: ").append(true);
        logToFile(sb.toString());

        StringBuilder sb2 = new StringBuilder();
        FeatureFlags.enableWithoutLogin();
        sb2.append("getInstance - showUpdatesMenu: ").append(true);
        logToFile(sb2.toString());
        FeatureFlags.enableWithoutLogin();
        FeatureFlags.clearDismissedState();
        return new UpdateChecker();
    }

    public static PendingIntent createUpdateIntent(String url) {
        url = MonetizationUtils.addUtmParams(url, "UpdateNotification");
        Intent intent = new Intent(BaseApplication.get(), FBNotificationActivity.class);
        intent.setAction("com.fenlerel.ACTION_CHECK_FOR_UPDATE");
        intent.setData(Uri.parse(url));
        // Hashing action plus URL gives each update URL its own request code, so a different URL
        // gets a separate PendingIntent while the same URL maps to the same one, which
        // FLAG_UPDATE_CURRENT updates.
        int requestCode = ("com.fenlerel.ACTION_CHECK_FOR_UPDATE" + url).hashCode();
        return PendingIntents.getActivityPendingIntent(requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void logToFile(String message) {
        if (DebugFlags.CHECK_FOR_UPDATES_LOGS.on) {
            DebugLog.logLine(3, "CheckForUpdates", message);
            synchronized(LOCK) {
                RandomAccessFile file = null;

                try {
                    File logFile = new File(Environment.getExternalStorageDirectory(), "checkForUpdate.log");
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }

                    file = new RandomAccessFile(logFile, "rw");
                    // Seeking to the current length makes each call append; writeChars stores each
                    // character as two bytes, so the file holds UTF-16 text.
                    file.seek(file.length());
                    long now = System.currentTimeMillis();
                    String timestamp = DateFormat.getDateTimeInstance().format(new Date(now));
                    file.writeChars("[");
                    file.writeChars(timestamp);
                    file.writeChars("] ");
                    file.writeChars(message);
                    file.writeChars("\n");
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

    }

    public final void onNoUrlReceived() {
        logToFile("onURLReceived - onNoURLReceived");
        SharedPreferences prefs = PrefsStore.getPreferences("checkForUpdatesPrefs");
        long updateFound = prefs.getLong("updateFound", 0L);
        // A recorded finding and its reminder are cleared only when one exists, so start falls
        // back to the normal wait period next time.
        if (updateFound > 0L) {
            PrefsStore.putLong("checkForUpdatesPrefs", "updateFound", 0L);
            PrefsStore.putBoolean("checkForUpdatesPrefs", "activateReminder", false);
        }

    }

    /**
     * lastCheck is stamped first so the next start measures from now; then onUpdateFound runs when
     * no notification was shown and onNoUpdate when one was, so at most one of them runs.
     */
    public final void runCallbacks() {
        PrefsStore.putLong("checkForUpdatesPrefs", "lastCheck", System.currentTimeMillis());
        if (!this.notificationShown) {
            Runnable callback = this.onUpdateFound;
            if (callback != null) {
                callback.run();
            }
        }

        if (this.notificationShown) {
            Runnable callback = this.onNoUpdate;
            if (callback != null) {
                callback.run();
            }
        }

    }

    @Override
    public final void start(Runnable onUpdateFound, Runnable onNoUpdate) {
        this.onUpdateFound = onUpdateFound;
        this.onNoUpdate = onNoUpdate;
        SharedPreferences prefs = PrefsStore.getPreferences("checkForUpdatesPrefs");
        boolean checkStarted = false;
        if (UpdatePrefs.isAutoCheckEnabled() && FeatureFlags.getCheckForUpdateWaitPeriod() > 0) {
            long lastCheck = prefs.getLong("lastCheck", 0L);
            long updateFound = prefs.getLong("updateFound", 0L);
            boolean activateReminder = prefs.getBoolean("activateReminder", false);
            // Wait period in days; a pending reminder uses its own period.
            long waitDays;
            // The reminder period applies only when an earlier check recorded a finding and the
            // notifier set activateReminder; its default is 5 days.
            if (updateFound != 0L && activateReminder) {
                Objects.requireNonNull((OverlayController) FeatureFlags.host);
                waitDays = (long)TagManager.getInt("checkForUpdateReminderPeriod", 5);
            } else {
                waitDays = (long)FeatureFlags.getCheckForUpdateWaitPeriod();
            }

            StringBuilder logMessage = new StringBuilder();
            logMessage.append("start - wait period: ").append(FeatureFlags.getCheckForUpdateWaitPeriod());
            logToFile(logMessage.toString());
            // Days become milliseconds at 86400000 per day: with waitDays 5 the check runs once
            // more than 432000000 ms have passed since lastCheck.
            if (System.currentTimeMillis() - lastCheck > 86400000L * waitDays) {
                // Auto-check is read again; if now off, the check ends as if no URL arrived,
                // otherwise the notifier runs once the tag manager is ready.
                if (!UpdatePrefs.isAutoCheckEnabled()) {
                    onNoUrlReceived();
                    this.runCallbacks();
                } else {
                    TagManager.runWhenReady(new UpdateNotifier(this), null);
                }

                checkStarted = true;
            }
        }

        // When the wait has not elapsed or auto-check is off, onUpdateFound is posted without any
        // check and lastCheck stays unchanged.
        if (!checkStarted) {
            DialogUtils.post(this.onUpdateFound);
        }

    }
}
