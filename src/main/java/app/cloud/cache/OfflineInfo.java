package app.cloud.cache;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import filesource.AvailableOfflineInfo;

/**
 * One row of available_offline_table: a cloud file kept on the device ("available offline").
 * af_fileId is the fileId of its cloud_cache_table row; the reads of CloudCacheDao join the two.
 * As AvailableOfflineInfo it maps like AvailableOfflineRow: isEnabled is the waiting flag, getIconRes the
 * task id.
 */
@Entity(tableName = "available_offline_table")
public final class OfflineInfo implements AvailableOfflineInfo {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "af_fileId")
    public String afFileId;
    @ColumnInfo(name = "offlineFilePath")
    public String offlineFilePath;
    @ColumnInfo(name = "isWaitingForDownload")
    public boolean isWaitingForDownload;
    @ColumnInfo(name = "taskId")
    public int taskId;
    @ColumnInfo(name = "offlineRevision")
    public String offlineRevision;
    @ColumnInfo(name = "needsUpdateFromServer")
    public boolean needsUpdateFromServer;

    public OfflineInfo(String afFileId, String offlineFilePath, boolean isWaitingForDownload,
            String offlineRevision) {
        this.afFileId = afFileId;
        this.offlineFilePath = offlineFilePath;
        this.isWaitingForDownload = isWaitingForDownload;
        this.offlineRevision = offlineRevision;
    }

    @Override
    public boolean isEnabled() {
        return isWaitingForDownload;
    }

    @Override
    public String getTitle() {
        return afFileId;
    }

    @Override
    public String getSubtitle() {
        return offlineRevision;
    }

    @Override
    public int getIconRes() {
        return taskId;
    }

    @Override
    public String getUrl() {
        return offlineFilePath;
    }
}
