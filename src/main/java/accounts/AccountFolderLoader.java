/*
 * Lists the entries of one cloud account folder for a directory view and records the folder as a
 * bookmark after each listing that does not throw. The constructor derives a recursive flag and a
 * read-only flag from the folder URI. loadFromSource lists the folder and turns each failure into
 * one of a few exception types. A cancellation is kept in cancelException, so later loads rethrow
 * it at once instead of listing again, until onContentChanged clears it.
 */
package accounts;

import android.net.Uri;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.bookmarks2.BookmarkManager;
import app.network.NetworkUtils;
import app.util2.AppUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.jalbeVex.NoAccountException;

import filesource.FileEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AccountFolderLoader extends DirectoryLoader {
    public final Uri folderUri;
    public final boolean isRecursive;
    public final boolean isReadOnly;
    /**
     * Set only when a listing throws CanceledException and cleared only by onContentChanged. It is
     * volatile so that a value written on one thread is seen by a load on another.
     */
    public volatile CanceledException cancelException;

    public AccountFolderLoader(Uri uri) {
        this.folderUri = uri;
        this.isRecursive = CloudUris.isRecentFilesUri(uri);
        this.isReadOnly = CloudUris.isSharedUri(uri);
    }

    @Override
    public synchronized void setShowThumbnails(boolean showThumbnails) {
        getLoadParams().showThumbnails = showThumbnails;
    }


    @Override
    public void onContentChanged() {
        // Cleared before delegating so that the next loadFromSource call lists the folder again
        // rather than rethrowing the stored cancellation.
        this.cancelException = null;
        super.onContentChanged();
    }

    @Override
    public DirLoadResult loadFromSource(final DirViewState dirViewState) throws Throwable {
        // The volatile field is read once into a local, so the null check and the throw use the
        // same value.
        CanceledException canceled = cancelException;
        if (canceled != null) {
            throw canceled;
        }
        try {
            FileEntry[] entries = UriOps.listEntries(this.folderUri, true);
            BookmarkManager.addBookmark(this.folderUri);
            // A null listing gives a result holding a null list, not an empty one; the bookmark is
            // still added in that case.
            return new DirLoadResult(entries != null ? new ArrayList<>(Arrays.asList(entries)) : null);
        } catch (Throwable error) {
            if (error instanceof CanceledException) {
                // Stores the cancellation and rethrows it in one expression, so every later load
                // fails the same way until the field is cleared.
                throw this.cancelException = (CanceledException) error;
            }
            // The network check comes before the type checks: when the device is offline or the
            // error looks network related, even an IOException is replaced by
            // NetworkNotAvailableException.
            if (!NetworkUtils.isNetworkOnline() || AppUtils.isNetworkError(error)) {
                throw new NetworkNotAvailableException();
            } else if ((error instanceof IOException) || (error instanceof NoAccountException) || (error instanceof NeedsStoragePermission)) {
                throw error;
            } else {
                // Any other failure is wrapped in an Exception with a localized message, with the
                // original error kept as its cause.
                throw new Exception(BaseApplication.get().getString(R.string.error_text_while_cannot_access_account_folder), error);
            }
        }
    }
}
