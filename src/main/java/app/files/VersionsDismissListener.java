/*
 * Clears the fragment's contextMenu reference when its popup closes, so the fragment no longer
 * holds the dismissed popup.
 */
package app.files;

import android.widget.PopupWindow;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

public final class VersionsDismissListener implements PopupWindow.OnDismissListener {
    public final VersionsFragment fragment;

    public VersionsDismissListener(VersionsFragment versionsFragment) {
        this.fragment = versionsFragment;
    }

    @Override
    public final void onDismiss() {
        this.fragment.contextMenu = null;
    }
}
