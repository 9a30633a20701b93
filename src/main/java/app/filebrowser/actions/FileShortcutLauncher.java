/*
 * Connects a permission request to a shortcut launch. Both callbacks lead to onPermissionResult,
 * which opens the stored uri in the launcher activity only when permission was granted and
 * finishes the activity in every case. onRequestResult ignores its second flag.
 */
package app.filebrowser.actions;

import android.net.Uri;

import app.core.PermissionCallback;

import com.fenlerel.libfilemng.FileShortcutLauncherActvitiy;

public final class FileShortcutLauncher implements PermissionCallback {
    public final FileShortcutLauncherActvitiy activity;
    public final Uri uri;

    @Override
    public final void onRequestResult(boolean property, boolean unused) {
        onPermissionResult(property);
    }

    public FileShortcutLauncher(FileShortcutLauncherActvitiy activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onPermissionResult(boolean flag) {
        FileShortcutLauncherActvitiy shortcutLauncherActvitiy = activity;
        Uri uri1 = uri;

        if (flag) {
            shortcutLauncherActvitiy.openFromShortcut(uri1);
        }
        shortcutLauncherActvitiy.finish();
    }
}
