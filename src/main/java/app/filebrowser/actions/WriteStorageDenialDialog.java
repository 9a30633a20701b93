/*
 * Requests write storage permission with a rationale dialog before the request and a retry dialog
 * after a denial, counting sequential denials in "filebrowser_settings". When no rationale is due,
 * the launch-time request runs only while a flag in "PERMISSION_HANDLER_PREFS" is still true, and
 * clears that flag. Both dialog listeners share the requester, and the retry listener also gets
 * the listener built for this request.
 */
package app.filebrowser.actions;

import android.app.Activity;

import app.core.PermissionCallback;
import app.core.PermissionRequester;
import app.util.IntentHelper;
import com.fenlerel.RequestPermissionPrefsUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.MultiActionPermissionListener;
import com.microsoft.onedrivesdk.R;
import prefs.PrefsStore;

public final class WriteStorageDenialDialog extends StoragePermissionDialog {

    public final PermissionCallback resultCallback;

    public int sequentialDenials = 0;

    public WriteStorageDenialDialog() {
        // Restores the count kept by the click listeners, starting from 0 when none is stored.
        this.sequentialDenials = PrefsStore.getPreferences("filebrowser_settings").getInt("WRITE_SEQUENTIAL_DENIALS_COUNTER", 0);
        this.resultCallback = null;
    }

    @Override
    public final void requestPermission(final Activity activity) {
        if (!IntentHelper.shouldShowPermissionRationale(this.permission, activity)) {
            // without a rationale to show, the request on app launch is made only once
            if (!PrefsStore.getPreferences("PERMISSION_HANDLER_PREFS").getBoolean(
                    RequestPermissionPrefsUtils.Key.getValue(
                            RequestPermissionPrefsUtils.Key.OnAppLaunchWriteStorage), true)) {
                // A spent flag ends the request without any dialog and dismisses this requester.
                dismiss();
                return;
            }
            PrefsStore.putBoolean("PERMISSION_HANDLER_PREFS",
                    RequestPermissionPrefsUtils.Key.getValue(
                            RequestPermissionPrefsUtils.Key.OnAppLaunchWriteStorage), false);
        }
        final MultiActionPermissionListener permissionCallback = new MultiActionPermissionListener(
                this, 2);
        final PermissionRequester dialog = new app.util.StoragePermissionDialog(activity,
                permissionCallback);
        // Pre-request message
        final String appName = BaseApplication.get().getString(R.string.app_name);
        // Both messages embed the app name read from the imported string resources.
        dialog.setRationaleDialog(BaseApplication.get().getString(
                com.fenlerel.soldatra.R.string.permission_storage_pre_request_dlg_msg, new Object[]{appName}),
                new PreRequestClickListener(this, dialog));
        // Post-request message
        dialog.setRetryDialog(BaseApplication.get().getString(
                com.fenlerel.soldatra.R.string.permission_storage_post_request_dlg_msg, new Object[]{appName}),
                new PermissionPostRequestClickListener(this, permissionCallback, dialog));
        // This first request passes true, while both click listeners pass false on their own
        // calls.
        dialog.requestPermission(true);
    }
}
