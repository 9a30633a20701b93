/*
 * Supplies Room a reusable delete of the cache row whose fileId equals the single bound parameter,
 * as in deleteByFileId.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByFileIdStatement extends SharedSQLiteStatement
{
   public DeleteByFileIdStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "delete from cloud_cache_table where fileId = ?";
   }
}
