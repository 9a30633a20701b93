package deeplinks;

import android.content.Intent;
import android.net.Uri;

/**
 * Recognizes the app's deep links: the go_premium:// and go_premium_notification:// uris that
 * SoldaTraBrowser.handleDeepLink serves.
 */
public final class DeepLinks {
    private DeepLinks() {
    }

    public static boolean isDeepLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null)
            return false;
        String scheme = data.getScheme();
        return "go_premium".equals(scheme) || "go_premium_notification".equals(scheme);
    }
}
