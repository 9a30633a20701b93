/*
 * Resets one pending upload in the offline_files table and then asks the fragment to refresh. The
 * row is chosen by the entry's local URI and session ID. Its taks_id is set to the given task ID
 * and its status is cleared. The database write runs on whichever thread calls run.
 */
package app.offline;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.office.offline.PendingUploadsFragment;

public final class ResetUploadTask implements Runnable {
    public final int taskId;
    public final PendingUploadEntry entry;

    public ResetUploadTask(PendingUploadsFragment f, int taskId, PendingUploadEntry entry) {
        this.fragment = f;
        this.taskId = taskId;
        this.entry = entry;
    }

    public final PendingUploadsFragment fragment;

    @Override
    public final void run() {

        BasicBrivaRia f = fragment;
        int taskId = this.taskId;
        PendingUploadEntry entry = this.entry;
        OfflineFileDatabase db = OfflineFileDatabase.getInstance();

        Uri fileUri = entry.getLocalUri();
        String sessionId = entry.getSessionId();
        SQLiteDatabase wdb = db.helper.getWritableDatabase();
        ContentValues data = new ContentValues(1);
        data.put("taks_id", taskId);
        // Putting a null String stores SQL NULL, which clears the status column.
        data.put("status", (String) null);
        // Both local_uri and session_id must match. If no row does, nothing changes, but the
        // refresh below is still scheduled.
        wdb.update("offline_files", data, "local_uri = ? AND session_id = ?", new String[]{fileUri.toString(), sessionId});

        f.scheduleRefresh();
    }
}
