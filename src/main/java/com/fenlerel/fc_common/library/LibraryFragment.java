/*
 * Lists a media library category, either as a root view of all library locations (folder uri with
 * no last path segment) or as one local or cloud location inside that category, whose "lib" uri
 * carries a segment that starts with "local:" or "cloud:". onCreate reads that segment into
 * libraryPathSegment, and most overrides branch on whether it is null. The fragment shares
 * LibraryLoader's static rootCache, uriCache, generation counter and cacheClosed flag with other
 * loaders, always under cacheLock's write lock. openCache reopens the cache on activity creation
 * and resume, flushCache clears it on refresh, and refreshToUri rewrites cached paths after a
 * local move. createDirLoader and createPaginator choose between the local LibraryLoader and cloud
 * loading and search.
 */
package com.fenlerel.fc_common.library;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.CloudHelper;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.browser.vault.FileListScrollListener;
import app.cloud.CloudFragmentBase;
import app.connect.login.FeatureFlags;
import app.concurrent.VoidTask;
import app.dispatch.DispatchTask;
import app.filebrowser.actions.MenuEntryInfo;
import app.filebrowser.actions.SearchManager;
import app.offline.OfflineUtils;
import app.search.SearchResultsList;
import app.util.LifecycleReceiverFactory;

import accounts.CloudUris;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.util.sdenv.StorageType;

import filesource.AccountFileEntry;
import filesource.FileEntry;

import search.PaginatorFactory;
import storage.StorageVolumeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LibraryFragment extends BrivaRia implements PaginatorFactory {
    /**
     * isLocal is set in onCreate only for a location whose segment starts with "local:"; onlyLocal
     * is read from the ONLY_LOCAL argument only in the root view and is passed to the
     * LibraryLoader.
     */
    public boolean isLocal, onlyLocal;
    /**
     * Set in onCreate when the path after the six-character prefix is on USB storage; a USB
     * location never takes the analyzeLater list-only path.
     */
    public boolean isUsbStorage;
    /**
     * Makes sure the account dialog in applyListing opens at most once; it is kept across
     * recreation under "backupLoginOnce".
     */
    public boolean backupLoginDone;
    @NonNull
    public LibraryType libraryType;
    /**
     * Filled in onAttach; getEmptyTitleRes reads its summaryRes, so it must not be called before
     * attach.
     */
    public MenuEntryInfo libraryInfo;
    @Nullable
    public String libraryPathSegment;
    /**
     * Cached by createPaginator and reused by getSearchSource, so later calls get the same search
     * list back.
     */
    public SearchResultsList searchFilter;

    /**
     * Builds the first breadcrumb: the same uri with an empty path, so any location inside a
     * category points back to that category's root, titled from the category's display info.
     */
    public static LocationInfo toLocationInfo(Uri uri) {
        Uri rootUri = uri.buildUpon().path("").build();
        MenuEntryInfo info = LibraryType.getDisplayInfo(uri);
        return new LocationInfo(info.getTitle(), rootUri);
    }

    @Nullable
    public static LibraryLoader.RootInfo getSingleLibrary() {
        for (AccountFileEntry ae : (List<AccountFileEntry>) CloudHelper.getAccounts())
            if (ae.getAccount().isSearchSupported())
                return null;
        List<LibraryLoader.RootInfo> infos = LibraryLoader.localRootEntries(true);
        if (infos.size() > 1 || infos.isEmpty())
            return null;
        return infos.get(0);
    }

    @Override
    public final void onPrepareFolder() {
        Bundle args = getSafeArguments();
        Uri uri = args.getParcelable("folder_uri");
        if (Debug.assertNot(uri == null))
            return;
        if (uri.getLastPathSegment() != null)
            return;
        if (args.containsKey("uri-fixed"))
            return;
        args.putBoolean("uri-fixed", true);
        LibraryLoader.RootInfo root = getSingleLibrary();
        if (root == null)
            return;
        uri = uri.buildUpon().appendPath(root.localUri).build();
        args.putParcelable("folder_uri", uri);
    }

    @Override
    public final LongPressMode getLongPressMode() {
        if (libraryPathSegment == null)
            return LongPressMode.Nothing;
        else
            return super.getLongPressMode();
    }

    @Override
    @NonNull
    public List<LocationInfo> getLocationInfos() {
        if (getSafeArguments().getBoolean("analyzer2")) {
            String name = LibraryType.fromUri(getFolderUri()).getLabel();
            return Collections.singletonList(new LocationInfo(name, Uri.parse("analyzer2://")));
        }

        Uri uri = getFolderUri();
        ArrayList<LocationInfo> list = new ArrayList<>(1);
        String rootId = uri.getLastPathSegment();
        LibraryLoader.RootInfo root = getSingleLibrary();

        list.add(toLocationInfo(uri));

        if (rootId != null && root == null) {
            Uri uri2 = null;

            // A "local:" id drops everything up to and including its first '/' and becomes a file
            // uri path; for example "local:/a/b" gives path "a/b".
            if (rootId.startsWith("local:")) {
                rootId = rootId.substring(rootId.indexOf('/') + 1);
                uri2 = new Uri.Builder().scheme("file").authority("").encodedPath(rootId).build();
            } else if (rootId.startsWith("cloud:")) {
                rootId = rootId.substring(rootId.indexOf("//") + 2);
                String acc = rootId.substring(0, rootId.indexOf('/'));
                String path = rootId.substring(rootId.indexOf('/') + 1);
                uri2 = new Uri.Builder().scheme("account")
                        .authority(acc).encodedPath(path)
                        .build();
            } else
                Debug.assertNow();

            List<LocationInfo> pathuris = UriOps.getLocationInfo(uri2);
            LocationInfo loc = pathuris.get(pathuris.size() - 1);
            list.add(new LocationInfo(loc.name, uri));
        }
        return list;
    }

    /**
     * Inside a location, this first removes the unwrapped cloud uri from the aborted logins. Then,
     * under the write lock and only while the cache is open, a root uri bumps the generation and
     * empties both caches. A location uri is instead marked Flushed, and if its root was cached,
     * every cached uri with the same last segment is marked Flushed as well. Entries are
     * overwritten, not removed.
     */
    public final void flushCache() {
        if (libraryPathSegment != null) {
            Uri uri = CloudFragmentBase.unwrapCloudUri(getFolderUri());
            if (uri != null) {
                UriOps.accountApi.removeFromAbortedLogins(uri);
            }
        }

        Uri uri = getFolderUri();
        if (!Debug.checkAssert(uri.getScheme().equals("lib")))
            return;
        String path = uri.getLastPathSegment();
        LibraryLoader.cacheLock.writeLock().lock();

        try {
            if (Debug.checkAssert(!LibraryLoader.cacheClosed))
                if (path == null) {
                    ++LibraryLoader.generation;
                    LibraryLoader.rootCache.clear();
                    LibraryLoader.uriCache.clear();
                } else {
                    LibraryLoader.uriCache.put(uri, LibraryLoader.CacheErr.Flushed.rs);
                    if (LibraryLoader.rootCache.remove(path) != null) {
                        for (Object key : LibraryLoader.uriCache.keySet()) {
                            Uri u = (Uri) key;
                            if (path.equals(u.getLastPathSegment())) {
                                LibraryLoader.uriCache.put(u, LibraryLoader.CacheErr.Flushed.rs);
                            }
                        }
                    }
                }
        } finally {
            LibraryLoader.cacheLock.writeLock().unlock();
        }
    }

    @Override
    public final boolean isIgnoreLocationPrefix() {
        if (libraryPathSegment == null)
            libraryPathSegment = getFolderUri().getLastPathSegment();
        return libraryPathSegment != null || getSafeArguments().getBoolean("ignore_location_prefix", false);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        LibraryLoader.log("LibFrag.reloadContent()");

        if (isRefreshing) {
            clearSelection();
            flushCache();
            if (dirLoader.shouldReload())
                dirLoader.setShowThumbnails(true);
        }
        super.setRefreshing(isRefreshing);
    }

    public SearchManager getSearchSource() {
        // Search is available only when logged in and CloudHelper.SDK_24_OR_LATER holds; otherwise
        // this returns null. The cached searchFilter is used when one exists.
        boolean value = BaseApplication.getLoginInstance().isLoggedIn() && CloudHelper.SDK_24_OR_LATER;
        return value ? searchFilter != null ? this.searchFilter : createPaginator() : null;
    }

    @Override
    public final boolean shouldShowContextMenu() {
        if (libraryPathSegment == null)
            return false;
        else
            return super.shouldShowContextMenu();
    }

    @Override
    public final void applyListing(@Nullable DirLoadResult result) {
        super.applyListing(result);
        if (result == null)
            return;
        if (!BaseApplication.getLoginInstance().isLoggedIn() && getSafeArguments().getBoolean("open_ms_cloud_on_login_key_backup") && !backupLoginDone) {
            backupLoginDone = true;
            ILogin login = BaseApplication.getLoginInstance();
            login.createAccountDialog("open_ms_cloud_on_login_key_backup", 10, null, false);
        }
    }

    @Override
    public final void refreshToUri(@Nullable Uri fromUri, @NonNull Uri toUri) {
        if (!isAdded()) {
            return;
        }
        (new VoidTask() {
            @Override
            public final void doInBackground() {
                if (Debug.checkAssert("file".equals(fromUri.getScheme()) && "file".equals(toUri.getScheme()))) {
                    String from = fromUri.getPath();
                    String to = toUri.getPath();
                    LibraryLoader.RootInfo root = null;
                    for (LibraryLoader.RootInfo info : LibraryLoader.localRootEntries(true)) {
                        if (UriOps.isSubpath(info.path, from)) {
                            root = info;
                            break;
                        }
                    }

                    if (Debug.assertNot(root == null))
                        return;

                    LibraryLoader.cacheLock.writeLock().lock();

                    try {
                        // A negative generation skips the rewrite; openCache never leaves the
                        // counter below zero after it reopens the cache.
                        if (LibraryLoader.currentGeneration() >= 0) {
                            Iterator entryIt = LibraryLoader.uriCache.entrySet().iterator();

                            while (entryIt.hasNext()) {
                                Map.Entry entry = (Map.Entry) entryIt.next();
                                String path = ((Uri) entry.getKey()).getLastPathSegment();
                                boolean matchesRoot = false;
                                if (path.startsWith("local:")) {
                                    path = path.substring("local:".length());
                                    // A cached uri matches only when its segment is exactly
                                    // "local:" plus the root path, so the other roots' entries are
                                    // left as they are.
                                    matchesRoot = root.path.equals(path);
                                }
                                if (!matchesRoot)
                                    continue;

                                LibraryLoader.CacheEntry cacheEntry = (LibraryLoader.CacheEntry) entry.getValue();
                                if (cacheEntry.data != null) {
                                    LibraryLoader.relocateEntries(from, to, (Collection) cacheEntry.data);
                                    if (cacheEntry.folderMap != null) {
                                        LibraryLoader.relocateEntries(from, to, cacheEntry.folderMap.values());
                                    }
                                }
                            }
                        }
                    } finally {
                        LibraryLoader.cacheLock.writeLock().unlock();
                    }
                }
            }

            @Override
            public final void onPostExecute() {
                LibraryFragment.this.dirLoader.setFolder(toUri, false, true);
                LibraryFragment.this.dirLoader.refreshContent();
            }
        }).start();
    }

    @Override
    public final void openEntryItem(FileEntry entry) {
        Uri uri = entry.getUri();
        if (uri.getScheme().equals("lib")) {
            Uri cloudUri = CloudFragmentBase.unwrapCloudUri(uri);
            if (cloudUri != null)
                UriOps.accountApi.removeFromAbortedLogins(cloudUri);
        }

        // Directory entries are handled as folders here, the same as in updateMenu.
        if (entry.isDirectory()) {
            Bundle bundle = entry.getArguments();
            // A music folder entry gets a breadcrumb made of the current location path plus the
            // last item of the entry's own location path, stored in its arguments under
            // category_folder_breadcrumb.
            if (bundle != null && bundle.getBoolean("MUSIC_DIR", false)) {
                ArrayList<LocationInfo> locationInfo = getLocationPath();
                List<LocationInfo> locationinfos = UriOps.getLocationInfo(entry.getUri());
                LocationInfo locationLeaf = locationinfos.get(locationinfos.size() - 1);
                locationInfo.add(locationLeaf);
                bundle.putParcelableArrayList("category_folder_breadcrumb", locationInfo);
                ((BaseEntry) entry).xargs = bundle;
            }
            openEntry(entry.getUri(), entry, bundle);
            return;
        }

        Uri fixedUri;
        if ("account".equals(entry.getUri().getScheme()))
            fixedUri = EntryUriProvider.getEntryUri(entry.getUri());
        else
            fixedUri = entry.getUri();
        openEntry(fixedUri, entry, null);
    }

    @Override
    public final void onCreateContextMenu(Menu menu) {
        super.onCreateContextMenu(menu);
        FileEntry[] selected = getSelectedEntries();
        updateMenu(menu, selected.length == 1 ? selected[0] : null, libraryType);
        if (libraryPathSegment == null)
            BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_sort, false);
    }

    @Override
    public void openEntry(FileEntry file, @Nullable Bundle bundle) {
        Bundle extras = new Bundle();
        Uri uri = getFolderUri();
        extras.putParcelable("UriParent", uri);
        super.openEntry(file, extras);
    }

    @Override
    public SearchManager createPaginator() {
        String currentAccountId = BaseApplication.getLoginInstance().getAccountId();
        HashSet<FileId> roots = new HashSet<>();
        roots.add(FileId.root(currentAccountId));
        roots.add(FileId.allDeviceBackupsRoot(currentAccountId));
        FileExtFilter source = libraryType.filter;
        FileFilter destination = new FileFilter();
        destination.setMimePrefixes(source.getMimePrefixes());

        Set<String> allowedExtensions = source.getAllowedExts();
        destination.setSuffixes(new ArrayList<>(allowedExtensions));

        destination.setBannedExtensions(source.getBannedExts());
        BaseAccount account = CloudHelper.findAccount(CloudUris.getRootUri());
        searchFilter = new SearchResultsList(roots, destination, account);
        return searchFilter;
    }

    @Override
    public DirectoryLoader createDirLoader() {
        // loaderCallback is the search source, which is null when logged out or when the SDK flag
        // is off.
        DirectoryLoader loader = new LibraryLoader(getFolderUri(), onlyLocal);
        ((LibraryLoader) loader).loaderCallback = getSearchSource();
        // The default LibraryLoader is replaced by the cloud library loader only for a specific
        // MS cloud root, while logged in, with SDK_24_OR_LATER.
        if (libraryPathSegment != null && CloudHelper.SDK_24_OR_LATER) {
            Uri uri = CloudFragmentBase.unwrapCloudUri(getFolderUri());
            if (UriOps.isMsCloudUri(uri)) {

                if (BaseApplication.getLoginInstance().isLoggedIn()) {
                    loader = UriOps.accountApi.getMdCloudLibraryLoader(CloudUris.getRootUri(), libraryType.filter, this);
                }
            }
        }
        return loader;
    }

    @Override
    public final void prepareEntryMenu(FileEntry fileEntry, Menu menu) {
        super.prepareEntryMenu(fileEntry, menu);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, true);
    }

    @Override
    public final void prepareSelectionMenu(Menu menu) {
        super.prepareSelectionMenu(menu);
        LibraryType type = libraryType;
        BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play, type == LibraryType.audio);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_add_to_queue, type == LibraryType.audio);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play_next, type == LibraryType.audio);
    }

    @Override
    public final Uri getAnalyzerUri() {
        if (getSafeArguments().getBoolean("analyzer2")) {
            if (!Debug.assertNot(!isLocal)) {
                // strip the "local:" prefix
                String path = getFolderUri().getLastPathSegment().substring(6);
                return Uri.parse("file://" + path.substring(0, path.lastIndexOf('/')));
            }
        }
        return null;
    }

    @Override
    public final void onActivityCreated(Bundle state) {
        openCache(getFolderUri(), "LibFrag.onActivityCreated()");

        super.onActivityCreated(state);

        if (DeviceUtils.isTvMode()) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    container.navigateTo(FileEntry.remoteResourcesPromptUri, null, null);
                }
            });
            emptyView.setFocusable(true);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        libraryInfo = LibraryType.getDisplayInfo(getFolderUri());
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        String id = getFolderUri().getLastPathSegment();
        libraryPathSegment = id;
        if (libraryPathSegment != null) {
            Debug.checkAssert(!id.startsWith("local:") || BaseApplication.hasReadStoragePermission());
            // The six characters removed here cover both "local:" and "cloud:", which are each six
            // characters long, so the USB check receives a path in either case.
            String path = id.substring(6);
            if (StorageVolumeManager.getStorageTypeOfPath(path) == StorageType.USB) {
                isUsbStorage = true;
            }
        }

        libraryType = getLibraryType();
        // The root view always uses a list layout.
        if (libraryPathSegment == null) {
            onlyLocal = getSafeArguments().getBoolean("ONLY_LOCAL");
            forcedViewMode = DirViewMode.List;
        } else {
            isLocal = libraryPathSegment.startsWith("local:");
        }

        // True only outside analyzer2 mode, for a local location that is not on USB storage, and
        // only in the audio library or when the "tabs" feature flag is on.
        boolean analyzeLater = !getSafeArguments().getBoolean("analyzer2", false)
                && isLocal
                && !isUsbStorage
                && (getLibraryType() == LibraryType.audio || FeatureFlags.isEnabled("tabs"));

        // Only the audio case locks the layout: it disables view switching and forces a list.
        if (analyzeLater && libraryType == LibraryType.audio) {
            getSafeArguments().putBoolean("disable-view-change", true);
            forcedViewMode = DirViewMode.List;
        }

        super.onCreate(savedInstanceState);

        setupViews();

        // Only locations register this receiver, which dispatches task 5 to this fragment for
        // intents matched by the offline filter.
        if (libraryPathSegment != null) {
            LifecycleReceiverFactory.createReceiver(this, OfflineUtils.createIntentFilter(), new DispatchTask(this, 5));
        }

        if (savedInstanceState != null) {
            backupLoginDone = savedInstanceState.getBoolean("backupLoginOnce");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (libraryPathSegment == null)
            return rootView;
        Uri cloudUri = CloudFragmentBase.unwrapCloudUri(getFolderUri());
        if (UriOps.isMsCloudUri(cloudUri)) {
            if (CloudHelper.SDK_24_OR_LATER)
                recyclerView.addOnScrollListener(new FileListScrollListener(this));
        }
        return rootView;
    }

    /**
     * Called from onCreate after super.onCreate, so subclasses can rely on the fields set there.
     */
    public abstract void setupViews();

    @Override
    public final void onResume() {
        super.onResume();
        if (libraryPathSegment != null && libraryPathSegment.startsWith("local:")) {
            boolean stop = false;
            if (!BaseApplication.hasReadStoragePermission() && !BaseApplication.hasMediaStoragePermission()) {
                container.navigateTo(FileEntry.rootUri, null, null);
                stop = true;
            }
            if (stop)
                return;
        }
        openCache(getFolderUri(), "LibFrag.onResume()");
    }

    /**
     * If the cache was closed, both maps must already be empty. It is then reopened, the
     * generation is bumped (an overflow below zero resets it to 0), and other loaders are
     * notified. For a root uri, entries that failed with IoError are also dropped, so the next
     * load tries them again. All of this runs under the write lock.
     */
    public static void openCache(Uri uri, String debugClientName) {
        Debug.checkAssert(uri.getScheme().equals("lib"));
        String libRef = uri.getLastPathSegment();
        LibraryLoader.cacheLock.writeLock().lock();

        try {
            if (LibraryLoader.cacheClosed) {
                Debug.checkAssert(LibraryLoader.rootCache.isEmpty());
                Debug.checkAssert(LibraryLoader.uriCache.isEmpty());
                LibraryLoader.cacheClosed = false;
                ++LibraryLoader.generation;
                if (LibraryLoader.generation < 0)
                    LibraryLoader.generation = 0;
                LibraryLoader.notifyOtherLoaders(null);
                LibraryLoader.log("openCache", debugClientName, "new-gen:" + LibraryLoader.generation);
            }
            if (libRef == null) {
                Iterator it = LibraryLoader.uriCache.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (((LibraryLoader.CacheEntry) entry.getValue()).error == LibraryLoader.CacheErr.IoError)
                        it.remove();
                }
            }
        } finally {
            LibraryLoader.cacheLock.writeLock().unlock();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("backupLoginOnce", backupLoginDone);
    }

    @Override
    public final void onPrepareMenu(Menu menu, @Nullable FileEntry info) {
        super.onPrepareMenu(menu, info);
        updateMenu(menu, info, libraryType);
    }

    public static void updateMenu(Menu menu, @Nullable FileEntry info, LibraryType libraryType) {
        // A directory entry is treated as a folder and any other entry as a file; with a null
        // entry neither holds.
        boolean isDir = info != null && info.isDirectory();
        boolean isFile = info != null && !info.isDirectory();
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, isFile);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_filter, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, false);
        // Rename is shown only for a local file-scheme entry that is shareable.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.rename, info != null && "file".equals(info.getUri().getScheme()) && info.isShareable());
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play, libraryType == LibraryType.audio);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_add_to_queue, libraryType == LibraryType.audio);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.music_play_next, libraryType == LibraryType.audio);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.show_all_files, isDir);
        // Copy and move are hidden only for directories, so they stay visible when no single entry
        // is given.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.copy, !isDir);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.create_shortcut, isFile);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.move, !isDir);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_music_queue, libraryType == LibraryType.audio);
    }

    @Override
    public final int getEmptyTitleRes() {
        return libraryInfo.summaryRes;
    }

    @Override
    public Uri getCurrentFolderUri() {
        return FileEntry.rootUri;
    }

    public final LibraryType getLibraryType() {
        // Worked out again from the folder uri on each call; onCreate stores the result in
        // libraryType.
        return LibraryType.fromUri(getFolderUri());
    }

    @Override
    public final void onEntriesReady(List<FileEntry> entries, DirViewState previousState) {
        super.onEntriesReady(entries, previousState);
    }

    @Override
    public final void createFolder(String name) throws Exception {
        Debug.checkAssert(false);
    }

    @Override
    public final boolean handleBack() {
        return libraryPathSegment == null;
    }

    @Override
    public final boolean isShowHidden() {
        return !getSafeArguments().getBoolean("analyzer2");
    }

    @Override
    public final void setFileFilter(FileExtFilter filter) {
    }

    @Nullable
    @Override
    public final FileEntry getGoPremiumEntry() {
        return super.getGoPremiumEntry();
    }
}
