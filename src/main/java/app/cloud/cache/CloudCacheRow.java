/*
 * Maps the subset of cloud_cache_table columns read back by getRecentOrSharedByIds: the file id
 * plus child-list, recent and shared state.
 */
package app.cloud.cache;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

public class CloudCacheRow
{
   @NonNull
   @PrimaryKey
   @ColumnInfo(
      name = "fileId"
   )
   public String fileId;
   @ColumnInfo(
      name = "childListTimestamp"
   )
   public long childListTimestamp;
   @ColumnInfo(
      name = "recentTimestamp"
   )
   public long recentTimestamp;
   /**
    * CacheTypeConverters converts this field's enum for Room.
    */
   @ColumnInfo(
      name = "recentType"
   )
   @TypeConverters({CacheTypeConverters.class})
   public RecentFile.Type recentType;
   @ColumnInfo(
      name = "sharedRootType"
   )
   public SharedType sharedRootType;
   /**
    * Holds the millisecond time SetOfflineFlagTask stores when the shared flag flips.
    */
   @ColumnInfo(
      name = "shared"
   )
   public long shared;
   @ColumnInfo(
      name = "ownerName"
   )
   public String ownerName;
   
   /**
    * Returns the primary key, so a row prints as its file id.
    */
   @Override
   @NonNull
   public String toString()
   {
      return this.fileId;
   }
}
