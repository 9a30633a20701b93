/*
 * Customizes the backup settings screen: it formats the storage usage line, asks for write-storage
 * permission when redirect type 101 is clicked, and sends premium links through the parent browser
 * view. The parent fragment becomes host in onAttach, so openShortcut and openPremium depend on
 * that having run. Both navigation methods return early unless SoldaTraBrowser.canUpgrade() is
 * true; the shortcut variant adds the storage-progress-backups authority to the go_premium URI.
 */
package com.fenlerel.files

import android.Manifest
import android.content.Context
import android.net.Uri
import android.widget.TextView
import app.core.BasePermissionActivity
import app.util.FileUtils2

import com.fenlerel.android.BaseApplication
import com.fenlerel.soldatra.R
import navigation.BrowserView
import storage.StorageSpaceInfo

class MdBackupSettingsFragment : BackupSettingsFragment() {

    override fun setSpaceUsedText(spaceInfo: StorageSpaceInfo, spaceTotal: Long, spaceUsed: TextView) {
        // Used space is formatted with the short formatter, while the total uses formatFileSize
        // with the arguments shown.
        val used: String = FileUtils2.formatFileSizeShort(spaceInfo.usedBytes)
        val total: String = FileUtils2.formatFileSize(spaceTotal, 0, false)

        spaceUsed.text = BaseApplication.getStringWithArgs(R.string.space_used_2, used, total)
    }

    override fun onRedirectClicked(type: Int) {
        when (type) {
            // Storage permission request
            101 -> {
                // The permission state is read before the request and passed to the callback.
                val denied = !BaseApplication.hasWriteStoragePermission()
                val callback = BackupPermissionCallback(denied, this)
                val activity = activity
                // When the activity is not a BasePermissionActivity, the click does nothing.
                if (activity is BasePermissionActivity) {
                    activity.requestPermissions(callback, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if there is no parent fragment or the parent is not a BrowserView.
        host = parentFragment as BrowserView
    }

    override fun openShortcut() {
        if (!SoldaTraBrowser.canUpgrade())
            return

        host.navigateTo(
            Uri.parse("go_premium://").buildUpon().authority("storage-progress-backups").build(),
            null,
            null
        )
    }

    override fun openPremium() {
        if (!SoldaTraBrowser.canUpgrade())
            return

        host.navigateTo(
            Uri.parse("go_premium://"),
            null,
            null
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
