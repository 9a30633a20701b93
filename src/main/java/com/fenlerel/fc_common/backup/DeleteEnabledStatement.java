/*
 * Shared Room statement that deletes every row of the enabled table; SharedSQLiteStatement reuses
 * the compiled statement across calls.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteEnabledStatement extends SharedSQLiteStatement {
  public DeleteEnabledStatement(final RoomDatabase database) { super(database); }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "delete from enabled";
    return _query;
  }
}
