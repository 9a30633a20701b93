/*
 * Loads the pending-upload rows of OfflineFileDatabase as PendingUploadEntry items for a directory
 * view. loadFromSource walks the pending cursor and builds each entry with fromCursor. It marks
 * each entry with the network state and passes sortField and sortOrder to setStatusColors, then
 * wraps the list in a DirLoadResult. A content change triggers refreshContent, which reloads the
 * list.
 */
package app.offline;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.network.NetworkUtils;
import app.util.IoUtils;

import java.util.ArrayList;
import java.util.Set;

public final class PendingUploadsLoader extends DirectoryLoader {
    public int sortField;
    public int sortOrder;

    @Override // com.fenlerel.libfilemng.fragment.base.DirectoryLoader
    @Nullable
    public final Set<Uri> getBookmarkUris() {
        // This listing has no bookmarked URIs, so null is returned.
        return null;
    }

    @Override
    public final DirLoadResult loadFromSource(DirViewState dirViewState) throws Throwable {
        ArrayList arrayList = new ArrayList();
        OfflineFileDatabase db = OfflineFileDatabase.getInstance();
        // A null cursor gives an empty result rather than a failure.
        Cursor pending = db.queryPending();
        if (pending != null) {
            try {
                // Network state is read once per load, so every entry of one load gets the same
                // value.
                boolean isNetworkOnline = NetworkUtils.isNetworkOnline();
                while (pending.moveToNext()) {
                    PendingUploadEntry fromCursor = fromCursor(pending);
                    fromCursor.setHasInternetConnection(isNetworkOnline);
                    fromCursor.setStatusColors(this.sortField, this.sortOrder);
                    arrayList.add(fromCursor);
                }
            } finally {
                // The cursor is closed even when fromCursor throws, for example on an unknown
                // strategy name.
                IoUtils.closeCursor(pending);
            }
        }
        return new DirLoadResult(arrayList);
    }

    @Override // com.fenlerel.libfilemng.fragment.base.DirectoryLoader
    public final void onContentChanged() {
        refreshContent();
    }

    /**
     * cloud_oblafen and local_uri must not be null, since Uri.parse rejects null. A null strategy
     * gives a null deduplication strategy. Any other value must exactly match a
     * DeduplicateStrategy constant name, or valueOf throws IllegalArgumentException.
     */
    public static PendingUploadEntry fromCursor(Cursor cursor) {
        // Column names are looked up on each call; taks_id is written under the same name by
        // ResetUploadTask.
        String string = cursor.getString(cursor.getColumnIndex("cloud_oblafen"));
        String string2 = cursor.getString(cursor.getColumnIndex("local_uri"));
        String string3 = cursor.getString(cursor.getColumnIndex("status"));
        long j10 = cursor.getLong(cursor.getColumnIndex("size"));
        int i10 = cursor.getInt(cursor.getColumnIndex("taks_id"));
        String string4 = cursor.getString(cursor.getColumnIndex("revision"));
        String string5 = cursor.getString(cursor.getColumnIndex("strategy"));
        String string6 = cursor.getString(cursor.getColumnIndex("mimetype"));
        String string7 = cursor.getString(cursor.getColumnIndex("session_id"));
        Files.DeduplicateStrategy deduplicateStrategy = string5 != null ? Files.DeduplicateStrategy.valueOf(string5) : null;
        Uri parse = Uri.parse(string);
        Uri parse2 = Uri.parse(string2);
        return new PendingUploadEntry(parse, parse2, string3, j10, i10, string4, deduplicateStrategy, string6, string7);
    }
}
