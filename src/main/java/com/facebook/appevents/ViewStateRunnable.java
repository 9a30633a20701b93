package com.facebook.appevents;

import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import app.filebrowser.actions.ConversionRequest;
import app.util2.DialogUtils;

/**
 * One Runnable for several tasks: kind picks the case and fixes what first and second are cast to. A
 * mismatch throws ClassCastException when run.
 */
public final class ViewStateRunnable implements Runnable
{
	public final int kind;
	public final Object first;
	public final Object second;

	public ViewStateRunnable(Object obj1, Object obj2, int i)
	{
		kind = i;
		this.first = obj1;
		second = obj2;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
		case 2:
		{
			final ConversionRequest request = (ConversionRequest) this.first;
			final ImageView imageView = (ImageView) second;
			final int orientation = request.activity.getResources().getConfiguration().orientation;
			// Portrait shows the image, landscape hides it off large screens, and any other value
			// leaves visibility unchanged.
			if (orientation != Configuration.ORIENTATION_PORTRAIT)
			{
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if (!DialogUtils.isLargeScreen(request.activity, false))
						imageView.setVisibility(View.GONE);
				}
			}
			else
				imageView.setVisibility(View.VISIBLE);
			return;
		}
		case 3:
		{
			final VaultLoginFullScreenDialog dialog = (VaultLoginFullScreenDialog) this.first;
			((InputMethodManager) second).showSoftInput(dialog.passwordField, 0);
			dialog.passwordField.requestFocus();
			return;
		}
		}
	}
}
