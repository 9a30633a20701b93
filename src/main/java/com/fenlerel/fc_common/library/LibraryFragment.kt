/*
 * Shows a "lib:" library folder, such as one media type across local roots or a cloud account, as
 * a list fragment with its own loader, menus and breadcrumbs. The last path segment of the folder
 * URI is the library id, and onCreate sets libraryId, isLocal and libraryType from it; most later
 * branches depend on whether that id is null. createDirLoader picks either a LibraryLoader fed by
 * the active paged source or a cloud library loader. A shared cache lives in LibraryLoader and is
 * guarded by cacheLock. prepareCache reopens it on activity creation and resume,
 * invalidateCacheEntry flushes it on refresh, and onFileCreated rewrites cached paths after a
 * local file moves.
 */
package com.fenlerel.fc_common.library

import com.fenlerel.android.BaseApplication
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.core.content.pm.ShortcutManagerCompat
import app.browser.extras.PagedResultSource
import app.browser.extras.SourceProvider
import browse.ViewInfo
import clouduri.CloudUris
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.common.files.FileFilter
import com.fenlerel.connect.common.files.FileId
import com.fenlerel.fc_common.library.LibraryLoader.LocalRootInfo
import com.fenlerel.libfilemng.R
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.filters.FileExtFilter
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirViewMode
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import com.fenlerel.libfilemng.fragment.base.LongPressMode
import com.fenlerel.office.AccountMethodUtils
import com.fenlerel.office.OfficeIntentExtras
import filesource.FileEntry
import com.fenlerel.office.offline.OfflineFiles
import com.fenlerel.office.jalbeVex.MSCloudCommon
import com.fenlerel.provider.EntryUriProvider
import app.concurrent.VoidTask
import com.fenlerel.util.sdenv.SdEnvironment
import com.fenlerel.util.sdenv.StorageType
import app.connect2.ConfigOverrides
import app.di.factory.MultiListener
import app.files.ui.LastVisibleScrollListener
import app.files.ui.ListState
import app.support2.IntentReceiverRegistry
import app.search.SearchEntrySource
import utils.ListUtils
import java.util.ArrayList
import java.util.Collections
import kotlin.concurrent.write

/**
 * Base fragment for library views; it also acts as the SourceProvider for the paged result source
 * its loader reads from.
 */
abstract class LibraryFragment : BrivaRia(), SourceProvider {
    lateinit var viewState: ViewInfo
    @JvmField
    var libraryId: String? = null
    lateinit var libraryType: LibraryType
    @JvmField
    var isLocal: Boolean = false
    @JvmField
    var onlyLocal: Boolean = false
    @JvmField
    var isUsbStorage: Boolean = false
    @JvmField
    var cloudDataSource: SearchEntrySource? = null
    /**
     * Returns null when no user is logged in; otherwise returns the cached source, or builds and
     * caches one through getPagedSource.
     */
    open fun getActiveDataSource(): PagedResultSource? {
        if (!BaseApplication.getLoginInstance().isLoggedIn()) return null

        val cds = this.cloudDataSource
        if(cds != null) return cds

        return getPagedSource()
    }

    final override fun onEntryClicked(entry: FileEntry) {
        // Library entries clear their cloud location from the aborted-login set, so opening them
        // retries the login instead of staying blocked.
        if(entry.getUri().getScheme() == "lib"){
            CloudUris.parseCloudUri(entry.getUri())?.let {
                UriOps.getCloudOps().removeFromAbortedLogins(it)
            }
        }

        val uri = entry.getUri()
        if (entry.isDirectory()) {
            var extras = entry.getExtras()
            if(extras != null) {
                // For music directories, the breadcrumb is this view's location prefixes plus the
                // entry's own last location, stored back in the entry's extras before opening.
                if(extras.getBoolean("MUSIC_DIR", false)) {
                    var breadcrumb = getLocationPrefixes()
                    var folder = ListUtils.getFromEnd(1, UriOps.getLocationInfos(entry.getUri())) as LocationInfo
                    breadcrumb.add(folder)
                    extras.putParcelableArrayList("category_folder_breadcrumb", breadcrumb)
                    entry.setExtras(extras)
                }
            }

            openEntry(uri, entry, extras)
        } else {
            val target = when(uri.scheme) { // map account:// to content://
                "account" -> EntryUriProvider.getContentUri(uri)
                else -> uri
            }

            openEntry(target, entry, null)
        }
    }

    /**
     * Drops the incoming extras and passes a fresh bundle whose only content is this library
     * folder as the parent URI.
     */
    override fun openEntryInDir(entry: FileEntry, extras: Bundle?) {
        val args = Bundle()
        args.putParcelable(OfficeIntentExtras.PARENT_URI_EXTRA.key, this.getFolderUri())
        super.openEntryInDir(entry, args)
    }

    final override fun populateEntryMenu(menu: Menu, entry: FileEntry) {
        super.populateEntryMenu(menu, entry)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_properties, true)
    }

    /**
     * A refresh (value true) clears the delegate and the cache entries for this folder before the
     * base class reloads. An unsupported loader is flagged so the reload does not retry it as
     * supported.
     */
    override fun setRefreshing(value: Boolean) {
        LibraryLoader.logDebug("LibFrag.reloadContent()")
        if (value) {
            this.delegate.invalidate()
            invalidateCacheEntry()
            if (this.dirLoader.isUnsupported()) {
                this.dirLoader.setUnsupportedFlag(true)
            }
        }
        super.setRefreshing(value)
    }

    /**
     * Packing is always hidden, and the three ringtone, alarm and notification actions show only
     * in audio libraries.
     */
    final override fun populateSelectionMenu(menu: Menu) {
        super.populateSelectionMenu(menu)
        val type = this.libraryType
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_pack, false)
        BasicBrivaRia.setItemVisibility(menu, R.id.set_as_ringtone, type === LibraryType.audio)
        BasicBrivaRia.setItemVisibility(menu, R.id.set_as_alarm, type === LibraryType.audio)
        BasicBrivaRia.setItemVisibility(
            menu,
            R.id.set_as_notif,
            type === LibraryType.audio
        )
    }

    /**
     * Deep search is used only by the top-level view, which has no library id.
     */
    override final fun usesDeepSearch(): Boolean {
        return this.libraryId == null
    }

    /**
     * Builds the default loader first, because every early return below hands it back. A cloud
     * library loader is returned only when there is a library id, the folder parses as an MS cloud
     * URI, and a user is logged in.
     */
    final override fun createDirLoader(): DirectoryLoader {
        val defaultLoader = LibraryLoader(getFolderUri(), this.onlyLocal)
        defaultLoader.pagedSource = this.getActiveDataSource()
        if (libraryId == null) return defaultLoader

        val cloud = CloudUris.parseCloudUri(getFolderUri())

        if (!UriOps.isMsCloudUri(cloud)) return defaultLoader
        if (!BaseApplication.getLoginInstance().isLoggedIn()) return defaultLoader

        val ops = UriOps.getCloudOps()
        return ops.getMdCloudLibraryLoader(MSCloudCommon.getAccountName(), libraryType.filter, this)
    }

    final override fun onFilterChanged(ff: FileExtFilter?) {
    }

    final override fun createFolder(name: String?) {
        Debug.assrt(false)
    }

    final override fun getRootUri(): Uri? {
        val safeArguments = getSafeArguments()
        if (!safeArguments.getBoolean("analyzer2")) return null
        if (!Debug.wtf(!this.isLocal)) {
            val uri = this.getFolderUri()
            val path = uri.getLastPathSegment()!!
            val path2 = path.substring(6)
            val l = path2.lastIndexOf('/')
            val root =  path2.substring(0, l)
            return Uri.parse("file://" + root)
        }
        return null
    }

    final override fun getEmptyTextRes(): Int {
        return this.viewState.emptyTextRes
    }

    /**
     * Builds a search rooted at the logged-in user's root FileId. It filters by the library type's
     * MIME prefixes, allowed suffixes and banned extensions for the current MS cloud account.
     */
    override fun getPagedSource(): PagedResultSource {
        val login = BaseApplication.getLoginInstance()
        val rootId = login.getUserId()
        val seed = hashSetOf(FileId.root(rootId))
        val filter = libraryType.filter
        var search = FileFilter()
        search.setMimePrefixes(filter.getMimePrefixes())
        search.setSuffixes(filter.getAllowedExtensions().toList())
        search.setBannedExtensions(filter.getBannedExtensions())
        val account = AccountMethodUtils.getAccount(MSCloudCommon.getAccountName())
        val seeder = SearchEntrySource(seed, search, account)
        this.cloudDataSource = seeder
        return seeder
    }

    final override fun onPrepareContextMenu(menu: Menu, entry: FileEntry?) {
        super.onPrepareContextMenu(menu, entry)
        setMenuVisibility(menu, entry, this.libraryType)
    }

    /**
     * Flushes cached load results for this folder. For a cloud library it first clears the folder
     * from the aborted-login set, so the reload can prompt again.
     */
    fun invalidateCacheEntry() {
        if (libraryId != null) {
            val cloudUri = CloudUris.parseCloudUri(getFolderUri())
            if (cloudUri != null) {
                UriOps.getCloudOps().removeFromAbortedLogins(cloudUri)
            }
        }

        val folderUri = this.getFolderUri()
        val lock = LibraryLoader.cacheLock
        val scheme = folderUri.getScheme()
        // All cache changes run under the write lock and are skipped once LibraryLoader is closed,
        // so a closed cache stays empty.
        if (Debug.assrt(scheme == "lib")) {
            val key = folderUri.getLastPathSegment()
            lock.write {
                if (!Debug.assrt(!LibraryLoader.closed)) {
                    return@write
                }
                val loadInBackground = LibraryLoader.loadInBackground
                val uriCache = LibraryLoader.uriCache
                // The root library URI has no key. Flushing it bumps the generation and empties
                // both maps, which affects every library.
                if (key == null) {
                    LibraryLoader.generation++
                    loadInBackground.clear()
                    uriCache.clear()
                } else {
                    // The folder's own entry is replaced with the Flushed marker instead of being
                    // removed. If a background load for this key was pending, every cached URI
                    // that shares the key is flushed too.
                    uriCache.put(folderUri, LibraryLoader.CacheErr.Flushed.rs)
                    val remove = loadInBackground.remove(key)
                    if (remove != null) {
                        for (entryUri in uriCache.keys) {
                            val lastPathSegment = entryUri.getLastPathSegment()
                            if (key == lastPathSegment) {
                                uriCache[entryUri] = LibraryLoader.CacheErr.Flushed.rs
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Computed from the current folder URI on each access. It can differ from libraryType, which
     * is fixed in onCreate.
     */
    val folderLibraryType: LibraryType
        get() {
            return LibraryType.fromUri(getFolderUri())
        }

    /**
     * The top-level view disables long press; library folders use the container's default mode.
     */
    final override fun getLongPressMode(): LongPressMode {
        if (this.libraryId == null) return LongPressMode.Nothing
        return this.container!!.getDefaultLongPressMode()
    }

    /**
     * When the folder URI has no library id and exactly one local root exists, the arguments are
     * rewritten so the fragment opens that root directly. The "uri-fixed" flag stops the rewrite
     * from running twice.
     */
    final override fun prepareFolderUri() {
        val args = getSafeArguments()
        var arg = args.getParcelable<Uri>("folder_uri")
        if (Debug.wtf(arg == null)) {
            return
        }
        if (arg!!.getLastPathSegment() != null) {
            return
        }
        if (args.containsKey("uri-fixed")) {
            return
        }
        args.putBoolean("uri-fixed", true)
        val single = getSingleLoader()
        if (single === null) return
        val key = single.key
        // Appends the single root's key as the last segment, which makes it the libraryId read in
        // onCreate.
        val frag = arg.buildUpon().appendPath(key).build()
        args.putParcelable("folder_uri", frag)
    }

    /**
     * Multi-select is off in the top-level view and defers to the base class inside a library.
     */
    final override fun isMultiSelectEnabled(): Boolean {
        if (this.libraryId == null) return false
        return super.isMultiSelectEnabled()
    }

    /**
     * In analyzer2 mode there is a single crumb, labelled with the library type's name. Otherwise
     * the first crumb is the library root (path cleared). A second crumb is added only when the id
     * is not being collapsed by getSingleLoader.
     */
    override fun getBreadcrumbs(): List<LocationInfo> {
        if (getSafeArguments().getBoolean("analyzer2")) {
            val type = LibraryType.fromUri(getFolderUri())
            val label = BaseApplication.get().getString(type.labelRid)
            return Collections.singletonList(LocationInfo(Uri.parse("analyzer2://"), label))
        }
        val uri = getFolderUri()
        val list = ArrayList<LocationInfo>(1)
        val lastPathSegment = uri.getLastPathSegment()
        val single = getSingleLoader()
        val rootUri = uri.buildUpon().path("").build()
        list.add(LocationInfo(rootUri, LibraryType.getInfo(uri).getLabel()))
        if (lastPathSegment != null && single == null) {
            // rebuild the real location from the "local:" or "cloud:" library id
            val locationUri: Uri?
            if (lastPathSegment.startsWith("local:")) {
                // Drops everything through the first slash of the id and uses the rest as the
                // encoded path of a file: URI.
                val path = lastPathSegment.substring(lastPathSegment.indexOf('/') + 1)
                locationUri = Uri.Builder().scheme("file").authority("").encodedPath(path).build()
            } else if (lastPathSegment.startsWith("cloud:")) {
                val rest = lastPathSegment.substring(lastPathSegment.indexOf("//") + 2)
                val slash = rest.indexOf('/')
                val account = rest.substring(0, slash)
                val path = rest.substring(slash + 1)
                locationUri = Uri.Builder().scheme("account").authority(account).encodedPath(path).build()
            } else {
                Debug.wtf()
                locationUri = null
            }
            val infos = UriOps.getLocationInfos(locationUri)
            // The crumb keeps the lib: URI but shows the name of the last location in the rebuilt
            // real path.
            list.add(LocationInfo(uri, (ListUtils.getFromEnd(1, infos) as LocationInfo).name))
        }
        return list
    }

    companion object {
        @JvmStatic
        fun getSingleLoader(): LocalRootInfo? {
            val accounts = AccountMethodUtils.enumAccounts(true)
            for (last in accounts) {
                if (last.getAccount().isSearchSupported() == true) {
                    return null
                }
            }

            var single: LocalRootInfo? = null
            val infos = LibraryLoader.getLocalRootInfos(true)
            if ((infos.size <= 1) && !infos.isEmpty()) {
                single = infos.get(0)
            }
            return single
        }

        /**
         * Shared by the context menu and the options menu. Entry-specific items depend on whether
         * the entry is a file or a directory; with a null entry, both flags are false.
         */
        @JvmStatic
        fun setMenuVisibility(
            menu: Menu,
            entry: FileEntry?,
            type: LibraryType
        ) {
            val isDirectory = ((entry != null) && entry.isDirectory()) ?: false
            val isFile = ((entry != null) && !entry.isDirectory()) ?: false

            BasicBrivaRia.setItemVisibility(menu, R.id.menu_properties, isFile)

            BasicBrivaRia.setItemVisibility(menu, R.id.menu_new_folder, false)
            BasicBrivaRia.setItemVisibility(menu, R.id.menu_context_new_folder, false)
            BasicBrivaRia.setItemVisibility(menu, R.id.menu_select, false)
            BasicBrivaRia.setItemVisibility(menu, R.id.menu_pack, false)
            // Save as playlist needs a playable entry on the file scheme.
            BasicBrivaRia.setItemVisibility(menu, R.id.menu_save_playlist,
                entry != null && entry.getUri().scheme ==  "file" && entry.isPlayable())

            BasicBrivaRia.setItemVisibility(menu, R.id.set_as_ringtone, type === LibraryType.audio)
            BasicBrivaRia.setItemVisibility(menu, R.id.set_as_alarm, type === LibraryType.audio)
            BasicBrivaRia.setItemVisibility(menu, R.id.set_as_notif, type === LibraryType.audio)

            // Directories can be renamed, but only non-directories can be deleted or moved.
            BasicBrivaRia.setItemVisibility(menu, R.id.menu_rename, isDirectory)
            BasicBrivaRia.setItemVisibility(menu, R.id.menu_delete, !isDirectory)

            BasicBrivaRia.setItemVisibility(
                menu, R.id.menu_create_apk_shortcut,
                isFile && ShortcutManagerCompat.isRequestPinShortcutSupported(BaseApplication.get())
            )

            BasicBrivaRia.setItemVisibility(menu, R.id.menu_move, !isDirectory)

            val canBePlayList = type == LibraryType.audio
            BasicBrivaRia.setItemVisibility(menu, R.id.add_to_playlist, canBePlayList)
        }

        /**
         * Reopens a closed cache under the lock. The cache must be empty when closed, and the
         * generation is bumped so that results from an older generation can be told apart.
         */
        @JvmStatic
        fun prepareCache(uri: Uri, desc: String) {
            Debug.assrt(uri.getScheme() == "lib")
            val key = uri.getLastPathSegment()
            LibraryLoader.cacheLock.write {
                if (LibraryLoader.closed) {
                    Debug.assrt(LibraryLoader.loadInBackground.isEmpty())
                    Debug.assrt(LibraryLoader.uriCache.isEmpty())

                    LibraryLoader.closed = false
                    ++LibraryLoader.generation
                    // Guards against Int overflow: incrementing Int.MAX_VALUE wraps to a negative
                    // number, which is reset to 0.
                    if (LibraryLoader.generation < 0) {
                        LibraryLoader.generation = 0
                    }

                    LibraryLoader.invalidateOtherFragments(null)
                    LibraryLoader.logDebug("openCache", desc, "new-gen:" + LibraryLoader.generation)
                }
            }
            // Opening the root library view drops every cached entry that failed with an IoError,
            // so those folders are retried.
            if (key == null) {
                LibraryLoader.cacheLock.write {
                    val it = LibraryLoader.uriCache.entries.iterator()
                    while (it.hasNext()) {
                        if (it.next().value.err == LibraryLoader.CacheErr.IoError) {
                            it.remove()
                        }
                    }
                }
            }
        }
    }

    /**
     * The cache must be reopened before the base class starts loading in onActivityCreated.
     */
    final override fun onActivityCreated(state: Bundle?) {
        prepareCache(this.getFolderUri(), "LibFrag.onActivityCreated()")
        super.onActivityCreated(state)
    }

    /**
     * viewState supplies the empty-text resource, so it must be set here before getEmptyTextRes is
     * called.
     */
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.viewState = LibraryType.getInfo(this.getFolderUri())
    }

    /**
     * Order matters here: libraryId, isLocal and libraryType have to be set before super.onCreate,
     * which may create the directory loader that reads them.
     */
    final override fun onCreate(state: Bundle?) {
        val scheme = getFolderUri().getLastPathSegment()
        this.libraryId = scheme
        val id = libraryId
        if (id != null) {
            Debug.assrt(!id.startsWith("local:") || BaseApplication.hasReadStoragePermission())
            // Marks USB libraries, which are excluded from the forced audio list mode below.
            if (SdEnvironment.getStorageTypeForPath(id.substring("local:".length)) === StorageType.USB) {
                this.isUsbStorage = true
            }
        }


        this.libraryType = LibraryType.fromUri(getFolderUri())
        val cvm = DirViewMode.List
        // The top-level view always uses list mode. Library folders only record whether they are
        // local.
        if (libraryId == null) {
            onlyLocal = getSafeArguments().getBoolean("ONLY_LOCAL")
            forcedViewMode = cvm
        }
        else {
            isLocal = libraryId!!.startsWith("local:")
        }

        val au = LibraryType.audio
        // A local, non-USB audio library outside analyzer2 is locked to list mode, and view
        // switching is disabled. This requires the folder type to be audio or the "tabs" override
        // to be set.
        if (!getSafeArguments().getBoolean("analyzer2", false))
            if (isLocal && !isUsbStorage)
                if (this.folderLibraryType === au || ConfigOverrides.getBoolean("tabs"))
                    if (libraryType === au) {
                        getSafeArguments().putBoolean("disable-view-change", true)
                        this.forcedViewMode = cvm
                    }

        super.onCreate(state)
        if (libraryId != null) {
            // Only library folders listen for offline download broadcasts.
            IntentReceiverRegistry.registerReceiver(this, OfflineFiles.createDownloadIntentFilter(), MultiListener(this, 1))
        }
        if (state != null) {
            // Restores the flag so the login prompt in applyLoadResult is not shown again after
            // recreation.
            this.loginBackedUp = state.getBoolean("backupLoginOnce")
        }
    }

    /**
     * Adds the last-visible scroll listener only for MS cloud library folders.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstateState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstateState)
        if (libraryId == null) return view

        val folderUri = getFolderUri()
        val parse = CloudUris.parseCloudUri(folderUri)
        if (!UriOps.isMsCloudUri(parse)) return view

        recyclerView!!.addOnScrollListener(LastVisibleScrollListener(this))
        return view
    }

    /**
     * The menu follows the single selected entry. The top-level view also hides save-as-account.
     */
    final override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        val type = this.libraryType
        setMenuVisibility(menu, this.getSingleSelectedEntry(), type)
        if (libraryId == null) {
            BasicBrivaRia.setItemVisibility(menu, R.id.save_as_account, false)
        }
    }

    /**
     * A local library without read or media storage permission navigates home and returns before
     * the cache is reopened.
     */
    final override fun onResume() {
        super.onResume()
        val key = libraryId

        if ((key != null)) {
            if (key.startsWith("local:")) {
                if (!BaseApplication.hasReadStoragePermission() && !BaseApplication.hasMediaStoragePermission()) {
                    container!!.navigateTo(FileEntry.HOME_URI, null, null)
                    return
                }
            }
        }
        prepareCache(this.getFolderUri(), "LibFrag.onResume()")
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("backupLoginOnce", this.loginBackedUp)
    }

    override fun getUri(): Uri {
        return FileEntry.HOME_URI
    }

    /**
     * View mode choices made in analyzer2 mode are not saved.
     */
    final override fun shouldPersistViewMode(): Boolean {
        return !getSafeArguments().getBoolean("analyzer2")
    }

    /**
     * Also fills in libraryId if this runs before onCreate has set it.
     */
    final override fun shouldIgnoreLocationPrefix(): Boolean {
        if (this.libraryId == null) {
            this.libraryId = this.getFolderUri().getLastPathSegment()
        }
        return this.libraryId != null || getSafeArguments().getBoolean("ignore_location_prefix", false)
    }

    /**
     * After a load, a logged-out user with the backup-key argument is shown the login once per
     * fragment instance, tracked by loginBackedUp.
     */
    final override fun applyLoadResult(state: ListState?) {
        super.applyLoadResult(state)
        if (state != null) {
            val login = BaseApplication.getLoginInstance()
            if (!login.isLoggedIn()) {
                val args = getSafeArguments()
                if (args.getBoolean("open_ms_cloud_on_login_key_backup")) {
                    if (!this.loginBackedUp) {
                        this.loginBackedUp = true
                        BaseApplication.getLoginInstance().showLogin("open_ms_cloud_on_login_key_backup", 10, null, false)
                    }
                }
            }
        }
    }

    /**
     * Saved in onSaveInstanceState and restored in onCreate.
     */
    @JvmField
    var loginBackedUp: Boolean = false


    /**
     * Rewrites cached entries after a local file moves from oldUri to newUri, then points the
     * loader at the new location. The cache work runs on a background task and the loader update
     * runs in onPostExecute.
     */
    override final fun onFileCreated(oldUri:Uri?, newUri:Uri) {
        if (!this.isAdded()) return
        object: VoidTask() {
            override fun doInBackground() {
                val lock = LibraryLoader.cacheLock
                val src = oldUri!!
                val dst = newUri

                if (Debug.assrt(src.getScheme() == "file" && dst.getScheme() == "file")) {
                    val srcPath = src.getPath()
                    val dstPath = dst.getPath()
                    val loaders = LibraryLoader.getLocalRootInfos(true)
                    var match: LocalRootInfo? = null
                    for (info in loaders.iterator()) {
                        // Finds the first local root that contains the old path; a file outside
                        // every root stops here.
                        if (UriOps.isChildPath(info.path, srcPath)) {
                            match = info
                            break
                        }
                    }
                    if (Debug.wtf(match == null)) {
                        return
                    }
                    lock.write {
                        // A negative generation means the cache is not usable, so nothing is
                        // rewritten.
                        if (LibraryLoader.currentGeneration() < 0) {
                            return@write
                        }

                        for (e in LibraryLoader.uriCache.entries) {
                            val key = e.key
                            val value = e.value

                            // Only cache entries whose id is "local:" followed by exactly the
                            // matched root's path are relocated.
                            var path = key.getLastPathSegment()!!
                            var ok = true
                            if (!path.startsWith("local:")) ok = false
                            else {
                                path = path.substring("local:".length)
                                ok = match!!.path == path
                            }

                            if (ok == false) continue

                            val items = value.items
                            if (items == null) continue

                            // Both the main item list and any per-key extra lists are rewritten
                            // from srcPath to dstPath.
                            LibraryLoader.relocateEntries(items, srcPath, dstPath)

                            val extras = value.extras
                            if (extras != null) {
                                LibraryLoader.relocateEntries(extras.values, srcPath, dstPath)
                            }
                        }
                    }
                }
            }

            /**
             * Back on completion, the loader moves to the new URI and is reset, so the list
             * reloads from the rewritten cache.
             */
            override fun onPostExecute() {
                val dl = dirLoader
                dl.setLocation(newUri, false, true)
                dl.resetAndNotify()
            }

        }.start()
    }
}
