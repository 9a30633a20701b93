/*
 * Posts a notification telling the user that an upload hit a version conflict. Tapping it opens
 * the main activity with the destination Uri and a flag asking it to show the conflict.
 */
package app.versions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.soldatra.R;

import app.analytics.NotificationHelper;
import app.util2.AppUtils;
import app.util2.PendingIntents;

public final class UploadConflictNotifier implements Runnable {
    public final SendMessageTask owner;
    public UploadConflictNotifier(SendMessageTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String title = owner.getFileName();
        // The task id is both the PendingIntent request code and the notification id, so posting
        // replaces any notification already shown under that id.
        int taskId = owner.taskId;

        Context context = BaseApplication.get();
        NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
        Intent intent = new Intent(PrivoViaProgressActivity.actionName);
        ComponentName componentName = AppUtils.getMainActivityComponent();
        intent.setComponent(componentName);
        intent.addCategory(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These two extras carry the conflicting file's destination and the request to show the
        // version conflict.
        intent.putExtra("com.fenlerel.office.OfficeIntent.ORIGINAL_URI", owner.chatBundle.getDestinationUri());
        intent.putExtra("com.fenlerel.office.OfficeIntent.SHOW_VERSION_CONFLICT", true);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pending = PendingIntents.getActivityPendingIntent(owner.taskId, intent, flags);

        // Unlike the progress notification, this one is not ongoing and is removed when tapped.
        // The message is repeated in BigTextStyle so that it shows in full when expanded.
        builder.setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setContentText(context.getText(R.string.file_versions_conflict_message))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.file_versions_conflict_message)))
                .setOnlyAlertOnce(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pending);
        NotificationHelper.applyBaseStyle(builder, R.drawable.notification_icon);
        builder.setLargeIcon(AppUtils.loadBitmap(R.drawable.ic_logo));
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(taskId, builder.build());
    }
}
