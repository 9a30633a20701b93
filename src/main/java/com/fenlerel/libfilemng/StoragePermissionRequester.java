/*
 * Presents a storage-permission request as a ShowableDialog. show launches the request through
 * SecureActivityHandler, or goes straight to dismissal when skipPermission is set, and dismiss
 * tells the listener once.
 */
package com.fenlerel.libfilemng;

import android.Manifest;
import android.app.Activity;

import app.filebrowser.actions.DialogDismissAdapter;

import com.fenlerel.android.SecureActivityHandler;

public class StoragePermissionRequester implements ShowableDialog {
    public String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public boolean dismissed;

    public DialogDismissListener dismissListener;

    public StoragePermissionRequester() {
    }

    public boolean skipPermission = false;

    @Override
    public final void show(Activity activity) {
        if (skipPermission) {
            dismiss();
        } else {
            requestPermission(activity);
        }
    }

    public void requestPermission(Activity activity) {
        String str = permission;
        DialogDismissAdapter onFinish = new DialogDismissAdapter(this);

        SecureActivityHandler.Companion.launch(activity, onFinish, str);
    }

    @Override
    public final void dismiss() {
        // The dismissed flag turns repeated calls into no-ops; the listener always receives
        // accepted as false and is cleared after that one call.
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(this, false);
            dismissListener = null;
        }
    }

    @Override
    public final void setDismissListener(DialogDismissListener listener) {
        dismissListener = listener;
    }
}
