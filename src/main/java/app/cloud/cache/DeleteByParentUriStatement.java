/*
 * Supplies Room a reusable delete of rows whose parentUri exactly equals the bound value. Rows
 * with longer parent uris remain.
 */
package app.cloud.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByParentUriStatement extends SharedSQLiteStatement
{
   public DeleteByParentUriStatement(RoomDatabase database)
   {
      super(database);
   }
   
   @Override
   public final String createQuery()
   {
      return "delete from cloud_cache_table where parentUri = ?";
   }
}
