/*
 * Builds a directory listing result by asking VersionCompatibilityUtils whether listing is
 * supported and for the directory path, then wrapping each file found in a FileListEntry.
 */
package app.filelist;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;

public final class FileListLoader extends DirectoryLoader {

    @Override
    public final DirLoadResult loadFromSource(DirViewState args) throws Throwable {
        ArrayList<FileEntry> loadedEntries = new ArrayList<>();

        if (VersionCompatibilityUtils.isDirectoryListingSupported()) {
            String path = VersionCompatibilityUtils.getInstance().getDirectoryPath();
            final File f = new File(path);
            final File[] files = f.listFiles();
            // listFiles returns null when the path is not a readable directory, so that case
            // yields an empty result rather than an error, just as unsupported listing does.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    loadedEntries.add(new FileListEntry(files[i], true));
                }
            }
        }

        return new DirLoadResult(loadedEntries);
    }


}
