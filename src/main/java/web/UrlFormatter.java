package web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.registration2.LicenseManager;

import java.util.Locale;

import app.features.FeatureFlags;

/**
 * Fills the positional placeholders of the app's web page links (help pages, updates, help desk):
 * %1$s language, %2$s country, %3$s device model, %4$s manufacturer, %5$d version code, %6$s
 * device id, %7$s version name, %8$s channel, %9$s network operator, %10$s has a licence,
 * %11$s licence in force, %12$d 0, %13$s source, %14$s device id. A link uses the ones it names.
 */
public final class UrlFormatter {

    private UrlFormatter() {
    }

    public static String format(String template, String source) {
        Context context = BaseApplication.get();
        Locale locale = Locale.getDefault();
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (Exception e) {
            // unknown version: 0 and ""
        }
        String operator = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getNetworkOperatorName() != null)
            operator = tm.getNetworkOperatorName();
        LicenseManager licenses = LicenseManager.getInstance();
        String deviceId = licenses.getEffectiveDeviceId();
        boolean premium = licenses.isPremium();
        return String.format(Locale.US, template,
                locale.getLanguage(), locale.getCountry(), Build.MODEL, Build.MANUFACTURER, versionCode,
                deviceId, versionName, FeatureFlags.getSettingsUrl(), operator,
                String.valueOf(premium), String.valueOf(premium && !licenses.isExpired2()), 0,
                source, deviceId);
    }
}
