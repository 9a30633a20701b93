package com.fenlerel.files;

import app.core.BasePermissionCallback;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

/**
 * On grant, restarts the camera scan with true, but only when write permission had to be asked.
 * When it comes from the MD backup settings (settingsFragment set), a grant also opens the backup
 * folders screen and a denial shows a short toast; otherwise a denial does nothing.
 */
public final class BackupPermissionCallback extends BasePermissionCallback {
    public final boolean backup;
    public final MdBackupSettingsFragment settingsFragment;

    @Override
    public final void handlePermissionResult(boolean isGranted) {
        if (!isGranted) {
            if (settingsFragment != null)
                BaseApplication.showShortToast(R.string.permission_not_granted_msg_short);
            return;
        }

        if (backup)
            BackupController.INSTANCE.startCameraScan(true);

        if (settingsFragment != null)
            settingsFragment.host.navigateTo(FileEntry.backupFoldersUri, null, null);
    }

    public BackupPermissionCallback(boolean backup) {
        this(backup, null);
    }

    public BackupPermissionCallback(boolean backupEnabled, MdBackupSettingsFragment settingsFragment) {
        this.backup = backupEnabled;
        this.settingsFragment = settingsFragment;
    }
}
