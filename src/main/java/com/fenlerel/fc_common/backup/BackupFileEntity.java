/*
 * Room entity for one local file to back up, keyed by its path. It records the parent folder,
 * hash, size, modification time, file ids and upload type.
 */
package com.fenlerel.fc_common.backup;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.util.FileUtils2;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.OfferBackupResponse;

@Entity
public final class BackupFileEntity {
    @PrimaryKey
    @NonNull
    public String path;

    public @NonNull String parentPath;
    public @NonNull String hash;
    public long size;
    public FileId fileId;
    public OfferBackupResponse.Type uploadType;
    public long modifiedTime;

    public FileId parentFileId;

    @Ignore
    public BackupFileEntity(@NonNull String localPath) {
        path = localPath;
        int lastSlash = localPath.lastIndexOf('/');
        parentPath = lastSlash == -1 ? "" : localPath.substring(0, lastSlash);
    }

    public BackupFileEntity() {
    }

    @NonNull
    @Override
    public String toString() {
        String fileName;
        if (path != null) {
            fileName = FileUtils2.getFileName(path);
        } else {
            fileName = "null";
        }
        return parentPath + " █ " + fileName;
    }
}
