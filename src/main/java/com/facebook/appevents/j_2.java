package com.facebook.appevents;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

/**
 * Static d runs case 0 and e the default, so any b other than 0 loads the vault creation
 * animation.
 */
public final class j_2 implements Runnable
{
	public static final j_2 d = new j_2(0);
	public static final j_2 e = new j_2(1);

	public final int b;

	public j_2(int i)
	{
		b = i;
	}

	@Override
	public final void run()
	{
		switch (b)
		{
		case 0:
			UserDataStore.c();
			return;
		default:
		{
			// Loads the vault creation animation once so later views get it from the composition cache
			final LottieAnimationView view = new LottieAnimationView(BaseApplication.get());
			view.setCacheComposition(true);
			view.setAnimation(R.raw.vault_creation);
			return;
		}
		}
	}
}
