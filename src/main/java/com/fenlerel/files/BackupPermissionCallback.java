package com.fenlerel.files;

import app.core.BasePermissionCallback;
import com.fenlerel.fc_common.backup.BackupController;

/**
 * On grant, restarts the camera scan with true, but only when write permission had to be asked; a
 * denial does nothing.
 */
public final class BackupPermissionCallback extends BasePermissionCallback {
    public final boolean backup;

    @Override
    public final void onPermissionResult2(boolean isGranted) {
        if (!isGranted)
            return;

        if (backup)
            BackupController.INSTANCE.startCameraScan(true);
    }

    public BackupPermissionCallback(boolean backup) {
        this.backup = backup;
    }
}
