/*
 * Folder-browser screen for choosing which folders to back up. BackupDirLoader fills the list, and
 * a single breadcrumb is shown. The constructor subscribes the fragment to updates of the backup
 * device directory. Each update restarts a 10-second timer, so a burst of updates ends in a single
 * post to the main thread. Destroying the fragment cancels the timer and starts the backup update
 * check. The screen closes itself when write-storage permission is missing.
 */
package com.fenlerel.files;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.android.BaseApplication;
import java.util.Collections;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateListener;
import com.fenlerel.updatemanager.DirUpdateManager;

import org.jetbrains.annotations.NotNull;

import backup.ui.BackupDirLoader;
import filesource.FileEntry;
import navigation.BrowserView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class MdBackupDirSettingsFragment extends BrivaRia implements DirUpdateListener {
    /**
     * Null until the first update arrives, then replaced by a new Timer on each update.
     */
    public Timer backupTimer;
    /**
     * Quiet period in milliseconds before the update post runs.
     */
    public final long timerDelayMs = 10000L;
    public static final int defaultMode = 0;

    public MdBackupDirSettingsFragment() {
        DirUpdateManager.registerIfLifecycleOwner(this, FileEntry.backupDeviceDirUri);
    }

    @Override
    public DirectoryLoader createDirLoader() {
        return new BackupDirLoader();
    }

    @Override
    public List<LocationInfo> getLocationInfos() {
        LocationInfo li = new LocationInfo(BaseApplication.getStringById(R.string.fc_settings_back_up_which_folder), FileEntry.BACKUP_FOLDERS_URI);
        return Collections.singletonList(li);
    }

    @Override
    public void onDirectoryUpdated(@NotNull Uri uri, @NotNull Boolean items, @NotNull Boolean folders) {
        // Cancelling drops the task that is still waiting. For example, updates at 0 s and 4 s
        // give one post at 14 s.
        Timer timer = backupTimer;
        if (timer != null) {
            timer.cancel();
        }

        // A fresh Timer is needed because a cancelled java.util.Timer rejects new tasks with
        // IllegalStateException.
        backupTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the work is posted to the main
                // handler.
                BaseApplication.mainHandler.post(new com.facebook.appevents.SingleTargetRunnable(MdBackupDirSettingsFragment.this,  5));
            }
        };
        Timer newTimer = backupTimer;
        long delay = timerDelayMs;
        newTimer.schedule(task, delay);
    }

    @Override
    public void openEntryItem(@NotNull FileEntry e) {
        Bundle bundle = new Bundle();
        // The entry's own arguments are copied first. The peek-mode flag is then written over any
        // key of the same name.
        Bundle args = e.getArguments();
        if (args != null) {
            bundle.putAll(args);
        }

        bundle.putBoolean("backup_config_dir_peek_mode", true);
        this.openEntry(e.getUri(), e, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission, the fragment pops the back stack if a FragmentManager exists;
        // otherwise it stays open.
        if (!BaseApplication.hasWriteStoragePermission()) {
            FragmentManager fragmentManager = this.getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps a pending task from posting after destruction. The update check
        // then runs before the base teardown.
        Timer timer = backupTimer;
        if (timer != null) {
            timer.cancel();
        }

        BackupManager.startUpdateCheck();
        super.onDestroy();
    }

    @Override
    public void createFolder(@Nullable String name) {
    }

    @Override
    public void onStart() {
        // The breadcrumbs are set from getLocationInfos before the base onStart runs.
        BrowserView browserView = container;
        browserView.updateBreadcrumbs(getLocationInfos(), MdBackupDirSettingsFragment.this);

        super.onStart();
    }
}
