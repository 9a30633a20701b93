/*
 * Refreshes the browser after a change in agitation-card state, then runs the onDone callback on
 * every path. The views queued in the browser's pendingCards list are bound to the controller's
 * current card when attached and a card exists. When not attached, those views are hidden instead.
 * In both cases the list is emptied once handled.
 */
package com.fenlerel.files;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.agitation.AgitationCard;
import com.fenlerel.android.ui.ViewUtils;
import app.util2.DialogUtils;
import navigation.Refreshable;

import java.util.ArrayList;

public final class BrowserRefreshRunnable implements Runnable
{
	public final SoldaTraBrowser.RefreshState owner;
	public final boolean attached;
	public final Runnable onDone;

	@Override
	public final void run()
	{
		AgitationCard agitationCard = owner.browser.lannoVioController.getCard();
		if (attached && agitationCard != null)
		{
			//show pending cards
			if (owner.browser.pendingCards.isEmpty())
			{
				owner.browser.notifyContentChanged();
			}
			else
			{
				for (ViewGroup vg : (ArrayList<ViewGroup>) owner.browser.pendingCards)
				{
					owner.browser.lannoVioController.attachCard(vg, true);
					agitationCard.onBindView(vg);
				}

				// Clearing keeps the same views from being attached and bound again on a later
				// run.
				owner.browser.pendingCards.clear();
			}
		}
		else
		{
			// Reached also when attached but the controller has no card; then the queued views
			// stay queued and only the fragment or content is refreshed.
			if (!attached)
			{
				//hide pending cards
				for (ViewGroup vg : (ArrayList<ViewGroup>) owner.browser.pendingCards)
				{
					ViewUtils.hideGone(vg);
				}

				owner.browser.pendingCards.clear();
			}

			Fragment fragment = owner.browser.getCurrentFragment();
			if (fragment instanceof Refreshable)
			{
				((Refreshable)fragment).onRefresh();
			}
			else
			{
				owner.browser.notifyContentChanged();
			}
		}

		DialogUtils.runSafely(onDone);
	}

	public BrowserRefreshRunnable(SoldaTraBrowser.RefreshState owner, boolean attached, Runnable onDone)
	{
		this.owner = owner;
		this.attached = attached;
		this.onDone = onDone;
	}
}
