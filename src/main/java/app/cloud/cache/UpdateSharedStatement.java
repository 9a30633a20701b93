/*
 * Supplies Room a reusable update of one file's isShared flag, bound first and keyed by the fileId
 * bound second. No other column changes, the shared timestamp included.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSharedStatement extends SharedSQLiteStatement
{
   public UpdateSharedStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "\n        update cloud_cache_table \n        set isShared = ? \n        where fileId = ?\n        ";
   }
}
