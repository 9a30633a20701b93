/*
 * Caches cloud file listings in a Room database and rebuilds them as MSCloudListEntry objects.
 * get() lazily creates one shared instance, and its constructor opens or reuses the single
 * database and takes its two DAOs. putEntries splits an incoming listing into batches of 500, and
 * applyCachedPartials merges fields already stored (recent, shared, owner, child-list stamp) into
 * each entry before all rows are inserted at once. getEntries reads children back by parent key or
 * by recent/shared category, and uses stored child-list stamps to tell an empty folder from one
 * never listed. resolveFileKeys fills missing account names through the static keyCache.
 */
package com.fenlerel.mscloud.cache;

import com.fenlerel.android.BaseApplication;
import app.cache.dao.OfflineFileDao;
import app.support.SupportHelper;

import broadcast.BackupObserver;
import broadcast.SyncListener;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.mscloud.MSCloudCredentials;
import com.fenlerel.mscloud.MSCloudListEntry;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.MSCloudCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint({"StaticFieldLeak"})
public class MsCloudCache {
    // Volatile so the double-checked locking in get() never hands another thread a partly built
    // instance.
    public static volatile MsCloudCache instance = null;
    // Maps a user id to its account name, shared by all instances and filled lazily by
    // resolveFileKeys; an id whose lookup returns null is not recorded
    // (ConcurrentHashMap.computeIfAbsent behaviour), so it is looked up again next time.
    public static final ConcurrentHashMap keyCache;
    public final MsCloudCacheDao dao;
    @NonNull
    public final OfflineFileDao settingsDao;

    public static MsCloudCache get() {
        if (instance == null) {
            synchronized (MsCloudCache.class) {
                if (instance == null) {
                    instance = new MsCloudCache();
                }
            }
        }
        return instance;
    }

    // Uses the same double-checked pattern on CachedCloudEntryDatabase.instance, so every cache
    // shares one Room database.
    public MsCloudCache() {
        CachedCloudEntryDatabase database = CachedCloudEntryDatabase.instance;
        if (database == null) {
            synchronized (CachedCloudEntryDatabase.class) {
                database = CachedCloudEntryDatabase.instance;
                if (database == null) {
                    // The migrations chain version 1 up to 11, and fallbackToDestructiveMigration
                    // makes Room drop and recreate the tables when a needed step is missing,
                    // instead of failing to open.
                    RoomDatabase.Builder<CachedCloudEntryDatabase> builder = Room.databaseBuilder(BaseApplication.get(), CachedCloudEntryDatabase.class, "cloud_cache_db")
                            .fallbackToDestructiveMigration().addMigrations(CachedCloudEntryDatabase.MIGRATION_1_2)
                            .addMigrations(CachedCloudEntryDatabase.MIGRATION_2_3).addMigrations(CachedCloudEntryDatabase.MIGRATION_3_4)
                            .addMigrations(CachedCloudEntryDatabase.MIGRATION_4_5);
                    builder.addMigrations(new CachedCloudEntryDatabase.StepMigration(5, 6, true, true));
                    builder.addMigrations(new CachedCloudEntryDatabase.StepMigration(6, 7, false, false));
                    builder.addMigrations(CachedCloudEntryDatabase.MIGRATION_7_8);
                    builder.addMigrations(CachedCloudEntryDatabase.MIGRATION_8_9);
                    builder.addMigrations(CachedCloudEntryDatabase.MIGRATION_9_10);
                    builder.addMigrations(CachedCloudEntryDatabase.MIGRATION_10_11);
                    database = CachedCloudEntryDatabase.instance = builder.build();
                }
            }
        }
        dao = database.cloudCacheDao();
        settingsDao = database.availableOfflineDao();
    }

    static {
        keyCache = new ConcurrentHashMap();

        Debug.assrt(true);
        BackupObserver.register(new SyncListener(new Uri[0], new SupportHelper(2)));
    }

    public final MSCloudListEntry getEntryByKey(@NonNull String key) {
        CachedMsCloudEntryJoined entryJoined = dao.getJoinedById(key);
        if (entryJoined == null)
            return null;

        MSCloudListEntry msCloudDirEntry = new MSCloudListEntry(entryJoined);
        return msCloudDirEntry;
    }

    public final MSCloudListEntry getEntryByUri(@NonNull Uri uri) {
        // Recent and shared listings are virtual views with no cached row of their own, so they
        // always yield null here.
        if(MSCloudCommon.isSharedUri(uri) || MSCloudCommon.isRecentUri(uri)){
           return null;
        }

        String key = MSCloudCommon.getFileIdKey(uri);
        if (key == null){
            return null;
        }
        CachedMsCloudEntryJoined entryJoined = dao.getJoinedById(key);
        if (entryJoined == null) {
            return null;
        }

        MSCloudListEntry msCloudDirEntry = new MSCloudListEntry(entryJoined);
        return msCloudDirEntry;
    }

    public final ArrayList<MSCloudListEntry> getAllEntries() {
        ArrayList<CachedMsCloudEntryJoined> joinedEntries = dao.getAllJoined();
        ArrayList<MSCloudListEntry> result = new ArrayList<>();
        for (CachedMsCloudEntryJoined entryJoined : joinedEntries) {
            result.add(new MSCloudListEntry(entryJoined));
        }
        return result;
    }

    // Writes the listing for the folder at uri. deleteExistingBefore first drops that folder's old
    // children, and noCache stores the entries without tying them to a parent or deleting
    // anything.
    public synchronized void putEntries(@NonNull Uri uri, @Nullable List<FileEntry> entries, boolean deleteExistingBefore,
                                        boolean noCache) {
        String uriStr = uri.toString();
        // Strips one trailing slash so the key parsed from uriStr for deletion matches the
        // folder's key.
        if (uriStr.endsWith("/")) {
            uriStr = uriStr.substring(0, uriStr.length() - 1);
        }
        boolean isRecent = MSCloudCommon.isRecentUri(uri);
        boolean isShared = MSCloudCommon.isSharedUri(uri);
        // deleteExistingBefore must be cleared here because uriStr is now null, and the delete
        // branches below would otherwise pass it to Uri.parse.
        if (isRecent || isShared || noCache) {
            uriStr = null;
            if (deleteExistingBefore)
                deleteExistingBefore = false;
        }
        List<FileEntry> entries_copy = entries;
        if (entries_copy != null && !entries_copy.isEmpty()) {
            ArrayList<CachedMsCloudEntry> cacheEntries = new ArrayList();

            int newEntryCount = 0;

            int currentIndex = 0;
            // Batches keep each key list sent to getNonEmptyEntries under the 1000 that
            // applyCachedPartials asserts; for 1200 entries the ranges are 0–500, 500–1000 and
            // 1000–1200.
            final int batchSize = 500;

            while (currentIndex < entries_copy.size()) {
                final int endIndexExclusive = currentIndex + batchSize;
                List<FileEntry> entriesSubList = entries_copy.subList(currentIndex, Math.min(endIndexExclusive, entries_copy.size()));
                newEntryCount += applyCachedPartials(cacheEntries, isShared, entriesSubList);
                currentIndex = currentIndex + batchSize;
            }

            // Deletion runs after the merge, so applyCachedPartials could still read the old rows.
            if (deleteExistingBefore) {
                String key = MSCloudCommon.getFileIdKey(Uri.parse(uriStr));
                dao.deleteAllForParentFileId(key);
            }

            dao.insertAll(cacheEntries);
            // Observers of the shared-with-me view are told only when this listing brought in ids
            // that had no stored row before.
            if (MSCloudCommon.getSharedType(uri) == SharedType.WithMe && newEntryCount > 0)
                BackupObserver.notifyChanged(MSCloudCommon.sharedWithMeUri);
        } else if (uriStr != null) {
            // An empty account root still gets a directory row whose fileId is the account, so the
            // root itself can be found in the cache.
            if (uri.equals(MSCloudCommon.getAccountRootUri())) {
                CachedMsCloudEntry cachedDir = new CachedMsCloudEntry(0);
                cachedDir.isDir = true;
                cachedDir.account = MSCloudCommon.getAccount(uri);
                cachedDir.fileId = cachedDir.account;
                cachedDir.uri = uri;
                dao.insertEntries(cachedDir);
            }
            if (deleteExistingBefore) {
                String key = MSCloudCommon.getFileIdKey(Uri.parse(uriStr));
                dao.deleteAllForParentFileId(key);
            }
        }
    }

    // Returns null when no rows match and the listing was never stored, an empty list when it was
    // stored as empty, and the entries otherwise; emptyCache[0], if given, is set only when no
    // rows match.
    @Nullable
    public List<FileEntry> getEntries(@NonNull Uri uri, @Nullable boolean[] emptyCache, @NonNull String... names) {
        String uriStr = MSCloudCommon.getFileIdKey(uri);
        boolean isRecent = MSCloudCommon.isRecentUri(uri);
        boolean isRecycle = "RECYCLED".equals(uriStr);
        SharedType type = SharedType.WithMe.path.equals(uriStr) ? SharedType.WithMe : (SharedType.ByMe.path.equals(uriStr) ? SharedType.ByMe : null);
        // The logged-in user id is passed only for the account root, which scopes root queries to
        // that user; everywhere else null is passed.
        String users = UriOps.isAccountRootUri(uri) ? BaseApplication.getLoginInstance().getUserId() : null;

        List<CachedMsCloudEntryJoined> entries;
        if (isRecent) {
            entries = dao.getRecentEntries();
        } else if (type == SharedType.ByMe) {
            entries = dao.getEntriesBySharedType(SharedType.ByMe);
        } else if (type == SharedType.WithMe) {
            entries = dao.getEntriesBySharedType(SharedType.WithMe);
        } else {
            if (names.length == 0) {
                entries = dao.getAllForParentFileId(uriStr, users);
                resolveFileKeys(entries);
            } else {
                entries = dao.getByNamesInParent(uriStr, users, names);
                resolveFileKeys(entries);
            }
        }

        if (entries.isEmpty()) {
            SharedPreferences sp = SharedPrefsUtils.getPersonalSharedPreferences("ms_cloud_prefs");
            boolean cached = true;
            // Virtual views and the drive root share one stamp in preferences, written by
            // updateDriveRootStamp; 0 means never listed.
            if (isRecent || type != null || UriOps.isMsCloudRootUri(uri)) {
                cached = sp.getLong("drive_root_child_stamp", 0) != 0;
            } else {
                MSCloudListEntry parentEntry = MsCloudCache.get().getEntryByUri(uri);
                if (parentEntry == null) {
                    // With no cached parent row, only the recycle bin has a fallback stamp, so any
                    // other uncached folder counts as unknown.
                    cached = isRecycle && sp.getLong("bin_child_stamp", 0) != 0;
                } else {
                    cached = parentEntry.getChildListTimestamp() != 0;
                }
            }

            if (emptyCache != null)
                emptyCache[0] = cached;

            return cached ? new ArrayList() : null;
        }

        ArrayList<FileEntry> result = new ArrayList<>();
        for (CachedMsCloudEntryJoined entry : entries) {
            result.add(new MSCloudListEntry(entry));
        }
        return result;
    }

    // Returns how many entries had no stored row. Entries without a file id, or that are not
    // MSCloudListEntry, are skipped and never added to cacheEntries.
    public final int applyCachedPartials(ArrayList<CachedMsCloudEntry> cacheEntries, boolean noShared, @NonNull List<FileEntry> entries) {
        resolveFileKeys(entries);
        Debug.assrt(entries.size() < 1000);

        ArrayList<String> keysToQuery = new ArrayList<>();
        for (FileEntry iEntry : entries) {
            if (iEntry.getFileId() == null)
                continue;
            keysToQuery.add(iEntry.getFileId().getKey());
        }

        // One query fetches the stored rows for the whole batch, and they are then indexed by file
        // id for lookup in the loop below.
        ArrayList<CachedMsCloudEntryPartial> partials = dao.getNonEmptyEntries(keysToQuery);
        HashMap<String, CachedMsCloudEntryPartial> dbEntries = new HashMap<>();
        for (CachedMsCloudEntryPartial partial : partials) {
            dbEntries.put(partial.fileId, partial);
        }

        int newEntryCount = 0;
        for (FileEntry iEntry : entries) {
            if (iEntry.getFileId() == null)
                continue;

            if (!Debug.assrt(iEntry instanceof MSCloudListEntry))
                continue;

            MSCloudListEntry entry = (MSCloudListEntry)iEntry;

            CachedMsCloudEntryPartial partial = dbEntries.get(entry.getFileId().getKey());
            if (partial == null) {
                newEntryCount++;
            } else {
                // The newer recent timestamp wins, so a listing with an older or zero value does
                // not erase recent history.
                if (partial.recentTimestamp > entry.getRecentTimestamp()) {
                    entry.setRecentTimestamp(partial.recentTimestamp);
                    entry.setRecentType(partial.recentType);
                }
                // When noShared is true, the stored shared root type, shared timestamp and owner
                // name are not copied over.
                if (!noShared) {
                    entry.sharedRootType = partial.sharedRootType;
                    if (!entry.isShared()) {
                        // The stored shared timestamp is copied only when the incoming entry is
                        // not itself shared.
                        entry.setSharedTimestamp(partial.shared);
                    }
                    entry.setAccountName(partial.ownerName);
                }
            }
            CachedMsCloudEntry cachedEntry = new CachedMsCloudEntry(entry);
            // Carrying the child-list stamp over keeps getEntries treating this folder as listed
            // after its row is replaced.
            if (partial != null)
                cachedEntry.childListTimestamp = partial.childListTimestamp;

            cacheEntries.add(cachedEntry);
        }
        return newEntryCount;
    }

    // Elements that are not MSCloudCredentials are passed to Debug.wtf and left unchanged.
    public final void resolveFileKeys(List<?> entries) {
        // fill in account name for user id (account id) if absent
        for (Object obj : entries) {
            if (obj instanceof MSCloudCredentials) {
                MSCloudCredentials entry = (MSCloudCredentials)obj;
                // Entries of the logged-in user are skipped; only other users' entries that lack a
                // name are filled.
                if (!entry.getUserId().equals(BaseApplication.getLoginInstance().getUserId())) {
                    if (entry.getAccountName() == null)
                        entry.setAccountName((String) keyCache.computeIfAbsent(entry.getUserId(), dao::getAccountFromId));
                }
            } else {
                Debug.wtf(obj);
            }
        }
    }

    public final synchronized void saveEntry(@NonNull MSCloudListEntry entry) {
        CachedMsCloudEntry cachedDir = new CachedMsCloudEntry(entry);
        dao.insertEntry(cachedDir);
    }

    @VisibleForTesting
    public MsCloudCacheDao getDao() {
        return dao;
    }

    // Expects a result for the drive root, which has a null key. Its modified time becomes the
    // stamp that getEntries checks for the virtual views and the root.
    public final synchronized void updateDriveRootStamp(FileResult res) {
        Debug.assrt(res.getKey() == null);
        SharedPreferences sp = SharedPrefsUtils.getPersonalSharedPreferences("ms_cloud_prefs");
        sp.edit().putLong("drive_root_child_stamp", res.getModified().getTime()).apply();
        dao.updateChildListTimestamps();
    }
}
