/*
 * Runs one of several deferred actions on two captured objects, chosen by kind: delivering an API
 * token, handing a chat invite to the file browser, opening an account as a shortcut, or, for
 * other kinds, choosing at launch between the premium screen and dismissal. Each case casts first
 * and second to its own types, so creators must pair kind and objects to match.
 */
package com.facebook;

import app.accounts.ActivityResumeDismisser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.registration2.LicenseManager;

import app.premium2.GoPremiumActivity;

import java.util.Objects;

import navigation.ShortcutNavigator;

import app.remote.ApiResult;

/**
 * Runnable that performs one of several unrelated actions, selected by {@code kind},
 * on the two captured objects.
 */
public final class h_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public h_2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kinds 2 to 4 have their own case; any other kind runs the default branch, which expects
        // an Activity and an `ActivityResumeDismisser`.
        switch (this.kind) {
            case 2:
                ((ConnectManager.ApiTokenCallback) this.first).onResult(new ApiResult<>((ApiToken) this.second));
                return;
            case 3:
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) this.first;
                Pair pair = (Pair) this.second;
                Objects.requireNonNull(fileBrowserActivity);
                // The Pair's first and second must both be Strings and are passed in that order.
                fileBrowserActivity.handleChatInvite((String) pair.first, (String) pair.second);
                return;
            case 4:
                DirectoryChooserFragment directoryChooserFragment = (DirectoryChooserFragment) this.first;
                BaseAccount baseAccount = (BaseAccount) this.second;
                Objects.requireNonNull(directoryChooserFragment);
                Bundle bundle = new Bundle();
                // The xargs-shortcut flag travels in the extra bundle given to ShortcutNavigator
                // along with the account's URI.
                bundle.putBoolean("xargs-shortcut", true);
                ShortcutNavigator.openUri(directoryChooserFragment, baseAccount.toUri(), null, bundle);
                return;
            default:
                // f_2.onDismissed creates this with kind 5 once the license is ready, which lands
                // here.
                Activity activity = (Activity) this.first;
                ActivityResumeDismisser activityResumeDismisser = (ActivityResumeDismisser) this.second;
                // Premium is offered only when the license provider allows an upgrade and the user
                // is logged in; in that case the dismisser is not dismissed.
                if (LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium() && BaseApplication.getLoginInstance().isLoggedIn()) {
                    PremiumScreenShown premiumScreenShown = new PremiumScreenShown();
                    premiumScreenShown.setSource(PremiumTracking.Source.AUTO_ON_APP_LAUNCH);
                    GoPremiumActivity.startGoPremium(activity, premiumScreenShown);
                    return;
                }
                activityResumeDismisser.dismiss();
                return;
        }
    }
}
