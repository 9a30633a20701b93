/*
 * Handles the rationale dialog shown before a storage permission request. Positive asks for the
 * permission and resets the sequential denial count in the owner and in preferences; negative
 * reports denial when a callback is set; any other button does nothing.
 */
package app.filebrowser.actions;

import android.content.DialogInterface;

import app.core.PermissionRequester;
import prefs.PrefsStore;

public final class PreRequestClickListener implements DialogInterface.OnClickListener {
    public final PermissionRequester requester;
    public final WriteStorageDenialDialog owner;

    public PreRequestClickListener(final WriteStorageDenialDialog owner, final PermissionRequester requester) {
        this.owner = owner;
        this.requester = requester;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The request is sent before the counter is reset, both in memory and in
                // preferences.
                this.requester.requestPermission(false);
                this.owner.sequentialDenials = 0;
                PrefsStore.putInt("filebrowser_settings", "WRITE_SEQUENTIAL_DENIALS_COUNTER", 0);
            }
        } else if (this.requester.callback != null) {
            // A cancelled request reports the permission as not granted.
            this.requester.callback.onPermissionResult(false);
        }
    }
}
