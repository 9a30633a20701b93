/*
 * One adapter object serves four callback interfaces, each method casting the single captured
 * target to the type it needs: a String for feature completion, an AnalyticsDeferredProxy for
 * breadcrumb registration, an Activity for dismissal and a DirectoryChooserFragment for intents.
 * Which interface a caller uses decides which cast runs, so the target must match it.
 */
package com.facebook;

import app.accounts.ActivityResumeDismisser;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FeatureManager;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.registration2.LicenseManager;

import java.util.Objects;

import app.util.IntentReceiver;

/**
 * Adapter implementing several callback interfaces; each callback casts the captured
 * target to the type it expects.
 */
public final class f_2 implements FeatureManager.Callback, BreadcrumbSource, IntentReceiver, ActivityResumeDismisser.DismissListener {
    public final Object target;

    public f_2(Object target) {
        this.target = target;
    }

    @Override
    public final void onCompleted(boolean z) {
        FacebookException.a((String) this.target, z);
    }

    @Override
    public final void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        AnalyticsDeferredProxy.c((AnalyticsDeferredProxy) this.target, breadcrumbHandler);
    }

    @Override
    public final void onDismissed(ActivityResumeDismisser activityResumeDismisser) {
        Activity activity = (Activity) this.target;
        // Waits for the license before acting; h_2 with kind 5 falls into its default branch,
        // which opens the premium screen or dismisses.
        LicenseManager.getInstance().runWhenLicenseReady(new h_2(activity, activityResumeDismisser, 5));
    }

    @Override
    public final void onReceive(Intent intent) {
        DirectoryChooserFragment directoryChooserFragment = (DirectoryChooserFragment) this.target;
        int requestCode = DirectoryChooserFragment.REQUEST_CODE;
        Objects.requireNonNull(directoryChooserFragment);
        boolean z = intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID") != null;
        boolean booleanExtra = intent.getBooleanExtra("com.fenlerel.login.IS_ORIGIN_AUTO", false);
        // Only an intent with both an old account id and the auto-origin flag cancels the
        // chooser's operation and dismisses it, allowing state loss.
        if (z && booleanExtra) {
            directoryChooserFragment.getCallbacks().cancelOperation();
            directoryChooserFragment.dismissAllowingStateLoss();
        }
    }
}
