/*
 * Three actions chosen by the code in b. Instance d calls AppEventsLoggerImpl.Companion.a and e
 * calls ModelManager.b. Instance g, or any code above 1, refreshes the backup state and then
 * signals a change to the backup directory listing.
 */
package com.facebook.appevents;

import com.facebook.appevents.ml.ModelManager;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.fc_common.backup.BackupSettings;
import com.fenlerel.office.filesList.ListEntry;
import com.fenlerel.updatemanager.DirUpdateManager;

public final class e_2 implements Runnable {

    public static final e_2 d = new e_2(0);

    public static final e_2 e = new e_2(1);

    public static final e_2 g = new e_2(2);

    /**
     * Every code other than 0 and 1 takes the default branch.
     */
    public final int b;

    public e_2(int i) {
        this.b = i;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                AppEventsLoggerImpl.Companion.a();
                break;
            case 1:
                ModelManager.b();
                break;
            default:
                // reading the field makes sure its class is loaded
                final BackupSettings backupSettings = BackupSettings.INSTANCE;
                BackupManager.refresh();
                // The change notice for ListEntry.BACKUP_DIR comes after the refresh, so anything
                // it triggers runs after BackupManager.refresh has returned.
                DirUpdateManager.notifyChange(ListEntry.BACKUP_DIR);
                break;
        }
    }
}
