/*
 * Binds one cache entry to the 41 placeholders of an INSERT OR REPLACE into cloud_cache_table,
 * indexes 1 to 41 following the column list in createQuery. Strings bind as text or null, booleans
 * as 1 or 0, and the two enums as their ordinal or null. A replace removes the conflicting row
 * first, so every column is rewritten from the entry.
 */
package app.cloud.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

public final class CloudCacheInsertAdapter extends EntityInsertionAdapter
{
   
   /**
    * The column order here fixes each bind index in bind. Adding or moving a column means
    * renumbering every later bind.
    */
   @Override
   public final String createQuery()
   {
      return "INSERT OR REPLACE INTO `cloud_cache_table` (`uri`,`name`,`ext`,`parent`,`parentUri`,`size`,`modified`,`created`,`contentType`,`isDir`,`hasThumbnail`,`accessOwn`,`accessParent`,`publiclyShared`,`headRevision`,`numRevisions`,`description`,`isShared`,`isShareInherited`,`account`,`canWriteParent`,`canEdit`,`deviceForm`,`deviceType`,`duration`,`artist`,`title`,`deleted`,`album`,`originalParent`,`isInitialInfoFile`,`folderCursor`,`cursorProgressTimestamp`,`fileId`,`isEmptyReliable`,`childListTimestamp`,`recentTimestamp`,`recentType`,`sharedRootType`,`shared`,`ownerName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }
   
   @Override
   public final void bind(SupportSQLiteStatement statement, Object object)
   {
      // The cast is unchecked; any other object type throws ClassCastException.
      CacheEntry entry = (CacheEntry)object;
      
      // Every nullable string gets this null check, because a null string can't go through
      // bindString and must use bindNull.
      String val = entry.uri;
      if(val == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, val);
      }
      
      val = entry.name;
      if(val == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, val);
      }
      
      val = entry.ext;
      if(val == null) {
         statement.bindNull(3);
      } else {
         statement.bindString(3, val);
      }
      
      // The parent column is bound as null on every insert. The DAO's queries match on parentUri,
      // bound next.
      statement.bindNull(4);
      
      val = entry.parentUri;
      if(val == null) {
         statement.bindNull(5);
      } else {
         statement.bindString(5, val);
      }
      
      // Numeric fields bind straight through bindLong with no null branch.
      statement.bindLong(6, entry.size);
      statement.bindLong(7, entry.modified);
      statement.bindLong(8, entry.created);
      val = entry.contentType;
      if(val == null) {
         statement.bindNull(9);
      } else {
         statement.bindString(9, val);
      }
      
      // Booleans are stored as 1 for true and 0 for false.
      statement.bindLong(10, (long)(entry.isDir ? 1 : 0));
      statement.bindLong(11, (long)(entry.hasThumbnail ? 1 : 0));
      val = entry.accessOwn;
      if(val == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, val);
      }
      
      val = entry.accessParent;
      if(val == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, val);
      }
      
      statement.bindLong(14, (long)(entry.publiclyShared ? 1 : 0));
      val = entry.headRevision;
      if(val == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, val);
      }
      
      statement.bindLong(16, entry.numRevisions);
      val = entry.description;
      if(val == null) {
         statement.bindNull(17);
      } else {
         statement.bindString(17, val);
      }
      
      statement.bindLong(18, (long)(entry.isShared ? 1 : 0));
      statement.bindLong(19, (long)(entry.isShareInherited ? 1 : 0));
      val = entry.account;
      if(val == null) {
         statement.bindNull(20);
      } else {
         statement.bindString(20, val);
      }
      
      statement.bindLong(21, (long)(entry.canWriteParent ? 1 : 0));
      statement.bindLong(22, (long)(entry.canEdit ? 1 : 0));
      val = entry.deviceForm;
      if(val == null) {
         statement.bindNull(23);
      } else {
         statement.bindString(23, val);
      }
      
      val = entry.deviceType;
      if(val == null) {
         statement.bindNull(24);
      } else {
         statement.bindString(24, val);
      }
      
      statement.bindLong(25, entry.duration);
      val = entry.artist;
      if(val == null) {
         statement.bindNull(26);
      } else {
         statement.bindString(26, val);
      }
      
      val = entry.title;
      if(val == null) {
         statement.bindNull(27);
      } else {
         statement.bindString(27, val);
      }
      
      statement.bindLong(28, entry.deleted);
      val = entry.album;
      if(val == null) {
         statement.bindNull(29);
      } else {
         statement.bindString(29, val);
      }
      
      val = entry.originalParent;
      if(val == null) {
         statement.bindNull(30);
      } else {
         statement.bindString(30, val);
      }
      
      statement.bindLong(31, (long)(entry.isInitialInfoFile ? 1 : 0));
      val = entry.folderCursor;
      if(val == null) {
         statement.bindNull(32);
      } else {
         statement.bindString(32, val);
      }
      
      statement.bindLong(33, entry.cursorProgressTimestamp);
      val = entry.fileId;
      if(val == null) {
         statement.bindNull(34);
      } else {
         statement.bindString(34, val);
      }
      
      // isEmptyReliable is written as 0 on every insert, so a replace clears an earlier non-zero
      // value. getRecentOrSharedByIds treats 0 as unset.
      statement.bindLong(35, 0L);
      statement.bindLong(36, entry.childListTimestamp);
      statement.bindLong(37, entry.recentTimestamp);
      // The enum is stored by ordinal, e.g. the third constant binds as 2, so reordering its
      // constants changes the meaning of stored rows. Null binds SQL NULL.
      RecentFile.Type type = entry.recentType;
      Integer tNum;
      if(type != null) {
         tNum = type.ordinal();
      } else {
         tNum = null;
      }
      
      if(tNum == null) {
         statement.bindNull(38);
      } else {
         statement.bindLong(38, tNum.intValue());
      }
      
      // The shared root type uses the same ordinal scheme. getRecentOrSharedByIds tests this
      // column for null.
      SharedType stype = entry.sharedRootType;
      Integer sharedNum = null;
      if(stype != null) {
         sharedNum = stype.ordinal();
      }
      
      if(sharedNum == null) {
         statement.bindNull(39);
      } else {
         statement.bindLong(39, sharedNum.intValue());
      }
      
      // shared is a long; SetOfflineFlagTask fills it with the current time in milliseconds.
      statement.bindLong(40, entry.shared);
      val = entry.ownerName;
      if(val == null) {
         statement.bindNull(41);
      } else {
         statement.bindString(41, val);
      }
   }
   
   public CloudCacheInsertAdapter(RoomDatabase database)
   {
      super(database);
   }
}
