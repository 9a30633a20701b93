/*
 * Builds a help-desk URL from a configurable server plus device, product and order details, then
 * opens it with ACTION_VIEW. The launch goes through ActivityHelper.startUrlActivity, which shows
 * the URL toast when nothing can open the link.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.config.ServerConfig;
import prefs.PrefsStore;
import app.tagmanager.TagManager;
import web.UrlFormatter;

public final class HelpDeskLauncher
{
    public static void openHelpDesk(final Activity activity, final String packetName, final String affiliateId)
    {
        // The server comes from TagManager, with the help centre of ServerConfig as fallback. The
        // numbered placeholders are left for resolveUrl to fill.
        String helpDeskUrl = TagManager.getStringOrDefault("helpdeskserver", ServerConfig.getHelpCenterUrl()) + "?PID=%1$d&ver=%2$d&SiteID=%3$d&Platform=%4$s&";
        helpDeskUrl = ServerConfig.resolveUrl(helpDeskUrl);

        final String osVersion = Build.VERSION.RELEASE;
        // Order ids come from the "DeviceIdRegistration" preferences, or an empty string when none
        // is stored.
        final String orderIds = PrefsStore.getPrefs("DeviceIdRegistration").getString("orderId", "");

        // The first part ends in "&", so this segment starts a new parameter. Values are inserted
        // with String.format exactly as given.
        helpDeskUrl += String.format("osversion=%1$s&product=%2$s&xchange=%3$s&aid=%4$s&orderids=%5$s",
                osVersion,
                "SoldaTraAndroid",
                packetName, affiliateId,
                orderIds);

        // UrlFormatter.format receives this fourteen-placeholder template together with the
        // "customerSupport" tag; the leading "&" joins it to the previous segment.
        helpDeskUrl += UrlFormatter.format("&lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s",
                "customerSupport");

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(helpDeskUrl));
        ActivityHelper.startUrlActivity(activity, intent);
    }
}
