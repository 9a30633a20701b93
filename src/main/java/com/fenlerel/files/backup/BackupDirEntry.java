/*
 * A list row for one folder in the backup settings, pairing the folder with a LocalFileInfo that
 * holds its switch state and a representative file. bindViewHolder fills in a count-and-size line,
 * a readable location built from UriOps location names, and the switch, and gives the switch row a
 * ClickListenerAdapter bound to this entry and the switch. toggleDirBackup flips the switch and
 * the info, and writes the folder setting into the shared BackupController config under that
 * controller's lock before saving it and broadcasting an update. loadThumbnail uses the
 * representative file's thumbnail first, then falls back to scanning the folder for media.
 */
package com.fenlerel.files.backup;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.fc_common.backup.LocalFileInfo;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.browser.vault.EntryViewHolder;
import app.browser.vault.EntryComparators;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.FileUtils2;
import app.util.Checks;

import app.dialog.ClickListenerAdapter;

public class BackupDirEntry extends FileListEntry {

    /**
     * Shared with toggleDirBackup, which changes its uploaded flag, so the next bind shows the new
     * switch state.
     */
    private LocalFileInfo info;

    public BackupDirEntry(File file, LocalFileInfo info) {
        super(file, true);
        this.info = info;
    }

    @Override
    public File getThumbnailFile() {
        // May return null; hasFile reports whether a representative file exists.
        return info.file;
    }

    /** The list layout (the list adapter reads it as getListViewType). */
    @Override
    public int getListViewType() {
        return R.layout.backup_dir_layout;
    }

    @Override
    public void bindViewHolder(EntryViewHolder h) {
        super.bindViewHolder(h);
        TextView pathView = h.itemView.findViewById(R.id.folder_info);
        TextView info = h.itemView.findViewById(R.id.folder_path);

        LocalFileInfo lfi = this.info;
        int retryCount = lfi.retryCount;
        long sizeInBytes = lfi.lastModified;
        // retryCount picks the plural form and is also the first format argument.
        pathView.setText(BaseApplication.getPluralString(R.plurals.backup_folder_info, retryCount, retryCount, FileUtils2.formatFileSize(sizeInBytes, 0, true)));

        File file = new File(_file.getPath());
        String uri_prefix = "file://";
        String uri_path = new StringBuilder(uri_prefix)
                .append(Uri.encode(file.getAbsolutePath(), "/")).toString();
        List<LocationInfo> locInfo = UriOps.getLocationInfo(Uri.parse(uri_path));
        StringBuilder path = new StringBuilder();
        // Joins the location names with "/" and no leading slash; for example, names Internal and
        // DCIM give "Internal/DCIM", and an empty list gives empty text.
        for (LocationInfo l : locInfo) {
            String name = l.name;
            if (!(path.length() <= 0)) {
                path.append("/");
            }
            path.append(name);
        }
        String uniqueFolderName = path.toString();
        info.setText(uniqueFolderName);

        SwitchMaterial sw = h.itemView.findViewById(R.id.backup_dir_switch);
        boolean enabled = this.info.uploaded;
        sw.setChecked(enabled);
        View layout = h.itemView.findViewById(R.id.backup_dir_switch_layout);
        layout.setOnClickListener(new ClickListenerAdapter(this, sw, 1));
    }

    public static void toggleDirBackup(BackupDirEntry entry, SwitchMaterial smSwitch) {
        // The new state is the opposite of what the switch shows now.
        boolean enabled = !smSwitch.isChecked();
        smSwitch.setChecked(enabled);

        LocalFileInfo lfi = entry.info;
        lfi.uploaded = enabled;

        BackupController bc = BackupController.INSTANCE;
        String path = entry._file.getPath();
        // Synchronizing on the controller singleton keeps the config change, the backup-on flag
        // update and the save together relative to other code that locks it.
        synchronized (bc) {
            boolean upload = enabled;

            boolean dirEnabled = bc.config.setDirEnabled(path, upload);
            // After this step, isBackUpOn is always the negation of what setDirEnabled returned:
            // if they were equal, the flag is flipped; if they differed, it already held that
            // value.
            if (dirEnabled == bc.isBackUpOn()) {
                bc.setBackUpOn(!dirEnabled);
            }

            bc.saveConfig();
        }
        // Lets listeners on the backup device folder URI refresh their lists.
        DirUpdateManager.sendUpdate(FileEntry.backupDeviceDirUri);
    }

    @Override
    public Bitmap loadThumbnail(int tw, int th) {
        Bitmap thumbBmp = null;
        File file = info.file;
        // With no representative file, no thumbnail is produced and the folder is not scanned.
        if (file == null) {
            return null;
        }

        FileListEntry fle = new FileListEntry(file);
        thumbBmp = fle.getThumbnail(tw, th);
        if (thumbBmp != null) {
            return thumbBmp;
        }

        try {
            // If listing or sorting throws, the catch ends the method with a null thumbnail.
            FileEntry[] contents = UriOps.listEntries(Uri.fromFile(_file), false);
            List entries = new ArrayList(Arrays.asList(contents));
            DirSort sort = DirSort.Modified;
            Comparator<FileEntry> comparator = EntryComparators.comparatorFor(sort, false);
            java.util.Collections.sort(entries, comparator);

            // use the thumbnail of the most recently modified media file
            for (Object item : Checks.offsetView(entries, 0)) {
                FileEntry e = (FileEntry) item;
                String type = e.getMimeTypeName();
                // Entries whose MIME type name fails the controller's media filter are skipped,
                // and the first media entry that yields a bitmap wins.
                boolean isMedia = BackupController.mediaFilter.accepts(type);
                if (!isMedia) {
                    continue;
                }

                thumbBmp = e.getThumbnail(tw, th);
                if (thumbBmp != null) {
                    return thumbBmp;
                }
            }
        } catch (Throwable e) {
        }
        return thumbBmp;
    }


    @Override
    public boolean isSpecialFolder() {
        return true;
    }

    public boolean hasFile() {
        File file = this.info.file;
        return file != null;
    }
}
