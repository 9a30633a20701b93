/*
 * Lists one directory level of a ZIP archive for a file browser, addressing archives through
 * "zip"-scheme URIs. The constructor wraps any other URI into that form. createResult loads the
 * archive through ZipArchiveCache and, when the loaded archive holds a non-empty path, lists under
 * the URI extended by it. listZipEntries checks name encoding at the root, then turns the children
 * of the matching tree node into folder and file entries. getZipEntry resolves a single URI to one
 * entry by the same lookup. The loader listens to MediaMountReceiver while started and reloads on
 * every mount or media change.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.archive.zip.ZipArchiveCache;
import com.fenlerel.libfilemng.MediaMountReceiver;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ZipDirEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import com.fenlerel.office.filesList.FileListEntry;
import com.fenlerel.office.filesList.NeedZipEncodingException;
import com.fenlerel.util.StringUtils;

import app.helpers.UriUtils;
import zipflags.ZipEntryFlag;
import alrarex.ZipTreeNode;
import zipuri.ZipUris;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.l_2;
import org.apache.commons.compress.archivers.zip.p_2;

public class ZipDirLoader extends BaseDirectoryLoader implements MediaMountReceiver.MediaListener
{
    public Uri currentUri;

    public ZipDirLoader(Uri uri)
    {
        currentUri = toZipUri(uri);
    }

    public final Uri toZipUri(Uri uri)
    {
        // A zip URI passes through unchanged, so wrapping is never applied twice.
        if (uri.getScheme().equals("zip"))
            return uri;

        return ZipUris.zipOf(uri.toString(), null);
    }

    public static FileListEntry getZipEntry(Uri uri) throws IOException
    {
        p_2 zipFile = (p_2) ZipArchiveCache.getInstance().load(uri);
        // The URI's path segment at index 2 is the key looked up in the loaded archive.
        String path = UriUtils.getPathSegment(uri, 2);
        Object elem = zipFile.W.get(path);
        FileListEntry result = null;
        if (elem == null)
        {
            // A path with no match gives null rather than an exception.
            return null;
        }
        else if (elem instanceof ZipTreeNode)
        {
            ZipTreeNode tree = (ZipTreeNode)elem;
            result = new ZipDirEntry(uri, tree);
        }
        else
        {
            l_2 zipEntry = (l_2)elem;
            // An l_2 that reports itself as a directory produces no entry, so null is returned for
            // it as well.
            if (!zipEntry.isDirectory())
            {
                try
                {
                    // A failed encoding check surfaces to callers as an unchecked
                    // RuntimeException, not as NeedZipEncodingException.
                    StringUtils.checkEncoding(zipFile.k);
                    result = new ZipFileEntry(zipFile, zipEntry, uri);
                }
                catch (NeedZipEncodingException e)
                {
                    throw new RuntimeException();
                }
            }
        }
        return result;
    }

    public static List<FileListEntry> listZipEntries(Uri uri) throws IOException, NeedZipEncodingException
    {
        p_2 zipFile = (p_2) ZipArchiveCache.getInstance().load(uri);
        String path = UriUtils.getPathSegment(uri, 2);
        if (path == null && zipFile.e == null)  // we don't check the encoding if root dir is forced by the Uri.
        {
            // Any entry that fails these checks throws NeedZipEncodingException, and
            // ZipBrivaRia answers it with the encoding dialog.
            for (l_2 le : zipFile.b)
            {
                // An entry fails only when all three tests hold: le.x.b is false, it has no
                // UNICODE_PATH extra field, and p_2.j returns true for its name.
                if (!le.x.b && (le.d(ZipEntryFlag.UNICODE_PATH) == null) && p_2.j(le.f()))
                {
                    throw new NeedZipEncodingException();
                }
            }
        }
        ZipTreeNode curTree = (ZipTreeNode) zipFile.W.get(path);
        curTree.load();

        Iterator<Map.Entry<String, Object>> it = curTree.children.entrySet().iterator();
        List<FileListEntry> result = new ArrayList<>();
        while (it.hasNext())
        {
            Map.Entry<String, Object> e = it.next();
            Object o = e.getValue();
            if (o instanceof ZipTreeNode)
            {
                // Keys containing '/' are skipped too, so only single-segment names are listed as
                // folders.
                String name = e.getKey();

                // ignore parent folder and self reference folder
                if (name.equals("..") || name.equals(".") || name.contains("/"))
                    continue;

                ZipTreeNode tree = (ZipTreeNode)o;
                result.add(new ZipDirEntry(uri, tree));
            }
            else
            {
                l_2 zipEntry = (l_2)o;
                // Entries flagged as directories are never listed as files; folders appear only
                // through tree nodes.
                if (!zipEntry.isDirectory())
                {
                    // A file is kept only when its extension has a format index; an extension for
                    // which indexOfFormat returns -1 is dropped from the listing.
                    if (StringUtils.indexOfFormat(StringUtils.getExtension(zipEntry.getName())) != -1)
                        result.add(new ZipFileEntry(zipFile, zipEntry, uri));
                }
            }
        }
        return result;
    }

    @Override
    public void onStartLoading()
    {
        // The listener is registered only between start and stop, so media events reload only a
        // started loader.
        MediaMountReceiver.getInstance().addListener(this);
        super.onStartLoading();
    }

    @Override
    public void onStopLoading()
    {
        super.onStopLoading();
        MediaMountReceiver.getInstance().removeListener(this);
    }

    @Override
    public DirLoadResult createResult(DirLoadParams params) throws Throwable
    {
        p_2 zipFile = null;
        try
        {
            zipFile = (p_2) ZipArchiveCache.getInstance().load(currentUri);
        }
        catch (FileNotFoundException e)
        {
            // Without write-storage permission a missing archive yields a result with a null list;
            // with permission, zipFile stays null and the FileNotFoundException below is thrown.
            if (!BaseApplication.hasWriteStoragePermission())
                return new DirLoadResult((List)null);
        }
        
        if (zipFile == null)
        {
            Uri baseUri = ZipUris.getBaseUri(currentUri);
            // The error message names the underlying archive file taken from the base URI, not the
            // zip URI.
            throw new FileNotFoundException(UriOps.getFileNameFromUri(baseUri));
        }

        String path = zipFile.e;
        // A non-empty zipFile.e is appended to currentUri, and this listing uses the longer URI.
        Uri listUri = currentUri;
        if (!TextUtils.isEmpty(path))
            listUri = ZipUris.appendEntry(currentUri, path);
        List<FileListEntry> entries = listZipEntries(listUri);
        return new DirLoadResult(entries);
    }

    @Override
    public void onMediaMounted(String path)
    {
        // Both media callbacks ignore the path and reload the whole listing.
        forceLoad();
    }

    @Override
    public void onMediaChanged(String path)
    {
        forceLoad();
    }
}
