/*
 * Forwards a view click to one of three targets chosen by the actionId fixed at construction. The
 * stored target is cast to the type that id expects, so a mismatched pair throws
 * ClassCastException on the first click.
 */
package app.core;

import android.view.View;

import com.fenlerel.libfilemng.PreferencesFragment;

import account.ui.SignInDialog;
import account.ui.SlideUpSignInDialog;
import app.browser.vault.EntryViewHolder;
import navigation.BrowserView;

public final class ActionClickListener implements View.OnClickListener
{
	public final int actionId;
	public final Object target;

	public ActionClickListener(Object target, int actionId)
	{
		this.actionId = actionId;
		this.target = target;
	}

	@Override
	public final void onClick(View view)
	{
		switch ( this.actionId )
		{
			// Id 0 passes the click and its view to the entry holder's own handler.
			case 0 :
				( ( EntryViewHolder ) this.target ).onClick(view );
				return;
			case 1 :
				SignInDialog signInDialog = ( SlideUpSignInDialog ) this.target;
				final int defaultMode = SlideUpSignInDialog.defaultMode;
				signInDialog.getClass();
				// Id 1 clears this view's listener before closing, so a second tap cannot run the
				// close again.
				view.setOnClickListener(null);
				signInDialog.onBackPressed();
				return;
			case 2 :
				final PreferencesFragment.MyDialogPreference myDialogPreference = ( PreferencesFragment.MyDialogPreference ) this.target;
				// Id 2 opens the shortcut only when the owning fragment sits in a BrowserView
				// activity; otherwise the click does nothing.
				if ( myDialogPreference.owner.getActivity() instanceof BrowserView)
				{
					myDialogPreference.owner.openShortcut();
				}
				return;
			// Any other id does nothing. (Another version's chat-properties refresh, which nothing in
			// this build sets up, is not here.)
			default :
				return;
		}
 	}
}
