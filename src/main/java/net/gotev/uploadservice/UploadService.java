/*
 * Runs upload tasks inside a foreground service. An "upload" intent names an UploadTask subclass
 * in its "taskClass" extra. onStartCommand creates that class by reflection, initialises it from
 * the intent and submits it to a fixed-size thread pool, keyed by task id in the static
 * runningTasks map that tasks and service share. Tasks unregister through removeTask, and the
 * service stops itself once that map is empty. onCreate takes a wake lock and builds the executor;
 * onDestroy flags every task to stop, shuts the pool down and clears the shared maps.
 */
package net.gotev.uploadservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import app.analytics.NotificationHelper;
import app.util2.AppUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.FileEntry;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UploadService extends Service {
    /**
     * Half the available processors but never fewer than 2: 8 cores give 4 threads, and 2 cores
     * give 2.
     */
    public static final int poolSize = Math.max(2, Runtime.getRuntime().availableProcessors() / 2);
    public static int keepAliveSeconds = 5;
    /**
     * Keyed by the task id from UploadTaskParameters, and used by the service, by every task and
     * by the static stop helpers.
     */
    public static final ConcurrentHashMap<String, UploadTask> runningTasks = new ConcurrentHashMap<>();

    public static boolean running;

    public interface ResourceHolder {
        public static ResourceHolder resources = new ResourceHolder() {
        };
    }

    public static ResourceHolder defaults = ResourceHolder.resources;
    public static int retryDelayMillis = 1000;
    public static int backoffMultiplier = 2;
    public static int maxRetryDelayMillis = 100000;

    public PowerManager.WakeLock wakeLock;
    /**
     * The queue is unbounded and core and maximum sizes are both poolSize, so extra tasks wait
     * here instead of being rejected.
     */
    public final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    public ThreadPoolExecutor executor;

    public static final ConcurrentHashMap<String, Boolean> pendingBackups = new ConcurrentHashMap<>();

    /**
     * Only clears each task's running flag. No thread is interrupted; tasks see the flag at their
     * next loop check.
     */
    public static synchronized void stopAllTasks() {
        for (UploadTask task : UploadService.runningTasks.values()) {
            task.running = false;
        }
    }

    /**
     * Flags all tasks as stopped, then sends a "stop" intent so onStartCommand calls stopSelf.
     * Does nothing when no task is registered.
     */
    public static void stopUploads() {
        if (UploadService.runningTasks.isEmpty())
            return;
        stopAllTasks();

        Intent stop = new Intent(BaseApplication.get(), UploadService.class);
        stop.setAction("stop");
        AppUtils.startService(stop);
    }

    public synchronized void stopIfIdle() {
        if (runningTasks.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Returns true while other tasks remain after taskId is removed. Returns false once the map is
     * empty, and in that case also stops the service.
     */
    public synchronized boolean removeTask(final String taskId, boolean isStoppedExternal) {
        // the last remaining task is cancelled only when requested
        if (UploadService.runningTasks.size() == 1 &&
                UploadService.runningTasks.containsKey(taskId) && isStoppedExternal) {
            ((UploadTask) UploadService.runningTasks.get(taskId)).cancel();
        }

        UploadService.runningTasks.remove(taskId);

        if (runningTasks.isEmpty()) {
            stopIfIdle();
            return false;
        }

        return true;
    }

    static {
        NotificationHelper.createBackupChannel();
    }

    public UploadService() {
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        UploadService.running = true;
        DirUpdateManager.sendUpdate(FileEntry.backupCardUri);

        Notification notification = NotificationHelper.buildNotification(BaseApplication.get().getString(R.string.backup_notification_chanel_title), "backup");

        // Uses the same id, 1234, that notifyCompletion posts progress under, so progress updates
        // replace this foreground notification.
        AppUtils.startForeground(this, 1234, notification);

        PowerManager powerManager = (PowerManager) this.getSystemService("power");
        this.wakeLock = powerManager.newWakeLock(1, "fileman:UploadService");
        // Not reference counted, so the single release in onDestroy frees it however many times
        // acquire ran.
        this.wakeLock.setReferenceCounted(false);
        if (!this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }

        this.executor = new ThreadPoolExecutor(poolSize, poolSize, (long) keepAliveSeconds, TimeUnit.SECONDS, this.queue);
    }

    public void onDestroy() {
        UploadService.running = false;
        DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        ConcurrentHashMap pb = pendingBackups;
        pb.size();
        stopAllTasks();
        this.executor.shutdown();
        UploadTask.lastProgress = null;
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }

        UploadService.runningTasks.clear();
        pb.clear();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Debug.assertNot(intent == null)) {
            return START_NOT_STICKY;
        }
        // The stop action sent by stopUploads ends the service even while tasks are registered;
        // their running flags were cleared beforehand.
        if ("stop".equals(intent.getAction())) {
            this.stopSelf();
            return START_NOT_STICKY;
        }
        Objects.requireNonNull(UploadService.defaults);
        if (!Debug.checkAssert("upload".equals(intent.getAction()))) {
            this.stopIfIdle();
            return 2;
        } else {
            UploadTask task = null;

            try {
                String className = intent.getStringExtra("taskClass");
                if (className != null) {
                    Class<UploadTask> baseClass = UploadTask.class;
                    // The class must be an UploadTask subclass with an accessible no-argument
                    // constructor. Otherwise the name or the exception is reported and task stays
                    // null.
                    Class<?> taskClass = Class.forName(className);
                    if (baseClass.isAssignableFrom(taskClass)) {
                        task = baseClass.cast(taskClass.newInstance());
                        task.init(this, intent);
                    } else {
                        Debug.reportError(className);
                    }
                }
            } catch (Exception e) {
                Debug.assertCause(e);
            }

            if (Debug.assertNot(task == null)) {
                this.stopIfIdle();
                return 2;
            } else {
                // Records each backup folder path once; the value true serves only as a marker.
                String backupFolder = intent.getStringExtra("bakf.path");
                if (Debug.checkAssert(backupFolder != null )) {
                    pendingBackups.putIfAbsent(backupFolder, true);
                }

                ConcurrentHashMap tasks = runningTasks;
                // A repeated submission for a registered id starts no new task; it sets wakeUp on
                // the existing one, which cuts its retry wait short.
                if (tasks.containsKey(task.params.taskId)) {
                    task = (UploadTask) tasks.get(task.params.taskId);
                    Debug.assertNow();
                    if (task != null) {
                        task.wakeUp = true;
                    }

                    this.stopIfIdle();
                    return 2;
                } else {
                    tasks.put(task.params.taskId, task);
                    this.executor.execute(task);
                    return 2;
                }
            }
        }

    }
}
