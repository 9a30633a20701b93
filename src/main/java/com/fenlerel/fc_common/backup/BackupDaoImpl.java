/*
 * Implements BackupDao by running SQL against a RoomDatabase directly. Reads map cursor columns
 * onto new BackupFileEntity objects: respType goes through OfferBackupResponse.Type names and the
 * id columns go through BackupRoom's converters. Writes go through insertion adapters that bind
 * the same fields back into statements. Every write, and the pending-file read, runs in a
 * transaction that is opened before the work and ended in a finally block. replaceEnabled nests
 * the delete and the insert inside one outer transaction so the enabled set is swapped as a unit.
 * Pooled queries and statements are released in the same finally blocks.
 */
package com.fenlerel.fc_common.backup;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenlerel.connect.common.files.OfferBackupResponse;

import java.util.ArrayList;
import java.util.List;

public final class BackupDaoImpl implements BackupDao {
    /**
     * The connection every method opens and ends its transactions on.
     */
    public final RoomDatabase database;
    /**
     * Holds a compiled statement that is reused for each insert; the SQL comes from its
     * createQuery.
     */
    public final BackupFileInsertionAdapter fileInsertionAdapter;
    public final EnabledInsertionAdapter enabledInsertionAdapter;
    /**
     * Compiled delete for the whole enabled table; it is acquired for each call and handed back
     * afterwards.
     */
    public final SharedSQLiteStatement enabledDeleteStatement;

    public BackupDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.fileInsertionAdapter = new BackupFileInsertionAdapter(__db);
        this.enabledInsertionAdapter = new EnabledInsertionAdapter(__db);
        // The anonymous subclass only supplies the SQL text that the shared statement compiles.
        this.enabledDeleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from enabled";
                return _query;
            }
        };
    }

    @Override
    public List<BackupFileEntity> getPendingFiles() {
        // Only files whose dir is joined to an enabled path are returned. Rows with a NULL
        // respType are left out too, because NULL <> 'SAMEHASH' is not true in SQL.
        final String _sql = "select BackupFile.* from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH'";
        // Takes no bind arguments; the query object comes from Room's pool and goes back to it
        // through release in the inner finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // The read runs inside a transaction, as the @Transaction on the interface requires, so
        // the join sees one consistent state of both tables.
        database.beginTransaction();
        try {
            // false means the cursor is not copied into memory first; null means there is no
            // cancellation signal.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                // Each column index is looked up by name once, before the loop; a column missing
                // from the result throws IllegalArgumentException.
                final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                final int _cursorIndexOfParentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
                final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "mtime");
                final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
                final int _cursorIndexOfUploadType = CursorUtil.getColumnIndexOrThrow(_cursor, "respType");
                final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "respFileId");
                final int _cursorIndexOfParentFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "respParentId");
                // Sized to the row count up front so the list never has to grow.
                final List<BackupFileEntity> _result = new ArrayList<BackupFileEntity>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final BackupFileEntity _item;
                    _item = new BackupFileEntity();
                    final String _tmpPath;
                    // Each nullable text column is checked with isNull before getString, so SQL
                    // NULL becomes Java null.
                    if (_cursor.isNull(_cursorIndexOfPath)) {
                        _tmpPath = null;
                    } else {
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                    }
                    _item.path = _tmpPath;
                    final String _tmpParentPath;
                    if (_cursor.isNull(_cursorIndexOfParentPath)) {
                        _tmpParentPath = null;
                    } else {
                        _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
                    }
                    _item.parentPath = _tmpParentPath;
                    final long _tmpSize;
                    // Integer columns are read with getLong and no null check, because the table
                    // declares them NOT NULL.
                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                    _item.size = _tmpSize;
                    final long _tmpModifiedTime;
                    _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                    _item.modifiedTime = _tmpModifiedTime;
                    final String _tmpHash;
                    if (_cursor.isNull(_cursorIndexOfHash)) {
                        _tmpHash = null;
                    } else {
                        _tmpHash = _cursor.getString(_cursorIndexOfHash);
                    }
                    _item.hash = _tmpHash;
                    final OfferBackupResponse.Type _tmpUploadType;
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfUploadType)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfUploadType);
                    }
                    // The stored text must be the name of a Type constant: any other text makes
                    // valueOf throw IllegalArgumentException, while NULL stays null.
                    _tmpUploadType = _tmp == null ? null : OfferBackupResponse.Type.valueOf(_tmp);
                    _item.uploadType = _tmpUploadType;
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfFileId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfFileId);
                    }
                    // The text goes through BackupRoom.toFileId, and writes use
                    // BackupRoom.fromFileId, so the two conversions must stay in step.
                    _item.fileId = BackupRoom.toFileId(_tmp_1);
                    final String _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfParentFileId)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getString(_cursorIndexOfParentFileId);
                    }
                    _item.parentFileId = BackupRoom.toFileId(_tmp_2);
                    _result.add(_item);
                }
                // The transaction is marked successful only after every row has been mapped; an
                // exception during mapping ends it as failed.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                // Closed inside the transaction's try block, so the cursor is gone before
                // endTransaction runs.
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countPendingFiles() {
        // The is-null clause also counts rows that have no respType yet. A count(*) query returns
        // exactly one row.
        final String _sql = "select count(*) from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH' or respType is null";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // count(*) always yields a row; the 0 branch only covers an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Replaces the whole set of enabled folders in one transaction.
    @Override
    public void replaceEnabled(List<EnabledEntry> enabled) {
        // Android nests transactions. The begin/end pairs inside deleteAllEnabled and
        // insertEnabled join this outer one, and if either fails the whole swap rolls back, so the
        // delete is never committed without the insert.
        database.beginTransaction();
        try {
            // The delete must come before the insert; in the other order the new rows would be
            // wiped.
            deleteAllEnabled();
            insertEnabled(enabled);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertFile(BackupFileEntity file) {
        // The adapter uses INSERT OR REPLACE, so inserting a path that is already stored
        // overwrites that file's record.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            fileInsertionAdapter.insert(file);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Duplicate paths, whether within the list or already in the table, are skipped by INSERT OR
     * IGNORE rather than failing the batch. An empty list inserts nothing.
     */
    public void insertEnabled(List<EnabledEntry> entries) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            enabledInsertionAdapter.insert(entries);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAllEnabled() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it goes back to its owner even when the delete throws.
        final SupportSQLiteStatement _stmt = enabledDeleteStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            enabledDeleteStatement.release(_stmt);
        }
    }

    @Override
    public BackupFileEntity get(String path) {
        // path is the primary key, so at most one row can match.
        final String _sql = "select * from BackupFile where path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path binds NULL; since path = NULL is never true in SQL, that lookup returns
        // null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfParentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "mtime");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfUploadType = CursorUtil.getColumnIndexOrThrow(_cursor, "respType");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "respFileId");
            final int _cursorIndexOfParentFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "respParentId");
            final BackupFileEntity _result;
            // When no row matches, the caller gets null rather than an empty entity.
            if (_cursor.moveToFirst()) {
                _result = new BackupFileEntity();
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _result.path = _tmpPath;
                final String _tmpParentPath;
                if (_cursor.isNull(_cursorIndexOfParentPath)) {
                    _tmpParentPath = null;
                } else {
                    _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
                }
                _result.parentPath = _tmpParentPath;
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _result.size = _tmpSize;
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _result.modifiedTime = _tmpModifiedTime;
                final String _tmpHash;
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _tmpHash = null;
                } else {
                    _tmpHash = _cursor.getString(_cursorIndexOfHash);
                }
                _result.hash = _tmpHash;
                final OfferBackupResponse.Type _tmpUploadType;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfUploadType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfUploadType);
                }
                _tmpUploadType = _tmp == null ? null : OfferBackupResponse.Type.valueOf(_tmp);
                _result.uploadType = _tmpUploadType;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfFileId);
                }
                _result.fileId = BackupRoom.toFileId(_tmp_1);
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfParentFileId)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfParentFileId);
                }
                _result.parentFileId = BackupRoom.toFileId(_tmp_2);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static final class BackupFileInsertionAdapter extends EntityInsertionAdapter<BackupFileEntity> {
        public BackupFileInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // Eight placeholders, filled in column order by bind below. OR REPLACE overwrites the
            // existing row with the same path.
            return "INSERT OR REPLACE INTO `BackupFile` (`path`,`dir`,`mtime`,`size`,`hash`,`respType`,`respFileId`,`respParentId`) VALUES (?,?,?,?,?,?,?,?)";
        }

        /**
         * Positions follow the column list in createQuery. path, dir and hash are NOT NULL in the
         * table, so a null in any of them makes SQLite reject the insert with a constraint error.
         */
        @Override
        public void bind(SupportSQLiteStatement stmt, BackupFileEntity value) {
            if (value.path == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, value.path);
            }
            if (value.parentPath == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, value.parentPath);
            }
            stmt.bindLong(3, value.size);
            stmt.bindLong(4, value.modifiedTime);
            if (value.hash == null) {
                stmt.bindNull(5);
            } else {
                stmt.bindString(5, value.hash);
            }
            final String _tmp;
            // The enum is stored by name(), which valueOf reads back. If a constant is renamed,
            // stored rows with the old name make the reads throw.
            _tmp = value.uploadType == null ? null : value.uploadType.name();
            if (_tmp == null) {
                stmt.bindNull(6);
            } else {
                stmt.bindString(6, _tmp);
            }
            final String _tmp_1;
            _tmp_1 = BackupRoom.fromFileId(value.fileId);
            if (_tmp_1 == null) {
                stmt.bindNull(7);
            } else {
                stmt.bindString(7, _tmp_1);
            }
            final String _tmp_2;
            _tmp_2 = BackupRoom.fromFileId(value.parentFileId);
            if (_tmp_2 == null) {
                stmt.bindNull(8);
            } else {
                stmt.bindString(8, _tmp_2);
            }
        }
    }

    public static final class EnabledInsertionAdapter extends EntityInsertionAdapter<EnabledEntry> {
        public EnabledInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // OR IGNORE leaves a path that is already present untouched and raises no error.
            return "INSERT OR IGNORE INTO `enabled` (`path`) VALUES (?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, EnabledEntry value) {
            if (value.path == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, value.path);
            }
        }
    }
}
