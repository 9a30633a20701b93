/*
 * Deletes an array of entries in the background, either to the bin or permanently depending on
 * deleteToBin, and reports progress through one TaskStatus. setCallback stores the listener and
 * starts execution, and runTask then calls deleteEntries. For each entry, deleteEntries deletes
 * it, clears its bookmarks, notifies UriOps.listener, records it in deletedEntries and removes its
 * uri from the UriBatch state. Finally, onTaskComplete or onCancelled passes the deleted entries
 * to the PasteResultListener from the handle's finishTask.
 */
package app.task

import android.content.Intent
import app.bookmarks2.BookmarkManager
import app.util2.DialogUtils
import app.privovia.PrivoVia
import app.privovia.BaseTaskHandle
import app.privovia.PrivoViaService
import app.privovia.TaskNotifier
import app.privovia.TaskStatus
import com.fenlerel.android.BaseApplication
import com.fenlerel.connect.BroadcastHelper
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.copypaste.PrivoViaManager
import com.fenlerel.libfilemng.copypaste.PasteResultListener
import com.fenlerel.soldatra.R
import com.fenlerel.office.exceptions.CanceledException
import filesource.FileEntry

class DeleteTask : PrivoVia() {
    /**
     * Starts disabled and marked finished. deleteEntries publishes it once in that state and then
     * clears finished.
     */
    val progress: TaskStatus = TaskStatus().also {
        it.enabled = false
        it.finished = true
        it.title = BaseApplication.get().getString(R.string.progress_message_for_deleting)
    }
    lateinit var state: UriBatch

    var listener: TaskNotifier? = null

    var deleteToBin: Boolean = true

    var error: Throwable? = null
    lateinit var entries: Array<FileEntry>
    lateinit var deletedEntries: ArrayList<FileEntry>


    override fun runTask() {
        if (isCancelled) return
        try {
            deleteEntries()
        } catch (ex: CanceledException) {
            // A CanceledException is treated as a cancellation rather than stored as an error.
            cancel(true)
        } catch (ex: Throwable) {
            error = ex
        }
    }

    override fun onTaskComplete() {
        // listener must have been set through setCallback, and must be a BaseTaskHandle whose
        // finishTask returns a PasteResultListener.
        val listener = (listener!! as BaseTaskHandle).finishTask() as PasteResultListener
        val op = if (deleteToBin) PrivoViaManager.OpType.DeleteToBin else PrivoViaManager.OpType.PermanentDelete
        if (error == null) {
            listener.onPasteFinished(op, PrivoViaManager.OpResult.Success, deletedEntries, null, null)
        } else {
            // A failure still passes the entries deleted before the error, together with that
            // error.
            listener.onPasteFinished(op, PrivoViaManager.OpResult.Failure, deletedEntries, null, error)
        }
    }

    fun deleteEntries() {
        deletedEntries = ArrayList()
        progress.startTime = state.total.toLong()
        progress.endTime = state.position.toLong()
        progress()
        progress.finished = false
        progress.endTime = state.position.toLong()
        for (entry in entries) {
            if (isCancelled) break
            progress.message = entry.name
            progress()
            // Leaving this block early skips the progress step for an entry that could not be resolved
            if (!isCancelled) run deleting@{
                // Deletable offline entries are deleted directly whatever deleteToBin says.
                // Non-deletable entries in bin mode, and offline ones in permanent mode, are not
                // deleted but are still counted.
                if (entry.isDeletable && entry.isOffline) {
                    entry.delete()
                } else if (deleteToBin) {
                    if (entry.isDeletable) {
                        // Local entries are re-resolved from their uri. A null result leaves the
                        // block without counting the entry.
                        val target: FileEntry = (if (!entry.isRemote) UriOps.createEntry(entry.uri, null) else entry)
                            ?: return@deleting
                        // the entry's delete: to the bin where it has one (moveToBin() of a drive
                        // entry), else for good (delete(), e.g. a local file)
                        if (target.supportsDirectDelete()) target.delete() else target.moveToBin()
                    }
                } else if (!entry.isOffline) {
                    val target: FileEntry = (if (!entry.isRemote) UriOps.createEntry(entry.uri, null) else entry)
                        ?: return@deleting
                    target.delete()
                }
                progress.startTime++
                progress()
                state.total++
            }
            progress()
            // Entries are still unbookmarked, reported and added to deletedEntries even when
            // resolution returned null.
            if (entry.isDirectory) {
                BookmarkManager.removeBookmarksUnder(entry.uri)
            } else {
                BookmarkManager.deleteBookmarkAndSave(entry.uri)
            }
            UriOps.listener.onEntryChanged(entry)
            deletedEntries.add(entry)
            // Breaking here keeps a cancelled entry in deletedEntries while its uri stays in
            // state.uris.
            if (isCancelled) break
            val index = state.uris.indexOf(entry.uri)
            state.uris.removeAt(index)
            // Example: starting from state.total 0, three entries leave startTime and state.total
            // at 3.
            state.total = progress.startTime.toInt()
        }
        // This also runs after a cancel break, so a partial permanent delete still sends the
        // broadcast.
        if (!deleteToBin) {
            BroadcastHelper.localBroadcastManager.sendBroadcast(Intent("ENTRIES_EXPUNGED_BROADCAST"))
        }
    }

    override fun onCancelled() {
        val listener = (listener!! as BaseTaskHandle).finishTask() as PasteResultListener
        val op = if (deleteToBin) PrivoViaManager.OpType.DeleteToBin else PrivoViaManager.OpType.PermanentDelete
        // deletedEntries is unset when runTask returned before deleteEntries ran, so an empty list
        // is reported in that case.
        val done = if (::deletedEntries.isInitialized) deletedEntries else ArrayList()
        listener.onPasteFinished(op, PrivoViaManager.OpResult.Cancelled, done, null, null)
    }

    override fun onProgressUpdate(vararg values: TaskStatus?) {
        values[0]?.let { (listener!! as PrivoViaService.TaskHandle).updateProgress(it) }
    }

    override fun setCallback(listener: TaskNotifier?) {
        this.listener = listener
        executeOnExecutor(DialogUtils.executor)
    }

    override fun getTicker(): String = BaseApplication.get().getString(R.string.deleting_notification_title)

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
