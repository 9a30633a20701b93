/*
 * Directory loader that lists one local folder for a LocalBrivaRia fragment, watching media mount
 * changes while loading and reloading on each one. loadFromSource checks storage permission,
 * resolves a final symbolic link, confirms the path lies under a known mount root or that the
 * folder still exists, then stats every child, keeps visible ones as list entries and bookmarks
 * the folder. An empty or unreadable folder yields a result with a null list rather than an error.
 */
package app.files.local;

import android.net.Uri;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.bookmarks2.BookmarkManager;
import app.entries.PurchaseUtils;
import app.filemanager.FileVisibility;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.MediaMountReceiver;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.local.BackupSettingsFileEntry;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.libfilemng.fragment.local.StatCacheFile;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.filesList.SDCardUnmountedException;
import crashreport.ErrorDialogs;
import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LocalDirLoadTask extends DirectoryLoader implements MediaMountReceiver.StorageObserver {
    public final File file;
    public LocalBrivaRia fragment;
    public LocalDirLoadTask(File file, LocalBrivaRia fragment) {
        this.file       = file;
        this.fragment   = fragment;
    }

    @Override
    public void onStartLoading() {
        // Listen to add/remove actions
        MediaMountReceiver.getInstance().addObserver(this);
        super.onStartLoading();
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        // Stop listening to add/remove actions
        MediaMountReceiver.getInstance().removeObserver(this);
    }

    @Override
    public boolean isSlowLoad() {
        // Paths inside a vault count as slow loads.
        Uri u = Uri.fromFile(file);
        return VaultUtils.isVaultUri(u);
    }

    @Override
    public DirLoadResult loadFromSource(DirViewState state) throws Throwable {
        // Either write or media storage permission is enough to continue.
        if (!(BaseApplication.hasWriteStoragePermission() || BaseApplication.hasMediaStoragePermission()))
            throw new NeedsStoragePermission();

        File canonical = file;
        // Resolve the parent directory only, to detect whether the file itself is a link
        File withCanonicalParent;
        // A path with no parent, such as the root, is used as is.
        if (file.getParent() == null) {
            withCanonicalParent = file;
        } else {
            withCanonicalParent = new File(file.getParentFile().getCanonicalFile(), file.getName());
        }
        // Example: if /a/b links to /c, the rebuilt path is /a/b but its canonical form is /c, so
        // the listing reads /c. A link only in the parent leaves canonical as the original file.
        if (!withCanonicalParent.getCanonicalFile().equals(withCanonicalParent.getAbsoluteFile()))
            canonical = file.getCanonicalFile();

        // Outside the storage root, or where no storage root is supported, the canonical path must
        // start with some mount root; inside it, the folder only has to exist.
        if (!VersionCompatibilityUtils.isStorageRootSupported() ||
                !this.file.getPath().startsWith(VersionCompatibilityUtils.get().getStorageRootPath())) {
            PurchaseUtils.ensureAppContext();
            MediaMountReceiver receiver = MediaMountReceiver.getInstance();
            String path = canonical.getPath();
            ArrayList<FileEntry> rootFiles = new ArrayList<>();
            List<FileEntry> roots = receiver.rootEntries;
            // Cached roots are used while the receiver is registered. Otherwise populateRoots
            // fills the list directly.
            if (roots != null && receiver.registered) {
                rootFiles.addAll(roots);
            } else {
                receiver.populateRoots(rootFiles);
            }
            boolean pathCheckPassed = false;
            for (FileEntry rootFile : rootFiles) {
                String entryPath = rootFile.getUri().getPath();
                int last = entryPath.length() - 1;
                // A trailing slash is cut so a root of /mnt/sd/ matches the path /mnt/sd itself.
                if (entryPath.charAt(last) == '/') {
                    entryPath = entryPath.substring(0, last);
                }
                if (path.startsWith(entryPath)) {
                    pathCheckPassed = true;
                    break;
                }
            }
            // A path under no root returns its exception inside the result instead of throwing it.
            if (!pathCheckPassed) {
                return new DirLoadResult(new SDCardUnmountedException());
            }
        } else if (!file.exists()) {
            // Here the error is shown in a dialog on the fragment's activity, and the result
            // carries no list.
            final String str = getContext().getString(R.string.sd_card_removed_msg);
            final SDCardUnmountedException rootDirNotAvailableErr = new SDCardUnmountedException(str);
            ErrorDialogs.showError(fragment.getActivity(), rootDirNotAvailableErr, null);
            return new DirLoadResult((List<FileEntry>) null);
        }

        if (!canonical.exists())
            throw new FolderNotFoundException();

        // listFiles returns null when the path is not a directory or cannot be read; that and an
        // empty folder both give a null list.
        File[] files = canonical.listFiles();
        if (files != null && files.length > 0) {

            List<FileEntry> fEntries = new ArrayList<>(files.length);

            // The loop variable shadows the file field, so inside the loop file is the child
            // entry.
            for (File file : files) {
                String absolutePath = file.getAbsolutePath();
                File ff;
                try {
                    StructStat stat = Os.stat(absolutePath);
                    ff = new StatCacheFile(absolutePath, stat);
                } catch (ErrnoException e) {
                    // A failed stat drops .android_secure silently; any other child is reported
                    // and kept as the plain File.
                    if (".android_secure".equals(file.getName())) {
                        ff = null;
                    } else {
                        Debug.reportException(e, file);
                        ff = file;
                    }
                }

                if (ff == null) {
                    continue;
                }

                // Children that FileVisibility rejects are skipped; backup settings mode wraps the
                // kept ones in BackupSettingsFileEntry instead of FileListEntry.
                if (FileVisibility.isVisibleFile(ff)) {

                    final FileListEntry entry;

                    if (state.backupSettingsMode) {
                        entry = new BackupSettingsFileEntry(ff);
                    }
                    else {
                        entry = new FileListEntry(ff);
                    }

                    fEntries.add(entry);
                }
            }

            // The folder is bookmarked by its canonical path only when it had children, even if
            // none were visible.
            BookmarkManager.addBookmark(Uri.fromFile(canonical));
            return new DirLoadResult(fEntries);
        } else {
            return new DirLoadResult((List<FileEntry>) null);
        }
    }

    @Override
    public void onMediaChanged(String rootPath) {
        // Any mount or unmount reloads this folder, whatever root changed.
        forceLoad();
    }
}
