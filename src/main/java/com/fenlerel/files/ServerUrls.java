/*
 * Server URL templates built once, at class load, by prefixing fixed paths with the configured web
 * server.
 */
package com.fenlerel.files;

import app.connect.login.AppConfig;

public final class ServerUrls
{
	public static final String productNameUrl;
	public static final String readerUrl;
	public static final String mobileUrl;
	public static final String freeOfficeUrl;
	public static final String premiumTag;

	static
	{
		AppConfig.getWebServer();
		// Positional template for String.format: %1$d, %2$d and %3$d take integers, and %4$s a
		// string.
		productNameUrl = AppConfig.getWebServer() + "/getproductname.asp?PID=%1$d&Version=%2$d&SiteID=%3$d&Platform=%4$s";
		AppConfig.getWebServer();
		AppConfig.getWebServer();
		readerUrl = AppConfig.getWebServer() + "/android/ub-reader/";
		// Takes fourteen positional arguments; %5$d and %12$d need integers, and the rest are
		// formatted as strings.
		mobileUrl = AppConfig.getWebServer() + "/mobile/android/?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s";
		freeOfficeUrl = AppConfig.getWebServer() + "/android/officesuite-free/";
		premiumTag = "premium";
	}
}
