package app.cloud.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Room DAO over available_offline_table: the cloud files kept on the device. Keys are the
 * fileIds of cloud_cache_table (af_fileId). The implementation is cloudcache.CloudFileCacheImpl.
 */
@Dao
public interface CloudFileCache {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OfflineInfo info);

    @Query("select * from available_offline_table where af_fileId = :key")
    AvailableOfflineRow findByKey(String key);

    /** Null when the file is not kept offline (or has no local copy yet). */
    @Query("select offlineFilePath from available_offline_table where af_fileId = :key")
    String getCachedFilePath(String key);

    @Query("select * from available_offline_table")
    List<AvailableOfflineRow> getAll();

    @Query("delete from available_offline_table where af_fileId = :key")
    int delete(String key);

    @Query("delete from available_offline_table")
    void deleteAll();

    @Query("update available_offline_table set isWaitingForDownload = :waiting where af_fileId = :key")
    int setWaitingForDownload(String key, boolean waiting);

    @Query("update available_offline_table set offlineFilePath = :path, offlineRevision = :revision, "
            + "isWaitingForDownload = 0 where af_fileId = :key")
    int setDownloaded(String key, String path, String revision);

    @Query("update available_offline_table set needsUpdateFromServer = :value where af_fileId = :key")
    int setNeedsUpdateFromServer(String key, boolean value);
}
