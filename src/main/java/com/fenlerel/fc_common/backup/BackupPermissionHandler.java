/*
 * Decides whether backup should ask for write-storage permission, and launches that request with a
 * dialog that leads the user to settings.
 */
package com.fenlerel.fc_common.backup;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;

import app.filebrowser2.WriteStoragePermissionPopup;
import helpers.ActivityLauncher;
import permissions.PermissionRequest;
import app.prefsync.PrefsUtils;

import com.microsoft.onedrivesdk.R;
import com.fenlerel.RequestPermissionPrefsUtils;

public final class BackupPermissionHandler extends WriteStoragePermissionPopup {

    public static final Companion Companion = new Companion();

    /**
     * Returns true only if write-storage permission is missing, no rationale would be shown for
     * it, and the Backup key is not marked granted; any one of these failing gives false.
     */
    public static final boolean shouldRequestStoragePermission(Activity activity) {
        return !BaseApplication.hasWriteStoragePermission() && !ActivityLauncher.shouldShowRationale("android.permission.WRITE_EXTERNAL_STORAGE", activity) && !RequestPermissionPrefsUtils.isPermissionGranted(RequestPermissionPrefsUtils.Key.Backup);
    }

    public static final class Companion {
    }

    @Override
    public void requestPermission(Activity activity) {
        RequestPermissionPrefsUtils.Key key = RequestPermissionPrefsUtils.Key.Backup;
        // Resets the Backup key's flag in PERMISSION_HANDLER_PREFS to false before the request
        // begins.
        PrefsUtils.putBooleanByName("PERMISSION_HANDLER_PREFS", RequestPermissionPrefsUtils.Key.getValue(key), false);
        PermissionRequest permissionRequest = new PermissionRequest("android.permission.WRITE_EXTERNAL_STORAGE", activity);
        permissionRequest.callback = new ResultDispatcher(this);
        String resourceString = BaseApplication.getStringById(R.string.app_name);
        // The app name fills the don't-ask message, which becomes the dialog body.
        String formattedString = BaseApplication.getStringWithArgs(com.fenlerel.soldatra.R.string.backup_dont_ask_permission_msg, resourceString);
        permissionRequest.showDialog(com.fenlerel.soldatra.R.string.permission_non_granted_dlg_title, formattedString, com.fenlerel.soldatra.R.string.open_settings_dlg_btn, com.fenlerel.soldatra.R.string.cancel, null);
        // The callback and dialog are set first, so they are in place when check starts the
        // request.
        permissionRequest.check(false);
    }
}
