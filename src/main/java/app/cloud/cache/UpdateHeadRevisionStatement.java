/*
 * Supplies Room a reusable statement that sets one file's headRevision. Parameter 1 is the
 * revision and parameter 2 the fileId, the reverse of updateHeadRevision's argument order.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateHeadRevisionStatement extends SharedSQLiteStatement
{
   public UpdateHeadRevisionStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "\n        update cloud_cache_table \n        set headRevision = ? \n        where fileId = ?\n        ";
   }
}
