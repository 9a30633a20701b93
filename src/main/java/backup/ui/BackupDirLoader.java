/*
 * Builds the entry list for the backup-folder screen from BackupController's folder map, which
 * pairs each path with an upload flag. The map first goes through
 * BackupDirSettingsFragment.pruneMissingFolders. Each remaining path becomes a BackupDirEntry
 * holding its File and a LocalFileInfo that carries the flag.
 */
package backup.ui;

import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.fc_common.backup.LocalFileInfo;
import com.fenlerel.files.BackupDirSettingsFragment;
import com.fenlerel.files.backup.BackupDirEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public final class BackupDirLoader extends DirectoryLoader {
    @Override
    public final DirLoadResult loadFromSource(DirViewState state) {
        BackupController backupController = BackupController.INSTANCE;
        Map<String, LocalFileInfo> dirInfos = backupController.dirInfos;
        Map<String, Boolean> dirs = backupController.getDirs();
        BackupDirSettingsFragment.pruneMissingFolders(dirs);
        ArrayList<FileEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : dirs.entrySet()) {
            String path = entry.getKey();
            // A path with no info in dirInfos gets a new LocalFileInfo. Otherwise the controller's
            // own object is reused, so setting uploaded below also changes the shared dirInfos
            // entry.
            LocalFileInfo info = new LocalFileInfo();
            LocalFileInfo existingInfo = dirInfos.get(path);
            if (existingInfo != null) {
                info = existingInfo;
            }
            File file = new File(path);
            info.uploaded = entry.getValue();
            entries.add(new BackupDirEntry(file, info));
        }
        return new DirLoadResult(entries);
    }
}
