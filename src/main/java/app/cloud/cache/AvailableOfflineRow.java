/*
 * Holds the offline-tracking values for one file and exposes them through the AvailableOfflineInfo
 * getters. Each getter returns one field unchanged, so the interface's titles, icons and urls here
 * carry offline data rather than display data.
 */
package app.cloud.cache;

import androidx.room.ColumnInfo;

import filesource.AvailableOfflineInfo;

public final class AvailableOfflineRow implements AvailableOfflineInfo
{
   /**
    * Column name af_fileId is the one CloudCacheDao's joins match against
    * cloud_cache_table.fileId.
    */
   @ColumnInfo(
      name = "af_fileId"
   )
   public String afFileId;
   @ColumnInfo(
      name = "taskId"
   )
   public int taskId;
   @ColumnInfo(
      name = "isWaitingForDownload"
   )
   public boolean waitingForDownload;
   @ColumnInfo(
      name = "offlineRevision"
   )
   public String offlineRevision;
   @ColumnInfo(
      name = "offlineFilePath"
   )
   public String offlineFilePath;
   
   /**
    * The AvailableOfflineInfo getters map onto offline fields: isEnabled is the waiting flag and getIconRes
    * returns taskId.
    */
   @Override
   public final boolean isEnabled()
   {
      return this.waitingForDownload;
   }
   
   @Override
   public final String getTitle()
   {
      // The title is the file id, not a display name.
      return this.afFileId;
   }
   
   @Override
   public final String getSubtitle()
   {
      return this.offlineRevision;
   }
   
   @Override
   public final int getIconRes()
   {
      return this.taskId;
   }
   
   @Override
   public final String getUrl()
   {
      // getUrl yields the local offline file path, not a remote address.
      return this.offlineFilePath;
   }
}
