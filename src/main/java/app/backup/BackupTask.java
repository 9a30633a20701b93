/*
 * Runs a backup upload job with retries and posts its Android notifications. init reads the task
 * parameters from the intent and must come before run, because run and both notification methods
 * use params, service and notificationManager. run calls the subclass's execute repeatedly. A
 * LoginException or NotEnoughStorageException stops the job at once, while other failures wait
 * with a growing delay and then try again. Failures are reported through showErrorNotification
 * under id 7654, and progress through showProgressNotification under id 1234, which first clears
 * the error notification. Both methods read the shared backup state and the static style for icons
 * and text.
 */
package app.backup;

import com.fenlerel.android.BaseApplication;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.common.R$style;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.office.exceptions.NotEnoughStorageException;

import app.about.BackupController;
import app.about.BackupErrorMapper;
import app.about.accounts.Accounts;
import app.about.monetization.MonetizationUtils;
import app.about.ui.UiUtils;
import app.fileopen.FileOps;
import app.fileopen.Settings2;
import app.galderel.LauncherActivities;
import app.purchase.LicenseManager;
import app.sync.backup.BackupBundle;

import java.io.IOException;

import javax.security.auth.login.LoginException;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

public abstract class BackupTask implements Runnable {
    public static final String TAG = BackupTask.class.getSimpleName();
    /**
     * Static, so it is shared by every task: the notification icons and the progress title all
     * come from it.
     */
    public static BackupStyle style = BackupStyle.DEFAULT;
    public UploadTaskParameters params = null;
    public UploadService service;
    public NotificationManager notificationManager;
    public boolean retryReady;
    public boolean running = true;

    /**
     * Static and shared across tasks, this holds the last state posted as a progress notification
     * so that an unchanged state is not posted again.
     */
    @Nullable
    public static volatile BackupController.BackupState lastState;

    public abstract void prepare();

    public void showErrorNotification(Exception e) {
        // A storage error always goes on to the notification, after UploadService.c() is called.
        // For any other error, a true result here ends the method without notifying.
        boolean wasAntiburst = service.d(params.G, false);
        boolean notEnoughStorage = e instanceof NotEnoughStorageException;
        if (notEnoughStorage) {
            UploadService.c();
        } else if (wasAntiburst) {
            return;
        }
        BackupController.BackupState backupState = FileOps.getBackupOps2().getState();

        BackupError backupError = BackupErrorMapper.toBackupError(e);
        String errorMessage = backupError.msg;
        // The no-network message depends on whether the task waits for any connection (Wi-Fi is
        // on, or mobile upload is allowed) or for Wi-Fi alone. The branch further down relies on
        // errorMessage being exactly one of these two strings.
        if (backupError == BackupError.NoNetwork) {
            WifiManager wifiManager = (WifiManager) BaseApplication.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled() || Settings2.INSTANCE.isMobileUploadAllowed()) {
                errorMessage = BaseApplication.getStringById(R.string.backup_waiting_internet_connection);
            } else {
                errorMessage = BaseApplication.getStringById(R.string.backup_waiting_wifi);
            }
        }
        UploadNotificationStatusConfig status = params.J.I;
        // When status.L is null, the content intent falls back to an empty-intent PendingIntent.
        // The branches below may replace it, because the last setContentIntent call wins.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.get(), "backup")
                .setLargeIcon(UiUtils.getIconBitmap(style.getErrorIcon()))
                .setContentTitle(errorMessage)
                .setContentIntent(status.L != null ? status.L : R$style.getPendingIntent(0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(status.M)
                .setSmallIcon(status.I)
                .setColor(status.K)
                .setGroup("backup")
                .setOngoing(false);

        // The state must be a BackupBundle or this cast throws ClassCastException. The items-left
        // text is added only when at least one item remains.
        BackupBundle bundle = (BackupBundle) backupState;
        if (bundle.getItemsLeft() > 0) {
            builder.setContentText(BaseApplication.getStringWithArgs(R.string.fc_backup_notification_items_left, bundle.getItemsLeft()));
        }

        // If it is not enough storage error we add additional action
        if (notEnoughStorage && LicenseManager.getInstance().getSerialNumberProvider().canUpgradeToPremium()) {
            // The premium hint is tracked and then passed in the upgrade intent's extras. The same
            // PendingIntent serves both as the action button and as the tap target, replacing the
            // earlier content intent.
            PremiumHintShown premiumHintShown = new PremiumHintShown();
            premiumHintShown.setCta(PremiumTracking.CTA.UPGRADE_STORAGE);
            premiumHintShown.setSource(PremiumTracking.Source.NOTIFICATION_STORAGE_IS_FULL_NO_BACKUP);
            premiumHintShown.track();

            Class<?> activityClass = LauncherActivities.getMainActivityClass(false);
            Intent upgradeIntent = new Intent(BaseApplication.get(), activityClass);
            upgradeIntent.setAction("com.fenlerel.NOT_ENOUGH_STORAGE");
            upgradeIntent.putExtra("premium_hint_shown", premiumHintShown);
            PendingIntent pendingIntent = R$style.getActivityPendingIntent(0, upgradeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(0, BaseApplication.get().getString(R.string.fc_settings_back_up_upgrade_storage), pendingIntent);
            builder.setContentIntent(pendingIntent);
        } else if (backupError == BackupError.NoNetwork) {
            // Waiting for Wi-Fi opens the file browser at the backup location, and waiting for a
            // connection opens the system settings.
            if (errorMessage.equals(BaseApplication.getStringById(R.string.backup_waiting_wifi))) {
                Intent browser = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
                browser.setComponent(UiUtils.getBrowserComponent());
                browser.setData(MonetizationUtils.BACKUP_URI);
                builder.setContentIntent(R$style.getActivityPendingIntent(0, browser, PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (errorMessage.equals(BaseApplication.getStringById(R.string.backup_waiting_internet_connection))) {
                builder.setContentIntent(R$style.getActivityPendingIntent(0, new Intent(Settings.ACTION_SETTINGS), 0));
            }
        }
        // The fixed id means a new error replaces the previous one, and showProgressNotification
        // cancels this id.
        notificationManager.notify(7654, builder.build());
    }

    @Override
    public final void run() {
        // sleepTime is in milliseconds, since it is added to currentTimeMillis to set the retry
        // deadline.
        int sleepTime = UploadService.I;
        int retries = 0;
        // With params.H at 2 there are up to three execute attempts: retries goes 1, 2, 3, and the
        // third failure finds 3 > 2 and stops the task.
        while (retries <= params.H && running) {
            retries++;
            try {
                execute();
            } catch (LoginException | NotEnoughStorageException e) {
                running = false;
                showErrorNotification(e);
                continue;
            } catch (Exception e) {
                // Reset before the wait, so that only a fresh true value can cut the delay short.
                retryReady = false;
                showErrorNotification(e);
                if (running) {
                    if (retries <= params.H) {
                        Debug.trace();
                        String uploadId = params.G;
                        int sleepSeconds = sleepTime / 1000;
                        final long nextStartTime = System.currentTimeMillis() + sleepTime;
                        // Checks every 2 seconds, so the wait can run up to 2 seconds past the
                        // deadline. It ends early when retryReady turns true or running turns
                        // false.
                        while (!retryReady && running && System.currentTimeMillis() < nextStartTime) {
                            try {
                                Thread.sleep(2000);
                            } catch (Throwable th) {
                                // nop
                            }
                        }
                        // The delay is multiplied by UploadService.J after each wait and capped at
                        // UploadService.K. For example, with a start of 1000, a factor of 2 and a
                        // cap of 4000, the waits are 1000, 2000, 4000, 4000.
                        sleepTime = Math.min(sleepTime * UploadService.J, UploadService.K);
                        continue;
                    }
                    // The retries are used up, so marking the task stopped sends it to the
                    // handling after the loop.
                    running = false;
                }
            }
            // Reached after a successful execute, or after a failure that arrives while running is
            // already false.
            break;
        }
        // Skipped after a successful execute, because running is still true in that case.
        if (!running) {
            UploadNotificationConfig notificationConfig = params.J;
            if (notificationConfig != null && !TextUtils.isEmpty(notificationConfig.J.H)) {
                showProgressNotification(notificationConfig.J);
            }
            service.d(params.G, false);
        }
    }

    public abstract void execute() throws Exception;

    /**
     * Must be called before run or either notification method, since they all dereference the
     * fields set here.
     */
    public void init(UploadService service, Intent parcelIntent) throws IOException {
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        params = parcelIntent.getParcelableExtra("taskParameters");
        this.service = service;
    }

    public void showProgressNotification(UploadNotificationStatusConfig status) {
        // Nothing is shown once the task has stopped or when no notification config exists. The
        // error notification is cancelled before the other checks, so it is cleared even when
        // status.H is null or the state has not changed.
        if (params.J != null && running) {
            notificationManager.cancel(7654);
            if (status.H == null) {
                return;
            }
            BackupController.BackupState backupState = FileOps.getBackupOps2().getState();
            // lastState is updated before the notification is built, so the same state is not
            // posted twice, even by different tasks.
            if (backupState.equals(lastState))
                return;
            lastState = backupState;
            Intent browser = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
            browser.setComponent(UiUtils.getBrowserComponent());
            browser.setData(Accounts.getAccountsUri());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "backup")
                    .setLargeIcon(UiUtils.getIconBitmap(style.getProgressIcon()))
                    .setContentTitle(BaseApplication.getStringById(style.getMessage()))
                    .setContentIntent(status.L != null ? status.L : R$style.getPendingIntent(0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(status.M)
                    .setSmallIcon(status.I)
                    .setColor(status.K)
                    .setGroup("backup");

            BackupBundle bundle = (BackupBundle) backupState;
            // Shows a determinate bar of doneCount out of totalCount, for example 4 of 10. The
            // content intent set here replaces the one from status.L and opens the file browser at
            // the accounts location.
            builder.setProgress(bundle.totalCount, bundle.doneCount, false)
                    .setContentIntent(R$style.getActivityPendingIntent(0, browser, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setOngoing(false);

            if (bundle.getItemsLeft() > 0) {
                String itemsLeftText = BaseApplication.getStringWithArgs(R.string.fc_backup_notification_items_left, bundle.getItemsLeft());
                builder.setContentText(itemsLeftText);
            }
            // The fixed id means each update replaces the previous progress notification.
            notificationManager.notify(1234, builder.build());
        }
    }

    /**
     * Supplies resource ids for the notification icons and title. DEFAULT passes every call to
     * BackupNotificationResources, which returns the same ids whatever style it is given.
     */
    public interface BackupStyle {
        BackupStyle DEFAULT = new BackupStyle() {
            @Override
            public int getProgressIcon() {
                return BackupNotificationResources.getProgressIcon(this);
            }

            @Override
            public int getNoValue() {
                return BackupNotificationResources.getNoValue(this);
            }

            @Override
            public int getMessage() {
                return BackupNotificationResources.getMessage(this);
            }

            @Override
            public int getErrorIcon() {
                return BackupNotificationResources.getErrorIcon(this);
            }
        };

        int getProgressIcon();

        int getNoValue();

        int getMessage();

        int getErrorIcon();
    }
}
