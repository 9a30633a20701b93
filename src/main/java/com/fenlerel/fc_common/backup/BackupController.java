/*
 * Holds the single backup configuration, which is loaded from PrefsCache under a per-device key,
 * along with the folder map built from it. Setters change config while holding this object's lock,
 * persist it through saveConfig and notify the backup card URI. updateUploads either stops the
 * upload service, or starts a backup and drops enabled folders that no longer exist.
 * CameraScanTask indexes image and video folders from MediaStore in the background and looks for a
 * camera folder. It then merges its results into the folder map through applyDirs and publishes
 * per-folder LocalFileInfo into dirInfos.
 */
package com.fenlerel.fc_common.backup;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import app.concurrent.VoidTask;
import app.prefs.PrefsCache;
import app.util.AllFalseMaps;
import app.util.FileUtils2;
import app.analytics2.AnalyticsHelper;
import storage.StorageVolumeManager;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.BackupConfig;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.FilterUnion;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.gotev.uploadservice.UploadService;

public final class BackupController {
    /**
     * Single shared instance: its synchronized methods guard config, and BackupManager and the
     * scan also lock on it before reading config fields.
     */
    public static final BackupController INSTANCE = new BackupController();

    /**
     * Accepts an extension if either the image or the video filter does; indexCursor uses it to
     * skip non-media rows.
     */
    public static final FilterUnion mediaFilter = new FilterUnion(
            new ImageFilesFilter(),
            new VideoFilesFilter()
    );

    /**
     * The last scan started, kept after it finishes, so isScanning checks its status rather than
     * only testing for null.
     */
    @Nullable
    public CameraScanTask scanTask;
    /**
     * Replaced as a whole by each scan's map at the end of doInBackground, keyed by folder path.
     */
    public Map<String, LocalFileInfo> dirInfos = new HashMap<>();
    public BackupConfig config;
    /**
     * Whether the backup card may offer more storage; the user hides the offer, and a license
     * change while the backup lacks storage offers it again.
     */
    public volatile boolean hasUpSelling = true;

    public synchronized boolean isBackUpOn() {
        return config.isBackUpOn;
    }

    /**
     * @noinspection deprecation
     */
    @NonNull
    public static Cursor queryByDir(String dir, Uri uri) {
        // Returns the DATA path of every row under uri whose path starts with dir plus '/', so
        // files in nested subfolders match too. For "/sdcard/DCIM" the argument is
        // "/sdcard/DCIM/%". No sort order is given.
        ContentResolver resolver = BaseApplication.get().getContentResolver();
        return resolver.query(
                uri,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATA + " like ?",
                new String[]{dir + "/%"},
                null,
                null
        );
    }

    /**
     * Uses the same prefix match as queryByDir, but only over external images and sorted newest
     * DATE_ADDED first; findCameraDir depends on that order to see recent photos first.
     */
    @NonNull
    public static Cursor queryImagesByDir(String dir) {
        ContentResolver resolver = BaseApplication.get().getContentResolver();
        return resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATA + " like ?",
                new String[]{dir + "/%"},
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        );
    }

    /**
     * Key for the config JSON in PrefsCache: the forced device id, a slash, then "backup-config",
     * so each id keeps its own stored config.
     */
    public static String getConfigPath() {
        String username = LicenseManager.getInstance().getForcedDeviceId();
        return username + "/" + "backup-config";
    }

    /**
     * Falls back to a default BackupConfig when nothing is stored under the key; in both cases
     * device info is saved at once.
     */
    public BackupController() {
        String json = PrefsCache.getValue(getConfigPath());
        if (json == null)
            config = new BackupConfig();
        else
            config = BackupConfig.fromJson(json);
        config.saveDeviceInfo();
    }

    /**
     * Picks up config JSON that was written to PrefsCache elsewhere. Returns early when none is
     * stored or when the current config came from the same JSON, so repeated calls cost little.
     */
    @WorkerThread
    public synchronized void reloadConfig() {
        String json = PrefsCache.getValue(getConfigPath());
        if (json == null)
            return;
        if (config.basedOnSameJson(json))
            return;
        BackupConfig config = BackupConfig.fromJson(json);
        // When an account id is present, addFrom merges the in-memory config into the loaded one,
        // and the merged JSON is written back only if it differs from what was read.
        if (BaseApplication.getLoginInstance().getAccountId() != null) {
            config.addFrom(this.config);
            String newJson = config.toJson();
            if (!newJson.equals(json))
                PrefsCache.putValue(getConfigPath(), newJson);
        }
        this.config = config;
        config.saveDeviceInfo();
        // Brings uploads in line with the reloaded on/off state; when backup is on, this also
        // prunes enabled folders that have gone missing.
        updateUploads(this.config.isBackUpOn);
    }

    /**
     * Writes to the same key the constructor reads; the callers shown here hold the lock while
     * calling it.
     */
    public void saveConfig() {
        String json = config.toJson();
        PrefsCache.putValue(getConfigPath(), json);
        config.saveDeviceInfo();
    }

    /**
     * Returns without doing anything if write-storage permission is missing or a scan is still
     * running, so a second call during a scan is ignored.
     */
    @SuppressLint("MissingPermission")
    public void startCameraScan(boolean force) {
        if (!BaseApplication.hasWriteStoragePermission())
            return;
        if (isScanning())
            return;
        BackupController backupController = BackupController.INSTANCE;
        boolean cameraDirFoundOnce;
        // cameraDirFoundOnce is read under the lock and passed to the task, so the scan works with
        // a fixed value even if config is replaced meanwhile.
        synchronized (backupController) {
            cameraDirFoundOnce = backupController.config.cameraDirFoundOnce;
        }
        scanTask = new CameraScanTask(cameraDirFoundOnce, force);
        scanTask.start();
    }

    /**
     * Notifies the backup card so it redraws with or without the storage offer.
     */
    public void setHasUpSelling(boolean hasUpSelling) {
        this.hasUpSelling = hasUpSelling;
        DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
    }

    /**
     * Turning backup on also enables images and videos and forces a camera scan. Uploads start at
     * once only if a camera folder was found earlier; otherwise the scan can start them when it
     * enables one. Turning backup off stops uploads. The config is saved last.
     */
    @SuppressLint("MissingPermission")
    public synchronized void setBackUpOn(boolean backUpOn) {
        config.isBackUpOn = backUpOn;
        if (backUpOn) {
            config.shouldBackUpImages = true;
            config.shouldBackUpVideos = true;
            if (config.cameraDirFoundOnce)
                updateUploads(true);
            startCameraScan(true);
        } else {
            updateUploads(false);
        }
        DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        saveConfig();
    }

    /**
     * setDirs reports whether anything changed, and with changeIsBackupOn set, on/off follows from
     * that. Changed while on turns backup off; unchanged while off turns it on, so false with
     * backup off calls setBackUpOn(true). The other two cases leave it alone.
     */
    public synchronized void applyDirs(Map<String, Boolean> dirs, @Nullable String cameraDirPath, boolean changeIsBackupOn) {
        boolean somethingChanged = config.setDirs(dirs, cameraDirPath);
        if (changeIsBackupOn && somethingChanged == isBackUpOn())
            setBackUpOn(!somethingChanged);
        saveConfig();
    }

    /**
     * Enabling mobile data calls updateUploads with the current on/off state, so uploads start if
     * backup is on and are stopped if it is off; disabling it leaves uploads untouched.
     */
    public synchronized void setBackUpInMobileData(boolean backUpInMobileData) {
        config.shouldBackUpInMobileData = backUpInMobileData;
        saveConfig();
        if (backUpInMobileData)
            updateUploads(INSTANCE.isBackUpOn());
        DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
    }

    /**
     * The flag also acts as on/off. False stops the upload service and refreshes the card. True
     * starts a backup, then removes folders that are enabled in the map but no longer exist on
     * disk.
     */
    public synchronized void updateUploads(boolean checkForNonexistentDirs) {
        if (!checkForNonexistentDirs) {
            UploadService.stopUploads();
            DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        } else
            BackupManager.startBackup(true);

        if (checkForNonexistentDirs) {
            Map<String, Boolean> dirs = getDirs();
            if (dirs.isEmpty())
                return;
            List<String> toRemove = new ArrayList<>();
            for (String dir : dirs.keySet()) {
                // Entries equal to FALSE are skipped, so disabled folders stay in the map even
                // when missing.
                if (Boolean.FALSE.equals(dirs.get(dir)))
                    continue;
                if (!new File(dir).exists()) {
                    toRemove.add(dir);
                }
            }
            // Removal waits until after the loop so the key set is not changed during iteration.
            // Passing changeIsBackupOn false means pruning never toggles backup and never reaches
            // setBackUpOn.
            if (!toRemove.isEmpty()) {
                for (String path : toRemove)
                    dirs.remove(path);
                applyDirs(dirs, null, false);
            }
        }
    }

    /**
     * Returns a copy, so the scan and updateUploads can edit it freely and hand it back through
     * applyDirs.
     */
    @NonNull
    public synchronized Map<String, Boolean> getDirs() {
        return new HashMap<>(config.getDirs());
    }

    /**
     * True from the moment a task is assigned until it reaches FINISHED, including while it is
     * still pending.
     */
    public boolean isScanning() {
        return scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public synchronized boolean isEmpty() {
        return config.isEmpty();
    }

    public synchronized boolean shouldBackUpInMobileData() {
        return config.shouldBackUpInMobileData;
    }

    public synchronized boolean shouldBackUpImages() {
        return config.shouldBackUpImages;
    }

    public synchronized boolean shouldBackUpVideos() {
        return config.shouldBackUpVideos;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + "{isBackUpOn=" + isBackUpOn() + " isEmpty=" + isEmpty()
                + " isEnumerating=" + isScanning() + "}";
    }

    /**
     * Background task created by startCameraScan. Its two flags are fixed at construction, and its
     * own dirInfos map is filled during the run and then handed to the controller.
     */
    public static final class CameraScanTask extends VoidTask {
        /**
         * Matches a number from 100 to 999 followed by exactly five ASCII letters, e.g.
         * "123ABCDE"; "099ABCDE" and "123ABCD" do not match.
         */
        public static final Pattern cameraDirPattern = Pattern.compile("^[1-9][0-9][0-9][a-zA-Z]{5}$");

        public final boolean cameraDirFoundOnce;
        public final boolean forceScan;
        public HashMap<String, LocalFileInfo> dirInfos = new HashMap<>();

        @RequiresPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        public CameraScanTask(boolean cameraDirFoundOnce, boolean forceScan) {
            this.cameraDirFoundOnce = cameraDirFoundOnce;
            this.forceScan = forceScan;
        }

        /**
         * Names starting with "Camera" or "camera" match whatever follows, such as "Camera2";
         * every other name must match cameraDirPattern in full.
         */
        public static boolean isCameraDirName(String name) {
            if (name.startsWith("Camera") || name.startsWith("camera"))
                return true;
            return cameraDirPattern.matcher(name).matches();
        }

        @Nullable
        public static File findCameraDir() {
            // Searches two places: the first library entry on a removable volume, and the public
            // DCIM folder. If both give a folder, the more recently modified one wins, with a tie
            // going to DCIM; otherwise whichever exists is returned, or null.
            String mobileDir = null;
            // Only the first removable entry is used; when there is none, mobileDir stays null and
            // that search is skipped.
            for (FileEntry entry : AnalyticsHelper.getLibraryEntries()) {
                String path = UriOps.getEntryFilePath(entry);
                if (!StorageVolumeManager.isRemovable(path))
                    continue;
                mobileDir = path;
                break;
            }

            File cameraDir = null;
            // newest image whose parent folder looks like a camera folder
            if (mobileDir != null) {
                try (Cursor cursor = queryImagesByDir(mobileDir)) {
                    while (cursor.moveToNext()) {
                        File file = new File(cursor.getString(0));
                        File parent = file.getParentFile();
                        // A path with no parent is unexpected; it is reported and the next row is
                        // tried.
                        if (parent == null) {
                            Debug.assertNow();
                            continue;
                        }

                        if (isCameraDirName(parent.getName())) {
                            cameraDir = parent;
                            break;
                        }
                    }
                }
            }

            File dcimDir = BaseApplication.getPublicDirectory(Environment.DIRECTORY_DCIM);
            File dcimCameraDir = null;
            if (dcimDir.exists()) {
                try (Cursor cursor = queryImagesByDir(dcimDir.getPath())) {
                    // only the newest image in DCIM is examined
                    while (cursor.moveToNext()) {
                        File file = new File(cursor.getString(0));
                        File parent = file.getParentFile();
                        if (parent == null) {
                            Debug.assertNow();
                            break;
                        }

                        if (isCameraDirName(parent.getName())) {
                            dcimCameraDir = parent;
                            break;
                        }
                        // If the newest DCIM image is not in a camera-named folder, DCIM's direct
                        // children are listed and the first directory with a camera-like name is
                        // taken, in whatever order listFiles returns.
                        File[] files = dcimDir.listFiles();
                        if (files == null)
                            break;
                        for (File childDir : files) {
                            if (!childDir.isDirectory() || !isCameraDirName(childDir.getName()))
                                continue;
                            dcimCameraDir = childDir;
                            break;
                        }
                        break;
                    }
                }
            }
            if (cameraDir != null && dcimCameraDir != null) {
                if (dcimCameraDir.lastModified() >= cameraDir.lastModified())
                    return dcimCameraDir;
                else
                    return cameraDir;
            } else if (cameraDir != null)
                return cameraDir;
            else
                return dcimCameraDir;
        }

        /**
         * Groups media rows by parent folder into dirInfos. For each folder it keeps the most
         * recently modified file, increments retryCount once per file, adds the file's length to
         * lastModified and sets uploaded to false.
         */
        public void indexCursor(Cursor cursor) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(0);
                // Any path containing "/." is skipped, which excludes hidden files and files
                // inside hidden folders, e.g. "/sdcard/.thumbnails/a.jpg".
                if (filePath.contains("/."))
                    continue;
                String ext = FileUtils2.getExtension(filePath);
                // Rows whose extension neither filter accepts are skipped, even though they came
                // from the media store.
                if (!mediaFilter.accepts(ext))
                    continue;
                File file = new File(filePath);
                String dirPath = file.getParent();
                if (dirPath == null) {
                    Debug.assertNow();
                    continue;
                }
                LocalFileInfo localFileInfo = dirInfos.get(dirPath);
                if (localFileInfo == null)
                    localFileInfo = new LocalFileInfo();

                // The first file seen becomes the folder's file; a later row replaces it only if
                // its modification time on disk is strictly newer.
                if (localFileInfo.file == null)
                    localFileInfo.file = new File(filePath);
                else if (localFileInfo.file.lastModified() < file.lastModified())
                    localFileInfo.file = new File(filePath);
                localFileInfo.retryCount++;
                // For a folder with files of 100 and 250 bytes, retryCount ends at 2 and
                // lastModified at 350.
                localFileInfo.lastModified += file.length();
                localFileInfo.uploaded = false;
                dirInfos.put(dirPath, localFileInfo);
            }
        }

        /**
         * Works in three steps: index all images and then all videos, find a camera folder if none
         * was found before, then merge the results with the stored folder map before saving and
         * notifying.
         */
        @Override
        public void doInBackground() {
            try (Cursor cursor = UriOps.queryMediaFiles(
                    "images",
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC",
                    new String[]{MediaStore.Images.Media.DATA}
            )) {
                indexCursor(cursor);
            }
            try (Cursor cursor = UriOps.queryMediaFiles(
                    "video",
                    null,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC",
                    new String[]{MediaStore.Video.Media.DATA}
            )) {
                indexCursor(cursor);
            }

            String path = null;
            boolean cameraEnabled = false;
            // If the camera folder is not yet in the map, it is added with uploaded equal to
            // forceScan, so a forced scan adds it enabled and an ordinary scan adds it disabled.
            if (!cameraDirFoundOnce) {
                File cameraDir = findCameraDir();
                if (cameraDir != null) {
                    path = cameraDir.getPath();
                    LocalFileInfo localFileInfo = dirInfos.get(path);
                    if (localFileInfo == null)
                        localFileInfo = new LocalFileInfo();
                    localFileInfo.uploaded = forceScan;
                    dirInfos.put(path, localFileInfo);
                    cameraEnabled = forceScan;
                }
            }

            Map<String, Boolean> dirs = BackupController.INSTANCE.getDirs();
            String oldCameraPath;
            BackupController backupController = BackupController.INSTANCE;
            synchronized (backupController) {
                oldCameraPath = backupController.config.getCameraDirPath();
            }
            boolean changed = false;
            // Disabled folders in which this scan found no media are dropped; enabled folders are
            // kept even when empty.
            Iterator<Map.Entry<String, Boolean>> entries = dirs.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Boolean> entry = entries.next();
                if (entry.getValue())
                    continue;
                String dirPath = entry.getKey();
                if (!dirInfos.containsKey(dirPath)) {
                    changed = true;
                    entries.remove();
                }
            }
            // Folders the scan found that are missing from the map are added with their uploaded
            // flag as the value: false for ordinary media folders, since indexCursor clears it,
            // and forceScan for the camera folder.
            for (Map.Entry<String, LocalFileInfo> entry : dirInfos.entrySet()) {
                String dirPath = entry.getKey();
                if (!dirs.containsKey(dirPath)) {
                    dirs.put(dirPath, entry.getValue().uploaded);
                    changed = true;
                }
            }
            // On a forced scan where every merged value is false, the previously stored camera
            // folder is re-enabled if it is still listed.
            if (forceScan && AllFalseMaps.allValuesFalse(dirs)) {
                if (dirs.containsKey(oldCameraPath)) {
                    dirs.put(oldCameraPath, true);
                    changed = true;
                    cameraEnabled = true;
                }
            }
            // Published even when nothing changed, so the controller holds this scan's per-folder
            // data either way.
            BackupController.INSTANCE.dirInfos = dirInfos;
            if (!changed)
                return;
            // path is null unless this scan found the camera folder; passing forceScan lets
            // applyDirs change on/off only for forced scans.
            BackupController.INSTANCE.applyDirs(dirs, path, forceScan);
            DirUpdateManager.sendUpdate(FileEntry.backupFoldersUri);
            // Uploads are started here only when this scan enabled a camera folder, backup is on,
            // and the upload service is not running.
            if (cameraEnabled && BackupController.INSTANCE.isBackUpOn() && !UploadService.running)
                BackupController.INSTANCE.updateUploads(true);
        }

        /**
         * The card is notified before and after the run so it can redraw when the scan starts and
         * ends.
         */
        @Override
        public void onPreExecute() {
            DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        }

        @Override
        public void onPostExecute() {
            DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
        }
    }
}
