/*
 * Loads one directory for the file browser by listing the entries under the stored uri through
 * UriOps, with true as the second argument, and returning them in a DirLoadResult.
 */
package app.storage.uri;

import android.net.Uri;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Arrays;

public final class UriDirectoryListing extends DirectoryLoader {
    public final Uri uri;

    public UriDirectoryListing(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final DirLoadResult loadFromSource(DirViewState state) throws Throwable {
        FileEntry[] arr = UriOps.listEntries(uri, true);
        // The array is copied into a resizable ArrayList, while a null listing is passed on as a
        // null list.
        ArrayList<FileEntry> entries = arr != null ? new ArrayList<>(Arrays.asList(arr)) : null;
        return new DirLoadResult(entries);
    }
}
