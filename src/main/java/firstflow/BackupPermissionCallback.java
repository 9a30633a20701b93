/*
 * Handles the result of the permission request made from the ask-permissions screen. It marks that
 * screen shown and, if permission was granted, opens the backup sheet for the cloud root URI. It
 * then closes the screen so the controller goes on to the next step.
 */
package firstflow;

import android.app.Activity;
import android.net.Uri;

import accounts.CloudUris;

import com.fenlerel.files.backup.BackupBottomSheet;
import com.fenlerel.files.firstflow.AskPermissionsScreen;

import app.core.PermissionCallback;

public final class BackupPermissionCallback implements PermissionCallback {

    public final AskPermissionsScreen screen;

    public final Activity activity;

    public BackupPermissionCallback(AskPermissionsScreen askPermissionsScreen, Activity activity) {
        this.screen = askPermissionsScreen;
        this.activity = activity;
    }

    @Override
    public final void onRequestResult(final boolean post_notifications, final boolean nearby) {
        // Only the notification result decides the outcome; the nearby result is not used.
        this.onPermissionResult(post_notifications);
    }

    @Override
    public final void onPermissionResult(final boolean b) {
        final AskPermissionsScreen screen = this.screen;
        final Activity activity = this.activity;
        // Marked shown first, so the controller restarted by onClose below skips this screen.
        screen.setShown(true);
        if (b) {
            final BackupBottomSheet.BackupSheetLauncher companion = BackupBottomSheet.Companion;
            final Uri ownAccountUri = CloudUris.getRootUri();
            companion.open(activity, ownAccountUri);
        }
        screen.onClose(activity);
    }
}
