/*
 * Hosts background tasks keyed by id, each wrapped in a TaskHandle, and shows their progress as
 * notifications, one of which holds the service's foreground slot. Start intents carry a taskId
 * extra and a cancel, remove or attach action. Binder listeners get start, progress and close
 * events for the ids they follow. removeTask either hands the foreground slot to another task's
 * notification or stops the service. Activities attach through resumeTask and detach through
 * detachActivity, which wakes threads waiting on the handle.
 */
package app.privovia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.modaltaskservice.TaskServiceBinder;
import com.fenlerel.soldatra.R;

import app.analytics.NotificationHelper;
import app.core.BroadcastService;
import app.util2.AppUtils;
import app.util2.DimensionUtils;

import java.util.Map;
import java.util.Set;

/**
 * Runs tasks in the background, attaches/detaches activities to them and shows their progress in notifications
 */
public abstract class PrivoViaService extends BroadcastService {
    /**
     * running tasks by id
     */
    public SparseArray<Object> tasks;

    /**
     * Returned from onBind. Its listener subscriptions and its last progress per task are read and
     * updated here.
     */
    public final TaskServiceBinder taskBinder = new TaskServiceBinder(this);
    public NotificationManager notificationManager;
    /**
     * Latest start id, passed to stopSelf so that a newer start request keeps the service running.
     */
    public int startId;

    public TaskFinishListener progressListener;
    public static final int DEFAULT_TASK_ID = 0;

    /**
     * Task whose notification was last made the foreground one, or null when no task holds the
     * foreground slot.
     */
    public Integer notificationTaskId = null;

    public abstract int getNotificationId(int taskId);

    public abstract void configureNotification();

    public abstract void onTaskResumed();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        tasks = new SparseArray<>();
    }

    @Override
    public IBinder onBind(@NonNull Intent intent) {
        super.onBind(intent);
        return taskBinder;
    }

    /**
     * Copies the flag into both progressEnabled and ready under the handle's lock. Unknown ids are
     * ignored.
     */
    public void setTaskSuspended(int taskId, boolean enabled) {
        TaskHandle handle = (TaskHandle) tasks.get(taskId);
        if (handle != null) {
            synchronized (handle) {
                handle.progressEnabled = enabled;
                handle.setReady(enabled);
            }
        }
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.startId = startId;

        if(intent != null){
            // A missing extra gives -1, and h is null when no task has that id.
            final int taskId = intent.getIntExtra("taskId", -1);
            TaskHandle h = (TaskHandle) tasks.get(taskId);
            final String action = intent.getAction();
            // Without a live handle, removeTask still clears the id's progress entry, sends the
            // close events and cancels the notification.
            if ("cancel".equals(action)) {
                if (h != null) {
                    h.cancelTask();
                }else{
                    removeTask(taskId);
                }
            } else if ("remove".equals(action)) {
                if (h != null) {
                    h.cancelTask();
                }
                removeTask(taskId);
            } else {
                // Any other action, null included, attaches a known task and tells each listener
                // following this id that it started.
                if (h != null) {
                    // attach
                    h.attachTask();

                    for (Map.Entry<TaskServiceBinder.TaskProgressListener, Set<Integer>> e : taskBinder.listenersByTask.entrySet()) {
                        if (e.getValue().contains(taskId)) {
                            e.getKey().onTaskStarted(taskId);
                        }
                    }
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.reportAssertNot(tasks.size() != 0);

        // Each handle loses its activity and is woken with notifyAll before being marked not
        // ready.
        for (int i = 0; i < tasks.size(); i++) {
            TaskHandle handle = (TaskHandle) tasks.valueAt(i);
            synchronized (handle) {
                handle.activity = null;
                handle.notifyAll();
            }
            ((TaskHandle) tasks.valueAt(i)).setReady(false);
        }
    }

    public void detachTask(int taskId, Activity a) {
        detachActivity((TaskHandle) tasks.get(taskId), a);
    }

    /**
     * Makes the given task the only ready one, attaches the activity and wakes waiters, then calls
     * the callback's update. An unknown id changes nothing.
     */
    public void resumeTask(int taskId, Activity activity) {
        TaskHandle t = (TaskHandle) tasks.get(taskId);
        if(t == null){
            return;
        }
        //suspend all, then resume current
        for (int i = 0; i < tasks.size(); i++) {
            ((TaskHandle) tasks.valueAt(i)).setReady(false);
        }
        t.setReady(true);

        synchronized (t) {
            t.activity = activity;
            t.notifyAll();
        }
        t.cancelSignal.update();
    }

    public void detachActivity(TaskHandle h, Activity activity) {
        if (h != null) {
            synchronized (h) {
                // The reference check stops a late detach from an older activity from clearing a
                // newer attached one.
                if (h.activity == activity) {
                    h.activity = null;
                    h.ready = false;
                    h.notifyAll();
                }
            }
        }
    }

    public void cancelTask(int taskId) {
        BaseTaskHandle t = (BaseTaskHandle) tasks.get(taskId);
        if (t != null) {
            t.cancelTask();
        }
    }

    /**
     * Example: tasks 3 and 5 both have notifications and 3 is removed. Task 5 is promoted with
     * startForegroundCompat and notificationTaskId becomes 5, then task 3's notification is
     * cancelled. If no other notification remains, the service leaves the foreground and stops.
     */
    public void removeTask(int taskId) {
        // remove the task and its notification (if any)
        tasks.remove(taskId);

        //send the completion events to the listeners
        TaskServiceBinder binder = taskBinder;
        binder.progressByTask.remove(Integer.valueOf(taskId));

        for (Map.Entry<TaskServiceBinder.TaskProgressListener, Set<Integer>> e : binder.listenersByTask.entrySet()) {
            if (e.getValue().contains(taskId)) {
                e.getKey().onTaskClosed();
            }
        }

        // switch to another notification or shutdown service fully
        boolean hasForeground = false;
        // Only remaining tasks with a built notification count. A task that never reached
        // showDialog cannot keep the service in the foreground.
        for (int i = 0; i < tasks.size(); i++) {
            if (((TaskHandle) tasks.valueAt(i)).notification != null) {
                hasForeground = true;
                break;
            }
        }
        if (hasForeground) {
            for (int i = 0; i < tasks.size(); i++) {
                TaskHandle h = (TaskHandle) tasks.valueAt(i);
                if (h.notification != null) {
                    // The replacement is promoted before the removed task's notification is
                    // cancelled below.
                    AppUtils.startForegroundCompat(this, getNotificationId(h.taskId), h.notification);
                    notificationTaskId = h.taskId;
                    break;
                }
            }
        }

        //clear the task's notification
        final int notificationId = getNotificationId(taskId);
        notificationManager.cancel(notificationId);
        NotificationHelper.cancelProgressNotification();

        //stop the service if no queued tasks left
        if (!hasForeground) {
            notificationTaskId = null;
            stopForeground(true);
            stopSelf(startId);
        }
    }

    /**
     * Per-task state kept in tasks: the id, the current notification builder and the last built
     * notification. As an inner class, it reads and writes the service's listener, binder,
     * notification manager and notificationTaskId.
     */
    public final class TaskHandle extends BaseTaskHandle {
        public final int taskId;

        //notifications
        public NotificationCompat.Builder builder;
        public Notification notification;

        public TaskHandle(int taskId, PrivoViaService host,
                   PrivoViaCallback cancelSignal, Object gain) {
            super(host, cancelSignal, gain);
            this.taskId = taskId;
        }

        @Override
        public void showNotification(ActivityAttachable taskHost, @Nullable CharSequence title,
                @Nullable CharSequence text, @Nullable Runnable onDismiss) {
            TaskFinishListener listener = progressListener;
            if (listener != null) {
                listener.onTaskStarted();
            }
            super.showNotification(taskHost, title, text, onDismiss);
        }

        @Override
        public void updateMessage(CharSequence s) {
            showDialog(null, s, false);
        }

        /**
         * Each call replaces builder with the result of the callback's createNotification. The
         * first notification shown while notificationTaskId is null starts the foreground service,
         * and later ones are posted through the notification manager.
         */
        @Override
        public void showDialog(CharSequence title, CharSequence message, boolean blocking) {
            //always make sure we have the status text
            if (message == null) {
                // A null message shows nothing and leaves the current notification as it was.
                return;
            }

            // from Oreo on, the notification is always shown
            if (!cancelSignal.isNotificationEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }

            builder = cancelSignal.createNotification(PrivoViaService.this.getClass(), message);

            final int icon;
            // Blocking prompts use the system warning icon and the callback's ticker. Normal
            // status runs the configureNotification hook and uses the app icon.
            if (blocking) {
                icon = android.R.drawable.stat_sys_warning;
                builder.setTicker(cancelSignal.getTicker());
            } else {
                configureNotification();
                icon = R.drawable.notification_icon;
            }
            if (title != null) {
                builder.setContentTitle(title);
            }
            NotificationHelper.applyBaseStyle(builder, icon);

            onTaskResumed();
            builder.setLargeIcon(AppUtils.loadScaledBitmap(R.drawable.ic_logo96dp, DimensionUtils.dpToPx(48.0F), DimensionUtils.dpToPx(48.0F)));

            //show it using notification manager directly or via foreground service?
            notification = builder.build();
            if (notificationTaskId != null) {
                notificationManager.notify(getNotificationId(taskId), notification);
            } else {
                AppUtils.startForegroundCompat(PrivoViaService.this, getNotificationId(taskId), notification);
                notificationTaskId = taskId;
            }
        }

        /**
         * Listeners get every update; the notification changes only when isRetryable is true and
         * showDialog has run so builder is set.
         */
        public void updateProgress(TaskStatus progress) {
            TaskServiceBinder binder = taskBinder;
            binder.progressByTask.put(taskId, progress);

            for (Map.Entry<TaskServiceBinder.TaskProgressListener, Set<Integer>> e : binder.listenersByTask.entrySet()) {
                if (e.getValue().contains(taskId)) {
                    e.getKey().onTaskProgress(taskId, progress);
                }
            }

            //update notification
            if (cancelSignal.isRetryable() && builder != null) {
                // endTime is the maximum and startTime the current value, and the (int) casts keep
                // only the low 32 bits of each long. Example: startTime 250 with endTime 1000
                // shows a bar at one quarter.
                builder.setProgress((int) progress.endTime, (int) progress.startTime, false);
                notification = builder.build();
                notificationManager.notify(getNotificationId(taskId), notification);
            }
        }

        @Override
        public void onFinished() {
            // Finishing runs the same cleanup as a remove action: listeners are closed and the
            // foreground is switched or stopped.
            removeTask(taskId);
        }
    }
}
