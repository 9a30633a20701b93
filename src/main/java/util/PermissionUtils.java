package util;

import android.app.Activity;

import app.core.PermissionCallback;
import app.core.PermissionRequester;

/**
 * Runs a callback once the storage permission is granted (or reports the denial to it).
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static void runWithPermission(Activity activity, PermissionCallback callback) {
        PermissionRequester requester = new PermissionRequester(activity);
        requester.callback = callback;
        requester.requestPermission(false);
    }
}
