/*
 * Shows one library type (image, video, document or audio) and adjusts the base library screen's
 * layout, sort, menus, loading and empty state to it. Image and video count as grid libraries:
 * they are held to grid view and modified-date sort, lose side padding, get spacing decorations
 * and a clamped column count. When the user is logged in, a CloudAccountFilter acts as search
 * source and paginator. SDK_24_OR_LATER picks between the base directory loader, fed with scroll
 * position and the refreshing flag, and a cloud library loader built here. Destroying the fragment
 * closes and empties the shared LibraryLoader caches.
 */
package com.fenlerel.library

import accounts.CloudUris
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cloud.CloudAccountFilter
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.SpacingItemDecoration
import com.fenlerel.fc_common.library.LibraryFragment
import com.fenlerel.fc_common.library.LibraryLoader
import com.fenlerel.fc_common.library.LibraryType
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.libfilemng.fragment.base.DirViewMode
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment
import com.fenlerel.soldatra.R
import app.accounts.CloudHelper.SDK_24_OR_LATER
import app.dialogs.TransactionDialogFactory
import app.brivaria.FragmentUriCallback
import fileopen.MdFileOpener
import filesource.FileEntry
import java.util.Locale
import kotlin.concurrent.withLock
import app.filebrowser.actions.SearchManager

class MdLibraryFragment : LibraryFragment() {
    /**
     * Built on first access from libraryType, so libraryType must be set before any search source
     * is requested.
     */
    private val paginatedCloudSearchManager by lazy {
        CloudAccountFilter(libraryType)
    }

    /**
     * Grid libraries keep only vertical padding; horizontal space comes from the spacing
     * decoration set in applyGridPadding.
     */
    override fun applyViewPadding(viewMode: DirViewMode, view: View) {
        if (!isGridLibrary()) {
            super.applyViewPadding(viewMode, view)
        } else {
            view.setPadding(0, view.paddingTop, 0, view.paddingBottom)
        }
    }

    /**
     * The base refresh always runs; only when SDK_24_OR_LATER holds does the loader's thumbnail
     * setting also follow the refreshing flag.
     */
    override fun setRefreshing(doRefresh: Boolean) {
        super.setRefreshing(doRefresh)
        if (!SDK_24_OR_LATER) {
            return
        }

        dirLoader.setShowThumbnails(doRefresh)
    }

    override fun isOfflineFiles(): Boolean = true

    /**
     * For grid libraries a column slot is the minimum item width plus the spacing; for example,
     * 100 px plus 8 px gives 108 px per column.
     */
    override fun getGridItemWidth(): Int {
        return if (isGridLibrary()) {
            val itemMinWidth = requireContext().resources.getDimensionPixelSize(R.dimen.md_library_grid_item_min_width)
            val spacing = requireContext().resources.getDimensionPixelSize(R.dimen.md_library_grid_spacing)
            itemMinWidth + spacing
        } else {
            context!!.resources.getDimensionPixelSize(R.dimen.fb_file_grid_item_width)
        }
    }

    override fun getSearchSource(): SearchManager? {
        return if (BaseApplication.getLoginInstance().isLoggedIn()) {
            // One lazily created filter is reused here, while createPaginator builds a new one
            // on each call.
            paginatedCloudSearchManager
        } else {
            null
        }
    }

    /**
     * Grid libraries ignore both arguments and always sort by modification with the account flag
     * set.
     */
    override fun setSort(newSort: DirSort, account_sort: Boolean) {
        if (isGridLibrary()) {
            super.setSort(DirSort.Modified, true)
        } else {
            super.setSort(newSort, account_sort)
        }
    }

    /**
     * Grid libraries stay in grid mode whatever mode is requested.
     */
    override fun setViewMode(mode: DirViewMode) {
        if (isGridLibrary()) {
            super.setViewMode(DirViewMode.Grid)
        } else {
            super.setViewMode(mode)
        }
    }

    override fun setupViews() {}

    /**
     * True only when the current sort order is Modified or Created.
     */
    override fun isSelectionActive(): Boolean {
        return this.sortOrder === DirSort.Modified || this.sortOrder === DirSort.Created
    }

    /**
     * MdFileOpener gets the first chance; only if it declines does the base class open the entry,
     * with no bundle.
     */
    override fun openEntry(e: FileEntry, bundle: Bundle?) {
        if (MdFileOpener.handleOpen(e, requireActivity())) {
            return
        }

        super.openEntry(e, null)
    }

    /**
     * Returns null when logged out, so no paginator exists without a login.
     */
    override fun createPaginator(): SearchManager? {
        val isLoggedIn = BaseApplication.getLoginInstance().isLoggedIn()
        return if (!isLoggedIn) {
            null
        } else {
            CloudAccountFilter(libraryType)
        }
    }

    /**
     * Below SDK_24_OR_LATER the loader reads the cloud root through the library type's filter and
     * takes the current search source, which is null when logged out.
     */
    override fun createDirLoader(): DirectoryLoader {
        if (SDK_24_OR_LATER) {
            return super.createDirLoader()
        }

        val loader = UriOps.accountApi.getMdCloudLibraryLoader(CloudUris.getRootUri(), libraryType.filter, this)
        loader.setDirectoryOptions(getSearchSource())
        return loader
    }

    override fun onEntryMenuItem(item: MenuItem, clickedEntry: FileEntry?): Boolean {
        // A blocked action counts as handled, so neither this method nor the base class acts on
        // it.
        if (shouldBlockAction(item.itemId, clickedEntry)) {
            return true
        }
        var handlerMenu = false
        val id = item.itemId
        val entry = clickedEntry!!.getChild(id)
        // Properties are shown here only for entries outside the MS cloud when
        // isSelectedSingleOrAll accepts the clicked entry; otherwise handlerMenu drops back to
        // false and the base class handles the item.
        if (id == R.id.properties) {
            handlerMenu = true

            if (UriOps.isMsCloudUri(entry.getUri()) ||
                    !isSelectedSingleOrAll(clickedEntry)) {
                handlerMenu = false
            } else {
                val dlg: TransactionDialogFragment = TransactionDialogFactory.createDialog(id, entry, UriOps.getLocationInfo(entry.getUri()), null, null)
                // Marks the dialog's arguments so it treats the entry's location as a search
                // result.
                dlg.getArguments()!!.putBoolean("FakeSearchUri", true)
                dlg.showInFragment(this)
            }
        } else if (id == R.id.open_containing_folder) {
            UriOps.resolveSearchUri(entry.getUri(), FragmentUriCallback(this, entry))
            handlerMenu = true
        } else if (id == R.id.show_all_files) {
            handlerMenu = true
            // The shortcut flag travels with the navigation arguments to the shown entry's
            // location.
            val args = Bundle().apply { putBoolean("xargs-shortcut", true) }
            container.navigateTo(entry.getUri(), null, args)
        }

        // The base class only sees items not handled above, and its false result is passed on.
        if (!handlerMenu) {
            if (!super.onEntryMenuItem(item, clickedEntry)) {
                return false
            }
        }

        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        if (!SDK_24_OR_LATER) {
            return rootView
        }

        // On each scroll the last visible adapter position is passed to the loader's mode; this
        // assumes a LinearLayoutManager is attached.
        val scrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = this@MdLibraryFragment.recyclerView.layoutManager as LinearLayoutManager?
                    val lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
                    dirLoader.setMode(lastVisibleItem)
                }
            }
        recyclerView.addOnScrollListener(scrollListener)

        return rootView
    }

    override fun onDestroy() {
        LibraryLoader.log("closeCache", "MdLibFrag.onDestroy")
        // Invalidate the shared library cache
        LibraryLoader.cacheLock.writeLock().withLock {
            LibraryLoader.cacheClosed = true
            LibraryLoader.generation++
        }
        // Both caches are emptied after the lock is released.
        LibraryLoader.rootCache.clear()
        LibraryLoader.uriCache.clear()
        super.onDestroy()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Blocked toolbar actions are swallowed before the base class sees them.
        if (shouldBlockAction(menuItem.itemId, null)) {
            return true
        }

        return super.onMenuItemSelected(menuItem)
    }

    override fun applyGridPadding() {
        if (!this.isGridLibrary()) {
            super.applyGridPadding()
        } else {
            setItemDecoration(SpacingItemDecoration(requireContext().resources.getDimensionPixelSize(R.dimen.md_library_grid_spacing)))
        }
    }

    override fun getEmptyIconResId(): Int {
        // Audio has no case of its own and lands in else, where the assertion checks that no other
        // type reaches it.
        return when (this.libraryType) {
            LibraryType.image -> R.drawable.ic_empty_collection_pictures_illustration
            LibraryType.video -> R.drawable.ic_empty_collection_videos_illustration
            LibraryType.document -> R.drawable.ic_empty_collection_documents_illustration
            else -> {
                Debug.checkAssert(this.libraryType == LibraryType.audio)
                R.drawable.ic_empty_collection_music_illustration
            }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun getEmptyMessage(): String {
        // Audio fills the template with the tracks string and other types with their label,
        // capitalised in the default locale.
        return String.format(BaseApplication.getStringById(R.string.md_empty_state_collection_message),
                (if (this.libraryType == LibraryType.audio) BaseApplication.getStringById(R.string.tracks) else this.libraryType.label).capitalize(Locale.getDefault()))
    }

    override fun getEmptyTitle(): String {
        // The title uses the type label in lower case in the default locale.
        return String.format(BaseApplication.getStringById(R.string.md_empty_state_collection_title),
                (this.libraryType.label.lowercase(Locale.getDefault())))
    }

    override fun getGridColumns(): Int {
        return when {
            this.isGridLibrary() -> {
                // The computed count is clamped to the resource bounds; for example, 1 column with
                // a minimum of 2 becomes 2.
                var columns = computeColumns(false)
                val minCols = resources.getInteger(R.integer.md_library_min_grid_columns)
                if (columns < minCols)
                    columns = minCols
                val maxCols = resources.getInteger(R.integer.md_library_max_grid_columns)
                if (columns > maxCols)
                    columns = maxCols
                columns
            }
            else -> computeColumns(true)
        }
    }

    override fun getLocationInfos(): List<LocationInfo> {
        // A single location built from the library's folder URI.
        return listOf(LibraryFragment.toLocationInfo(getFolderUri()))
    }

    /**
     * Always null.
     */
    override fun getCurrentFolderUri(): Uri? {
        return null
    }

    /**
     * Only video and image libraries use the grid layout; documents and audio use the base layout.
     */
    fun isGridLibrary(): Boolean {
        return libraryType == LibraryType.video || libraryType == LibraryType.image
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
