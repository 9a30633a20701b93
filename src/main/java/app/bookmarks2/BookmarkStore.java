/*
 * Persists file bookmarks in a SQLite table through a lazily created singleton, and keeps an
 * in-memory set of bookmarked URIs beside it. Writes open a transaction on the helper's writable
 * database and end it through endTransactionQuietly, while reads return or walk cursors over the
 * same table. The URI set is shared state guarded by lock: loadUris clears and refills it from the
 * table, a fresh insert in saveBookmark adds to it, and a successful delete removes from it. The
 * nested helper owns the schema, its stepwise upgrades and a drop-and-recreate on downgrade.
 */
package app.bookmarks2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;

import app.util.IoUtils;
import app.util.UriUtils;

import java.io.File;
import java.util.HashSet;

public final class BookmarkStore {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static BookmarkStore instance;
    /**
     * Projection with the row id at index 0 and the URI at index 1, which saveBookmark,
     * renameBookmark and the upgrade read by position.
     */
    public static final String[] ID_URI_COLUMNS = new String[] {"_id", "uri"};
    public static final String[] ALL_COLUMNS = new String[] {"name", "uri", "ext", "isDir", "time", "size", "isShared", "isSynced", "isAvailableOffline", "_id"};
    /**
     * One-element argument array used by the schema upgrade. Each use overwrites it just before
     * the call.
     */
    public static String[] SELECTION_ARGS = new String[1];
    public final Object lock = new Object();
    /**
     * URIs known as bookmarks: refilled by loadUris, grown by inserts in saveBookmark, shrunk by
     * deleteBookmark; updates and renames leave it unchanged.
     */
    public HashSet<Uri> changedUris = new HashSet<Uri>();
    public BookmarkDbHelper dbHelper;

    public BookmarkStore() {
        dbHelper = new BookmarkDbHelper();
    }

    /**
     * Synchronized so that concurrent first calls create only one store.
     */
    public static synchronized BookmarkStore getInstance() {
        if (instance == null) {
            instance = new BookmarkStore();
        }

        return instance;
    }

    /**
     * Inserts a new row, or updates the existing one that has the exact URI string. The lookup
     * runs before the transaction starts, and an update never rewrites the URI itself. On insert
     * the result is the new row id, or -1 if the insert fails; on update it is db.update's count
     * of changed rows.
     */
    public final long saveBookmark(String name, Uri uri, String ext, boolean isDir, long time, long size, boolean isShared, boolean isSynced) {
        String uriStr = uri.toString();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // sqlEscapeString quotes the URI and doubles any embedded quotes, so the URI is matched as
        // a literal in the inline WHERE clause.
        Cursor cursor = db.query("bookmarks", ID_URI_COLUMNS, "uri = " + DatabaseUtils.sqlEscapeString(uriStr), null, null, null, null, null);
        long id = -1;
        db.beginTransaction();

        try {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues(7);
                values.put("name", name);
                values.put("ext", ext);
                values.put("isDir", Integer.valueOf(isDir ? 1 : 0));
                values.put("time", time);
                values.put("size", size);
                values.put("isShared", Integer.valueOf(isShared ? 1 : 0));
                values.put("isSynced", Integer.valueOf(isSynced ? 1 : 0));
                // The first matching row's id (column 0) selects the row, so if several rows share
                // the URI only that first one is updated.
                id = db.update("bookmarks", values, "_id = ?", new String[] {cursor.getString(0)});
            } else {
                ContentValues values = this.createValues(name, uriStr, ext, isDir, time, size, isShared, isSynced);
                id = db.insert("bookmarks", null, values);
                // Only a real insert adds the URI to the set; a failed insert returns -1.
                if (id > 0L) {
                    this.addChangedUri(uri);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            // Runs even when the body throws, so the transaction never stays open; without
            // setTransactionSuccessful the changes roll back.
            endTransactionQuietly(db);
            IoUtils.closeCursor(cursor);
        }

        return id;
    }

    public final void addChangedUri(Uri uri) {
        synchronized (lock) {
            this.changedUris.add(uri);
        }
    }

    /**
     * Builds the full row for an insert with each boolean stored as 1 or 0; isAvailableOffline is
     * left to its table default of 0.
     */
    public final ContentValues createValues(String name, String uri, String ext, boolean isDir, long time, long size, boolean isShared, boolean isSynced) {
        ContentValues values = new ContentValues(8);
        values.put("name", name);
        values.put("uri", uri);
        values.put("ext", ext);
        values.put("isDir", isDir ? 1 : 0);
        values.put("time", time);
        values.put("size", size);
        values.put("isShared", isShared ? 1 : 0);
        values.put("isSynced", isSynced ? 1 : 0);
        return values;
    }

    /**
     * Deletes every row whose URI equals the given one and reports whether at least one was
     * removed; the in-memory set is trimmed only in that case.
     */
    public final boolean deleteBookmark(Uri uri) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int rowsDeleted = 0;

        try {
            rowsDeleted = db.delete("bookmarks", "uri = ?", new String[] {uri.toString()});
            if (rowsDeleted > 0) {
                synchronized (lock) {
                    changedUris.remove(uri);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            endTransactionQuietly(db);
        }

        return rowsDeleted > 0;
    }

    /**
     * Distinct rows grouped by URI, newest time first; the caller owns the returned cursor and
     * must close it.
     */
    public final Cursor getAllBookmarks() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(true, "bookmarks", BookmarkStore.ALL_COLUMNS, null, null, "uri", null, "time DESC", null);
    }

    /**
     * Rebuilds changedUris: with a null dir it holds every bookmarked URI, otherwise only URIs
     * that are direct children of dir.
     */
    public final void loadUris(Uri dir) {
        synchronized (lock) {
            changedUris.clear();
        }

        String dirUri = null;
        Cursor cursor;
        if (dir != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            dirUri = dir.toString();
            if (dirUri.charAt(dirUri.length() - 1) != '/') {
                dirUri = dirUri + File.separator;
            }

            cursor =
                db.query("bookmarks", new String[]{"uri"}, "uri LIKE ?", new String[] {dirUri + "%"}, null, null, null);
        } else {
            cursor = this.getAllBookmarks();
        }

        while (cursor.moveToNext()) {
            String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            if (dir != null) {
                // Only direct children of dir
                String suffix = uri.substring(dirUri.lastIndexOf('/') + 1);
                if (suffix.indexOf('/') == -1) {
                    this.addChangedUri(Uri.parse(uri));
                }
            } else {
                this.addChangedUri(Uri.parse(uri));
            }
        }

        cursor.close();
    }

    /**
     * Renames one bookmark, taking its new name from UriOps.getFileName(newUri), then renames
     * every bookmark below oldUri by recursion. Returns true if a row changed at any level.
     */
    public final boolean renameBookmark(String oldUri, String newUri) {
        boolean renameDone = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues(1);
            String name = UriOps.getFileName(Uri.parse(newUri));
            values.put("name", name);
            values.put("uri", newUri);
            int updated = db.update("bookmarks", values, "uri = ?", new String[] {oldUri});
            db.setTransactionSuccessful();
            renameDone |= updated > 0;
        } finally {
            endTransactionQuietly(db);
        }

        db = dbHelper.getWritableDatabase();
        String prefix = oldUri;
        if (!prefix.endsWith("/")) {
            prefix = prefix + "/";
        }

        Cursor cursor = null;

        try {
            cursor = db.query("bookmarks", ID_URI_COLUMNS, "uri LIKE ? ", new String[] {prefix + "%"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String uri = cursor.getString(1);
                    // SQLite LIKE ignores ASCII case and treats '_' as a wildcard, so this
                    // exact-prefix check drops rows that LIKE matched loosely.
                    if (!uri.startsWith(prefix)) {
                        continue;
                    }
                    String subUri = newUri + uri.substring(oldUri.length());
                    boolean result = this.renameBookmark(uri, subUri);
                    renameDone |= result;
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.closeCursor(cursor);
        }

        return renameDone;
    }

    /**
     * Changes only the display name of rows with this exact URI; if no row matches, nothing
     * changes and no error is raised.
     */
    public final void updateName(String uri, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues(1);
            values.put("name", name);
            db.update("bookmarks", values, "uri = ?", new String[] {uri});
            db.setTransactionSuccessful();
        } finally {
            endTransactionQuietly(db);
        }

    }

    /**
     * Catches anything endTransaction throws and prints it, so the finally blocks that call this
     * never replace the original exception or the method's result.
     */
    public final void endTransactionQuietly(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens "bookmarks.db" at schema version 5 on the application context; on open,
     * SQLiteOpenHelper calls onCreate, onUpgrade or onDowngrade depending on the stored version.
     */
    public static final class BookmarkDbHelper extends SQLiteOpenHelper {
        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,uri TEXT,ext TEXT,isDir INTEGER,time INTEGER,size INTEGER,isShared INTEGER DEFAULT 0,isSynced INTEGER DEFAULT 0,isAvailableOffline INTEGER DEFAULT 0);");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps are cumulative: a version-1 database runs every block below in order,
            // while a version-4 one runs only the last.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE bookmarks ADD time INTEGER ;");
                db.execSQL("ALTER TABLE bookmarks ADD size INTEGER ;");
            }

            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE bookmarks ADD isShared INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE bookmarks ADD isSynced INTEGER DEFAULT 0;");
            }

            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE bookmarks ADD isAvailableOffline INTEGER DEFAULT 0;");
            }

            if (oldVersion < 5) {
                SELECTION_ARGS[0] = "smb://%";
                Cursor cursor = db.query("bookmarks", ID_URI_COLUMNS, "uri LIKE ? ", SELECTION_ARGS, null, null, null);

                try {
                    while (cursor.moveToNext()) {
                        Uri uri = UriUtils.encodeUserInfoAuthority(Uri.parse(cursor.getString(1)));
                        if (uri != null) {
                            ContentValues values = new ContentValues(1);
                            values.put("uri", uri.toString());
                            SELECTION_ARGS[0] = cursor.getString(0);
                            // The same array served the query above; here its element is set to
                            // this row's id just before each update.
                            db.update("bookmarks", values, "_id = ?", SELECTION_ARGS);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrading discards every bookmark and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS bookmarks;");
            db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,uri TEXT,ext TEXT,isDir INTEGER,time INTEGER,size INTEGER,isShared INTEGER DEFAULT 0,isSynced INTEGER DEFAULT 0,isAvailableOffline INTEGER DEFAULT 0);");
        }

        public BookmarkDbHelper() {
            super(BaseApplication.get(), "bookmarks.db", null, 5);
        }
    }
}
