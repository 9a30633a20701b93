package app.lib;

import app.core.PermissionCallback;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

/**
 * A library (lib:) folder opened in the folder chooser lists device media, so the chooser shows
 * it only once storage access is granted; a denial leaves the chooser where it was.
 */
public final class LibAccessCallback implements PermissionCallback {
    public final DirectoryChooserFragment chooser;
    public final BrivaRia fragment;

    public LibAccessCallback(DirectoryChooserFragment chooser, BrivaRia fragment) {
        this.chooser = chooser;
        this.fragment = fragment;
    }

    @Override
    public void onPermissionResult(boolean isGranted) {
        if (isGranted && chooser.isAdded()) {
            chooser.showBrivaRia(fragment);
        }
    }

    @Override
    public void onRequestResult(boolean isGranted, boolean proposeAppSettings) {
        // proposeAppSettings is ignored; only the grant decides.
        onPermissionResult(isGranted);
    }
}
