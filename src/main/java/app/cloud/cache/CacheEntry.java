package app.cloud.cache;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import com.fenlerel.mscloud.MSCloudListEntry;

/**
 * One row of cloud_cache_table: a cloud-drive entry as last listed, keyed by fileId (the keyed
 * columns kept locally sit in CloudCacheRow). parentUri is the cache key of the listing the row
 * came from (CloudCacheManager.toCacheKey of the parent folder). CloudCacheInsertAdapter writes
 * the columns in the order of the table that CachedCloudEntryDatabase_Impl creates.
 */
@Entity(tableName = "cloud_cache_table", indices = {@Index(value = {"parentUri"}), @Index(value = {"name"})})
public class CacheEntry extends CloudCacheRow {
    @ColumnInfo(name = "uri")
    public String uri;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "ext")
    public String ext;
    @ColumnInfo(name = "parentUri")
    public String parentUri;
    @ColumnInfo(name = "size")
    public long size;
    @ColumnInfo(name = "modified")
    public long modified;
    @ColumnInfo(name = "created")
    public long created;
    @ColumnInfo(name = "contentType")
    public String contentType;
    @ColumnInfo(name = "isDir")
    public boolean isDir;
    @ColumnInfo(name = "hasThumbnail")
    public boolean hasThumbnail;
    @ColumnInfo(name = "accessOwn")
    public String accessOwn;
    @ColumnInfo(name = "accessParent")
    public String accessParent;
    @ColumnInfo(name = "publiclyShared")
    public boolean publiclyShared;
    @ColumnInfo(name = "headRevision")
    public String headRevision;
    @ColumnInfo(name = "numRevisions")
    public int numRevisions;
    @ColumnInfo(name = "description")
    public String description;
    @ColumnInfo(name = "isShared")
    public boolean isShared;
    @ColumnInfo(name = "isShareInherited")
    public boolean isShareInherited;
    @ColumnInfo(name = "account")
    public String account;
    @ColumnInfo(name = "canWriteParent")
    public boolean canWriteParent;
    @ColumnInfo(name = "canEdit")
    public boolean canEdit;
    @ColumnInfo(name = "deviceForm")
    public String deviceForm;
    @ColumnInfo(name = "deviceType")
    public String deviceType;
    @ColumnInfo(name = "duration")
    public long duration;
    @ColumnInfo(name = "artist")
    public String artist;
    @ColumnInfo(name = "title")
    public String title;
    @ColumnInfo(name = "deleted")
    public long deleted;
    @ColumnInfo(name = "album")
    public String album;
    /** The original parent of an entry in the bin, as JSON of its FileInfo. */
    @ColumnInfo(name = "originalParent")
    public String originalParent;
    @ColumnInfo(name = "isInitialInfoFile")
    public boolean isInitialInfoFile;
    @ColumnInfo(name = "folderCursor")
    public String folderCursor;
    @ColumnInfo(name = "cursorProgressTimestamp")
    public long cursorProgressTimestamp;

    public CacheEntry() {
    }

    /** A bare folder row for a listing key (the drive root when it is listed empty). */
    public CacheEntry(@NonNull String key) {
        this.fileId = key;
        this.parentUri = key;
        this.isDir = true;
    }

    /** The row of a listed entry, stored under the cache key of the listing it came from. */
    public CacheEntry(@NonNull MSCloudListEntry entry, @NonNull String parentKey) {
        entry.writeTo(this);
        this.parentUri = parentKey;
    }
}
