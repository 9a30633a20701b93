/*
 * Insertion adapter that writes one path per entity into the enabled table; Room takes the SQL
 * from createQuery and fills its single placeholder through bind.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EnabledInsertionAdapter extends EntityInsertionAdapter<EnabledEntry> {
  public EnabledInsertionAdapter(final RoomDatabase database) { super(database); }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement, final EnabledEntry entity) {
    // A null path is bound as SQL NULL.
    if (entity.path == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.path);
    }
  }

  @Override
  @NonNull
  public String createQuery() {
    // With OR IGNORE, a row clashing with an existing key is skipped silently instead of failing.
    return "INSERT OR IGNORE INTO `enabled` (`path`) VALUES (?)";
  }
}
