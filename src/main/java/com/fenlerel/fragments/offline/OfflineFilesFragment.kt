/*
 * Shows offline files in a BrivaRia list, filled by an OfflineFilesLoader, with dirUri as its only
 * location and its own empty-state title, text and icon. onCreate builds a LifecycleReceiver bound
 * to this fragment for the download intent filter, keyed to ON_START, whose action is a
 * DeferredActionRunnable. Move and copy first pass prepareChooserOperation, then run a
 * MoveOrCopyToOp against the hosting activity.
 */
package com.fenlerel.fragments.offline

import com.fenlerel.android.BaseApplication
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import com.fenlerel.libfilemng.fragment.chooser.DirChooserMode
import filesource.FileEntry
import com.fenlerel.office.offline.OfflineFiles
import com.fenlerel.util.StartCall
import offlinefiles.OfflineFilesLoader
import app.browser.extras.PendingOpActivity
import app.support2.ActionFunction
import app.support2.LifecycleReceiver
import support.ReceiverScope
import app.transport.DeferredActionRunnable

class OfflineFilesFragment : BrivaRia() {

    /**
     * Folder creation is a no-op in this view.
     */
    override fun createFolder(name: String) = Unit

    override fun getUri(): Uri? = null

    override fun createDirLoader(): DirectoryLoader = OfflineFilesLoader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Listen for offline file broadcasts while the fragment is started.
        LifecycleReceiver(
            this@OfflineFilesFragment,
            OfflineFiles.createDownloadIntentFilter(),
            ReceiverScope.DEFAULT,
            Lifecycle.Event.ON_START,
            StartCall.NONE,
            ActionFunction(DeferredActionRunnable(this@OfflineFilesFragment, 2), 0)
        )
    }

    override fun getLocations(): List<LocationInfo> =
        ArrayList<LocationInfo>().apply {
            val txt = BaseApplication.get().getString(R.string.offline_files)
            add(LocationInfo(dirUri, txt))
        }

    override fun getEmptyTitle() = BaseApplication.getStringById(R.string.fc_files_unavailable_on_devices)

    override fun getEmptyText() = BaseApplication.getStringById(R.string.fc_files_unavailable_on_devices_msg)

    @DrawableRes
    override fun getEmptyIconRes() = R.drawable.empty_logo

    /**
     * Does nothing further when prepareChooserOperation returns false.
     */
    override fun startMoveOrCopy(entry: FileEntry?, mode: DirChooserMode) {
        if (!prepareChooserOperation(entry, mode)) {
            return
        }

        val filesCount = selectedEntries.size
        // Counts the whole selection, not just the entry: 3 selected gives true, 1 gives false.
        val entriesExceedsMaxLimit = filesCount > 1
        // A null entry (selection-only move) is never treated as a folder.
        val isFolder = entry != null && entry.isFolderEntry()
        val op = BrivaRia.MoveOrCopyToOp(
            entry?.getEntryUri(),
            entriesExceedsMaxLimit,
            isFolder,
            mode == DirChooserMode.CopyTo
        )
        // The nullable cast lets a null activity through, but a non-null activity that is not a
        // PendingOpActivity makes the cast throw.
        op.execute(activity as PendingOpActivity?)
    }

    override fun onEntryMenuItemSelected(item: MenuItem, entry: FileEntry): Boolean {
        // When shouldShowAction returns true the item counts as handled, and the base class never
        // sees it.
        if (shouldShowAction(item.itemId, entry)) {
            return true
        }
        return super.onEntryMenuItemSelected(item, entry)
    }

    override fun populateEntryMenu(m: Menu, listEntry: FileEntry) {
        super.populateEntryMenu(m, listEntry)

        // Runs after super so it overrides whatever visibility the base menu set for folder move.
        BasicBrivaRia.setItemVisibility(m, R.id.menu_position_folder_move, true)
    }
}
