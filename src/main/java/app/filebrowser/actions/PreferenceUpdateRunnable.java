/*
 * Runnable that records the cloud sign-in state in the static PreferencesFragment.sCloudSignedIn
 * flag and enables or disables the given view to match.
 */
package app.filebrowser.actions;

import android.view.View;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.PreferencesFragment;

public final class PreferenceUpdateRunnable implements Runnable {
    public final View view;
    public final boolean enabled;
    public final PreferencesFragment.MyDialogPreference preference;

    public PreferenceUpdateRunnable(
            PreferencesFragment.MyDialogPreference preference, boolean enabled, View view) {
        this.preference = preference;
        this.enabled = enabled;
        this.view = view;
    }

    @Override
    public final void run() {
        PreferencesFragment.sCloudSignedIn = enabled;
        // The static flag is always updated, but the view is touched only while the owning
        // fragment is still added.
        if (preference.owner.isAdded()) {
            ViewUtils.setEnabled(view, enabled);
        }
    }
}
