/*
 * Supplies Room a reusable statement that empties cloud_cache_table, matching
 * CloudCacheDao.deleteAll.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllStatement extends SharedSQLiteStatement
{
   public DeleteAllStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "delete from cloud_cache_table";
   }
}
