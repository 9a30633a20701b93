package app.updates;

import android.content.SharedPreferences;

import com.fenlerel.files.OverlayController;

import app.features.FeatureFlags;
import prefs.PrefsStore;

import java.util.Objects;

public final class UpdatePrefs {

    /**
     * Auto-checking counts as enabled until the preference is explicitly set to false; the feature
     * host (OverlayController) must be set before the read.
     */
    public static boolean isAutoCheckEnabled() {
        SharedPreferences prefs = PrefsStore.getPreferences("checkForUpdatesAbstractPrefs");
        Objects.requireNonNull((OverlayController) FeatureFlags.host);
        return prefs.getBoolean("isEnabled", true);
    }
}
