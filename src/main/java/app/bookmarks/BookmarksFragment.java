/*
 * Loads the stored bookmarks as directory-list entries and prunes bookmarks whose targets are
 * gone. buildBookmarkEntries resolves each bookmark URI to where its content lives, then picks an
 * entry type by the resolved scheme. loadFromSource calls it with stop checking on, and
 * onContentChanged resets and refreshes so the list is built again.
 */
package app.bookmarks;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.libfilemng.entry.BookmarkAccountListEntry;
import com.fenlerel.libfilemng.entry.BookmarkListEntry;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.AccountType;

import pelvivik.ZipUris;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.storage.uri.StorageUriUtils;
import app.filemanager.FileVisibility;
import app.bookmarks2.BookmarkManager;
import archive.ArchiveUris;

public final class BookmarksFragment extends DirectoryLoader
{
    @NonNull
    public final List<FileEntry> buildBookmarkEntries(boolean checkStopped) {
        ArrayList<FileEntry> result = new ArrayList<>();
        for (BookmarkInfo bookmark : BookmarkManager.getBookmarks(false)) {
            if (checkStopped && stopped)
                return new ArrayList<>(0);
            // uri stays the bookmark's own uri, resolvedUri is where its content really lives
            Uri uri = bookmark.getRealUri(), resolvedUri = uri;
            String name = bookmark.name;
            long timestamp = bookmark.timestamp, fileSize = bookmark.size;
            BaseLockableEntry fileEntry = null;
            String scheme = UriOps.getUriScheme(uri);
            // Content URIs are tried in order: a resolved tree URI, then a zip URI when the
            // authority ends in .zip, then an archive URI for .rar; a failed conversion keeps the
            // original URI and scheme.
            if ("content".equals(scheme)) {
                Uri treeUri = UriOps.resolveContentUri(uri, true, true);
                if (treeUri != null) {
                    resolvedUri = treeUri;
                    scheme = UriOps.getUriScheme(resolvedUri);
                } else if (uri.getAuthority().endsWith(".zip")) {
                    resolvedUri = ZipUris.buildZipUri(uri.toString(), null, null,null);
                    if (resolvedUri != null) {
                        scheme = UriOps.getUriScheme(resolvedUri);
                    } else {
                        resolvedUri = uri;
                    }
                } else if (uri.getAuthority().endsWith(".rar")) {
                    resolvedUri = ArchiveUris.toArchiveUri(uri);
                    if (resolvedUri != null) {
                        scheme = UriOps.getUriScheme(resolvedUri);
                    } else {
                        resolvedUri = uri;
                    }
                } else {
                    // Any other content URI is settled here and skips the scheme checks below: an
                    // entry flagged bad removes the bookmark, otherwise a non-directory entry with
                    // icon -1 is added.
                    ContentEntry entry = new ContentEntry(uri, false);
                    if (entry.bad) {
                        BookmarkManager.deleteBookmarkAndSave(uri);
                    } else {
                        result.add(new BookmarkAccountListEntry(uri, name, bookmark.extension, -1, false, timestamp, fileSize, bookmark.isShared));
                    }
                    continue;
                }
            }

            if ("file".equals(scheme)) {
                String path = resolvedUri.getPath();
                File file = new File(path);
                // A missing file deletes the bookmark; an existing file that FileVisibility hides
                // is just left out, and its bookmark is kept.
                if (file.exists()) {
                    if (FileVisibility.isVisibleFile(file)) {
                        BookmarkListEntry entry = new BookmarkListEntry(file, name);
                        entry.setTimestamp(timestamp);
                        fileEntry = entry;
                    }
                } else {
                    BookmarkManager.deleteBookmarkAndSave(uri);
                }
            } else if ("storage".equals(scheme)) {
                // Existence is checked on the original URI through its document file.
                boolean exists = StorageUriUtils.getDocumentFile(uri, null).exists();
                if (!exists) {
                    BookmarkManager.deleteBookmarkAndSave(uri);
                } else {
                    if (bookmark.isDirectory) {
                        // Directory entries get the folder icon, timestamp 0 and size -1 instead
                        // of the stored values.
                        fileEntry = new BookmarkAccountListEntry(uri, name, null,  R.drawable.ic_folder, true, 0, -1, bookmark.isShared);
                    } else {
                        fileEntry = new BookmarkAccountListEntry(uri, name, bookmark.extension, -1, false, timestamp, fileSize, bookmark.isShared);
                    }
                }
            } else if ("account".equals(scheme) || "ftp".equals(scheme) || "smb".equals(scheme) || "zip".equals(scheme) || "rar".equals(scheme)) {
                boolean isMicrosoftAccount = false;
                if ("account".equals(scheme)) {
                    AccountType accountType = AccountType.fromUri(resolvedUri);
                    // When the account no longer exists, only the four account types tested here
                    // are still listed; others are skipped without deleting the bookmark.
                    if (!UriOps.accountApi.accountExist(resolvedUri)) {
                        isMicrosoftAccount = accountType == AccountType.SkyDrive || accountType == AccountType.BoxNet || accountType == AccountType.MsalGraph;
                        if (!isMicrosoftAccount) {
                            isMicrosoftAccount = accountType == AccountType.MsCloud;
                        }
                        if (!isMicrosoftAccount) {
                            continue;
                        }
                    }
                }
                if (bookmark.isDirectory) {
                    fileEntry = new BookmarkAccountListEntry(uri, name, null,  R.drawable.ic_folder, true, 0, -1, bookmark.isShared);
                } else {
                    fileEntry = new BookmarkAccountListEntry(uri, name, bookmark.extension, -1, false, timestamp, fileSize, bookmark.isShared);
                }
            } else {
                // Any other scheme deletes the bookmark.
                BookmarkManager.deleteBookmarkAndSave(uri);
            }
            if (fileEntry != null)
                result.add(fileEntry);
        }
        return result;
    }

    @Override
    public final void onStartLoading() {
        super.onStartLoading();
        releaseLastResult();
    }

    @Override
    public final DirLoadResult loadFromSource(DirViewState state) {
        System.currentTimeMillis();
        // Passing true lets a stop during loading cut the build short with an empty result.
        List<FileEntry> res = buildBookmarkEntries(true);
        return new DirLoadResult(res);
    }

    @Override
    public final void onContentChanged() {
        markReset();
        refreshContent();
    }

    @Override
    public final Set<Uri> getBookmarkUris() {
        return null;
    }

}
