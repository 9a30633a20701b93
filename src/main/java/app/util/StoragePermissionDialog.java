/*
 * PermissionRequester set up for the storage permission. The constructor builds three messages,
 * each filled with the app name: a rationale before the request, a retry message after a refusal,
 * and a settings message when the permission is not granted. It registers them with the base
 * class. show creates one requester and calls requestPermission(true), and ignores a null
 * activity.
 */
package app.util;

import android.app.Activity;

import com.microsoft.onedrivesdk.R;

import app.core.PermissionCallback;
import app.core.PermissionRequester;

import com.fenlerel.android.BaseApplication;

/**
 * Requests the storage permission, with rationale, retry and settings dialogs.
 */
public final class StoragePermissionDialog extends PermissionRequester {
    public static final Companion Companion = new Companion();

    public static void show(Activity activity, PermissionCallback callback) {
        if (activity != null) {
            StoragePermissionDialog helperDialog = new StoragePermissionDialog(activity, callback);
            helperDialog.requestPermission(true);
        }
    }

    public StoragePermissionDialog(Activity activity, PermissionCallback callback) {
        super(activity);
        this.callback = callback;
        String appName = BaseApplication.get().getString(R.string.app_name);
        String rationaleMessage = BaseApplication.get().getString(com.fenlerel.soldatra.R.string.permission_storage_pre_request_dlg_msg, appName);
        // Only the rationale dialog gets a click listener, bound to this requester; the retry
        // dialog is given null.
        super.setRationaleDialog(rationaleMessage, new PermissionRationaleClickListener(this));
        rationaleMessage = BaseApplication.get().getString(com.fenlerel.soldatra.R.string.permission_storage_post_request_dlg_msg, appName);
        super.setRetryDialog(rationaleMessage, null);
        rationaleMessage = BaseApplication.get().getString(com.fenlerel.soldatra.R.string.permission_storage_not_granted_dlg_msg, appName);
        super.setSettingsDialog(rationaleMessage);
    }

    public static final class Companion {
    }
}
