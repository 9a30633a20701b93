/*
 * Performs the share for one target app chosen in the share-link sheet. A Bluetooth target gets
 * the file sent as an attachment and is logged that way. Any other target receives the dialog's
 * share link as EXTRA_TEXT and is logged as writable or read-only according to baseState. A target
 * with an empty class name, such as the featured placeholder, instead opens its store URL with a
 * view intent. Every branch ends by running the fragment's finishCallback.
 */
package com.fenlerel.share;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug_logging.DebugLogger;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.analytics.AnalyticsEvent;
import com.fenlerel.office.analytics.AnalyticsEventFactory;
import com.fenlerel.office.rate_dialog.CountedAction;
import dorbenix.ClientResult;
import app.support2.ActivityLauncher;

public final class ShareIntentRunnable implements Runnable {
    public final ShareLinkFragment fragment;
    public final ComponentName component;

    public ShareIntentRunnable(ShareLinkFragment fragment, ComponentName component) {
        this.fragment = fragment;
        this.component = component;
    }

    @Override
    public final void run() {
        String httpLink = fragment.accessLogic.shareLink;
        // An empty or null link is reported through Debug.wtf and replaced with an empty string,
        // so logging and EXTRA_TEXT still get a non-null value.
        if (Debug.wtf(TextUtils.isEmpty(httpLink))) {
            httpLink = "";
        }
        DebugLogger.log("ShareLink", httpLink);
        if (component.getPackageName().equals("com.android.bluetooth")) {
            AnalyticsEvent event = AnalyticsEventFactory.createEvent("shared_via");
            event.put("share_as_attachment", "share_method");
            String appLabel = ClientResult.getAppLabel(component.getPackageName());
            event.put(appLabel, "app_name");
            event.send();

            CountedAction.SHARE_COPY.increment();

            SendAsAttachmentFragment.launchSendIntent(fragment.shareArgs, fragment.sendIntent, component, fragment);
            fragment.finishCallback.run();
        } else {
            boolean writePermissions = false;
            ShareAccessLogic_ShareDlg.LogicState baseState = fragment.accessLogic.baseState;
            if (baseState == ShareAccessLogic_ShareDlg.LogicState.WRITE) {
                writePermissions = true;
            } else {
                // Any base state other than WRITE is logged as read-only, and the assertion only
                // flags states that are not READ.
                Debug.assrt(baseState == ShareAccessLogic_ShareDlg.LogicState.READ);
            }
            ShareLinkFragment.logShareAnalytics(component, writePermissions);

            fragment.sendIntent.putExtra(Intent.EXTRA_TEXT, httpLink);
            if (TextUtils.isEmpty(component.getClassName())) {
                Uri featuredStoreUrl = fragment.sendIntent.getParcelableExtra("featured_store_url");
                String featuredCampaign = fragment.sendIntent.getStringExtra("featured_store_url_campaign");
                // The send intent's data is replaced with the featured store URL plus its
                // campaign. Clearing the component lets the system resolve this VIEW intent
                // itself.
                fragment.sendIntent.setData(Uri.parse(MonetizationUtils.addCampaignToUrl(featuredStoreUrl.toString(), featuredCampaign)));
                fragment.sendIntent.setAction(Intent.ACTION_VIEW);
                fragment.sendIntent.setComponent(null);
                ActivityLauncher.startFragmentIntent(fragment, fragment.sendIntent);
                fragment.finishCallback.run();
            } else {
                CountedAction.SHARE_LINK.increment();
                ActivityLauncher.startFragmentIntent(fragment, fragment.sendIntent.setComponent(component));
                fragment.finishCallback.run();
            }
        }
    }
}
