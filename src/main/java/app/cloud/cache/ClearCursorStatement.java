/*
 * Supplies Room a reusable statement that drops one file's saved folder cursor and zeroes its
 * progress timestamp. The single parameter is the fileId.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ClearCursorStatement extends SharedSQLiteStatement
{
   public ClearCursorStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "update cloud_cache_table set cursorProgressTimestamp = 0, folderCursor = null where fileId = ?";
   }
}
