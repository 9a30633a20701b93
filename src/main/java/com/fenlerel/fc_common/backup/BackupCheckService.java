/*
 * Runs one backup check as an Android service: it keeps the CPU awake, scans the pending folders
 * and uploads on a background task, then stops itself and signals the backup card to refresh. A
 * "silent" start shows the foreground notification only once the app process goes to the
 * background, while any other start shows it at once. With backup off, the service stops right
 * after start without scanning.
 */
package com.fenlerel.fc_common.backup;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateManager;
import app.concurrent.VoidTask;
import filesource.FileEntry;
import app.connect.login.FeatureFlags;
import app.analytics.NotificationHelper;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BackupCheckService extends Service implements DefaultLifecycleObserver {
    public static boolean started;
    public static final boolean verbose = !FeatureFlags.isEnabled("noisy");
    public static final AtomicBoolean running = new AtomicBoolean();
    public PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Not reference counted, so the single release after the task frees the lock however many
        // starts acquired it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fileman:BackupCheckService");
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public void onDestroy() {
        running.set(false);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A silent start watches the process lifecycle so that onStop below can show the
        // notification once the app leaves the foreground.
        if ("silent".equals(intent.getAction())) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } else {
            showNotification();
        }

        if (!BackupController.INSTANCE.isBackUpOn()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The lock is acquired only if not already held, so overlapping starts share one lock.
        if (!wakeLock.isHeld())
            wakeLock.acquire();

        new VoidTask() {
            @Override
            public void doInBackground() {
                BackupCheckLogic logic = new BackupCheckLogic();
                try {
                    // Pending folders are taken from the store, and the scan runs over them before
                    // any upload.
                    logic.folders = (ArrayList) BackupStore.takePendingEntries();
                    logic.scanFiles();

                    // When a stop reason existed at construction nothing was queued, so only the
                    // stored state is refreshed.
                    if (logic.isUploading)
                        BackupStore.refreshState();
                    else
                        logic.uploadItems();

                } catch (BackupCheckLogic.StopCheckNow e) {
                } catch (ApiException e) {
                }
            }

            @Override
            public void onPostExecute() {
                // Runs after the background work whatever its outcome, releasing the lock,
                // stopping the service and asking the backup card to redraw.
                if (wakeLock.isHeld())
                    wakeLock.release();

                stopSelf();
                DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
            }
        }.execute();

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        showNotification();
    }

    /**
     * Shows an ongoing, high-priority notification with an indeterminate progress bar and promotes
     * the service to the foreground under a fixed id.
     */
    public final void showNotification() {
        NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
        NotificationHelper.applyBaseStyle(builder, R.drawable.ic_soldatra_white);
        AppUtils.startForeground(this, 4243, builder
                .setContentTitle(BaseApplication.get().getString(R.string.backup_check_for_updates_message))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build());
    }
}
