/*
 * Upload-service task that backs up one file. init reads the path from the "bakf.path" extra.
 * performUpload loads the Room record, and uploadBackup sends the file as a new file or as a new
 * version according to its uploadType, then marks it unchanged. On failure, the record's upload
 * state is reset if the file is unchanged, and the exception is rethrown. notifyError then stores
 * the mapped BackupError. performUpload's finally block always removes the path from
 * pendingBackups and refreshes the backup card, which lets the same path be queued again.
 * simulateNotEnoughStorage starts this same task with a magic path.
 */
package com.fenlerel.fc_common.backup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.BackupStopReason;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.util2.AppUtils;
import app.util2.PendingIntents;
import accounts.CloudUris;
import filesource.FileEntry;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.registration2.LicenseManager;

import java.io.File;
import java.io.IOException;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTask;
import net.gotev.uploadservice.UploadTaskParameters;

import java.util.UUID;

public final class BackupUploadTask extends UploadTask {

    public String filePath;

    /**
     * Starts the upload of the magic path that raises the out-of-storage error, so the "storage is
     * full" notification and the upgrade offer can be tried out (a test deep link asks for it).
     * Nothing is started while that upload is still pending.
     */
    public static void simulateNotEnoughStorage() {
        String path = "simulateNotEnoughStorageOfferUpgrade";
        // putIfAbsent returns non-null while the magic path is still pending, so a second call
        // does nothing until performUpload's finally block removes it.
        if (UploadService.pendingBackups.putIfAbsent(path, Boolean.TRUE) != null) {
            return;
        }
        UploadTaskParameters taskParameters = new UploadTaskParameters();
        taskParameters.taskId = UUID.randomUUID().toString();
        UploadNotificationConfig config = new UploadNotificationConfig();
        // All four statuses get the same icon, auto-cancel and an empty, non-null message.
        for (UploadNotificationStatusConfig status : new UploadNotificationStatusConfig[]{
                config.progress, config.completed, config.error, config.cancelled}) {
            status.autoCancel = true;
            status.icon = R.drawable.notification_icon;
            status.message = "";
        }
        taskParameters.notificationConfig = config;
        Intent req = new Intent(BaseApplication.get(), UploadService.class);
        req.putExtra("taskParameters", taskParameters);
        req.putExtra("taskClass", BackupUploadTask.class.getName());
        // init reads this extra back into filePath.
        req.putExtra("bakf.path", path);
        req.setAction("upload");
        AppUtils.startService(req);
    }

    @Override
    public final void init(UploadService service, Intent intent) throws IOException {
        super.init(service, intent);
        filePath = intent.getStringExtra("bakf.path");
    }

    @Override
    public final boolean isOnline() {
        return BackupController.INSTANCE.shouldBackUpInMobileData();
    }

    @Override
    public final Boolean shouldShowPremiumHint() {
        return LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium();
    }

    @Override
    public final void cancel() {
        // The completion notification is shown only when BackupManager holds no error.
        if (BackupManager.getError() != null)
            return;
        // Tapping the notification opens the file browser at the cloud root.
        Intent intent = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
        intent.setComponent(AppUtils.getFileBrowserComponent());
        intent.setData(CloudUris.getRootUri());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                BaseApplication.get(), "backup");
        Notification notification = builder
                .setLargeIcon(AppUtils.getBitmap(UploadTask.resources.getProgressIcon()))
                .setContentTitle(BaseApplication.getStringById(R.string.backup_complete_title))
                .setContentIntent(PendingIntents.getActivityPendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.notification_icon)
                .setGroup("backup")
                .setOngoing(false).build();
        // This assignment replaces the builder's flags with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The fixed id makes each new completion notification replace the previous one.
        notificationManager.notify(55555, notification);
    }

    @Override
    public final void performUpload() throws Exception {
        try {
            // The magic path skips the database. Its faeOutOfStorage ApiException is the cause, so
            // BackupErrors maps it to a storage error, unless the device looks offline.
            if ("simulateNotEnoughStorageOfferUpgrade".equals(filePath)) {
                ApiException cause = new ApiException(ApiErrorCode.faeOutOfStorage, filePath);
                throw new NotEnoughStorageException(cause);
            }
            BackupFileEntity entity = BackupStore.backupDao.get(filePath);
            // A record missing from the database ends the upload with IllegalStateException when
            // this Debug check returns true.
            if (Debug.assertNotWith(entity == null, filePath)) {
                throw new IllegalStateException();
            }
            uploadBackup(entity);

            // The error is cleared after every normal return, including when uploadBackup returns
            // early for a disabled directory.
            BackupManager.clearError();
            UploadNotificationConfig config = this.params.notificationConfig;
            // The completed message is used when it is set; otherwise the error message is used if
            // it is set.
            if (config != null) {
                UploadNotificationStatusConfig status = config.completed;
                if (status.message != null) {
                    notifyCompletion(status);
                } else {
                    status = config.error;
                    if (status.message != null) {
                        notifyCompletion(status);
                    }
                }
            }
            service.removeTask(this.params.taskId, true);
        } finally {
            // This runs on both success and failure, so the path never stays marked as pending.
            UploadService.pendingBackups.remove(filePath);
            DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        }
    }

    public final void uploadBackup(BackupFileEntity entry) throws Exception {
        BackupController controller = BackupController.INSTANCE;
        String dirPath = new File(entry.path).getParent();
        boolean dirEnabled;
        // The directory setting is read under the controller's lock.
        synchronized (controller) {
            dirEnabled = controller.config.isDirEnabled(dirPath);
        }
        // A file whose directory is no longer enabled is neither uploaded nor marked unchanged.
        if (!dirEnabled)
            return;

        // Only NoInternet aborts the upload here. The resulting NoInternetException maps to
        // BackupError.NoNetwork.
        BackupStopReason reason = BackupManager.getStopReason(true);
        if (reason == BackupStopReason.NoInternet) {
            throw new NoInternetException();
        }

        try {
            notifyCompletion(this.params.notificationConfig.progress);
            // NOTFOUND uploads a new file under parentFileId, and DIFFHASH uploads a new version
            // of fileId. Any other type, including null, throws and reaches the reset below.
            if (entry.uploadType == OfferBackupResponse.Type.NOTFOUND) {
                if (!Debug.assertNot(entry.parentFileId == null)) {
                    UriOps.accountApi.backupUploadNew(entry.path, entry.parentFileId.getKey(), entry.modifiedTime, entry.size);
                }
            } else if (entry.uploadType == OfferBackupResponse.Type.DIFFHASH) {
                if (!Debug.assertNot(entry.fileId == null)) {
                    UriOps.accountApi.backupUploadVersion(entry.path, entry.modifiedTime, entry.size, entry.fileId);
                }
            } else {
                Debug.assertNowWith(entry.path + " " + entry.uploadType);
                throw new IllegalStateException();
            }
            // This is reached only after the upload call returns without throwing.
            BackupStore.markUnchanged(entry);
        } catch (Exception e) {
            // Uses the same monitor as BackupStore's static synchronized methods, so this reset
            // cannot interleave with markUnchanged or refreshState.
            synchronized (BackupStore.class) {
                BackupDao backupDao = BackupStore.backupDao;
                BackupFileEntity newEntity = backupDao.get(entry.path);
                // reset the upload state only if the file did not change meanwhile
                if(newEntity != null && newEntity.size == entry.size
                        && newEntity.modifiedTime == entry.modifiedTime) {
                    entry.uploadType = null;
                    entry.fileId = null;
                    entry.parentFileId = null;
                    backupDao.insertFile(entry);

                    // The failed file counts toward total only for errors that shouldBumpDone
                    // accepts.
                    if(BackupStore.shouldBumpDone(e)) {
                        ThumbnailEntry state = BackupStore.state;
                        synchronized (state) {
                            state.total++;
                        }
                        BackupManager.counters = state.clone();
                    }
                }
            }

            // The exception is rethrown so that performUpload fails, its finally block runs, and
            // the service reports the error.
            throw e;
        }
    }

    @Override
    public final void notifyError(Exception e) {
        // lastError is set before the card update and the base notification, so both see the new
        // error.
        BackupManager.lastError = BackupErrors.toBackupError(e);
        DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        super.notifyError(e);
    }

    @Override
    public final ThumbnailEntry getProgress() {
        return BackupManager.counters;
    }

    @Override
    public final BackupError getBackupError(Exception e) {
        return BackupErrors.toBackupError(e);
    }
}
