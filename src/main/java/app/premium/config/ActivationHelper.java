package app.premium.config;

import android.content.SharedPreferences;
import android.net.Uri;

import com.fenlerel.debug.DebugFlags;
import com.fenlerel.files.OverlayController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import app.common.AppSignature;
import app.config.ServerConfig;
import app.features.FeatureFlags;
import app.connect.login.AppConfig;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import prefs.PrefsStore;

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
     * "reportedVersion" holds the version code whose activation the server has taken.
     */
    public static final SharedPreferences prefs = PrefsStore.getPrefs("activationReport");
    public static final String REPORTED_VERSION_KEY = "reportedVersion";

    /**
     * True while a report is on its way, so that resumes in the meantime start no second one.
     */
    public static volatile boolean running;

    /**
     * Sends the activation report once per app version: nothing when this version's report has
     * been taken, when one is on its way, or when offline (the next resume tries again).
     */
    public static synchronized void check() {
        if (running || prefs.getInt(REPORTED_VERSION_KEY, -1) == DialogUtils.getAppVersionCode()
                || !NetworkUtils.isNetworkOnline()) {
            return;
        }
        running = true;
        new ActivationHelper().start();
    }

    @Override
    public void run() {
        int versionCode = DialogUtils.getAppVersionCode();
        String url = String.format(Locale.US, ACTIVATIONS_URL_FORMAT,
                encode(FeatureFlags.getSettingsUrl()),
                encode(AppUtils.getAndroidId()),
                encode(DialogUtils.getLanguage()),
                ServerConfig.getProductId(),
                encode(AppSignature.getSignatureHash()),
                versionCode,
                encode(DialogUtils.getAppVersionName()));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Recorded only when the server took it; otherwise a later resume sends it again.
            if (code == HttpURLConnection.HTTP_OK) {
                PrefsStore.putInt(prefs, REPORTED_VERSION_KEY, versionCode);
            }
            if (DebugFlags.TRACK_EULA_LOGS.on) {
                DebugLog.logLine(3, "ActivationHelper", "activation report " + code + " " + url);
            }
        } catch (Throwable t) {
            if (DebugFlags.TRACK_EULA_LOGS.on) {
                DebugLog.logLine(3, "ActivationHelper", "activation report failed: " + t);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            running = false;
        }
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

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
