package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;

public final class BrowserTaskRunnable implements Runnable
{
	public final int actionType;
	public final SoldaTraBrowser browser;

	@Override
	public final void run()
	{
		switch (actionType)
		{
			// With no current fragment, navBarTabSet is set before the same bottom tab is
			// selected again, so the tab opens. When logged out, the login screen shows only if the browser isn't
			// paused.
			case 0:
				if (BaseApplication.getLoginInstance().isLoggedIn())
				{
					if (browser.getCurrentFragment() == null)
					{
						int selectedItemId = browser.bottomNavigation.getSelectedItemId();
						browser.navBarTabSet = true;
						browser.bottomNavigation.setSelectedItemId(selectedItemId);
					}
				}
				else if (!browser.isPaused())
				{
					browser.closeDrawer();
					BaseApplication.getLoginInstance().showLogin(false, true, true);
				}
				break;
			default:
				browser.closeDrawer();
		}
	}

	public BrowserTaskRunnable(SoldaTraBrowser browser, int i)
	{
		actionType = i;
		this.browser = browser;
	}
}
