/*
 * Declares Room's queries over cloud_cache_table, the cached metadata of cloud files. Many selects
 * left-join available_offline_table on fileId = af_fileId, so each result also carries offline
 * columns, null where no offline row matches. Inserts replace a conflicting row outright. Method
 * groups cover folder listing with paging cursors, recent files, shared roots and offline items.
 * The SharedSQLiteStatement classes in this package hold the same SQL as several of the update and
 * delete methods.
 */
package app.cloud.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

import java.util.List;

@Dao
public interface CloudCacheDao
{
   /**
    * On conflict the stored row is deleted and the entry written whole, so any column the entry
    * leaves unset loses its stored value.
    */
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insert(CacheEntry entry);
   
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insertArray(CacheEntry... list);
   
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insertList(List<? extends CacheEntry> list);
   
   /**
    * Returns the number of rows deleted, 0 when no row has that id.
    */
   @Query("delete from cloud_cache_table where fileId = :fileId")
   int deleteByFileId(String fileId);
   
   /**
    * Exact match on parentUri, unlike the prefix queries below, so rows whose parentUri merely
    * starts with the value stay.
    */
   @Query("delete from cloud_cache_table where parentUri = :parentUri")
   int deleteByParentUri(String parentUri);
   
   @Query("delete from cloud_cache_table")
   int deleteAll();
   
   /**
    * Returns null when no cache row has this fileId. The offline fields are null when the join
    * finds no offline row.
    */
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table left join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where fileId = :fileId\n" +
      "        ")
   CloudEntryRow getByFileId(String fileId);
   
   /**
    * Null when the row is missing or has no cursor stored.
    */
   @Query("select folderCursor from cloud_cache_table where fileId = :id")
   String getFolderCursor(String id);
   
   /**
    * Room yields 0 for this primitive result when no row matches, the same value clearCursor
    * writes.
    */
   @Query("select cursorProgressTimestamp from cloud_cache_table where fileId = :id")
   long getCursorProgressTimestamp(String id);
   
   final class CloudCacheDaoCompanion
   {
      public static final CloudCacheDaoCompanion INSTANCE = new CloudCacheDaoCompanion();
   }
   
   CloudCacheDaoCompanion Companion = CloudCacheDaoCompanion.INSTANCE;
   
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table left join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where parentUri = :parentUri\n" +
      "        ")
   List<CloudEntryRow> getByParentUri(String parentUri);
   
   /**
    * Both arguments become LIKE patterns: parentUri as a prefix, name as a substring. So parent
    * "a/b" also matches rows under "a/bc", and % or _ inside either argument act as wildcards.
    * SQLite's LIKE ignores ASCII case by default.
    */
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table left join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where parentUri like :parentUri || '%' and name like '%' || :name || '%'\n" +
      "        ")
   List<CloudEntryRow> searchByParentAndName(String parentUri, String name);
   
   
   /**
    * Same SQL as ClearCursorStatement. A zero timestamp with a null cursor is the cleared state.
    */
   @Query("update cloud_cache_table set cursorProgressTimestamp = 0, folderCursor = null where fileId = :id")
   void clearCursor(String id);
   
   /**
    * Arguments bind by name, so id can come first here although the SQL uses it last.
    */
   @Query("update cloud_cache_table set folderCursor = :cursor, cursorProgressTimestamp = :progressTimestamp where fileId = :id")
   void setFolderCursor(String id, long progressTimestamp, String cursor);
   
   /**
    * Exact parent match with names as an IN list. An empty array yields no rows.
    */
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table left join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where parentUri = :parentUri and name in (:names)\n" +
      "        ")
   List<CloudEntryRow> getByParentAndNames(String parentUri, String... names);
   
   /**
    * Returns every row whose parentUri starts with the value, with the same wildcard behaviour as
    * searchByParentAndName.
    */
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table left join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where parentUri like :parentUri || '%'\n" +
      "        ")
   List<CloudEntryRow> getByParentUriPrefix(String parentUri);
   
   /**
    * Resets every directory row at once; non-directory rows keep their value.
    */
   @Query("UPDATE cloud_cache_table SET childListTimestamp = modified WHERE isDir")
   void resetChildListTimestamps();
   
   /**
    * The inner join keeps only files that have an offline row.
    */
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table inner join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId\n" +
      "        ")
   List<CloudEntryRow> getAllOffline();
   
   /**
    * Oldest recentTimestamp first, so rows with timestamp 0 come before recently opened ones.
    */
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table inner join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where available_offline_table.needsUpdateFromServer = 1 \n" +
      "        order by cloud_cache_table.recentTimestamp asc\n" +
      "        ")
   List<CloudEntryRow> findNeedsUpdateFromServer();
   
   /**
    * Returns the number of rows changed, 0 if the fileId is not cached.
    */
   @Query("\n" +
      "        update cloud_cache_table \n" +
      "        set headRevision = :revision \n" +
      "        where fileId = :fileId\n" +
      "        ")
   int updateHeadRevision(String fileId, String revision);
   
   
   
   /*------------------------Recents-------------------------*/
   
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table left join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where recentTimestamp != 0 and recentType is not null \n" +
      "        order by recentTimestamp desc \n" +
      "        limit 1000\n" +
      "        ")
   List<CloudEntryRow> getRecentItems();
   
   /**
    * Returns the number of rows updated. Arguments bind by name, so the key can come last.
    */
   @Query("\n" +
      "        update cloud_cache_table \n" +
      "        set recentTimestamp = :recentTimestamp, recentType = :recentType \n" +
      "        where fileId = :fileId\n" +
      "        ")
   int setRecentInfo(long recentTimestamp, RecentFile.Type recentType, String fileId);
   
   /**
    * Puts rows back into the state getRecentItems skips: null type and zero timestamp.
    */
   @Query("\n" +
      "        update cloud_cache_table\n" +
      "        set recentType = null, recentTimestamp = 0\n" +
      "        where fileId in (:ids)\n" +
      "        ")
   void clearRecentInfo(List<String> ids);
   
   /*------------------------Shared-------------------------*/
   
   @Query("\n" +
      "        select * \n" +
      "        from cloud_cache_table left join available_offline_table \n" +
      "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
      "        where sharedRootType = :type\n" +
      "        ")
   List<CloudEntryRow> getBySharedRootType(SharedType type);
   
   /**
    * Null when the row is missing or has no shared root type.
    */
   @Query("\n" +
      "        select sharedRootType\n" +
      "        from cloud_cache_table \n" +
      "        where fileId = :fileId\n" +
      "        ")
   SharedType getSharedRootType(String fileId);
   
   
   /**
    * Writes isShared only. SetOfflineFlagTask instead rewrites the whole row so that it can also
    * stamp the shared time.
    */
   @Query("\n" +
      "        update cloud_cache_table \n" +
      "        set isShared = :value \n" +
      "        where fileId = :fileId\n" +
      "        ")
   void setShared(String fileId, boolean value);
   
   /**
    * Clears only the root type; isShared is left as it is.
    */
   @Query("\n" +
      "        update cloud_cache_table\n" +
      "        set sharedRootType = null\n" +
      "        where fileId in (:ids)\n" +
      "        ")
   void clearSharedRootType(List<String> ids);
   
   /**
    * An empty list deletes nothing.
    */
   @Query("delete from cloud_cache_table where fileId in (:ids)")
   void deleteByIds(List<String> ids);
   
   /**
    * The caller builds the whole SQL, and the selected columns must fit CloudEntryRow.
    */
   @RawQuery
   List<CloudEntryRow> queryRaw(SupportSQLiteQuery query);
   
   /**
    * Reads only rows that carry some local state: a non-zero empty flag, a child list time, recent
    * info or a shared root. An id absent from the result is either not cached or has all of these
    * at zero or null.
    */
   @Query("\n" +
      "        select fileId, isEmptyReliable, childListTimestamp, recentTimestamp, " +
      "recentType, sharedRootType, shared, ownerName\n" +
      "        from cloud_cache_table \n" +
      "        where fileId in (:ids) and (\n" +
      "            isEmptyReliable <> 0 \n" +
      "                or childListTimestamp <> 0 \n" +
      "                or recentTimestamp <> 0 \n" +
      "                or recentType is not null\n" +
      "                or sharedRootType is not null)\n" +
      "        ")
   List<CloudCacheRow> getRecentOrSharedByIds(List<String> ids);
}
