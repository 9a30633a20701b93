/*
 * Asks for storage write permission for backup and tells whether the request may be made again.
 * requestPermission first stores false under the Backup key in the permission-handler preferences.
 * It then issues a request whose settings dialog carries the app-named message, the
 * change-settings and cancel labels, and a SettingsOpenListener bound to the same request.
 * shouldRequestPermission reads that flag back, so it depends on requestPermission having run
 * first.
 */
package com.fenlerel.fc_common.backup

import com.fenlerel.android.BaseApplication
import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.support2.PermissionHelper
import com.fenlerel.RequestPermissionPrefsUtils
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.fc_common.R
import app.market.PermissionRequest
import app.market.SettingsOpenListener
import app.browser.extras.WriteStoragePermissionHandler2

class BackupPermissionHelper : WriteStoragePermissionHandler2() {
    override fun requestPermission(activity: Activity) {
        SharedPrefsUtils.pushBoolean(
            "PERMISSION_HANDLER_PREFS",
            RequestPermissionPrefsUtils.Key.getValue(RequestPermissionPrefsUtils.Key.Backup),
            false
        )

        val permissionRequest =
            PermissionRequest(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionRequest.callback = DismissCallback(this, 0)

        val message = BaseApplication.getStringWithArgs(
            R.string.confirm_write_permission,
            BaseApplication.getStringById(R.string.app_name)
        )

        val settingsDialog = PermissionRequest.DialogConfig(
            message,
            R.string.change_settings_label,
            R.string.cancel,
            SettingsOpenListener(permissionRequest)
        )
        permissionRequest.settingsDialog = settingsDialog
        permissionRequest.request(true, false)
    }

    companion object {
        // True once the permission was already asked for and the system no longer shows a rationale
        @JvmStatic
        fun shouldRequestPermission(activity: FragmentActivity): Boolean {
            // The flag defaults to true, so before any request this is false. Once
            // requestPermission has stored false, it is true only while permission is still
            // missing and no rationale is shown.
            return !BaseApplication.hasWriteStoragePermission() &&
                    !PermissionHelper.shouldShowRationale(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) && !SharedPrefsUtils.getSharedPreferences("PERMISSION_HANDLER_PREFS").getBoolean(
                RequestPermissionPrefsUtils.Key.getValue(RequestPermissionPrefsUtils.Key.Backup),
                true
            )
        }
    }
}
