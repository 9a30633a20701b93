/*
 * Relays a permission result to the owning dialog's callback, if one is set, and then always
 * dismisses that dialog.
 */
package app.filebrowser.actions;

import app.core.PermissionCallback;

public final class DialogResultForwarder implements PermissionCallback {
    public final StoragePermissionDialog owner;

    public DialogResultForwarder(final StoragePermissionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onPermissionResult(final boolean granted) {
        if (this.owner.callback != null)
            this.owner.callback.onPermissionResult(granted);

        this.owner.dismiss();
    }

    @Override
    public final void onRequestResult(final boolean granted, final boolean showRationale) {
        // The rationale flag is dropped, so a request result is handled like a final grant or
        // denial.
        this.onPermissionResult(granted);
    }
}
