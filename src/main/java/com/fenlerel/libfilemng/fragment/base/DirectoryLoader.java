/*
 * Loads a directory's entries on a worker thread and turns them into a DirLoadResult ready to
 * show: hidden entries are dropped, bookmark, offline and pending-upload flags are set, and the
 * list is sorted, filtered and given selection counts. Setters change the shared DirViewState
 * under the object lock and trigger a reload. loadInBackground works on a copy of that state and
 * reuses a clone of the last delivered result, or a result pushed through deliverSorted, so
 * sorting and filtering can be redone without calling loadFromSource. Force loads are posted to
 * the main handler, where performForceLoad refreshes the selection before the AsyncTaskLoader load
 * starts. DirectoryLoaderCallbacks hands this instance to LoaderManager and forwards finished
 * results to the listener.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.AccountType;

import accounts.CloudUris;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.browser.vault.EntryComparators;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import app.util.Checks;
import app.util.IoUtils;

import app.filebrowser.actions.SearchManager;
import app.util2.DialogUtils;
import app.bookmarks2.BookmarkManager;
import app.offline.OfflineFileDatabase;
import app.filemanager.FileVisibility;

/**
 * loader that loads the directory entries
 */
public abstract class DirectoryLoader extends AsyncTaskLoader<DirLoadResult> {

    /**
     * No-op listener used as the default, so listener calls need no null checks; its null
     * getSelection is turned into an empty set by performForceLoad.
     */
    public static DirectoryLoaderListener EMPTY_LISTENER = new DirectoryLoaderListener() {
        @Override
        public void onEntriesReady(List<FileEntry> result, DirViewState dvs) {
        }

        @Override
        public void onResultLoaded(@Nullable DirLoadResult result) {
        }

        @Override
        @Nullable
        public Set<Uri> getSelection() {
            return null;
        }

        @Override
        @Nullable
        public void onLoadStart() {
        }
    };

    /**
     * Set false by onStartLoading and true by onStopLoading.
     */
    public volatile boolean stopped = true;
    /**
     * True while the last deliverResult call carried a non-null result; onContentChanged uses it
     * to decide whether to clear the UI with a null delivery.
     */
    public boolean delivered;
    /**
     * Set while forceLoadRunnable is posted but has not yet run, so repeated onForceLoad calls
     * post only once.
     */
    public boolean forceLoadPending;
    /**
     * Last result handed to the UI; loadInBackground clones it so a reload can re-sort and
     * re-filter instead of reading the source again.
     */
    @Nullable
    public volatile DirLoadResult lastResult;

    /**
     * Shared mutable view state; setters change it under the object lock and the worker thread
     * only reads a copy taken by getLoadParamsCopy.
     */
    @Deprecated
    @NonNull
    public DirViewState loadParams = createLoadParams();

    public DirectoryLoaderListener listener = DirectoryLoader.EMPTY_LISTENER;

    public final Runnable forceLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before loading so a force load requested while this load runs is posted
            // again rather than ignored.
            forceLoadPending = false;
            performForceLoad(DirectoryLoader.this);
        }
    };

    /**
     * Result posted by applyResult; loadInBackground takes it once with getAndSet(null) and
     * prefers it over lastResult.
     */
    public final AtomicReference<DirLoadResult> pendingResult = new AtomicReference<>();
    /**
     * Set by requestReload and consumed in loadEntries to re-filter even when sort and filters are
     * unchanged.
     */
    public final AtomicBoolean forceReload = new AtomicBoolean(false);
    /**
     * Set by markReset and consumed by loadInBackground: the next pass loads from the source
     * unless a pending result exists, and the new result may be marked for release.
     */
    public final AtomicBoolean resetRequested = new AtomicBoolean();

    public DirectoryLoader() {
        super(BaseApplication.get());
    }

    /**
     * Runs on the main thread, posted by deliverSorted. Stores the result for the next
     * loadInBackground and starts a load through the base content-change path, which keeps
     * lastResult; the default isResultStale never rejects a result.
     */
    public static void applyResult(DirectoryLoader dirLoader, DirLoadResult result) {
        if (!dirLoader.isResultStale(result, dirLoader.loadParams)) {
            dirLoader.pendingResult.set(result);
            dirLoader.notifyContentChanged();
        }
    }

    /**
     * Runs on the main thread from forceLoadRunnable. Copies the listener's selection into the
     * load state, signals onLoadStart, then starts the real AsyncTaskLoader load.
     */
    public static void performForceLoad(DirectoryLoader dirLoader) {
        Set<Uri> selection = dirLoader.listener.getSelection();
        if (selection == null) {
            selection = Collections.emptySet();
        }
        dirLoader.loadParams.selection = selection;

        // Nothing writes this array, so columnCount below is always reset to 0.
        int[] oldColumnCount = new int[1];

        dirLoader.listener.onLoadStart();

        final Set<Uri> uris = Collections.emptySet();
        dirLoader.loadParams.columnCount = oldColumnCount[0];
        // An empty set disables the filterEntries rule that hides entries whose URI is in
        // selectedUris.
        dirLoader.loadParams.selectedUris = uris;

        // continue loading without posting again
        dirLoader.forceLoadNow();
    }

    /**
     * Changes the state without starting a load; the next content change or start picks it up.
     */
    public synchronized void setFolder(Uri uri, boolean selectionMode, boolean showHidden) {
        loadParams.rootUri = uri;
        loadParams.selectionMode = selectionMode;
        loadParams.showHidden = showHidden;
    }

    public void setDirectoryOptions(@Nullable SearchManager opts) {
        Debug.assertNow();
    }

    public void setShowThumbnails(boolean value) {
        Debug.assertNow();
    }

    public void setMode(int value) {
        Debug.assertNow();
    }

    // prepare data

    @Override
    public void deliverResult(DirLoadResult data) {
        // Results that did not pass through loadInBackground are rejected; a null delivery clears
        // the UI and is let through.
        if (data != null && !Debug.checkAssert(data.backgroundLoaded)) // only results produced by loadInBackground
            return;

        // A null delivery resets this, so onContentChanged will not send another null until a real
        // result arrives.
        delivered = (data != null);

        if (data != null) {
            if (lastResult == data)
                lastResult = data.clone();
            // Kept so the next background pass can reuse this result.
            lastResult = data;
        }
        super.deliverResult(data);
    }

    /**
     * Reads the raw entries for the given state on the worker thread; a null return makes
     * loadInBackground return null, and a thrown error becomes an error result.
     */
    public abstract DirLoadResult loadFromSource(DirViewState loadParams) throws Throwable;

    /**
     * Runs once per result, guarded by the prepared flag, because loadEntries only calls it for
     * results without a view state and deliverSorted may pass an already prepared one.
     */
    public final void prepareEntries(@NonNull DirLoadResult result) {
        if (result.prepared) {
            return;
        }

        List<FileEntry> entries = result.sortedEntries;

        final boolean canDelete = false;
        for (int i = 0; i < entries.size(); i++) {
            FileEntry fileEntry = entries.get(i);
            // With canDelete false, entries that FileVisibility.isVisible rejects are removed.
            boolean shouldNotDelete = FileVisibility.isVisible(fileEntry, canDelete);
            if (!shouldNotDelete) {
                // replace the removed entry with the last one
                FileEntry lastEntry = entries.remove(entries.size() - 1);
                if (i < entries.size()) {
                    entries.set(i, lastEntry);
                    --i;
                }
            }
        }

        // Counted after hidden entries are gone; loadEntries passes this count to sortEntries as
        // the pivot for grouped sorting.
        int directoryCount = 0;
        for (FileEntry fileEntry : result.sortedEntries) {
            fileEntry.ensureSetup();

            if (fileEntry.isDirectory())
                ++directoryCount;
        }
        result.directoryCount = directoryCount;

        // set syncing files
        List<FileEntry> sorted = result.sortedEntries;
        if (!sorted.isEmpty()) {
            Set<Uri> bookmarks = getBookmarkUris();
            // With no bookmarks, setBookmark is not called and entries keep whatever bookmark flag
            // they had.
            if (bookmarks != null && !bookmarks.isEmpty()) {
                // Bookmarks that belong to an account are keyed as account type plus "_" plus
                // account name, so every entry of that account counts as bookmarked.
                Set<String> allowedSet = new HashSet<>();
                for (Uri uri : bookmarks) {
                    String account = UriOps.getAccountName(uri);
                    if (account != null)
                        allowedSet.add(AccountType.fromUri(uri) + "_" + account);
                }

                for (FileEntry entry : sorted) {
                    boolean isBookmark;
                    Uri uri = entry.getUri();
                    String account = UriOps.getAccountName(uri);
                    if (account != null) {
                        String key = AccountType.fromUri(uri) + "_" + account;
                        isBookmark = allowedSet.contains(key);
                    } else {
                        // Entries without an account match only by exact URI.
                        isBookmark = bookmarks.contains(uri);
                    }
                    entry.setBookmark(isBookmark);
                }
            }
        }

        // set offline indicator
        UriOps.accountApi.setAvailableOfflineFiles(result.sortedEntries);

        // set pending uploads
        entries = result.sortedEntries;
        // The upload database is queried only when logged in and at least one entry has a cloud
        // URI.
        if (BaseApplication.getLoginInstance().isLoggedIn()) {
            boolean pending = false;
            for (FileEntry entry : entries) {
                if (CloudUris.isCloudUri(entry.getUri())) {
                    pending = true;
                    break;
                }
            }

            if (pending) {
                OfflineFileDatabase db = OfflineFileDatabase.getInstance();
                Map<Uri, PendingUploadEntry> entryMap = readPendingUploads(db.queryPending());
                if (entryMap != null && !entryMap.isEmpty())
                    for (FileEntry entry : entries) {
                        // Matched URIs are removed from the map, so the loop can stop once every
                        // pending upload has been matched.
                        if (entryMap.isEmpty())
                            break;

                        PendingUploadEntry pUEntry = entryMap.remove(entry.getUri());
                        if (pUEntry != null) {
                            entry.markPendingUpload();
                            entry.setPendingErrorStatus(pUEntry.getStatusName());
                            entry.setUploadingTaskId(pUEntry.getTaskId());
                        }
                    }
            }
        }

        // Set last, so a failure above leaves the result unprepared and it is prepared again next
        // time.
        result.prepared = true;
    }

    @Nullable
    public Set<Uri> getBookmarkUris() {
        Set<Uri> allowedSet = new HashSet<>();
        // Bookmarks are collected by their real URI, the form compared with entry URIs in
        // prepareEntries.
        List<BookmarkInfo> bookmarks = BookmarkManager.getBookmarks(false);
        for (BookmarkInfo bm : bookmarks)
            allowedSet.add(bm.getRealUri());

        return allowedSet;
    }

    /**
     * Returns null for a null cursor. A later row with the same cloud_oblafen replaces an earlier one.
     * The cursor is closed after the rows are read.
     */
    public final Map<Uri, PendingUploadEntry> readPendingUploads(Cursor cursor) {
        if (cursor == null)
            return null;

        Map<Uri, PendingUploadEntry> entryMap = new HashMap<>();
        while (cursor.moveToNext()) {
            String cloudUri = cursor.getString(cursor.getColumnIndex("cloud_oblafen"));
            long size = cursor.getLong(cursor.getColumnIndex("size"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            int taskId = cursor.getInt(cursor.getColumnIndex("taks_id"));

            // Only URI, status, size and task id come from the row; the other constructor
            // arguments are null.
            PendingUploadEntry entry = new PendingUploadEntry(Uri.parse(cloudUri), null, status, size, taskId, null, null, null, null);
            entryMap.put(entry.getUri(), entry);
        }

        IoUtils.closeCursor(cursor);
        return entryMap;
    }

    /**
     * Adopts the given object itself as loadParams, not a copy, so later changes by the caller
     * reach the loader.
     */
    public final synchronized void setState(DirViewState dvs) {
        loadParams = dvs;

        // AllFilesFilter is stored as null so the filter checks in loadEntries and filterEntries
        // see "no filter".
        loadParams.includeFilter = (dvs.includeFilter == AllFilesFilter.INSTANCE ? null : dvs.includeFilter);
        loadParams.excludeFilter = (dvs.excludeFilter == AllFilesFilter.INSTANCE ? null : dvs.excludeFilter);
        loadParams.searchText = emptyToNull(dvs.searchText);

        // The base content change keeps lastResult, so the reload re-sorts and re-filters it
        // instead of reading the source.
        super.onContentChanged();
    }

    public static String emptyToNull(String x) {
        return x != null && x.isEmpty() ? null : x;
    }

    public DirViewState getLoadParams() {
        // Callers must hold this loader's lock, because setters mutate loadParams under it.
        Debug.checkAssert(Thread.holdsLock(this));
        return loadParams;
    }

    /**
     * Returning true makes applyResult drop the result; the default keeps every result.
     */
    public boolean isResultStale(DirLoadResult result, DirViewState loadParams) {
        return false;
    }

    /**
     * Turns on grouped sorting, which makes sortEntries do a full re-sort on the next pass.
     */
    public final synchronized void enableHiddenFiles() {
        loadParams.groupedSort = true;
        super.onContentChanged();
    }

    public final synchronized void setFoldersHidden() {
        // When set, filterEntries drops directory entries, but only when an exclude filter,
        // selected URIs or search text is active.
        loadParams.showThumbnails = true;
        super.onContentChanged();
    }

    public synchronized void setNameFilter(@Nullable String namePattern) {
        namePattern = emptyToNull(namePattern);
        // Empty text is treated as no filter, so setting "" when no filter is active starts no
        // reload.
        if (DialogUtils.areEqual(namePattern, loadParams.searchText))
            return;

        loadParams.searchText = namePattern;
        super.onContentChanged();
    }

    @Nullable
    public synchronized String getNameFilter() {
        return loadParams.searchText;
    }

    /**
     * Decides the enabled flag set in loadEntries; an include filter can only disable further.
     */
    public boolean isEntryEnabled(FileEntry e, DirViewState dvs) {
        return true;
    }

    /**
     * Sets Sort by value
     *
     * @return true if the command was successfully processed, false if not
     */
    public synchronized boolean setSort(DirSort newSort, boolean newReverse) {
        // Sort Nothing may not be reversed.
        Debug.checkAssert(newSort != DirSort.Nothing || !newReverse);
        // Returns false and starts no reload when neither value changes.
        if (loadParams.sort == newSort && loadParams.sortReversed == newReverse)
            return false;

        loadParams.sort = newSort;
        loadParams.sortReversed = newReverse;
        super.onContentChanged();
        return true;
    }

    /**
     * The next result scrolls to uri (null for none), optionally opening its context menu or
     * highlighting it. No reload is started.
     */
    public final synchronized void setScrollTarget(@Nullable Uri uri, boolean openContextMenu, boolean highlight) {
        loadParams.scrollTarget = uri;
        loadParams.openContextMenu = openContextMenu;
        loadParams.highlight = highlight;
    }

    /**
     * No reload when the mode is unchanged; a changed mode counts as a filter change in
     * loadEntries and re-filters the entries.
     */
    public final synchronized void setViewMode(DirViewMode viewMode) {
        if (loadParams.viewMode == viewMode)
            return;

        loadParams.viewMode = viewMode;
        super.onContentChanged();
    }

    public final synchronized void setExtFilter(FileExtFilter filter) {
        // AllFilesFilter is normalized to null before comparing, so switching between it and null
        // starts no reload.
        if (filter == AllFilesFilter.INSTANCE)
            filter = null;
        if (DialogUtils.areEqual(filter, loadParams.excludeFilter))
            return;

        loadParams.excludeFilter = filter;
        super.onContentChanged();
    }

    /**
     * A full sort runs when there is no previous state or the sort key or grouping changed; a
     * change of only the reverse flag skips sorting and rewraps the list. sortChanged, when given,
     * is a one-element out flag set to true on either path.
     */
    public final List<FileEntry> sortEntries(@Nullable DirViewState prevState, List<FileEntry> entries, int syncingStart, DirViewState loadParams, @Nullable boolean sortChanged[]) {
        if (prevState == null || prevState.sort != loadParams.sort || prevState.groupedSort != loadParams.groupedSort) {
            if (sortChanged != null)
                sortChanged[0] = true;

            // A list wrapped by an earlier pass is unwrapped so the sort works on the underlying
            // list.
            if (entries instanceof Checks.PivotedList)
                entries = ((Checks.PivotedList<FileEntry>) entries).delegate;

            EntryComparators.sortEntries(entries, loadParams.sort, loadParams.groupedSort);

            if (loadParams.sortReversed) {
                // When grouped, the pivot is the count passed as syncingStart (the directory count
                // from loadEntries), else 0; Checks.offsetView wraps the list at that pivot.
                int pivot = loadParams.groupedSort ? syncingStart : 0;
                entries = Checks.offsetView(entries, pivot);
                entries = moveSelectedFirst(entries);
            }
        } else if (prevState.sortReversed != loadParams.sortReversed) {
            if (sortChanged != null)
                sortChanged[0] = true;

            int pivot = loadParams.groupedSort ? syncingStart : 0;
            entries = Checks.offsetView(entries, pivot);
            entries = moveSelectedFirst(entries);
        }
        return entries;
    }

    /**
     * Acts only when foldersFirst is on and no name pattern is active, and then copies the list
     * into a new ArrayList before moving the first entry with isInBackups true to index 0; with no
     * such entry the input list is returned.
     */
    public final List<FileEntry> moveSelectedFirst(List<FileEntry> entries) {
        if (!loadParams.foldersFirst || loadParams.getPattern() != null)
            return entries;

        FileEntry firstFolder = null;
        // build the arrayList
        ArrayList<FileEntry> sortedEntries = new ArrayList<>(entries);
        for (int i = 0; i < sortedEntries.size(); i++) {
            // put the first folder on the 1st place
            if (sortedEntries.get(i).isInBackups()) {
                firstFolder = sortedEntries.get(i);
                break;
            }
        }

        if (firstFolder != null) {
            sortedEntries.remove(firstFolder);
            sortedEntries.add(0, firstFolder);
            entries = sortedEntries;
        }

        return entries;
    }

    /**
     * Always builds a new list, so loaded.entries never shares storage with sortedEntries.
     */
    public List<FileEntry> filterEntries(DirLoadResult result, DirViewState loadParams) {
        List<FileEntry> res;
        Collection<FileEntry> entries = result.sortedEntries;
        // Fast path: no exclude filter, no hidden URIs and no search text means every sorted entry
        // is kept.
        if (loadParams.excludeFilter == null &&
                loadParams.selectedUris.isEmpty() &&
                loadParams.searchText == null) {
            res = new ArrayList<>(entries);
        } else {
            Pattern pattern = loadParams.getPattern();
            res = new ArrayList<>(entries.size());
            for (FileEntry entry : entries) {
                // When showThumbnails is set, directories are dropped here; they are kept on the
                // fast path above.
                if (!loadParams.showThumbnails || !entry.isDirectory()) {
                    if (loadParams.excludeFilter != null && !FileVisibility.passesFilter(entry, loadParams.excludeFilter))
                        continue;
                    if (loadParams.selectedUris.contains(entry.getUri()))
                        continue;
                    if (pattern != null) {
                        String name = entry.getName();
                        // find() matches the pattern anywhere in the name, not just the whole
                        // name.
                        if (!pattern.matcher(name).find())
                            continue;
                    }
                    res.add(entry);
                }
            }
        }

        return res;
    }

    /**
     * Forces loadEntries to re-filter on the next pass even when sort and filters are unchanged.
     */
    public final synchronized void requestReload() {
        forceReload.set(true);
        super.onContentChanged();
    }

    /**
     * Only sets the flag; the reload itself must be started separately, such as by refreshContent.
     */
    public final void markReset() {
        resetRequested.set(true);
    }

    /**
     * Marks the old result for release and drops it, so the next pass loads from the source.
     */
    public final void releaseLastResult() {
        // release previous result right now
        DirLoadResult result = lastResult;
        if (result != null)
            result.release = true;
        lastResult = null;
    }

    /**
     * Unlike the setters, which call the base method directly, this path discards lastResult and
     * forces a full load from the source.
     */
    @Override
    public void onContentChanged() {
        releaseLastResult();

        // Clears a shown result with a null delivery, but not while a force load is already
        // posted.
        if (delivered && isStarted() && !forceLoadPending) {
            deliverResult(null);
        }

        super.onContentChanged();
    }

    // lifecycle events

    @Override
    public final void onForceLoad() {
        // a force load is already posted
        if (forceLoadPending)
            return;

        forceLoadPending = true;
        BaseApplication.mainHandler.post(forceLoadRunnable);
    }

    public boolean shouldReload() {
        return false;
    }

    @Override
    public void onStartLoading() {
        stopped = false;

        // An invalid view mode starts no load; loadInBackground asserts the mode is valid.
        if (!loadParams.viewMode.isValid) {
            return;
        }

        // The loader is started at this point, so this discards lastResult and forces a fresh
        // load.
        onContentChanged();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
        stopped = true;
    }

    @NonNull
    public synchronized DirViewState getLoadParamsCopy() {
        return loadParams.copy();
    }

    @Override
    public final DirLoadResult loadInBackground() {
        DirViewState loadParams = getLoadParamsCopy();

        Debug.checkAssert(loadParams.viewMode.isValid);

        // Read and cleared together, so one markReset affects exactly one background pass.
        boolean locatedChange = resetRequested.getAndSet(false);

        DirLoadResult lastResult = DirectoryLoader.this.lastResult;
        if (lastResult != null) {
            // work on a copy of the last successful result
            if (lastResult.error == null)
                lastResult = lastResult.clone();
            else
                lastResult = null;
        }

        DirLoadResult pendingResult = this.pendingResult.getAndSet(null);
        DirLoadResult loaded = (pendingResult != null) ? pendingResult : lastResult;

        // After a reset the source is read again unless a result was posted through applyResult.
        if (locatedChange && pendingResult == null)
            loaded = null;

        final AtomicBoolean completed = new AtomicBoolean();
        try {
            // For slow loads, onLoadStart fires on the main thread after 6000 ms unless loading
            // has finished by then.
            if (isSlowLoad()) {
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (!completed.get()) {
                                                                    listener.onLoadStart();
                                                                }
                                                            }
                                                        }
                        , 6000);
            }

            loaded = loadEntries(loaded, loadParams);
            // A null from the source passes through as a null result without marking it
            // background-loaded.
            if (loaded == null) {
                completed.set(true);
                return null;
            }
        } catch (Throwable ex) {
            // Failures become an error result, which loadEntries returns unmodified when it has no
            // view state.
            loaded = createErrorResult(ex);
        } finally {
            completed.set(true);
        }

        loaded.backgroundLoaded = true;
        // The stored state lets the next pass compare its parameters and skip work that is
        // unchanged.
        loaded.viewState = loadParams;
        if (loaded.forceRelease) {
            loaded.release = true;
        } else {
            // After a reset, the new result is marked for release only when it matches the
            // previous successful result entry for entry and the versions agree or the new version
            // is negative.
            loaded.release = locatedChange
                    && lastResult != null
                    && sameEntries(loaded.entries, lastResult.entries)
                    && (lastResult.getVersion() == loaded.getVersion()
                    || loaded.getVersion() < 0);
        }
        return loaded;
    }

    public DirLoadResult createErrorResult(Throwable thr) {
        return new DirLoadResult(thr);
    }

    public boolean isSlowLoad() {
        return false;
    }

    /**
     * @param list1 list of entries
     * @param list2 list of entries to compare with
     * @return true - if both lists hold matching entries in the same order
     */
    public static boolean sameEntries(@Nullable List<FileEntry> list1, @Nullable List<FileEntry> list2) {
        if (list1 != null && list2 != null) {
            final int cnt = list1.size();
            if (cnt == list2.size()) {
                for (int a = 0; a < cnt; ++a) {
                    FileEntry fe1 = list1.get(a);
                    FileEntry fe2 = list2.get(a);
                    if (!fe1.isChildOf(fe2)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Reached from loadInBackground, so it and the listener's onEntriesReady run on the worker
     * thread.
     */
    public final DirLoadResult loadEntries(@Nullable DirLoadResult loaded, DirViewState loadParams) throws Throwable {
        // A null input loads from the source; a null from loadFromSource is passed on.
        if (loaded == null) {
            // load data from the source
            loaded = loadFromSource(loadParams);

            if (loaded == null)
                return null;
        }

        DirViewState prevState = loaded.viewState;

        // No view state means the result came fresh from the source, or was posted without one,
        // and is not yet prepared.
        if (prevState == null) {
            // don't modify results of failed calculations
            if (loaded.error != null)
                return loaded;

            // apply filtering to the raw loaded entries

            prepareEntries(loaded);
        }

        boolean[] sortChanged = new boolean[1];

        // apply sorting
        List<FileEntry> sortedEntries = sortEntries(prevState, loaded.sortedEntries, loaded.directoryCount, loadParams, sortChanged);
        loaded.sortedEntries = sortedEntries;

        // True when an include filter appears on the first pass or differs from the previous one.
        // Example: no previous state and no include filter gives false, so enabled flags are left
        // alone.
        boolean extFilterChanged = (prevState == null || !FileExtFilter.areEqual(prevState.includeFilter, loadParams.includeFilter)) &&
                (prevState != null || loadParams.includeFilter != null);

        if (extFilterChanged) {
            sortChanged[0] = true;
            if (loadParams.includeFilter == null) {
                for (FileEntry fe : sortedEntries) {
                    boolean en = DirectoryLoader.this.isEntryEnabled(fe, loadParams);
                    fe.setEnabled(en);
                }
            } else {
                for (FileEntry fe : sortedEntries) {
                    boolean en = DirectoryLoader.this.isEntryEnabled(fe, loadParams);
                    en = (en && FileVisibility.passesFilter(fe, loadParams.includeFilter));
                    fe.setEnabled(en);
                }
            }
        }

        // Exclude filter, search text, column count and view mode all decide which entries are
        // shown, so a change in any of them re-filters.
        boolean filterChanged = prevState == null ||
                !(FileExtFilter.areEqual(prevState.excludeFilter, loadParams.excludeFilter) &&
                        TextUtils.equals(prevState.searchText, loadParams.searchText) &&
                        prevState.columnCount == loadParams.columnCount &&
                        prevState.viewMode == loadParams.viewMode);

        if (sortChanged[0] ||
                filterChanged ||
                forceReload.getAndSet(false)) {
            List<FileEntry> filteredEntries = filterEntries(loaded, loadParams);
            loaded.entries = filteredEntries;
            // Re-filtering resets the scroll state, so the scroll lookup below runs again for any
            // requested target.
            loaded.scrollIndex = -1;
            loaded.scrollTarget = null;
            if (filterChanged) {
                // A filter change drops the previous selection maps, so buildSelection rebuilds
                // the totals from the new entries.
                loaded.selection = null;
            }
            loaded.empty = filteredEntries.isEmpty();
            List<FileEntry> entries = loaded.entries;
            if (entries instanceof ArrayList) {
                ((ArrayList<FileEntry>) entries).ensureCapacity(entries.size() + 15);
            }
            listener.onEntriesReady(entries, loadParams);
        }

        // The scroll target is looked up in the shown entries on every pass.
        if (loadParams.scrollTarget != null && loaded.entries != null
                && !loadParams.scrollTarget.equals(loaded.scrollTarget)) {
            loaded.scrollTarget = loadParams.scrollTarget;
            loaded.scrollIndex = -1;
            for (int i = 0; i < loaded.entries.size(); i++) {
                if (loadParams.scrollTarget.equals(loaded.entries.get(i).getUri())) {
                    loaded.scrollIndex = i;
                    break;
                }
            }
        }

        // Runs on every pass, so the selection always reflects the current entries and the
        // selection set taken by performForceLoad.
        loaded.selection = buildSelection(loaded.entries, loaded.selection, loadParams.selection, listener.toString());

        return loaded;
    }

    @NonNull
    public static DirSelection buildSelection(@NonNull List<FileEntry> entries, @Nullable DirSelection src, @NonNull Set<Uri> uris, @Nullable String loggingContext) {
        if (Debug.assertNot(entries == null) || Debug.assertNot(uris == null)) {
            return DirSelection.EMPTY;
        }

        final Map<Uri, FileEntry> entryMap;
        int undeletableCount, directoryCount, selUndeletableCount, selDirectoryCount;
        if (src != null) {
            entryMap = src.mutableEntries;
            undeletableCount = src.totalUndeletableCount;
            directoryCount = src.totalDirectoryCount;
        } else {
            // Sized at 1.4 times the count so the default 0.75 load factor avoids rehashing.
            // Example: 100 entries ask for 140, which HashMap rounds to 256 buckets, holding up to
            // 192 before growing.
            entryMap = new HashMap<>((int) (entries.size() * 1.4));
            undeletableCount = 0;
            directoryCount = 0;

            for (FileEntry e : entries) {
                // Only cloud entries go into the map and totals; others are skipped.
                if (!e.isCloud())
                    continue;

                FileEntry previous = entryMap.put(e.getUri(), e);
                if (previous != null) {
                    // A duplicate URI replaces the earlier entry and is reported with the caller's
                    // logging context.
                    Debug.assertNowWith(e.getUri().toString() + " \u2588 " + loggingContext);
                }

                if (!e.isDeletable())
                    ++undeletableCount;

                if (e.isDirectory())
                    ++directoryCount;
            }
        }

        selDirectoryCount = 0;
        selUndeletableCount = 0;
        final Map<Uri, FileEntry> newSelection = new HashMap<>((int) (uris.size() * 1.4));
        if (!uris.isEmpty()) {
            for (FileEntry e : entries) {
                if (!e.isCloud())
                    continue;

                if (uris.contains(e.getUri())) {
                    newSelection.put(e.getUri(), e);

                    if (!e.isDeletable())
                        ++selUndeletableCount;

                    if (e.isDirectory())
                        ++selDirectoryCount;

                    // Stops scanning once every requested URI has been found.
                    if (newSelection.size() == uris.size())
                        break;
                }
            }
        }

        return new DirSelection(entryMap, directoryCount, undeletableCount, newSelection, selDirectoryCount, selUndeletableCount);
    }

    /**
     * @param loaded
     * @param checkChanged - true - will deliver loaded result only if it is different
     */
    public final void deliverSorted(@NonNull DirLoadResult loaded, boolean checkChanged) {
        if (checkChanged && loaded.sortedEntries != null) {
            prepareEntries(loaded);

            final DirLoadResult clone;
            {
                // A null previous state forces a full sort in sortEntries.
                List<FileEntry> sortedFiles = sortEntries(null, loaded.sortedEntries, loaded.directoryCount, getLoadParamsCopy(), null);
                loaded.sortedEntries = sortedFiles;

                DirLoadResult original = lastResult;
                if (original != null && original.error == null) {
                    clone = original.clone();
                } else {
                    clone = null;
                }
            }

            // The clone is only used for comparison; the result itself is left unchanged.
            if (clone != null && sameEntries(clone.sortedEntries, loaded.sortedEntries))
                return;
        }

        BaseApplication.mainHandler.post(() -> applyResult(DirectoryLoader.this, loaded));
    }

    /**
     * Starts a reload through the base method, keeping lastResult and skipping the null delivery.
     */
    public final void notifyContentChanged() {
        super.onContentChanged();
    }

    public final void refreshContent() {
        // After markReset, lastResult is kept so loadInBackground can compare the new result with
        // it.
        if (!resetRequested.get())
            releaseLastResult();
        super.onContentChanged();
    }

    /**
     * Called by the field initializer during construction, before a subclass's own fields are set.
     */
    public DirViewState createLoadParams() {
        return new DirViewState();
    }

    public final void initLoader(LoaderManager loaderManager) {

        // Id 0 must not already be in use; DirectoryLoaderCallbacks expects this id.
        Debug.checkAssert(loaderManager.getLoader(0) == null);

        LoaderManager.LoaderCallbacks callbacks = new DirectoryLoaderCallbacks(this);
        loaderManager.initLoader(0/* id */, null/* args */, callbacks /* callback */);
    }

    /**
     * Lets the static performForceLoad reach the base force load without going through the
     * override, which would only post again.
     */
    private void forceLoadNow() {
        super.onForceLoad();
    }

    public interface DirectoryLoaderListener {
        void onEntriesReady(List<FileEntry> result, DirViewState dvs);

        void onResultLoaded(@Nullable DirLoadResult result);

        @Nullable
        Set<Uri> getSelection();

        @Nullable
        void onLoadStart();
    }
}
