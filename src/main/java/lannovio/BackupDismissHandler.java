/*
 * Reacts to a boolean result: when it is true, it starts the backup camera scan and then refreshes
 * observers of the backup root.
 */
package lannovio;

import backup.BackupObserver;

import app.market.ResultCallback;

import com.fenlerel.fc_common.backup.BackupStore;
import filesource.FileEntry;

public final class BackupDismissHandler implements ResultCallback {
    @Override
    public final void onResultValue(boolean enabled) {
        // A false result does nothing, so nothing is scanned or refreshed.
        if (enabled) {
            BackupStore.INSTANCE.startCameraScan(true);
            BackupObserver.refresh(FileEntry.BACKUP_ROOT);
        }
    }
}
