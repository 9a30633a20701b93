package com.fenlerel.archive.rar;

import android.net.Uri;

import rar.ArchiveUriResolution;

import com.github.junrar.exception.RarException;

import java.io.IOException;
import java.io.InputStream;

import unrar.RarEntryHeader;

import app.util.UriUtils;

import rarfs.RarEntry;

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
        RarEntry entry = res.getEntry(uri);
        RarEntryHeader header = entry.header;
        return header == null ? 0 : header.unpackedSize;
    }

    @Override
    public final InputStream openStream(Uri uri) throws IOException
    {
        ArchiveUriResolution res = ArchiveUriResolution.forUri(uri);
        RarEntry entry = res.getEntry(uri);
        RarEntryHeader header = entry.header;

        if (header == null)
        {
            return null;
        }

        try
        {
            res.archive.setPassword(entry.password);
            return res.archive.getInputStream(header);
        }
        catch (RarException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String getType(Uri uri)
    {
        ArchiveUriResolution res = ArchiveUriResolution.forUri(uri);
        String entryPath = res.getEntry(uri).path;
        return MimeTypes.getMimeTypeForUrl(entryPath);
    }
}
