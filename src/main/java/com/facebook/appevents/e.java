package com.facebook.appevents;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

/**
 * Shared Runnable whose action is chosen by b. The constants e and g run cases 1 and 2, and any
 * other b runs the login-listener case.
 */
public final class e implements Runnable
{
	public static final e e = new e(1);
	public static final e g = new e(2);

	public final int b;

	public e(int i)
	{
		b = i;
	}

	@Override
	public final void run()
	{
		switch (b)
		{
		case 1:
		{
			// Loads the vault animation once so later views get it from the composition cache
			final LottieAnimationView view = new LottieAnimationView(BaseApplication.get());
			view.setCacheComposition(true);
			view.setAnimation(R.raw.vault);
			return;
		}
		default:
		{
			final ILogin iLogin = BaseApplication.getLoginInstance();
			// With no login instance the license listener is never added, and that is only logged.
			if (iLogin != null)
				iLogin.addLoginListener(LicenseManager.instance);
			else
				LicenseManager.logLicense("Licenses", "init() login is null");
			return;
		}
		}
	}
}
