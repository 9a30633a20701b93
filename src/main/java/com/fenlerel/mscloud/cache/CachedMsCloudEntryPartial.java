/*
 * Base set of cache columns, keyed by fileId, that holds timestamps, owner name and sharing state.
 * CachedMsCloudEntry extends it with the full listing attributes.
 */
package com.fenlerel.mscloud.cache;

import app.cache.dao.OfflineConverters;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

public class CachedMsCloudEntryPartial {
    /**
     * Non-null primary key, so each file id maps to one cached row.
     */
    @NonNull
    @ColumnInfo(name = "fileId")
    @PrimaryKey
    public String fileId;
    @ColumnInfo(name = "childListTimestamp")
    public long childListTimestamp;
    @ColumnInfo(name = "ownerName")
    public String ownerName;
    @ColumnInfo(name = "recentTimestamp")
    public long recentTimestamp;
    /**
     * Room stores the enum through OfflineConverters.
     */
    @ColumnInfo(name = "recentType")
    @TypeConverters({OfflineConverters.class})
    public RecentFile.Type recentType;
    @ColumnInfo(name = "shared")
    public long shared;
    @ColumnInfo(name = "sharedRootType")
    public SharedType sharedRootType;

    /**
     * Returns only the key. The subclass overrides this to return a path label.
     */
    @Override
    @NonNull
    public String toString() {
        return this.fileId;
    }
}
