/*
 * Click listener that opens the URL tied to an ad type: it builds an intent for that URL, passes
 * it through IntentFactory.addReferrerParams with a source string and the label
 * "InternalInterstitial", and starts it from the application context.
 */
package com.fenlerel.libfilemng.fragment;

import com.fenlerel.android.BaseApplication;
import app.accounts.ops.IntentFactory;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.office.util.SystemUtils;
import com.fenlerel.registration2.SerialNumber2;

import app.support2.ActivityLauncher;

public final class InternalAdClickListener implements View.OnClickListener {

    public final InternalAdDialog.Type adType;

    public InternalAdClickListener(InternalAdDialog.Type adType) {
        this.adType = adType;
    }

    @Override
    public final void onClick(View v) {
        Intent i = IntentFactory.addReferrerParams(SystemUtils.forUri(Uri.parse(InternalAdDialog.Type.getUrl(adType))),
                SerialNumber2.getFeatureProvider().getUtmSourceString(), "InternalInterstitial", "");
        // Android needs this flag to start an activity from the application context rather than an
        // Activity, and the launch below uses BaseApplication.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startContextIntent(BaseApplication.get(), i);
    }
}
