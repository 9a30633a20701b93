/*
 * Serves files inside ZIP archives through a content provider under the package's ".zip"
 * authority. The URI's path segments carry the request: segments 0 and 1 identify the archive,
 * segment 2 is the entry path and segment 3 the password. openArchive rebuilds the archive URI
 * from the first two segments and fetches the parsed archive from ZipFileCache, and getEntry then
 * looks the entry up by name; display name and type come from segment 2 alone, without opening the
 * archive.
 */
package com.fenlerel.archive.zip;

import android.net.Uri;
import android.os.Binder;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import zipformat.ZipArchiveFile;

import pelvivik.ZipArchiveCache;
import pelvivik.ZipFileCache;
import pelvivik.ZipUris;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import app.util.UriUtils;
import app.util.FileUtils2;

import app.util2.MimeTypes;

import app.provider.BaseFileProvider;

import com.fenlerel.android.BaseApplication;

public final class ZipProvider extends BaseFileProvider
{
    public static final String AUTHORITY = BaseApplication.get().getPackageName()
            + ".zip";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static ZipArchiveEntry getEntry(ZipArchiveFile archive, Uri uri) throws IOException
    {
        String entryPath = UriUtils.getPathSegmentAt(uri, 2);
        // entriesByName maps a name to a list because an archive may hold several entries with the
        // same name; the first one is used, and an absent name gives null.
        LinkedList<ZipArchiveEntry> entryList = archive.entriesByName.get(entryPath);
        ZipArchiveEntry entry = null;

        if (entryList != null)
        {
            entry = entryList.getFirst();
        }

        return entry;
    }

    public static ZipArchiveFile openArchive(Uri uri) throws IOException
    {
        // Clears the IPC caller's identity so the archive is read as this app's own process rather
        // than the calling app.
        Binder.clearCallingIdentity();
        Uri zipUri = ZipUris.buildZipUri(UriUtils.getPathSegmentAt(uri, 0),
                UriUtils.getPathSegmentAt(uri, 1), null, null);
        return (ZipArchiveFile) ZipFileCache.getInstance().get(zipUri);
    }

    @Override
    public final long getLastModified(Uri uri)
    {
        Binder.clearCallingIdentity();
        try
        {
            return ZipArchiveCache.getInstance().getLastModified(Uri.parse(UriUtils.getPathSegmentAt(uri, 0)));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // Any failure, including an unknown archive, reports -1 instead of throwing.
            return -1;
        }
    }

    @Override
    public final String getDisplayName(Uri uri) throws Exception
    {
        String entryPath = UriUtils.getPathSegmentAt(uri, 2);
        // For "docs/a/readme.txt" the slash is at index 6, giving "readme.txt"; a path without a
        // slash is returned whole.
        int slash = entryPath.lastIndexOf('/');
        if (slash != -1)
        {
            return entryPath.substring(slash + 1);
        }
        return entryPath;
    }

    @Override
    public final long getFileSize(Uri uri) throws Exception
    {
        ZipArchiveFile archive = openArchive(uri);
        ZipArchiveEntry entry = getEntry(archive, uri);
        // ZipArchiveEntry follows ZipEntry here, so an entry whose size is not recorded reports
        // -1.
        return entry.getSize();
    }

    @Override
    public final InputStream openStream(Uri uri) throws IOException
    {
        // Segment 3 carries the password, which getInputStream receives along with the entry.
        String archivePassword = UriUtils.getPathSegmentAt(uri, 3);
        ZipArchiveFile archive = openArchive(uri);
        ZipArchiveEntry entry = getEntry(archive, uri);
        return archive.getInputStream(entry, archivePassword);
    }

    @Override
    public final String getType(Uri uri)
    {
        String entryPath = UriUtils.getPathSegmentAt(uri, 2);
        // The type is chosen from the entry name's extension only, e.g. "txt" for
        // "docs/readme.txt".
        String ext = FileUtils2.getExtension(entryPath);
        return MimeTypes.getMimeTypeOrDefault(ext);
    }
}
