package com.facebook.appevents;

import com.fenlerel.android.BaseApplication;
import android.widget.Toast;

import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.fc_common.backup.BackupSettings;

public final class MaintenanceTask implements Runnable {
    public static final MaintenanceTask userDataCleanupTask = new MaintenanceTask(0);
    public static final MaintenanceTask cameraDirCheckTask = new MaintenanceTask(1);
    public static final MaintenanceTask vaultFormatWarningTask = new MaintenanceTask(2);

    public MaintenanceTask(final int mode) {
        this.mode = mode;
    }

    public final int mode;

    @Override
    public void run() {
        switch (mode) {
            case 0: //userDataCleanupTask
                UserDataStore.c();
                break;
            case 1: { //cameraDirCheckTask
                BackupSettings settings = BackupSettings.INSTANCE;
                boolean cameraDirFoundOnce;
                // The flag is read under the settings lock. The scan decision itself runs outside
                // the lock.
                synchronized (settings) {
                    cameraDirFoundOnce = settings.state.cameraDirFoundOnce;
                }
                // A scan starts only when no camera folder was ever found and nothing is
                // configured. Otherwise the check service starts.
                if (!cameraDirFoundOnce && settings.isConfigEmpty()) {
                    settings.startScan(false);
                } else {
                    BackupManager.startCheckService();
                }
                break;
            }
            // Any mode other than 0 or 1 shows this toast. Toast needs a thread with a Looper,
            // such as the main thread.
            default: //vaultFormatWarningTask
                Toast.makeText(BaseApplication.get(), "Incompatible vault format", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
