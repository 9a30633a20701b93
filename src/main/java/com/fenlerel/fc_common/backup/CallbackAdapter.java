/*
 * Delivers a PermissionRequester result to one of two owners, selected by kind. Kind 0 forwards
 * the result to the BackupPermissionDialog's callback and dismisses the dialog. Any other kind
 * reloads an ImageViewActivity when permission is granted and finishes it when denied. The owner
 * passed in must match the kind, because each branch casts it.
 */
package com.fenlerel.fc_common.backup;

import app.core.PermissionCallback;
import app.imageload.ImageViewActivity;

public final class CallbackAdapter implements PermissionCallback {
    // 0: owner is a BackupPermissionDialog, otherwise an ImageViewActivity
    public final int kind;
    public final Object owner;

    public CallbackAdapter(Object owner,
                    int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onRequestResult(boolean granted,
                                      boolean isFinal) {
        // Both branches ignore isFinal and handle only the granted flag.
        switch (kind) {
            case 0:
                onPermissionResult(granted);
                return;
            default:
                onPermissionResult(granted);
                return;
        }
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        switch (kind) {
            case 0: {
                BackupPermissionDialog dialog = (BackupPermissionDialog) owner;
                PermissionCallback callback = dialog.callback;
                if (callback != null) {
                    callback.onPermissionResult(granted);
                }
                // The dialog is dismissed whether or not permission was granted, and also when no
                // callback is set.
                dialog.dismiss();
                return;
            }
            default: {
                ImageViewActivity activity = (ImageViewActivity) owner;
                if (granted) {
                    activity.refreshContent();
                } else {
                    activity.finish();
                }
                return;
            }
        }
    }
}
