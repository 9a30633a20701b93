/*
 * Keeps a Room-backed disk cache of cloud folder listings, keyed by the parent folder's uri string
 * with any trailing slash dropped. The constructor opens one database shared by all managers, and
 * getInstance lazily creates the one manager that callers use. Reads go through queryEntries,
 * which tells a folder that was listed and found empty apart from one that was never listed.
 * Writes go through updateEntries, which splits the incoming list into batches for mergeEntries so
 * cached recent, shared and child-list data survive a refresh, and then inserts every row at once.
 * A static hook also forwards shared-state changes to the cache.
 */
package app.cloud.cache;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import accounts.CloudUris;
import app.concurrent.VoidTask;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.mscloud.cache.CachedCloudEntryDatabase;
import com.fenlerel.updatemanager.DirUpdateManager;
import filesource.FileEntry;
import flags.AppFlags;
import prefs.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton (available after call to {@link #getInstance()}) used for querying the disk cache.
 */
@SuppressLint("StaticFieldLeak")
public final class CloudCacheManager {
    static {
        // Runs once, when this class is first loaded: a change of an entry's shared state is
        // written to its cached row.
        DirUpdateManager.register((uri, addedToFavorite, addedToShared) -> {
            // A null shared flag means the shared state did not change, so an update that only
            // touches favorites starts no task here.
            if (addedToShared != null)
                new SetOfflineFlagTask(uri, addedToShared).start();
        });
    }

    /**
     * Handles every entry query, insert and delete in this class.
     */
    @NonNull
    public final CloudCacheDao cacheDao;
    /**
     * Maps a cache key to a local file path and is read only by getCachedFile.
     */
    @NonNull
    public final CloudFileCache fileCache;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a manager that is only partly built.
     */
    public static volatile CloudCacheManager instance;

    /**
     * The database is built at most once per process, under a lock on
     * CachedCloudEntryDatabase.class with a second null check, and every later manager reuses
     * CachedCloudEntryDatabase.instance.
     */
    public CloudCacheManager() {
        CachedCloudEntryDatabase cacheDb = CachedCloudEntryDatabase.instance;
        if (cacheDb == null) {
            synchronized (CachedCloudEntryDatabase.class) {
                cacheDb = CachedCloudEntryDatabase.instance;
                if (cacheDb == null) {
                    // Migrations run as a chain from version 1 up to 9; a stored version with no
                    // path to the current one makes Room drop and recreate the tables, so the
                    // cache is lost rather than the app failing.
                    RoomDatabase.Builder<CachedCloudEntryDatabase> builder = Room.databaseBuilder(BaseApplication.get(),
                            CachedCloudEntryDatabase.class, "cloud_cache_db").fallbackToDestructiveMigration()
                            .addMigrations(CachedCloudEntryDatabase.migration1To2)
                            .addMigrations(CachedCloudEntryDatabase.migration2To3)
                            .addMigrations(CachedCloudEntryDatabase.migration3To4)
                            .addMigrations(CachedCloudEntryDatabase.migration4To5);
                    builder.addMigrations(new CachedCloudEntryDatabase.ConditionalMigration(5, 6, true, true));
                    builder.addMigrations(new CachedCloudEntryDatabase.ConditionalMigration(6, 7, false, false));
                    builder.addMigrations(CachedCloudEntryDatabase.migration7To8);
                    builder.addMigrations(CachedCloudEntryDatabase.migration8To9);
                    // The app reads and updates the cache from the main thread too (menus, sign-in
                    // and sign-out events), as the backup database of the app does.
                    builder.allowMainThreadQueries();
                    cacheDb = builder.build();
                    // Published while the lock is still held, so a thread waiting on the lock sees
                    // the new instance and does not build a second one.
                    CachedCloudEntryDatabase.instance = cacheDb;
                }
            }
        }
        cacheDao = cacheDb.offlineDao();
        fileCache = cacheDb.cloudCacheDao();
    }

    @NonNull
    public static String toCacheKey(@NonNull Uri uri) {
        final String key = uri.toString();
        // Drops one trailing slash so a folder uri matches its key with or without it; for example
        // "x/folder/" and "x/folder" both become "x/folder", while "x//" becomes "x/".
        return key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
    }

    public static CloudCacheManager getInstance() {
        if (instance == null) {
            synchronized (CloudCacheManager.class) {
                if (instance == null) {
                    instance = new CloudCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called on the main thread, the deletion runs on a background task and may not be finished
     * when this returns.
     */
    public final void clearCache() {
        // Keeps the delete off the main thread, which is why the clearing can still be running
        // after this returns.
        if (AppFlags.isMainThread()) {
            new VoidTask(cacheDao::deleteAll).start();
        } else {
            cacheDao.deleteAll();
        }
    }

    /**
     * Returns null when nothing is cached and the folder was never listed, so the caller must
     * fetch it, and an empty list when it was listed and was empty. cachedRes[0] is written only
     * on that empty path. Recent files take precedence over shared types, and a non-empty join
     * limits the rows to the named children of the key.
     */
    @Nullable
    public final List<FileEntry> queryEntries(@NonNull Uri uri, @Nullable boolean[] cachedRes, @NonNull String... join) {
        final String key = toCacheKey(uri);
        final boolean recentFiles = CloudUris.isRecentFilesUri(uri);
        final boolean recycled = CloudUris.isRecycledUri(uri);
        final SharedType sharedType = CloudUris.getSharedType(uri);

        final List<CloudEntryRow> rows;
        if (recentFiles) {
            rows = cacheDao.getRecentItems();
        } else if (sharedType == SharedType.ByMe) {
            rows = cacheDao.getBySharedRootType(SharedType.ByMe);
        } else if (sharedType == SharedType.WithMe) {
            rows = cacheDao.getBySharedRootType(SharedType.WithMe);
        } else if (join.length == 0) {
            rows = cacheDao.getByParentUri(key);
        } else {
            rows = cacheDao.getByParentAndNames(key, join);
        }
        if (rows.isEmpty()) {
            final SharedPreferences prefs = PrefsStore.get("ms_cloud_prefs");
            final boolean cached;
            // Recent and shared listings have no folder entry of their own, so any recorded
            // drive-root listing stamp counts as proof that they were loaded.
            if (recentFiles || sharedType != null) {
                final long stamp = prefs.getLong("drive_root_child_stamp", 0L);
                cached = stamp != 0L;
            } else {
                // A nonzero child stamp on the folder's own entry means it was listed and is
                // empty. Without an entry, the recycle bin and the drive root fall back to their
                // stamps in the preferences (CloudFolderLoader keeps theirs there).
                final MSCloudListEntry entry = getInstance().getEntry(uri);
                cached = entry != null ? entry.getChildListTimestamp() != 0L :
                        recycled ? prefs.getLong("bin_child_stamp", 0L) != 0L :
                        UriOps.isMsCloudAccountRoot(uri) && prefs.getLong("drive_root_child_stamp", 0L) != 0L;
            }
            if (cachedRes != null) {
                cachedRes[0] = cached;
            }
            // An empty list means "cached and empty" and null means "unknown", so callers must not
            // treat the two as the same.
            return cached ? new ArrayList<>() : null;
        }
        final List<FileEntry> entries = new ArrayList<>();
        for (CloudEntryRow row : rows) {
            entries.add(new MSCloudListEntry(row));
        }
        return entries;
    }

    /**
     * The path is used directly as the file id, with no uri parsing.
     */
    public final MSCloudListEntry getEntryForPath(@NonNull String absolutePath) {
        final CloudEntryRow row = cacheDao.getByFileId(absolutePath);
        if (row == null) {
            return null;
        }
        return new MSCloudListEntry(row);
    }

    public final MSCloudListEntry getEntry(@NonNull Uri uri) {
        // Recent and shared listings are virtual folders with no row of their own.
        if (CloudUris.isSharedUri(uri) || CloudUris.isRecentFilesUri(uri)) {
            return null;
        }
        final String fileId = CloudUris.getKey(uri);
        if (fileId == null) {
            return null;
        }
        final CloudEntryRow row = cacheDao.getByFileId(fileId);
        if (row == null) {
            return null;
        }
        return new MSCloudListEntry(row);
    }

    public final List<FileEntry> listAllEntries() {
        final List<CloudEntryRow> rows = cacheDao.getAllOffline();
        final List<FileEntry> entries = new ArrayList<>();
        for (CloudEntryRow row : rows) {
            entries.add(new MSCloudListEntry(row));
        }
        return entries;
    }

    /**
     * Null when no local file path is recorded for the key.
     */
    public final File getCachedFile(@NonNull String key) {
        final String cachedFilePath = fileCache.getCachedFilePath(key);
        if (cachedFilePath != null) {
            return new File(cachedFilePath);
        }
        return null;
    }

    /**
     * Synchronized so two refreshes of the same folder do not interleave their delete and insert.
     * For recent, shared and website results the key becomes null and fillMissing is turned off,
     * so each entry is filed under its own parent and no folder is cleared.
     */
    public final synchronized void updateEntries(@NonNull Uri uri, @Nullable List<FileEntry> entries,
                                                 boolean fillMissing, boolean fromWebsite) {
        String key = toCacheKey(uri);
        final boolean recentFiles = CloudUris.isRecentFilesUri(uri);
        final boolean sharedPrefix = CloudUris.isSharedUri(uri);
        if (recentFiles || sharedPrefix || fromWebsite) {
            key = null;
            fillMissing = false;
        }
        // With no entries, nothing is written unless there is a key: the drive root gets a
        // CacheEntry built from its key alone, and fillMissing clears every cached child of the
        // key.
        if (entries == null || entries.isEmpty()) {
            if (key == null) {
                return;
            }
            final Uri rootUri = CloudUris.getRootUri();
            if (uri.equals(rootUri)) {
                final CacheEntry entry = new CacheEntry(key);
                cacheDao.insertArray(entry);
            }
            if (fillMissing) {
                removeEntry(key);
            }
            return;
        }

        final List<CacheEntry> list = new ArrayList<>();
        int numNew = 0;

        // entries are merged in batches of at most 500
        final int size = entries.size();
        int start = 0;
        int step;
        // The inner loop sets step to the smaller of 500 and the entries left; for 1200 entries
        // the batches are 500, 500 and 200, which keeps each mergeEntries call under its
        // 1000-entry assert and keeps each id-list query small.
        while (start < size) {
            step = 0;

            while (step < 500 && start + step < entries.size()) {
                step++;
            }

            numNew += mergeEntries(list, sharedPrefix, key, entries.subList(start, Math.min(start + step, entries.size())));

            start += step;
        }
        // The old children are deleted before the merged rows are inserted; the other order would
        // delete the rows just written.
        if (fillMissing) {
            removeEntry(key);
        }
        cacheDao.insertList(list);
        // Only new with-me shares notify the collections uri; a refresh that finds only known
        // entries sends nothing.
        if (CloudUris.getSharedType(uri) == SharedType.WithMe && numNew > 0) {
            DirUpdateManager.sendUpdate(CloudUris.collectionsUri);
        }
    }

    /**
     * Appends one row per usable entry to the caller's list and returns how many entries had no
     * cached row. Entries with a null id are skipped, and so are entries that are not
     * MSCloudListEntry, which also trips an assert. Cached values are copied into each incoming
     * entry before its row is built.
     */
    public final int mergeEntries(List<CacheEntry> rows, boolean sharedPrefix, @Nullable String key, @NonNull List<FileEntry> entries) {
        Debug.checkAssert(entries.size() < 1000);
        final List<String> keys = new ArrayList<>();
        for (FileEntry entry : entries) {
            if (entry.getId() == null) {
                continue;
            }
            keys.add(entry.getId().getKey());
        }
        final Map<String, CloudCacheRow> oldRows = new HashMap<>();
        // One lookup for the whole batch, indexed by file id, so each entry is matched without
        // another query.
        for (CloudCacheRow oldRow : cacheDao.getRecentOrSharedByIds(keys)) {
            oldRows.put(oldRow.fileId, oldRow);
        }
        int numNew = 0;
        for (FileEntry entry : entries) {
            if (entry.getId() == null) {
                continue;
            }
            if (!Debug.checkAssert(entry instanceof MSCloudListEntry)) {
                continue;
            }
            final MSCloudListEntry msEntry = (MSCloudListEntry) entry;
            final CloudCacheRow old = oldRows.get(msEntry.getId().getKey());
            if (old == null) {
                numNew++;
            } else {
                // A newer cached recent stamp wins over the incoming one, together with its type.
                if (old.recentTimestamp > msEntry.getTimestampRecent()) {
                    msEntry.setTimestampRecent(old.recentTimestamp);
                    msEntry.setRecentType(old.recentType);
                }

                // Outside shared listings, the shared root type and owner name always come from
                // the cache, and the shared time does when the entry is not shared itself.
                if (!sharedPrefix) {
                    msEntry.sharedRootType = old.sharedRootType;
                    if (!msEntry.isShared) {
                        msEntry.setTimestampShared(old.shared);
                    }
                    msEntry.setOwnerName(old.ownerName);
                }
            }

            final String entryKey;
            if (key == null) {
                // no common parent, so each entry is keyed by its own parent
                final Uri parentUri = UriOps.getParentUri(msEntry.getUri());
                if (Debug.assertNot(parentUri == null)) {
                    continue;
                }
                entryKey = toCacheKey(parentUri);
            } else {
                entryKey = key;
            }

            // The row is built after the cached values were copied into msEntry, so it carries the
            // merged data.
            final CacheEntry row = new CacheEntry(msEntry, entryKey);
            // The replacing row keeps the child list time of the old one.
            if (old != null) {
                // The new row would otherwise lose the child list stamp that queryEntries uses to
                // recognize an empty, already listed folder.
                row.childListTimestamp = old.childListTimestamp;
            }
            rows.add(row);
        }
        return numNew;
    }

    /**
     * Files one entry under its parent's key without touching its siblings.
     */
    public final synchronized void insertEntry(@NonNull MSCloudListEntry entry) {
        final CacheEntry row = new CacheEntry(entry, toCacheKey(UriOps.getParentUri(entry.getUri())));
        cacheDao.insert(row);
    }

    /**
     * Deletes every row whose parent is the key, meaning the folder's children and not the
     * folder's own row.
     */
    public final void removeEntry(@NonNull String key) {
        cacheDao.deleteByParentUri(key);
    }
}
