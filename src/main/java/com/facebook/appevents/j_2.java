package com.facebook.appevents;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

/**
 * Static e runs the default, so any b loads the vault creation animation.
 */
public final class j_2 implements Runnable
{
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
