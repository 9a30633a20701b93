package useragent;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fenlerel.android.BaseApplication;

/**
 * Builds the user agent the app's web views send: the WebView's own string followed by the app's
 * package name and version, so the server can tell the app's requests apart.
 */
public final class UserAgentFormatter {
    public String format(String webViewUserAgent) {
        Context context = BaseApplication.get();
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null)
                version = info.versionName;
        } catch (Exception ignored) {
            // an unknown version leaves the version part empty
        }
        return webViewUserAgent + " " + context.getPackageName() + "/" + version;
    }
}
