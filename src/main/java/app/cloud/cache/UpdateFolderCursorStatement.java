/*
 * Supplies Room a reusable update that binds, in order, the folder cursor, its progress timestamp
 * and the fileId. setFolderCursor takes the id first instead.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateFolderCursorStatement extends SharedSQLiteStatement
{
   public UpdateFolderCursorStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "update cloud_cache_table set folderCursor = ?, cursorProgressTimestamp = ? where fileId = ?";
   }
}
