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

/**
 * Starts one upload service request for every row in the backup table. It must run off the main
 * thread because it reads the database.
 */
public final class BackupUploader implements Runnable {
    public final boolean resetFirst;

    public BackupUploader(boolean resetFirst) {
        this.resetFirst = resetFirst;
    }

    @Override
    public void run() {
        // Clearing must come before the pending entries are taken, so an upload that fails now can
        // set a new error.
        if (resetFirst)
            BackupManager.clearError();
        BackupManager2.takePendingEntries();
        for (BackupFileEntity entity : BackupManager2.dao.getAll()) {
            String path = entity.path;
            UploadTaskParameters taskParameters = new UploadTaskParameters();
            // Each task gets a fresh random id, so two runs never share an id.
            taskParameters.b = UUID.randomUUID().toString();

            UploadNotificationConfig config = new UploadNotificationConfig();
            UploadNotificationStatusConfig progress = config.b;
            progress.p = true;
            UploadNotificationStatusConfig completed = config.d;
            completed.p = true;
            UploadNotificationStatusConfig error = config.e;
            error.p = true;
            UploadNotificationStatusConfig cancelled = config.g;
            cancelled.p = true;
            progress.e = R.drawable.notification_icon;
            completed.e = R.drawable.notification_icon;
            error.e = R.drawable.notification_icon;
            cancelled.e = R.drawable.notification_icon;
            progress.d = "";
            completed.d = "";
            error.d = "";
            cancelled.d = "";
            taskParameters.g = config;

            // If the path is already present in V, this file was already handed to the service, so
            // no second request is sent for it.
            if (UploadService.V.putIfAbsent(path, Boolean.TRUE) != null)
                continue;

            Intent intent = new Intent(BaseApplication.get(), UploadService.class);
            intent.putExtra("taskParameters", taskParameters);
            intent.putExtra("taskClass", BackupUploadTask.class.getName());
            intent.putExtra("bakf.path", path);
            intent.setAction("upload");
            AppUtils.startService(intent);
        }
        // Runs even when the table is empty, so the update check still starts.
        BackupManager.startUpdateCheck();
    }
}
