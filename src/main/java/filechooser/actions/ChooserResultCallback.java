/*
 * Waits for the result of a permission request and, only when it was granted, asks the held
 * chooser fragment to show the held BrivaRia; a denial leaves the chooser untouched.
 */
package filechooser.actions;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

import app.core.BasePermissionCallback;

public final class ChooserResultCallback extends BasePermissionCallback {
    public final DirectoryChooserFragment chooser;
    public final BrivaRia brivaRia;

    public ChooserResultCallback(DirectoryChooserFragment chooser, BrivaRia brivaRia) {
        super();

        this.chooser = chooser;
        this.brivaRia = brivaRia;
    }

    @Override
    public final void handlePermissionResult(boolean result) {
        if (!result)
            return;

        chooser.showBrivaRia(brivaRia);
    }
}
