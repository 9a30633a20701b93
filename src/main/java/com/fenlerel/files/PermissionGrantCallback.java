/*
 * Handles the result of a permission request from the backup settings screen. When permission is
 * granted, it opens the backup-folders location in the browser and, if requested, starts a camera
 * scan. When it is denied, it shows a short toast.
 */
package com.fenlerel.files;

import app.core.BasePermissionCallback;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.soldatra.R;

import navigation.BrowserView;
import filesource.FileEntry;

public final class PermissionGrantCallback extends BasePermissionCallback {
    public final BackupSettingsFragment fragment;
    /**
     * When true, granting permission also starts a camera backup scan right away.
     */
    public final boolean backupOnGrant;

    @Override
    public void handlePermissionResult(boolean granted) {
        if (granted) {
            ((BrowserView)this.fragment.getActivity()).openLocation(FileEntry.backupFoldersUri, null, null);
            if (this.backupOnGrant) {
                BackupController.INSTANCE.startCameraScan(true);
            }
        } else {
            BaseApplication.showShortToast(R.string.permission_not_granted_msg_short);
        }

    }

    public PermissionGrantCallback(final BackupSettingsFragment fragment, final boolean backupOnGrant) {
        this.fragment = fragment;
        this.backupOnGrant = backupOnGrant;
    }
}
