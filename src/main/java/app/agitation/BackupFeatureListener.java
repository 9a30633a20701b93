/*
 * Singleton permission callback: on a grant it starts a camera scan through BackupController and
 * sends a directory update for the backup card URI, and a denial does nothing.
 */
package app.agitation;

import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.FileEntry;
import app.core.PermissionCallback;

public final class BackupFeatureListener implements PermissionCallback {

    public static final BackupFeatureListener instance;

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            BackupController.INSTANCE.startCameraScan(true);
            DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        }
    }

    @Override
    public void onRequestResult(boolean granted, boolean ignored) {
        // The second flag is ignored, so both callbacks share the same grant handling.
        this.onPermissionResult(granted);
    }

    static {
        BackupFeatureListener listener = new BackupFeatureListener();
        instance = listener;
    }

}
