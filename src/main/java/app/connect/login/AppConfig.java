/*
 * Static accessors that read named flags through FeatureFlags.getString with a fallback default,
 * parse some into Boolean or LicenseLevel, and take the server address from ServerConfig.
 */
package app.connect.login;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlerel.registration2.types.LicenseLevel;

import connectcore.ServerConfig;

public final class AppConfig extends FeatureFlags {

    public static final int DEFAULT_FLAG = 0;

    public static Boolean getKddiPremium() {
        Boolean kddiPremium = null;
        // The default "null" makes an unset flag yield null, as does an empty value or "null" in
        // any case; otherwise Boolean.valueOf gives true only for "true" in any case.
        String str          = getString("kddi.premium", "null");
        if (!TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str))
            kddiPremium     = Boolean.valueOf(str);

        return kddiPremium;
    }

    public static String getGtmId() {
        return getString("gtmid", "GTM-XXXXXXX");
    }

    @Nullable
    public static LicenseLevel getTestActivationLevel(@Nullable LicenseLevel defaultLevel) {
        // The default level's name is the fallback, and a null from fromName falls back to
        // defaultLevel itself.
        String str = defaultLevel == null ? null : defaultLevel.toString();
        str        = getString("testActivation", str);
        LicenseLevel result = LicenseLevel.fromName(str);
        if (result == null)
            result = defaultLevel;

        return result;
    }

    public static boolean isIgnoreNativePayments() {
        // Any value other than "true" in any case, including a missing flag, reads as false.
        return Boolean.valueOf(FeatureFlags.getString("ignoreNativePayments","false"));
    }

    public static String getWebServer() {
        return FeatureFlags.getString("webserver", "https://www.vendor.example");
    }

    /**
     * Address of the applications server (conversion and device events), from ServerConfig.
     */
    public static String getServerAddress() {
        return ServerConfig.getApplicationsServerUrl();
    }

}
