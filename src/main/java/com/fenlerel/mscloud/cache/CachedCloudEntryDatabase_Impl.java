/*
 * Implements the cache database for Room. createOpenHelper wires up a RoomOpenHelper whose
 * delegate creates the version 9 schema on a new file, drops it on destructive migration, and
 * checks an existing file against the expected schema after open or migration. The two DAO getters
 * create their implementations lazily, once per database instance, and return the same object
 * afterwards. The invalidation tracker watches both tables so observers learn of writes.
 * clearAllTables empties both tables in one transaction, then checkpoints the write-ahead log and
 * vacuums the file.
 */
package com.fenlerel.mscloud.cache;


import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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

import app.cloud.cache.CloudCacheDao;
import app.cloud.cache.CloudCacheDaoImpl;
import app.cloud.cache.CloudFileCache;
import cloudcache.CloudFileCacheImpl;

public final class CachedCloudEntryDatabase_Impl extends CachedCloudEntryDatabase {
  public static final int UNSET_VALUE;

  static {
    UNSET_VALUE = 0;
  }

  /**
   * These are the backing fields for the lazy DAO getters; they are volatile so the unsynchronized
   * fast-path read in each getter sees a fully constructed object.
   */
  public volatile CloudCacheDaoImpl offlineDao;

  public volatile CloudFileCacheImpl cloudCacheDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed to Delegate must equal the @Database version. RoomOpenHelper compares it
    // with the version stored in the file to choose between creating, migrating, or opening the
    // file as it is.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Builds the full version 9 layout in one step for a new file, so no migration runs. Its
        // columns, nullability, primary key and indices must stay in step with onValidateSchema
        // and with what the migrations produce, or a migrated file and a new one would differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_cache_table` (`uri` TEXT, `name` TEXT, `ext` TEXT, `parent` TEXT, `parentUri` TEXT, `size` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `created` INTEGER NOT NULL, `contentType` TEXT, `isDir` INTEGER NOT NULL, `hasThumbnail` INTEGER NOT NULL, `accessOwn` TEXT, `accessParent` TEXT, `publiclyShared` INTEGER NOT NULL, `headRevision` TEXT, `numRevisions` INTEGER NOT NULL, `description` TEXT, `isShared` INTEGER NOT NULL, `isShareInherited` INTEGER NOT NULL, `account` TEXT, `canWriteParent` INTEGER NOT NULL, `canEdit` INTEGER NOT NULL, `deviceForm` TEXT, `deviceType` TEXT, `duration` INTEGER NOT NULL, `artist` TEXT, `title` TEXT, `deleted` INTEGER NOT NULL, `album` TEXT, `originalParent` TEXT, `isInitialInfoFile` INTEGER NOT NULL, `folderCursor` TEXT, `cursorProgressTimestamp` INTEGER NOT NULL, `fileId` TEXT NOT NULL, `isEmptyReliable` INTEGER NOT NULL, `childListTimestamp` INTEGER NOT NULL, `recentTimestamp` INTEGER NOT NULL, `recentType` INTEGER, `sharedRootType` INTEGER, `shared` INTEGER NOT NULL, `ownerName` TEXT, PRIMARY KEY(`fileId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cloud_cache_table_parentUri` ON `cloud_cache_table` (`parentUri`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cloud_cache_table_name` ON `cloud_cache_table` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `available_offline_table` (`af_fileId` TEXT NOT NULL, `offlineFilePath` TEXT, `isWaitingForDownload` INTEGER NOT NULL, `taskId` INTEGER NOT NULL, `offlineRevision` TEXT, `needsUpdateFromServer` INTEGER NOT NULL, PRIMARY KEY(`af_fileId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in Room's bookkeeping table under row id 42. The same string is
        // passed to RoomOpenHelper below, and on later opens Room refuses a file whose stored
        // value matches neither hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4339cc0b5c2073a40889bfc4fdf3b0f0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and keeps the bookkeeping table, then tells each
        // registered callback about the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `cloud_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `available_offline_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks run here only after createAllTables has built the schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before the callbacks
        // run, so both see the opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text search sync triggers before migrations; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected layout of each table, reads the actual layout from the file with
        // TableInfo.read, and returns a failed result that names the first table that differs.
        // RoomOpenHelper turns that failure into an exception. The initial capacity of 41 equals
        // the column count.
        final HashMap<String, TableInfo.Column> _columnsCloudCacheTable = new HashMap<String, TableInfo.Column>(41);
        _columnsCloudCacheTable.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("parent", new TableInfo.Column("parent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("parentUri", new TableInfo.Column("parentUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // In each Column the boolean is the NOT NULL flag and the next number is the primary key
        // position, where 0 means the column is not part of the key.
        _columnsCloudCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("isDir", new TableInfo.Column("isDir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("hasThumbnail", new TableInfo.Column("hasThumbnail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("accessOwn", new TableInfo.Column("accessOwn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("accessParent", new TableInfo.Column("accessParent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("publiclyShared", new TableInfo.Column("publiclyShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("headRevision", new TableInfo.Column("headRevision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("numRevisions", new TableInfo.Column("numRevisions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("isShared", new TableInfo.Column("isShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("isShareInherited", new TableInfo.Column("isShareInherited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("canWriteParent", new TableInfo.Column("canWriteParent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("canEdit", new TableInfo.Column("canEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("deviceForm", new TableInfo.Column("deviceForm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("originalParent", new TableInfo.Column("originalParent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("isInitialInfoFile", new TableInfo.Column("isInitialInfoFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("folderCursor", new TableInfo.Column("folderCursor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("cursorProgressTimestamp", new TableInfo.Column("cursorProgressTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // fileId is the only key column, at position 1, which matches PRIMARY KEY(`fileId`) in
        // createAllTables.
        _columnsCloudCacheTable.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("isEmptyReliable", new TableInfo.Column("isEmptyReliable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("childListTimestamp", new TableInfo.Column("childListTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("recentTimestamp", new TableInfo.Column("recentTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("recentType", new TableInfo.Column("recentType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("sharedRootType", new TableInfo.Column("sharedRootType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("shared", new TableInfo.Column("shared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudCacheTable.put("ownerName", new TableInfo.Column("ownerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudCacheTable = new HashSet<TableInfo.Index>(2);
        // Both indices must exist in the file under exactly these names and columns for validation
        // to pass.
        _indicesCloudCacheTable.add(new TableInfo.Index("index_cloud_cache_table_parentUri", false, Arrays.asList("parentUri"), Arrays.asList("ASC")));
        _indicesCloudCacheTable.add(new TableInfo.Index("index_cloud_cache_table_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoCloudCacheTable = new TableInfo("cloud_cache_table", _columnsCloudCacheTable, _foreignKeysCloudCacheTable, _indicesCloudCacheTable);
        final TableInfo _existingCloudCacheTable = TableInfo.read(_db, "cloud_cache_table");
        // Columns are compared through a map keyed by name, so the order in which migrations
        // appended them does not matter. Only each column's type, nullability and key position
        // count.
        if (! _infoCloudCacheTable.equals(_existingCloudCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "cloud_cache_table(com.fenlerel.mscloud.cache.CachedCloudEntry).\n"
                  + " Expected:\n" + _infoCloudCacheTable + "\n"
                  + " Found:\n" + _existingCloudCacheTable);
        }
        // Six columns are expected. Among the shown migrations, needsUpdateFromServer is added
        // only by the sharing column group of ConditionalMigration.
        final HashMap<String, TableInfo.Column> _columnsAvailableOfflineTable = new HashMap<String, TableInfo.Column>(6);
        _columnsAvailableOfflineTable.put("af_fileId", new TableInfo.Column("af_fileId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvailableOfflineTable.put("offlineFilePath", new TableInfo.Column("offlineFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvailableOfflineTable.put("isWaitingForDownload", new TableInfo.Column("isWaitingForDownload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvailableOfflineTable.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvailableOfflineTable.put("offlineRevision", new TableInfo.Column("offlineRevision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvailableOfflineTable.put("needsUpdateFromServer", new TableInfo.Column("needsUpdateFromServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAvailableOfflineTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAvailableOfflineTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAvailableOfflineTable = new TableInfo("available_offline_table", _columnsAvailableOfflineTable, _foreignKeysAvailableOfflineTable, _indicesAvailableOfflineTable);
        final TableInfo _existingAvailableOfflineTable = TableInfo.read(_db, "available_offline_table");
        if (! _infoAvailableOfflineTable.equals(_existingAvailableOfflineTable)) {
          return new RoomOpenHelper.ValidationResult(false, "available_offline_table(com.fenlerel.mscloud.cache.AvailableOfflineEntry).\n"
                  + " Expected:\n" + _infoAvailableOfflineTable + "\n"
                  + " Found:\n" + _existingAvailableOfflineTable);
        }
        // Both tables match, so the file is accepted.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4339cc0b5c2073a40889bfc4fdf3b0f0", "9a50e38435d9f23de752aee0e5820ec2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration and uses the configured file name,
    // with the callback above deciding whether to create, migrate or validate.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty and only the two named tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cloud_cache_table","available_offline_table");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so if either fails, both tables are left unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cloud_cache_table`");
      _db.execSQL("DELETE FROM `available_offline_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even if the deletes failed. The full checkpoint copies the write-ahead log into
      // the main file. VACUUM is skipped while a transaction is still open on this connection,
      // because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CloudCacheDao offlineDao() {
    // Double-checked locking: the volatile read skips the lock once the DAO exists, and inside the
    // lock the null check is repeated so two threads racing here still build only one instance.
    if (offlineDao != null) {
      return offlineDao;
    } else {
      synchronized(this) {
        if(offlineDao == null) {
          offlineDao = new CloudCacheDaoImpl(this);
        }
        return offlineDao;
      }
    }
  }

  @Override
  public CloudFileCache cloudCacheDao() {
    // Uses the same double-checked pattern as offlineDao and locks on the same database object.
    if (cloudCacheDao != null) {
      return cloudCacheDao;
    } else {
      synchronized(this) {
        if(cloudCacheDao == null) {
          cloudCacheDao = new CloudFileCacheImpl(this);
        }
        return cloudCacheDao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO needs extra type converters, so each maps to an empty list.
    _typeConvertersMap.put(CloudCacheDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CloudFileCache.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so every upgrade depends on manually registered Migration
    // objects.
    return Arrays.asList();
  }

  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set stays empty because no auto-migration needs a spec.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
