/*
 * Supplies notification resource ids for a backup style. Each getter ignores its style argument,
 * and getNoValue always returns -1.
 */
package app.backup;

import com.fenlerel.soldatra.R;

public final class BackupNotificationResources {
    public static int getProgressIcon(BackupTask.BackupStyle style) {
        return R.drawable.ic_backup_progress;
    }

    public static int getNoValue(BackupTask.BackupStyle style) {
        return -1;
    }

    public static int getMessage(BackupTask.BackupStyle style) {
        return R.string.fc_backups_notification_message;
    }

    public static int getErrorIcon(BackupTask.BackupStyle style) {
        return R.drawable.ic_back_up_error;
    }
}
