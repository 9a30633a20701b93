/*
 * Room DAO over cloud_cache_table, the local cache of cloud entries linked by fileId and
 * parentFileId. Most reads left-join available_offline_table on af_fileId, so each row also
 * carries its offline state. Queries cover a folder's children, id subsets, recent and shared
 * lists, recursive subtree walks and offline entries. Inserts replace whole rows, while updates
 * patch single columns such as recent info, shared flags, head revision and the folder cursor. The
 * companion builds search SQL whose types match queryRaw and getInt.
 */
package com.fenlerel.mscloud.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.fenlerel.connect.common.files.RecentFile
import com.fenlerel.libfilemng.SharedType
import com.fenlerel.office.util.DbUtils

@Dao
interface MsCloudCacheDao {
    /**
     * SQL `=` is never true against null, so the extra `is null and is null` branch lets a null
     * parentFileId match root rows. A null accountFilter turns off the account check.
     */
    @Query(
        "\n" +
            "        select * \n" +
            "        from cloud_cache_table left join available_offline_table \n" +
            "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
            "        where (parentFileId = :parentFileId or (parentFileId is null and :parentFileId is null))\n" +
            "        and (:accountFilter is null or account = :accountFilter)\n" +
            "        "
    )
    fun getAllForParentFileId(
        parentFileId: String?,
        accountFilter: String?
    ): List<CachedMsCloudEntryJoined>

    /**
     * Returns only the list, recent and shared columns. Ids with no row are left out, so the
     * result can be shorter than ids.
     */
    @Query(
        "\n" +
            "        select fileId, isEmptyReliable, childListTimestamp, recentTimestamp, recentType, sharedRootType, shared, ownerName\n" +
            "        from cloud_cache_table \n" +
            "        where fileId in (:ids)\n" +
            "        "
    )
    fun getAllPartialsForIds(
        ids: List<String>
    ): List<CachedMsCloudEntryPartial>

    /**
     * Uses the same null-safe parent match and optional account filter as getAllForParentFileId,
     * narrowed to the given names.
     */
    @Query(
        "\n" +
            "        select * \n" +
            "        from cloud_cache_table left join available_offline_table \n" +
            "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
            "        where (parentFileId = :parentFileId or (parentFileId is null and :parentFileId is null)) and name in (:names)\n" +
            "        and (:accountFilter is null or account = :accountFilter)\n" +
            "        "
    )
    fun getByNamesInParent(
        parentFileId: String?,
        accountFilter: String?,
        vararg names: String
    ): ArrayList<CachedMsCloudEntryJoined>

    @Query("\n" +
        "        select * \n" +
        "        from cloud_cache_table left join available_offline_table \n" +
        "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
        "        where fileId = :fileId\n" +
        "        ")
    /**
     * Returns null when no row has this fileId.
     */
    fun getJoinedById(fileId: String): CachedMsCloudEntryJoined?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(children: ArrayList<CachedMsCloudEntry>)

    /**
     * On a conflict the old row is replaced, and every column takes the new entry's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntry(entry: CachedMsCloudEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntries(vararg entries: CachedMsCloudEntry)

    /**
     * Uses plain equality, so a null parentFileId matches no rows and nothing is deleted. Returns
     * the number of deleted rows.
     */
    @Query("delete from cloud_cache_table where parentFileId = :parentFileId")
    fun deleteAllForParentFileId(parentFileId: String?): Int

    /**
     * Sets the child list timestamp of every folder to its modification time.
     */
    @Query("UPDATE cloud_cache_table SET childListTimestamp = modified WHERE isDir")
    fun updateChildListTimestamps()

    /**
     * Returns 0 when no row has this id.
     */
    @Query("delete from cloud_cache_table where fileId = :fileId")
    fun deleteById(fileId: String): Int

    @Query("delete from cloud_cache_table where fileId in (:ids)")
    fun deleteByIds(ids: List<String>)

    /**
     * Returns the partial entries among the given ids that carry any cached list, recent or shared info.
     */
    @Query("\n" +
        "        select fileId, isEmptyReliable, childListTimestamp, recentTimestamp, recentType, sharedRootType, shared, ownerName\n" +
        "        from cloud_cache_table \n" +
        "        where fileId in (:ids) and (\n" +
        "            isEmptyReliable <> 0 \n" +
        "                or childListTimestamp <> 0 \n" +
        "                or recentTimestamp <> 0 \n" +
        "                or recentType is not null\n" +
        "                or sharedRootType is not null)\n" +
        "        ")
    /**
     * Leaves out ids whose cache fields all hold the cleared values 0 or null, which are the same
     * values clearRecentInfo and clearSharedRootType write.
     */
    fun getNonEmptyEntries(ids: ArrayList<String>): ArrayList<CachedMsCloudEntryPartial>

    /**
     * Runs SQL built at runtime, such as the text from buildQuery.
     */
    @RawQuery
    fun queryRaw(query: SimpleSQLiteQuery): ArrayList<CachedMsCloudEntryJoined>

    /**
     * Expects a single integer result, such as the COUNT(*) query from getSearchCountQuery.
     */
    @RawQuery
    fun getInt(query: SupportSQLiteQuery): Int

    @Query("delete from cloud_cache_table")
    fun deleteAll(): Int

    @Query("\n" +
        "        update cloud_cache_table \n" +
        "        set headRevision = :revision \n" +
        "        where fileId = :fileId\n" +
        "        ")
    /**
     * Returns the number of updated rows, which is 0 if fileId is absent.
     */
    fun updateHeadRevision(revision: String, fileId: String): Int


    /**
     * Reads half of the cursor pair that setFolderCursor writes and resetCursor clears together.
     */
    @Query("select cursorProgressTimestamp from cloud_cache_table where fileId = :id")
    fun getCursorProgressTimestamp(id: String): Long

    /**
     * Clears the timestamp and the cursor in one statement so the pair never disagrees.
     */
    @Query("update cloud_cache_table set cursorProgressTimestamp = 0, folderCursor = null where fileId = :id")
    fun resetCursor(id: String)

    /**
     * Returns null both when no cursor is stored and when the row is missing.
     */
    @Query("select folderCursor from cloud_cache_table where fileId = :id")
    fun getFolderCursor(id: String): String?

    @Query("update cloud_cache_table set folderCursor = :cursor, cursorProgressTimestamp = :progressTimestamp where fileId = :id")
    fun setFolderCursor(progressTimestamp: Long, cursor: String, id: String)

    /**
     * A row counts as recent only if it has both a nonzero timestamp and a type. Rows come newest
     * first, capped at 1000.
     */
    @Query("\n" +
        "        select * \n" +
        "        from cloud_cache_table left join available_offline_table \n" +
        "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
        "        where recentTimestamp != 0 and recentType is not null \n" +
        "        order by recentTimestamp desc \n" +
        "        limit 1000\n" +
        "        ")
    fun getRecentEntries(): ArrayList<CachedMsCloudEntryJoined>

    @Query("\n" +
        "        update cloud_cache_table \n" +
        "        set recentTimestamp = :recentTimestamp, recentType = :recentType \n" +
        "        where fileId = :fileId\n" +
        "        ")
    fun setRecentInfo(recentTimestamp: Long, recentType: RecentFile.Type, fileId: String): Int

    @Query("\n" +
        "        update cloud_cache_table\n" +
        "        set recentType = null, recentTimestamp = 0\n" +
        "        where fileId in (:ids)\n" +
        "        ")
    /**
     * Writes 0 and null, the values getRecentEntries treats as not recent.
     */
    fun clearRecentInfo(ids: List<String>)

    @Query("\n" +
        "        select * \n" +
        "        from cloud_cache_table left join available_offline_table \n" +
        "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
        "        where sharedRootType = :type\n" +
        "        ")
    /**
     * Matches sharedRootType exactly, so rows with a null type never match.
     */
    fun getEntriesBySharedType(type: SharedType): ArrayList<CachedMsCloudEntryJoined>

    @Query("\n" +
        "        select sharedRootType\n" +
        "        from cloud_cache_table \n" +
        "        where fileId = :fileId\n" +
        "        ")
    /**
     * Returns null both for a missing row and for a row with no shared root type.
     */
    fun getSharedRootType(fileId: String): SharedType?

    @Query("\n" +
        "        update cloud_cache_table\n" +
        "        set sharedRootType = null\n" +
        "        where fileId in (:ids)\n" +
        "        ")
    fun clearSharedRootType(ids: List<String>)

    @Query("\n" +
        "        update cloud_cache_table \n" +
        "        set isShared = :value \n" +
        "        where fileId = :fileId\n" +
        "        ")
    fun setShared(fileId: String, value: Boolean)

    /**
     * The recursive CTE starts from the parent row and keeps adding rows whose parentFileId is
     * already in the set, which walks the whole subtree. The final filter drops the parent itself.
     * The name is a substring match, so "rep" finds "Report.docx", and % or _ inside it act as
     * wildcards. A null parentFileId seeds nothing, so the result is empty.
     */
    @Query(
        "\n" +
            "        with recursive cloud_cache_table_rec as (\n" +
            "            select * from cloud_cache_table c\n" +
            "            where fileId = :parentFileId\n" +
            "            union all\n" +
            "            select c.* from cloud_cache_table c\n" +
            "            join cloud_cache_table_rec tmp on tmp.fileId = c.parentFileId\n" +
            "        )\n" +
            "        select * from cloud_cache_table_rec left join available_offline_table on cloud_cache_table_rec.fileId = available_offline_table.af_fileId where (name like '%' || :name || '%') and fileId != :parentFileId\n" +
            "        "
    )
    /**
     * Returns an ArrayList because Room builds it from the joined query rows.
     */
    fun searchDescendants(parentFileId: String?, name: String): ArrayList<CachedMsCloudEntryJoined>

    /**
     * Uses the same subtree walk as searchDescendants with no name filter. The parent is excluded,
     * and a null id yields an empty list.
     */
    @Query(
        "\n" +
            "        with recursive cloud_cache_table_rec as (\n" +
            "            select * from cloud_cache_table c\n" +
            "            where fileId = :parentFileId\n" +
            "            union all\n" +
            "            select c.* from cloud_cache_table c\n" +
            "            join cloud_cache_table_rec tmp on tmp.fileId = c.parentFileId\n" +
            "        )\n" +
            "        select * from cloud_cache_table_rec left join available_offline_table on cloud_cache_table_rec.fileId = available_offline_table.af_fileId where fileId != :parentFileId\n" +
            "        "
    )
    fun getDescendants(parentFileId: String?): ArrayList<CachedMsCloudEntryJoined>

    /**
     * The inner join keeps only available-offline entries. Among those, only ones flagged for
     * update are returned, oldest recent timestamp first.
     */
    @Query(
        "\n" +
            "        select * \n" +
            "        from cloud_cache_table inner join available_offline_table \n" +
            "        on cloud_cache_table.fileId = available_offline_table.af_fileId \n" +
            "        where available_offline_table.needsUpdateFromServer = 1 \n" +
            "        order by cloud_cache_table.recentTimestamp asc\n" +
            "        "
    )
    fun getNeedsUpdateEntries(): ArrayList<CachedMsCloudEntryJoined>

    /**
     * The inner join returns every available-offline entry whatever its flags.
     */
    @Query(
        "\n" +
            "        select * \n" +
            "        from cloud_cache_table inner join available_offline_table \n" +
            "        on cloud_cache_table.fileId = available_offline_table.af_fileId\n" +
            "        "
    )
    fun getAllAvailableOffline(): ArrayList<CachedMsCloudEntryJoined>

    @Query("\n" +
        "        select ownerName\n" +
        "        from cloud_cache_table \n" +
        "        where account = (:account) and ownerName is not null\n" +
        "        limit 1\n" +
        "        ")
    /**
     * With no ordering, any one matching owner name may be returned. The result is null if the
     * account has none.
     */
    fun getOwnerName(account: String): String?

    companion object {
        // Reuses the search filter with a COUNT(*) projection, so it counts exactly the rows a
        // search with the same sets would select.
        @JvmStatic
        fun getSearchCountQuery(
            contentTypes: Set<String>?,
            extensions: Set<String>?,
            typeSearchConditions: Set<String>?
        ): SupportSQLiteQuery {
            return buildQuery(contentTypes, extensions, typeSearchConditions, "SELECT COUNT(*)")
        }

        // Builds a WHERE clause from several parts: content-type prefixes or exact extensions,
        // exclusion of each extension in typeSearchConditions, and fixed deleted = 0 and isDir = 0
        // conditions. DbUtils chains these parts together.
        fun buildQuery(
            contentTypes: Set<String>?,
            extensions: Set<String>?,
            typeSearchConditions: Set<String>?,
            projection: String
        ): SimpleSQLiteQuery {
            var typesSelection: String? = null
            if (!contentTypes.isNullOrEmpty()) {
                val patterns = HashSet<String>()
                // The trailing % makes each type a prefix match, so "image/" becomes "image/%".
                // The HashSet collapses duplicate types.
                contentTypes.forEach { patterns += "$it%"}
                typesSelection = DbUtils.orChain("contentType like ", patterns)
            }
            val extsSelection = DbUtils.orChain("ext = ", extensions)
            val typeSelection = DbUtils.orTestChain(typesSelection, extsSelection)

            var selection = DbUtils.andTestChain(typeSelection, DbUtils.andChain("ext != ", typeSearchConditions))
            // exclude deleted files
            selection = DbUtils.andTestChain(selection, "deleted = 0")
            selection = DbUtils.andTestChain(selection, "isDir = 0")

            // A non-empty selection goes into parentheses after WHERE, and an empty one yields an
            // unfiltered query over the whole table.
            val query = if (selection!!.isNotEmpty()) {
                "$projection FROM cloud_cache_table WHERE (%1s)".format(selection)
            } else {
                "$projection FROM cloud_cache_table"
            }

            return SimpleSQLiteQuery(query)
        }
    }
}
