/*
 * Background task that downloads an intent's file into the offline folder and reports to the task
 * service. setCallback stores the notifier and submits the task to AppUtils.executor. run then
 * starts an IntentStreamLoader whose callbacks update progress, register the finished file and
 * broadcast completion. progress.failed serves as the in-flight marker: run sets it, and
 * completion or cancellation clears it. cancel reads that marker to choose between stopping the
 * loader and telling the finish listener directly.
 */
package app.versions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import app.analytics.NotificationHelper;
import app.files.loading.DownloadFinishListener;
import app.files.loading.IntentStreamLoader;
import app.privovia.BaseTaskHandle;
import app.privovia.PrivoViaController;
import app.privovia.PrivoViaService;
import app.privovia.TaskNotifier;
import app.privovia.TaskStatus;
import app.offline.OfflineFileDatabase;
import app.offline.OfflineUtils;
import app.transfer.TransferCallback;
import app.util2.AppUtils;
import app.util2.PendingIntents;

import java.util.Objects;

public final class OfflineDownloadTask implements Runnable, BaseTaskHandle
{
    /**
     * Carries the file name extra that getFileName reads, and is handed to the loader as its
     * source.
     */
    public Intent intent;
    public int taskId;
    public TaskNotifier progressListener;
    public TaskStatus progress;
    public boolean cancelRequested;
    public boolean complete;
    /**
     * Time of the last forwarded progress update, used to throttle updates to about one every 50
     * ms; it starts at 0, so the first update always passes.
     */
    public long lastUpdateMillis;
    public DownloadFinishListener finishListener;
    public String errorText;
    public boolean showHideButton = false;
    public IntentStreamLoader downloader;

    public OfflineDownloadTask(Intent intent, int taskId)
    {
        this.intent = intent;
        this.taskId = taskId;
        progress = new TaskStatus();
        progress.message = getFileName();
        progress.progress = 0;
        // Placeholder scale of 1000 until onProgress replaces max with the real size in kilobytes.
        progress.max = 1000;
    }

    @Override
    public String getTicker()
    {
        return getFileName();
    }

    @Override
    public boolean isRetryable()
    {
        return true;
    }

    @Override
    public int getId()
    {
        return taskId;
    }

    /**
     * While the loader is running (failed still true), it is flagged cancelled and released.
     * Otherwise the finish listener is told of the cancel at once and cleared, so it is notified
     * only once from here.
     */
    @Override
    public void cancel()
    {
        cancelRequested = true;
        if (progress.failed && downloader != null)
        {
            downloader.cancelled = true;
            downloader = null;
        }

        if (!progress.failed && finishListener != null)
        {
            ((PendingEventsIntentService.DownloadCallback) finishListener).onDownloadCancel(taskId);
            finishListener = null;
        }
    }

    @Override
    public void attachToActivity(PrivoViaService privoViaService, Activity host)
    {
        privoViaService.resumeTask(taskId, host);
    }

    @Override
    public NotificationCompat.Builder createNotification(
            Class clazz,
            CharSequence text)
    {
        Context context = BaseApplication.get();
        NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
        Intent intent = new Intent(PrivoViaProgressActivity.actionName);
        ComponentName componentName = AppUtils.getMainActivityComponent();
        intent.setComponent(componentName);
        intent.addCategory(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // These extras tell the progress activity which task to show, and whether to show
        // errorText and a hide button.
        intent.putExtra("taskId", taskId);
        intent.putExtra("default_message", getFileName());
        intent.putExtra("show_error", errorText != null);
        intent.putExtra("error_text", errorText);
        intent.putExtra("show_hide_button", showHideButton);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // taskId is the request code, so each task gets its own PendingIntent. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the current values.
        PendingIntent pending = PendingIntents.getActivityPendingIntent(taskId, intent, flags);

        builder.setContentTitle(context.getText(R.string.file_downloading))
               .setProgress(0, 0, false)
               .setWhen(System.currentTimeMillis())
               .setContentText(text)
               .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
               .setOnlyAlertOnce(true)
               .setOngoing(true);
        builder.setContentIntent(pending);
        return builder;
    }

    /**
     * The notifier must be stored before the task is submitted, because the loader callbacks cast
     * progressListener on every update.
     */
    @Override
    public void setCallback(TaskNotifier callback)
    {
        progressListener = callback;
        AppUtils.executor.execute(this);
    }

    /**
     * Pushes the current status to the notifier without changing it.
     */
    @Override
    public void getActivity()
    {
        ((PrivoViaService.ServiceNotifier) progressListener).updateProgress(progress);
    }

    @Override
    public boolean isNotificationEnabled()
    {
        return true;
    }

    @Override
    public void update()
    {

    }

    @Override
    public boolean isDismissible()
    {
        return complete;
    }

    @Override
    public boolean isCancelled()
    {
        return cancelRequested;
    }

    @Override
    public void run()
    {
        // Marks the download as in flight, which cancel reads to decide whether to stop the
        // loader.
        progress.failed = true;
        final IntentStreamLoader loader = new IntentStreamLoader(intent, OfflineUtils.getAvailableOfflineDir());
        downloader = loader;
        // Assigning the callback before start ensures that no early progress or completion report
        // is missed.
        loader.preload = true;
        TransferCallback callback = new TransferCallback()
        {
            @Override
            public void onProgress(int progress)
            {
                long currentTime = System.currentTimeMillis();
                // Updates are dropped unless more than 50 ms have passed, except at 1000, so the
                // final value is always shown.
                if (currentTime - lastUpdateMillis > 50 || progress == 1000)
                {
                    lastUpdateMillis = currentTime;
                    // the loader reports progress in thousandths; the status shows kilobytes
                    OfflineDownloadTask.this.progress.max = loader.totalSize / 1024;
                    // For a total of 2,048,000 bytes, max becomes 2000 KB, and a loader value of
                    // 500 gives 500 * 2000 / 1000 = 1000 KB.
                    OfflineDownloadTask.this.progress.progress = progress * OfflineDownloadTask.this.progress.max / 1000;
                    ((PrivoViaService.ServiceNotifier) progressListener).updateProgress(OfflineDownloadTask.this.progress);
                }
            }

            @Override
            public void onComplete()
            {
                ((PrivoViaController) progressListener).finishTask();
                // finishTask runs before the in-flight marker is cleared, so a cancel arriving
                // meanwhile still goes to the loader.
                progress.failed = false;
                if (finishListener != null)
                {
                    String outputPath = loader.outputPath;
                    String mimeType = loader.mimeType;
                    PendingEventsIntentService.DownloadCallback listener =
                            (PendingEventsIntentService.DownloadCallback) finishListener;
                    Objects.toString(listener.fileUri);
                    Uri uri = listener.fileUri;
                    // The downloaded path and MIME type are recorded as the offline copy of the
                    // listener's cloud Uri. The local Uri then found for that Uri, if any, is
                    // removed by local Uri.
                    UriOps.offlineProvider.addFileAvailableOfflinePath(uri, outputPath, mimeType);
                    Uri localUri = OfflineFileDatabase.getInstance().getLocalUri(uri, true);
                    if (localUri != null)
                    {
                        OfflineFileDatabase.getInstance().removeByLocalUri(localUri);
                    }
                    // Receivers get the cloud Uri under file_uri. open on downloadFinished comes
                    // last, after the database work and broadcast are done.
                    Intent broadcast = new Intent("file_download_finished");
                    broadcast.putExtra("file_uri", uri);
                    BroadcastHelper.broadcastManager.sendBroadcast(broadcast);
                    listener.downloadFinished.open();
                }
            }

            @Override
            public void onCancel()
            {
                // Clearing the marker lets a later cancel call reach the finish listener instead
                // of the released loader.
                progress.failed = false;
                if (finishListener != null)
                {
                    ((PendingEventsIntentService.DownloadCallback) finishListener).onDownloadCancel(taskId);
                }
            }
        };

        loader.callback = callback;
        loader.start();
    }

    /**
     * Returns null when the intent has no file name extra, which also leaves the status message
     * and ticker null.
     */
    public String getFileName()
    {
        return intent.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME");
    }
}
