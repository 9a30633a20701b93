package com.fenlerel.files.firstflow

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import com.fenlerel.android.BaseApplication
import com.fenlerel.fc_common.backup.BackupPermissionDialog
import com.fenlerel.files.backup.BackupBottomSheet
import accounts.CloudUris
import app.util.IntentHelper
import firstflow.BackupPermissionCallback
import firstflow.FirstFlowController
import firstflow.FirstFlowStep
import app.prefs.AppPreferences

class AskPermissionsScreen : FirstFlowStep() {
    override fun shouldShow(activity: Activity): Boolean {
        val flowController = FirstFlowController.instance
        val prefs: SharedPreferences = AppPreferences.getPreferences()
        // Off unless "allowStartPermissionScreen" is set (the backup offer was accepted); also
        // skipped once done, or when a rationale would be due. With the permission held, show()
        // turns the backup on at once.
        return prefs.getBoolean("allowStartPermissionScreen", false)
                && !isDone
                && !IntentHelper.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)
    }

    override fun getPrefKey(): String {
        return "askPermissionsShownInFlow"
    }

    override fun show(activity: Activity) {
        // A destroyed or finishing activity cannot host the sheet or dialog, so the step ends with
        // an error.
        if (activity.isDestroyed || activity.isFinishing) {
            onError()
            return
        }
        // Permission already held: skip the request and go straight to the backup sheet.
        if (BaseApplication.hasWriteStoragePermission()) {
            setShown(true)
            BackupBottomSheet.Companion.open(activity, CloudUris.getRootUri())
            onClose(activity)
        } else {
            // Shows the backup storage-permission popup through the activity's dialog queue.
            com.android.billingclient.api.a(activity, { BackupPermissionDialog() }, BackupPermissionCallback(this, activity))
        }
    }
}
