/*
 * Adapts a PermissionCallback to PendingOp, reporting true on success and false on failure, and
 * ignores the activity argument.
 */
package com.fenlerel.libfilemng.vault;

import com.fenlerel.libfilemng.PendingOp;

import app.common.PermissionCallback;
import app.filebrowser2.PendingOpActivity;

public class VaultPendingOp implements PendingOp {
    public final PermissionCallback callback;

    public VaultPendingOp(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(PendingOpActivity a) {
        callback.onResult(true);
    }

    @Override
    public void onFailure(PendingOpActivity a) {
        callback.onResult(false);
    }
}
