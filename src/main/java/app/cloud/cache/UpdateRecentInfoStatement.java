/*
 * Supplies Room a reusable update of one file's recent timestamp and recent type, bound in that
 * order and before the fileId. Clearing uses zero and null, as clearRecentInfo does.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateRecentInfoStatement extends SharedSQLiteStatement
{
   public UpdateRecentInfoStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "\n        update cloud_cache_table \n        set recentTimestamp = ?, recentType = ? \n        where fileId = ?\n        ";
   }
}
