/*
 * On a tap of any button of its dialog, this opens the versions screen for the file uri it was
 * built with, on the activity it was given.
 */
package versions;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

/**
 * Opens the versions of a file from a dialog button.
 */
public final class ShowVersionsListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Uri fileUri;

    public ShowVersionsListener(Activity activity, Uri fileUri) {
        this.activity = activity;
        this.fileUri = fileUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VersionsFragment.showVersions(activity, fileUri);
    }
}
