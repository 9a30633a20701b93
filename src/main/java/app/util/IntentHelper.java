/*
 * Extends ActivityHelper with permission-rationale logic and launch-for-result helpers.
 * shouldShowPermissionRationale looks up the permission's group through PackageManager and
 * suppresses the rationale when another permission in that group is already granted; otherwise it
 * defers to ActivityCompat. The result launchers show the default toast when no activity handles
 * the intent, and hasNoUriGrantFlags inspects an intent's URI grant flags.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

public final class IntentHelper
    extends ActivityHelper
{
    public interface Predicate
    {
        boolean test();
    }

    public static boolean shouldShowPermissionRationale(final String permission, final Activity activity)
    {
        // A null or empty permission, or a null activity, is reported through Debug.assertNot and
        // answered with false.
        if (Debug.assertNot(permission == null || permission.isEmpty() || activity == null))
            return false;

        boolean hasGrantedSibling = false;

        try {
            final PackageManager packageManager = BaseApplication.get().getPackageManager();

            //noinspection ConstantConditions
            final PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);

            // Only a permission that has a group is compared with its siblings; without a group
            // the decision goes straight to ActivityCompat.
            if (permissionInfo.group != null) {
                for (final PermissionInfo siblingPermissionInfo : packageManager.queryPermissionsByGroup(permissionInfo.group, PackageManager.GET_META_DATA)) {
                    // Skip if brother is current permission or not granted...
                    if (siblingPermissionInfo.equals(permissionInfo) || BaseApplication.get().checkCallingOrSelfPermission(siblingPermissionInfo.name) != PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }

                    // ...otherwise, we have at least one granted brother
                    hasGrantedSibling = true;
                    break;
                }
            }
        } catch (final PackageManager.NameNotFoundException ex) {
            // An unknown permission name is reported and treated as having no granted sibling.
            Debug.assertCause(ex);
        }

        // When a sibling in the group is already granted, false is returned so that no rationale
        // is shown for this permission.
        if (hasGrantedSibling)
            return false;

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * The fragment must be non-null, because there is no null check here. Only
     * ActivityNotFoundException is caught; a TransactionTooLargeException cause propagates.
     */
    public static void startFragmentForResultSafe(final Fragment fragment, final Intent intent, final int requestCode)
    {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (final ActivityNotFoundException ex) {
            showToast(-1);
        }
    }

    /**
     * A null activity does nothing. Only a missing handler is turned into the default toast.
     */
    public static void startActivityForResultSafe(final Activity activity, final Intent intent, final int requestCode)
    {
        if (activity == null)
            return;

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (final ActivityNotFoundException ex) {
            showToast(-1);
        }
    }

    /**
     * True only when neither the read nor the write grant flag is set. For example, an intent
     * carrying FLAG_GRANT_READ_URI_PERMISSION gives false.
     */
    public static boolean hasNoUriGrantFlags(final Intent intent)
    {
        final int flags = intent.getFlags();

        return (flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 && (flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0;
    }
}
