package app.filebrowser.actions;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;

/**
 * On each scan completion, rewrites the format column of the matching row in the files table
 * for the path that was scanned.
 */
public final class MediaFormatUpdater implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void  onScanCompleted(final String path, final Uri uri) {
        final ContentValues values = new ContentValues();
        // after a scan, entries stored with format 12288 are changed to format 12289
        values.put("format", 12289);
        // The scanned path is passed as a selection arg.
        BaseApplication.get().getContentResolver().update(UriOps.filesUri, values,
                "format = 12288 AND _data = ?", new String[] { path });
    }
}
