/*
 * Click listener bound to a pair of URIs at construction; each click hands both, in the same
 * order, to the browser's openShortcut.
 */
package com.fenlerel.files;

import android.net.Uri;
import android.view.View;

public final class BrowserTabClickListener implements android.view.View.OnClickListener
{
	public final SoldaTraBrowser browser;
	/**
	 * Passed as the first argument of openShortcut, and secondUri as the second.
	 */
	public final Uri firstUri;
	public final Uri secondUri;

	public BrowserTabClickListener(SoldaTraBrowser browser, Uri firstUri, Uri secondUri)
	{
		this.browser = browser;
		this.firstUri = firstUri;
		this.secondUri = secondUri;
	}

	@Override
	public final void onClick(View v)
	{
		SoldaTraBrowser browser = this.browser;
		Uri firstUri = this.firstUri;
		Uri secondUri = this.secondUri;
		browser.openShortcut(firstUri, secondUri);
	}
}
