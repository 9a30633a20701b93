/*
 * Binds one backup file record onto a Room insert for the BackupFile table: Room takes the SQL
 * from createQuery and calls bind once per entity, filling the eight placeholders by position, so
 * the bind order must follow the column list.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BackupFileInsertionAdapter extends EntityInsertionAdapter<BackupFileEntity> {
  public BackupFileInsertionAdapter(final RoomDatabase database) { super(database); }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement, final BackupFileEntity entity) {
    // Each nullable text field is written as SQL NULL when absent rather than as a string.
    if (entity.path == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.path);
    }
    if (entity.parentPath == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.parentPath);
    }
    statement.bindLong(3, entity.size);
    statement.bindLong(4, entity.modifiedTime);
    if (entity.hash == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.hash);
    }
    // The upload type is stored by its enum constant name, so renaming a constant changes what is
    // written and what old rows hold.
    final String _tmp = entity.uploadType == null ? null : entity.uploadType.name();
    if (_tmp == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, _tmp);
    }
    // File ids are turned into text by BackupRoom.fromFileId, and a null result is bound as NULL.
    final String _tmp_1 = BackupRoom.fromFileId(entity.fileId);
    if (_tmp_1 == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, _tmp_1);
    }
    final String _tmp_2 = BackupRoom.fromFileId(entity.parentFileId);
    if (_tmp_2 == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, _tmp_2);
    }
  }

  @Override
  @NonNull
  public String createQuery() {
    // With OR REPLACE, a row that clashes with an existing unique key overwrites the old row
    // instead of failing.
    return "INSERT OR REPLACE INTO `BackupFile` (`path`,`dir`,`mtime`,`size`,`hash`,`respType`,`respFileId`,`respParentId`) VALUES (?,?,?,?,?,?,?,?)";
  }
}
