/*
 * Storage-permission dialog used by backup. shouldAskPermission reads a Backup flag from
 * PERMISSION_HANDLER_PREFS. requestPermission clears that flag and starts a PermissionRequester,
 * whose result comes back through a kind-0 CallbackAdapter. That adapter forwards the result to
 * the dialog's callback and dismisses the dialog. Because the flag defaults to true,
 * shouldAskPermission returns false until requestPermission has run at least once.
 */
package com.fenlerel.fc_common.backup;

import android.app.Activity;

import com.microsoft.onedrivesdk.R;
import com.fenlerel.RequestPermissionPrefsUtils;
import com.fenlerel.android.BaseApplication;

import app.core.PermissionRequester;
import app.filebrowser.actions.StoragePermissionDialog;
import prefs.PrefsStore;
import app.util.IntentHelper;

public final class BackupPermissionDialog extends StoragePermissionDialog {

    public static final Companion Companion = new Companion();

    /**
     * Asks only when the permission is missing, the system will no longer show its rationale
     * and the original permission request has already been made.
     */
    public static final boolean shouldAskPermission(Activity activity) {
        boolean hasWritePermission = BaseApplication.hasWriteStoragePermission();
        if (!hasWritePermission
                && !IntentHelper.shouldShowPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", activity)) {
            RequestPermissionPrefsUtils.Key key = RequestPermissionPrefsUtils.Key.Backup;
            // A missing preference reads as true, so this returns false before the first request.
            // For example, once requestPermission has stored false, a denied permission with no
            // rationale returns true.
            if (!PrefsStore.get("PERMISSION_HANDLER_PREFS")
                    .getBoolean(RequestPermissionPrefsUtils.Key.getValue(key), true)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void requestPermission(Activity activity) {
        // The flag is written before the request starts, so later shouldAskPermission calls treat
        // the first request as already made.
        PrefsStore.putBoolean("PERMISSION_HANDLER_PREFS",
                RequestPermissionPrefsUtils.Key.getValue(RequestPermissionPrefsUtils.Key.Backup), false);
        PermissionRequester permissionRequester = new PermissionRequester(activity);
        // Kind 0 makes the adapter cast its owner to this dialog.
        permissionRequester.callback = new CallbackAdapter(this, 0);
        String appName = BaseApplication.getStringById(R.string.app_name);
        String msg = BaseApplication.getStringWithArgs(
                com.fenlerel.soldatra.R.string.backup_dont_ask_permission_msg, appName);
        permissionRequester.setSettingsDialog(msg);
        permissionRequester.requestPermission(false);
    }

    public static final class Companion {}

}
