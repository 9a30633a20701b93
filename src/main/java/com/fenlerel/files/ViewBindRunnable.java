/*
 * Applies a change in premium-card visibility to the browser's pending card containers, then
 * refreshes the shown content and posts the given callback.
 */
package com.fenlerel.files;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.ViewUtils;

import agitation.AgitationCardBinder;

import concurrent.ExecutorHolder;

import lists.RefreshableFragment;

public class ViewBindRunnable implements Runnable {
    public final SoldaTraBrowser.LannoVioCallback owner;
    public final boolean visible;
    public final Runnable callback;

    public ViewBindRunnable(SoldaTraBrowser.LannoVioCallback owner, boolean visible, Runnable callback) {
        this.owner = owner;
        this.visible = visible;
        this.callback = callback;
    }

    @Override
    public void run() {
        AgitationCardBinder binder = owner.browser.lannoVio.getCardBinder();
        // Visible with a binder: pending containers are bound and cleared, or, when none are
        // pending, the content is refreshed instead.
        if (visible && binder != null) {
            if (owner.browser.goPremiumCards.isEmpty()) {
                owner.browser.notifyContentChanged();
            } else {
                for (ViewGroup goPremiumContainer : owner.browser.goPremiumCards) {
                    owner.browser.lannoVio.bindContainer(goPremiumContainer, true);
                    binder.onBindView(goPremiumContainer);
                }
                owner.browser.goPremiumCards.clear();
            }
        } else {
            // When visible but no binder exists, pending containers are kept for a later bind;
            // when not visible, they are hidden and dropped.
            if (!visible) {
                for (ViewGroup goPremiumContainer : owner.browser.goPremiumCards) {
                    ViewUtils.hide(goPremiumContainer);
                }

                owner.browser.goPremiumCards.clear();
            }

            // A RefreshableFragment reloads itself; any other fragment falls back to the
            // browser-wide content change notice.
            Fragment fm = owner.browser.getCurrentFragment();
            if (fm instanceof RefreshableFragment) {
                ((RefreshableFragment) fm).refresh();
            } else {
                owner.browser.notifyContentChanged();
            }
        }

        // Posted in every branch, after the view work above.
        ExecutorHolder.post(callback);
    }
}
