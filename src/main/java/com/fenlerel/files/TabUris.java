/*
 * Constant URIs consisting only of a scheme, one each for the drive, shared, recent and
 * collections tabs, search and conversion, parsed once at class load.
 */
package com.fenlerel.files;

import android.net.Uri;

public final class TabUris
{
	public static final Uri driveTabUri = Uri.parse("drive-tab://");
	public static final Uri sharedTabUri = Uri.parse("shared-tab://");
	public static final Uri recentTabUri = Uri.parse("recent-tab://");
	public static final Uri collectionsTabUri = Uri.parse("collections-tab://");
	public static final Uri mdSearchUri = Uri.parse("mdsearch://");
	public static final Uri mdNavConvertUri = Uri.parse("mdnavconvert://");
}
