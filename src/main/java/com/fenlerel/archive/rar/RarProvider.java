/*
 * Serves files inside RAR archives through a content provider under the package's ".rar"
 * authority. Each call resolves the URI into an archive and an entry with ArchiveUriResolution;
 * size, stream and type come from that entry, while the display name is the last segment of the
 * URI path.
 */
package com.fenlerel.archive.rar;

import android.net.Uri;

import rar.ArchiveUriResolution;


import java.io.IOException;
import java.io.InputStream;

import header.RarHeader;

import app.util.UriUtils;

import rar.RarFileWrapper;

import app.provider.BaseFileProvider;

import app.util2.MimeTypes;

import com.fenlerel.android.BaseApplication;

public class RarProvider extends BaseFileProvider
{
    public static final String AUTHORITY = BaseApplication.get().getPackageName() + ".rar";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    public final String getDisplayName(Uri uri) throws Exception
    {
        return UriUtils.getFileNameFromPath(uri.getPath());
    }

    @Override
    public final long getFileSize(Uri uri) throws Exception
    {
        ArchiveUriResolution res = ArchiveUriResolution.forUri(uri);
        RarFileWrapper entry = res.findEntry(uri);
        RarHeader header = entry.header;
        // An entry without a header reports a size of 0.
        return header == null ? 0 : header.size;
    }

    @Override
    public final InputStream openStream(Uri uri) throws IOException
    {
        ArchiveUriResolution res = ArchiveUriResolution.forUri(uri);
        RarFileWrapper entry = res.findEntry(uri);
        RarHeader header = entry.header;

        if (header == null)
        {
            // An entry without a header yields a null stream rather than an exception.
            return null;
        }

        // The entry's password is applied to the archive before the stream is requested, so that
        // getInputStream uses it.
        res.archive.setPassword(entry.password);
        return res.archive.getInputStream(header);
    }

    @Override
    public final String getType(Uri uri)
    {
        ArchiveUriResolution res = ArchiveUriResolution.forUri(uri);
        String entryPath = res.findEntry(uri).path;
        // The type follows the entry's path inside the archive, not the provider URI.
        return MimeTypes.getMimeTypeForUrl(entryPath);
    }
}
