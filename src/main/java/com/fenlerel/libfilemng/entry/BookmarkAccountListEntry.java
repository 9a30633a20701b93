/*
 * Wraps a bookmarked location as a list entry whose name, timestamp, size, directory flag and
 * extension are all fixed in the constructor. Whether the entry can be deleted depends on the URI
 * scheme: smb never, account URIs when the account API supports writing, and content URIs on API
 * 30+ depending on whether they, or the archive they point into, sit in a system document tree.
 * Every other URI is deletable. Deleting passes the URI to BookmarkManager.deleteBookmarkAndSave.
 * The description is worked out from the URI's location on first use and cached in desc.
 */
package com.fenlerel.libfilemng.entry;

import java.util.Objects;

import smb.SmbProvider;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia;

import archive.ArchiveUris;

import app.bookmarks2.BookmarkManager;

import app.filebrowser.actions.ContentUriUtils;

import filesource.FileEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import app.util.UriUtils;

public class BookmarkAccountListEntry extends BaseLockableEntry
{
    private FileEntry _entry;
    private long _size;
    private boolean _isDir;
    private String _name;
    private Uri _uri;
    private long _timestamp;
    private String _ext;

    private String desc;

    public BookmarkAccountListEntry(Uri uri, String fileName, String ext, int icon, boolean isDirectory, long timestamp, long size, boolean isShareable)
    {
        this._uri = uri;
        this._name = fileName;
        if (icon > 0)
            setIconResId(icon);
        _isDir = isDirectory;
        _timestamp = timestamp;
        _size = size;
        isShared  = isShareable;
        // Lowercasing with Locale.ENGLISH turns "PDF" into "pdf" whatever the device locale is. A
        // null or empty ext leaves _ext null, so getMimeTypeName falls back to the base class.
        if (!TextUtils.isEmpty(ext))
            _ext = ext.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public final String getFileName()
    {
        return _name;
    }

    @Override
    public final long getTimestamp()
    {
        return _timestamp;
    }

    @Override
    public final long getSize()
    {
        return _size;
    }

    /**
     * Directories report isDirectory, and isShareable is always false here, so
     * BaseLockableEntry.isLoadable is false for directories and true for files.
     */
    @Override
    public final boolean isDirectory()
    {
        return _isDir;
    }

    @Override
    public final boolean isDeletable() {
        Uri uri = _uri;

        if ("smb".equals(uri.getScheme())) {
            // Throws NullPointerException if SmbProvider.instance is null; otherwise smb entries
            // are never deletable.
            Objects.requireNonNull(SmbProvider.instance);
            return false;
        }

        if ("account".equals(uri.getScheme()))
            return UriOps.accountApi.writeSupported(uri);

        // On API 30+, a content URI outside a system document tree is deletable unless it is an
        // archive that resolves into one. System document URIs fall through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && "content".equals(uri.getScheme())) {
            if (!ContentUriUtils.isSystemDocumentUri(uri, false)) {
                boolean archiveInSystemDocument = false;

                if (UriOps.isArchiveUri(uri)) {
                    if ("content".equals(uri.getScheme())) {
                        // The content URI is resolved first so the zip or rar scheme of the
                        // archive can be tested below.
                        Uri resolved = UriOps.resolveContentUri(uri, true, true);
                        if (resolved != null)
                            uri = resolved;
                    }

                    String scheme = uri.getScheme();
                    boolean isZip = "zip".equals(scheme);
                    boolean isRar = "rar".equals(scheme);

                    if (isZip) {
                        // For zip URIs the first path segment holds the URI of the archive file
                        // itself, and that URI is what gets tested for being a system document.
                        uri = Uri.parse(UriUtils.getPathSegmentAt(uri, 0));
                        if (uri != null)
                            archiveInSystemDocument = ContentUriUtils.isSystemDocumentUri(uri, false);
                    } else if (isRar) {
                        // For rar URIs, a path containing a "saf" directory segment counts as
                        // lying inside a system document tree.
                        archiveInSystemDocument = uri.getPath().contains(File.separatorChar + "saf" + File.separatorChar);
                    }
                }

                if (!archiveInSystemDocument)
                    return true;
            }
            return false;
        }

        return true;
    }

    @Override
    public final InputStream openRawInputStream() throws IOException {
        try {
            // Other exceptions are wrapped in IOException, so callers only need to handle
            // IOException.
            return UriOps.openInputStream3(_uri);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public final boolean isVersioned()
    {
        return false;
    }

    @Override
    public final boolean isMounted()
    {
        return false;
    }

    @Override
    public final boolean isShareable()
    {
        return false;
    }

    @Override
    public final void performDelete()
    {
        BookmarkManager.deleteBookmarkAndSave(_uri);
    }

    @Override
    public final Uri getUri() {
        return _uri;
    }
    
    @Override
    public final CharSequence getDescription()
    {
        if (desc != null)
            return desc;
        // A zip description is the name of the first location info, with no title lookup. An empty
        // list would throw here.
        if (_uri.getScheme().equals("zip")) {
            List<LocationInfo> list = ZipBrivaRia.buildLocationInfos(_uri);
            desc = list.get(0).name;
            return desc;
        }
        Uri uri = _uri;
        // A rar URI is swapped for the URI of the archive file before its location title is looked
        // up.
        if (uri.getScheme().equals("rar"))
            uri = ArchiveUris.getArchiveUri(uri);
        CharSequence ret = UriOps.getLocationTitle(uri).title;
        // A missing title is cached as an empty string, so the failing lookup is not repeated.
        if (Debug.assertNot(ret == null)) {
            desc = "";
            return desc;
        }
        desc = ret.toString();
        return desc;
    }

    @Override
    public final String getMimeTypeName()
    {
        return _ext != null ? _ext : super.getMimeTypeName();
    }
}
