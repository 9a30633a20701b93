package app.filemanager;

import android.os.Environment;
import android.text.TextUtils;

import com.fenlerel.libfilemng.filters.FileExtFilter;

import app.accounts.HiddenFilesSettings;
import app.util.FileUtils2;
import app.util2.DialogUtils;
import filesource.FileEntry;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class FileVisibility {
    public static final int NO_FLAGS = 0;

    static {
        Environment.getExternalStorageDirectory().getPath();
        Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * A null entry is never visible. Selectable entries always show dot-names. Vault entries are
     * hidden unless they are mounted.
     */
    public static boolean isVisible(FileEntry file, boolean useHidden) {
        if (file == null)

            return false;
        if (file.isSelectable())
            useHidden = true;

        // For a drive entry isDeleted is its being in the bin, which the bin lists; for the others
        // it is their being in the vault, where an entry shows once its name is decrypted.
        if (file.isDeleted() && !file.isMounted() && !(file instanceof com.fenlerel.mscloud.MSCloudListEntry))
            return false;

        final boolean pass = isVisibleName(file.getName(), file.isDirectory(), useHidden);
        return pass;
    }

    public static boolean passesFilter(FileEntry file, FileExtFilter filter) {
        if (!isVisible(file, file.isSelectable()))
            return false;

        // Folders skip the extension filter. A null filter accepts everything.
        if (file.isDirectory())
            return true;

        final boolean pass = filter == null || filter.accepts(file.getMimeTypeName());
        return pass;
    }

        /**
         * Always checks the name as a directory name and without forcing hidden names to show.
         */
        public static boolean isVisibleFile(File file) {
            file.getPath();
            ExecutorService executor = DialogUtils.executor;
            return isVisibleName(file.getName(), true, false);
        }

        /**
         * A null or empty name counts as visible, and "." and ".." never do. Dot-names need
         * flagShowHidden or the hidden-files setting. For a directory two reserved names are
         * hidden: the prefix check is case-sensitive, the exact-name check is not.
         */
        public static boolean isVisibleName(String name, boolean isDirectory, boolean flagShowHidden) {
            if (TextUtils.isEmpty(name))
                return true;
            if (name.equals(".") || name.equals(".."))
                return false;
            if (name.charAt(0) == '.' && !flagShowHidden && !HiddenFilesSettings.isEnabled())
                return false;

            if (isDirectory) {
                if (name.startsWith("_FileCommanderFolder_"))
                    return false;
                if (name.equalsIgnoreCase(".file_commander_files_do_not_delete"))
                    return false;
            } else {
                FileUtils2.getExtension(name);
            }

            return true;
        }

}
