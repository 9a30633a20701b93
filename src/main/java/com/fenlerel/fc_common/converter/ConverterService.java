/*
 * Runs file conversions in a foreground service. Each start command resets the shared status,
 * interrupts any earlier worker thread, and starts a background thread running ConvertRunnable
 * with the source URI and video-player flag. The worker reports back through this instance, whose
 * methods update the static ConverterStatus and post a copy to the main thread through the
 * companion. Cancellation sets a volatile flag read by isCancelled, interrupts the worker and,
 * during upload, stops the service. Progress notifications share the foreground notification's id,
 * while completion uses a separate id that opens the file browser at the output folder.
 */
package com.fenlerel.fc_common.converter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.microsoft.onedrivesdk.R;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileBrowserActivity;

import app.util2.AppUtils;
import app.util2.PendingIntents;
import app.concurrent.BackgroundThread;
import app.convert.ConvertError;
import app.convert.ConvertJob;
import app.convert.ConvertRunnable;
import app.convert.ConverterStatus;
import app.convert.ProgressSink;
import app.analytics.NotificationHelper;

import filesource.FileEntry;

public final class ConverterService extends Service implements ConvertJob.CancelSignal, ProgressSink.ProgressListener
{
    public static ConverterListener listener;
    @SuppressLint("StaticFieldLeak")
    public static ConverterService instance;
    public Uri parentDirUri;
    /**
     * Volatile so the worker thread sees requests made on other threads. It is cleared on each
     * start command and set by cancelConversion and onDestroy.
     */
    public static volatile boolean cancelRequested;

    public static Thread converterThread;
    public String targetExt;
    /**
     * Shared status. resetState replaces the whole object, and snapshotState and
     * notifyStateChanged hand out copies of it.
     */
    public static ConverterStatus state = new ConverterStatus();
    public PendingIntent contentIntent;
    public FileEntry sourceEntry;

    public ConverterService()
    {
    }

    public static final ServiceCompanion Companion = new ServiceCompanion();


    public static final void cancelActiveConversion() {
        Companion.cancelConversion();
    }

    public static final ConverterStatus snapshotState()
    {
         return ConverterService.state.copy();
    }

    @Override
    public final boolean isCancelled()
    {
         return cancelRequested;
    }

    @Override
    public void onProgress(final long processed)
    {
        // Fraction of the source's decrypted size processed so far. Example: 2,500,000 of
        // 10,000,000 bytes gives 0.25. A later report worth 0.2 is then dropped, because progress
        // never moves backwards.
        final float progress = (float)processed / this.sourceEntry.getDecryptedSize();
        if (progress < ConverterService.state.progress)
            return;
        ConverterService.state.progress = progress;
        Companion.notifyStateChanged();
    }

    public final void showNotification(String title, final int contentTextRid) {
        // A null title falls back to the converting-from-to string built from the source name and
        // target extension. The notification reuses the foreground id, so it replaces the ongoing
        // notice.
        if (title == null) {
            final Object[] formatParams = new Object[2];
            final FileEntry sourceEntry = this.sourceEntry;
            formatParams[0] = sourceEntry.getName();
            formatParams[1] = this.targetExt;
            final String string = this.getString(com.fenlerel.soldatra.R.string.fc_convert_converting_from_to, formatParams);
            title = string;
        }
        final String contentText = this.getString(contentTextRid);
        final NotificationCompat.Builder serviceBuilder = NotificationHelper.createServiceBuilder();
        NotificationHelper.applyBaseStyle(serviceBuilder, com.fenlerel.soldatra.R.drawable.ic_soldatra_white);
        final Notification build = serviceBuilder.setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), com.fenlerel.soldatra.R.drawable.ic_logo)).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText).setSummaryText(contentText)).setContentText(contentText).setOngoing(true).setOnlyAlertOnce(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(this.contentIntent).build();
        final NotificationManagerCompat from = NotificationManagerCompat.from(this);
        from.notify(453695856, build);
    }

    @Override
    public void onDestroy() {
        // Raising the flag makes isCancelled report true to the worker. The status is then reset
        // and the ongoing notification removed.
        cancelRequested = true;
        this.resetState();
        NotificationManagerCompat.from(this).cancel(453695856);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        // Records this instance for the companion and clears any earlier cancel before the request
        // extras are read.
        ConverterService.instance = this;
        ConverterService.cancelRequested = false;
        final String stringExtra = intent.getStringExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY);
        this.parentDirUri = (Uri)intent.getParcelableExtra("parentDir");
        this.targetExt = intent.getStringExtra("converted_file_target");
        final boolean booleanExtra = intent.getBooleanExtra("video_player", false);
        // The status is reset before the new worker starts, so no earlier phase, progress or file
        // carries over.
        this.resetState();
        // Any earlier worker is interrupted and its reference dropped; nothing waits for it to
        // finish.
        if (ConverterService.converterThread != null) {
            final Thread converterThread = ConverterService.converterThread;
            converterThread.interrupt();
            ConverterService.converterThread = null;
        }
        ConverterService.converterThread = new BackgroundThread(new ConvertRunnable(this, stringExtra, booleanExtra));
        final Thread converterThread2 = ConverterService.converterThread;
        converterThread2.start();
        // Tapping the notification reopens ConverterActivity for the same source.
        final Intent intent2 = new Intent(this, ConverterActivity.class);
        intent2.putExtra("video_player", booleanExtra);
        intent2.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, stringExtra);
        this.contentIntent = PendingIntents.getActivityPendingIntent(0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder serviceBuilder = NotificationHelper.createServiceBuilder();
        NotificationHelper.applyBaseStyle(serviceBuilder, com.fenlerel.soldatra.R.drawable.ic_soldatra_white);
        final Notification build = serviceBuilder.setContentTitle(this.getString(R.string.app_name)).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), com.fenlerel.soldatra.R.drawable.ic_logo)).setStyle(new NotificationCompat.BigTextStyle().bigText(this.getString(com.fenlerel.soldatra.R.string.fc_convert_files_uploading)).setSummaryText(this.getString(com.fenlerel.soldatra.R.string.fc_convert_files_uploading))).setContentText(this.getString(com.fenlerel.soldatra.R.string.fc_convert_files_uploading)).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(this.contentIntent).build();
        // Enters the foreground with the uploading notice. START_NOT_STICKY tells the system not
        // to recreate the service after killing it unless a start is pending.
        AppUtils.startForegroundCompat(this, 453695856, build);
        startId = Service.START_NOT_STICKY;
        return startId;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    public final synchronized void updateState(final ConverterPhase phase, final float progress, final FileEntry file, final ConvertError info) {
        ConverterService.state.phase = phase;
        // A negative progress keeps the stored progress and a null file keeps the stored file, but
        // info is always overwritten, even with null. Example: updateState(CONVERTING, -1f, null,
        // null) changes only the phase and clears info.
        if (progress >= 0.0f) {
            ConverterService.state.progress = progress;
        }
        if (file != null) {
            ConverterService.state.file = file;
        }
        ConverterService.state.info = info;
        Companion.notifyStateChanged();
    }

    public final synchronized void resetState() {
        ConverterService.state = new ConverterStatus();
    }

    /**
     * Rebuilds the tap intent, now also carrying the target extension, and swaps the notification
     * text for the uploading message.
     */
    public final void showUploadingNotification(final String dataString, final boolean videoPlayer) {
        final Intent intent = new Intent(this, ConverterActivity.class);
        intent.putExtra("video_player", videoPlayer);
        intent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, dataString);
        intent.putExtra("converted_file_target", this.targetExt);
        this.contentIntent = PendingIntents.getActivityPendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.showNotification(this.getString(R.string.app_name), com.fenlerel.soldatra.R.string.fc_convert_files_uploading);
    }

    /**
     * Completion notice under its own id, so cancelling the foreground id on destroy does not
     * remove it. A tap opens the file browser at the output folder and scrolls to the converted
     * file when one is given.
     */
    public final void showCompleteNotification(FileEntry dataFileEntry) {
        final NotificationCompat.Builder serviceBuilder = NotificationHelper.createServiceBuilder();
        final Intent intent = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
        intent.setComponent(AppUtils.getFileBrowserComponent(BaseApplication.get().getPackageName()));
        intent.setData(this.parentDirUri);
        if (dataFileEntry != null) {
            intent.putExtra("scrollToUri", dataFileEntry.getUri());
        }
        intent.putExtra("open_context_menu", true);
        intent.putExtra("highlightWhenScrolledTo", true);
        intent.putExtra("action_code_extra", 135);
        final PendingIntent activityPendingIntent = PendingIntents.getActivityPendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With a null entry, the completion message shows an empty file name.
        String name = "";
        if (dataFileEntry != null) {
            name = dataFileEntry.getName();
        }
        final String string = this.getString(com.fenlerel.soldatra.R.string.fc_convert_download_complete, new Object[] {
                name
        });
        NotificationHelper.applyBaseStyle(serviceBuilder, com.fenlerel.soldatra.R.drawable.ic_soldatra_white);
        final Object[] formatParams = new Object[2];
        final FileEntry sourceEntry = this.sourceEntry;
        formatParams[0] = sourceEntry.getName();
        formatParams[1] = this.targetExt;
        final Notification build = serviceBuilder.setContentTitle(this.getString(com.fenlerel.soldatra.R.string.fc_convert_converting_from_to, formatParams)).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), com.fenlerel.soldatra.R.drawable.ic_logo)).setStyle(new NotificationCompat.BigTextStyle().bigText(string).setSummaryText(string)).setContentText(string).setOngoing(false).setOnlyAlertOnce(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(activityPendingIntent).build();
        // 16 is Notification.FLAG_AUTO_CANCEL, so a tap dismisses the notice.
        build.flags = 16;
        final NotificationManagerCompat from = NotificationManagerCompat.from(this);
        from.notify(453695857, build);
    }

    /**
     * Stores the source's MIME type name in outputFormat, the target extension in outputName and
     * the decrypted size in percent, then sets UPLOADING. Progress is left as it was.
     */
    public final synchronized void beginUpload() {
        ConverterService.state.outputFormat = this.sourceEntry.getMimeTypeName();
        ConverterService.state.outputName = this.targetExt;
        ConverterService.state.percent = this.sourceEntry.getDecryptedSize();
        ConverterService.state.phase = ConverterPhase.UPLOADING;
        Companion.notifyStateChanged();
    }

    public final synchronized void beginDownload() {
        ConverterService.state.outputFormat = this.sourceEntry.getMimeTypeName();
        ConverterService.state.outputName = this.targetExt;
        ConverterService.state.percent = this.sourceEntry.getDecryptedSize();
        ConverterService.state.phase = ConverterPhase.DOWNLOADING;
        // Unlike beginUpload, progress restarts at zero so onProgress accepts the download's
        // values rather than dropping them as lower.
        ConverterService.state.progress = 0.0f;
        Companion.notifyStateChanged();
    }

    public interface ConverterListener {
        /**
         * The conversion moved on; called on the main thread with a snapshot of its status.
         */
        void onStatusChanged(ConverterStatus status);
    }

    public static final class ServiceCompanion {

        public final void cancelConversion() {
            // The flag is raised before the lock is taken, so the worker can see it at once. The
            // service is stopped only in the UPLOADING phase. The worker thread is interrupted and
            // cleared only when the assertion that it exists passes.
            ConverterService.cancelRequested = true;
            synchronized (ConverterService.class) {
                if (ConverterService.state.phase == ConverterPhase.UPLOADING) {
                    final ConverterService instance = ConverterService.instance;
                    instance.stopSelf();
                }
                if (Debug.checkAssert(ConverterService.converterThread != null)) {
                    final Thread converterThread = ConverterService.converterThread;
                    converterThread.interrupt();
                    ConverterService.converterThread = null;
                }
            }
        }

        public final void notifyStateChanged() {
            // The copy is taken on the calling thread before posting to the main handler, so later
            // changes do not alter what gets delivered.
            final ConverterStatus copy = ConverterService.state.copy();
            BaseApplication.mainHandler.post(new androidx.core.widget.a_2(copy, 4));
        }

    }

}
