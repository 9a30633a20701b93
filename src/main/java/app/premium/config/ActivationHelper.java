package app.premium.config;

import com.fenlerel.debug.DebugFlags;
import com.fenlerel.files.OverlayController;

import app.features.FeatureFlags;
import app.connect.login.AppConfig;

/**
 * The URL placeholders are one-based (%1$s to %7$s) while the list above counts from 0. pid and
 * version take integers (%d).
 */
public final class ActivationHelper extends Thread {
    /**
     * 0 channel
     * 1 android id
     * 2 language
     * 3 pid
     * 4 sig
     * 5 version code
     * 6 version name
     */
    public static final String ACTIVATIONS_URL_FORMAT =
            AppConfig.getWebServer() + "/mobile/activations.php?channel=%1$s&device=%2$s&lang=%3$s" +
                    "&pid=%4$d&hash=%5$s&version=%6$d&version_name=%7$s";

    /**
     * FeatureFlags.host must be an OverlayController, or the cast throws ClassCastException.
     */
    public static void clearCache() {
        Object host = FeatureFlags.host;
        OverlayController oc = (OverlayController) host;
        oc.getOverlay().resetCachedState();

        boolean on = DebugFlags.TRACK_EULA_LOGS.on;
    }

}
