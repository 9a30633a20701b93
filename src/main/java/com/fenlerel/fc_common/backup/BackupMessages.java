package com.fenlerel.fc_common.backup;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

/**
 * Messages shown about backed-up files, posted to the main thread.
 */
public final class BackupMessages {
    /**
     * The folder a backed-up file came from is no longer on the device.
     */
    public static final Runnable FOLDER_MISSING_TOAST = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(BaseApplication.get(), R.string.backup_folder_missing, Toast.LENGTH_SHORT).show();
        }
    };

    private BackupMessages() {
    }
}
