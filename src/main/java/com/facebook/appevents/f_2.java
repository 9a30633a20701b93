package com.facebook.appevents;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.facebook.appevents.codeless.ViewIndexer;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import app.chat.BlockListDialog;
import crashreport.ErrorDialogs;
import app.filebrowser.actions.ConversionRequest;
import app.network.NetworkDialogs;
import util.DisplayUtils;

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
		case 0:
			AppEventsLoggerImpl.Companion.b((Context) this.d, (AppEventsLoggerImpl) e_3);
			return;
		case 1:
			ViewIndexer.a((String) this.d, (ViewIndexer) e_3);
			return;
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
					if (!DisplayUtils.isLargeScreen(request.activity, false))
						imageView.setVisibility(View.GONE);
				}
			}
			else
				imageView.setVisibility(View.VISIBLE);
			return;
		}
		case 3:
		{
			final VaultLoginFullScreenDialog.PasswordTouchListener listener = (VaultLoginFullScreenDialog.PasswordTouchListener) this.d;
			((InputMethodManager) e_3).showSoftInput(listener.dialog.passwordField, 0);
			listener.dialog.passwordField.requestFocus();
			return;
		}
		default:
		{
			final BlockListDialog.RequestTask task = (BlockListDialog.RequestTask) this.d;
			final ApiException exception = (ApiException) e_3;
			// The progress bar hides even after cancelling, but error dialogs appear only for
			// tasks not cancelled.
			ViewUtils.hideGone(task.dialog.progressBar);
			if (!task.isCancelled())
			{
				// A client error is shown as no network, and every other API error goes to the
				// error reporter.
				if (exception.getApiErrorCode() == ApiErrorCode.clientError)
					NetworkDialogs.showNoNetworkDialog(task.dialog.getContext());
				else
					ErrorDialogs.reportApiError(exception);
			}
			return;
		}
		}
	}
}
