/*
 * Supplies Room a reusable update that sets every directory row's childListTimestamp to its
 * modified time, the same SQL as CloudCacheDao.resetChildListTimestamps.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ChildListTimestampStatement extends SharedSQLiteStatement
{
   public ChildListTimestampStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "UPDATE cloud_cache_table SET childListTimestamp = modified WHERE isDir";
   }
}
