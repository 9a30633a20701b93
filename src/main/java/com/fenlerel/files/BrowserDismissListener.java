/*
 * Dialog dismiss callback that tells the held browser to refresh its popups, passing false for
 * both flags of updatePopups.
 */
package com.fenlerel.files;

import android.content.DialogInterface;

public final class BrowserDismissListener implements DialogInterface.OnDismissListener
{

	public final SoldaTraBrowser browser;

	public BrowserDismissListener(SoldaTraBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		browser.updatePopups(false, false);
	}
}
