/*
 * Holds server URL templates and a key string; each template is built at class load from the
 * configured web server URL.
 */
package com.fenlerel.files;

import settings.ServerConfig;

public class UrlConstants {

    /**
     * Format arguments go in order: three integers, then a platform string.
     */
    public static final String PRODUCT_NAME_URL = ServerConfig.getWebServerUrl() + "/getproductname.asp?" +
            "PID=%1$d&Version=%2$d&SiteID=%3$d&Platform=%4$s";

    public static final String READER_URL = ServerConfig.getWebServerUrl() + "/android/ub-reader/";

    /**
     * Takes fourteen positional arguments; version and expiredDays (%5 and %12) need integers, and
     * the rest are formatted as strings.
     */
    public static final String MOBILE_URL =
            ServerConfig.getWebServerUrl() + "/mobile/android/?lang=%1$s&country=%2$s&device=%3$s" +
                    "&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s" +
                    "&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d" +
                    "&source=%13$s&id=%14$s";

    public static final String FREE_URL =
            ServerConfig.getWebServerUrl() + "/android/officesuite-free/";

    public static final String PREMIUM_KEY = "premium";

}
