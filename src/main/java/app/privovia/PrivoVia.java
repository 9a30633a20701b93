/*
 * Base class for background tasks that run on SafeTask and report to PrivoViaService. doWork calls
 * the subclass's runTask, and onPostExecute then calls onTaskComplete. The object's hash code is
 * the task id, both from getId and in the notification intent, so the two match. These tasks are
 * never dismissible or retryable and always ask for notifications.
 */
package app.privovia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.microsoft.onedrivesdk.R;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;

import app.analytics.NotificationHelper;
import app.concurrent.SafeTask;
import app.util2.AppUtils;
import app.util2.PendingIntents;

public abstract class PrivoVia extends SafeTask<Void, TaskStatus, Void> implements PrivoViaCallback {
    @Override
    public Void doWork(Void[] params) {
        runTask();
        return null;
    }

    @Override
    public NotificationCompat.Builder createNotification(Class service, CharSequence text) {
        // The same id is used as the PendingIntent request code and as the taskId extra, so the
        // progress activity opened from the notification receives this task's id.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the same
        // code.
        int id = hashCode();
        Context appContext = BaseApplication.get();
        Intent i = new Intent(PrivoViaProgressActivity.actionName).setComponent(AppUtils.getPrivoViaActivityComponent());
        i.addCategory(Intent.ACTION_MAIN);
        // Needed because the activity is started from a notification rather than from an activity
        // context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("taskId", id);

        var pi = PendingIntents.getActivityPendingIntent(id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        return NotificationHelper.createServiceBuilder()
                .setContentTitle(appContext.getText(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(pi);
    }

    public abstract void runTask();

    public abstract void onTaskComplete();

    @Override
    public void onPostExecute(Void unused) {
        onTaskComplete();
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public boolean isNotificationEnabled(){
        return true;
    }

    @Override
    public boolean isRetryable(){
        return false;
    }

    @Override
    public int getId(){
        return hashCode();
    }

    @Override
    public void attachToActivity(PrivoViaService activity, Activity withActivity){
    }

}
