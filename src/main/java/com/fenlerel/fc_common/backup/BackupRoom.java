/*
 * Room database for backed-up file records and enabled folders; its own converters store a FileId
 * as one string of account, a space, then key, and a null FileId stays null in both directions.
 */
package com.fenlerel.fc_common.backup;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;

@TypeConverters(BackupRoom.class)
@Database(entities = {BackupFileEntity.class, EnabledEntry.class}, version = 4, exportSchema = false)
abstract class BackupRoom extends RoomDatabase {
    public BackupRoom() {}

    public abstract BackupDao getBackupDao();

    @TypeConverter
    public static FileId toFileId(String value) {
        if (value == null)
            return null;

        // Splits at the first space, so a key may hold spaces but an account may not; "a1 k 2"
        // gives account "a1" and key "k 2".
        int colon = value.indexOf(' ');
        Debug.checkAssert(colon != -1);
        FileId fileId = new FileId();
        fileId.setAccount(value.substring(0, colon));
        fileId.setKey(value.substring(colon + 1));
        return fileId;
    }

    @TypeConverter
    public static String fromFileId(FileId fileId) {
        return fileId == null ? null : (fileId.getAccount() + ' ' + fileId.getKey());
    }
}
