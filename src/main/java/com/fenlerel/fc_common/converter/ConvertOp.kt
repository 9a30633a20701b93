/*
 * Runs a conversion once access to the output folder has been settled, as a folder-and-entries SAF
 * operation started from ConverterActivity. The constructor seeds the folder with the activity's
 * parentDir and records whether the request came from the video player, which later goes into
 * analytics. onExecute writes the folder back to the activity and then takes one of two paths.
 * Auto-convert loads through ConverterLoadTask, or shows a retry dialog when offline. A manual
 * conversion starts ConverterService with the source URI, output folder and target extension. Both
 * paths log a convert_file event only when sendEvent is set.
 */
package com.fenlerel.fc_common.converter

import com.fenlerel.android.BaseApplication
import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.FileBrowserActivity
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp
import com.fenlerel.office.analytics.Analytics2
import com.fenlerel.office.jalbeVex.MSCloudCommon
import app.util.FileUtils2
import com.fenlerel.util.net.NetworkStatus
import app.converter.ConvertStartRunnable
import converter.ConverterActivityRunnable
import app.converter.ConverterLoadTask
import app.converter.SwitchRunnable
import app.browser.extras.PendingOpActivity

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
internal class ConvertOp(activity: ConverterActivity, private val sendEvent: Boolean) : FolderAndEntriesSafOp() {
    private val src: String

    init {
        folder.uri = activity.parentDir
        // Recorded once here and sent as the source field of every event this op logs.
        src = if (activity.intent.getBooleanExtra("video_player", false)) VIDEO_PLAYER else CONVERT_FROM_LIST
    }

    override fun onPermissionMissing(activity: PendingOpActivity) {
        Debug.wtf()
        val act = activity as ConverterActivity
        // Missing access sends the output to the cloud root and starts a fresh op there, which
        // logs its event because it passes true for sendEvent.
        act.parentDir = MSCloudCommon.getCloudRootUri()

        val op = ConvertOp(act, true)
        op.start(act)
    }

    override fun onCancel(activity: PendingOpActivity) {
        val act = activity as ConverterActivity
        // Errors from finish are swallowed so cancelling does not throw back to the caller.
        try {
            act.finish()
        } catch (ignored: Exception) {
        }
    }

    override fun onExecute(activity: PendingOpActivity) {
        val act = activity as ConverterActivity
        act.parentDir = folder.uri

        if (act.autoConvert) {
            if (!NetworkStatus.isConnected()) {
                ConvertStartRunnable.showRetryDialog(
                    act,
                    SwitchRunnable(act, 0), ConverterActivityRunnable(act, 0)
                )
            } else {
                ConverterLoadTask(act).start()
            }

            if (sendEvent) {
                // The auto path logs size -1, and the size range label is computed from that
                // value.
                logConversionEvent(-1, act.autoConvertSrcType, act.autoConvertTargetType, true)
            }
        } else {
            // A target format without an extension throws here, before the service is started or
            // any event is logged.
            val target = act.targetFormat.getExtension()!!
            val source = act.sourceEntry.getExtension()
            val intent = Intent(BaseApplication.get(), ConverterService::class.java)

            // ConverterService passes this flag on to ConverterTask and to the intent its
            // notification opens.
            intent.putExtra(
                "video_player",
                activity.intent.getBooleanExtra("video_player", false)
            )

            intent.putExtra(
                FileBrowserActivity.EXTRA_FILE_URI,
                act.sourceUri.toString()
            )
            intent.putExtra("parentDir", act.parentDir)
            intent.putExtra("converted_file_target", target)

            act.startService(intent)

            if (sendEvent) {
                logConversionEvent(
                    act.sourceEntry.size,
                    source!!,
                    target,
                    false
                )
            }
        }
    }

    fun logConversionEvent(
        size: Long,
        inputExt: String,
        outputExt: String,
        fromAutoConverter: Boolean
    ) {
        val event = Analytics2.createEvent("convert_file")

        // File size
        event.put(FileUtils2.getSizeRangeLabel(size), "file_size")

        event.put(size, "input_size")
        event.put(inputExt, "input_ext")
        event.put(outputExt, "output_ext")

        // Source
        event.put(src, "source")

        // User status
        event.put(BaseApplication.getLoginInstance().isLoggedIn(), "loggedin")

        // Is from auto-converter
        event.put(fromAutoConverter, "is_from_auto_converter")

        event.send()
    }

    companion object {
        private const val CONVERT_FROM_LIST = "convert_from_list"
        private const val VIDEO_PLAYER = "video_player"
    }
}
