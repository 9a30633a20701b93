/*
 * Finds new or changed media files in the enabled backup folders, records them in the backup
 * database, and hands the ones needing upload to the upload service. The constructor takes a
 * snapshot of the backup settings; the caller then sets folders, runs scanFiles to fill request,
 * and runs uploadItems to offer the items to the backend in pages and start one upload per
 * accepted file. Both steps throw StopCheckNow to abort once backup is turned off or a stop reason
 * appears.
 */
package com.fenlerel.fc_common.backup;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.cloud.api.CloudCallTask;
import app.prefs.ResultToken;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.soldatra.R;
import app.util.FileUtils2;
import app.connect.login.FeatureFlags;
import app.network.NetworkDialogs;
import app.util2.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

/**
 * Scans the backup folders for new or changed files and passes them to the upload service
 */
@WorkerThread
public final class BackupCheckLogic {
    /**
     * Folders to scan; must be set by the caller before scanFiles, which iterates it directly.
     */
    public ArrayList<EnabledEntry> folders;
    public boolean backupImages;
    public boolean backupVideos;
    public boolean backupTxt;
    /**
     * Set when BackupManager reports a stop reason at construction; scanFiles then still updates
     * the database but queues nothing in request.
     */
    public boolean isUploading;
    public OfferBackupRequest request;
    /**
     * Running count of directory entries seen across all folders, used to pace the backup-on
     * check.
     */
    public int checkedCount;

    public BackupCheckLogic() {
        BackupController controller = BackupController.INSTANCE;
        backupImages = controller.shouldBackUpImages();
        backupVideos = controller.shouldBackUpVideos();
        // Text files are included only while the "baktxt" feature flag is on.
        backupTxt = FeatureFlags.isEnabled("baktxt");

        isUploading = BackupManager.getStopReason(true) != null;

        request = new OfferBackupRequest();
        checkedCount = 0;
    }

    /**
     * Processes this.folders. Adds entries to this.request.
     */
    public void scanFiles() {
        for (EnabledEntry entry : folders) {
            File folder = new File(entry.path);
            long since = -1;
            if (folder.lastModified() < since) {
                continue;
            }

            // Only direct children are scanned, not subfolders; a null listing, such as when the
            // path is not a readable directory, skips the folder.
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }

            for (File file : files) {
                // The backup-on check runs before the increment, so it fires on entries 0, 50, 100
                // and so on, including the very first one.
                if (checkedCount % 50 == 0 && !BackupController.INSTANCE.isBackUpOn()) {
                    throw new StopCheckNow();
                }

                ++checkedCount;
                // Directories and other non-files are counted but never matched.
                if (file.isFile()) {
                    String ext = FileUtils2.getExtension(file.getName());
                    if ((backupImages && ImageFilesFilter.INSTANCE.accepts(ext)) ||
                            (backupVideos && VideoFilesFilter.instance.accepts(ext))||
                            (backupTxt && ext.equals("txt"))) {
                        long time = file.lastModified();
                        if (time >= since) {
                            //Add new/changed file to the database
                            long length = file.length();
                            BackupDao backupDao = BackupStore.backupDao;
                            BackupFileEntity fileEntity = backupDao.get(file.getPath());
                            boolean sendToServer;
                            // A path not yet in the database is hashed, stored and queued.
                            if (fileEntity == null) {
                                fileEntity = new BackupFileEntity(file.getPath());
                                fileEntity.modifiedTime = time;
                                fileEntity.size = length;
                                fileEntity.hash = NetworkDialogs.getFileMd5Base64(fileEntity.path);
                                backupDao.insertFile(fileEntity);
                                sendToServer = true;
                            } else if (fileEntity.size != length || fileEntity.modifiedTime != time) {
                                fileEntity.modifiedTime = time;
                                fileEntity.size = length;
                                fileEntity.uploadType = null;
                                fileEntity.fileId = null;
                                fileEntity.parentFileId = null;
                                fileEntity.hash = NetworkDialogs.getFileMd5Base64(fileEntity.path);
                                backupDao.insertFile(fileEntity);
                                sendToServer = true;
                            } else {
                                // An unchanged file is resent only while the server has never
                                // answered for it, i.e. its upload type is still null.
                                sendToServer = fileEntity.uploadType == null;
                            }


                            if (sendToServer && fileEntity != null && !isUploading) {
                                OfferBackupRequest.Item item = new OfferBackupRequest.Item(fileEntity.path, fileEntity.hash);
                                request.getItems().add(item);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends this.request contents to the backend and gets the upload IDs. Stores them in the database.
     */

    public void uploadItems() throws ApiException {
        ArrayList<BackupFileEntity> files = new ArrayList<>();
        for (int i = 0; i < request.getItems().size();) {
            // Before each page it aborts if backup was turned off or a stop reason appeared, so a
            // long list can be stopped between calls.
            if (!BackupController.INSTANCE.isBackUpOn()) {
                throw new StopCheckNow();
            }

            if (BackupManager.getStopReason(true) != null) {
                throw new StopCheckNow();
            }

            int count = 20; //max 20files
            int indexEnd = Math.min(i + count, request.getItems().size());
            // The page is a view over request's list, so request must not be changed while a page
            // is in use.
            List<OfferBackupRequest.Item> pageItems = request.getItems().subList(i, indexEnd);
            OfferBackupRequest pageRequest = new OfferBackupRequest();
            pageRequest.setItems(pageItems);

            files.clear();
            ResultToken<OfferBackupResponse> call = BaseApplication.getLoginInstance()
                    .getAccountStorage().offerBackup(pageRequest);
            // The offer call runs synchronously on this worker thread; an ApiException leaves the
            // loop and ends the whole upload pass.
            OfferBackupResponse response = (OfferBackupResponse) ((CloudCallTask) (ResultToken) call).execute();
            for (OfferBackupResponse.Item item : response.getItems()) {
                if (item.getParentId() != null) {
                    item.getParentId().getKey();
                }
                if (item.getFileId() != null) {
                    item.getFileId().getKey();
                }
                item.getType();
                item.getLocalPath();

                BackupDao backupDao = BackupStore.backupDao;
                // The record is looked up again by path because it may have been deleted while the
                // call was pending, in which case the item is skipped.
                BackupFileEntity entity = backupDao.get(item.getLocalPath());
                boolean ok = true; //it could have been deleted before we get the response
                if (entity != null) {
                    Debug.checkAssert(!TextUtils.isEmpty(entity.hash));
                    // A null server hash is accepted; otherwise the server hash is compared with
                    // the stored hash, and when ok is false the record is left unchanged and not
                    // uploaded.
                    ok = item.getHash() == null || !Debug.assertNot(!item.getHash().equals(entity.hash));
                    if (ok) {
                        entity.uploadType = item.getType();
                        entity.fileId = item.getFileId();
                        entity.parentFileId = item.getParentId();
                        backupDao.insertFile(entity);
                    } else {
                        entity = null;
                    }
                }

                if (entity != null) {
                    // SAMEHASH means the server already has these bytes, so the record is saved
                    // but no upload starts.
                    if (item.getType() != OfferBackupResponse.Type.SAMEHASH) {
                        files.add(entity);
                    }
                }
            }

            if (!files.isEmpty()) {
                // State is refreshed once per page, before that page's uploads are started.
                BackupStore.refreshState();
                for (BackupFileEntity entity : files) {
                    String localPath = entity.path;
                    UploadTaskParameters taskParameters = new UploadTaskParameters();
                    taskParameters.taskId = UUID.randomUUID().toString();
                    // Every notification state auto-cancels and uses the same icon with an empty
                    // message.
                    final UploadNotificationConfig config = new UploadNotificationConfig();
                    UploadNotificationStatusConfig progress = config.progress;
                    progress.autoCancel = true;
                    UploadNotificationStatusConfig completed = config.completed;
                    completed.autoCancel = true;
                    UploadNotificationStatusConfig error = config.error;
                    error.autoCancel = true;
                    UploadNotificationStatusConfig cancelled = config.cancelled;
                    cancelled.autoCancel = true;
                    progress.icon = R.drawable.notification_icon;
                    completed.icon = R.drawable.notification_icon;
                    error.icon = R.drawable.notification_icon;
                    cancelled.icon = R.drawable.notification_icon;
                    progress.message = "";
                    completed.message = "";
                    error.message = "";
                    cancelled.message = "";
                    taskParameters.notificationConfig = config;

                    // Skip files whose upload is already pending or completed
                    if (UploadService.pendingBackups.putIfAbsent(localPath, Boolean.TRUE) != null) {
                        continue;
                    }

                    Intent req = new Intent(BaseApplication.get(), UploadService.class);
                    req.putExtra("taskParameters", taskParameters);
                    // The upload service is told which task class to run and which local path it
                    // belongs to.
                    req.putExtra("taskClass", BackupUploadTask.class.getName());
                    req.putExtra("bakf.path", localPath);
                    req.setAction("upload");
                    AppUtils.startService(req);
                }
            }

            // The index moves by the full page size; the last page is cut by the Math.min above.
            i += count;
        }

    }

    /**
     * Unchecked so it can escape scanFiles and uploadItems without a throws clause; the private
     * constructor means only this class can throw it.
     */
    public static class StopCheckNow extends RuntimeException {
        private StopCheckNow() {}
    }
}
