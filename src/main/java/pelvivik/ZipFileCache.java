/*
 * Caches opened zip archives by a key built from the archive URI, its last-modified time and path
 * segment 1. toKey builds that key from a zip URI. fetch takes a local file for the archive from
 * ZipArchiveCache, opens a ZipArchiveFile on it and keeps it through a soft reference. getCached
 * returns the kept object while it has not been collected. A changed last-modified time gives a
 * different key, so a modified archive is opened again.
 */
package pelvivik;

import android.net.Uri;
import android.text.TextUtils;

import zipformat.ZipArchiveFile;

import app.util.UriUtils;
import cache.KeyedLoadCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class ZipFileCache extends KeyedLoadCache
{
    public static ZipFileCache instance;

    public static ZipFileCache getInstance()
        throws IOException
    {
        if (instance == null)
            instance = new ZipFileCache();

        return instance;
    }

    public HashMap entries = new HashMap<>();

    @Override
    public final Object getCached(Object _key)
    {
        PelviVikKey key = (PelviVikKey) _key;
        SoftReference ref = (SoftReference) entries.get(key);
        if (ref != null)
        {
            ZipArchiveFile entry = (ZipArchiveFile) ref.get();
            String entryName = key.entryName;

            // Keys compare equal by URI and time only. A stored object is therefore reused only
            // when segment 1 is empty or equals its encoding field; otherwise null forces a fetch.
            if (entry != null && (TextUtils.isEmpty(entryName) || entryName.equals(entry.encoding)))
                return entry;
        }
        return null;
    }

    @Override
    public final Object toKey(Uri uri)
    {
        try {
            Uri archive = Uri.parse(UriUtils.getPathSegmentAt(uri, 0));
            long lastModified = ZipArchiveCache.getInstance().getLastModified(archive);
            String entryName = UriUtils.getPathSegmentAt(uri, 1);

            return new PelviVikKey(archive, lastModified, entryName);
        }
        catch (IOException e)
        {
            // Rethrown unchecked because toKey declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object fetch(Uri uri, Object _key)
        throws IOException
    {
        PelviVikKey key = (PelviVikKey) _key;
        File archiveFile = ZipArchiveCache.getInstance().get(key.uri);
        ZipArchiveFile ret = new ZipArchiveFile(archiveFile, key.entryName);
        // A soft reference lets the garbage collector drop the archive under memory pressure;
        // getCached then returns null and the next load fetches again.
        entries.put(key, new SoftReference<>(ret));
        return ret;
    }
}
