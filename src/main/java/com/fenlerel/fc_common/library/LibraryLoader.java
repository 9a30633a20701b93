/*
 * Lists library files by type (for example audio), either from local storage roots or from cloud
 * accounts, and serves them through a two-level, generation-stamped cache. rootCache holds raw
 * per-root results keyed by the root string, and uriCache holds per-library results keyed by the
 * full library Uri, after filtering. loadUri is the entry point: it checks uriCache, claims the
 * Uri in pendingGenerations, and dispatches to loadCloudSearch, loadMediaStore or loadLocalFolder.
 * loadFromSource either lists the roots, using cache-only lookups and scheduling background loads
 * for roots not yet cached, or returns the sorted contents of one root. When a background load
 * stores a result, other registered loaders are told to refresh on the main thread.
 */
package com.fenlerel.fc_common.library;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.net.ConnectivityManagerCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CannotAccessGoogleAccount;
import com.fenlerel.office.jalbeVex.accounts.AuthAbortedException;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.accounts.CloudHelper;
import app.filebrowser.actions.MenuEntryInfo;
import app.filebrowser.actions.SearchManager;
import analytics2.Analytics;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.cloud.CloudFragmentBase;
import app.concurrent.BackgroundThread;
import filesource.AccountFileEntry;
import filesource.FileEntry;
import filesource.FileHolder;
import app.network.NetworkUtils;
import app.analytics2.AnalyticsHelper;
import app.browser.vault.EntryComparators;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import app.filemng.saf.SafFiles;
import app.task2.BranchRunnable;
import app.util.IoUtils;
import app.util.UriUtils;
import app.filemanager.FileVisibility;

public final class LibraryLoader extends CloudFragmentBase {
    /**
     * Guards generation and cacheClosed; cachePut and currentGeneration read both under its read
     * lock, so a result stamped with an older generation or computed while closed is never stored.
     */
    public static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Starts closed, so nothing can be cached and currentGeneration returns the negated generation
     * until this flag is cleared.
     */
    public static boolean cacheClosed = true;
    public static int generation = 0;
    /**
     * Weak-keyed set of every constructed LibraryLoader, so loaders that are no longer referenced
     * drop out without being removed. It is iterated only while synchronized on the set itself, as
     * a synchronizedSet requires.
     */
    public static final Set<DirectoryLoader> activeLoaders = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DirectoryLoader, Boolean>()));

    /**
     * Maps a library Uri to the generation of the loadUri call that is computing it. loadUri uses
     * it to reject a second load with the same generation, and scheduleLoad uses it to skip
     * starting one.
     */
    public static final ConcurrentHashMap<Uri, Integer> pendingGenerations = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, CacheEntry<List<FileEntry>>> rootCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Uri,    CacheEntry<List<FileEntry>>> uriCache  = new ConcurrentHashMap<>();
    public static final boolean debugLogs = DebugFlags.LIB2_LOGS.on || BaseApplication.isLogsEnabled();


    /**
     * Error states that a CacheEntry can carry in place of data; Flushed and NotCached entries in
     * uriCache are treated by loadUri as a cache miss.
     */
    public enum CacheErr {
        RootUnsupported,
        NotCached,
        Flushed,
        IoError;

        /**
         * One shared error entry per constant. Because CacheEntry does not override equals, the
         * remove(key, rs) calls in loadUri match only these exact instances.
         */
        public final CacheEntry rs = new CacheEntry(this);
    }

    /**
     * Holds either an error with null data and folderMap, or data with a folderMap, which is empty
     * unless it is passed in.
     */
    public static final class CacheEntry<T> {
        public final CacheErr error;
        public final T data;
        public final Map<Uri, FileEntry> folderMap;

        private CacheEntry(CacheErr error) {
            this.error = error;
            this.data = null;
            this.folderMap = null;
        }

        private CacheEntry(T data) {
            this.error = null;
            this.data = data;
            this.folderMap = new HashMap<>();
        }

        private CacheEntry(T data, Map<Uri, FileEntry> folderMap) {
            this.error = null;
            this.data = data;
            this.folderMap = folderMap;
        }
    }

    /**
     * Stores value only when gen is still the current generation, the cache is open, and the key
     * does not hold a Flushed marker; it returns whether the write happened. For example, a load
     * started at generation 3 that finishes after the generation moved to 4 is dropped. loadUri
     * uses the true result to decide whether other loaders must refresh.
     */
    public static <K, V extends CacheEntry> boolean cachePut(int gen, Map<K, V> cache, K key, V value) {
        cacheLock.readLock().lock();
        try {
            if (gen != generation) {
                log("cacheWrite", "old-gen", key + "");
                return false;
            }
            if (cacheClosed) {
                log("cacheWrite", "closed", key + "");
                return false;
            }
            CacheEntry old = cache.get(key);
            if (old != null && old.error == CacheErr.Flushed) {
                log("cacheWrite", "flushed", key + "");
                return false;
            }
            cache.put(key, value);
            log("cacheWrite", "good", key + "");
            return true;
        } finally {
            cacheLock.readLock().unlock();
        }
    }


    /**
     * Local root string for the external storage directory, with the same "local:" prefix and
     * trailing slash as RootInfo.localUri; entryComparator sorts it ahead of other local roots.
     */
    public static final String localPrefix = "local:" + Environment.getExternalStorageDirectory().getPath() + "/";
    /**
     * Describes one local library root. The constructor adds a trailing slash so prefix checks
     * match whole folders: a root at /storage/emulated/0 gets path /storage/emulated/0/ and
     * localUri local:/storage/emulated/0/.
     */
    public static final class RootInfo {
        public final String path;
        public final String name;
        public final int icon;
        public final Uri uri;
        public final String localUri;

        public RootInfo(FileEntry fileEntry) {
            String filePath = UriOps.getFilePath(fileEntry.getUri());
            path = !filePath.endsWith("/") ? filePath + "/" : filePath;
            name = fileEntry.getName();
            icon = fileEntry.getIcon();
            uri = fileEntry.getUri();
            localUri = "local:" + path;
        }
    }

    /**
     * Joins the arguments with spaces and prints them with a LIB2 tag, only when debugLogs is set.
     */
    public static void log(String... msgs) {
        if (!debugLogs)
            return;
        String msg = "";
        for (String s : msgs) {
            msg += s + " ";
        }
        System.out.println("LIB2 " + msg);
    }

    /**
     * Walks dir recursively and adds every file whose mime type name is among the extensions of
     * all library types. A directory that cannot be listed, where listFiles returns null, is
     * skipped without error.
     */
    public static void collectFiles(List<FileEntry> result, File dir) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(result, child);
            } else {
                BaseEntry entry = new FileListEntry(child);
                if (LibraryType.getAllExtensions().contains(entry.getMimeTypeName()))
                    result.add(entry);
            }
        }
    }

    /**
     * Scans a local folder on disk, for roots that have no media entries. SAF-protected folders
     * return RootUnsupported. A rootCache hit is returned as is. A new scan is returned only if
     * cachePut accepted it; a null return tells loadUri the generation changed or the cache
     * closed.
     */
    @Nullable
    public static CacheEntry<List<FileEntry>> loadLocalFolder(int generation, String uri, String path) {
        if (SafFiles.getUriSafStatus(Uri.fromFile(new File(path))) != SafStatus.NOT_PROTECTED) {
            return CacheErr.RootUnsupported.rs;
        }
        CacheEntry<List<FileEntry>> cachedResult = rootCache.get(uri);
        if (cachedResult != null) {
            return cachedResult;
        }
        ArrayList<FileEntry> result = new ArrayList();
        collectFiles(result, new File(path));
        CacheEntry<List<FileEntry>> cacheEntryNew = new CacheEntry(result);
        if (!cachePut(generation, rootCache, uri, cacheEntryNew))
            return null;
        return cacheEntryNew;
    }

    /**
     * Root key for a cloud account, the "cloud:" prefix plus the account Uri; rootKeyOf uses it to
     * build cloud root Uris.
     */
    public static String cloudKey(BaseAccount account) {
        return "cloud:" + account.toUri();
    }

    /**
     * Rejects null entries and, when localIsBig is set, directory entries. Everything else depends
     * on the extension filter.
     */
    public static boolean acceptEntry(@Nullable FileEntry entry, FileExtFilter filter, boolean localIsBig) {
        if (entry == null)
            return false;
        if (localIsBig && entry.isDirectory())
            return false;

        boolean accepted = FileVisibility.passesFilter(entry, filter);
        if (accepted)
            entry.getUri();
        return accepted;
    }

    /**
     * Returns the all-types search cache for the account from rootCache, creating and caching it
     * on a miss. If that cache has data it is returned unfiltered, and loadUri filters it by type.
     * When it holds RootUnsupported, the method falls back: offline with a category cache it
     * returns that, otherwise it runs the callback's loadAll or a live search by type. These
     * fallback results are returned without being written to rootCache.
     */
    @Nullable
    public static CacheEntry<List<FileEntry>> loadCloudSearch(int generation, LibraryType type, String uri, BaseAccount account, @Nullable SearchManager loaderCallback) throws IOException {
        CacheEntry<List<FileEntry>> cachedResult = rootCache.get(uri);
        if (cachedResult == null) {
            List<FileEntry> isAvailableOnline = account.initSearchCache(null, LibraryType.getAllExtensions());
            // A null search cache from the account is cached as RootUnsupported, which sends later
            // calls down the per-type search path below.
            CacheEntry<List<FileEntry>> cacheEntryNew = (isAvailableOnline == null) ? (CacheErr.RootUnsupported.rs) : (new CacheEntry(isAvailableOnline));
            if (!cachePut(generation, rootCache, uri, cacheEntryNew))
                return null;
            cachedResult = cacheEntryNew;
        }

        if (cachedResult.data != null)
            return cachedResult;

        List<FileEntry> result;
        List<FileEntry> cachedResult2;
        // The cached category search is tried only when offline; when online, or when it returns
        // null, the code falls through to a live search.
        if (!NetworkUtils.isNetworkOnline() && ((cachedResult2 = account.categorySearchCached(type.filter.getMimePrefixes(), type.filter.getAllowedExts(), type.filter.getBannedExts())) != null)) {
            return new CacheEntry(cachedResult2);
        }

        result = (loaderCallback != null) ? (loaderCallback.loadAll()) : (account.searchByType(type.filter.getMimePrefixes(), type.filter.getAllowedExts(), type.filter.getBannedExts()));

        CacheEntry<List<FileEntry>> cacheEntryNew2 = (result == null) ? (CacheErr.RootUnsupported.rs) : (new CacheEntry(result));
        return cacheEntryNew2;
    }

    /**
     * Builds RootInfo for each library root entry in order. With skipNonMedia, a root is dropped
     * only when it has no media entries and its SAF status is not NOT_PROTECTED.
     */
    public static List<RootInfo> localRootEntries(boolean skipNonMedia) {
        List<RootInfo> result = new ArrayList<>();
        List<FileEntry> rootFiles = java.util.Arrays.asList(AnalyticsHelper.getLibraryEntries());
        for (FileEntry rootFile : rootFiles) {
            RootInfo rootInfo = new RootInfo(rootFile);

            SafStatus safStatus = SafFiles.getUriSafStatus(rootFile.getUri());
            if (skipNonMedia && !UriOps.hasMediaEntries(rootInfo.path) && safStatus != SafStatus.NOT_PROTECTED) {
                continue;
            }

            result.add(rootInfo);
        }

        return result;
    }

    /**
     * Iterates file paths from a MediaStore cursor while skipping any path that starts with an
     * excluded prefix. It reads one path ahead, so next returns null once the cursor is exhausted,
     * and close must be called to release the cursor.
     */
    public static final class FileCursorIterator implements Iterator<String>, Closeable {
        public Cursor cursor;
        public String nextPath;
        public int columnIndex;
        /**
         * Mutable list: the constructor appends the vault location to it when the vault is locked.
         */
        public List<String> excludePaths; // exclude folders from iteration

        @Override
        public void close() {
            cursor.close();
        }

        public FileCursorIterator(List<String> excludePaths, Cursor entriesCursor) {
            this.cursor = entriesCursor;
            this.columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            this.excludePaths = excludePaths;
            Uri vaultLocation = Vault.getLocation();
            // A locked vault's folder is hidden from results; an unlocked vault is listed like any
            // other folder.
            if (vaultLocation != null && !Vault.isUnlocked()) {
                excludePaths.add(vaultLocation.getPath());
            }
            // Pre-fetches the first path so hasNext is correct before the first next call.
            advance();
        }

        /**
         * Moves the cursor to the next row whose path matches no excluded prefix, leaving nextPath
         * null if there is none. For example, with /sdcard/Hidden/ excluded, /sdcard/Hidden/a.mp3
         * is skipped.
         */
        public void advance() {
            nextPath = null;
            while (cursor.moveToNext()) {
                String path = cursor.getString(columnIndex);
                boolean excluded = false;
                for (String e : excludePaths) {
                    if (path.startsWith(e)) {
                        excluded = true;
                        break;
                    }
                }
                if (excluded)
                    continue;
                nextPath = path;
                break;
            }
        }

        @Override
        public boolean hasNext() {
            return nextPath != null;
        }

        @Override
        public String next() {
            String res = nextPath;
            advance();
            return res;
        }
    };

    /**
     * Opens a MediaStore cursor over all files under path, paired with the folders that contain a
     * .nomedia file as excluded prefixes. The caller owns the returned iterator and must close it.
     */
    public static FileCursorIterator queryMediaStore(String path) {

        List<String> excludePaths;
        // ------ exclude nomedia ---------
        {
            Debug.checkAssert(true);
            Cursor nomediaCursor = null;
            try {
                nomediaCursor = UriOps.queryMediaFiles(null, null, "/.nomedia", null, null);
                List<String> nomediaFolders = new ArrayList<>(nomediaCursor.getCount());
                int columnIndex = nomediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                for (int i = 0; nomediaCursor.moveToNext() && i != -1; i++) {
                    String nomediaPath = nomediaCursor.getString(columnIndex);
                    nomediaFolders.add(nomediaPath);
                }

                excludePaths = nomediaFolders;
                // strip the trailing ".nomedia" file name
                for (int i = 0; i < excludePaths.size(); ++i) {
                    String nomedia = excludePaths.get(i);
                    // Drops the 8 characters of ".nomedia", leaving the folder with its trailing
                    // slash: /sdcard/Music/.nomedia becomes /sdcard/Music/.
                    nomedia = nomedia.substring(0, nomedia.length() - 8);
                    excludePaths.set(i, nomedia);
                }
            } finally {
                IoUtils.closeCursor(nomediaCursor);
            }
        }


        // The trailing slash keeps the LIKE prefix to this folder, so /sdcard/Doc/ does not also
        // match /sdcard/Docs.
        if (!path.endsWith("/")) {
            path = path + "/";
        }

        Cursor entriesCursor;

        if (path != null) {
            entriesCursor = BaseApplication.get().getContentResolver().query(
                    UriOps.filesUri,
                    new String[] { MediaStore.Files.FileColumns.DATA },
                    MediaStore.Files.FileColumns.DATA + " like ?",
                    new String[] { path + "%" },
                    null);
        } else {
            entriesCursor = BaseApplication.get().getContentResolver().query(
                    UriOps.filesUri,
                    new String[] { MediaStore.Files.FileColumns.DATA },
                    null, null, null);
        }

        // The .nomedia cursor is already closed at this point; only entriesCursor stays open,
        // owned by the iterator.
        return new FileCursorIterator(excludePaths, entriesCursor);
    }

    /**
     * Builds a library list from MediaStore for one local root. It never returns null: any
     * Throwable during the query or scan yields IoError. On success it fills folderMap through
     * LibraryFolderEntry using the library root entries, and logs the query duration, storage and
     * result size as an analytics event.
     */
    @NonNull
    public static CacheEntry<List<FileEntry>> loadMediaStore(LibraryType type, String path) {
        CacheEntry<List<FileEntry>> cacheEntry = new CacheEntry(new ArrayList<FileEntry>());
        long qStart = System.currentTimeMillis();
        FileCursorIterator entriesIterator = null;
        try {
            entriesIterator = queryMediaStore(path);
            // The loop uses the iterator's null sentinel instead of hasNext, which works because
            // next returns null once the cursor is exhausted.
            for (String p = entriesIterator.next(); p != null; p = entriesIterator.next()) {
                FileEntry entry;
                if (type != LibraryType.audio) {
                    entry = UriOps.getEntryForPath(p);
                } else {
                    File f = new File(p);
                    // Audio paths become music entries and other types go through
                    // UriOps.getEntryForPath; both then pass the same filter.
                    entry = new LibraryLocalMusicEntry(f);
                }

                // localIsBig is true here, so directory entries are dropped.
                if (acceptEntry(entry, type.filter, true)) {
                    cacheEntry.data.add(entry);
                }
            }
            if (type == LibraryType.audio)
                EntryComparators.sortEntries(cacheEntry.data, DirSort.Name, false);
            Map<Uri, FileEntry> libraryEntries = new HashMap<>();
            for (FileEntry libEntry : AnalyticsHelper.getLibraryEntries())
                libraryEntries.put(UriUtils.keepQueryParams(libEntry.getUri(), "clearBackStack"), libEntry);
            for (FileEntry entry : cacheEntry.data)
                LibraryFolderEntry.addFolderEntry(cacheEntry.folderMap, libraryEntries, entry, type);
        } catch(Throwable ignored) {
            return CacheErr.IoError.rs;
        } finally {
            IoUtils.closeQuietly(entriesIterator);
        }
        if (type == LibraryType.audio)
            EntryComparators.sortEntries(cacheEntry.data, DirSort.Name, false);
        long duration = System.currentTimeMillis() - qStart;
        Analytics.logEvent("msexperiment",
                "name", "getMediastoreVdir",
                "value", duration,
                "storage", UriUtils.getStorageLabel(Uri.fromFile(new File(path)), false),
                "size", cacheEntry.data.size(),
                "lib", type.name());
        return cacheEntry;
    }

    /**
     * Returns the first local root whose slash-terminated path is a prefix of path, or null. Order
     * follows localRootEntries(false), so when roots nest, the earlier one wins.
     */
    @Nullable
    public static RootInfo findRootInfo(String path) {
        List<RootInfo> rootFiles = localRootEntries(false);
        for (RootInfo rootFile : rootFiles) {
            if (path.startsWith(rootFile.path)) {
                return rootFile;
            }
        }
        return null;
    }

    /**
     * Loads the cached, filtered list for one library root Uri. The last path segment of the Uri
     * is the root key, for example local:/storage/emulated/0/ or cloud:<account uri>. With
     * cacheOnly it never loads, and returns NotCached when nothing usable is cached. A null return
     * means the cache is closed, another load with this generation is in progress, the generation
     * moved on, or the root is neither local nor a known account.
     */
    @Nullable
    public static CacheEntry<List<FileEntry>> loadUri(@NonNull Uri uri, boolean cacheOnly, @Nullable LibraryLoader thiz) {
        String actualUri = uri.getLastPathSegment();
        boolean triggerReload = false;
        final int generation;
        CacheEntry<List<FileEntry>> cachedResult;
        BaseAccount account = null;
        Uri unwrappedUri = unwrapCloudUri(uri);
        if (unwrappedUri != null) {
            account = CloudHelper.findAccount(unwrappedUri);
        }

        // Accounts without search support are reported as RootUnsupported without caching, so the
        // root list shows them as plain shortcuts.
        if (account != null && !account.isSearchSupported()) {
            return CacheErr.RootUnsupported.rs;
        }

        cachedResult = uriCache.get(uri);
        if (cachedResult != null) {
            if (cachedResult.error != CacheErr.Flushed && cachedResult.error != CacheErr.NotCached)
                return cachedResult;
        }
        if (cacheOnly)
            return CacheErr.NotCached.rs;
        Debug.checkAssert(!Debug.isTestRunner);
        LibraryType type = LibraryType.fromUri(uri);
        FileExtFilter filter = type.filter;
        CacheEntry<List<FileEntry>> result;

        // A negative value means the cache is closed.
        generation = currentGeneration();
        if (generation < 0)
            return null;
        {
            Integer val;
            // Claims the Uri for this generation. A running load with the same generation makes
            // this call return null before the try, so the finally below does not clear the other
            // load's claim. An older generation's claim is replaced.
            val = pendingGenerations.put(uri, generation);
            if (val != null) {
                if (val == generation) {
                    // somebody is already computing this result with the same key
                    return null;
                } else {
                    Debug.checkAssert(val < generation);
                }
            }
        }

        try {
            // Removes only the shared Flushed markers, so the new result can be written. cachePut
            // refuses to overwrite a Flushed entry.
            rootCache.remove(actualUri, CacheErr.Flushed.rs);
            uriCache.remove(uri, CacheErr.Flushed.rs);

            SearchManager loaderCallback = (thiz != null) ? thiz.loaderCallback : null;
            if (loaderCallback != null) {
                // Clears any results the callback holds from an earlier load before a new search
                // fills it.
                loaderCallback.clear();
            }
            try {
                if (account != null) { // load cloud search
                    result = loadCloudSearch(generation, type, actualUri, account, loaderCallback);
                } else { // load folder view
                    if (actualUri.startsWith("local:")) {
                        String path = actualUri.substring("local:".length());
                        // Local roots with media entries are read from MediaStore and never stored
                        // in rootCache. Other local roots are scanned from disk and cached there.
                        if (UriOps.hasMediaEntries(path)) {
                            result = loadMediaStore(type, path);
                        } else {
                            result = loadLocalFolder(generation, actualUri, path);
                        }
                    } else {
                        BaseAccount instance = CloudHelper.findAccount(unwrappedUri);
                        boolean anyAccount = (instance != null || !BaseApplication.getLoginInstance().isLoggedIn());
                        if (anyAccount) {
                            Debug.checkAssertWith(!BaseApplication.getLoginInstance().isBusy(), uri.toString());
                        }
                        return null;
                    }
                }
            } catch (IOException e) {
                // An auth abort with popups disabled is cached as NotCached, so the root list
                // offers a tap-to-load entry rather than an error. Any other IOException is cached
                // as IoError.
                if (e instanceof AuthAbortedException && ((AuthAbortedException) e).isPopupsDisabledException) {
                    triggerReload |= cachePut(generation, uriCache, uri, (CacheEntry<List<FileEntry>>) CacheErr.NotCached.rs);
                    return CacheErr.NotCached.rs;
                } else {
                    triggerReload |= cachePut(generation, uriCache, uri, (CacheEntry<List<FileEntry>>) CacheErr.IoError.rs);
                    return CacheErr.IoError.rs;
                }
            }

            if (result == null)
                return null;

            // Error entries pass through unchanged. Data is narrowed to this library type's
            // filter, and directories are kept because localIsBig is false here.
            if (result.data != null) {
                // filter
                List<FileEntry> oldData = result.data;
                ArrayList<FileEntry> filtered = new ArrayList<FileEntry>(oldData.size());
                for (FileEntry entry : oldData) {
                    if (acceptEntry(entry, filter, false)) {
                        filtered.add(entry);
                    }
                }

                result = new CacheEntry<List<FileEntry>>(filtered, result.folderMap);
            }

            triggerReload |= cachePut(generation, uriCache, uri, result);
            return result;
        } finally {
            // Releases the claim only if it still holds this generation, so a newer load's claim
            // survives.
            pendingGenerations.remove(uri, generation);

            // Other loaders are asked to refresh only when at least one cachePut actually stored
            // something. The loader that made the request is excluded.
            if (triggerReload) {
                notifyOtherLoaders(thiz);
            }
        }
    }

    /**
     * Posts to the main thread a reset and refresh of every active loader except excludeLoader. It
     * runs after the current call returns, not inline.
     */
    public static void notifyOtherLoaders(@Nullable final LibraryLoader excludeLoader) {
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activeLoaders) {
                    for (DirectoryLoader l : activeLoaders) {
                        if (l == excludeLoader)
                            continue;
                        l.markReset();
                        l.refreshContent();
                    }
                }
            }
        });
    }

    /**
     * Points each FileHolder entry at the same relative location under toUriStr. Entries that are
     * not FileHolder, or whose file has no relative path from fromUriStr, are left unchanged.
     */
    static public void relocateEntries(String fromUriStr,
                                        String toUriStr, Collection<FileEntry> entries) {
        for (FileEntry entry : entries) {
            if (!Debug.checkAssert(entry instanceof FileHolder))
                continue;

            FileHolder fe = (FileHolder)entry;
            File sourceFile = fe.getFile();
            String from = fromUriStr;

            String relative = UriOps.getRelativePath(from, sourceFile.getPath());
            if(relative == null) continue;

            File dest = new File(toUriStr, relative);

            fe.setFile(dest);
        }
    }

    @Override
    public void onStartLoading() {
        log("onStartLoading()");
        super.onStartLoading();
    }

    /**
     * Returns the generation, or its negation while the cache is closed; callers treat a negative
     * value as closed.
     */
    public static int currentGeneration() {
        int gen;
        cacheLock.readLock().lock();
        try {
            gen = cacheClosed ? (-generation) : generation;
        } finally {
            cacheLock.readLock().unlock();
        }
        return gen;
    }

    /**
     * The library type and root key come from the Uri, and path is null for the library's root
     * listing. Registering in activeLoaders lets notifyOtherLoaders refresh this loader.
     */
    public LibraryLoader(Uri uri, boolean includeCloudRoots) {
        super();

        this.uri = uri;
        this.libraryType = LibraryType.fromUri(this.uri);
        this.path = uri.getLastPathSegment();

        this.includeCloudRoots = includeCloudRoots;
        activeLoaders.add(this);
    }

    /**
     * Starts a background load for the Uri unless a load with the same or a newer generation is
     * already pending.
     */
    public static void scheduleLoad(int gen, Uri uri) {
        Integer existingGen = pendingGenerations.get(uri);
        if (existingGen != null && existingGen >= gen)
            return;
        new BackgroundThread(new BranchRunnable(uri, 5)).start();
    }

    /**
     * MS cloud entries get a null display name here; other accounts use the entry name.
     */
    public String cloudEntryName(AccountFileEntry entry) {
        return UriOps.isMsCloudUri(entry.getUri()) ? null : entry.getName();
    }

    @Nullable
    public SearchManager loaderCallback;

    /**
     * Produces the directory contents. With no path, it builds the root list of cloud and local
     * roots from cache-only lookups, scheduling loads for roots not yet cached. For a cloud: or
     * local: path, it loads that root through loadUri. IoError becomes a DirLoadResult carrying
     * CannotAccessGoogleAccount. Other errors, including RootUnsupported, yield a null list.
     */
    @Override
    public DirLoadResult loadFromSource(DirViewState dvs) throws Throwable {

        log("loadData()");
        List<FileEntry> list = null;

        int gen = currentGeneration();

        // With the cache closed, the result carries a null list.
        if (gen < 0) // cache closed
            return new DirLoadResult(list);

        final CacheEntry<List<FileEntry>> loaderResult;
        if (path == null) { // root
            list = new ArrayList<>();
            CacheEntry<List<FileEntry>> cacheEntryNew = new CacheEntry(list);
            // Cloud roots are added only when includeCloudRoots is false.
            if (!includeCloudRoots) {
                // Offline, each account is shown as a disabled entry with a no-internet label, and
                // its cache is not consulted.
                if (!NetworkUtils.isNetworkOnline()) {
                    List<AccountFileEntry> accList = CloudHelper.getAccounts();
                    for (AccountFileEntry entry : accList) {
                        Uri entryUri = uri.buildUpon().appendPath(rootKeyOf(entry)).build();
                        MenuEntryInfo mei = UriOps.getLocationTitle(entry.getAccount().toUri());
                        BaseEntry e = new LibraryEntry(entryUri, getContext().getString(R.string.go_premium_no_internet), mei.getIconRes(), cloudEntryName(entry));
                        e.setEnabled(false);
                        list.add(e);
                    }
                } else {
                    // On a metered network, uncached cloud roots are not loaded automatically;
                    // they are shown as tap-to-load entries.
                    boolean onMetered = ConnectivityManagerCompat.isActiveNetworkMetered((ConnectivityManager)BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE));
                    List<AccountFileEntry> accList = CloudHelper.getAccounts();
                    for (AccountFileEntry entry : accList) {
                        if (DebugFlags.LIB2_NO_CLOUDS.on && !UriOps.isMsCloudUri(entry.getUri())) continue; // skip non-MS clouds
                        Uri entryUri = uri.buildUpon().appendPath(rootKeyOf(entry)).build();
                        CacheEntry<List<FileEntry>> f = loadUri(entryUri, true, null);
                        if (f == null) {
                            log("enumCloudRoots", "closed load?", entryUri + "");
                            continue;
                        }

                        // Accounts without search support are listed as the account entry itself,
                        // flagged as a shortcut in its extras.
                        if (f.error == CacheErr.RootUnsupported) {
                            entry.setViewType(R.layout.icon_two_list_item);
                            Bundle x = entry.getExtras();
                            x.putBoolean(xargsShortcutKey, true);
                            entry.setExtras(x);
                            list.add(entry);
                            continue;
                        }

                        if (f.error == CacheErr.NotCached) {
                            // A progress row with a scheduled load appears only on unmetered
                            // networks and when uriCache has no entry at all. A cached NotCached
                            // or Flushed marker shows the enabled tap-to-load row instead.
                            if (!onMetered && !uriCache.containsKey(entryUri)) {
                                scheduleLoad(gen, entryUri);
                                MenuEntryInfo mei = UriOps.getLocationTitle(entry.getAccount().toUri());
                                {
                                    String nameWithCount = "" + mei.getTitle();
                                    BaseEntry e = new LibraryEntry(entryUri, nameWithCount, mei.getIconRes(), cloudEntryName(entry));
                                    e.setViewType(R.layout.progress_two_list_item);
                                    e.setGridDirectoryLayoutResId(R.layout.progress_one_list_item_grid);
                                    e.setEnabled(false);
                                    list.add(e);
                                }
                            } else {
                                MenuEntryInfo mei = UriOps.getLocationTitle(entry.getAccount().toUri());
                                {
                                    String nameWithCount = "" + mei.getTitle() + " (" + BaseApplication.get().getString(R.string.tap_to_load) + ")";
                                    list.add(new LibraryEntry(entryUri, nameWithCount, mei.getIconRes(), cloudEntryName(entry)));
                                }
                            }
                            continue;
                        }

                        if (f.error == CacheErr.IoError) {
                            MenuEntryInfo mei = UriOps.getLocationTitle(entry.getAccount().toUri());
                            BaseEntry e = new LibraryEntry(entryUri, getContext().getString(R.string.network_exception), mei.getIconRes(), cloudEntryName(entry));
                            e.setEnabled(false);
                            list.add(e);
                            continue;
                        }

                        MenuEntryInfo mei = UriOps.getLocationTitle(entry.getAccount().toUri());
                        {
                            // Title shows the item count, for example Drive (12). An empty root
                            // stays visible but disabled.
                            String nameWithCount = "" + mei.getTitle() + " (" + f.data.size() + ")";
                            BaseEntry e = new LibraryEntry(entryUri, nameWithCount, mei.getIconRes(), cloudEntryName(entry));
                            if (f.data.isEmpty())
                                e.setEnabled(false);
                            list.add(e);
                        }
                    }
                }
            }

            List<RootInfo> localRootEntries = localRootEntries(false);
            for (RootInfo fileEntry : localRootEntries) {
                // Local roots are keyed by localUri under this library type's Uri; loadUri later
                // reads that segment back as the root key.
                Uri entryUri = libraryType.uri.buildUpon().appendPath(fileEntry.localUri).build();
                CacheEntry<List<FileEntry>> f = loadUri(entryUri, true, null);
                if (f == null) {
                    log("enumLocalRoots", "closed load?", entryUri + "");
                    continue;
                }

                if (f.error == null) {
                    {
                        String nameWithCount = "" + fileEntry.name + " (" + f.data.size() + ")";
                        BaseEntry e = new LibraryEntry(entryUri, nameWithCount, fileEntry.icon, null);
                        if (f.data.isEmpty())
                            e.setEnabled(false);
                        list.add(e);
                    }
                } else if (f.error == CacheErr.NotCached) {
                    // Schedules a background load; that load's cachePut will trigger a refresh
                    // that replaces this disabled progress row.
                    scheduleLoad(gen, entryUri);

                    {
                        BaseEntry e = new LibraryEntry(entryUri, fileEntry.name, fileEntry.icon, null);
                        e.setViewType(R.layout.progress_two_list_item);
                        e.setGridDirectoryLayoutResId(R.layout.progress_one_list_item_grid);
                        e.setEnabled(false);
                        list.add(e);
                    }
                } else {
                    // error
                    // only options is RootUnsupported
                    if (Debug.checkAssert(f.error == CacheErr.RootUnsupported)) {
                        // Unsupported local roots link to the folder's own Uri, not a library Uri,
                        // and are flagged as shortcuts.
                        BaseEntry e = new LibraryEntry(fileEntry.uri, fileEntry.name, fileEntry.icon, null);
                        if (e.xargs == null) {
                            e.xargs = new Bundle();
                        }
                        e.xargs.putBoolean(xargsShortcutKey, true);
                        list.add(e);
                    }
                    continue;
                }
            }

            loaderResult = cacheEntryNew;
        } else if (path.startsWith("cloud:")) { // cloud root
            loaderResult = loadUri(uri, false, this);
        } else if (path.startsWith("local:")) { // local media store

            // Opens a local root only if it matches a known RootInfo; otherwise loaderResult stays
            // null and the list is null.
            if (Debug.checkAssert(path.startsWith("local:")) && Debug.checkAssert(findRootInfo(path.substring("local:".length())) != null)) {
                loaderResult = loadUri(uri, false, this);
            } else {
                loaderResult = null;
            }
        } else { // unsupported root
            Debug.checkAssert(false);
            loaderResult = null;
        }

        List<FileEntry> realFile;

        // check errors
        if (loaderResult != null && loaderResult.error == CacheErr.IoError) {
            log("IO_ERROR", ("" + uri));
            return new DirLoadResult(new CannotAccessGoogleAccount());
        } else if (loaderResult != null && loaderResult.error != null && !Debug.checkAssertWith(loaderResult.error == CacheErr.IoError || loaderResult.error == CacheErr.RootUnsupported, loaderResult.error.toString()))
            realFile = null;
        else if (loaderResult != null && loaderResult.data != null)
            realFile = loaderResult.data;
        else
            realFile = null;

        if (realFile != null) {
            // Works on a copy, so enabling and sorting do not change the list held in the cache.
            List<FileEntry> data = new ArrayList<>(realFile);

            // Inside a root every entry is enabled; in the root listing the enabled state set
            // above is kept.
            if (path != null) {
                for (FileEntry entry : data) {
                    entry.setEnabled(true);
                }
            }

            Collections.sort(data, entryComparator);

            list = data;
        }

        return new DirLoadResult(list);
    }

    @Override
    public void onContentChanged() {
        refreshContent();
    }

    /**
     * Builds the root key for an entry: cloudKey for accounts, or the localUri of the local root
     * containing a FileListEntry's file. Other entry types give null.
     */
    public static String rootKeyOf(FileEntry fileEntry) {
        if (fileEntry instanceof AccountFileEntry) {
            return cloudKey(((AccountFileEntry) fileEntry).getAccount());
        } else if (fileEntry instanceof FileListEntry) {
            FileListEntry fle = (FileListEntry) fileEntry;
            return findRootInfo(fle._file.getAbsolutePath()).localUri;
        } else {
            return null;
        }
    }

    @Override
    public void setDirectoryOptions(@Nullable SearchManager loaderCallback) {
        this.loaderCallback = loaderCallback;
    }

    /**
     * Orders local roots before cloud ones, with the external storage root first among locals and
     * other locals by string. Cloud roots put MS clouds first, then compare by last path segment.
     * For example, local:/storage/emulated/0/ sorts before local:/storage/sd/, which sorts before
     * any cloud: entry.
     */
    public static final Comparator<? super FileEntry> entryComparator = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry lhs, FileEntry rhs) {
            String l = lhs.getUri().getLastPathSegment();
            String r = rhs.getUri().getLastPathSegment();

            if (l.startsWith("local:") && !r.startsWith("local:"))
                return -1;
            if (!l.startsWith("local:") && r.startsWith("local:"))
                return 1;

            if (l.startsWith("local:") && r.startsWith("local:")) {
                if (l.equals(localPrefix))
                    return -1;
                if (r.equals(localPrefix))
                    return 1;
                // fall-back to string difference
                return l.compareTo(r);
            }

            Uri ul = unwrapCloudUri(lhs.getUri());
            Uri ur = unwrapCloudUri(rhs.getUri());

            boolean lhsMsCloud = UriOps.isMsCloudUri(ul);
            boolean rhsMsCloud  = UriOps.isMsCloudUri(ur);

            if (lhsMsCloud && !rhsMsCloud)
                return -1;
            if (!lhsMsCloud && rhsMsCloud)
                return 1;

            // by name
            return l.compareTo(r);
        }
    };

    /**
     * Bundle key that flags a root entry as a direct shortcut rather than a library list.
     */
    private static final String xargsShortcutKey = "xargs-shortcut";

    public final boolean includeCloudRoots;
    @NonNull
    public final LibraryType libraryType;

    @Nullable
    public final String path;
    public final Uri uri;
}
