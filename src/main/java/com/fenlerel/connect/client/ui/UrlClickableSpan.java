/*
 * Clickable span that opens the account privacy policy. The URL is decorated by MonetizationUtils
 * and launched as a view intent through ActivityLauncher with the given activity.
 */
package com.fenlerel.connect.client.ui;

import app.accounts.ops.AccountPrivacyPolicy;
import app.support2.ActivityLauncher;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.login.ConverterLoginHelper;
import com.fenlerel.monetization.MonetizationUtils;

public final class UrlClickableSpan extends ClickableSpan
{
	public final SignInDialog owner;
	public final ConverterLoginHelper activity;

	public UrlClickableSpan(@NonNull final SignInDialog ownerDlg, @NonNull final ConverterLoginHelper activity)
	{
		owner = ownerDlg;
		this.activity = activity;
	}

	@Override
	public void onClick(View widget)
	{
		final String url = AccountPrivacyPolicy.url;
		// Empty fallback, kept when building the view intent below throws.
		Intent intent = new Intent();
		try
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MonetizationUtils.decorateUrl(url).toString()));
		}
		catch (Throwable t)
		{
			// Decorating or parsing failures are reported and not rethrown.
			Debug.wtf(t);
		}
		// Started even when building the view intent failed
		ActivityLauncher.startFragmentActivityIntent(activity, intent);
	}
}
