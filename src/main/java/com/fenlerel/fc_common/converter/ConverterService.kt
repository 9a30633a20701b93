/*
 * A foreground service that runs one file conversion on a background thread and mirrors its state
 * in notifications and in a shared status. onStartCommand reads the source URI, output folder,
 * target extension and video-player flag from the intent. It resets the status, interrupts any
 * earlier converter thread, starts a ConverterTask on a new BackgroundThread and goes foreground
 * with a progress notification that reopens ConverterActivity. The phase methods, updateStatus and
 * onBytesWritten each change the companion-held status and post a cloned snapshot to the main
 * thread. Cancellation runs through the volatile cancelled flag, and showResultNotification posts
 * under a separate ID that opens the output folder.
 */
package com.fenlerel.fc_common.converter

import com.fenlerel.android.BaseApplication
import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fenlerel.android.ui.Debug
import com.fenlerel.fc_common.R
import com.fenlerel.libfilemng.FileBrowserActivity
import com.fenlerel.monetization.NotificationHelper
import filesource.FileEntry
import com.fenlerel.office.util.SystemUtils
import app.concurrent.BackgroundThread
import app.converter.ConvertError
import app.converter.ConverterStatus
import dispatch.DispatchRunnable
import services.BaseService
import app.utils2.PendingIntents
import streams.StreamUtils
import tasks.ConverterTask

class ConverterService : BaseService(), StreamUtils.ProgressListener, ConverterCancellation.CancelSignal {
    /**
     * Output folder from the start intent, used as the data of the result notification's browse
     * intent.
     */
    var parentDir: Uri? = null
    var convertedFileTarget: String? = null
    /**
     * Must be set before onBytesWritten, the phase methods or the notification builders run, since
     * each dereferences it with !!.
     */
    var sourceEntry: FileEntry? = null
    /**
     * Opens ConverterActivity when tapped. It is rebuilt on each start and by
     * showActivityNotification, and showNotification attaches it.
     */
    var contentIntent: PendingIntent? = null

    override fun onBytesWritten(totalBytes: Long) {
        // Progress is bytes written over source size; for example, 512 of 2048 bytes gives 0.25.
        val fraction = totalBytes.toFloat() / sourceEntry!!.getSize()

        // A fraction below the stored one is ignored, so progress only moves forward: after 0.5, a
        // callback giving 0.4 posts nothing.
        if (fraction < progress!!.progress) {
            return
        }
        progress!!.progress = fraction

        notifyProgress()
    }

    override val isCancelled: Boolean
        get() = cancelled

    override fun cancel() {
        // Sets the flag read by isCancelled, starts the status over and removes the progress
        // notification. Unlike cancelConversion, it does not interrupt the thread.
        cancelled = true
        resetProgress()
        // cancel notification
        val nf = NotificationManagerCompat.from(this)
        nf.cancel(NOTIFICATION_ID_PROGRESS)
    }

    @Synchronized
    fun startDownloading() {
        progress!!.targetPath = sourceEntry!!.getExtension()
        progress!!.outputPath = convertedFileTarget
        progress!!.durationSeconds = sourceEntry!!.getSize()
        progress!!.phase = ConverterPhase.DOWNLOADING
        // Progress restarts at 0 so the forward-only check in onBytesWritten accepts the first
        // download fractions.
        progress!!.progress = 0f
        notifyProgress()
    }

    @Synchronized
    fun startUploading() {
        progress!!.targetPath = sourceEntry!!.getExtension()
        progress!!.outputPath = convertedFileTarget
        progress!!.durationSeconds = sourceEntry!!.getSize()
        progress!!.phase = ConverterPhase.UPLOADING
        // Unlike startDownloading, progress is not reset here, so the upload phase starts from the
        // last stored fraction.
        notifyProgress()
    }

    @Synchronized
    fun resetProgress() {
        // Replaces the whole shared status, so phase, progress, result and error all go back to
        // the defaults of a new ConverterStatus.
        progress = ConverterStatus()
    }

    // A negative progress value keeps the current one; a null entry keeps the current result
    @Synchronized
    fun updateStatus(
        phase: ConverterPhase,
        progressValue: Float,
        resultEntry: FileEntry?,
        error: ConvertError?
    ) {
        val status = progress
        status.phase = phase
        if (progressValue >= 0f) {
            status.progress = progressValue
        }
        if (resultEntry != null) {
            status.resultEntry = resultEntry
        }
        // The error is always overwritten, so passing null clears an earlier one.
        status.error = error
        notifyProgress()
    }

    fun showNotification(
        @StringRes messageStringRes: Int,
        title: String?
    ) {
        var title: String? = title
        // With no title given, one is built from the source name and the target extension.
        if (title == null) {
            title = getString(
                R.string.converter_notification_title,
                sourceEntry!!.getName(),
                convertedFileTarget
            )
        }
        val message: String = getString(messageStringRes)

        val builder = NotificationHelper.createServiceNotificationBuilder()
        builder.setSmallIcon(R.drawable.ic_convert)
            .setColor(-0xde690d)
            .setContentTitle(title)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_notification_converter
                )
            )
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
                    .setSummaryText(message)
            )
            .setContentText(message)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(contentIntent)

        val notification = builder.build()
        val nf = NotificationManagerCompat.from(this)
        // Posting under the progress ID updates the foreground notification from onStartCommand
        // instead of adding a second one.
        nf.notify(NOTIFICATION_ID_PROGRESS, notification)
    }

    @Suppress("unused")
    fun showActivityNotification(uriString: String?, autoBrowseToOutput: Boolean?) {
        val i = Intent(this, ConverterActivity::class.java)
        i.putExtra("video_player", autoBrowseToOutput)
        i.putExtra(FileBrowserActivity.EXTRA_FILE_URI, uriString)
        i.putExtra("converted_file_target", convertedFileTarget)

        // Rebuilt with the target extension added, so later taps reopen the activity with that
        // extra too.
        contentIntent =
            PendingIntents.activityPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT, i)

        showNotification(R.string.converter_processing_activity_notification, getString(R.string.app_name))
    }

    fun showResultNotification(entry: FileEntry?) {
        val builder = NotificationHelper.createServiceNotificationBuilder()

        // The browse intent goes to the launch component found for the given package and opens
        // parentDir. scrollToUri is added only when a result entry exists.
        val i = Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE")
        i.setComponent(SystemUtils.getLaunchComponent("com.fenlerel.soldatra"))
        i.setData(parentDir)
        if (entry != null) {
            i.putExtra("scrollToUri", entry.getUri())
        }
        i.putExtra("open_context_menu", true)
        i.putExtra("highlightWhenScrolledTo", true)
        i.putExtra("action_code_extra", 135)

        val browsePendingIntent =
            PendingIntents.activityPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT, i)

        val message = getString(
            R.string.converter_notification_message,
            if (entry != null) entry.getName() else ""
        )

        NotificationHelper.applySmallIcon(builder, R.drawable.ic_convert)

        builder.setContentTitle(
                getString(
                    R.string.converter_notification_title, sourceEntry!!.getName(),
                    convertedFileTarget
                )
            )
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_notification_converter
                )
            )
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
                    .setSummaryText(message)
            )
            .setContentText(message)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(browsePendingIntent)

        val notification = builder.build()
        // Auto-cancel lets a tap dismiss the result notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        val nf = NotificationManagerCompat.from(this)
        // A separate ID keeps the result from replacing the progress notification, and cancel
        // leaves it in place.
        nf.notify(NOTIFICATION_ID_RESULT, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Stored so the companion's cancelConversion can stop this service.
        instance = this
        // Clearing the flag lets a new conversion run after an earlier one was cancelled.
        cancelled = false
        // The file URI extra is what ConverterTask receives as displayName.
        val displayName =
            if (intent != null) intent.getStringExtra(FileBrowserActivity.EXTRA_FILE_URI) else null
        parentDir =
            if (intent != null) intent.getParcelableExtra<Uri>("parentDir") else null
        convertedFileTarget =
            if (intent != null) intent.getStringExtra("converted_file_target") else null
        val autoBrowseToOutput = intent?.getBooleanExtra("video_player", false)
        resetProgress()
        // Only one converter thread is kept: an earlier one is interrupted and dropped before the
        // new one starts.
        if (converterThread != null) {
            converterThread!!.interrupt()
            converterThread = null
        }
        converterThread = BackgroundThread(
            ConverterTask(
                this, displayName, 1,
                autoBrowseToOutput
            )
        )
        converterThread!!.start()

        val i =
            Intent(this, ConverterActivity::class.java)
        i.putExtra("video_player", autoBrowseToOutput)
        i.putExtra(FileBrowserActivity.EXTRA_FILE_URI, displayName)
        // Opens ConverterActivity with the same URI and video-player flag that started this
        // conversion.
        contentIntent = PendingIntents.activityPendingIntent(
            0, PendingIntent.FLAG_UPDATE_CURRENT,
            i
        )

        val builder = NotificationHelper.createServiceNotificationBuilder()
        builder.setSmallIcon(R.drawable.ic_convert)
            .setColor(-0xde690d)
            .setContentTitle(getString(R.string.app_name))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_notification_converter
                )
            )
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(getString(R.string.converter_processing_activity_notification))
                    .setSummaryText(getString(R.string.converter_processing_activity_notification))
            )
            .setContentText(getString(R.string.converter_processing_activity_notification))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(contentIntent)
        val notification = builder.build()

        // Goes foreground under the progress ID, which showNotification reuses later to update
        // this notification.
        SystemUtils.startForegroundCompat(this, NOTIFICATION_ID_PROGRESS, notification)

        // The service is not recreated after its process is killed, so an interrupted conversion
        // is not resumed.
        return START_NOT_STICKY
    }

    companion object {
        /**
         * Two distinct IDs keep the progress and result notifications apart.
         */
        private const val NOTIFICATION_ID_PROGRESS = 453695856
        private const val NOTIFICATION_ID_RESULT = 453695857

        @SuppressLint("StaticFieldLeak")
        var instance: ConverterService? = null
        var converterThread: BackgroundThread? = null

        var converterActivity: ConverterActivity? = null
        @Volatile
        var cancelled = false

        /**
         * Held in the companion, so the status outlives a single service instance. Outside readers
         * get clones through getProgress.
         */
        private var progress = ConverterStatus()

        @JvmStatic
        fun getProgress(): ConverterStatus {
            // A clone, so callers and posted snapshots cannot change the shared status.
            return progress.clone()
        }

        // Posts a snapshot of the current status to the main thread
        fun notifyProgress() {
            val v: ConverterStatus = getProgress()
            // Posting a clone means the main thread sees the status as it was at this call, even
            // if later updates change the shared object.
            BaseApplication.mainHandler.post(DispatchRunnable(v, 3))
        }

        fun cancelConversion() {
            cancelled = true
            synchronized(ConverterService::class.java) {
                // The service is stopped only during upload. In every phase, an existing converter
                // thread is then interrupted and cleared.
                if (getProgress().phase == ConverterPhase.UPLOADING) {
                    instance!!.stopSelf()
                }
                if (Debug.assrt(converterThread != null)) {
                    converterThread!!.interrupt()
                    converterThread = null
                }
            }
        }
    }
}
