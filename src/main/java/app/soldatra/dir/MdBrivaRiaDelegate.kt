package app.soldatra.dir

import com.fenlerel.android.BaseApplication
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.View
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import accounts.CloudUris
import analytics2.Analytics
import app.browser.vault.DirLoadResult
import app.concurrent.VoidTask
import app.accounts.RateDialogManager
import app.accounts.RestrictionsHelper
import app.convert.ConnectivityCheckRunnable
import app.convert.ConverterLaunchRunnable
import crashreport.ErrorDialogs
import app.files.actions.BrivaRiaCallbacks
import app.filebrowser.actions.FileOpener
import filesource.FileEntry
import navigation.FabMenuHost
import app.network.NetworkUtils
import app.lornezo.LorneZo
import app.lornezo.LorneZoSnackbarCallback
import app.util.UriUtils
import app.tagmanager.TagManager
import app.util2.AppUtils
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.MultiSelectionBottomSheet
import com.fenlerel.android.ui.NestedScrollingRecyclerView
import com.fenlerel.android.ui.ViewUtils
import com.fenlerel.fc_common.converter.ConverterActivity
import com.fenlerel.fc_common.converter.ConverterPhase
import com.fenlerel.fc_common.converter.ConverterService
import com.fenlerel.fc_common.share.ShareArgs
import com.fenlerel.files.MdBackupDirSettingsFragment
import com.fenlerel.files.SoldaTraBrowser
import com.fenlerel.files.ShareActionRunnable
import com.fenlerel.fragments.recent.RecentFiles
import com.fenlerel.fragments.sharedfiles.SharedFilesContentFragment
import com.fenlerel.fragments.sharedfiles.SharedFilesFragment
import com.fenlerel.libfilemng.DialogDismissHandler
import com.fenlerel.libfilemng.SharedType
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.copypaste.PrivoViaManager
import com.fenlerel.libfilemng.copypaste.PasteArgs
import com.fenlerel.libfilemng.copypaste.PasteTask
import com.fenlerel.libfilemng.entry.MdSortHeaderListGridEntry
import com.fenlerel.libfilemng.entry.ViewOptionsEntry
import com.fenlerel.libfilemng.fragment.archive.rar.RarBrivaRia
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirSelection
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.libfilemng.fragment.base.DirViewMode
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment
import com.fenlerel.soldatra.R
import com.fenlerel.office.rate_dialog.CountedAction
import com.fenlerel.search.MDDeepSearchFragment

class MdBrivaRiaDelegate(dir: BrivaRia) : BrivaRiaCallbacks(dir) {
    /**
     * Holds Uri.EMPTY until onLocationChosen first stores a folder. enqueueDownload appends each
     * entry's name to it, so it must be set before any download is queued.
     */
    var downloadUri: Uri = Uri.EMPTY

    companion object {
        /**
         * Shares the given entries through a send intent. Nothing happens when the array is empty
         * or the activity is null. The intent is posted to the main handler rather than launched
         * here, so it runs after the current main-thread work ends.
         */
        fun share(activity: FragmentActivity?, tm: PrivoViaManager?, vararg selectedEntries: FileEntry) {
            if (selectedEntries.isEmpty() || activity == null)
                return
            var mimeType: String? = null
            val uriList = ArrayList<Uri>()
            for (e in selectedEntries) {
                // A missing MIME type counts as "", so an entry with no type and one with an empty
                // type are treated as matching.
                val m = e.getMimeType() ?: ""
                if (mimeType == null)
                    mimeType = m
                else if (mimeType != m)
                    mimeType = "*/*"
                uriList.add(UriOps.getShareableUri(null, e, null))
            }

            val intent = Intent()
            intent.type = mimeType
            if (selectedEntries.size == 1) {
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, uriList[0])
            } else {
                intent.type = "*/*"
                intent.action = Intent.ACTION_SEND_MULTIPLE
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            }

            // ShareArgs gets the first entry and the number of other entries. For example, three
            // selected entries give (first, 2).
            val args = ShareArgs(selectedEntries[0], selectedEntries.size - 1)
            intent.putExtra("args", args)
            BaseApplication.mainHandler.post(ShareActionRunnable(intent, activity, args, tm, 1))
        }
    }

    /**
     * Shows the illustration only when there is room for it, and moves the guideline down when the
     * content is taller than half the view. For example, height 1000, measured height 300 and
     * bottom padding 20 give spinnerHeight 500 - 280 = 220. The image shows if 220 is at least
     * empty_state_img_size, and the guideline sits at 0.5.
     */
    override fun onEmptyViewShown(emptyView: View) {
        val v = dir.recyclerView!!
        // An UNSPECIFIED measure gives the content's natural height, while getHeight below is the
        // height from the last layout pass.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val height = v.getHeight()
        val fullHeight = v.getMeasuredHeight() - v.getPaddingBottom()
        val emptyStateImgSize = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.empty_state_img_size)
        val spinnerHeight = height / 2 - fullHeight
        ViewUtils.setVisibleOrGone(dir.emptyImageView, spinnerHeight >= emptyStateImgSize)

        val guideline: Guideline = emptyView.findViewById(R.id.guideline)
        val guidelineParams = guideline.getLayoutParams() as ConstraintLayout.LayoutParams
        // The guideline is written only when its percent differs, so an unchanged value is not set
        // again.
        if (spinnerHeight < 0 && guidelineParams.guidePercent != 0.75f)
            guideline.setGuidelinePercent(0.75f)
        else if (spinnerHeight >= 0 && guidelineParams.guidePercent != 0.5f)
            guideline.setGuidelinePercent(0.5f)

        // Flags the fragment for another layout pass after visibility and guideline changes.
        dir.needsLayout = true
    }

    override fun getSelectionCount(): Int {
        return R.menu.md_toolbar
    }

    override fun getContextMenuRes(): Int {
        return R.menu.md_selection_and_context
    }

    override fun getMenuResId(): Int {
        return R.menu.md_selection_and_context
    }

    override fun getEmptyLayout(): Int {
        return R.layout.md_dir_fragment_empty_view
    }

    /**
     * The backup title is used for special sources and for folders whose parent is an MsCloud
     * folder. A null parent falls back to the plain empty-folder title. getEmptyIconRes makes the
     * same decision, so the two must be changed together.
     */
    override fun getEmptyTitle(): String {
        if (!dir.isSpecialSource()) {
            val uri = UriOps.getParentUri(dir.getFolderUri())
            if (uri == null || !UriOps.isMsCloudFolder(uri)) {
                return BaseApplication.getStringById(R.string.empty_folder_title)
            }
        }
        return BaseApplication.getStringById(R.string.backup_empty_state_title)
    }

    override fun getEmptyIconRes(): Int {
        if (!dir.isSpecialSource()) {
            val uri = UriOps.getParentUri(dir.getFolderUri())
            if (uri == null || !UriOps.isMsCloudFolder(uri)) {
                return R.drawable.ic_empty_folder_illustration
            }
        }
        return R.drawable.ic_empty_backup_illustration
    }

    override fun shouldShowBackButton(): Boolean {
        return dir.container.canNavigateUp()
    }

    /**
     * The first matching case wins. A special source that is also a backups URI therefore gets the
     * special-source message.
     */
    override fun getEmptyMessageRes(): Int {
        return when {
            dir.isSpecialSource() -> R.string.backup_empty_state_msg
            UriOps.isBackupsUri(dir.getFolderUri()) -> R.string.backup_empty_folder_state_msg
            // This key is the one addOpenExtras copies into child folders, so nested shared
            // folders keep the shared message.
            dir.getSafeArguments().containsKey("xargs-shared-type") -> R.string.empty_state_shared_folder
            else -> R.string.empty_folder_message
        }
    }

    fun isRecentFiles(): Boolean {
        return dir is RecentFiles
    }

    /**
     * This implementation never returns null. Picker mode always allows search. Otherwise search
     * needs a logged-in user inside the MsCloud tree, but not at its root, a shared URI or the
     * recent-files URI, or else a RAR or ZIP listing.
     */
    override fun shouldShowSearch(): Boolean? {
        val d = dir.container
        if (d is SoldaTraBrowser && d.isPickerMode()) {
            return true
        }

        val loggedIn = BaseApplication.getLoginInstance().isLoggedIn
        val folderUri = dir.getFolderUri()
        return (loggedIn &&
                UriOps.isMsCloudUri(folderUri) &&
                CloudUris.getRootUri() != folderUri &&
                !CloudUris.isSharedUri(folderUri) &&
                !CloudUris.isRecentFilesUri(folderUri)) ||
                dir is RarBrivaRia ||
                dir is ZipBrivaRia
    }

    /**
     * Only the download item is handled here. Returning false leaves every other id to the caller.
     */
    override fun onMenuItemSelected(@IdRes id: Int): Boolean {
        if (id == R.id.download) {
            openDownloadFolderChooser()
            return true
        }
        return false
    }

    override fun canSelectAll(selection: DirSelection): Boolean {
        return !(selection.isEmpty)
    }

    /**
     * The position argument is ignored; the header depends only on its name and view mode.
     */
    override fun createHeaderEntry(name: String, position: Int, mode: DirViewMode): FileEntry {
        return MdSortHeaderListGridEntry(name, mode)
    }

    /**
     * Passes shared context on to a folder that is being opened. Entries without a shared type add
     * nothing. A shared-with-me entry opened from a shortcut gets only the subtitle. Otherwise the
     * shared type is copied only while already inside shared content, so browsing deeper keeps it.
     */
    override fun addOpenExtras(entry: FileEntry, args: Bundle) {
        val type = entry.getSharedType() ?: return
        if (type == SharedType.WithMe && args.containsKey("xargs-shortcut")) {
            SharedFilesFragment.putAppBarSubtitle(entry, args)
            return
        }
        if (dir !is SharedFilesContentFragment && !dir.getSafeArguments().containsKey("xargs-shared-type")) {
            return
        }
        args.putSerializable("xargs-shared-type", type)
        SharedFilesFragment.putAppBarSubtitle(entry, args)
    }

    override fun prepareMultiSelectionMenu(menu: Menu) {
        val selection = dir.selection
        // Download is offered only when every selected entry can be downloaded
        val downloadVisible = !selection.hasDirectory() && selection.selectedEntries.values.all { it.isSelectable() }
        BasicBrivaRia.setMenuItemVisible(menu, R.id.download, downloadVisible)

        // all on an empty selection is true, so an empty selection also gets the copy-to title.
        if (selection.selectedEntries.values.all { it.getSharedType() == SharedType.WithMe }) {
            menu.findItem(R.id.copy)?.setTitle(R.string.copy_to_md)
        }
    }

    /**
     * Inserts synthetic rows at pos in a fixed order: the search filters row, the backup card,
     * then the view-options row. pos advances after each of the first two, so the rows stack in
     * that order. With a forced view mode nothing is inserted.
     */
    override fun onEntriesLoaded(arr: MutableList<FileEntry>, mode: DirViewMode, pos: Int, allowSort: Boolean) {
        var pos = pos
        if (dir.forcedViewMode != null) {
            return
        }
        val d = dir
        if (d is MDDeepSearchFragment) {
            arr.add(pos++, d.filtersEntry)
        }
        // The backup card heads the My files root of the browser (not of a chooser).
        val host = d.container
        if (host is com.fenlerel.libfilemng.FileBrowserActivity && d.getFolderUri() == CloudUris.getRootUri()) {
            arr.add(pos++, com.fenlerel.fc_common.backup.BackupCardEntry(host))
        }
        // The view-options row is skipped at the file root, in versions, special sources and
        // backup settings, and whenever allowSort is true.
        if (dir.getFolderUri() != FileEntry.rootUri &&
                dir !is VersionsFragment && !dir.isSpecialSource() &&
                dir !is MdBackupDirSettingsFragment &&
                !allowSort) {
            ViewOptionsEntry.Companion
            val sort = dir.sortOrder
            val reverse = dir.sortReverse
            val sharedType = CloudUris.getSharedType(dir.getFolderUri())
            val isRecentFiles = dir is RecentFiles
            arr.add(pos, ViewOptionsEntry(sort, reverse, mode, dir, sharedType, isRecentFiles))
        }
    }

    /**
     * Keeps the filters row visible while a search loads, matching onEntriesLoaded. The cast
     * requires callers to pass an ArrayList.
     */
    override fun onLoadingEntries(list: MutableList<FileEntry>, pos: Int) {
        val d = dir
        if (d is MDDeepSearchFragment) {
            (list as ArrayList<FileEntry>).add(pos, d.filtersEntry)
        }
    }

    override fun getLocationTitle(fileUri: Uri): String? {
        return UriOps.getFileName(fileUri)
    }

    /**
     * count is used both to choose the plural form and as the number shown in the text.
     */
    override fun getSelectionStatusText(count: Int): String? {
        return BaseApplication.getPluralString(R.plurals.item_count, count, count)
    }

    override fun onResume() {
        RateDialogManager.checkAppVersion()
    }

    /**
     * Reacts only to a successful paste that has a file list. It builds a move or copy snackbar
     * naming the target folder. A missing or empty location path trips an assertion and shows
     * nothing.
     */
    override fun onOperationFinished(type: PrivoViaManager.OpType?, result: PrivoViaManager.OpResult?, pastedFiles: MutableList<FileEntry>?, pasteArgs: PasteArgs?) {
        if (type == PrivoViaManager.OpType.Paste && result == PrivoViaManager.OpResult.Success && Debug.checkAssert(pastedFiles != null)) {
            val isCut = pasteArgs!!.isCut
            val pathArrs = UriOps.getLocationInfo(pasteArgs.targetFolder.uri)
            if (pathArrs == null || pathArrs.isEmpty()) {
                Debug.assertNow()
                return
            }
            // The last path element is the target folder itself. For a path root > Docs > Work,
            // the name is "Work".
            val targetFolderName = pathArrs[pathArrs.size - 1].name
            val text = if (isCut) {
                BaseApplication.getPluralString(R.plurals.operation_move_snack_bar_message, pastedFiles!!.size, pastedFiles.size, targetFolderName)
            } else {
                BaseApplication.getPluralString(R.plurals.operation_copy_snack_bar_message, pastedFiles!!.size, pastedFiles.size, targetFolderName)
            }
            val snackbarView = dir.requireActivity().findViewById<View>(R.id.snackbar_placeholder)
            val snackbar = AppUtils.makeSnackbar(snackbarView, text)
            // Only a single pasted file gives a URI for the action. With several files it passes
            // null.
            val fileUri = if (pastedFiles.size == 1) pastedFiles[0].getUri() else null
            // The action is offered only when files landed in a different folder from the source,
            // or always inside shared content.
            val isDirty = pasteArgs.base.uri != pasteArgs.targetFolder.uri || (dir is SharedFilesContentFragment)
            if (isDirty && snackbar != null) {
                snackbar.setAction(R.string.fc_vault_remove_file_button_text, ScrollToUriClickListener(fileUri, this, pasteArgs))
            }

            if (snackbar != null) {
                val action = if (isCut) CountedAction.MOVE else CountedAction.COPY
                // The counted move or copy action is tied to the snackbar only when the activity
                // resolves a dismiss handler. The snackbar is shown either way.
                val handler = DialogDismissHandler.DialogHandlerResolver.resolve(dir.activity)
                if (handler != null) {
                    snackbar.addCallback(LorneZoSnackbarCallback(action, handler))
                }
                snackbar.show()
            }
        }
    }

    /**
     * Opens a bottom sheet for the selection, passing the selected URIs and a type code. It
     * returns true even when no fragment manager is available and nothing is shown.
     */
    override fun showMultiProperties(selection: DirSelection): Boolean {
        val menuBottomSheet = MultiSelectionBottomSheet()

        val bundle = Bundle()
        bundle.putSerializable("MultiSelectionBottomSheet.uri_arrs", ArrayList(selection.selectedEntries.keys))
        var hasFolders = false
        var hasFiles = false
        for (e in selection.getEntries()) {
            // Scanning stops once both folders and files have been seen, because the
            // type can no longer change.
            if (!(hasFolders && hasFiles)) {
                if (e.isDirectory()) hasFolders = true else hasFiles = true
            } else {
                break
            }
        }

        // 1: all entries folders, 2: mixed, 0: no folders
        val type = if (hasFiles) {
            if (hasFolders) 2 else 0
        } else {
            1
        }
        bundle.putInt("MultiSelectionBottomSheet.selection_type", type)

        menuBottomSheet.arguments = bundle

        val fm = dir.getFragmentManager()
        if (fm != null) {
            menuBottomSheet.show(fm, "menu_bottom_sheet_tag")
        }

        return true
    }

    /**
     * Acts only in PickFolder mode, which openDownloadFolderChooser sets first. It starts a
     * download and then toasts what started. On Android Q and later the toast names the public
     * Downloads directory, since that is the folder passed in there. Below Q it shows the chosen
     * folder's display name.
     */
    override fun onLocationChosen(directoryUri: Uri): Boolean {
        if (dir.chooserMode != ChooserMode.PickFolder) {
            return false
        }

        // Stored before the download task starts, so destinations built through enqueueDownload
        // fall under this folder.
        downloadUri = directoryUri

        val selectedEntries = ArrayList<FileEntry>()
        // An empty selection means a single-entry action, so the rename target is downloaded on
        // its own.
        val successMessage: String = if (dir.selection.isEmpty) {
            selectedEntries.add(dir.renameTarget)
            DownloadTask(selectedEntries, this).start()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                BaseApplication.getStringWithArgs(R.string.soldatra_download_start_toast_one_item_v2, dir.renameTarget.getName(), PasteTask.getDisplayName(directoryUri))
            } else {
                BaseApplication.getStringWithArgs(
                    R.string.soldatra_download_start_toast_one_item_v2,
                    dir.renameTarget.getName(),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).name
                )
            }
        } else {
            selectedEntries.addAll(dir.selection.getEntries())
            DownloadTask(selectedEntries, this).start()
            // A one-entry selection names that entry. Larger selections show only the count.
            if (dir.selection.size() > 1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    BaseApplication.getStringWithArgs(R.string.soldatra_download_start_toast_many_items_v2, dir.selection.size(), PasteTask.getDisplayName(directoryUri))
                } else {
                    BaseApplication.getStringWithArgs(
                        R.string.soldatra_download_start_toast_many_items_v2,
                        dir.selection.size(),
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).name
                    )
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    BaseApplication.getStringWithArgs(R.string.soldatra_download_start_toast_one_item_v2, dir.getSelectedEntries()[0].getName(), PasteTask.getDisplayName(directoryUri))
                } else {
                    BaseApplication.getStringWithArgs(
                        R.string.soldatra_download_start_toast_one_item_v2,
                        dir.getSelectedEntries()[0].getName(),
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).name
                    )
                }
            }
        }

        BaseApplication.showShortToast(successMessage)
        return true
    }

    /**
     * Returns true for convert, copy, download and the share paths that stop early, and null for
     * all other ids. The share path also returns null after posting a share. Conversion runs its
     * checks in order: an empty file, the remote disable flag, the size limit and a busy
     * converter. Only then does it launch behind a connectivity check.
     */
    override fun onContextItemSelected(id: Int, target: FileEntry): Boolean? {
        var handled: Boolean? = null
        if (id == R.id.convert) {
            val event = Analytics.createEvent("convert_file_tapped")
            event.putParam("source", "convert_from_list")
            event.sendMsEvent()

            val ctx = dir.getMainActivity()!!

            ConverterActivity.DEFAULT_INDEX
            if (!Debug.assertNot(false)) {
                // Zero-byte files are rejected before any other conversion check.
                if (target.getSize() == 0L) {
                    BaseApplication.showShortToast(R.string.empty_file_conversion_error)
                    return true
                }

                // The remote flag defaults to false, so conversion stays on unless the tag turns
                // it off.
                val cloudClientConvertDisabled = TagManager.getBoolean("clientConvertDisabled", false)
                if (cloudClientConvertDisabled) {
                    FileOpener.showUpdateRequiredDialog(ctx)
                    return true
                }

                target.getContentUri()
                // The result is true when the file is too large, and then no conversion starts.
                val e = FileOpener.isTooLargeToConvert(target, ctx, true)
                if (!e) {

                    val state = ConverterService.snapshotState()

                    // Only one conversion may run. Any phase other than IDLE refuses a new one.
                    if (state.phase != ConverterPhase.IDLE) {
                        BaseApplication.showShortToast(R.string.fc_convert_files_error_in_progress)
                        return true
                    }
                    val runnable = ConverterLaunchRunnable(target, ctx)
                    // The connectivity check wraps the launch runnable and is run right away on
                    // this thread.
                    ConnectivityCheckRunnable(runnable, ctx).run()
                }
            }

            handled = true
        }

        // handled is set only by the convert branch, so the checks below see every other id.
        if (handled != null && handled) {
            return true
        }
        if (id == R.id.copy) {
            dir.copySelection(target)
            return true
        }
        if (id == R.id.download) {
            openDownloadFolderChooser()
            return true
        }
        if (id == R.id.share) {
            // The restriction check comes before any entry list is built.
            if (RestrictionsHelper.isProxyRestricted("SupportSendFile")) {
                RestrictionsHelper.showAccessDeniedDialog(dir.activity)
                return true
            }

            val selectedEntries = dir.getOperationEntries(target)
            // A single entry goes to the host's share options (link or copy).
            val host = dir.activity
            // A single entry is first offered to the host's own share flow. If shareEntry returns
            // false, the generic share below runs.
            if (selectedEntries.size == 1 && host is com.fenlerel.libfilemng.FileBrowserActivity && host.shareEntry(selectedEntries[0])) {
                return true
            }
            // More than 50 entries are refused. Exactly 50 still go through.
            if (selectedEntries.size > 50) {
                BaseApplication.showLongToast(R.string.toast_too_many_files_selected)
                return true
            }
            val files2 = dir.getOperationEntries(target)
            val activity = dir.activity
            share(activity, dir.container.getTaskManager(), *files2)
        }
        return null
    }

    /**
     * Sets PickFolder mode before anything else, because onLocationChosen ignores calls in any
     * other mode. On Q and later it skips the chooser and downloads straight to the public
     * Downloads directory. Below Q it shows a chooser limited to local storage that opens at the
     * downloads folder.
     */
    fun openDownloadFolderChooser() {
        val chooserMode = ChooserMode.PickFolder
        dir.chooserMode = chooserMode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val uri = Uri.fromFile(externalStoragePublicDirectory)
            onLocationChosen(uri)
            return
        }

        val chooserArgs = ChooserArgs()
        chooserArgs.isSoldaTraDownloadPicker = true
        chooserArgs.onlyLocal = true
        chooserArgs.setChooserMode(chooserMode)
        chooserArgs.initialDir.uri = UriUtils.getDownloadsFolderUri()
        chooserArgs.title = BaseApplication.get().getString(R.string.download_button)
        chooserArgs.subtitle = BaseApplication.get().getString(R.string.soldatra_download_folder_chooser_subtitle)
        chooserArgs.confirmButtonText = BaseApplication.get().getString(R.string.soldatra_download_folder_chooser_confirm_button)

        DirectoryChooserFragment.newInstance(chooserArgs).showInFragment(dir)
    }

    /**
     * The destination is downloadUri with the entry name appended. For example, a Download folder
     * URI and report.pdf give .../Download/report.pdf. The system notification stays visible after
     * completion, and the ID returned by enqueue is not kept.
     */
    fun enqueueDownload(entry: FileEntry, url: Uri) {
        val file = downloadUri.buildUpon().appendPath(entry.getName()).build()
        val request: DownloadManager.Request = DownloadManager.Request(url)
            .setMimeType(entry.getMimeType())
            .setDescription(BaseApplication.get().getString(com.microsoft.onedrivesdk.R.string.app_name))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(file)

        val downloadManager: DownloadManager = BaseApplication.get().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
    }

    fun reloadDir() {
        dir.reloadDirectory(false)
    }

    /**
     * Only request 36 with RESULT_OK is handled; any other result is ignored. An OK result is
     * expected to carry data, since the intent is force-unwrapped. A null sort value is passed
     * through to setSort.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 36 && resultCode == Activity.RESULT_OK) {
            // Result of the sort options screen

            val sortBy = data!!.getSerializableExtra("EXTRA_SORT_BY") as DirSort?
            val sortReverse = data.getBooleanExtra("EXTRA_SORT_REVERSE", false)

            // The new sort is applied before the reload task starts, so the reload uses it.
            dir.setSort(sortBy, sortReverse)

            // The reload request runs on a VoidTask instead of the calling thread.
            val task = VoidTask {
                dir.getDirLoader().requestReload()
            }

            task.start()
        }
    }

    /**
     * Returns early once the fragment manager has saved state, so no dialog is attempted after
     * that point. Archive browsing is counted only for ZIP or RAR listings with a search term. The
     * count is incremented before eligibility is checked.
     */
    override fun onDestroy() {
        if (dir.activity?.supportFragmentManager?.isStateSaved == true) {
            return
        }

        val handler = DialogDismissHandler.DialogHandlerResolver.resolve(dir.activity) ?: return

        if (dir.getSearchTerm() != null && (dir is ZipBrivaRia || dir is RarBrivaRia)) {
            val action = CountedAction.BROWSE_ARCHIVE
            action.increment()
            LorneZo.Companion.showIfEligible(handler, action)
        }
    }

    /**
     * Does something only when the network is offline, when it shows the no-network dialog.
     */
    fun showDefaultAction() {
        if (!NetworkUtils.isNetworkOnline()) {
            ErrorDialogs.showNoNetworkDialog(dir.activity, null)
        }
    }

    /**
     * This is the same placeholder view that onOperationFinished uses to anchor its snackbar.
     */
    override fun getSnackbarAnchor(): View {
        return dir.requireActivity().findViewById<View>(R.id.snackbar_placeholder)
    }

    override fun getGridItemDecoration(): RecyclerView.ItemDecoration {
        return EntryItemDecoration()
    }

    /**
     * Shows the large-folder warning at 500 or more entries, or while a selection is active. For
     * example, 499 entries with no selection hide it, and 500 show it. A missing entry list or
     * root view hides it or skips the update.
     */
    override fun onResultApplied(rs: DirLoadResult) {
        val warning = dir.rootView?.findViewById<View>(R.id.large_folder_warning) ?: return
        val size = rs.entries?.size
        if (size == null || (size < 500 && !dir.isSelectionActive())) {
            warning.visibility = View.GONE
        } else {
            warning.visibility = View.VISIBLE
        }
    }

    /**
     * Download is offered only for selectable files, while open-with is offered for every file
     * that is not a directory.
     */
    override fun prepareEntryMenu(entry: FileEntry, menu: Menu) {
        BasicBrivaRia.setMenuItemVisible(menu, R.id.download, !entry.isDirectory() && entry.isSelectable())
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_with2, !entry.isDirectory())

        if (entry.getSharedType() == SharedType.WithMe) {
            menu.findItem(R.id.copy)?.setTitle(R.string.copy_to_md)
        }
    }

    override fun getLoadingLayout(): Int {
        return R.layout.dir_loading_animation
    }

    /**
     * List mode gets a list item decoration. Only FabMenuHost fragments get extra bottom padding,
     * so the last rows can scroll clear of the floating button.
     */
    override fun applyViewMode(filesView: NestedScrollingRecyclerView, mode: DirViewMode) {
        if (mode == DirViewMode.List) {
            dir.setItemDecoration(ListItemDecoration())
        }
        if (dir !is FabMenuHost) {
            return
        }

        val margin1 = BaseApplication.get().getResources().getDimension(R.dimen.fb_fab_new_margin)
        val margin2 = BaseApplication.get().getResources().getDimension(R.dimen.fab_button_margin_bottom)
        val navBarHeight = BaseApplication.get().getResources().getDimension(R.dimen.fab_size_mini)

        // The float dimensions are summed and then truncated. For example, 16.5 + 24.0 + 40.0 =
        // 80.5 gives 80 px.
        val bottomPadding = (margin1 + margin2 + navBarHeight).toInt()
        // With clipToPadding off, items still draw inside the bottom padding while scrolling.
        filesView.clipToPadding = false
        filesView.setPadding(filesView.paddingLeft, filesView.paddingTop, filesView.paddingRight, bottomPadding)
    }

}
