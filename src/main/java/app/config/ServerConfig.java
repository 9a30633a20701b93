package app.config;

import android.text.TextUtils;

import java.util.Locale;

import app.util2.DialogUtils;

/**
 * The help centre of the maker's servers: its address and the ids that its links carry. All are
 * settings, as in connectcore.ServerConfig: the address is "/help-center/" under the server base
 * there (system property "fenlerel.server"); the product and site ids are the system properties
 * "fenlerel.helpdesk.pid" and "fenlerel.helpdesk.siteid", 0 when unset.
 */
public final class ServerConfig {

    public static final String PRODUCT_ID_PROPERTY = "fenlerel.helpdesk.pid";
    public static final String SITE_ID_PROPERTY = "fenlerel.helpdesk.siteid";

    private ServerConfig() {
    }

    public static String getHelpCenterUrl() {
        return connectcore.ServerConfig.getServerBase() + "/help-center/";
    }

    /**
     * Fills a help-centre link's placeholders: %1$d product id, %2$d version code, %3$d site id,
     * %4$s platform.
     */
    public static String resolveUrl(String template) {
        return String.format(Locale.US, template, getId(PRODUCT_ID_PROPERTY), DialogUtils.getAppVersionCode(),
                getId(SITE_ID_PROPERTY), "Android");
    }

    /**
     * The product id (pid) of the maker's links: setting "fenlerel.helpdesk.pid", 0 when unset.
     */
    public static int getProductId() {
        return getId(PRODUCT_ID_PROPERTY);
    }

    private static int getId(String property) {
        String value = System.getProperty(property);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
