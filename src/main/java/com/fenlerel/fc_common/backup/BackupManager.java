/*
 * Static helpers that decide whether backup may run, and that drive it. getStopReason checks login
 * and the on/off setting, and optionally the network, mobile-data and roaming preferences.
 * startBackup launches a BackupUploader task when login and the setting allow it, and
 * startUpdateCheck starts BackupCheckService unless it is already running. resetBackup wipes the
 * config, the backup tables and the counters; lastError and counters hold the status that getError
 * and toString report.
 */
package com.fenlerel.fc_common.backup;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.concurrent.VoidTask;
import app.network.NetworkUtils;
import app.util2.AppUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkChangedReceiver;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.BackupConfig;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.BackupStopReason;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.FileEntry;

import net.gotev.uploadservice.UploadService;

public final class BackupManager {
    /**
     * Cleared by clearError and read by getError; volatile so readers on other threads see the
     * latest value.
     */
    public static volatile @Nullable BackupError lastError;
    /**
     * Progress numbers, replaced by a fresh instance on reset; getError compares their index and
     * total.
     */
    public static @NonNull ThumbnailEntry counters = new ThumbnailEntry();

    /**
     * Config is replaced under the controller lock first. Then the enumeration timestamp is reset
     * and uploads are stopped, and the tables are cleared and state refreshed together under the
     * BackupStore class lock. Room's clearAllTables may not run on the main thread.
     */
    @WorkerThread
    public static void resetBackup() {
        BackupController backupController = BackupController.INSTANCE;
        synchronized (backupController) {
            backupController.config = new BackupConfig();
            backupController.config.saveDeviceInfo();
        }

        UriOps.accountApi.resetEnumBackupsTimestamp();
        UploadService.stopUploads();
        synchronized (BackupStore.class) {
            BackupStore.database.clearAllTables();
            BackupStore.refreshState();
        }
        BackupManager.clearError();
        counters = new ThumbnailEntry();
    }

    public static void clearError() {
        lastError = null;
        DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
    }

    public static @Nullable BackupError getError() {
        // Reports NoNetwork when any stop reason applies and index exceeds total, e.g. index 5 and
        // total 3; otherwise returns lastError, which may be null.
        if (getStopReason(true) != null && counters.index - counters.total > 0)
            return BackupError.NoNetwork;
        return lastError;
    }

    /**
     * BackupOff covers both being logged out and having backup switched off; without
     * includeConnectivity, these are the only reasons checked.
     */
    public static @Nullable BackupStopReason getStopReason(boolean includeConnectivity) {
        BackupStopReason noLogin = BackupStopReason.BackupOff;
        BackupStopReason noConn = BackupStopReason.NoInternet;
        if (!BaseApplication.getLoginInstance().isLoggedIn())
            return noLogin;
        if (!BackupController.INSTANCE.isBackUpOn())
            return noLogin;

        if (!includeConnectivity)
            return null;
        if (!NetworkUtils.isNetworkOnline())
            return noConn;
        // A network reported as available ends the check with no reason. Otherwise the mobile-data
        // and roaming preferences are checked, and each gives NoInternet when the receiver reports
        // that kind of connection and the user has not allowed it.
        if (NetworkUtils.isNetworkAvailable())
            return null;

        boolean mobile = BackupController.INSTANCE.shouldBackUpInMobileData();
        if (!mobile) {
            NetworkChangedReceiver receiver = NetworkStateController.receiver;
            // With no receiver registered, the cellular and roaming checks are skipped rather than
            // treated as failures.
            if (receiver != null && receiver.isCellularInternet())
                return noConn;
        }
        BackupController backupController = BackupController.INSTANCE;
        boolean roam;
        synchronized (backupController) {
            roam = backupController.config.shouldBackUpInRoaming;
        }
        if (!roam) {
            NetworkChangedReceiver receiver = NetworkStateController.receiver;
            if (receiver != null && receiver.isNoInternetRoaming())
                return noConn;
        }
        return null;
    }

    public static void startBackup(boolean resetFirst) {
        // Only login and the on/off setting are checked here, not connectivity.
        if (getStopReason(false) != null)
            return;
        BackupUploader runnable = new BackupUploader(resetFirst);
        // The uploader runs on a background task of its own: Room queries are not allowed on the
        // main thread, and a caller may hold the controller's lock, which the update check that
        // the uploader ends with takes after the check service's lock.
        new VoidTask(runnable).start();
    }

    public static void startUpdateCheck() {
        // The check and the start happen under the BackupCheckService class lock, and running is
        // set before the service starts, so a second call in between returns early.
        synchronized (BackupCheckService.class) {
            if (BackupCheckService.running.get())
                return;
            if (BackupManager.getStopReason(false) != null)
                return;
            //noinspection ConstantConditions
            if (!BackupCheckService.started) {
                // The network listener is registered only on the first start.
                NetworkStateController.addCallback(NetworkChangeListener.INSTANCE);
                BackupCheckService.started = true;
            }
            BackupCheckService.running.set(true);
            DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
            Intent intent = new Intent(BaseApplication.get(), BackupCheckService.class);
            // In verbose mode, with the app at least STARTED, the service is started directly with
            // action "silent"; any failure is reported with the lifecycle state instead of being
            // thrown.
            if (BackupCheckService.verbose && ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                intent.setAction("silent");
                try {
                    BaseApplication.get().startService(intent);
                } catch (Throwable t) {
                    Debug.reportAssertCauseWith(t, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
                }
            } else
                AppUtils.startService(intent);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + "{error : " + getError() + " isUploadingBackupFiles : " + UploadService.running
                + " isCheckingForUpdates : " + isCheckingForUpdates() + " counters : " + counters + "}";
    }

    public static boolean isCheckingForUpdates() {
        return BackupCheckService.running.get();
    }
}
