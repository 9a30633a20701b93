/*
 * Runnable that hands each pending backup file to the upload service as its own request, then
 * starts an update check. BackupManager.startBackup runs it on a background task.
 * takePendingEntries runs before the pending files are read from the DAO.
 */
package com.fenlerel.fc_common.backup;

import android.content.Intent;

import app.util2.AppUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import java.util.UUID;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

public final class BackupUploader implements Runnable {
    public final boolean resetFirst;

    public BackupUploader(boolean resetFirst) {
        this.resetFirst = resetFirst;
    }

    @Override
    public void run() {
        // With resetFirst, the last error is cleared first and the card is refreshed without it.
        if (resetFirst)
            BackupManager.clearError();
        BackupStore.takePendingEntries();
        for (BackupFileEntity entity : BackupStore.backupDao.getPendingFiles()) {
            String path = entity.path;
            UploadTaskParameters taskParameters = new UploadTaskParameters();
            // A random UUID gives each upload its own task id.
            taskParameters.taskId = UUID.randomUUID().toString();

            // All four notification states auto-cancel, use the same icon and show an empty
            // message.
            UploadNotificationConfig config = new UploadNotificationConfig();
            UploadNotificationStatusConfig progress = config.progress;
            progress.autoCancel = true;
            UploadNotificationStatusConfig completed = config.completed;
            completed.autoCancel = true;
            UploadNotificationStatusConfig error = config.error;
            error.autoCancel = true;
            UploadNotificationStatusConfig cancelled = config.cancelled;
            cancelled.autoCancel = true;
            progress.icon = R.drawable.notification_icon;
            completed.icon = R.drawable.notification_icon;
            error.icon = R.drawable.notification_icon;
            cancelled.icon = R.drawable.notification_icon;
            progress.message = "";
            completed.message = "";
            error.message = "";
            cancelled.message = "";
            taskParameters.notificationConfig = config;

            // If the path is already present in pendingBackups, this file was already handed to
            // the service, so no second request is sent for it.
            if (UploadService.pendingBackups.putIfAbsent(path, Boolean.TRUE) != null)
                continue;

            // The extras tell the service which task class to run; the file's path travels as
            // "bakf.path" alongside the parameters.
            Intent intent = new Intent(BaseApplication.get(), UploadService.class);
            intent.putExtra("taskParameters", taskParameters);
            intent.putExtra("taskClass", BackupUploadTask.class.getName());
            intent.putExtra("bakf.path", path);
            intent.setAction("upload");
            AppUtils.startService(intent);
        }
        // The update check runs after the loop, even when no file was pending.
        BackupManager.startUpdateCheck();
    }
}
