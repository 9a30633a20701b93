/*
 * Collects the image files in one location for the image viewer: cloud-account locations use
 * cached entries, a "lib" URI on a cloud account may return a cached category search outright, and
 * anything else is listed through UriOps. Listed entries are then narrowed to non-directories that
 * pass an ImageFilesFilter.
 */
package com.fenlerel.fc_common.imageviewer;

import android.net.Uri;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import app.filebrowser.AccountsHelper;
import app.files.FileSupport;
import app.library.LibraryUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageFilesLoader extends BaseDirectoryLoader
{
    /**
     * Location to scan, set by the constructor and read again on each createResult call.
     */
    public Uri uri;

    public ImageFilesLoader(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public DirLoadResult createResult(DirLoadParams params) throws Throwable
    {
        ImageFilesFilter filter = new ImageFilesFilter();
        FileEntry[] data = null;
        if (UriOps.isMsCloudAccount(uri))
        {
            // May be null, in which case the listing step below runs instead.
            data = AccountsHelper.getCachedEntries(uri);
        }
        else if ("lib".equals(uri.getScheme()))
        {
            Uri categoryUri = LibraryUris.getLocationUri(uri);
            if (UriOps.isMsCloudAccount(categoryUri))
            {
                BaseAccount account = AccountsHelper.getAccount(categoryUri);
                if(account != null && account.getType() == AccountType.MsCloud)
                {
                    // The cached search applies the filter's mime prefixes and extensions itself,
                    // so its list skips the directory and filter pass below.
                    List<FileEntry> result = account.categorySearchCached(filter.getMimePrefixes(), filter.allowedExts(), ImageFilesFilter.bannedExts);
                    if (result != null)
                    {
                        return new DirLoadResult(result);
                    }
                }
            }
        }

        // Also reached when the lib branch found no account or no cached result, and then the lib
        // URI itself is listed.
        if(data == null)
        {
            try
            {
                data = UriOps.listChildren(uri, true, null);
            }
            catch (Exception e)
            {
                // A folder that cannot be listed yields an empty result
            }
        }

        List<FileEntry> photosList = new ArrayList<>();
        if(data != null)
        {
            photosList.addAll(Arrays.asList(data));
        }

        if (photosList.isEmpty())
        {
            // An empty or unlistable location gives a null list, not an empty one; the cast
            // selects the List constructor for the null argument.
            return new DirLoadResult((List<FileEntry>) null);
        }

        List<FileEntry> list = new ArrayList<>();
        for (FileEntry child : data) {
            if (!child.isDirectory() && FileSupport.matchesFilter(child, filter, false)) {
                list.add(child);
            }
        }

        // Can be empty when the location has entries but none are non-directories that pass the
        // filter.
        return new DirLoadResult(list);
    }
}
