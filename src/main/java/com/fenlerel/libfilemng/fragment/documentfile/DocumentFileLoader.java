/*
 * Lists the children of one fixed uri for the shared directory loader: createResult passes that
 * uri to UriOps.listChildren and wraps the returned entries in a DirLoadResult.
 */
package com.fenlerel.libfilemng.fragment.documentfile;

import android.net.Uri;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentFileLoader extends BaseDirectoryLoader
{
    public final Uri uri;

    public DocumentFileLoader(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public DirLoadResult createResult(DirLoadParams inputParams) throws Throwable
    {
        FileEntry[] list = UriOps.listChildren(uri, true, null);

        List<FileEntry> entries = null;
        // When listChildren returns null, DirLoadResult is built with null rather than an empty
        // list, so a failed listing stays distinct from an empty directory.
        if(list != null)
        {
            entries = new ArrayList<>();
            entries.addAll(Arrays.asList(list));
        }

        return new DirLoadResult(entries);
    }
}
