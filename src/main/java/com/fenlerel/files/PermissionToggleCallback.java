/*
 * Settles the backup toggle after a permission request: granting enables backup, and denying
 * unchecks the toggle.
 */
package com.fenlerel.files;

import app.core.BasePermissionCallback;

public final class PermissionToggleCallback extends BasePermissionCallback {
    public final BackupSettingsFragment fragment;

    @Override
    public void handlePermissionResult(boolean granted) {
        if (granted) {
            this.fragment.setBackupEnabled(true);
        } else {
            this.fragment.uncheckBackupToggle();
        }

    }

    public PermissionToggleCallback(final BackupSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
