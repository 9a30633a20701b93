/*
 * Reacts to a closed terms dialog: only an accepted EulaDialogHelper resets the ad request flag,
 * and only once the terms count as accepted does it refresh state and start the image source.
 */
package app.imageload;

import app.features.FeatureFlags;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.EulaDialogHelper;
import com.fenlerel.libfilemng.ShowableDialog;

import eula.EulaUtils;

@SuppressWarnings("WeakerAccess")
public final class PrivoViaListener implements ShowableDialog.DialogDismissListener {
    public final ImageViewActivity fragment;

    public PrivoViaListener(ImageViewActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDialogDismissed(ShowableDialog sd, boolean accepted) {
        if (accepted && sd instanceof EulaDialogHelper) {
            fragment.adsRequested = false;

            // Once the terms are accepted, the account and the cached settings are read again
            // and the images load.
            if (EulaUtils.isAccepted()) {
                BaseApplication.getLoginInstance().refreshAll();
                FeatureFlags.clearSettingsCache();

                // setupImageSource runs here only when checkStoragePermission returns false.
                if (!fragment.checkStoragePermission()) {
                    fragment.setupImageSource();
                }
            }
        }
        // Always false, whatever the dialog or the user's choice.
        return false;
    }
}
