package app.core;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.soldatra.R;

import java.util.Objects;

import account.ui.SignInDialog;
import account.ui.SlideUpSignInDialog;
import app.browser.vault.EntryViewHolder;
import app.chat.ChatPropertiesDialog;
import app.network.NetworkUtils;
import navigation.BrowserView;

/**
 * One listener serves several targets. actionId decides how target is cast, so a mismatched pair
 * throws ClassCastException.
 */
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
			case 0 :
				( ( EntryViewHolder ) this.target ).onClick(view );
				return;
			case 1 :
				SignInDialog signInDialog = ( SlideUpSignInDialog ) this.target;
				final int defaultMode = SlideUpSignInDialog.defaultMode;
				signInDialog.getClass();
				// The listener is detached first so that a repeated tap cannot trigger back again.
				view.setOnClickListener(null);
				signInDialog.onBackPressed();
				return;
			case 2 :
				final PreferencesFragment.MyDialogPreference myDialogPreference = ( PreferencesFragment.MyDialogPreference ) this.target;
				// The shortcut opens only when the hosting activity is a BrowserView.
				if ( myDialogPreference.owner.getActivity() instanceof BrowserView)
				{
					myDialogPreference.owner.openShortcut();
				}
				return;
			// Every id other than 0, 1 and 2 lands here and expects a ChatPropertiesDialog.
			default :
				ChatPropertiesDialog chatPropertiesDialog = ( ChatPropertiesDialog ) this.target;
				int defaultFlags = ChatPropertiesDialog.defaultFlags;
				Objects.requireNonNull( chatPropertiesDialog );
				if ( NetworkUtils.isNetworkOnline() )
				{
					BaseApplication.getLoginInstance().refreshGroupInfo( chatPropertiesDialog.groupId, chatPropertiesDialog.photoMissing );
					return;
				}
				Context activity = chatPropertiesDialog.activity;
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText( activity, R.string.error_no_network_short, 0 ).show();
		}
 	}
}
