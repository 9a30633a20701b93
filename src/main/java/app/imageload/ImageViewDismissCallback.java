package app.imageload;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.ShowableDialog;

import eula.EulaUtils;

/**
 * Told when a popup of the image viewer closes, such as the EULA dialog: once the EULA is
 * accepted the images load; a viewer whose EULA stayed unaccepted closes.
 */
public final class ImageViewDismissCallback implements ShowableDialog.DialogDismissListener {
    public final ImageViewActivity activity;

    public ImageViewDismissCallback(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDialogDismissed(@Nullable ShowableDialog dialog, boolean accepted) {
        if (activity.isFinishing()) {
            return false;
        }
        if (!EulaUtils.isAccepted()) {
            activity.finish();
            return true;
        }
        // The images were not loaded while the EULA was pending.
        if (activity.directoryFragment == null && activity.uris.isEmpty() && !activity.checkStoragePermission()) {
            activity.setupImageSource();
        }
        return false;
    }
}
