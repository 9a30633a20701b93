/*
 * Loads the uploads queued in OfflineManager into a list for a directory view. loadFromSource
 * walks the pending-uploads cursor and turns each row into a PendingUploadEntry with
 * entryFromCursor. It stamps each entry with the current connectivity and the sortMode and
 * sortOrder fields, then returns the entries in a ListState in cursor order. Any content change
 * resets the loader and notifies listeners.
 */
package com.fenlerel.office.offline;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import filesource.FileEntry;
import com.fenlerel.util.net.NetworkStatus;

import java.util.ArrayList;
import java.util.Set;

import app.files.ui.DirFilterState;
import app.files.ui.ListState;

public final class PendingUploadsLoader extends DirectoryLoader {

    public int sortMode;
    public int sortOrder;

    @Override
    public final ListState loadFromSource(DirFilterState filter) throws Throwable {
        ArrayList<FileEntry> entries = new ArrayList<>();
        // try-with-resources closes the cursor even when converting a row throws; the exception
        // then propagates out of loadFromSource.
        try (Cursor pendingUploads = OfflineManager.getInstance().queryPendingUploads()) {
            // Connectivity is sampled once per load, so every entry in one list gets the same
            // value.
            boolean hasInternetConnection = NetworkStatus.isConnected();
            while (pendingUploads.moveToNext()) {
                PendingUploadEntry entry = entryFromCursor(pendingUploads);
                entry.setHasInternetConnection(hasInternetConnection);
                entry.setColors(sortMode, sortOrder);
                entries.add(entry);
            }
        }
        return new ListState(entries);
    }

    @Override
    public final void onContentChanged() {
        resetAndNotify();
    }

    /**
     * Reads one row by column name. The Range suppression silences the lint warning that
     * getColumnIndex can return -1.
     */
    @SuppressLint("Range")
    public static PendingUploadEntry entryFromCursor(Cursor cursor) {
        String cloudUri = cursor.getString(cursor.getColumnIndex("cloud_oblafen"));
        String localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        int taskId = cursor.getInt(cursor.getColumnIndex("taks_id"));
        String revision = cursor.getString(cursor.getColumnIndex("revision"));
        String strategy = cursor.getString(cursor.getColumnIndex("strategy"));
        String mime = cursor.getString(cursor.getColumnIndex("mimetype"));
        String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));

        // A null strategy stays null. A non-null name that matches no DeduplicateStrategy constant
        // makes valueOf throw IllegalArgumentException.
        Files.DeduplicateStrategy deduplicateStrategy = strategy != null ? Files.DeduplicateStrategy.valueOf(strategy) : null;

        // Uri.parse rejects null, so the cloud and local uri columns must hold non-null values.
        return new PendingUploadEntry(Uri.parse(cloudUri),
                Uri.parse(localUri),
                status,
                size,
                taskId,
                revision,
                deduplicateStrategy,
                mime,
                sessionId);
    }

    @Override
    @Nullable
    public final Set<Uri> getBookmarkUris() {
        // This loader supplies no bookmark Uris.
        return null;
    }

}
