/*
 * Waits for a permission result and starts a ShortcutResolver on the thread-pool executor only
 * when permission is granted; a denial does nothing. onRequestResult ignores its storage flag and
 * forwards only granted.
 */
package app.filebrowser.actions;

import android.content.Intent;
import android.os.AsyncTask;

import app.core.PermissionCallback;
import com.fenlerel.libfilemng.FileBrowserActivity;

public final class ShortcutLauncher implements PermissionCallback {
    public final FileBrowserActivity activity;
    public final Intent intent;

    public ShortcutLauncher(FileBrowserActivity activity, Intent intent) {
        super();
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onRequestResult(boolean granted, boolean storagePermissionGranted) {
        onPermissionResult(granted);
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        if (granted) {
            (new ShortcutResolver(activity, intent)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
