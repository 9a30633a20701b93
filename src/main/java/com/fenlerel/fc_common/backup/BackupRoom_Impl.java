/*
 * Builds the Room database that holds the BackupFile and enabled tables at schema version 4.
 * createOpenHelper wires up a RoomOpenHelper delegate that creates, drops, opens and validates the
 * schema. The remaining overrides give Room its invalidation tracker, table clearing and the DAO.
 * During opening, the delegate's onOpen stores the database and starts invalidation tracking
 * before any registered callbacks run. The DAO is created at most once per instance and then
 * shared.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackupRoom_Impl extends BackupRoom {
    /**
     * volatile, so the double-checked creation in getBackupDao publishes a fully built DAO to
     * other threads.
     */
    public volatile BackupDaoImpl backupDaoImpl;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 4 is the schema version. The two hash strings after the delegate are the identity hash
        // and the legacy hash, which Room checks against room_master_table when opening.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The NOT NULL flags here must match onValidateSchema below, or validation fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BackupFile` (`path` TEXT NOT NULL, `dir` TEXT NOT NULL, `mtime` INTEGER NOT NULL, `size` INTEGER NOT NULL, `hash` TEXT NOT NULL, `respType` TEXT, `respFileId` TEXT, `respParentId` TEXT, PRIMARY KEY(`path`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `enabled` (`path` TEXT NOT NULL, PRIMARY KEY(`path`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity so that a later open can tell whether the stored
                // schema matches this code.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a906686d1fe205e4a71de27c30faa94')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used for destructive migration: both tables are dropped, and then each
                // registered callback is told.
                db.execSQL("DROP TABLE IF EXISTS `BackupFile`");
                db.execSQL("DROP TABLE IF EXISTS `enabled`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Must be set before the invalidation tracker starts and before the callbacks run,
                // because they may query the database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any Room FTS content-sync triggers before the migration steps run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Describes the expected shape of BackupFile. The int is the column's primary-key
                // position (1 for path, 0 for the rest) and the boolean is NOT NULL. The table has
                // no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsBackupFile = new HashMap<String, TableInfo.Column>(8);
                _columnsBackupFile.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackupFile.put("dir", new TableInfo.Column("dir", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackupFile.put("mtime", new TableInfo.Column("mtime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackupFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackupFile.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackupFile.put("respType", new TableInfo.Column("respType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackupFile.put("respFileId", new TableInfo.Column("respFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackupFile.put("respParentId", new TableInfo.Column("respParentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBackupFile = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBackupFile = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBackupFile = new TableInfo("BackupFile", _columnsBackupFile, _foreignKeysBackupFile, _indicesBackupFile);
                // Reads the shape of the live table. Any difference in columns, types, nullability
                // or keys fails validation, and the message shows both descriptions.
                final TableInfo _existingBackupFile = TableInfo.read(db, "BackupFile");
                if (! _infoBackupFile.equals(_existingBackupFile)) {
                    return new RoomOpenHelper.ValidationResult(false, "BackupFile(com.fenlerel.fc_common.backup.BackupFile).\n"
                            + " Expected:\n" + _infoBackupFile + "\n"
                            + " Found:\n" + _existingBackupFile);
                }
                final HashMap<String, TableInfo.Column> _columnsEnabled = new HashMap<String, TableInfo.Column>(1);
                _columnsEnabled.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEnabled = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEnabled = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEnabled = new TableInfo("enabled", _columnsEnabled, _foreignKeysEnabled, _indicesEnabled);
                final TableInfo _existingEnabled = TableInfo.read(db, "enabled");
                if (! _infoEnabled.equals(_existingEnabled)) {
                    return new RoomOpenHelper.ValidationResult(false, "enabled(com.fenlerel.fc_common.backup.BackupDir).\n"
                            + " Expected:\n" + _infoEnabled + "\n"
                            + " Found:\n" + _existingEnabled);
                }
                // Both tables match, so opening goes ahead.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "8a906686d1fe205e4a71de27c30faa94", "85c7864800d003ea052c811ca21e5795");
        // The file name comes from the builder's configuration; a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observers are told about changes to these two tables; there are no FTS shadow tables and
        // no views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BackupFile","enabled");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because deleting and vacuuming block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `BackupFile`");
            _db.execSQL("DELETE FROM `enabled`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction has ended. The full checkpoint writes the WAL back into
            // the main file. VACUUM, which SQLite refuses inside a transaction, runs only when no
            // outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // BackupDao needs no type converters.
        _typeConvertersMap.put(BackupDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so both the spec set above and this list are empty.
        return Arrays.asList();
    }

    @Override
    public BackupDao getBackupDao() {
        // The unsynchronized read serves the common case; the second check under the lock stops
        // two threads from each creating a DAO.
        if (backupDaoImpl != null) {
            return backupDaoImpl;
        } else {
            synchronized(this) {
                if(backupDaoImpl == null) {
                    backupDaoImpl = new BackupDaoImpl(this);
                }
                return backupDaoImpl;
            }
        }
    }
}
