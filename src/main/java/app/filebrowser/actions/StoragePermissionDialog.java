/*
 * Asks for storage permission by showing a dialog whose answer reaches this object's callback, if
 * set, through DialogResultForwarder, which also dismisses this requester.
 */
package app.filebrowser.actions;

import android.app.Activity;

import app.core.PermissionCallback;
import com.fenlerel.libfilemng.StoragePermissionRequester;

public class StoragePermissionDialog extends StoragePermissionRequester {
    public PermissionCallback callback;

    public StoragePermissionDialog() {
        this.callback = null;
    }

    @Override
    public void requestPermission(final Activity activity) {
        app.util.StoragePermissionDialog.show(activity, new DialogResultForwarder(this));
    }
}
