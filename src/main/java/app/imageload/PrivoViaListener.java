package app.imageload;

import app.features.FeatureFlags;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.EulaDialogHelper;
import com.fenlerel.libfilemng.ShowableDialog;

@SuppressWarnings("WeakerAccess")
public final class PrivoViaListener implements ShowableDialog.DialogDismissListener {
    public final ImageViewActivity fragment;

    public PrivoViaListener(ImageViewActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDialogDismissed(ShowableDialog sd, boolean canceled) {
        // Acts only on an accepted EULA dialog. Any other dismissal falls through unchanged.
        if (!canceled && sd instanceof EulaDialogHelper) {
            fragment.adsRequested = false;

            if (FeatureFlags.isEnabled()) {
                BaseApplication.getLoginInstance().refresh();
                FeatureFlags.reset();

                if (!fragment.checkStoragePermission()) {
                    // The image source is set up here only when checkStoragePermission returns
                    // false.
                    fragment.setupImageSource();
                }
            }
        }
        // Always returns false.
        return false;
    }
}
