/*
 * Compares file entries by matching their file paths against a camera folder path. The path is
 * read once from BackupController's config, while holding BackupController's lock, and cached in
 * static fields. Every pair not decided by that match falls back to the inherited natural-name
 * order.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.NonNull;

import com.fenlerel.libfilemng.UriOps;

import app.browser.vault.EntryComparators.NaturalNameComparator;

import filesource.FileEntry;

import java.io.File;

// Sorts the backup folder (the camera folder that backup uploads) ahead of all other entries.
public final class BackupFirstComparator extends NaturalNameComparator {
    /**
     * The cache is static, so the lookup happens once per process and later config changes are not
     * picked up.
     */
    public static boolean initialized;
    public static File backupDir;

    @Override
    public int compareEntries(@NonNull FileEntry e1, @NonNull FileEntry e2) {
        // The backup folder is looked up once and cached.
        if (!initialized) {
            String cameraDirPath;
            synchronized (BackupController.INSTANCE) {
                cameraDirPath = BackupController.INSTANCE.config.getCameraDirPath();
            }
            backupDir = cameraDirPath != null ? new File(cameraDirPath) : null;
            initialized = true;
        }
        File backupDir = BackupFirstComparator.backupDir;
        // With no camera folder configured, entries keep plain natural-name order.
        if (backupDir == null) {
            return super.compareEntries(e1, e2);
        }

        String path1 = UriOps.getFilePath(e1.getUri());
        String path2 = UriOps.getFilePath(e2.getUri());

        String backupPath = backupDir.getPath();
        // When both paths or neither path equals the folder, neither branch returns, and the name
        // order decides.
        if (path1.equals(backupPath) && !path2.equals(backupPath)) {
            return -1;
        }
        if (!path1.equals(backupPath) && path2.equals(backupPath)) {
            return 1;
        }

        return super.compareEntries(e1, e2);
    }
}
