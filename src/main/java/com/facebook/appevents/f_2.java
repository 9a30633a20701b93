package com.facebook.appevents;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import app.filebrowser.actions.ConversionRequest;
import app.util2.DialogUtils;

/**
 * One Runnable for several tasks: b picks the case and fixes what d and e_3 are cast to. A
 * mismatch throws ClassCastException when run.
 */
public final class f_2 implements Runnable
{
	public final int b;
	public final Object d;
	public final Object e_3;

	public f_2(Object obj1, Object obj2, int i)
	{
		b = i;
		this.d = obj1;
		e_3 = obj2;
	}

	@Override
	public final void run()
	{
		switch (b)
		{
		case 2:
		{
			final ConversionRequest request = (ConversionRequest) this.d;
			final ImageView imageView = (ImageView) e_3;
			final int orientation = request.activity.getResources().getConfiguration().orientation;
			// Orientation 1 is portrait and shows the image, 2 is landscape and hides it off large
			// screens, and any other value leaves visibility unchanged.
			if (orientation != 1)
			{
				if (orientation == 2)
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
			final VaultLoginFullScreenDialog dialog = (VaultLoginFullScreenDialog) this.d;
			((InputMethodManager) e_3).showSoftInput(dialog.passwordField, 0);
			dialog.passwordField.requestFocus();
			return;
		}
		}
	}
}
