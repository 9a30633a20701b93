/*
 * Reads and writes a local SQLite cache of cloud file entries through Room, implementing
 * CloudCacheDao over cloud_cache_table and its join with available_offline_table. Each write binds
 * its arguments, then runs one statement inside its own transaction. The statement comes either
 * from a helper held in a field or, for variable-length id lists, from SQL compiled for that call.
 * Each read binds into a pooled RoomSQLiteQuery, walks the cursor and copies columns into
 * CloudCacheRow or CloudEntryRow objects, attaching an OfflineInfo as cloudMeta when any joined
 * offline column is non-null. The only state shared between calls is the database and the
 * statement helpers built in the constructor.
 */
package app.cloud.cache;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method here overrides CloudCacheDao and blocks the calling thread until its SQL
 * finishes. Writers return either nothing or the row count reported by executeUpdateDelete.
 * Readers return mapped rows, an empty list, or null when a single-row lookup finds nothing.
 * Instances hold no per-call state beyond statements borrowed for the length of one call, so one
 * instance can serve many callers in turn.
 */
public final class CloudCacheDaoImpl implements CloudCacheDao {
   /**
    * Every helper, compiled statement and query below runs against this one database. Transactions
    * begun on it enclose exactly the statement executed between beginTransaction and
    * endTransaction in each method. When a caller already holds an outer transaction, that
    * statement joins it instead of committing alone.
    */
   public final RoomDatabase __db;
   /**
    * Used only by insert, insertArray and insertList, always inside the transaction each of those
    * methods opens. Turning a CacheEntry into column values happens in this adapter, not in this
    * class.
    */
   public final CloudCacheInsertAdapter __insertionAdapterOfCloudCacheTable;
   /**
    * Lent out only by resetChildListTimestamps, which binds no arguments to it. Whatever that
    * statement changes is fixed by its own SQL, not by anything passed in here.
    */
   public final ChildListTimestampStatement __updateAdapterOfCloudCacheTable_4;
   /**
    * Holds the DeleteByParentUriStatement. It is acquired only by deleteByParentUri, which binds a
    * single argument at position 1.
    */
   public final DeleteByParentUriStatement __preparedStmtOfDeleteById;
   /**
    * Holds the DeleteAllStatement. It is acquired only by deleteAll, which binds nothing and
    * returns the count of removed rows.
    */
   public final DeleteAllStatement __preparedStmtOfDeleteAll;
   /**
    * Holds the DeleteByFileIdStatement. It is acquired only by deleteByFileId, which binds the one
    * id at position 1.
    */
   public final DeleteByFileIdStatement __preparedStmtOfDeleteByUri;
   /**
    * Lent out only by updateHeadRevision. The new revision goes to parameter 1 and the file id to
    * parameter 2, so the statement's SQL must list its placeholders in that order.
    */
   public final UpdateHeadRevisionStatement __updateAdapterOfCloudCacheTable_3;
   /**
    * Lent out only by setShared. The flag goes to parameter 1 as 1 or 0, and the file id goes to
    * parameter 2.
    */
   public final UpdateSharedStatement __updateAdapterOfCloudCacheTable_2;
   /**
    * Lent out only by setRecentInfo. Its three parameters are bound as timestamp, RecentFile.Type
    * ordinal and file id, in that order.
    */
   public final UpdateRecentInfoStatement __updateAdapterOfCloudCacheTable_1;
   /**
    * Lent out only by setFolderCursor. Its three parameters are bound as folder cursor string,
    * timestamp and file id, in that order.
    */
   public final UpdateFolderCursorStatement __updateAdapterOfCloudCacheTable;
   /**
    * Lent out only by clearCursor, which binds the file id at position 1.
    */
   public final ClearCursorStatement __updateAdapterOfCloudCacheTable_5;

   /**
    * Builds each statement helper once, each tied to the same database, and builds nothing else.
    * Later calls reuse these objects rather than creating helpers per call; only the list-based
    * writers compile fresh SQL each time.
    */
   public CloudCacheDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfCloudCacheTable = new CloudCacheInsertAdapter(__db);
      this.__updateAdapterOfCloudCacheTable_4 = new ChildListTimestampStatement(__db);
      this.__preparedStmtOfDeleteById = new DeleteByParentUriStatement(__db);
      this.__preparedStmtOfDeleteAll = new DeleteAllStatement(__db);
      this.__preparedStmtOfDeleteByUri = new DeleteByFileIdStatement(__db);
      this.__updateAdapterOfCloudCacheTable_3 = new UpdateHeadRevisionStatement(__db);
      this.__updateAdapterOfCloudCacheTable_2 = new UpdateSharedStatement(__db);
      this.__updateAdapterOfCloudCacheTable_1 = new UpdateRecentInfoStatement(__db);
      this.__updateAdapterOfCloudCacheTable = new UpdateFolderCursorStatement(__db);
      this.__updateAdapterOfCloudCacheTable_5 = new ClearCursorStatement(__db);
   }

   @Override
   public final void insert(CacheEntry entry) {
      // Room check that raises an error if this blocking call is made from within a suspending
      // (coroutine) transaction context. It runs before any transaction is opened here, so a
      // misuse fails without touching the database.
      this.__db.assertNotSuspendingTransaction();
      // Wraps the single insert in a transaction. If the insert throws, endTransaction below runs
      // without the success mark and the change is rolled back.
      this.__db.beginTransaction();

      try {
         // The adapter binds the entry's fields and executes the insert. Any conflict handling is
         // decided by the adapter's SQL, not by this method.
         this.__insertionAdapterOfCloudCacheTable.insert(entry);
         // Marks the transaction for commit. This line is reached only when the insert returned
         // normally, so an exception skips it and forces a rollback.
         this.__db.setTransactionSuccessful();
      } finally {
         // Runs whether or not the insert succeeded. Without it, an exception would leave the
         // transaction open on the connection and block later work.
         this.__db.endTransaction();
      }
   }

   @Override
   public final void insertArray(CacheEntry... entries) {
      // Same guard as in insert. The whole array is written under one transaction opened just
      // below.
      this.__db.assertNotSuspendingTransaction();
      // One transaction covers all entries, so the batch is all-or-nothing. With entries a, b and
      // c, if b fails, a is rolled back and nothing is stored; an empty array commits an empty
      // transaction.
      this.__db.beginTransaction();

      try {
         // The array overload of the adapter inserts the entries one after another on the same
         // connection, inside the transaction opened above.
         this.__insertionAdapterOfCloudCacheTable.insert(entries);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public final void insertList(List<? extends CacheEntry> entries) {
      // Same guard as the other writers. The whole list is then handled exactly like insertArray.
      this.__db.assertNotSuspendingTransaction();
      // A single transaction again makes the list all-or-nothing. The wildcard type lets callers
      // pass a list of any CacheEntry subtype without copying it.
      this.__db.beginTransaction();

      try {
         // Delegates to the adapter's Iterable overload, which walks the list in iteration order.
         this.__insertionAdapterOfCloudCacheTable.insert(entries);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public final int setRecentInfo(long timestamp, RecentFile.Type type, String fileId) {
      this.__db.assertNotSuspendingTransaction();
      // Borrows the shared statement from its helper. It is handed back in the finally block
      // below, even when binding or execution throws after this point.
      SupportSQLiteStatement statement = this.__updateAdapterOfCloudCacheTable_1.acquire();
      // Parameter 1 carries the timestamp as a raw long, with no conversion or range check.
      statement.bindLong(1, timestamp);
      Integer ordinal;
      // The enum is stored by its ordinal, so the stored number depends on declaration order. If
      // Type declares constants X, Y, Z, then Y is stored as 1; reordering the constants would
      // change what existing rows mean when read back.
      if (type != null) {
         ordinal = type.ordinal();
      } else {
         ordinal = null;
      }

      // A null type reaches SQL as NULL rather than as a number. Otherwise the int ordinal is
      // widened to a long for bindLong.
      if (ordinal == null) {
         statement.bindNull(2);
      } else {
         statement.bindLong(2, ordinal.intValue());
      }

      // A null id is bound as SQL NULL instead of raising an error here. What that NULL matches is
      // up to the statement's SQL.
      if (fileId == null) {
         statement.bindNull(3);
      } else {
         statement.bindString(3, fileId);
      }

      // The transaction starts only after all three values are bound. Binding only sets parameters
      // on the statement and needs no transaction.
      this.__db.beginTransaction();

      int updated;
      try {
         // Captures the number of rows the statement changed. A result of 0 tells the caller no
         // row was affected.
         updated = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         // The transaction is closed before the statement goes back to its helper, so the
         // statement is not handed back while its change is still being finished.
         this.__db.endTransaction();
         this.__updateAdapterOfCloudCacheTable_1.release(statement);
      }

      // Returned only after the finally block has committed or rolled back. An exception skips
      // this line and propagates, so a returned count always refers to a committed change.
      return updated;
   }

   @Override
   public final void setShared(String fileId, boolean shared) {
      this.__db.assertNotSuspendingTransaction();
      // Borrows the helper's statement. Unlike setRecentInfo and updateHeadRevision, the count of
      // changed rows is discarded.
      SupportSQLiteStatement statement = this.__updateAdapterOfCloudCacheTable_2.acquire();
      // SQLite has no boolean type, so true is bound as 1 and false as 0. Later reads map any
      // non-zero value back to true, for example in row.shared through getLong.
      statement.bindLong(1, (long) (shared ? 1 : 0));
      if (fileId == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, fileId);
      }

      // The transaction opens after both parameters are set, matching the order used by the other
      // single-statement writers.
      this.__db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Hands the statement back even if execution threw. Otherwise the helper would keep
         // holding a statement that is still marked in use.
         this.__updateAdapterOfCloudCacheTable_2.release(statement);
      }
   }

   @Override
   public final int updateHeadRevision(String fileId, String headRevision) {
      this.__db.assertNotSuspendingTransaction();
      // Borrows the helper's statement. Its parameter 1 is the revision and parameter 2 is the id,
      // the reverse of the argument order of this method.
      SupportSQLiteStatement statement = this.__updateAdapterOfCloudCacheTable_3.acquire();
      // Passing null for the revision binds SQL NULL, so the same call can either set or clear the
      // stored revision.
      if (headRevision == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, headRevision);
      }

      // The id is bound with bindString directly, with no null branch like the one used for the
      // revision.
      statement.bindString(2, fileId);
      this.__db.beginTransaction();

      int updated;
      try {
         // The returned count lets callers see whether any row held this id. With no matching row
         // the update still commits but reports 0.
         updated = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__updateAdapterOfCloudCacheTable_3.release(statement);
      }

      return updated;
   }

   @Override
   public final void resetChildListTimestamps() {
      this.__db.assertNotSuspendingTransaction();
      // No arguments are bound. The statement runs exactly as its helper compiled it, within the
      // transaction opened next.
      SupportSQLiteStatement statement = this.__updateAdapterOfCloudCacheTable_4.acquire();
      this.__db.beginTransaction();

      try {
         // The row count is not kept, so callers cannot learn how many rows were reset.
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__updateAdapterOfCloudCacheTable_4.release(statement);
      }
   }

   @Override
   public final void clearSharedRootType(List<String> fileIds) {
      this.__db.assertNotSuspendingTransaction();
      // The SQL is rebuilt on every call because the number of placeholders follows the list size.
      // That is why no cached helper statement is used here.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("\n");
      builder.append("        update cloud_cache_table");
      builder.append("\n");
      builder.append("        set sharedRootType = null");
      builder.append("\n");
      builder.append("        where fileId in (");
      // Appends one "?" per id, separated by commas. For ["a","b","c"] the clause becomes "where
      // fileId in (?,?,?)".
      StringUtil.appendPlaceholders(builder, fileIds.size());
      // The trailing newline and spaces only mirror the layout of the SQL text and do not change
      // what it matches.
      String sql = builder.append(")").append("\n").append("        ").toString();
      // A fresh statement compiled for this exact text. It is not taken from or returned to any
      // helper, so no release call follows.
      SupportSQLiteStatement statement = this.__db.compileStatement(sql);
      // SQLite parameters are numbered from 1. The first id is therefore bound at 1 and the n-th
      // id at n.
      int index = 1;

      for (String fileId : fileIds) {
         // A null id is bound as NULL. In SQL, NULL is never equal to anything inside an IN list,
         // so such an entry updates no row.
         if (fileId == null) {
            statement.bindNull(index);
         } else {
            statement.bindString(index, fileId);
         }

         ++index;
      }

      // All ids are updated in one transaction: either every listed row loses its sharedRootType,
      // or none does. Rows cleared here can no longer match getBySharedRootType for any type.
      this.__db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public final void clearRecentInfo(List<String> fileIds) {
      this.__db.assertNotSuspendingTransaction();
      // Built per call for the same reason as in clearSharedRootType: the number of placeholders
      // follows the list size. SQLite caps host parameters per statement, so a very long list can
      // fail when the statement is compiled.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("\n");
      builder.append("        update cloud_cache_table");
      builder.append("\n");
      // Sets recentType to null and recentTimestamp to 0, the exact opposites of both conditions
      // in getRecentItems. Cleared rows therefore leave the recent list, and they also stop
      // satisfying those two terms of the filter in getRecentOrSharedByIds.
      builder.append("        set recentType = null, recentTimestamp = 0");
      builder.append("\n");
      builder.append("        where fileId in (");
      // An empty list yields "in ()", which SQLite accepts and which matches no row. The call then
      // commits without changing anything.
      StringUtil.appendPlaceholders(builder, fileIds.size());
      String sql = builder.append(")").append("\n").append("        ").toString();
      SupportSQLiteStatement statement = this.__db.compileStatement(sql);
      int index = 1;

      // Binds ids in list order from position 1. The same id listed twice simply matches the same
      // row again.
      for (String fileId : fileIds) {
         if (fileId == null) {
            statement.bindNull(index);
         } else {
            statement.bindString(index, fileId);
         }

         ++index;
      }

      // One transaction for the whole list keeps the clear all-or-nothing if execution throws
      // midway.
      this.__db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public final void deleteByIds(List<String> fileIds) {
      this.__db.assertNotSuspendingTransaction();
      // The same list-driven pattern as the two clears, but written on a single SQL line.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("delete from cloud_cache_table where fileId in (");
      // For ["a","b"] the SQL becomes "delete from cloud_cache_table where fileId in (?,?)", with
      // "a" bound at 1 and "b" at 2.
      StringUtil.appendPlaceholders(builder, fileIds.size());
      String sql = builder.append(")").toString();
      // Compiled for this call only and not returned to any pool. It depends on the list size, so
      // it could not be shared anyway.
      SupportSQLiteStatement statement = this.__db.compileStatement(sql);
      int index = 1;

      for (String fileId : fileIds) {
         if (fileId == null) {
            statement.bindNull(index);
         } else {
            statement.bindString(index, fileId);
         }

         ++index;
      }

      this.__db.beginTransaction();

      try {
         // Removes only cloud_cache_table rows. Rows with the same id in available_offline_table
         // are not touched by this statement.
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public final void setFolderCursor(String folderCursor, long timestamp, String fileId) {
      this.__db.assertNotSuspendingTransaction();
      // Borrows the helper's statement. It receives the cursor string, the timestamp and the id at
      // positions 1, 2 and 3.
      SupportSQLiteStatement statement = this.__updateAdapterOfCloudCacheTable.acquire();
      // A null cursor binds SQL NULL, letting the same method both store and blank the value.
      if (folderCursor == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, folderCursor);
      }

      // The timestamp is bound as a plain long, with no check on its value.
      statement.bindLong(2, timestamp);
      // A null id is bound as NULL, as in the other single-row writers.
      if (fileId == null) {
         statement.bindNull(3);
      } else {
         statement.bindString(3, fileId);
      }

      this.__db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Handed back in finally so that a failed update does not leave the helper's statement
         // marked in use.
         this.__updateAdapterOfCloudCacheTable.release(statement);
      }
   }

   @Override
   public final void clearCursor(String fileId) {
      this.__db.assertNotSuspendingTransaction();
      // Borrows the helper's statement. Only the id is bound, so the rest of the change is fixed
      // by the statement's SQL.
      SupportSQLiteStatement statement = this.__updateAdapterOfCloudCacheTable_5.acquire();
      // The id goes through bindString directly, without the null branch that most other writers
      // use.
      statement.bindString(1, fileId);
      this.__db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__updateAdapterOfCloudCacheTable_5.release(statement);
      }
   }

   @Override
   public final int deleteAll() {
      this.__db.assertNotSuspendingTransaction();
      // The delete statement takes no parameters. The transaction opens straight after acquiring
      // it.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
      this.__db.beginTransaction();

      int deleted;
      try {
         // Reports how many rows the statement removed. On an already empty table the count is 0.
         deleted = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteAll.release(statement);
      }

      return deleted;
   }

   @Override
   public final int deleteByParentUri(String value) {
      this.__db.assertNotSuspendingTransaction();
      // The field name differs from this method's name, but the object it holds is the
      // DeleteByParentUriStatement, the helper meant for this call.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteById.acquire();
      // A null value binds NULL rather than failing here.
      if (value == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, value);
      }

      this.__db.beginTransaction();

      int deleted;
      try {
         // The returned count lets callers see whether any row carried this parent value.
         deleted = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteById.release(statement);
      }

      return deleted;
   }

   @Override
   public final int deleteByFileId(String value) {
      this.__db.assertNotSuspendingTransaction();
      // The field named __preparedStmtOfDeleteByUri holds the DeleteByFileIdStatement, the helper
      // meant for this call.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByUri.acquire();
      if (value == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, value);
      }

      this.__db.beginTransaction();

      int deleted;
      try {
         // Returns the number of deleted rows. That number is 0 when no row carries the id.
         deleted = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteByUri.release(statement);
      }

      return deleted;
   }

   @Override
   public final String getFolderCursor(String fileId) {
      // RoomSQLiteQuery.acquire takes a query object from Room's pool sized for one argument. The
      // query.release() call in finally gives it back, after which the object must not be used
      // again.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select folderCursor from cloud_cache_table where fileId = ?", 1);
      // Binds the id with bindString, without the null check used by the other single-id readers.
      query.bindString(1, fileId);
      this.__db.assertNotSuspendingTransaction();
      // maybeCopy is false, so the cursor reads straight from the database instead of an in-memory
      // copy. The null argument means there is no cancellation signal.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      try {
         // Returns null both when no row matches and when the stored cursor is NULL, so callers
         // cannot tell the two apart. If several rows share the id, only the first returned row is
         // read.
         return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
      } finally {
         // The cursor is closed before the query returns to the pool, on success and on exception
         // alike.
         cursor.close();
         query.release();
      }
   }

   @Override
   public final long getCursorProgressTimestamp(String fileId) {
      // Selects a single column. With one placeholder, the pooled query needs one argument slot.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select cursorProgressTimestamp from cloud_cache_table where fileId = ?", 1);
      if (fileId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, fileId);
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      try {
         // A missing row yields 0L. A stored NULL also reads as 0 because SQLite cursors return 0
         // from getLong for NULL. So 0 can mean no row, a NULL value or a real zero.
         return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public final SharedType getSharedRootType(String fileId) {
      // The SQL keeps its line breaks and indentation. These are whitespace to SQLite and do not
      // change the match.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select sharedRootType\n        from cloud_cache_table \n        where fileId = ?\n        ", 1);
      if (fileId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, fileId);
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      try {
         // Three outcomes: no row returns null without calling the converter; a NULL column passes
         // null to CacheTypeConverters.toSharedType; a stored number is boxed and passed in. In
         // the last two cases the converter's answer is returned unchanged.
         return cursor.moveToFirst()
               ? CacheTypeConverters.toSharedType(!cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : null)
               : null;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public final List<CloudCacheRow> getRecentOrSharedByIds(List<String> fileIds) {
      // Selects only eight columns rather than the whole row. The positional reads in the loop
      // below depend on this exact order: fileId at 0, through ownerName at 7.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("\n");
      builder.append("        select fileId, isEmptyReliable, childListTimestamp, recentTimestamp, recentType, sharedRootType, shared, ownerName");
      builder.append("\n");
      builder.append("        from cloud_cache_table ");
      builder.append("\n");
      builder.append("        where fileId in (");
      int size = fileIds.size();
      // One placeholder per id. The same size is used as the argument count of the pooled query a
      // few lines down.
      StringUtil.appendPlaceholders(builder, size);
      // The parenthesised OR group keeps only rows carrying some state: a non-zero
      // isEmptyReliable, childListTimestamp or recentTimestamp, or a non-null recentType or
      // sharedRootType. The shared column is not part of this group.
      builder.append(") and (");
      builder.append("\n");
      builder.append("            isEmptyReliable <> 0 ");
      builder.append("\n");
      builder.append("                or childListTimestamp <> 0 ").append("\n").append("                or recentTimestamp <> 0 ").append("\n");
      builder.append("                or recentType is not null").append("\n").append("                or sharedRootType is not null)").append("\n");
      // The argument count passed here equals the number of placeholders appended above. For ids
      // ["a","b","c"], that is 3.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append("        ").toString(), size + 0);
      int index = 1;

      // Binds ids from position 1 in list order. Ids with no row, or with a row that fails the
      // filter, simply produce nothing.
      for (String fileId : fileIds) {
         if (fileId == null) {
            query.bindNull(index);
         } else {
            query.bindString(index, fileId);
         }

         ++index;
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudCacheRow> list;
      try {
         // The ArrayList is presized from getCount, which makes the cursor count its rows before
         // the loop starts.
         list = new ArrayList<>(cursor.getCount());

         // Example: ids [a, b, c], where a has recentTimestamp 500, b has every filtered column at
         // 0 or null, and c has no row. Only a is returned.
         while (cursor.moveToNext()) {
            CloudCacheRow row = new CloudCacheRow();
            // Column positions are fixed by the select list built above, so adding, removing or
            // reordering a selected column means shifting every index below.
            row.fileId = cursor.isNull(0) ? null : cursor.getString(0);
            // isEmptyReliable is read but not stored
            cursor.getInt(1);
            // Both timestamps use getLong with no NULL check, so a NULL in either column arrives
            // as 0.
            row.childListTimestamp = cursor.getLong(2);
            row.recentTimestamp = cursor.getLong(3);
            // The stored ordinal is boxed before conversion. A NULL column hands null to the
            // converter instead of 0, which keeps "no type" distinct from the first enum constant.
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(4) ? null : Integer.valueOf(cursor.getInt(4)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(5) ? null : Integer.valueOf(cursor.getInt(5)));
            // shared is read as a long, the way setShared stores it (1 or 0).
            row.shared = cursor.getLong(6);
            row.ownerName = cursor.isNull(7) ? null : cursor.getString(7);
            list.add(row);
         }
      } finally {
         cursor.close();
         // Returns the pooled query object only after the cursor is closed, even when a read
         // inside the loop threw.
         query.release();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> queryRaw(SupportSQLiteQuery query) {
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         // columns missing from the raw query's result have index -1 and are skipped
         int uriIndex = CursorUtil.getColumnIndex(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndex(cursor, "name");
         int extIndex = CursorUtil.getColumnIndex(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndex(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndex(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndex(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndex(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndex(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndex(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndex(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndex(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndex(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndex(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndex(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndex(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndex(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndex(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndex(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndex(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndex(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndex(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndex(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndex(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndex(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndex(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndex(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndex(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndex(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndex(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndex(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndex(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndex(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndex(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndex(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndex(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndex(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndex(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndex(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndex(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndex(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndex(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndex(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndex(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndex(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndex(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndex(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndex(cursor, "needsUpdateFromServer");
         // Every name lookup finishes before any row is read. Each index is then fixed for the
         // whole loop, because all rows of one result share the same columns.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            // An OfflineInfo is built when at least one offline column is both present and
            // non-null. A raw query over cloud_cache_table alone makes all six indexes -1, so
            // every row gets a null cloudMeta.
            if (afFileIdIndex != -1 && !cursor.isNull(afFileIdIndex)
                  || offlineFilePathIndex != -1 && !cursor.isNull(offlineFilePathIndex)
                  || isWaitingForDownloadIndex != -1 && !cursor.isNull(isWaitingForDownloadIndex)
                  || taskIdIndex != -1 && !cursor.isNull(taskIdIndex)
                  || offlineRevisionIndex != -1 && !cursor.isNull(offlineRevisionIndex)
                  || needsUpdateFromServerIndex != -1 && !cursor.isNull(needsUpdateFromServerIndex)) {
               String afFileId;
               // String fields fall back to null both when the column is missing from the
               // projection and when its value is NULL.
               if (afFileIdIndex == -1 || cursor.isNull(afFileIdIndex)) {
                  afFileId = null;
               } else {
                  afFileId = cursor.getString(afFileIdIndex);
               }

               String offlineFilePath;
               if (offlineFilePathIndex == -1 || cursor.isNull(offlineFilePathIndex)) {
                  offlineFilePath = null;
               } else {
                  offlineFilePath = cursor.getString(offlineFilePathIndex);
               }

               boolean isWaitingForDownload;
               // A missing column gives false. A present but NULL column also ends up false,
               // because getInt returns 0 for NULL and 0 maps to false.
               if (isWaitingForDownloadIndex == -1) {
                  isWaitingForDownload = false;
               } else {
                  isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               }

               String offlineRevision;
               if (offlineRevisionIndex == -1 || cursor.isNull(offlineRevisionIndex)) {
                  offlineRevision = null;
               } else {
                  offlineRevision = cursor.getString(offlineRevisionIndex);
               }

               // The constructor takes the four values read above. taskId and
               // needsUpdateFromServer are assigned afterwards as plain fields.
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               // When the projection lacks taskId, the field keeps whatever default OfflineInfo
               // gives it, rather than any value read here.
               if (taskIdIndex != -1) {
                  offlineInfo.taskId = cursor.getInt(taskIdIndex);
               }

               if (needsUpdateFromServerIndex != -1) {
                  offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
               }
            } else {
               offlineInfo = null;
            }

            // Fields whose column is missing keep CloudEntryRow's defaults, so a narrow projection
            // yields partly filled rows, not an error.
            CloudEntryRow row = new CloudEntryRow();
            if (uriIndex != -1) {
               row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            }

            if (nameIndex != -1) {
               row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            }

            if (extIndex != -1) {
               row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            }

            // parent is read but not stored
            if (parentIndex != -1 && !cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            if (parentUriIndex != -1) {
               row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            }

            // Numeric columns are read with no NULL check. A NULL size, modified or created value
            // therefore becomes 0.
            if (sizeIndex != -1) {
               row.size = cursor.getLong(sizeIndex);
            }

            if (modifiedIndex != -1) {
               row.modified = cursor.getLong(modifiedIndex);
            }

            if (createdIndex != -1) {
               row.created = cursor.getLong(createdIndex);
            }

            if (contentTypeIndex != -1) {
               row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            }

            // Integer flags map to booleans: 0 becomes false, and any other value, including 2 or
            // -1, becomes true.
            if (isDirIndex != -1) {
               row.isDir = cursor.getInt(isDirIndex) != 0;
            }

            if (hasThumbnailIndex != -1) {
               row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            }

            if (accessOwnIndex != -1) {
               row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            }

            if (accessParentIndex != -1) {
               row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            }

            if (publiclySharedIndex != -1) {
               row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            }

            if (headRevisionIndex != -1) {
               row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            }

            // numRevisions is read with getInt, so a stored value outside the int range would not
            // keep its full value.
            if (numRevisionsIndex != -1) {
               row.numRevisions = cursor.getInt(numRevisionsIndex);
            }

            if (descriptionIndex != -1) {
               row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            }

            if (isSharedIndex != -1) {
               row.isShared = cursor.getInt(isSharedIndex) != 0;
            }

            if (isShareInheritedIndex != -1) {
               row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            }

            if (accountIndex != -1) {
               row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            }

            if (canWriteParentIndex != -1) {
               row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            }

            if (canEditIndex != -1) {
               row.canEdit = cursor.getInt(canEditIndex) != 0;
            }

            if (deviceFormIndex != -1) {
               row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            }

            if (deviceTypeIndex != -1) {
               row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            }

            // duration and deleted are read as longs, matching the other time-like columns in this
            // mapping.
            if (durationIndex != -1) {
               row.duration = cursor.getLong(durationIndex);
            }

            if (artistIndex != -1) {
               row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            }

            if (titleIndex != -1) {
               row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            }

            if (deletedIndex != -1) {
               row.deleted = cursor.getLong(deletedIndex);
            }

            if (albumIndex != -1) {
               row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            }

            if (originalParentIndex != -1) {
               row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            }

            if (isInitialInfoFileIndex != -1) {
               row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            }

            if (folderCursorIndex != -1) {
               row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            }

            if (cursorProgressTimestampIndex != -1) {
               row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            }

            if (fileIdIndex != -1) {
               row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            }

            // isEmptyReliable is read but not stored
            if (isEmptyReliableIndex != -1) {
               cursor.getInt(isEmptyReliableIndex);
            }

            if (childListTimestampIndex != -1) {
               row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            }

            if (recentTimestampIndex != -1) {
               row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            }

            // The type converters run only when the column is present. A present NULL reaches the
            // converter as null, exactly as in the fixed-column readers.
            if (recentTypeIndex != -1) {
               row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            }

            if (sharedRootTypeIndex != -1) {
               row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            }

            if (sharedIndex != -1) {
               row.shared = cursor.getLong(sharedIndex);
            }

            if (ownerNameIndex != -1) {
               row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            }

            // The offline part is attached last, which leaves it null for rows where none of the
            // six offline columns had a value.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         // Only the cursor is closed here. The SupportSQLiteQuery came from the caller and has no
         // pool to go back to.
         cursor.close();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> getAllOffline() {
      // An inner join keeps only cache rows that have a matching available_offline_table row. The
      // match uses equality, and NULL never equals anything, so af_fileId is non-null in every
      // result row.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table inner join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId\n        ", 0);
      this.__db.assertNotSuspendingTransaction();
      // No parameters are bound: the SQL has no placeholders, and the pooled query was acquired
      // with zero arguments.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         // getColumnIndexOrThrow raises an error if the result lacks a column, for example after a
         // schema change. The finally block still closes the cursor and releases the query in that
         // case.
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // Presized from the cursor's row count, as in the other list readers.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            // Because this is an inner join, af_fileId is never NULL, so this branch never yields
            // null here: every returned row carries an OfflineInfo.
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               // Read without a NULL check. A NULL isWaitingForDownload comes back as 0 and
               // therefore false.
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               // taskId and needsUpdateFromServer are assigned after construction, in the same way
               // as in every other reader of the joined tables.
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            // Size, modified and created arrive through getLong, so NULL values read as 0 rather
            // than failing.
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            // Each boolean column follows the same rule: the stored integer is compared with 0.
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            // Attaches the offline details built above. For this join, that object is non-null on
            // every row.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         // Releases the pooled zero-argument query only after the cursor is closed.
         query.release();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> findNeedsUpdateFromServer() {
      // Only rows whose offline entry has needsUpdateFromServer equal to 1 are returned, oldest
      // recentTimestamp first. With timestamps 300, 0 and 100 the order is 0, 100, 300, so entries
      // never marked recent, or cleared by clearRecentInfo, come first.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table inner join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where available_offline_table.needsUpdateFromServer = 1 \n        order by cloud_cache_table.recentTimestamp asc\n        ", 0);
      this.__db.assertNotSuspendingTransaction();
      // A plain cursor over the joined rows. Nothing is bound, because the filter value 1 is
      // written into the SQL text.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // The list is sized from the cursor count; rows are added in the ORDER BY sequence the
         // SQL produces.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            // This branch cannot produce null here, for the same inner-join reason as in
            // getAllOffline.
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               // Because the SQL keeps only rows where the flag equals 1, this comparison sets
               // needsUpdateFromServer to true on each returned object.
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            // recentTimestamp is the sort key of this query, so reading it back shows the caller
            // why the rows come in this order.
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            // Every row here was reached through the inner join, so cloudMeta is set on each one.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> getRecentItems() {
      // A left join keeps cache rows with no offline entry, with every offline column NULL. The
      // filter needs both a non-zero timestamp and a non-null type. Results are newest first and
      // capped at 1000, so with 1500 qualifying rows only the newest 1000 come back.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where recentTimestamp != 0 and recentType is not null \n        order by recentTimestamp desc \n        limit 1000\n        ", 0);
      this.__db.assertNotSuspendingTransaction();
      // No arguments are bound, because the limit and every condition are written into the SQL
      // text.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // At most 1000 rows can come back, which bounds the list capacity taken from getCount.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            // Unlike the inner-join readers, this check matters: a recent entry without an offline
            // row has all six columns NULL and gets a null cloudMeta.
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            // The value read here is always non-zero for this query, because the SQL filters out
            // recentTimestamp = 0.
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            // recentType is never NULL in these rows, so the converter always receives a boxed
            // ordinal.
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            // May be null for entries with no available_offline_table row, as the check at the top
            // of the loop decided.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return list;
   }

   @Override
   public final CloudEntryRow getByFileId(String fileId) {
      // The unqualified fileId in the where clause resolves to cloud_cache_table's column, since
      // the offline table exposes its id as af_fileId. The left join still returns entries that
      // have no offline row.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where fileId = ?\n        ", 1);
      // A null id binds NULL. fileId = NULL is never true, so the method then finds no row and
      // returns null.
      if (fileId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, fileId);
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      CloudEntryRow row;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // Only the first row is mapped; any further rows with the same id are ignored. With no
         // row, the method returns null instead of an empty object.
         if (cursor.moveToFirst()) {
            OfflineInfo offlineInfo;
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               // For an entry with no offline row, every joined column is NULL, so the returned
               // row has a null cloudMeta.
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            row.cloudMeta = offlineInfo;
         } else {
            // The null result when nothing matches is the method's signal for an unknown id.
            // Callers have to check for it before using the row.
            row = null;
         }
      } finally {
         cursor.close();
         query.release();
      }

      return row;
   }

   @Override
   public final List<CloudEntryRow> searchByParentAndName(String parentUri, String name) {
      // The first pattern is a prefix test and the second a substring test. For arguments
      // "root/docs" and "rep", the patterns become 'root/docs%' and '%rep%'; by default SQLite's
      // LIKE ignores ASCII case, so the name "Report.pdf" matches.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where parentUri like ? || '%' and name like '%' || ? || '%'\n        ", 2);
      // The bound text goes into the pattern unescaped, so any % or _ it contains works as a
      // wildcard. A null argument makes the concatenation NULL, and then no row matches.
      if (parentUri == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, parentUri);
      }

      if (name == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, name);
      }

      this.__db.assertNotSuspendingTransaction();
      // The cursor is read directly, without copying, and closed in the finally block below.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // Matches are collected in the order SQLite returns them. The SQL has no ORDER BY, so
         // that order is not specified.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            // The left join means entries without offline data arrive with every offline column
            // NULL, which leads to a null cloudMeta.
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            // Attaches offline details or null, following the check at the top of the loop.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> getByParentUriPrefix(String parentUri) {
      // A pure prefix match. The argument "root/docs" matches parentUri values "root/docs" and
      // "root/docs/sub", and also "root/docs2", because no separator is required after the prefix.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where parentUri like ? || '%'\n        ", 1);
      // Binding NULL turns the pattern into NULL, so a null argument returns an empty list instead
      // of every row.
      if (parentUri == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, parentUri);
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // Presizes the list for every descendant row the prefix matched. The SQL gives these rows
         // no particular order.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            // Entries without an offline row keep a null cloudMeta here as well.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> getBySharedRootType(SharedType type) {
      // Compares sharedRootType with the enum's ordinal, the same numeric form that
      // CacheTypeConverters is handed on reads. Rows whose sharedRootType is NULL, such as those
      // cleared by clearSharedRootType, never match.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where sharedRootType = ?\n        ", 1);
      // The ordinal depends on SharedType's declaration order. Stored values and this comparison
      // stay consistent only while that order is unchanged.
      Integer ordinal = type.ordinal();
      if (ordinal == null) {
         query.bindNull(1);
      } else {
         query.bindLong(1, ordinal.intValue());
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // Collects every row with the requested type; the SQL imposes no ordering on them.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            // Each returned row has the requested type stored in this column, read back through
            // the same converter as elsewhere.
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> getByParentUri(String parentUri) {
      // Exact equality, unlike getByParentUriPrefix. The argument "root/docs" returns only direct
      // entries whose parentUri is exactly that value, not "root/docs/sub".
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        select * \n        from cloud_cache_table left join available_offline_table \n        on cloud_cache_table.fileId = available_offline_table.af_fileId \n        where parentUri = ?\n        ", 1);
      // A null parent binds NULL. Equality with NULL is never true, so the list comes back empty.
      if (parentUri == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, parentUri);
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // The list holds only the direct matches for this exact parent, in the order SQLite
         // returns them.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            // Attaches offline data where the left join found some, and null where it did not.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return list;
   }

   @Override
   public final List<CloudEntryRow> getByParentAndNames(String parentUri, String... names) {
      // The SQL is assembled per call because the IN list follows the number of names passed.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("\n");
      builder.append("        select * ");
      builder.append("\n");
      builder.append("        from cloud_cache_table left join available_offline_table ");
      builder.append("\n");
      // The parent placeholder is written before the IN list, which is why it takes position 1 and
      // names start at 2.
      builder.append("        on cloud_cache_table.fileId = available_offline_table.af_fileId ").append("\n").append("        where parentUri = ").append("?");
      builder.append(" and name in (");
      int count = names.length;
      StringUtil.appendPlaceholders(builder, count);
      // The argument count is the number of names plus one for the parent. For names {"x","y"},
      // the SQL ends "where parentUri = ? and name in (?,?)" and needs 3 arguments.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(")").append("\n").append("        ").toString(), count + 1);
      // A null parent binds NULL, so no row can match whatever names are given.
      if (parentUri == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, parentUri);
      }

      // Names are bound from position 2 onward, following the parent at 1. In the example above,
      // "x" goes to 2 and "y" to 3.
      int index = 2;

      for (String name : names) {
         // A null name binds NULL, which can never equal a stored name, so it contributes no rows.
         // With no names at all, the list is "in ()" and the result is empty.
         if (name == null) {
            query.bindNull(index);
         } else {
            query.bindString(index, name);
         }

         ++index;
      }

      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      ArrayList<CloudEntryRow> list;
      try {
         int uriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uri");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int parentUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentUri");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
         int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
         int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int isDirIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDir");
         int hasThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasThumbnail");
         int accessOwnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessOwn");
         int accessParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessParent");
         int publiclySharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publiclyShared");
         int headRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headRevision");
         int numRevisionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numRevisions");
         int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
         int isShareInheritedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShareInherited");
         int accountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account");
         int canWriteParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canWriteParent");
         int canEditIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canEdit");
         int deviceFormIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceForm");
         int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
         int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
         int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
         int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
         int originalParentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalParent");
         int isInitialInfoFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitialInfoFile");
         int folderCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folderCursor");
         int cursorProgressTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cursorProgressTimestamp");
         int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
         int isEmptyReliableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEmptyReliable");
         int childListTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childListTimestamp");
         int recentTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentTimestamp");
         int recentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recentType");
         int sharedRootTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedRootType");
         int sharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared");
         int ownerNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ownerName");
         int afFileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "af_fileId");
         int offlineFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineFilePath");
         int isWaitingForDownloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWaitingForDownload");
         int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
         int offlineRevisionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineRevision");
         int needsUpdateFromServerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needsUpdateFromServer");
         // Each requested name that exists under the parent contributes its rows, in an order the
         // SQL leaves unspecified.
         list = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            OfflineInfo offlineInfo;
            if (cursor.isNull(afFileIdIndex) && cursor.isNull(offlineFilePathIndex)
                  && cursor.isNull(isWaitingForDownloadIndex) && cursor.isNull(taskIdIndex)
                  && cursor.isNull(offlineRevisionIndex) && cursor.isNull(needsUpdateFromServerIndex)) {
               offlineInfo = null;
            } else {
               String afFileId = cursor.isNull(afFileIdIndex) ? null : cursor.getString(afFileIdIndex);
               String offlineFilePath = cursor.isNull(offlineFilePathIndex) ? null : cursor.getString(offlineFilePathIndex);
               boolean isWaitingForDownload = cursor.getInt(isWaitingForDownloadIndex) != 0;
               String offlineRevision = cursor.isNull(offlineRevisionIndex) ? null : cursor.getString(offlineRevisionIndex);
               offlineInfo = new OfflineInfo(afFileId, offlineFilePath, isWaitingForDownload, offlineRevision);
               offlineInfo.taskId = cursor.getInt(taskIdIndex);
               offlineInfo.needsUpdateFromServer = cursor.getInt(needsUpdateFromServerIndex) != 0;
            }

            CloudEntryRow row = new CloudEntryRow();
            row.uri = cursor.isNull(uriIndex) ? null : cursor.getString(uriIndex);
            row.name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            row.ext = cursor.isNull(extIndex) ? null : cursor.getString(extIndex);
            // parent is read but not stored
            if (!cursor.isNull(parentIndex)) {
               cursor.getString(parentIndex);
            }

            row.parentUri = cursor.isNull(parentUriIndex) ? null : cursor.getString(parentUriIndex);
            row.size = cursor.getLong(sizeIndex);
            row.modified = cursor.getLong(modifiedIndex);
            row.created = cursor.getLong(createdIndex);
            row.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
            row.isDir = cursor.getInt(isDirIndex) != 0;
            row.hasThumbnail = cursor.getInt(hasThumbnailIndex) != 0;
            row.accessOwn = cursor.isNull(accessOwnIndex) ? null : cursor.getString(accessOwnIndex);
            row.accessParent = cursor.isNull(accessParentIndex) ? null : cursor.getString(accessParentIndex);
            row.publiclyShared = cursor.getInt(publiclySharedIndex) != 0;
            row.headRevision = cursor.isNull(headRevisionIndex) ? null : cursor.getString(headRevisionIndex);
            row.numRevisions = cursor.getInt(numRevisionsIndex);
            row.description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
            row.isShared = cursor.getInt(isSharedIndex) != 0;
            row.isShareInherited = cursor.getInt(isShareInheritedIndex) != 0;
            row.account = cursor.isNull(accountIndex) ? null : cursor.getString(accountIndex);
            row.canWriteParent = cursor.getInt(canWriteParentIndex) != 0;
            row.canEdit = cursor.getInt(canEditIndex) != 0;
            row.deviceForm = cursor.isNull(deviceFormIndex) ? null : cursor.getString(deviceFormIndex);
            row.deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
            row.duration = cursor.getLong(durationIndex);
            row.artist = cursor.isNull(artistIndex) ? null : cursor.getString(artistIndex);
            row.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
            row.deleted = cursor.getLong(deletedIndex);
            row.album = cursor.isNull(albumIndex) ? null : cursor.getString(albumIndex);
            row.originalParent = cursor.isNull(originalParentIndex) ? null : cursor.getString(originalParentIndex);
            row.isInitialInfoFile = cursor.getInt(isInitialInfoFileIndex) != 0;
            row.folderCursor = cursor.isNull(folderCursorIndex) ? null : cursor.getString(folderCursorIndex);
            row.cursorProgressTimestamp = cursor.getLong(cursorProgressTimestampIndex);
            row.fileId = cursor.isNull(fileIdIndex) ? null : cursor.getString(fileIdIndex);
            // isEmptyReliable is read but not stored
            cursor.getInt(isEmptyReliableIndex);
            row.childListTimestamp = cursor.getLong(childListTimestampIndex);
            row.recentTimestamp = cursor.getLong(recentTimestampIndex);
            row.recentType = CacheTypeConverters.toRecentFileType(cursor.isNull(recentTypeIndex) ? null : Integer.valueOf(cursor.getInt(recentTypeIndex)));
            row.sharedRootType = CacheTypeConverters.toSharedType(cursor.isNull(sharedRootTypeIndex) ? null : Integer.valueOf(cursor.getInt(sharedRootTypeIndex)));
            row.shared = cursor.getLong(sharedIndex);
            row.ownerName = cursor.isNull(ownerNameIndex) ? null : cursor.getString(ownerNameIndex);
            // As in the other left-join readers, cloudMeta is null for names that have no offline
            // entry.
            row.cloudMeta = offlineInfo;
            list.add(row);
         }
      } finally {
         cursor.close();
         // Returns the pooled query, whose argument count depends on how many names were passed,
         // only after the cursor is closed.
         query.release();
      }

      return list;
   }
}
