/*
 * Shows backup folders as a list loaded by BackupDirsFragment and refreshes it after backup
 * changes. Construction registers a lifecycle observer on the backups uri. Each onBackupDirChanged
 * restarts a 10-second Timer whose task posts refresh() to the main thread. Without write storage
 * permission, onCreate pops the back stack, and onDestroy cancels any pending timer and starts the
 * backup check service.
 */
package com.fenlerel.files

import com.fenlerel.android.BaseApplication
import android.net.Uri
import android.os.Bundle
import app.backup.BackupListener
import app.backup.BackupObserver
import app.backup.ui.BackupDirsFragment
import com.fenlerel.android.ui.Debug
import com.fenlerel.fc_common.backup.BackupManager
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BrivaRia
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader
import filesource.FileEntry
import java.util.Timer
import java.util.TimerTask

class MdBackupDirSettingsFragment : BrivaRia(), BackupListener {

    @JvmField
    var refreshTimer: Timer? = null

    @JvmField
    val refreshDelayMs = 10000L

    init {
        val uris = arrayOf(FileEntry.BACKUPS_URI)

        // Observes backup changes on the given uris for as long as this fragment's lifecycle lasts
        @Suppress("UNUSED_VARIABLE")
        val broadcastManager = BackupObserver.broadcastManager
        if (Debug.assrt(true)) {
            Debug.assrt(true)
            lifecycle.addObserver(BackupObserver.BackupLifecycleObserver(this, null, uris))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!BaseApplication.hasWriteStoragePermission()) {
            fragmentManager?.popBackStack()
        }
    }

    override fun onEntryClicked(e: FileEntry) {
        val args = Bundle().apply {
            e.extras?.let { putAll(it) }
            // Extras are copied first, so this flag overrides an extra of the same name.
            putBoolean("backup_config_dir_peek_mode", true)
        }
        openEntry(e.uri, e, args)
    }

    override fun createFolder(displayName: String?) {
        // no-op
    }

    override fun createDirLoader(): DirectoryLoader {
        return BackupDirsFragment()
    }

    override fun onDestroy() {
        // Stops a pending refresh from running after the fragment is destroyed.
        refreshTimer?.cancel()
        BackupManager.startCheckService()
        super.onDestroy()
    }

    override fun getLocations(): List<LocationInfo> {
        val backupDirLoc = LocationInfo(
            FileEntry.BACKUP_FOLDERS_URI,
            BaseApplication.getStringById(R.string.backup_folders)
        )
        return listOf(backupDirLoc)
    }

    override fun onStart() {
        container.setLocations(getLocations(), this)
        super.onStart()
    }

    override fun onBackupDirChanged(path: Uri, add: Boolean?, folders: Boolean?, toplevel: Boolean?) {
        // Cancelling before rescheduling means changes less than 10 s apart push the refresh back,
        // so only the last one triggers it.
        refreshTimer?.cancel()
        refreshTimer = Timer()
        refreshTimer?.schedule(
            object : TimerTask() {
                override fun run() {
                    val task = Runnable { refresh() }
                    // The TimerTask runs on the timer's own thread, so refresh is posted to the
                    // main handler instead of being called here.
                    BaseApplication.mainHandler.post(task)
                }
            },
            refreshDelayMs
        )
    }
}
