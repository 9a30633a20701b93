/*
 * Wraps a permission result for subclasses: when not every permission was granted and
 * showToastOnDenied is true, a short toast is shown, and then handlePermissionResult always gets
 * the flag. onRequestResult ignores showRationale and passes ok through the same path.
 */
package app.core;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

public abstract class BasePermissionCallback implements PermissionCallback {
    public boolean showToastOnDenied = true;

    @Override
    public final void onPermissionResult(boolean allGranted) {
        if (!allGranted && showToastOnDenied) {
            Toast.makeText(BaseApplication.get(), BaseApplication.get()
                    .getString(R.string.permission_not_granted_msg_short), Toast.LENGTH_SHORT).show();
        }
        handlePermissionResult(allGranted);
    }

    public abstract void handlePermissionResult(boolean allGranted);

    @Override
    public final void onRequestResult(boolean ok, boolean showRationale) {
        onPermissionResult(ok);
    }
}
