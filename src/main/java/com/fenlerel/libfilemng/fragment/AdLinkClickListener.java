/*
 * Click listener that turns an internal ad type into a view intent for its URL, adds referrer
 * parameters to it, and starts it from the application context.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.registration2.LicenseManager;

import app.accounts.IntentFactory;

import app.util.ActivityHelper;

import app.util2.AppUtils;

/**
 * Opens the link of the given ad type in a new task.
 */
public final class AdLinkClickListener implements View.OnClickListener
{
    public final InternalAdDialog.Type type;

    public AdLinkClickListener(InternalAdDialog.Type type)
    {
        this.type = type;
    }

    @Override public final void onClick(View v)
    {
        Uri uri = Uri.parse(InternalAdDialog.Type.getUrl(type));
        // The source string comes from the license manager's provider; the other two arguments are
        // a fixed label and an empty string.
        Intent viewIntent = IntentFactory.addReferrerParams(AppUtils.createViewIntent(uri),
                        LicenseManager.getInstance().getMdpProvider().getUtmSourceString(),
                        "InternalInterstitial",
                        "");
        // Required because the intent is started from the application context rather than an
        // activity, and Android refuses such a start without FLAG_ACTIVITY_NEW_TASK.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.startContextSafe(BaseApplication.get(), viewIntent);
    }
}
