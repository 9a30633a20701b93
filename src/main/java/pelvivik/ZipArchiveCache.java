package pelvivik;

import android.net.Uri;

import app.uri.UriDataSource;

import java.io.IOException;

/**
 * A data source for caching zip archives in the file system cache.
 */
public final class ZipArchiveCache extends UriDataSource
{
    public static ZipArchiveCache instance;

    /**
     * Returns the ZipArchiveCache instance.
     *
     * @return the ZipArchiveCache instance
     */
    public static ZipArchiveCache getInstance()
        throws IOException
    {
        if (instance == null)
            instance = new ZipArchiveCache();

        return instance;
    }

    /**
     * Returns the cache file name for the URI.
     *
     * @param uri the URI
     * @return a cache file name for the URI
     */
    @Override
    public final String getKeyName(Uri uri)
    {
        return uri.toString() + ".zip";
    }

    /**
     * Constructor.
     */
    public ZipArchiveCache()
        throws IOException
    {
        // Cache files are kept under the "zip_cache" name given to the data source.
        super("zip_cache");
    }
}
