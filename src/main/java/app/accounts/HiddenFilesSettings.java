/*
 * Holds a process-wide show-hidden-files flag, loaded from the show_hidden_files preferences when
 * the class initializes; reading the flag while it is on also refreshes the overlay's status.
 */
package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import app.features.FeatureFlags;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.OverlayController;

public final class HiddenFilesSettings {

    public static HiddenFilesSettings instance = new HiddenFilesSettings();

    static {
        // Must follow the instance initializer above, because loadEnabled writes through instance
        // and would hit a null reference if it ran first.
        loadEnabled();
    }

    public boolean enabled = false;

    /**
     * Can be called again to re-read the stored flag; a missing key counts as off.
     */
    public synchronized static void loadEnabled() {
        SharedPreferences prefs = BaseApplication.get().getSharedPreferences("show_hidden_files", Context.MODE_PRIVATE);
        instance.enabled = prefs.getBoolean("is_enabled", false);
    }

    public synchronized static boolean isEnabled() {
        boolean enabled = instance.enabled;
        if (enabled) {
            ((OverlayController) FeatureFlags.host).getOverlay().refreshStatus();
        }
        return enabled;
    }
}
