package eula;

import android.content.SharedPreferences;

import com.fenlerel.content.SharedPrefsUtils;

import analytics2.Analytics;
import app.connect.login.AppConfig;
import app.features.FeatureFlags;

/**
 * Whether the user accepted the terms of use (EULA) and whether the EULA screen was shown. Both
 * are kept in the "com.fenlerel.office.EULAconfirmed" preferences; nothing counts as accepted
 * until saveAcceptance runs.
 */
public final class EulaUtils {
    public static final String PREFS_NAME = "com.fenlerel.office.EULAconfirmed";
    public static final String KEY_CONFIRMED = "EulaConfirmed";
    public static final String KEY_SHOWN = "EulaShown";

    public static SharedPreferences getPrefs() {
        return SharedPrefsUtils.getSharedPreferences(PREFS_NAME);
    }

    public static boolean isAccepted() {
        return getPrefs().getBoolean(KEY_CONFIRMED, false);
    }

    public static boolean eulaAccepted() {
        return isAccepted();
    }

    public static boolean needsAcceptance() {
        return !isAccepted();
    }

    /**
     * Accepting the terms makes the app ready: the tag manager applies its container and runs its
     * queued tasks, and analytics start collecting.
     */
    public static void saveAcceptance() {
        SharedPrefsUtils.putBoolean2(getPrefs(), KEY_CONFIRMED, true);
        FeatureFlags.applyFlag(true);
        Analytics.init();
    }

    /**
     * The user accepted the terms on a screen of the app: stored as accepted and as shown.
     */
    public static void onAccepted() {
        saveAcceptance();
        setEulaShown(true);
    }

    public static void setEulaShown(boolean shown) {
        SharedPrefsUtils.putBoolean2(getPrefs(), KEY_SHOWN, shown);
    }

    /**
     * The EULA screen is due while the terms are not accepted.
     */
    public static boolean shouldShowEula() {
        return !isAccepted();
    }

    /**
     * The terms of use page on the web server of the app (AppConfig's web server setting).
     */
    public static String getTermsUrl() {
        return AppConfig.getWebServer() + "/eula";
    }

    public static String getPrivacyUrl() {
        return AppConfig.getWebServer() + "/privacy-policy";
    }
}
