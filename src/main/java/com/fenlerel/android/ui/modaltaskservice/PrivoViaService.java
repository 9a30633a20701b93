/*
 * Runs sync tasks inside a started and bound Android service, where each task is keyed by an int
 * id that is also its notification id and its key in binder.taskProgress. A task's first posted
 * notification promotes the service to the foreground under that id; later notifications from any
 * task are only posted through the NotificationManager. Progress snapshots go to the binder
 * listeners subscribed to that id. Activities attach and detach under each task's monitor with
 * notifyAll, waking threads that wait on task.activity. When a task is removed, foreground is
 * handed to another task that still has a notification, or else dropped and the service stopped.
 * onCreate must run first because it creates tasks and notificationManager.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.common.BaseLifecycleService;
import app.image.NotificationHelper;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import java.util.Map;
import java.util.Set;

import privovia.AppContext;
import privovia.LoginSyncCallback;
import privovia.LoginWatcher;
import privovia.PrivoViaBase;
import privovia.SyncTask;

import utils.DensityUtils;
import utils.ExecutorHolder;

public abstract class PrivoViaService extends BaseLifecycleService
    implements PrivoViaProgressActivity.ProgressUiListener
{
    public static final int DEFAULT_TASK_ID = 0;

    /**
     * Latest start id from onStartCommand, later passed to stopSelf(int), so the service stops
     * only if no newer start request has arrived since.
     */
    public int startId;

    /**
     * A task bound to one notification id. The same number is the key in tasks and in
     * binder.taskProgress.
     */
    public class PrivoVia extends PrivoViaBase
    {
        public final int taskId;
        public NotificationCompat.Builder notificationBuilder;
        public Notification notification;

        public PrivoVia(int taskId, PrivoViaService service,
                AppContext appContext, Object owner)
        {
            super(service, appContext, owner);
            this.taskId = taskId;
        }

        @Override
        public void start(LoginSyncCallback listener, @Nullable CharSequence progressMessage, @Nullable CharSequence completeMessage, @Nullable Runnable onComplete)
        {
            // Any progress dialog still shown through the listener is dismissed before the task
            // starts.
            if (taskListener != null)
            {
                taskListener.dismissProgressDialog();
            }
            super.start(listener, progressMessage, completeMessage, onComplete);
        }

        @Override
        public void showNotification(CharSequence title, CharSequence body, boolean isError)
        {
            // With a null body nothing is posted, and notification keeps whatever value it had
            // before.
            if (body == null)
                return;

            // show only when notifications are supported or notification channels are available
            if (!appContext.areNotificationsSupported() &&
                !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ) {

                return;
            }

            notificationBuilder =
                appContext.createNotificationBuilder(PrivoViaService.this.getClass(), body, false);

            int smallIcon = R.drawable.notification_icon;
            // Errors get a ticker and the system warning icon in place of the app icon.
            if (isError) {
                notificationBuilder.setTicker(appContext.getTickerText());
                smallIcon = android.R.drawable.stat_sys_warning;
            }

            if (title != null)
                notificationBuilder.setContentTitle(title);
            NotificationHelper.applySmallIcon(notificationBuilder, smallIcon);
            notificationBuilder.setLargeIcon(
                    ExecutorHolder.decodeBitmap(R.drawable.ic_logo96dp, DensityUtils.dpToPx(48.0F), DensityUtils.dpToPx(48.0F)));
            notification = notificationBuilder.build();

            // Only the first task to post while the service is not in the foreground calls
            // startForeground with its own id; every later post, from this or another task, just
            // updates its own id.
            if (foregroundTaskId != null)
            {
                notificationManager.notify(taskId, notification);
            }
            else
            {
                startForeground(taskId, notification);
                foregroundTaskId = taskId;
            }
        }

        @Override
        public void showMessage(CharSequence message, boolean isError)
        {
            showNotification(null, message, isError);
        }

        @Override
        public void finish()
        {
            removeTask(taskId);
        }

        /**
         * Stores the latest snapshot, tells only the listeners subscribed to this task id, then
         * updates the progress bar when canShowProgress is true and showNotification has set
         * notificationBuilder.
         */
        public void updateProgress(SyncTask syncTask)
        {
            // Replaces any earlier snapshot for this id, then notifies only listeners whose id set
            // contains it.
            binder.taskProgress.put(taskId, syncTask);
            for (Map.Entry<PrivoViaBinder.TaskListener, Set<Integer>> entry : binder.listenerTasks.entrySet())
                if (entry.getValue().contains(taskId))
                    entry.getKey().onTaskProgress((int)taskId, syncTask);

            // notificationBuilder stays null until showNotification has run; values are cast to
            // int, so maxProgress 200 and progress 50 draw a bar a quarter full.
            if (appContext.canShowProgress() && notificationBuilder != null)
            {
                notificationBuilder.setProgress((int) syncTask.maxProgress, (int) syncTask.progress, false);
                notification = notificationBuilder.build();
                notificationManager.notify(taskId, notification);
            }
        }
    }

    public final PrivoViaBinder binder = new PrivoViaBinder(this);
    public NotificationManager notificationManager;
    public SparseArray<Object> tasks;
    /**
     * Null means the service is not currently in the foreground.
     */
    public Integer foregroundTaskId = null;
    public LoginWatcher taskListener;

    public void attachActivity(int taskId, Activity activity)
    {
        // Unknown ids are ignored; otherwise every task is made inactive before only this one is
        // made active.
        PrivoViaBase task = (PrivoVia)tasks.get(taskId);
        if (task == null)
            return;

        for (int i = 0; i < tasks.size(); i++)
            ((PrivoVia)tasks.valueAt(i)).setActive(false);
        task.setActive(true);

        // Set and notifyAll under the task's monitor so threads waiting for an activity see the
        // new value.
        synchronized (task)
        {
            task.activity = activity;
            task.notifyAll();
        }

        task.appContext.onActivityAttached();
    }

    public void detachActivity(int taskId, Activity activity)
    {
        detach((PrivoVia)tasks.get(taskId), activity);
    }

    public final void detach(PrivoVia task, Activity activity)
    {
        if (task == null)
            return;
        synchronized (task)
        {
            // Clears only when the same activity is still attached, so a late detach from an older
            // activity cannot drop a newer one.
            if (task.activity == activity)
            {
                task.activity = null;
                task.activityAttached = false;
                task.notifyAll();
            }
        }
    }

    public void cancelTask(int taskId)
    {
        PrivoViaBase task = (PrivoViaBase)tasks.get(taskId);
        if (task != null)
            task.cancel();
    }

    public final void removeTask(int taskId)
    {
        // The task leaves tasks first, so the scans below see only the remaining ones.
        tasks.remove(taskId);
        binder.taskProgress.remove(taskId);
        for (Map.Entry<PrivoViaBinder.TaskListener, Set<Integer>> entry : binder.listenerTasks.entrySet())
            if (entry.getValue().contains(taskId))
                entry.getKey().onTaskFinished((int)taskId);

        // Finds whether any remaining task has built a notification; example: removing foreground
        // task 3 while task 5 has one calls startForeground(5, ...) and sets foregroundTaskId to
        // 5.
        boolean hasForeground = false;
        for (int i = 0; i < tasks.size(); i++)
        {
            PrivoVia task = (PrivoVia) tasks.valueAt(i);
            if (task.notification != null)
            {
                hasForeground = true;
                break;
            }
        }

        if (hasForeground)
        {
            for (int i = 0; i < tasks.size(); i++)
            {
                PrivoVia task = (PrivoVia) tasks.valueAt(i);
                if (task.notification != null)
                {
                    startForeground(task.taskId, task.notification);
                    foregroundTaskId = task.taskId;
                    break;
                }
            }
        }

        // The removed task's own notification is cancelled after foreground has been handed over.
        notificationManager.cancel((int) taskId);
        NotificationHelper.cancelNotification(2345);

        // With no notifying task left, the service leaves the foreground, removing its
        // notification, and asks to stop for the stored startId.
        if (!hasForeground)
        {
            foregroundTaskId = null;
            stopForeground(true);
            stopSelf(startId);
        }
    }

    public void setTaskPaused(int taskId, boolean paused)
    {
        PrivoViaBase task = (PrivoVia)tasks.get(taskId);

        if (task != null)
        {
            // Under the task's lock, paused and the active flag are both set to the given value;
            // an unknown id does nothing.
            synchronized (task)
            {
                task.paused = paused;
                task.setActive(paused);
            }
        }
    }

    @Override
    public IBinder onBind(@NonNull Intent intent)
    {
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        notificationManager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Created here, so calls into tasks before onCreate would hit null.
        tasks = new SparseArray<>();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Debug.wtf(tasks.size() != 0);

        // Clears each task's activity and wakes its waiters so no thread keeps waiting for an
        // activity after the service is gone.
        for (int i = 0; i < tasks.size(); i++)
        {
            PrivoVia task = (PrivoVia) tasks.valueAt(i);
            synchronized (task)
            {
                task.activity = null;
                task.notifyAll();
            }
            ((PrivoVia)tasks.valueAt(i)).setActive(false);
        }
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        this.startId = startId;

        if (intent != null)
        {
            // A missing extra yields -1, which matches no task, so tasks.get returns null.
            long taskId = intent.getIntExtra("taskId", -1);
            PrivoVia task = (PrivoVia) tasks.get((int) taskId);
            String taskAction = intent.getAction();
            // "cancel" asks a live task to cancel; with no task, removeTask still clears that id's
            // notification and may stop the service.
            if ("cancel".equals(taskAction))
            {
                if (task != null)
                    task.cancel();
                else
                    removeTask((int) taskId);
            }
            else if ("remove".equals(taskAction))
            {
                // "remove" cancels a live task and then removes it at once, without waiting for it
                // to finish.
                if (task != null)
                    task.cancel();
                removeTask((int) taskId);
            }
            else
            {
                // Any other action, or none, reopens an existing task and tells listeners of that
                // id that it started again.
                if (task != null)
                {
                    task.reopen();
                    for (Map.Entry<PrivoViaBinder.TaskListener, Set<Integer>> entry : binder.listenerTasks.entrySet())
                        if (entry.getValue().contains((int) taskId))
                            entry.getKey().onTaskStarted((int)taskId);
                }
            }
        }

        // The system will not recreate the service with a null intent after killing it.
        return Service.START_NOT_STICKY;
    }
}
