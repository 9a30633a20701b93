/*
 * Declares the Room database behind the cloud file cache, with two entity tables at schema version
 * 9 and one abstract accessor per DAO. Static Migration objects move an on-disk database forward
 * step by step. Fixed ones cover 1 to 5 and 7 to 9, and ConditionalMigration takes its own version
 * range plus two flags that pick which column groups to add. The end state of each migration must
 * equal what the generated implementation creates and validates at version 9.
 */
package com.fenlerel.mscloud.cache;


import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.cloud.cache.CacheEntry;
import app.cloud.cache.CacheTypeConverters;
import app.cloud.cache.CloudCacheDao;
import app.cloud.cache.CloudFileCache;
import app.cloud.cache.OfflineInfo;

/**
 * This version must match the one the generated implementation passes to its open helper. If it is
 * raised with no migration path, an existing database fails to open unless destructive fallback is
 * enabled.
 */
@Database(entities = {CacheEntry.class, OfflineInfo.class}, version = 9, exportSchema = false)
@TypeConverters(CacheTypeConverters.class)
public abstract class CachedCloudEntryDatabase extends RoomDatabase {

	// The names are crossed: cloudCacheDao returns CloudFileCache and offlineDao returns
	// CloudCacheDao.
	public abstract CloudFileCache cloudCacheDao();

	public abstract CloudCacheDao offlineDao();

	public static final Migration migration1To2 = new Migration(1,2){
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so
			// existing rows get 0 here. The same holds for every NOT NULL column added below.
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN isEmptyReliable INTEGER NOT NULL DEFAULT 0");
		}
	};

	public static final Migration migration2To3 = new Migration(2,3){
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE IF NOT EXISTS `available_offline_table` (`af_fileId` TEXT NOT NULL, `offlineFilePath` TEXT, `offlineRevision` TEXT, `isWaitingForDownload` INTEGER NOT NULL, `taskId` INTEGER NOT NULL, PRIMARY KEY(`af_fileId`))");
		}
	};

	public static final Migration migration3To4 = new Migration(3,4){
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// Nullable TEXT columns need no default, and existing rows read NULL.
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN deviceForm TEXT");
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN deviceType TEXT");
		}
	};

	public static final Migration migration4To5 = new Migration(4,5){
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN duration INTEGER NOT NULL DEFAULT 0");
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN artist TEXT");
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN title TEXT");
		}
	};

	public static final Migration migration7To8 = new Migration(7,8){
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN isInitialInfoFile INTEGER NOT NULL DEFAULT 0");
		}
	};

	public static final Migration migration8To9 = new Migration(8,9){
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN folderCursor TEXT");
			database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN cursorProgressTimestamp INTEGER NOT NULL DEFAULT 0");
		}
	};

	// If both flags are false, migrate changes nothing and only the version number moves.
	public static final class ConditionalMigration extends Migration {
		public final boolean addChildListTimestamp;
		public final boolean addSharingColumns;

		public ConditionalMigration(int startVersion, int endVersion, boolean addChildListTimestamp, boolean addSharingColumns) {
			super(startVersion, endVersion);
			this.addChildListTimestamp = addChildListTimestamp;
			this.addSharingColumns = addSharingColumns;
		}

		@Override
		public final void migrate(@NonNull SupportSQLiteDatabase database) {
			if (addChildListTimestamp)
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN childListTimestamp INTEGER NOT NULL DEFAULT 0");

			if (addSharingColumns) {
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0");
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN shared INTEGER NOT NULL DEFAULT 0");
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN ownerName TEXT");
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN recentTimestamp INTEGER NOT NULL DEFAULT 0");
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN recentType INTEGER");
				// This step alters the offline table as well, so that table must already exist, as
				// it does after the 2 to 3 step.
				database.execSQL("ALTER TABLE available_offline_table ADD COLUMN needsUpdateFromServer INTEGER NOT NULL DEFAULT 0");
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN album TEXT");
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN originalParent TEXT");
				// Clears the cached parent value on every row; it runs after originalParent has
				// been added.
				database.execSQL("UPDATE cloud_cache_table SET parent = NULL");
				database.execSQL("ALTER TABLE cloud_cache_table ADD COLUMN sharedRootType INTEGER");
			}
		}
	}

	// Declared volatile so that a reference written by one thread is seen fully built by others;
	// this class never assigns it.
	public static volatile CachedCloudEntryDatabase instance;

}
