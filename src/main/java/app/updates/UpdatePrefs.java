package app.updates;

import android.content.SharedPreferences;

import com.fenlerel.files.OverlayController;

import app.features.FeatureFlags;
import prefs.PrefsStore;

public final class UpdatePrefs {

    /**
     * Auto-checking counts as enabled until the preference is explicitly set to false; the updates
     * host is prepared before the read.
     */
    public static boolean isAutoCheckEnabled() {
        SharedPreferences prefs = PrefsStore.getPreferences("checkForUpdatesAbstractPrefs");
        ((OverlayController) FeatureFlags.host).getUpdatesHost().prepare();
        return prefs.getBoolean("isEnabled", true);
    }
}
