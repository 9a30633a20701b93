/*
 * Declares the Room queries for backup bookkeeping. BackupFile rows record a scanned file and the
 * server's response to it, and the enabled table lists folder paths. A file is pending when its
 * dir is enabled and its respType is not SAMEHASH.
 */
package com.fenlerel.fc_common.backup;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public interface BackupDao {
    @Query("select BackupFile.* from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH'")
    @Transaction
    List<BackupFileEntity> getPendingFiles();

    @Query("select count(*) from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH' or respType is null")
    int countPendingFiles();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFile(BackupFileEntity file);

    @Query("select * from BackupFile where path = :path")
    BackupFileEntity get(String path);

    @Transaction
    void replaceEnabled(List<EnabledEntry> list);
}
