/*
 * Opens the versions screen for a fixed Uri when any button of the dialog is clicked, whatever its
 * which value.
 */
package app.versions;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

public final class VersionsOpenListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Uri uri;

    public VersionsOpenListener(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        VersionsFragment.showVersions(activity, uri);
    }
}
