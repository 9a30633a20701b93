/*
 * Builds a properties dialog for a single file, a folder or a multi-item selection, driven
 * entirely by a serialized Args object read from the fragment arguments. onCreateDialog inflates
 * the file or folder layout that Args picks, then shows, relabels or hides rows depending on
 * directory mode, trash, search-result mode, empty size or date strings, icon lookup and
 * selection. onResume starts the asynchronous part. In directory mode a SizeCalcTask walks the
 * tree in the background and refreshes counts and size once a second through the main handler
 * until it ends or onDestroy cancels it. For search-result files it resolves the real URI and
 * replaces the path text. The views found in onCreateDialog are lateinit fields shared with these
 * later callbacks, so onCreateDialog must run before onResume.
 */
package com.fenlerel.libfilemng.fragment.dialog

import android.app.Dialog
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.concurrent.VoidTask
import app.dialogs.ActionModeCallback
import app.util.FileUtils2
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.UriArrHolder
import com.fenlerel.android.UriHolder
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.vault.VaultUtils
import com.fenlerel.soldatra.R
import app.util2.DialogUtils
import filesource.FileEntry
import java.io.File
import java.io.IOException
import java.io.Serializable

class PropertiesDialogFragment : TransactionDialogFragment() {

    /**
     * Filled in onCreateDialog; onResume and SizeCalcTask read it afterwards, so they depend on
     * the dialog having been created first.
     */
    lateinit var args: Args

    lateinit var pathTxt: TextView

    lateinit var sizeTxt: TextView

    /** Spinner shown while a search URI is being resolved. */
    lateinit var pathSpinner: ProgressBar

    /**
     * This spinner, dirItemsSpinner and dirItemsTxt are only initialized in directory mode;
     * SizeCalcTask uses them, and it is only started in that mode.
     */
    lateinit var dirSizeSpinner: ProgressBar

    lateinit var dirItemsSpinner: ProgressBar
    lateinit var dirItemsTxt: TextView

    /**
     * Holds the task started by onResume so onDestroy can cancel it.
     */
    var sizeTask: SizeCalcTask? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A "FakeSearchUri" flag in the arguments overrides Args.isLib; when the key is absent,
        // the value stored in Args is kept.
        args = arguments!!.getSerializable("args") as Args
        args.isLib = arguments!!.getBoolean(
            "FakeSearchUri",
            args.isLib
        )

        val activity = this.activity!!
        val builder =
            androidx.appcompat.app.AlertDialog.Builder(
                activity
            )
        val inflater = this.activity!!.layoutInflater

        val contentView = inflater.inflate(args.layoutRes, null /* root */)

        builder.setTitle(args.dialogTitle)
        builder.setView(contentView)
        builder.setPositiveButton(BaseApplication.getStringById(R.string.ok), null /* listener: auto close dialog */)

        // Kept under a second name so the hide lists below can include the path view next to the
        // other row ids.
        val ID_path = R.id.properties_path

        // Get fields (visibility and content)
        pathTxt = contentView.findViewById(R.id.properties_path)

        pathTxt.customSelectionActionModeCallback = ActionModeCallback()
        sizeTxt = contentView.findViewById(R.id.properties_size)

        val labelSize: TextView = contentView.findViewById(R.id.properties_size_label)
        val locationIcon: ImageView = contentView.findViewById(R.id.properties_location_icon)
        val locationText: TextView = contentView.findViewById(R.id.properties_location_text)
        val dateTxt: TextView = contentView.findViewById(R.id.properties_date)

        // Index 0 is read without a size check, so getLocationInfo must return at least one
        // element here; the same first name is reused below as the original trash location.
        val locationInfoList = UriOps.getLocationInfo(args.entry.uri)
        locationText.text = locationInfoList[0].name
        val iconColor = ContextCompat.getColor(context!!, R.color.ms_iconColor)
        locationIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)

        if (args.isDirMode()) {
            dirSizeSpinner = contentView.findViewById(R.id.progressSize)
            dirItemsSpinner = contentView.findViewById(R.id.progressItems)
            dirItemsTxt = contentView.findViewById(R.id.folder_properties_items)
            // With any selected URIs, the size row is relabelled with the generic size string.
            if (args.selection.arr?.isNotEmpty() == true) {
                labelSize.text = BaseApplication.getStringById(R.string.sortBy_size)
            }
            pathTxt.text = args.getPath()
            dirSizeSpinner.visibility = View.VISIBLE
            dirItemsSpinner.visibility = View.VISIBLE
        } else {
            val type: TextView = contentView.findViewById(R.id.file_properties_type)

            // For search-result entries the path stays blank until onResume resolves the real URI.
            if (!args.isLib) {
                pathTxt.text = args.getPath()
            }

            // An entry whose type is the unknown-type resource hides both the type label and its
            // value.
            if (args.entryTypeRid != R.string.unknow_type) {
                type.text = args.entryType
            } else {
                val typeLabel =
                    contentView.findViewById<View>(R.id.file_properties_type_label)
                typeLabel.visibility = View.GONE
                type.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(args.sizeStr)) {
                sizeTxt.text = args.sizeStr
            } else {
                labelSize.visibility = View.GONE
                sizeTxt.visibility = View.GONE
            }
            if (args.isLib) {
                pathSpinner = contentView.findViewById(R.id.spinnerPath)
                pathSpinner.visibility = View.VISIBLE
            }
        }

        val selection: UriArrHolder = args.selection
        // True only for more than one selected URI; a null or one-element selection counts as
        // false.
        val userFilesFragmentDirSelected: Boolean =
            selection.arr?.let { it.size > 1 } ?: false

        val trash = args.isTrash
        // Trash items, unless several are selected, show their path as the original path and the
        // trash bin as location; the color filter is reapplied because the icon image changes.
        if (trash && !userFilesFragmentDirSelected) {
            val pathLabel: TextView = contentView.findViewById(R.id.properties_path_label)
            val originalLocationLabel =
                contentView.findViewById<View>(R.id.properties_original_location_label)
            val original: TextView = contentView.findViewById(R.id.properties_original_location)
            pathLabel.setText(R.string.fc_properties_original_path)

            locationText.setText(R.string.trash_bin)
            originalLocationLabel.visibility = View.VISIBLE
            original.visibility = View.VISIBLE
            original.text = locationInfoList[0].name
            locationIcon.setImageResource(R.drawable.ic_bin_nav_drawer)
            locationIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        if (!TextUtils.isEmpty(args.dateStr)) {
            dateTxt.text = args.dateStr
        } else {
            contentView.findViewById<View>(R.id.properties_date_label).visibility = View.GONE
            dateTxt.visibility = View.GONE
        }

        // Icon
        val entryUri = UriOps.resolveUriOrSelf(args.entry.uri, false, true)
        // A positive resource id replaces the location icon, including the trash icon set above;
        // otherwise the location and path rows are hidden.
        val iconId = UriOps.getIconRes(entryUri)
        if (iconId > 0) {
            val drawable = DialogUtils.getDrawable(null, iconId)
            locationIcon.setImageDrawable(drawable)
        } else {
            val toHide = listOf(
                R.id.properties_location_label, R.id.properties_location_container,
                R.id.properties_path_label, ID_path
            )
            toHide.forEach { id -> contentView.findViewById<View>(id).visibility = View.GONE }
        }

        // Any non-empty selection hides the location, path and date rows, even if they were filled
        // in above.
        if (args.selection.arr?.isNotEmpty() == true) {
            val toHide = listOf(
                R.id.properties_location_label, R.id.properties_location_container,
                R.id.properties_path_label, ID_path,
                R.id.properties_date_label, R.id.properties_date
            )
            toHide.forEach { id -> contentView.findViewById<View>(id).visibility = View.GONE }
        }

        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // countEntry checks isCancelled, so cancelling stops the tree walk once the fragment is
        // gone.
        if (sizeTask != null) {
            sizeTask!!.cancel(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // A new task is created on each resume, and doInBackground resets the totals, so counting
        // restarts from zero.
        if (args.isDirMode()) {
            sizeTask = SizeCalcTask()
            sizeTask!!.start()
        }
        if (args.isLib) {
            if (!args.isDirMode()) {
                // When resolution yields null, the path keeps its previous text, but the spinner
                // is hidden in both cases; a null name becomes an empty leaf.
                UriOps.resolveSearchUri(args.entry.uri) {
                    uri: Uri? ->
                    if (uri != null) {
                        pathTxt.text = formatLocationPath(UriOps.getLocationInfo(uri), args.getName() ?: "")
                    }
                    pathSpinner.visibility = View.GONE
                }
            }
        }
    }

    @VisibleForTesting
    class Args : Serializable {

        private var name: String? = null

        val entry = UriHolder()

        /**
         * A string resource id; the unknown-type value hides the type row in the file layout.
         */
        var entryTypeRid = 0

        private var path: String? = null

        val selection = UriArrHolder()

        /**
         * A null or empty value hides the size row in file mode; in directory mode the size comes
         * from SizeCalcTask instead.
         */
        var sizeStr: String? = null

        var dateStr: String? = null

        /**
         * Whether the properties are shown for a folder.
         */
        private var dirMode = false

        /**
         * String resource of the dialog title.
         */
        private var dlgTitleRid = 0

        /**
         * Whether the entry comes from a search result URI.
         */
        var isLib = false

        var isTrash = false
            private set

        fun getName() = name

        fun getPath() = path

        val entryType: String
            get() = BaseApplication.getStringById(entryTypeRid)

        fun isDirMode() = dirMode

        /**
         * The two layouts hold different view ids, so dirMode must match the lookups made in
         * onCreateDialog.
         */
        val layoutRes: Int
            get() =
                if (dirMode) R.layout.dialog_folder_properties else R.layout.dialog_file_properties

        val dialogTitle: String
            get() = BaseApplication.getStringById(dlgTitleRid)

        fun setName(name: String?) {
            this.name = name
        }

        fun setPath(path: String?) {
            this.path = path
        }

        fun enableDirMode() {
            dirMode = true
        }

        fun setDlgTitleRid(dlgTitleRid: Int) {
            this.dlgTitleRid = dlgTitleRid
        }

        fun resetTrash() {
            isTrash = false
        }
    }

    companion object {
        /**
         * @param locationInfoList   the location info list
         * @param optionalFileName  an optional file to append (a leaf)
         */
        fun formatLocationPath(
            locationInfoList: List<LocationInfo>?,
            optionalFileName: String
        ): String? {
            // A null list, or one Debug.warnIf flags as empty, yields an empty string. If the last
            // location is a plain file URI outside a vault, its filesystem path is returned
            // directly. Otherwise the names of elements 1 to lastIndex-1 are joined with "/",
            // skipping the first and last elements, and the file name is appended: names [R, A, B,
            // C] with "x.txt" give "A/B/x.txt". A one-element list gives just the file name.
            if (locationInfoList != null && !Debug.warnIf(locationInfoList.isEmpty())) {
                val builder = StringBuilder()
                locationInfoList.last().run {
                    val inVault = VaultUtils.isVaultUri(uri)
                    if ("file" == uri.scheme && !inVault) {
                        return uri.path
                    }
                }

                for (i in 1 until locationInfoList.lastIndex) {
                    builder.append(locationInfoList[i].name).append('/')
                }
                builder.append(optionalFileName)
                return builder.toString()
            }
            return ""
        }
    }

    /**
     * Asynchronously calculates the total size and the number of items and fills the UI
     */
    inner class SizeCalcTask : VoidTask() {
        /**
         * Running totals, reset at the start of doInBackground and read by updateUi on every tick.
         */
        var totalSize: Long = 0

        var fileCount = 0
        var dirCount = 0

        /**
         * Refreshes the UI, then posts itself again one second later; removing pending copies
         * first keeps at most one tick queued. onCancelled and onPostExecute stop it.
         */
        val tickRunnable: Runnable = object : Runnable {
            override fun run() {
                updateUi()
                BaseApplication.mainHandler.removeCallbacks(this)
                BaseApplication.mainHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS)
            }
        }

        /**
         * Walks depth-first: a directory is counted before it is listed, and if listing fails it
         * stays counted while its children are skipped. A file whose canonical path differs from
         * its canonical parent joined with its own name, for example /a/link resolving to
         * /b/target, is treated as a link and not counted. The same applies when canonicalization
         * throws. Vault entries named "name.meta" are also skipped. A size of -1 still counts the
         * file but adds nothing to the total.
         */
        fun countEntry(e: FileEntry) {
            if (isCancelled) return
            val isDir = e.isDirectory
            if (isDir) {
                dirCount++
                val entries: Array<FileEntry> = try {
                    UriOps.listEntries(e.uri, true)
                } catch (ignored: Exception) {
                    return
                }
                for (c in entries) countEntry(c)
            } else {
                // A local file whose canonical path differs from the one resolved via its parent is a symlink
                val symLink = if (e.uri.scheme == "file") {
                    val file = File(e.uri.path!!)
                    var resolvingFailed = false
                    try {
                        val p =
                            File(file.parentFile!!.canonicalPath, file.name).toString()
                        if (file.canonicalPath != p) {
                            resolvingFailed = true
                        }
                    } catch (ex: IOException) {
                        resolvingFailed = true
                    }
                    resolvingFailed
                } else {
                    false
                }
                if (symLink) return
                val uri = e.uri
                val ok: Boolean
                val vaultUri = VaultUtils.isVaultUri(uri)
                ok = if (vaultUri && e.getFileName() == "name.meta") {
                    false
                } else true
                if (ok) {
                    if (e.size != -1L) totalSize += e.size
                    fileCount++
                }
            }
        }

        /**
         * Skips updates once the fragment is detached, since ticks can still fire. With no
         * directories, only the file plural is shown, even for zero files. With no files, only the
         * directory plural is shown. Otherwise both plurals, for example 2 dirs and 5 files, are
         * combined through a two-argument string.
         */
        fun updateUi() {
            if (!isAdded) return
            var filesFormat: String? = null
            if (dirCount == 0) {
                filesFormat = BaseApplication.get().resources.getQuantityString(
                    R.plurals.n_files, fileCount, fileCount
                )
            } else if (fileCount == 0) {
                filesFormat = BaseApplication.get().resources.getQuantityString(
                    R.plurals.n_dirs, dirCount, dirCount
                )
            } else {
                val dirs = BaseApplication.get().resources.getQuantityString(
                    R.plurals.n_dirs, dirCount, dirCount
                )
                val files = BaseApplication.get().resources.getQuantityString(
                    R.plurals.n_files, fileCount,
                    fileCount
                )
                filesFormat = BaseApplication.getStringWithArgs(
                    R.string.back_up_device_folders_label_v2_two,
                    dirs, files
                )
            }
            dirItemsTxt.text = filesFormat
            val size = FileUtils2.formatFileSizeShort(totalSize)
            sizeTxt.text = size
        }

        /**
         * Without a selection, the children of the entry are counted and the entry itself is not.
         * With a selection, each URI is looked up and unresolvable ones are skipped. Any Throwable
         * ends the walk silently and keeps the partial totals.
         */
        override fun doInBackground() {
            fileCount = 0
            dirCount = 0
            totalSize = 0
            try {
                BaseApplication.mainHandler.postDelayed(tickRunnable, DateUtils.SECOND_IN_MILLIS)
                if (args.selection.arr.isNullOrEmpty()) {
                    for (e in UriOps.listEntries(args.entry.uri, true)) {
                        countEntry(e)
                    }
                } else for (uri in args.selection.arr!!) {
                    val e = UriOps.getEntry(uri, null) ?: continue
                    countEntry(e)
                }
            } catch (ignored: Throwable) {
            }
        }

        /**
         * Hides the spinners and stops ticking without a final refresh, so the last ticked values
         * stay on screen.
         */
        override fun onCancelled() {
            dirItemsSpinner.visibility = View.GONE
            dirSizeSpinner.visibility = View.GONE
            BaseApplication.mainHandler.removeCallbacks(tickRunnable)
        }

        /**
         * A final refresh shows the complete totals before the spinners go and ticking stops.
         */
        override fun onPostExecute() {
            updateUi()
            dirItemsSpinner.visibility = View.GONE
            dirSizeSpinner.visibility = View.GONE
            BaseApplication.mainHandler.removeCallbacks(tickRunnable)
        }
    }
}
