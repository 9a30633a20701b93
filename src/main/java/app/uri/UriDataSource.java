/*
 * Caches content addressed by URI in a FileCache: the cache key is the full URI string, freshness
 * comes from the content resolver's date_modified column, and data is read through UriOps.
 */
package app.uri;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.util.IoUtils;
import cache.FileCache;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;

import java.io.IOException;
import java.io.InputStream;

public class UriDataSource extends FileCache
{
    /**
     * The size column is requested but not read in this class.
     */
    public final static String[] PROJECTION = { "date_modified", "_size" };

    public UriDataSource(String appName) throws IOException
    {
        super(appName);
    }

    @Override
    public String getKeyName(Uri uri)
    {
        return uri.toString();
    }

    @Override
    public final long getRemoteLastModified(Uri key)
    {
        Cursor cursor = null;
        try
        {
            cursor = BaseApplication.get().getContentResolver().query(key, PROJECTION, null, null, null);
            // A null cursor, an empty result or a missing date column each give -1, as does any
            // exception thrown by the query.
            if (cursor == null || !cursor.moveToNext() || (cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED) == -1))
                return -1;

            return cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
        }
        catch (Exception e)
        {
            return -1;
        }
        finally
        {
            IoUtils.closeCursor(cursor);
        }
    }

    @Override
    public final InputStream openStream(Uri key) throws IOException
    {
        try
        {
            return UriOps.openInputStream3(key);
        }
        catch (IOException ioe)
        {
            // An IOException is rethrown unchanged and any other exception is wrapped, so callers
            // only need to handle IOException.
            throw ioe;
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }
}
