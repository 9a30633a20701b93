/*
 * Base for an upload job run on the service's thread pool. init reads UploadTaskParameters from
 * the intent. run then calls the subclass's performUpload, retries other failures with a growing
 * delay while running stays true, and finally unregisters through removeTask. notifyError and
 * notifyCompletion build the error and progress notifications from getProgress, getBackupError,
 * isOnline and shouldShowPremiumHint. The base versions of those four throw, so a subclass that
 * reaches them has to override them. The running and wakeUp flags are set from other threads and
 * read in the loops here.
 */
package net.gotev.uploadservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.analytics.NotificationHelper;
import app.util2.AppUtils;
import app.util2.PendingIntents;

import accounts.CloudUris;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.backup.ThumbnailEntry;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.office.exceptions.NotEnoughStorageException;

import filesource.FileEntry;

import java.io.IOException;

import javax.security.auth.login.LoginException;

public abstract class UploadTask implements Runnable {
    public UploadService service;
    public NotificationManager notificationManager;
    public UploadTaskParameters params = null;
    /**
     * Cleared by UploadService.stopAllTasks and by login, storage or final failures. Once it is
     * false, the retry loop exits and run unregisters the task.
     */
    public boolean running = true;
    /**
     * Set by the service when the same task id is submitted again. It ends the current backoff
     * wait early and is reset at the next failure.
     */
    public boolean wakeUp;

    /**
     * Shared by all tasks. It holds the last progress posted, so notifyCompletion can skip
     * identical updates, and onDestroy resets it to null.
     */
    @Nullable
    public volatile static ThumbnailEntry lastProgress;

    public UploadTask() {
    }

    /**
     * Must run before run, because run, notifyError and notifyCompletion all read params, service
     * and notificationManager.
     */
    @CallSuper
    public void init(UploadService service, Intent intent) throws IOException {
        this.notificationManager = (NotificationManager)service.getSystemService("notification");
        this.params = (UploadTaskParameters)intent.getParcelableExtra("taskParameters");
        this.service = service;
    }

    public abstract void performUpload() throws Exception;
    @CallSuper
    public void notifyError(Exception exception) {
        // A task that is no longer running is unregistered before notifying; one that will retry
        // stays registered. While other tasks remain, only a storage error produces a notification,
        // and that error also stops every upload.
        final boolean hasNext = this.running ? UploadService.runningTasks.size() > 1
                : service.removeTask(params.taskId, false);
        boolean notEnoughStorageEx = exception instanceof NotEnoughStorageException;
        if (notEnoughStorageEx) {
            UploadService.stopUploads();
        } else if (hasNext) {
            return;
        }

        ThumbnailEntry progress = getProgress();
        
        BackupError backupError = getBackupError(exception);
        String messageStr;
        // For NoNetwork, the text depends on the connection: with WiFi off and no connection it
        // says to wait for WiFi, otherwise to wait for an internet connection.
        if (backupError == BackupError.NoNetwork) {
            WifiManager wifiManager = (WifiManager) BaseApplication.get()
                    .getApplicationContext().getSystemService("wifi");
            if (!wifiManager.isWifiEnabled() && !isOnline()) {
                messageStr = BaseApplication.getStringById(R.string.backup_waiting_wifi);
            } else {
                messageStr = BaseApplication.getStringById(R.string.backup_waiting_internet_connection);
            }
        } else {
            messageStr = backupError.msg;
        }

        // The error status supplies only the click intent, auto-cancel, icon and colour; the title
        // is the message chosen above, not statusConfig.message.
        UploadNotificationStatusConfig statusConfig = this.params.notificationConfig.error;

        NotificationCompat.Builder notification = new NotificationCompat.Builder(BaseApplication.get(), "backup");
        
        notification.setLargeIcon(AppUtils.getBitmap(resources.getErrorIcon()))
                .setContentTitle(messageStr)
                .setContentIntent(statusConfig.clickIntent != null ? statusConfig.clickIntent : PendingIntents.getBroadcastPendingIntent(new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(statusConfig.autoCancel)
                .setSmallIcon(statusConfig.icon)
                .setColor(statusConfig.color)
                .setGroup("backup")
                .setOngoing(false);

        // Items left equals index minus total. With index 10 and total 4, the text shows 6; zero
        // or a negative result shows no text.
        int pc_l = progress.index - progress.total;

        if (pc_l > 0)
            notification.setContentText(BaseApplication.getStringWithArgs(R.string.fc_backup_notification_items_left, (pc_l)));

        // The upgrade action and its click target replace the default content intent only when the
        // hint should show. The tracked hint event travels inside the launch intent.
        if (notEnoughStorageEx && shouldShowPremiumHint()) {
            PremiumHintShown premiumHintTrackingEvent = new PremiumHintShown();
            premiumHintTrackingEvent.setCta(PremiumTracking.CTA.UPGRADE_STORAGE);
            premiumHintTrackingEvent.setSource(PremiumTracking.Source.NOTIFICATION_STORAGE_IS_FULL_NO_BACKUP);
            premiumHintTrackingEvent.track();

            Class<?> activityClass = NotificationHelper.getNotificationActivityClass(false);

            final String notificationUri = "com.fenlerel.NOT_ENOUGH_STORAGE";
            Intent upgradeIntent = new Intent(BaseApplication.get(), activityClass);
            upgradeIntent.setAction(notificationUri);
            upgradeIntent.putExtra("premium_hint_shown", premiumHintTrackingEvent);
            
            PendingIntent noStoragePI = PendingIntents.getActivityPendingIntent(0, upgradeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.addAction(0, BaseApplication.get().getString(R.string.fc_settings_back_up_upgrade_storage), noStoragePI);
            notification.setContentIntent(noStoragePI);
        } else if (backupError == BackupError.NoNetwork) {
            String msgStr = BaseApplication.getStringById(R.string.backup_waiting_wifi);

            // The target is chosen by the displayed string: the WiFi message opens the backup
            // folder in the file browser, and the connection message opens system settings.
            if (messageStr.equals(msgStr)) {
                Intent wifiIntent = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
                wifiIntent.setComponent(AppUtils.getFileBrowserComponent());
                wifiIntent.setData(FileEntry.backupUri);
                PendingIntent wifiPI = PendingIntents.getActivityPendingIntent(0, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setContentIntent(wifiPI);
            } else if (messageStr.equals(BaseApplication.getStringById(R.string.backup_waiting_internet_connection))) {
                Intent settingsIntent = new Intent("android.settings.SETTINGS");
                PendingIntent connectionPI = PendingIntents.getActivityPendingIntent(0, settingsIntent, 0);
                notification.setContentIntent(connectionPI);
            }
        }

        Notification build = notification.build();
        // Errors are posted under id 7654, apart from the 1234 progress id, so notifyCompletion
        // can cancel an error without touching progress.
        this.notificationManager.notify(7654, build);
    }

    public interface NotificationResources extends UploadService.ResourceHolder {
        NotificationResources DEFAULT = new NotificationResources() {
            public int getErrorIcon() {
                return R.drawable.ic_back_up_error;
            }

            public int getProgressIcon() {
                return R.drawable.ic_backup_progress;
            }

            public int getTitleRes() {
                return R.string.fc_backups_notification_message;
            }

            public int getColor() {
                return -1;
            }
        };

        int getErrorIcon();

        int getProgressIcon();

        int getTitleRes();

        int getColor();
    }
    /**
     * Its index and total feed both the progress bar and the items-left text.
     */
    public ThumbnailEntry getProgress() {
        throw Debug.assertFailed();
    }

    public BackupError getBackupError(Exception exception) {
        throw Debug.assertFailed();
    }

    public abstract void cancel();

    public static NotificationResources resources = NotificationResources.DEFAULT;

    public boolean isOnline() {
        throw Debug.assertFailed();
    }

    public Boolean shouldShowPremiumHint() {
        throw Debug.assertFailed();
    }

    /**
     * Posts nothing when there is no notification config, when running is false for any status
     * but cancelled, or when the message is null. The error notification is cleared before the
     * duplicate-progress check.
     */
    public final void notifyCompletion(final UploadNotificationStatusConfig config) {
        if (this.params.notificationConfig == null)
            return;
        if (!running && config != this.params.notificationConfig.cancelled) {
            return;
        }
        notificationManager.cancel(7654);

        if (config.message == null)
            return;

        ThumbnailEntry progress = getProgress();

        // A progress equal to the last one posted is dropped; ThumbnailEntry.equals decides what
        // counts as equal.
        if (progress.equals(lastProgress)) {
            return;
        }
        lastProgress = progress;

        Intent launch = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
        launch.setComponent(AppUtils.getFileBrowserComponent());

        launch.setData(CloudUris.getRootUri());

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this.service, "backup");

        // setProgress takes the maximum first, so index becomes the bar's maximum and total its
        // current value.
        notification.setLargeIcon(AppUtils.getBitmap(resources.getProgressIcon()))
                .setContentTitle(BaseApplication.getStringById(resources.getTitleRes()))
                .setContentIntent(config.clickIntent != null ? config.clickIntent : PendingIntents.getBroadcastPendingIntent(new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(config.autoCancel)
                .setSmallIcon(config.icon)
                .setColor(config.color)
                .setGroup("backup")
                .setProgress(progress.index, progress.total, false)
                .setContentIntent(PendingIntents.getActivityPendingIntent(0, launch, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(false);

        int pc_l = progress.index - progress.total;

        if (pc_l > 0)
            notification.setContentText(BaseApplication.getStringWithArgs(R.string.fc_backup_notification_items_left, pc_l));

        Notification build = notification.build();

        // Posted under 1234, the service's foreground id, so it updates that notification in
        // place.
        this.notificationManager.notify(1234, build);
    }

    public final void run() {
        // The delay starts at retryDelayMillis and is multiplied by backoffMultiplier after each
        // wait, capped at maxRetryDelayMillis. With the defaults it runs 1000, 2000, 4000 ms and
        // so on, up to 100000 ms.
        int backoffDelayMillis = UploadService.retryDelayMillis;

        // maxRetries 0 gives one attempt and maxRetries 3 gives up to four. Success breaks out
        // with running still true, so the cleanup below is skipped.
        for (int attempt = 0; attempt <= this.params.maxRetries && this.running; ++attempt) {
            try {
                performUpload();
                break;
            } catch (LoginException lex) {
                // Login and storage failures are not retried. running is cleared before
                // notifyError, so notifyError unregisters the task and the loop ends.
                running = false;
                notifyError(lex);
            } catch (NotEnoughStorageException noStorageEx) {
                running = false;
                notifyError(noStorageEx);
            } catch (Exception uploadEx) {
                // Clears wakeUp so that only a resubmission after this failure can shorten the
                // coming wait.
                this.wakeUp = false;
                notifyError(uploadEx);

                if (this.running) {
                    if (attempt < this.params.maxRetries) {
                        Debug.assertNow();
                        String taskId = this.params.taskId;
                        int delaySeconds = backoffDelayMillis / 1000;
                        long targetTime = System.currentTimeMillis();

                        // wait out the backoff delay unless woken up or stopped
                        while (!this.wakeUp && this.running && System.currentTimeMillis() < (long) backoffDelayMillis + targetTime) {
                            try {
                                // Sleeps in 2-second steps, so a stop or wakeUp is noticed within
                                // about two seconds and the wait can overrun the delay by up to
                                // that much.
                                Thread.sleep(2000L);
                            } catch (Throwable ignored) {
                            }
                        }

                        backoffDelayMillis *= UploadService.backoffMultiplier;
                        if (backoffDelayMillis > UploadService.maxRetryDelayMillis) {
                            backoffDelayMillis = UploadService.maxRetryDelayMillis;
                        }
                    } else {
                        // The last allowed attempt failed; clearing running ends the loop and
                        // triggers the cleanup below.
                        this.running = false;
                    }
                }
            }
        }

        // Reached after a stop, a failure that is not retried, or exhausted retries. It posts the
        // cancelled notification if that notification has a message, then unregisters the task.
        if (!this.running) {
            UploadNotificationConfig notificationConfig = this.params.notificationConfig;
            if (notificationConfig != null && !TextUtils.isEmpty(notificationConfig.cancelled.message)) {
                this.notifyCompletion(notificationConfig.cancelled);
            }

            this.service.removeTask(this.params.taskId, false);
        }

    }
}
