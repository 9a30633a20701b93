/*
 * Keeps one SQLite table of local file copies linked to cloud uris, used both for files kept
 * offline and for uploads still waiting to run. Writers such as upsert, setStatus and setTaskId
 * key rows by cloud uri or local uri. Readers that start from a cloud uri go through
 * queryByCloudUri, which returns the newest row first. Every row written by upsert is marked
 * pending, so getLocalUri with onlyAvailableOffline set hides it while that flag stays set. The
 * inner helper owns schema creation, additive upgrades and a drop-and-recreate on downgrade.
 */
package app.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.util.IoUtils;

import com.google.gson.Gson;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.libfilemng.UriOps;

import java.io.File;

/**
 * Single instance over the offline_files table. Rows are found by cloud_oblafen or local_uri, and
 * is_pending_to_upload = 1 marks a row that still awaits upload.
 */
public final class OfflineFileDatabase {
    /**
     * Projection for the reads below other than upsert's lookup, and for TaskStatusRefresher;
     * values are read by column name through getColumnIndex, so this order need not match the
     * CREATE TABLE order.
     */
    public static final String[] columns = new String[]{
            "cloud_oblafen",
            "local_uri",
            "thumb_local_uri",
            "updated",
            "saved",
            "size",
            "session_id",
            "revision",
            "status",
            "taks_id",
            "is_pending_to_upload",
            "strategy",   // version 2 column
            "mimetype", // version 2 column
            "stream_create_response", // version 3 column
    };

    /**
     * Public so OfflineUtils and TaskStatusRefresher can open the same database directly for their
     * own updates and queries.
     */
    public DatabaseHelper helper;
    private static OfflineFileDatabase instance;

    private OfflineFileDatabase() {
        helper = new DatabaseHelper();
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling it first at the same
     * moment cannot build two helpers.
     */
    public static synchronized OfflineFileDatabase getInstance() {
        if (instance == null) {
            instance = new OfflineFileDatabase();
        }
        return instance;
    }

    /**
     * Records localUri as the copy to upload to cloudUri. A row for the same cloud uri that is not
     * pending is rewritten in place and its old local file deleted. Otherwise a new row is
     * inserted, so an upload already pending for that cloud uri gains a second row rather than
     * being replaced.
     */
    public void upsert(
            Uri cloudUri,
            Uri localUri,
            long size,
            long lastModified,
            Files.DeduplicateStrategy strategy,
            String mimeType) {

        SQLiteDatabase database = helper.getWritableDatabase();

        // The cloud uri is escaped with sqlEscapeString and inlined as a quoted literal; column 0
        // of this cursor is _id and column 1 is local_uri.
        Cursor c = database.query(
                "offline_files", new String[]{"_id", "local_uri"},
                "cloud_oblafen = " + DatabaseUtils.sqlEscapeString(cloudUri.toString()) +
                        " AND " + "is_pending_to_upload" + " = 0 ",
                null, null, null, null, null);

        if (c.moveToFirst()) {
            database.beginTransaction();
            int affectedRows;

            try {
                ContentValues values = buildValues(cloudUri, localUri, size, lastModified, strategy, mimeType);

                // in this moment updating item is also a single item
                String[] queryArgs = {c.getString(0)};

                // The old path is read before the update, because the update overwrites local_uri
                // with the new copy's uri.
                String previousLocalUri = c.getString(c.getColumnIndex("local_uri"));

                // Only the first matching row is updated, by its _id; columns absent from values,
                // such as status, taks_id, thumb_local_uri and stream_create_response, keep their
                // previous contents.
                affectedRows = database.update("offline_files", values, "_id = ?", queryArgs);

                database.setTransactionSuccessful();

                // The old file is deleted only when the update reports a changed row, and the
                // transaction is already marked successful, so endTransaction in finally commits
                // even when the delete returns false.
                if (affectedRows > 0) {
                    File previousLocalFile = new File(Uri.parse(previousLocalUri).getPath());
                    previousLocalFile.delete();
                }
            } finally {
                database.endTransaction();
                c.close();
            }
        } else {
            // No row without the pending flag exists for this cloud uri, so a fresh row is added;
            // columns not set in values start out null.
            ContentValues values = buildValues(cloudUri, localUri, size, lastModified, strategy, mimeType);
            database.insert("offline_files", null, values);
            c.close();
        }
    }

    /**
     * Builds the row written by both branches of upsert: saved is -1, revision is null and
     * is_pending_to_upload is 1, so every upserted row counts as awaiting upload. session_id comes
     * from OfflineUtils' uri-to-path map and is null when that map is unset or lacks the uri.
     */
    private ContentValues buildValues(
            Uri cloudUri,
            Uri localUri,
            long size,
            long lastModified,
            Files.DeduplicateStrategy strategy,
            String mimeType) {

        ContentValues values = new ContentValues();
        values.put("cloud_oblafen", cloudUri.toString());
        values.put("local_uri", localUri.toString());
        values.put("saved", -1L);
        values.put("updated", lastModified);
        values.put("size", size);
        values.put("session_id", OfflineUtils.INSTANCE.getPathByUri(cloudUri));
        values.put("revision", (String) null);
        values.put("is_pending_to_upload", 1);
        values.put("mimetype", mimeType);
        // strategy is left out when null, so an update keeps the stored strategy and an insert
        // leaves it null.
        if (strategy != null) {
            values.put("strategy", strategy.toString());
        }

        return values;
    }

    /**
     * Returns every row for a cloud uri, or null when the uri is null or when isMsCloudUri rejects
     * the uri after content uris are resolved; callers must close the cursor.
     */
    private Cursor queryByCloudUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        uri = UriOps.resolveMsCloudContentUri(uri);

        if (!UriOps.isMsCloudUri(uri)) {
            return null;
        }

        SQLiteDatabase database = helper.getReadableDatabase();
        String[] queryArgs = {uri.toString()};

        // Sorting by updated DESC lets callers read only the first row to get the latest copy.
        return database.query("offline_files", columns, "cloud_oblafen = ?", queryArgs,
                null, null, "updated DESC");
    }

    /**
     * Gives the local copy recorded in the newest row for the cloud uri. With onlyAvailableOffline
     * set, a newest row that is still pending yields null even when an older row is not pending.
     * Example: rows updated at 5 (pending) and 3 (not pending) return null with the flag, and the
     * pending row's local uri without it.
     */
    public Uri getLocalUri(Uri uri, boolean onlyAvailableOffline) {
        Cursor cursor = queryByCloudUri(uri);
        if (cursor != null) {
            String localUri = null;

            if (cursor.moveToFirst()) {
                if (onlyAvailableOffline) {
                    if (cursor.getLong(cursor.getColumnIndex("is_pending_to_upload")) > 0) {
                        cursor.close();
                        return null;
                    }
                }

                localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
            }

            cursor.close();

            if (localUri != null) {
                return Uri.parse(localUri);
            }
        }

        return null;
    }

    /**
     * Grouped by cloud_oblafen, so each cloud uri yields one row. Groups come oldest first by updated.
     */
    public Cursor queryPending() {
        SQLiteDatabase database = helper.getReadableDatabase();

        return database.query("offline_files", columns,
                "is_pending_to_upload = ?", new String[]{"1"},
                "cloud_oblafen", null, "updated");
    }

    // pending uploads whose cloud uri starts with the given uri
    public Cursor queryPendingByPrefix(Uri parentUri) {
        // The pattern is the parent's string form followed by %, so every cloud uri whose text
        // begins with it matches, the parent itself included; rows are grouped and ordered as in
        // queryPending.
        SQLiteDatabase database = helper.getReadableDatabase();

        return database.query("offline_files", columns,
                "is_pending_to_upload = ?"
                        + " AND cloud_oblafen LIKE ?",
                new String[]{"1", parentUri + "%"},
                "cloud_oblafen", null, "updated");
    }

    /**
     * Finds the first row, in no set order, whose local_uri matches and parses its
     * stream_create_response JSON with Gson; returns null when no row matches.
     */
    StreamCreateResponse getStreamCreateResponse(Uri localUri) {
        StreamCreateResponse response = null;
        Gson gson = new Gson();
        SQLiteDatabase database = helper.getReadableDatabase();

        String[] queryArgs = {localUri.toString()};
        Cursor cursor = database.query("offline_files",
                columns,
                "local_uri = ?",
                queryArgs,
                null, null, null);
        if (cursor.moveToFirst()) {
            response = gson.fromJson(
                    cursor.getString(cursor.getColumnIndex("stream_create_response")),
                    StreamCreateResponse.class);
        }

        IoUtils.closeCursor(cursor);
        return response;
    }

    /**
     * Opens offline_files.db at schema version 3; SQLiteOpenHelper calls onCreate, onUpgrade or
     * onDowngrade by comparing this number with the version stored in the file.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final int VERSION = 3;

        DatabaseHelper() {
            super(BaseApplication.get(), "offline_files.db", null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Creates the full version 3 schema at once, so a new install never runs onUpgrade.
            database.execSQL("CREATE TABLE offline_files ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "cloud_oblafen TEXT,"
                    + "local_uri TEXT,"
                    + "thumb_local_uri TEXT,"
                    + "updated INTEGER,"
                    + "saved INTEGER,"
                    + "size INTEGER DEFAULT -1,"
                    + "session_id TEXT,"
                    + "status TEXT,"
                    + "revision TEXT,"
                    + "is_pending_to_upload INTEGER,"
                    + "strategy TEXT," // version 2 column
                    + "mimetype TEXT," // version 2 column
                    + "taks_id INTEGER,"
                    + "stream_create_response TEXT" // version 3 column
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, final int oldVersion, int newVersion) {
            // The steps add up: from version 1 both blocks run, adding strategy, mimetype and then
            // stream_create_response, while from version 2 only the last column is added. Existing
            // rows keep their data, with the new columns null.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE offline_files ADD strategy TEXT;");
                db.execSQL("ALTER TABLE offline_files ADD mimetype TEXT;");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE offline_files ADD stream_create_response TEXT;");
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The table is dropped and rebuilt with the same columns onCreate uses, so every
            // stored row is discarded.
            final String DROP_TABLE = "DROP TABLE IF EXISTS offline_files;";
            final String CREATE_TABLE_VERSION_1 = "CREATE TABLE offline_files ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "cloud_oblafen TEXT,"
                    + "local_uri TEXT,"
                    + "thumb_local_uri TEXT,"
                    + "updated INTEGER,"
                    + "saved INTEGER,"
                    + "size INTEGER DEFAULT -1,"
                    + "session_id TEXT,"
                    + "status TEXT,"
                    + "revision TEXT,"
                    + "is_pending_to_upload INTEGER,"
                    + "strategy TEXT," // version 2 column
                    + "mimetype TEXT," // version 2 column
                    + "taks_id INTEGER,"
                    + "stream_create_response TEXT" // version 3 column
                    + ");";

            db.execSQL(DROP_TABLE);
            db.execSQL(CREATE_TABLE_VERSION_1);
        }
    }

    /**
     * Returns the thumbnail uri of the newest row for the cloud uri, or null when the uri is
     * rejected, no row exists or the column is null.
     */
    public Uri getThumbLocalUri(Uri cloudUri) {
        Cursor cursor = queryByCloudUri(cloudUri);
        if (cursor != null) {
            String localUri = null;

            if (cursor.moveToFirst()) {
                localUri = cursor.getString(cursor.getColumnIndex("thumb_local_uri"));
            }

            cursor.close();

            if (localUri != null) {
                return Uri.parse(localUri);
            }
        }

        return null;
    }

    /**
     * Deletes, through removeByLocalUri, each local copy found for the cloud uri together with its
     * file, and sums the rows removed. A later row whose local uri was already deleted adds 0.
     * Returns 0 when the uri is rejected.
     */
    public int removeByCloudUri(Uri cloudUri) {
        Cursor cursor = queryByCloudUri(cloudUri);
        if (cursor == null) {
            return 0;
        }
        int affectedRows = 0;
        while (cursor.moveToNext()) {
            String uriStr = cursor.getString(cursor.getColumnIndex("local_uri"));
            Uri uri = Uri.parse(uriStr);
            affectedRows += removeByLocalUri(uri);
        }
        IoUtils.closeCursor(cursor);

        return affectedRows;
    }

    /**
     * Deletes every row with this local uri, inlined as an escaped literal. The file on disk is
     * deleted only when the flag is set and at least one row went away, so an unknown uri leaves
     * files untouched.
     */
    private int deleteByLocalUri(Uri localUri, boolean deleteFileFlag) {
        SQLiteDatabase database = helper.getWritableDatabase();
        int affectedRows = database.delete(
                "offline_files",
                "local_uri = " + DatabaseUtils.sqlEscapeString(localUri.toString()),
                null);

        if (deleteFileFlag && affectedRows > 0) {
            // delete local file
            File localFile = new File(localUri.getPath());
            localFile.delete();
        }

        return affectedRows;
    }

    /**
     * Sets status on every row with this local uri and returns how many rows changed, 0 when none
     * match.
     */
    public int setStatus(Uri uri, String status) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("status", status);
        int affectedRows = database.update(
                "offline_files",
                values,
                "local_uri = ? ",
                new String[]{uri.toString()});
        return affectedRows;
    }

    /**
     * Stores the upload task id in the column spelled taks_id, which is the column
     * TaskStatusRefresher queries by task id.
     */
    public void setTaskId(int taskId, Uri localUri) {
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues(1);
        values.put("taks_id", taskId);

        database.update(
                "offline_files",
                values,
                "local_uri = ?",
                new String[]{localUri.toString()});
    }

    /**
     * Public removal always deletes the local file as well as the rows.
     */
    public int removeByLocalUri(Uri localUri) {
        return deleteByLocalUri(localUri, true);
    }

}
