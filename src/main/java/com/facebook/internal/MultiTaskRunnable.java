/*
 * Runs one of four jobs chosen by taskType, with a shared instance per type. Type 0 calls
 * NativeProtocol.a, and type 1 records a result and then updates the stored account. Type 2 builds
 * upload parameters and starts UploadService for a fixed path key. Any other value checks backup
 * state. Only the type-2 job keeps state between runs, through the map UploadService.V.
 */
package com.facebook.internal;

import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.auth.AuthenticatorUtilsKt;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.fc_common.backup.BackupUploadTask;
import com.fenlerel.soldatra.R;

import java.util.UUID;

import account.AccountState;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

import kotlin.Unit;
import app.util2.AppUtils;

// Runs one of several small background tasks, selected by task type
public final class MultiTaskRunnable implements Runnable
{
    public static final MultiTaskRunnable nativeProtocolTask = new MultiTaskRunnable(0);
    public static final MultiTaskRunnable authSetupTask = new MultiTaskRunnable(1);
    public static final MultiTaskRunnable uploadNotificationTask = new MultiTaskRunnable(2);
    public static final MultiTaskRunnable cameraBackupTask = new MultiTaskRunnable(3);

    public final int taskType;

    public MultiTaskRunnable(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public void run() {
        switch (this.taskType) {
            case 0:
                NativeProtocol.a();
                return;
            case 1:
                // The result is set to Unit.INSTANCE before updateAccount runs, so it already
                // holds that value when the account update starts.
                AccountState.result = Unit.INSTANCE;
                AuthenticatorUtilsKt.updateAccount(AccountState.account);
                return;
            case 2: {
                UploadTaskParameters parameters = new UploadTaskParameters();
                // A fresh random UUID is stored on every run, even when the check below starts no
                // upload.
                parameters.b = UUID.randomUUID().toString();
                UploadNotificationConfig config = new UploadNotificationConfig();
                // The four configs read from fields b, d, e and g all get the same settings: p set
                // to true, e set to the notification_icon drawable, and d set to an empty string.
                UploadNotificationStatusConfig progressConfig = config.b;
                progressConfig.p = true;
                UploadNotificationStatusConfig completedConfig = config.d;
                completedConfig.p = true;
                UploadNotificationStatusConfig errorConfig = config.e;
                errorConfig.p = true;
                UploadNotificationStatusConfig cancelledConfig = config.g;
                cancelledConfig.p = true;
                progressConfig.e = R.drawable.notification_icon;
                completedConfig.e = R.drawable.notification_icon;
                errorConfig.e = R.drawable.notification_icon;
                cancelledConfig.e = R.drawable.notification_icon;
                progressConfig.d = "";
                completedConfig.d = "";
                errorConfig.d = "";
                cancelledConfig.d = "";
                parameters.g = config;
                // Start the upload only if no task with this path is registered yet
                if (UploadService.V.putIfAbsent("simulateNotEnoughStorageOfferUpgrade", Boolean.TRUE) == null) {
                    Intent intent = new Intent(BaseApplication.get(), UploadService.class);
                    intent.putExtra("taskParameters", parameters);
                    intent.putExtra("taskClass", BackupUploadTask.class.getName());
                    // The same fixed string is the map key above and the bakf.path extra, so the
                    // two must stay equal for the duplicate check to match this upload.
                    intent.putExtra("bakf.path", "simulateNotEnoughStorageOfferUpgrade");
                    intent.setAction("upload");
                    AppUtils.startService(intent);
                }
                return;
            }
            default: {
                BackupManager manager = BackupManager.INSTANCE;
                boolean cameraDirFoundOnce;
                // The flag is read while holding the manager's lock, but isEnabled, update and
                // check run after the lock is released.
                synchronized (manager) {
                    cameraDirFoundOnce = manager.state.cameraDirFoundOnce;
                }
                // update(false) runs only when the camera directory was never found and backup is
                // enabled. If either fails, for example because the flag is already true,
                // BackupController.check runs instead.
                if (!cameraDirFoundOnce && manager.isEnabled()) {
                    manager.update(false);
                } else {
                    BackupController.check();
                }
                return;
            }
        }
    }
}
