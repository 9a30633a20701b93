/*
 * Owns the Room database of backup file records and the shared progress counters. The static
 * initializer opens the "backup" database, takes its DAO and seeds the counters from the
 * pending-file count. Each counter change happens under the state object's lock, and then a
 * clone() replaces BackupManager.counters. takePendingEntries stores the enabled directories.
 * markUnchanged records a finished file and loads its thumbnail in the background. shouldBumpDone
 * decides whether a failed file still counts toward the total.
 */
package com.fenlerel.fc_common.backup;

import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.volley.NoConnectionError;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.office.exceptions.NotEnoughStorageException;

import app.connect.login.FeatureFlags;
import app.concurrent.ResultTask;
import app.util2.AppUtils;
import app.util2.DimensionUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

@WorkerThread
public final class BackupStore {

    public static final BackupRoom database;

    public static final BackupDao backupDao;

    /**
     * A 24dp size converted to pixels, used as both the width and the height of the thumbnails.
     */
    public static final int iconSize = DimensionUtils.dpToPx(24.0F);

    /**
     * index holds the pending-file count and total counts files finished since the last
     * refreshState. Access it under its own lock.
     */
    public static final ThumbnailEntry state = new ThumbnailEntry();

    static {
        RoomDatabase.Builder<BackupRoom> builder =
                Room.databaseBuilder(BaseApplication.get(), BackupRoom.class, "backup").fallbackToDestructiveMigration();
        if (!Debug.testMode) builder.allowMainThreadQueries();
        database = builder.build();
        backupDao = database.getBackupDao();
        refreshState();
    }

    /**
     * @return the directories currently enabled for backup
     */
    public static List<EnabledEntry> takePendingEntries() {
        Map<String, Boolean> dirs = BackupController.INSTANCE.getDirs();
        List<EnabledEntry> enabledList = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : dirs.entrySet()) {
            // Directories mapped to false are skipped. If none are enabled, an empty list is
            // stored and returned.
            if (!entry.getValue())
                continue;

            enabledList.add(new EnabledEntry(entry.getKey()));
        }

        backupDao.replaceEnabled(enabledList);

        BackupStore.refreshState();

        return enabledList;
    }

    @WorkerThread
    public static synchronized void refreshState() {
        int pendingFilesCount = backupDao.countPendingFiles();
        synchronized (state) {
            // This resets progress. With 12 pending files, index becomes 12 and total becomes 0.
            state.index = pendingFilesCount;
            state.total = 0;
        }
        BackupManager.counters = state.clone();
    }

    public static boolean shouldBumpDone(Throwable e) {
        // These storage and connection failures return false, so the failed file does not count as
        // done.
        if(AppUtils.isAnyOf(e,
                NotEnoughStorageException.class,
                IOException.class,
                NoConnectionError.class,
                SSLException.class,
                UnknownHostException.class,
                ConnectException.class,
                SocketException.class)) {
            return false;
        }

        if(e instanceof ApiException) {
            ApiException ex = (ApiException) e;
            // A missing remote entry also leaves the file uncounted.
            if (ApiErrorCode.faeEntryNotFound == ex.getApiErrorCode()) {
                return false;
            }
        }

        // When the flag is on, the unexpected error is reported through a Debug assertion before
        // the file is counted.
        if(FeatureFlags.isEnabled("backupStateBumpDoneError")) {
            Debug.assertCauseWith(e, "shouldBumpDone reason");
        }

        return true;
    }

    public static synchronized void markUnchanged(BackupFileEntity entity) {
        String path = entity.path;
        // The record is stored as matching the remote copy. uploadBackup only uploads NOTFOUND and
        // DIFFHASH records.
        entity.uploadType = OfferBackupResponse.Type.SAMEHASH;
        backupDao.insertFile(entity);
        synchronized (state) {
            state.total++;
        }
        BackupManager.counters = state.clone();

        // The thumbnail is read on AppUtils.executor rather than on the calling thread. A null
        // result leaves the previous thumbnail in place and publishes no new snapshot.
        new ResultTask<Bitmap>() {

            @Override
            public Bitmap compute() {
                File file = new File(entity.path);
                BaseEntry fileEntry = new FileListEntry(file);
                int w = BackupStore.iconSize;
                return fileEntry.getThumbnail(w, w);
            }

            @Override
            public void onPostExecute(Bitmap thumb) {
                if(thumb != null) {
                    state.thumbnail = thumb;
                    BackupManager.counters = state.clone();
                }
            }
        }.executeOnExecutor(AppUtils.executor);
    }

}
