/*
 * Restores a list of entries from the bin in the background and reports each step through one
 * shared TaskStatus. setCallback stores the listener and starts execution. runTask then walks
 * entriesToRestore, and afterwards onTaskComplete or onCancelled hands the restored entries to the
 * PasteResultListener returned by the handle's finishTask. The UriBatch state is updated after
 * each entry, so its uris list shrinks and its total follows the running count.
 */
package app.task

import app.privovia.PrivoVia
import app.privovia.BaseTaskHandle
import app.privovia.PrivoViaService
import app.privovia.TaskNotifier
import app.privovia.TaskStatus
import app.util2.DialogUtils
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.copypaste.PrivoViaManager
import com.fenlerel.libfilemng.copypaste.PasteResultListener
import com.fenlerel.android.BaseApplication
import filesource.FileEntry

class BinRestoreTask : PrivoVia() {
    val entriesToRestore = ArrayList<FileEntry>()
    val restoredEntries = ArrayList<FileEntry>()

    val progress: TaskStatus = TaskStatus()

    lateinit var state: UriBatch

    var listener: TaskNotifier? = null

    var error: Throwable? = null

    override fun runTask() {
        progress.enabled = false
        progress.finished = false
        // startTime and endTime carry counts rather than times here: startTime starts at the
        // batch's total and endTime at its position.
        progress.startTime = state.total.toLong()
        progress.endTime = state.position.toLong()
        if (isCancelled) return
        try {
            for (entry in entriesToRestore) {
                if (isCancelled) break
                progress.message = entry.name
                progress()
                // Selectable local entries are restored by file id through the account API,
                // selectable remote ones by reset(), and all the rest by open().
                if (entry.isSelectable) {
                    if (!entry.isRemote) {
                        UriOps.accountApi.restoreFromBinByFileId(entry.id)
                    } else {
                        entry.reset()
                    }
                } else {
                    entry.open()
                    entry.uri
                }
                restoredEntries.add(entry)
                // Example: with state.total at 2, the first restored entry moves startTime and
                // state.total to 3, and its uri is removed from state.uris.
                progress.startTime++
                progress()
                state.total++
                progress()
                val index = state.uris.indexOf(entry.uri)
                state.uris.removeAt(index)
                state.total = progress.startTime.toInt()
            }
        } catch (th: Throwable) {
            error = th
        }
    }

    override fun onTaskComplete() {
        val op = PrivoViaManager.OpType.BinRestore
        val listener = (listener!! as BaseTaskHandle).finishTask() as PasteResultListener
        val error = error
        if (error == null) {
            listener.onPasteFinished(op, PrivoViaManager.OpResult.Success, restoredEntries, null, null)
        } else {
            listener.onPasteFinished(op, PrivoViaManager.OpResult.Failure, null, null, error)
        }
    }

    override fun onCancelled() {
        val op = PrivoViaManager.OpType.BinRestore
        val listener = (listener!! as BaseTaskHandle).finishTask() as PasteResultListener
        val result = PrivoViaManager.OpResult.Cancelled
        listener.onPasteFinished(op, result, restoredEntries, null, null)
    }

    override fun onProgressUpdate(vararg values: TaskStatus?) {
        // The listener must also be a PrivoViaService.TaskHandle. Only the first status value is
        // forwarded.
        values[0]?.let { (listener!! as PrivoViaService.TaskHandle).updateProgress(it) }
    }

    override fun setCallback(listener: TaskNotifier?) {
        this.listener = listener
        executeOnExecutor(DialogUtils.executor)
    }

    override fun getTicker(): String = BaseApplication.getStringById(PrivoViaManager.controller.notificationTitleId())

    override fun getActivity() = progress()

    fun progress() {
        publishProgress(progress)
    }

    override fun cancel() {
        cancel(true)
    }

    override fun update() {
        progress()
    }
}
