/*
 * Lists a cloud folder page by page, merging locally cached entries with pages fetched from the
 * server. loadFromSource reads the cached listing, sorts it, seeds ResultCache.pendingEntries with
 * it and, through isLoading and startFetch, starts a background FetchTask. Each FetchTask lists
 * one page from the current cursor, stores the next cursor, and merges the page with mergeEntries,
 * which confirms entries and prunes cached ones the page disproves. It then delivers the combined
 * list and may chain the next page. A FileResultLoadTask loads the folder's own result, and
 * startFetch compares its timestamp with a stored child-list stamp to skip fetching. Paging fields
 * are guarded by the loader's monitor and the two entry maps by the ResultCache's monitor.
 */
package accounts;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.LoadingEntry;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.soldatra.R;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.jalbeVex.NoAccountException;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.browser.vault.EntryComparators;
import app.browser.vault.ReverseFolderComparator;

import app.accounts.CloudHelper;
import app.cloud.cache.CloudCacheManager;
import app.concurrent.VoidTask;
import app.filebrowser.actions.SearchManager;
import app.network.NetworkUtils;
import app.offline.OfflineFileDatabase;
import app.util2.AppUtils;
import files.api.FilesApi;
import filesource.FileEntry;
import prefs.PrefsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The loader's monitor guards the paging state below. reset() and the fetch tasks replace that
 * state, so readers copy a field inside a synchronized block before using it.
 */
public class CloudFolderLoader extends AccountFolderLoader {
    /**
     * The fetch under way, or null. A finishing task compares itself with this field and skips its
     * cursor bookkeeping when it has been replaced or cleared by reset().
     */
    public FetchTask loadTask;
    /**
     * Server continuation cursor for the next page. Null means no further page, which
     * isLoadingPending() reads as the listing being complete; loadFromSource restores it from the
     * folder's cache row.
     */
    public String cursor;
    /**
     * Set when startFetch begins a forced reload. While set, startFetch skips the child-list stamp
     * check, and a FetchTask clears it once it chains no further page.
     */
    public boolean reloadPending;
    /**
     * The folder's own result from the sync task. syncTask set with this still null counts as
     * stopped in setMode() and isLoading(), which then start no fetch.
     */
    public FileResult dirResult;
    public FileResultLoadTask syncTask;
    /**
     * Replaced wholesale by reset(), so callers take it through getCache() each time rather than
     * keeping an old reference.
     */
    public ResultCache entryCache = new ResultCache();
    /**
     * -1 means no page has arrived since reset(); the first page sets it to 0 and every page adds
     * its size. canUseCache compares the scroll position against it.
     */
    public int loadedCount = -1;
    /**
     * Entries fetched in the current chain of pages, error pages counting zero. It is reset to 0
     * when a chain stops and compared with the page size when deciding to chain.
     */
    public int fetchedCount = 0;
    /**
     * True once the cached listing is taken as current, either because the stamp check matched or
     * because the last page arrived; with a null cursor it makes isLoadingPending() true.
     */
    public boolean usingCache = false;
    /**
     * Snapshot of the sign-in state taken by fetchEntries(); mergeEntries prunes pending entries
     * only while this is false.
     */
    public final AtomicBoolean loggedOut = new AtomicBoolean();
    /**
     * Placeholder row added to lists while more pages are expected; filterEntries() moves it to
     * the end.
     */
    public final LoadingEntry loadingEntry = new LoadingEntry();
    /**
     * These two flags choose which preference key holds the child-list stamp instead of the
     * folder's cache row.
     */
    public final boolean isDriveRoot = UriOps.isMsCloudAccountRoot(folderUri);
    public final boolean isRecycleBin = CloudUris.isRecycledUri(folderUri);

    /**
     * Holds entries keyed by id key in two maps. loadFromSource adds a key to pendingEntries only
     * when it is absent from loadedEntries, and mergeEntries moves keys across, so after either
     * step a key sits in only one map. collectEntries lists loadedEntries first.
     */
    public final class ResultCache {
        /**
         * Last entry of the previous page, kept only in test mode to check ordering across page
         * boundaries.
         */
        @Nullable public FileEntry lastEntry;
        // Entries confirmed by the paged server listing.
        public final LinkedHashMap<String, FileEntry> loadedEntries = new LinkedHashMap<>();
        // Entries taken from the local cache that the server listing has not confirmed yet.
        public final LinkedHashMap<String, FileEntry> pendingEntries = new LinkedHashMap<>();

        /**
         * Builds the comparator matching the requested sort, moves the page's entries from pending
         * to loaded, then drops pending entries that fall inside the page's sort range but are not
         * in the page. Dropped keys are also removed from the local cache database, in a way
         * chosen by the folder kind.
         */
        public static void mergeEntries(ResultCache cache, final List<FileEntry> entries, boolean atFirstPage, final boolean atLastPage, final LoadRequest request) {
            synchronized (cache) {
                // The comparator must order entries as the server paged them, or the range checks
                // below would prune entries that belong to other pages.
                boolean foldersFirst = request.foldersFirst;
                Comparator<FileEntry> comparator = EntryComparators.comparatorFor(request.sort, foldersFirst);
                if (request.sortReversed)
                    comparator = new ReverseFolderComparator(comparator);

                // In test mode the page is asserted to be sorted internally and to start no
                // earlier than the previous page ended.
                if (Debug.testMode && !entries.isEmpty()) {
                    if (cache.lastEntry != null) {
                        FileEntry first = entries.get(0);
                        Debug.checkAssertWith(comparator.compare(cache.lastEntry, first) <= 0,
                                cache.lastEntry.getName() + " vs. " + first.getName() + ", path: " + CloudUris.getPath(cache.outer().folderUri, false));
                    }
                    cache.lastEntry = entries.get(entries.size() - 1);

                    for (int i = 1; i < entries.size(); ++i) {
                        FileEntry prev = entries.get(i - 1);
                        FileEntry curr = entries.get(i);
                        // The backups root is exempt from the pairwise order check.
                        if (!curr.isBackupsRoot() && !prev.isBackupsRoot()) {
                            Debug.checkAssertWith(comparator.compare(prev, curr) <= 0, prev.getName() + " vs. " + curr.getName() + ", path:" + CloudUris.getPath(cache.outer().folderUri, false));
                        }
                    }
                }

                // Re-putting a key already in the LinkedHashMap keeps its first position, so
                // loadedEntries stays in arrival order even when a page repeats an entry.
                for (FileEntry entry : entries) {
                    final String key = entry.getId().getKey();
                    cache.loadedEntries.put(key, entry);
                    cache.pendingEntries.remove(key);
                }

                // Stale pending entries are pruned while the account is signed in (the page is the
                // server's listing).
                if (!cache.outer().loggedOut.get()) {
                    Set<String> keys = new HashSet<>();
                    for (FileEntry entry : entries)
                        keys.add(entry.getId().getKey());

                    // The bounds of the page: no lower bound on the first page and no upper bound
                    // on the last. Example: a middle page holding B..D removes a pending C2 but
                    // keeps A and E; on the first page A would be removed too. An empty page has
                    // no bounds and no keys, so it removes every pending entry.
                    FileEntry firstEntry = entries.isEmpty() || atFirstPage ? null : entries.get(0);
                    FileEntry lastEntry = entries.isEmpty() || atLastPage ? null : entries.get(entries.size() - 1);
                    ArrayList<String> removeKeys = new ArrayList<>();
                    for (FileEntry entry : cache.pendingEntries.values()) {
                        String key = entry.getId().getKey();
                        if (firstEntry != null && comparator.compare(entry, firstEntry) < 0)
                            continue;
                        if (lastEntry != null && comparator.compare(entry, lastEntry) > 0)
                            continue;
                        if (keys.contains(key))
                            continue;
                        removeKeys.add(key);
                    }

                    // Pruned keys go to the DAO in slices of 500, so 1200 keys make calls of 500,
                    // 500 and 200. Recursive folders clear recent info, read-only folders clear
                    // the shared-root type and notify the collections URI, and all others delete
                    // the rows.
                    if (!removeKeys.isEmpty()) {
                        for (String key : removeKeys)
                            cache.pendingEntries.remove(key);
                        if (cache.outer().isRecursive) {
                            CloudCacheManager cacheManager = CloudCacheManager.getInstance();
                            synchronized (cacheManager) {
                                final int step = 500;
                                for (int i = 0; i < removeKeys.size(); i += step) {
                                    List<String> keysSub = removeKeys.subList(i, Math.min(i + step, removeKeys.size()));
                                    cacheManager.cacheDao.clearRecentInfo(keysSub);
                                }
                            }
                        } else if (cache.outer().isReadOnly) {
                            CloudCacheManager cacheManager = CloudCacheManager.getInstance();
                            synchronized (cacheManager) {
                                final int step = 500;
                                for (int i = 0; i < removeKeys.size(); i += step) {
                                    List<String> keysSub = removeKeys.subList(i, Math.min(i + step, removeKeys.size()));
                                    cacheManager.cacheDao.clearSharedRootType(keysSub);
                                }
                                DirUpdateManager.sendUpdate(CloudUris.collectionsUri);
                            }
                        } else {
                            CloudCacheManager cacheManager = CloudCacheManager.getInstance();
                            synchronized (cacheManager) {
                                final int step = 500;
                                for (int i = 0; i < removeKeys.size(); i += step) {
                                    List<String> keysSub = removeKeys.subList(i, Math.min(i + step, removeKeys.size()));
                                    cacheManager.cacheDao.deleteByIds(keysSub);
                                }
                            }
                        }
                    }
                }
            }
        }

        private CloudFolderLoader outer() {
            return CloudFolderLoader.this;
        }
    }

    /**
     * Fetches one page on a background thread and does all the follow-up there: cursor
     * bookkeeping, error or result delivery, and chaining the next page.
     */
    @SuppressLint("StaticFieldLeak")
    public final class FetchTask extends VoidTask {
        /**
         * Cursor the page starts from; null lists from the beginning of the folder.
         */
        public final String initialCursor;
        public SearchRequest.SortOrder order;
        public final boolean refresh;
        public final SearchManager filter;
        public final LoadRequest request;

        /**
         * Read back from the ListOptions that listFiles advanced. It stays null when listing
         * threw.
         */
        public String nextCursor;

        public List<FileEntry> entries;
        public Throwable error;

        public FetchTask(String cursor, SearchRequest.SortOrder order,
                         boolean refresh, SearchManager filter, LoadRequest request) {
            this.initialCursor = cursor;
            this.order = order;
            this.refresh = refresh;
            this.filter = filter;
            this.request = request;
        }

        /**
         * Any throwable from the account lookup or listing is kept in error rather than
         * propagated, so the bookkeeping below always runs.
         */
        @Override
        public final void doInBackground() {
            try {
                BaseAccount account = CloudHelper.findAccount(folderUri);
                ListOptions options = new ListOptions(initialCursor, -1);
                FileEntry[] result = listFiles(filter, account, folderUri, options, order, refresh);
                entries = Arrays.asList(result);
                nextCursor = options.getCursor();
            } catch (Throwable e) {
                error = e;
            }

            // Only the current task updates the cursor. A task superseded by reset() or a newer
            // fetch still delivers below.
            synchronized (CloudFolderLoader.this) {
                if (this != loadTask)
                    return;

                loadTask = null;

                // A null next cursor, which also follows a failed listing, clears the stored
                // cursor. Otherwise the cursor is persisted with the folder's modified time, or -1
                // when the folder result is not known yet.
                cursor = nextCursor;
                if (cursor == null) {
                    invalidateDirCache();
                } else {
                    long rootModified = -1;
                    FileInfo rootInfo = dirResult;
                    if (rootInfo != null)
                        rootModified = rootInfo.getModified().getTime();
                    String cursor = CloudFolderLoader.this.cursor;
                    String key = CloudUris.getKey(folderUri);
                    if (key != null) {
                        CloudCacheManager cacheManager = CloudCacheManager.getInstance();
                        synchronized (cacheManager) {
                            cacheManager.cacheDao.setFolderCursor(key, rootModified, cursor);
                        }
                    }
                }
            }

            // entries stays null when the listing threw; that error is handled below.
            if (entries == null && error == null) {
                DirLoadResult r = new DirLoadResult(collectEntries(false, false));
                deliverSorted(r, false);
            } else {
                fetchedCount += entries == null ? 0 : entries.size();

                if (error != null) {
                    Throwable toDeliver = null;

                    // A generic failure is reported only when nothing at all is shown, so an
                    // existing list is not replaced by an error.
                    final ResultCache cache = getCache();
                    final boolean isCacheEmpty;
                    synchronized (cache) {
                        isCacheEmpty = cache.pendingEntries.isEmpty() && cache.loadedEntries.isEmpty();
                    }

                    // A cancel is stored so the next loadFromSource() rethrows it. Other errors surface
                    // only when online and not a network error; offline failures deliver nothing
                    // and leave the current list shown.
                    if (error instanceof CanceledException) {
                        // Kept in the base class field that loadFromSource rethrows on every later
                        // call.
                        cancelException = (CanceledException) error;
                        toDeliver = error;
                    } else if (NetworkUtils.isNetworkOnline() && !AppUtils.isNetworkError(error)) {
                        // IO, missing-account and storage-permission errors always surface when
                        // online; other errors become a generic folder-access message only when
                        // the cache is empty.
                        if (error instanceof IOException || error instanceof NoAccountException || error instanceof NeedsStoragePermission) {
                            toDeliver = error;
                        } else if (isCacheEmpty) {
                            String message = BaseApplication.get().getString(R.string.error_text_while_cannot_access_account_folder);
                            toDeliver = new Exception(message, error);
                        }
                    }

                    if (toDeliver != null) {
                        DirLoadResult r = new DirLoadResult(toDeliver);
                        deliverSorted(r, false);
                    }
                } else {
                    LoadRequest request = this.request;

                    boolean first;
                    final boolean last;
                    synchronized (CloudFolderLoader.this) {
                        // loadedCount below zero marks the first page since reset(). A start
                        // cursor means the listing resumes mid-folder, so that page is not treated
                        // as first and keeps a lower bound in mergeEntries.
                        first = loadedCount < 0;
                        if (first)
                            loadedCount = 0;
                        if (initialCursor != null)
                            first = false;
                        loadedCount += entries.size();
                        // The page is the last one when the fetch left no cursor.
                        last = cursor == null;
                    }
                    ResultCache.mergeEntries(getCache(), entries, first, last, request);

                    // True while request.targetUri is set and neither it nor an ancestor of it is
                    // in this page.
                    boolean readyForCreate = isMissingFrom(request.targetUri, entries);
                    // Another page is fetched unless the listing is complete, or when all hold: no
                    // reload is pending, the request and the current params cannot use the cache,
                    // at least pageSize entries were fetched, and the target is not missing.
                    // Example: pageSize 100, one page of 40 with a cursor left gives 40 < 100, so
                    // the next page starts.
                    boolean useCache = canUseCache(getLoadParams());
                    boolean reload = !(!canUseCache(request) && !reloadPending && fetchedCount >= request.pageSize
                            && !useCache && !readyForCreate || isLoadingPending());

                    // When a chain that was started by a reload stops, a request carrying rootUri
                    // and showHidden points the loader back at rootUri.
                    if (!reload && reloadPending) {
                        if (request.rootUri != null && request.showHidden)
                            setFolder(request.rootUri, false, true);
                    }

                    // While the target is missing and pages remain, delivery waits and the chained
                    // fetch keeps looking for it; the last page is delivered either way.
                    if (!readyForCreate || isLoadingPending()) {
                        // Passing reload adds the loading placeholder when another page follows
                        // and the list is not empty.
                        DirLoadResult r = new DirLoadResult(collectEntries(reload, false));
                        deliverSorted(r, true);
                    }

                    // Called from this background thread. startFetch may instead find the cache
                    // current and start nothing.
                    if (reload)
                        startFetch(request);
                    else {
                        FileInfo dirResult;
                        synchronized (CloudFolderLoader.this) {
                            dirResult = CloudFolderLoader.this.dirResult;
                        }

                        // The folder's modified time becomes the child-list stamp that
                        // startFetch() compares against to skip fetching. It is kept in
                        // preferences of the signed-in user (cleared at sign-out) for the drive
                        // root and recycle bin, and in the folder's cache row otherwise.
                        // A fetch that ends after its account signed out stamps nothing: the
                        // sign-out has cleared that user's preferences, and the next account would
                        // take the stamp for its own root or bin.
                        boolean signedOut = (isDriveRoot || isRecycleBin) && !MSCloudAccount.forUri(folderUri).isLoggedIn();
                        if (cursor == null && dirResult != null && !signedOut) {
                            CloudCacheManager cacheManager = CloudCacheManager.getInstance();
                            MSCloudListEntry parentEntry = cacheManager.getEntry(folderUri);
                            if (isDriveRoot) {
                                SharedPreferences prefs = PrefsStore.getUserPrefs("ms_cloud_prefs");
                                prefs.edit().putLong("drive_root_child_stamp", dirResult.getModified().getTime()).apply();
                            } else if (isRecycleBin) {
                                SharedPreferences prefs = PrefsStore.getUserPrefs("ms_cloud_prefs");
                                prefs.edit().putLong("bin_child_stamp", dirResult.getModified().getTime()).apply();
                            } else {
                                // For other folders the cache row is rebuilt from the folder
                                // result, keeps the cache state of the stored row, and is marked
                                // with an updated child list.
                                MSCloudListEntry dirEntry = new MSCloudListEntry(dirResult);
                                if (parentEntry != null)
                                    dirEntry.copyCacheStateFrom(parentEntry);
                                dirEntry.markChildListUpdated();
                                CloudCacheManager.getInstance().insertEntry(dirEntry);
                            }
                        }

                        // The listing is complete, so isLoadingPending() turns true and later
                        // calls start no fetch.
                        if (cursor == null)
                            usingCache = true;
                        reloadPending = false;
                        fetchedCount = 0;
                    }
                }
            }
        }
    }

    /**
     * The view parameters for this loader, held by the base class and returned by getLoadParams().
     */
    public static final class LoadRequest extends DirViewState {
        /**
         * Fetch chains compare fetchedCount against this, and canUseCache uses half of it, at
         * least 10, as its window.
         */
        public int pageSize = 100;
        /**
         * Set from the view mode passed to setMode() and compared with loadedCount by canUseCache.
         */
        public int scrollPosition;
        /** Restart the listing from the first page (set by setShowThumbnails and invalidation). */
        public boolean reload;
        /** One-shot: hand back the sorted cached list without merging it into the ResultCache. */
        public boolean listingOptionB;
        /** The entry that the listing must reach (an ancestor of it counts too); null for none. */
        @Nullable
        public Uri targetUri;
    }

    /**
     * Synchronized because reset() swaps the cache object under the same monitor.
     */
    public final synchronized ResultCache getCache() {
        return entryCache;
    }

    /**
     * Reads the cursor persisted for this folder; null when the folder URI has no key or nothing
     * is stored.
     */
    public final String getCachedCursor() {
        String key = CloudUris.getKey(folderUri);
        if (key == null)
            return null;
        CloudCacheManager cacheManager = CloudCacheManager.getInstance();
        String cachedCursor;
        synchronized (cacheManager) {
            cachedCursor = cacheManager.cacheDao.getFolderCursor(key);
        }
        return cachedCursor;
    }

    public CloudFolderLoader(final Uri uri) {
        super(uri);
    }

    @Override
    public final DirViewState createLoadParams() {
        return new LoadRequest();
    }

    @Override
    public final synchronized LoadRequest getLoadParams() {
        return (LoadRequest) super.getLoadParams();
    }

    /**
     * Every load goes back to loadFromSource.
     */
    @Override
    public final boolean shouldReload() {
        return true;
    }

    /**
     * Stores the flag in LoadRequest.reload; loadFromSource calls this with false after each load
     * to consume a pending reload.
     */
    @Override
    public final synchronized void setShowThumbnails(boolean show) {
        getLoadParams().reload = show;
    }

    /**
     * Zero is ignored; any other mode becomes the scroll position. A content refresh follows only
     * when the cache window allows it, the listing is incomplete, the folder result is not being
     * awaited, and no fetch is running.
     */
    @Override
    public final synchronized void setMode(int viewMode) {
        if (viewMode == 0)
            return;

        LoadRequest loadParams = getLoadParams();
        loadParams.scrollPosition = viewMode;

        setFolder(null, false, false);

        // With no fetch needed for the new position, the current list stands.
        if (!canUseCache(loadParams))
            return;

        boolean isCachePending = isLoadingPending();
        if (isCachePending)
            return;

        final boolean isStopped;
        synchronized (CloudFolderLoader.this) {
            isStopped = syncTask != null && dirResult == null;
        }
        if (isStopped)
            return;

        final boolean isLoading;
        synchronized (CloudFolderLoader.this) {
            isLoading = loadTask != null;
        }
        if (!isLoading)
            refreshContent();
    }

    /**
     * A new order changes how the server pages, so accepted changes drop all paged entries while
     * keeping the folder result and its task.
     */
    @Override
    public final synchronized boolean setSort(DirSort sort, boolean reverse) {
        if (!super.setSort(sort, reverse))
            return false;

        reset(false);
        return true;
    }

    @Override
    public final void onContentChanged() {
        // A full reset also cancels the folder result task before the base class reacts. That
        // task's callback would have made the next load read from the source, so the reset asks
        // for it, and a result of a load still under way is not reused.
        reset(true);
        markReset();

        super.onContentChanged();
    }

    /**
     * Arms the one-shot cached-only listing used by the next loadFromSource.
     */
    public final synchronized void setListingOptionB(boolean state) {
        getLoadParams().listingOptionB = state;
    }

    /**
     * Returns the cached entries at once, sorted to the request, and leaves server pages to
     * FetchTask, which delivers through deliverSorted. A null return means nothing to show yet.
     */
    @Override
    public final DirLoadResult loadFromSource(DirViewState opt) throws Throwable {
        // A stored cancel is never cleared here, so every later load fails the same way.
        if (cancelException != null)
            throw cancelException;
        LoadRequest params = (LoadRequest) opt;

        // Without a files API there is nothing to list and an empty result is returned.
        FilesApi filesApi = BaseApplication.getLoginInstance().getFilesApi();
        if (filesApi == null) {
            List<FileEntry> entries = Collections.emptyList();
            return new DirLoadResult(entries);
        }

        // A reload forgets the cursor in memory and in storage and cancels the folder-result task
        // through reset(true), so a new one is started below. Otherwise paging resumes from the
        // persisted cursor.
        if (params.reload) {
            cursor = null;
            invalidateDirCache();
            reset(true);
        } else
            cursor = getCachedCursor();

        // One-element holder that queryEntries fills; an empty listing with this still false is
        // returned as null.
        final boolean[] sync = new boolean[1];
        // Shared and recent-files folders have no folder result and skip this step, as does an
        // offline device.
        if (NetworkUtils.isNetworkOnline() && isSupportedDir()) {
            // Start loading the folder's own FileResult, or take over the one already loading.
            FileResultLoadTask task = getSyncTask();
            if (task == null) {
                // the folder's result decides between the cache and the server, so the load it
                // starts reads from the source rather than reusing the last result
                Runnable callback = () -> {
                    markReset();
                    refreshContent();
                };

                task = new FileResultLoadTask(folderUri, callback, params.reload, params.rootUri, params.showHidden);
                synchronized (CloudFolderLoader.this) {
                    syncTask = task;
                }

                // The task is read back through the synchronized getter before it is started.
                task = getSyncTask();
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                // Joining a running task, the request adopts that task's settings, and its current
                // result, which may still be null, becomes dirResult.
                params.reload = task.forceRefresh;
                params.rootUri = task.parentUri;
                params.showHidden = task.notifyOnError;
                FileResult result;
                synchronized (task) {
                    result = task.result;
                }
                synchronized (CloudFolderLoader.this) {
                    dirResult = result;
                }
            }
        }

        // Null means there is no cached listing. isLoading may start a fetch, the reload flag is
        // consumed, and offline devices get NoInternetException instead of an empty result.
        List<FileEntry> newEntries = fetchEntries(sync);
        if (newEntries == null) {
            isLoading(params);
            setShowThumbnails(false);

            if (!NetworkUtils.isNetworkOnline())
                throw new NoInternetException();
            return null;
        }

        DirSort sort = params.sort;
        boolean foldersFirst = params.foldersFirst;
        boolean reverse = params.sortReversed;

        // Sorting the cached entries locally keeps them in the same order as the server pages that
        // mergeEntries will check against. A sort failure is reported and the list is used as it
        // stands.
        if (sort != DirSort.Nothing || foldersFirst) {
            Comparator<FileEntry> comparator = EntryComparators.comparatorFor(sort, foldersFirst);
            comparator = new EntryComparators.TieBreakComparator(comparator, foldersFirst, reverse);
            try {
                Collections.sort(newEntries, comparator);
            } catch (Throwable e) {
                String errMsg = sort + " " + foldersFirst;
                Debug.assertCauseWith(e, errMsg);
            }
        }

        // With foldersFirst, the leading run of entries with isDirectory() true and the rest are
        // reversed separately, so the run stays in front: R1 R2 F1 F2 F3 becomes R2 R1 F3 F2 F1.
        // Without foldersFirst the whole list is reversed.
        if (params.sortReversed) {
            int splitIndex = 0;

            if (params.foldersFirst) {
                for (FileEntry entry : newEntries) {
                    if (entry.isDirectory())
                        splitIndex++;
                    else
                        break;
                }
            }

            Collections.reverse(newEntries.subList(0, splitIndex));
            Collections.reverse(newEntries.subList(splitIndex, newEntries.size()));
        }

        // The one-shot flag is cleared, and the sorted cache list is returned without seeding
        // pendingEntries or starting a fetch.
        if (params.listingOptionB) {
            synchronized (CloudFolderLoader.this) {
                getLoadParams().listingOptionB = false;
            }
            DirLoadResult r = new DirLoadResult(newEntries);
            setShowThumbnails(false);
            return r;
        }

        // The pending map is rebuilt from the cache, leaving out keys the server has already
        // confirmed.
        ResultCache cache = getCache();
        synchronized (cache) {
            cache.pendingEntries.clear();
            for (FileEntry entry : newEntries) {
                String key = entry.getId().getKey();
                if (cache.loadedEntries.get(key) == null)
                    cache.pendingEntries.put(key, entry);
            }
        }

        // May start a fetch; the value says whether one was already running.
        boolean isLoading = isLoading(params);
        // A placeholder is added when signed in, the listing is incomplete and the cache had
        // entries.
        boolean atFirstPage = MSCloudAccount.forUri(folderUri).isLoggedIn() && !isLoadingPending() && !newEntries.isEmpty();
        List<FileEntry> allEntries = collectEntries(isLoading, atFirstPage);
        if (allEntries.isEmpty() && !sync[0])
            allEntries = null;

        DirLoadResult dlr = null;
        // While the target URI is missing from the cached list nothing is returned, leaving the
        // fetch chain to find and deliver it.
        if (allEntries != null && !isMissingFrom(params.targetUri, allEntries))
            dlr = new DirLoadResult(allEntries);
        setShowThumbnails(false);
        return dlr;
    }

    /**
     * Refreshes loggedOut from the account each time the cache is read, under the cache lock that
     * mergeEntries also holds. A null return means no cached listing.
     */
    public List<FileEntry> fetchEntries(@Nullable boolean[] sync) {
        ResultCache cache = getCache();
        List<FileEntry> entries;
        synchronized (cache) {
            loggedOut.set(!MSCloudAccount.forUri(folderUri).isLoggedIn());
            entries = CloudCacheManager.getInstance().queryEntries(folderUri, sync);
        }
        return entries;
    }

    /**
     * Copies loaded entries, then pending ones, then pending uploads. The placeholder is added
     * when atFirstPage is set, or when loading and the list is not empty.
     */
    public final List<FileEntry> collectEntries(boolean isLoading, boolean atFirstPage) {
        ResultCache cache = getCache();
        List<FileEntry> entries;
        synchronized (cache) {
            entries = new ArrayList<>(cache.loadedEntries.values());
            entries.addAll(cache.pendingEntries.values());

            entries = addPendingUploads(CloudFolderLoader.this, entries);

        }
        if (atFirstPage || isLoading && !entries.isEmpty())
            entries.add(loadingEntry);
        return entries;
    }

    /**
     * Appends, to the given list, a not-yet-created entry for each pending upload whose parent is
     * this folder and whose key segment yields no FileId. Non-cloud folders and an empty upload
     * map leave the list unchanged.
     */
    public static List<FileEntry> addPendingUploads(CloudFolderLoader loader, List<FileEntry> entries) {
        if (UriOps.isMsCloudUri(loader.folderUri)) {
            Map<Uri, PendingUploadEntry> uploads =
                    loader.readPendingUploads(OfflineFileDatabase.getInstance().queryPendingByPrefix(loader.folderUri));
            if (uploads != null && !uploads.isEmpty()) {
                String selfAccount = BaseApplication.getLoginInstance().getUserId();
                for (Uri entryUri : uploads.keySet()) {
                    if (!loader.folderUri.equals(UriOps.resolveUri(entryUri)))
                        continue;

                    String fileId = CloudUris.getKeySegment(entryUri);
                    FileId processedId = CloudUris.createFileId(fileId, selfAccount);
                    if (processedId != null)
                        continue;

                    PendingUploadEntry entry = uploads.get(entryUri);
                    entries.add(UriOps.accountApi.getNonCreatedEntry(entry, entryUri));
                }
            }
        }
        return entries;
    }

    /**
     * Walks up the parents of path; true when folderId equals any proper ancestor. Example: folder
     * a and path a/b/c check a/b, then a, and return true. The path itself does not count.
     */
    public final boolean isAncestorOf(final @NonNull Uri folderId, final @NonNull Uri path) {
        Uri parentPath = UriOps.getParentUri(path);
        if (parentPath == null)
            return false;

        if (folderId.equals(parentPath))
            return true;

        return isAncestorOf(folderId, parentPath);
    }

    /**
     * True when a page has arrived or the cache was taken as current, and no cursor remains.
     */
    public final synchronized boolean isLoadingPending() { return (loadedCount >= 0 || usingCache) && cursor == null; }

    @Nullable public final synchronized FileResultLoadTask getSyncTask() {
        return syncTask;
    }

    /**
     * Passed to each FetchTask and on to listFiles.
     */
    public @Nullable SearchManager createFilter() {
        return null;
    }

    /**
     * Starts a fetch only when none is running, the listing is incomplete and the cache window
     * allows it; while the folder result is awaited it starts nothing.
     */
    public final boolean isLoading(LoadRequest params) {
        final boolean isLoading;
        synchronized (CloudFolderLoader.this) {
            isLoading = loadTask != null;
        }
        final boolean isStopped;
        synchronized (CloudFolderLoader.this) {
            isStopped = syncTask != null && dirResult == null;
        }
        if (isStopped)
            return isLoading;
        if (!isLoading && !isLoadingPending() && canUseCache(params))
            startFetch(params);
        return isLoading;
    }

    /**
     * Drops the fetch task reference, the page count and all entries. With all set it also cancels
     * the folder-result task and forgets its result, so the next loadFromSource starts a new one.
     */
    public synchronized void reset(boolean all) {
        synchronized (CloudFolderLoader.this) {
            loadTask = null;
            loadedCount = -1;
            entryCache = new ResultCache();
            usingCache = false;
        }
        if (all) {
            FileResultLoadTask task = getSyncTask();
            if (task != null)
                task.cancel(false);
            synchronized (CloudFolderLoader.this) {
                dirResult = null;
            }
            synchronized (CloudFolderLoader.this) {
                syncTask = null;
            }
        }
    }

    /**
     * Keeps the loading placeholder last after the base class filters and orders the list.
     */
    @Override
    public final List<FileEntry> filterEntries(DirLoadResult result, DirViewState opts) {
        List<FileEntry> entries = super.filterEntries(result, opts);
        if (entries.remove(loadingEntry))
            entries.add(loadingEntry);
        return entries;
    }

    public boolean isSupportedDir() {
        return !CloudUris.isSharedUri(folderUri) && !CloudUris.isRecentFilesUri(folderUri);
    }

    /**
     * Clears the persisted cursor for the URI, so the next listing of that folder starts from the
     * first page; no-op below the SDK flag or for a keyless URI.
     */
    @WorkerThread
    public static void invalidateCache(@NonNull Uri uri) {
        if (!CloudHelper.SDK_24_OR_LATER)
            return;

        String parentKey = CloudUris.getKey(uri);
        if (parentKey == null)
            return;

        CloudCacheManager cacheManager = CloudCacheManager.getInstance();
        synchronized (cacheManager) {
            cacheManager.cacheDao.clearCursor(parentKey);
        }
    }

    /**
     * Lists this loader's folderUri as an MSCloudAccount, and the deep flag carries the task's
     * refresh setting.
     */
    public FileEntry[] listFiles(@Nullable SearchManager filter, BaseAccount account, Uri parentUri, ListOptions options, SearchRequest.SortOrder sortOrder, boolean deep) throws Throwable {
        MSCloudAccount cloud = (MSCloudAccount) account;
        return cloud.listEntries(folderUri, true, null, options, sortOrder, deep);
    }

    public void markReloadPending() {
        reloadPending = true;
    }

    public final void invalidateDirCache() {
        invalidateCache(folderUri);
    }

    /**
     * True when online and the scroll position is within max(pageSize / 2, 10) of the loaded
     * count. Example: pageSize 100 and 200 loaded give a threshold of 150, so 150 passes and 149
     * does not. Before the first page the threshold is -51.
     */
    public final synchronized boolean canUseCache(LoadRequest params) {
        return params.scrollPosition >= loadedCount - Math.max(params.pageSize / 2, 10) &&
                NetworkUtils.isNetworkOnline();
    }

    /**
     * Decides whether the cached child list is still current and, if not, starts a FetchTask from
     * the current cursor. Runs under the loader's monitor so the check and the task assignment
     * happen together.
     */
    public final void startFetch(LoadRequest params) {
        synchronized (this) {
            // Maps the DirSort constant (by ordinal) to the server-side sort field.
            SearchRequest.Sort sortField;
            // Ordinals not listed here, including 0 and 4, sort by name.
            switch (params.sort.ordinal()) {
                case 1:
                    sortField = SearchRequest.Sort.size;
                    break;
                case 2:
                    sortField = SearchRequest.Sort.contentType;
                    break;
                case 3:
                    sortField = SearchRequest.Sort.modified;
                    break;
                case 5:
                    sortField = SearchRequest.Sort.created;
                    break;
                case 6:
                    sortField = SearchRequest.Sort.deleted;
                    break;
                case 7:
                    sortField = SearchRequest.Sort.shared;
                    break;
                case 11:
                    sortField = SearchRequest.Sort.sharedWithMe;
                    break;
                default:
                    sortField = SearchRequest.Sort.name;
                    break;
            }
            SearchRequest.Direction direction = params.sortReversed ? SearchRequest.Direction.desc : SearchRequest.Direction.asc;
            SearchRequest.SortOrder sortOrder = new SearchRequest.SortOrder(sortField, direction);
            FileResult rootResult;
            synchronized (CloudFolderLoader.this) {
                rootResult = dirResult;
            }
            boolean forceRefresh = false;

            // A reload is consumed here: it forces a server refresh and marks reloadPending until
            // the chain stops.
            if (params.reload) {
                markReloadPending();
                params.reload = false;
                forceRefresh = true;
            } else if (!reloadPending && rootResult != null) {
                CloudCacheManager cacheManager = CloudCacheManager.getInstance();
                MSCloudListEntry parentEntry = cacheManager.getEntry(folderUri);
                FilesApi filesApi = BaseApplication.getLoginInstance().getFilesApi();
                MSCloudListEntry dirEntry = new MSCloudListEntry(rootResult);

                long stamp;
                if (isDriveRoot) {
                    SharedPreferences prefs = PrefsStore.getPreferences("ms_cloud_prefs");
                    stamp = prefs.getLong("drive_root_child_stamp", 0);
                } else if (isRecycleBin) {
                    SharedPreferences prefs = PrefsStore.getPreferences("ms_cloud_prefs");
                    stamp = prefs.getLong("bin_child_stamp", 0);
                } else
                    stamp = parentEntry == null || filesApi == null ? 0 : parentEntry.getChildListTimestamp();
                // The folder's own timestamp from its latest result. A missing stamp defaults to
                // 0, so any positive timestamp forces a fetch.
                long current = dirEntry.getTimestamp();

                String key = CloudUris.getKey(folderUri);
                long cursorTimestamp;
                if (key == null)
                    cursorTimestamp = -1;
                else {
                    CloudCacheManager cloudCacheManager = CloudCacheManager.getInstance();
                    synchronized (cloudCacheManager) {
                        cursorTimestamp = cloudCacheManager.cacheDao.getCursorProgressTimestamp(key);
                    }
                }
                // A cursor saved before the folder last changed is cleared in storage; the
                // in-memory cursor is left as it is.
                if (current > cursorTimestamp)
                    invalidateDirCache();

                // An unchanged folder keeps the cached list with no fetch. Example: timestamp 500
                // against stamp 500 uses the cache, while 501 fetches.
                if (0 <= current && current <= stamp) {
                    usingCache = true;
                    return;
                }
            }

            usingCache = false;

            String startCursor = cursor;
            SearchManager filter = createFilter();
            loadTask = new FetchTask(startCursor, sortOrder, forceRefresh, filter, params);
            loadTask.start();
        }
    }

    /**
     * False when no target is given; true only when no entry is the target or an ancestor of it.
     */
    public final boolean isMissingFrom(@Nullable Uri dirUri, List<FileEntry> entries) {
        if (dirUri == null)
            return false;

        for (FileEntry entry : entries) {
            if (isAncestorOf(entry.getUri(), dirUri))
                return false;

            if (entry.getUri().equals(dirUri))
                return false;
        }

        return true;
    }

    /**
     * A null folder only reaches the base class. Otherwise the next load is asked to restart
     * paging, unless the folder's key is already among the pending cached entries.
     */
    @Override
    public final synchronized void setFolder(Uri folder, boolean force, boolean canUseCache) {
        super.setFolder(folder, force, canUseCache);
        if (folder == null)
            return;

        String key = CloudUris.getKeySegment(folder);
        Debug.assertNot(folder != Uri.EMPTY && TextUtils.isEmpty(key));
        ResultCache cache = getCache();
        if (cache.pendingEntries.containsKey(key))
            return;

        getLoadParams().reload = true;
    }
}
