/*
 * Posted browser action chosen by actionType: 0 logs that login sync completed and may show a
 * promo, and any other value closes the drawer.
 */
package com.fenlerel.files;

import app.log.DebugLog;

public final class BrowserSyncRunnable implements Runnable
{
	public final int actionType;
	public final SoldaTraBrowser browser;

	@Override
	public final void run()
	{
		switch (actionType)
		{
			case 0:
			{
				SoldaTraBrowser browser = this.browser;
				DebugLog.logLine(-1, "MDANDR-2008", " -> onLoginSyncComplete()");
				browser.showPromoIfEligible();
				break;
			}
			default:
				browser.closeDrawer();
		}
	}

	public BrowserSyncRunnable(SoldaTraBrowser browser, int i)
	{
		actionType = i;
		this.browser = browser;
	}
}
