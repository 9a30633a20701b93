/*
 * Handles the buttons of the settings dialog built by PermissionRequester.setSettingsDialog. A
 * positive click opens the system's app-details settings screen for this package. Every click,
 * including a cancellation forwarded as -2, then reports false to the requester's callback,
 * because the permission is still not granted at that point.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.SecureActivityHandler;

import java.util.concurrent.ExecutorService;

import app.util2.DialogUtils;
import kotlin.jvm.internal.Intrinsics;
public final class PermissionSettingsListener implements DialogInterface.OnClickListener {
    public final PermissionRequester requester;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionRequester requester = this.requester;
        // -1 is DialogInterface.BUTTON_POSITIVE; other buttons skip straight to reporting false.
        if (which == -1) {
            String permission = requester.permission;
            SecureActivityHandler.Companion.getClass();
            Intrinsics.checkNotNullParameter(permission, "permission");
            Activity activity = requester.activity;
            // The activity is only null-checked; the intent is started from the application
            // context, which is why FLAG_ACTIVITY_NEW_TASK is added.
            if (activity != null) {
                BaseApplication context = BaseApplication.get();
                ExecutorService executorService = DialogUtils.executor;
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                // A "package:" URI with the app's own package name selects this app's details
                // page.
                intent.setData(Uri.parse(new StringBuilder("package:").append(context.getPackageName()).toString()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back
                // stack and the recents list once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        }
        // Reached for every button, so callback gets false even after settings are opened; a grant
        // made later on that screen is not reported here.
        PermissionCallback permissionCallback = requester.callback;
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(false);
        }
    }

    public PermissionSettingsListener(PermissionRequester requester) {
        this.requester = requester;
    }
}
