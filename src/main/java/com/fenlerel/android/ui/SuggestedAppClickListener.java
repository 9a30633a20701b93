/*
 * Handles two kinds of click: kind 0 shares an invite through a tapped suggested app, and any
 * other kind passes a showcase hint tap to its presenter. In kind 0 the target is the invite
 * adapter and the payload is the app item. The click logs an analytics event with the screen's
 * source, copies the adapter's intent and points the copy at the app's activity. It then starts
 * that activity and dismisses the invite fragment.
 */
package com.fenlerel.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import com.fenlerel.monetization.InviteFriendsDialogFragment;
import com.fenlerel.showcase.ShowcaseHintPresenter;
import com.fenlerel.showcase.ViewCenterPointProvider;
import kotlin.jvm.internal.Intrinsics;

public final class SuggestedAppClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public SuggestedAppClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                InviteAppsAdapter adapter = (InviteAppsAdapter) target;
                InviteFriendsDialogFragment.SuggestedAppItem item = (InviteFriendsDialogFragment.SuggestedAppItem) payload;
                // The adapter must be an InviteFriendsDialogFragment.SuggestedAppsAdapter, since
                // the fragment and the intent template are read from that type.
                InviteFriendsDialogFragment.SuggestedAppsAdapter appsAdapter = (InviteFriendsDialogFragment.SuggestedAppsAdapter) adapter;
                InviteFriendsDialogFragment fragment = appsAdapter.fragment;
                InviteFriendsDialogFragment.OpenedFrom openedFrom = fragment.openedFrom;
                if (openedFrom == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("openedFrom");
                    // throwUninitializedPropertyAccessException always throws; the throw null
                    // after it only ends the branch, so openedFrom is set in the code that
                    // follows.
                    throw null;
                }
                String source = fragment.sourceName(openedFrom);
                AnalyticsEvent event = Analytics.createEvent("invite_friends_share_app_tapped");
                event.putParam("source", source);
                event.sendMsEvent();
                // Copies the shared template so fillMailIntent and setComponent never change it for
                // the next tap.
                Intent intent = new Intent(appsAdapter.intent);
                if (item.isEmailApp()) {
                    // Only email apps get the mail fields added; other apps receive the template
                    // as it is.
                    InviteFriendsDialogFragment.Companion.fillMailIntent(intent);
                }
                ActivityInfo activityInfo = item.getInfo().activityInfo;
                // Naming the exact package and activity sends the intent straight to the tapped
                // app.
                intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                // Needed because the copy may be started as a new task from the fragment's
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appsAdapter.fragment.requireActivity().startActivity(intent);
                // Unlike dismiss, dismissAllowingStateLoss does not throw if the fragment's state
                // was already saved, which can happen once the new activity starts.
                appsAdapter.fragment.dismissAllowingStateLoss();
                break;
            }
            default: {
                ShowcaseHintPresenter presenter = (ShowcaseHintPresenter) target;
                ViewCenterPointProvider.AnchorViewProvider provider = (ViewCenterPointProvider.AnchorViewProvider) payload;
                presenter.clickTargetIfHit(provider.getView());
                break;
            }
        }
    }
}
