/*
 * Plays an exit animation on the content view before closing, and only closes once that animation
 * ends. The animateDismiss flag chooses between this and closing at once. HiddenStateCallback
 * clears the flag when the bottom sheet is hidden.
 */
package com.fenlerel.connect.client.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenlerel.connect.client.connect.ConnectManager;
import accountlistener.Runner;

public final class AnimatedDismissDialog extends SignInDialog
{
	/**
	 * When true, dismiss() waits for the animation to finish before closing. contentView must be
	 * set by then, or startAnimation throws a NullPointerException.
	 */
	public boolean animateDismiss;
	public View contentView;

	@Override
	public final int getLayoutResId()
	{
		return R.layout.dialog_connect_container;
	}

	@Override
	public final int getLayoutId()
	{
		return R.layout.dialog_connect_base;
	}

	public AnimatedDismissDialog(ConnectManager connection, boolean isCancelable, int titleId, boolean useAnimation, String source, Runner dismissListener)
	{
		super(connection, isCancelable, titleId, useAnimation, source, dismissListener);
	}

	@Override
	public final void dismiss()
	{
		if (animateDismiss)
		{
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.on_sign_in_dismiss);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Calls the superclass dismiss explicitly, because calling dismiss() here
					// would start the animation again.
					AnimatedDismissDialog.super.dismiss();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
			contentView.startAnimation(animation);
		}
		else
		{
			super.dismiss();
		}
	}
}
