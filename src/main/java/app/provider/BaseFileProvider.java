/*
 * A read-only content provider base. Subclasses supply the display name, size and stream for a
 * URI. This class answers metadata queries with a one-row cursor and serves reads through a
 * StreamFileOpener that it creates lazily. Insert, update and delete always throw. openFile
 * accepts only mode "r".
 */
package app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlerel.provider.StreamFileOpener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseFileProvider extends ContentProvider {
    /**
     * Null until the first openFile call, then reused for every later read.
     */
    public StreamFileOpener delegate;

    @Override
    public final boolean onCreate() {
        // No setup is needed, so creation always reports success.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection returns all four supported columns in this order. A projection that is
        // given is used as is.
        String[] columns = projection == null ? new String[] {
                "mime_type",
                "_display_name",
                "_size",
                "date_modified"
        } : projection;
        Object[] values = new Object[columns.length];
        // Walks the columns from last to first, using index length - 1. A three-column projection
        // fills indexes 2, 1, then 0.
        for (int length = columns.length; length > 0; length--) {
            // A getter that throws leaves its cell null instead of failing the whole query. Column
            // names not listed here also stay null.
            try {
                if ("_display_name".equals(columns[length - 1])) {
                    values[length - 1] = getDisplayName(uri);
                } else if ("_size".equals(columns[length - 1])) {
                    values[length - 1] = Long.valueOf(getFileSize(uri));
                } else if ("mime_type".equals(columns[length - 1])) {
                    values[length - 1] = getType(uri);
                } else if ("date_modified".equals(columns[length - 1])) {
                    // With the default getLastModified this column holds -1, boxed as a Long.
                    values[length - 1] = getLastModified(uri);
                }
            } catch (Throwable unused) {
            }
        }
        // The cursor always has exactly one row, whatever the selection arguments say.
        MatrixCursor matrixCursor = new MatrixCursor(columns, 1);
        matrixCursor.addRow(values);
        return matrixCursor;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor descriptor = null;
        // Any other mode, such as "w" or "rw", is rejected as though the file were missing. The
        // check ignores case.
        if (!"r".equalsIgnoreCase(mode)) {
            throw new FileNotFoundException();
        }
        try {
            if (this.delegate == null) {
                this.delegate = new StreamFileOpener(this);
            }
            // A FileNotFoundException from the opener reaches the caller. Any other failure is
            // printed and openFile returns null.
            descriptor = this.delegate.openPipe(uri);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return descriptor;
    }

    /**
     * Default used when a subclass has no timestamp to report.
     */
    public long getLastModified(Uri uri) {
        return -1L;
    }

    /**
     * query swallows exceptions from this getter and from getFileSize, leaving the matching column
     * null.
     */
    public abstract String getDisplayName(Uri uri) throws Exception;

    public abstract long getFileSize(Uri uri) throws Exception;

    public abstract InputStream openStream(Uri uri) throws IOException;
}
