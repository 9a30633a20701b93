/*
 * Permission callback that dismisses the given StoragePermissionRequester as soon as any result
 * arrives, granted or not. onRequestResult ignores its log flag and forwards to
 * onPermissionResult.
 */
package app.filebrowser.actions;

import app.core.PermissionCallback;

import com.fenlerel.libfilemng.StoragePermissionRequester;

public final class DialogDismissAdapter implements PermissionCallback {

    public final StoragePermissionRequester dialog;

    public DialogDismissAdapter(final StoragePermissionRequester dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onRequestResult(boolean result, boolean log) {
        onPermissionResult(result);
    }

    @Override
    public final void onPermissionResult(boolean success) {
        dialog.dismiss();
    }
}
