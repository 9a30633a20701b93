/*
 * Handles the buttons of a dialog shown for a SafRequestHint: the positive button opens the system
 * application-details settings screen for com.android.documentsui, any other button reports the
 * permission as denied, and either way the hint's showingDialog flag is cleared.
 */
package app.filemng.saf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.safpermrequest.SafRequestHint;

import app.util.ActivityHelper;

public final class SafSettingsClickListener implements DialogInterface.OnClickListener
{
    public final SafRequestHint hint;

    public SafSettingsClickListener(SafRequestHint hint)
    {
        this.hint = hint;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            PackageManager pm = hint.getPackageManager();
            try
            {
                // getPackageInfo throws NameNotFoundException when that package is not installed;
                // then no screen is opened and the exception goes to Debug.assertCause.
                pm.getPackageInfo("com.android.documentsui", PackageManager.GET_META_DATA);
                ActivityHelper.startActivitySafe(hint, new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.android.documentsui")));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Debug.assertCause(e);
            }
        }
        else
        {
            hint.showPermissionDenied();
        }
        // Cleared after both branches, including when the package lookup failed.
        hint.showingDialog = false;
    }
}
