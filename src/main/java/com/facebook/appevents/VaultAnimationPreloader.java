package com.facebook.appevents;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

/**
 * Static INSTANCE runs the default, so any kind loads the vault creation animation.
 */
public final class VaultAnimationPreloader implements Runnable
{
	public static final VaultAnimationPreloader INSTANCE = new VaultAnimationPreloader(1);

	public final int kind;

	public VaultAnimationPreloader(int i)
	{
		kind = i;
	}

	@Override
	public final void run()
	{
		switch (kind)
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
