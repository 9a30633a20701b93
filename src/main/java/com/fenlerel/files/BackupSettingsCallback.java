/*
 * Reacts to a permission result for the backup settings screen: when access is granted it turns
 * backup on in the fragment, otherwise it unchecks the fragment's switch.
 */
package com.fenlerel.files;

import app.common.BasePermissionHandler;

public class BackupSettingsCallback extends BasePermissionHandler {

    public final BackupSettingsFragment fragment;

    public BackupSettingsCallback(BackupSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionChanged(boolean accessGranted) {
        if (accessGranted) {
            fragment.setBackupEnabled(true);
        } else {
            fragment.setSwitchChecked(100, false);
        }
    }
}
