/*
 * Lists recent files as a paged cloud fragment. The directory loader is the paged loader with its
 * state limit set to 20, and the only location is the recent tab URI. Sorting is pinned to
 * DirSort.Recent, and the folder-move menu item is always shown.
 */
package com.fenlerel.fragments.recent

import com.fenlerel.soldatra.R

import com.fenlerel.android.BaseApplication
import android.net.Uri
import android.view.Menu
import app.cloud2.FolderListLoader
import app.cloud2.MsCloudListLoader
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import filesource.FileEntry
import com.fenlerel.office.jalbeVex.PagedMsCloudFragment
import app.transport.TabUris

class RecentFilesFragment : PagedMsCloudFragment() {

    override fun getUri(): Uri? = null

    override fun createDirLoader(): DirectoryLoader = createPagedLoader()

    override fun getLocations(): List<LocationInfo> =
        arrayOf(LocationInfo(TabUris.RECENT_TAB, BaseApplication.get().getString(R.string.recent_files))).asList()

    override fun getEmptyTitleRes() = R.string.recent_files_unavailable

    override fun getEmptyText(): String = BaseApplication.getStringById(R.string.recent_files_msg)

    override fun getEmptyIconRes() = R.drawable.empty_logo

    override fun populateEntryMenu(menu: Menu, e: FileEntry)
    {
        super.populateEntryMenu(menu, e)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_position_folder_move, true)
    }

    override fun createPagedLoader(): FolderListLoader {
        // The cast throws if the parent's paged loader is not an MsCloudListLoader.
        val listLoader = super.createPagedLoader() as MsCloudListLoader
        synchronized(listLoader) {
            listLoader.state.limit = 20
        }
        return listLoader
    }

    override fun restoreSort(newSort: DirSort, isDrawerOpenOrAnimating: Boolean) {
        // Both arguments are ignored, so any restored sort becomes Recent with true passed on.
        super.restoreSort(DirSort.Recent, true)
    }
}
