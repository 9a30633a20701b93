package app.filebrowser.actions;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;

/**
 * On each scan completion, rewrites the format column of matching rows in the files table,
 * whatever path was scanned.
 */
public final class MediaFormatUpdater implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void  onScanCompleted(final String path, final Uri uri) {
        final ContentValues values = new ContentValues();
        // after a scan, entries stored with format 12288 are changed to format 12289
        values.put("format", 12289);
        // Null selection args, since the where clause is a fixed literal.
        BaseApplication.get().getContentResolver().update(UriOps.filesUri, values,
                "format = 12288", null);
    }
}
