/*
 * Keeps the offline-availability rows of cloud files in Room's available_offline_table, looked up
 * by af_fileId. Whole rows are written through insertAdapter, and single-column changes and
 * deletes go through the update helper, which binds loose arguments and runs one statement in its
 * own transaction. Reads acquire a pooled RoomSQLiteQuery, map each row with readRow and release
 * both cursor and query in finally. Every public method first asserts that no suspending
 * transaction is active.
 */
package cloudcache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.cloud.cache.AvailableOfflineRow;
import app.cloud.cache.CloudFileCache;
import app.cloud.cache.OfflineInfo;

/**
 * Room implementation of CloudFileCache (available_offline_table). Each write runs in its own
 * transaction; reads map the columns by name.
 */
public final class CloudFileCacheImpl implements CloudFileCache {
    private final RoomDatabase db;
    /**
     * Built once and reused for every insert; INSERT OR REPLACE means a row that conflicts with
     * the new one is replaced instead of the insert failing.
     */
    private final EntityInsertionAdapter<OfflineInfo> insertAdapter;

    public CloudFileCacheImpl(RoomDatabase db) {
        this.db = db;
        this.insertAdapter = new EntityInsertionAdapter<OfflineInfo>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `available_offline_table` (`af_fileId`,`offlineFilePath`,"
                        + "`isWaitingForDownload`,`taskId`,`offlineRevision`,`needsUpdateFromServer`) "
                        + "VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement st, OfflineInfo info) {
                // Values are bound by 1-based position in the column order of the query above, so
                // reordering one side without the other stores fields in the wrong columns.
                bindString(st, 1, info.afFileId);
                bindString(st, 2, info.offlineFilePath);
                // Booleans are stored as 1 or 0, which readRow turns back into a boolean with !=
                // 0.
                st.bindLong(3, info.isWaitingForDownload ? 1 : 0);
                st.bindLong(4, info.taskId);
                bindString(st, 5, info.offlineRevision);
                st.bindLong(6, info.needsUpdateFromServer ? 1 : 0);
            }
        };
    }

    /**
     * Nulls must go through bindNull, so every nullable string column is bound here.
     */
    private static void bindString(SupportSQLiteStatement st, int index, String value) {
        if (value == null)
            st.bindNull(index);
        else
            st.bindString(index, value);
    }

    @Override
    public void insert(OfflineInfo info) {
        db.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful is reached; an exception skips it,
        // and endTransaction then rolls the write back.
        db.beginTransaction();
        try {
            insertAdapter.insert(info);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static AvailableOfflineRow readRow(Cursor c) {
        AvailableOfflineRow row = new AvailableOfflineRow();
        // getColumnIndex gives -1 for a column the cursor lacks, which leaves that field at the
        // default of a new row; string columns also skip SQL NULL, so those fields stay unset.
        int i = c.getColumnIndex("af_fileId");
        if (i != -1 && !c.isNull(i))
            row.afFileId = c.getString(i);
        i = c.getColumnIndex("offlineFilePath");
        if (i != -1 && !c.isNull(i))
            row.offlineFilePath = c.getString(i);
        i = c.getColumnIndex("isWaitingForDownload");
        if (i != -1)
            row.waitingForDownload = c.getInt(i) != 0;
        i = c.getColumnIndex("taskId");
        if (i != -1)
            row.taskId = c.getInt(i);
        i = c.getColumnIndex("offlineRevision");
        if (i != -1 && !c.isNull(i))
            row.offlineRevision = c.getString(i);
        return row;
    }

    /**
     * Acquires a pooled query with a single argument slot; each caller releases it in finally
     * after closing the cursor.
     */
    private RoomSQLiteQuery keyQuery(String sql, String key) {
        RoomSQLiteQuery q = RoomSQLiteQuery.acquire(sql, 1);
        if (key == null)
            q.bindNull(1);
        else
            q.bindString(1, key);
        return q;
    }

    @Override
    public AvailableOfflineRow findByKey(String key) {
        db.assertNotSuspendingTransaction();
        RoomSQLiteQuery q = keyQuery("select * from available_offline_table where af_fileId = ?", key);
        Cursor c = DBUtil.query(db, q, false, null);
        try {
            // Only the first matching row is read; no match gives null.
            return c.moveToFirst() ? readRow(c) : null;
        } finally {
            c.close();
            q.release();
        }
    }

    @Override
    public String getCachedFilePath(String key) {
        db.assertNotSuspendingTransaction();
        RoomSQLiteQuery q = keyQuery("select offlineFilePath from available_offline_table where af_fileId = ?", key);
        Cursor c = DBUtil.query(db, q, false, null);
        try {
            // Null both when no row matches and when the matching row's path is NULL.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } finally {
            c.close();
            q.release();
        }
    }

    @Override
    public List<AvailableOfflineRow> getAll() {
        db.assertNotSuspendingTransaction();
        RoomSQLiteQuery q = RoomSQLiteQuery.acquire("select * from available_offline_table", 0);
        Cursor c = DBUtil.query(db, q, false, null);
        try {
            // getCount sizes the list up front; moveToNext starts before the first row, so the
            // loop reads each row once.
            List<AvailableOfflineRow> list = new ArrayList<>(c.getCount());
            while (c.moveToNext())
                list.add(readRow(c));
            return list;
        } finally {
            c.close();
            q.release();
        }
    }

    /**
     * Binds args in order to 1-based placeholders: null as NULL, a Boolean as 1 or 0, anything
     * else by its toString, and returns the number of rows changed.
     */
    private int update(String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement st = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            if (a == null)
                st.bindNull(i + 1);
            else if (a instanceof Boolean)
                st.bindLong(i + 1, (Boolean) a ? 1 : 0);
            else
                st.bindString(i + 1, a.toString());
        }
        db.beginTransaction();
        try {
            // The count is returned only after the transaction is marked successful, so a failure
            // rolls back instead of reporting rows.
            int n = st.executeUpdateDelete();
            db.setTransactionSuccessful();
            return n;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(String key) {
        return update("delete from available_offline_table where af_fileId = ?", key);
    }

    @Override
    public void deleteAll() {
        // No arguments are bound, so every row of the table is removed.
        update("delete from available_offline_table");
    }

    @Override
    public int setWaitingForDownload(String key, boolean waiting) {
        return update("update available_offline_table set isWaitingForDownload = ? where af_fileId = ?", waiting, key);
    }

    @Override
    public int setDownloaded(String key, String path, String revision) {
        // Records a finished download in one statement: path and revision are set and the waiting
        // flag cleared together.
        return update("update available_offline_table set offlineFilePath = ?, offlineRevision = ?, "
                + "isWaitingForDownload = 0 where af_fileId = ?", path, revision, key);
    }

    @Override
    public int setNeedsUpdateFromServer(String key, boolean value) {
        return update("update available_offline_table set needsUpdateFromServer = ? where af_fileId = ?", value, key);
    }
}
