/*
 * Lists the contents of a RAR archive named by a URI, turning that URI into a form a RarArchive
 * can open. loadFromSource swaps a content URI for a file URI when one can be resolved, and passes
 * other schemes through UriOps. It then opens a handler and keeps it in archiveHandler for later
 * loads, falling back to RarCache's local copy when the URI gives no handler. createErrorResult
 * wraps a failure and, where RarCache has a copy, attaches an entry for it. Loading rewrites
 * archiveUri, so later loads and error results use the resolved URI.
 */
package com.fenlerel.libfilemng.fragment.archive.rar;

import android.content.ContentResolver;
import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.archive.rar.RarCache;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import filesource.FileEntry;

import java.util.ArrayList;
import com.fenlerel.libfilemng.entry.FileListEntry;

import app.rar.RarArchive;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RarDirLoader extends DirectoryLoader
{
    public Uri archiveUri;
    /**
     * Only created while null, so later loads reuse the handler from the first successful open
     * instead of reopening the archive.
     */
    public RarArchive archiveHandler = null;

    public RarDirLoader(Uri uri)
    {
        archiveUri = uri;
    }

    @Override
    public DirLoadResult createErrorResult(Throwable e)
    {
        // The error result carries the cached archive copy as lastFile when RarCache has one;
        // RarBrivaRia needs it to offer auto-conversion. An IOException leaves lastFile null.
        DirLoadResult result = new DirLoadResult(e);
        try
        {
            File cacheFile = (File) RarCache.getInstance().load(archiveUri);
            // The absolute path is taken first, so the file URI never carries a relative path.
            result.currentEntry = UriOps.resolveEntry(Uri.fromFile(cacheFile.getAbsoluteFile()), null);
        }
        catch (IOException e2)
        {
            // no cached copy of the archive
        }
        catch (Throwable t)
        {
            // Other failures are reported rather than thrown, so the original error is still
            // returned as a result.
            Debug.report(t);
        }
        return result;
    }

    @Override
    public DirLoadResult loadFromSource(DirViewState params) throws Throwable
    {
        if (ContentResolver.SCHEME_CONTENT.equals(archiveUri.getScheme()))
        {
            // The URI is replaced only when it resolves to a file URI; otherwise it stays a
            // content URI and is opened as is.
            Uri finalUri = UriOps.resolveContentUri(this.archiveUri, true);
            if (finalUri != null && ContentResolver.SCHEME_FILE.equals(finalUri.getScheme()))
                this.archiveUri = finalUri;
        }

        if (!ContentResolver.SCHEME_CONTENT.equals(archiveUri.getScheme()) && !ContentResolver.SCHEME_FILE.equals(archiveUri.getScheme()))
        {
            // Any scheme other than content or file is resolved through UriOps before the archive
            // is opened.
            archiveUri = UriOps.resolveUriForEntry(archiveUri, null);
        }

        if (archiveHandler == null)
            archiveHandler = RarArchive.forUri(archiveUri);
        if (archiveHandler == null)
        {
            // fall back to the cached local copy of the archive
            File cacheFile = (File) RarCache.getInstance().load(archiveUri);
            // archiveUri now points at the cached file, so later loads and createErrorResult use
            // that copy directly.
            archiveUri = Uri.fromFile(cacheFile);
            archiveHandler = RarArchive.forUri(archiveUri);
            Debug.assertTrue(archiveHandler != null);
        }

        List<FileListEntry> result = archiveHandler.listFiles(archiveUri);
        // The FileListEntry list is copied into a new list of FileEntry to match the DirLoadResult
        // constructor.
        return new DirLoadResult(new ArrayList<FileEntry>(result));
    }
}
