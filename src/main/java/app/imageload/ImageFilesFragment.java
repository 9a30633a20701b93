package app.imageload;

import android.net.Uri;

import app.accounts.CloudHelper;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.cloud.CloudFragmentBase;
import app.filemanager.FileVisibility;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** a directory loader for image files **/
public final class ImageFilesFragment extends DirectoryLoader {
    public Uri uri;

    public ImageFilesFragment(Uri uri) {
        this.uri = uri;
    }

    /**
     * Cached cloud entries replace the directory listing. For "lib" URIs, the unwrapped cloud
     * account is searched. A non-null result from that search is returned without the folder
     * and visibility filter below.
     */
    @Override
    public final DirLoadResult loadFromSource(DirViewState callback) throws Throwable {
        // Load Files
        ImageFilesFilter filter = new ImageFilesFilter();
        // Stays null when no cache source applies, which triggers the direct listing.
        FileEntry[] fes = null;

        // poll Cloud Cache for images
        if (UriOps.isMsCloudUri(uri)) {
            fes = CloudHelper.getCachedEntries(uri);
        } else if ("lib".equals(uri.getScheme())) {
            Uri target = CloudFragmentBase.unwrapCloudUri(uri);
            if (UriOps.isMsCloudUri(target)) {
                BaseAccount ba = CloudHelper.findAccount(target);
                if (ba != null && ba.getType() == AccountType.MsCloud) {
                    List<FileEntry> localEntries = ba.categorySearchCached(
                            filter.getMimePrefixes(),
                            filter.getAllowedExts(),
                            ImageFilesFilter.djvuExts);
                    if (localEntries != null) {
                        return new DirLoadResult(localEntries);
                    }
                }
            }

        }

        // otherwise list the directory itself
        if (fes == null) {
            try {
                // Listing errors are ignored. fes stays null, and the result below carries a null
                // list.
                fes = UriOps.listEntries(uri, true);
            } catch (Exception e) {
            }
        }

        // the result holds all files
        final ArrayList<FileEntry> files = new ArrayList<>();
        if (fes != null) {
            files.addAll(Arrays.asList(fes));
        }

        if (files.isEmpty()) {
            // Empty and failed listings both give a result with a null list rather than an empty
            // one.
            return new DirLoadResult((List<FileEntry>) null);
        }

        // add only files that pass the image filter
        final ArrayList<FileEntry> visible = new ArrayList<>();

        for (FileEntry f : fes) {
            // Folders are dropped along with entries that fail the image filter.
            if (f.isDirectory() || !FileVisibility.passesFilter(f, filter)) {
                continue;
            }

            visible.add(f);
        }

        return new DirLoadResult(visible);
    }
}
