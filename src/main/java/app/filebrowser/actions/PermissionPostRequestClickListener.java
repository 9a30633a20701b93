/*
 * Handles the retry dialog after a storage permission denial. The negative button reports denial
 * and counts one more sequential denial; any other button resets the count to zero and asks for
 * the permission again.
 */
package app.filebrowser.actions;

import android.content.DialogInterface;

import app.core.PermissionCallback;
import app.core.PermissionRequester;
import prefs.PrefsStore;

public final class PermissionPostRequestClickListener implements DialogInterface.OnClickListener {
    public final PermissionCallback callback;
    public final PermissionRequester dialog;
    public final WriteStorageDenialDialog owner;

    public PermissionPostRequestClickListener(final WriteStorageDenialDialog owner, final PermissionCallback callback,
            final PermissionRequester dialog) {
        this.owner = owner;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.callback.onPermissionResult(false);
            // Pre-increment, so the stored value is the new count: 2 becomes 3 both in the owner
            // and in the "filebrowser_settings" preferences.
            PrefsStore.putInt("filebrowser_settings", "WRITE_SEQUENTIAL_DENIALS_COUNTER",
                    ++this.owner.sequentialDenials);
        } else {
            this.owner.sequentialDenials = 0;
            PrefsStore.putInt("filebrowser_settings", "WRITE_SEQUENTIAL_DENIALS_COUNTER", 0);
            this.dialog.requestPermission(false);
        }
    }
}
