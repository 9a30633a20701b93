/*
 * Runnable with two behaviours chosen by actionType, casting its four Object fields differently in
 * each. Type 0 shows a snackbar on the browser with the given message, action label and click
 * listener. Any other type builds a share intent from the given send intent and shows the
 * share-options bottom sheet in the given activity.
 */
package com.fenlerel.files;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.office.chat.fragment.OfficeShareFragment;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

public final class ShareActionRunnable implements Runnable
{
	public final int actionType;
	public final Object target;
	public final Object first;
	public final Object second;
	public final Object third;

	@Override
	public final void run()
	{
		switch (actionType)
		{
			case 0:
			{
				SoldaTraBrowser browser = (SoldaTraBrowser) this.target;
				CharSequence message = (CharSequence) this.first;
				CharSequence action = (CharSequence) this.second;
				View.OnClickListener listener = (View.OnClickListener) this.third;
				Snackbar snackbar = browser.makeSnackbar(message);
				snackbar.setAction(action, listener);
				com.android.billingclient.api.p_2.x(snackbar);
				com.android.billingclient.api.p_2.u(snackbar);
				// show comes last, so the action set above is already attached when the snackbar
				// appears.
				snackbar.show();
				break;
			}
			default:
			{
				Intent sendIntent = (Intent) target;
				FragmentActivity activity = (FragmentActivity) first;
				ShareArgs args = (ShareArgs) second;
				PrivoViaManager privoViaManager = (PrivoViaManager) third;

				// The built intent, not sendIntent, is what the picker receives; args.isDir is
				// passed through to createShareIntent.
				Intent intent = OfficeShareFragment.createShareIntent(sendIntent, activity, null, args.isDir);
				ShareOptionsBottomPickerDialogFragment shareOptionsBottomPickerDialogFragment = new ShareOptionsBottomPickerDialogFragment(intent, privoViaManager);
				// The tag lets the fragment manager find this sheet again later.
				shareOptionsBottomPickerDialogFragment.show(activity.getSupportFragmentManager(), "share_options_bottom_sheet_tag");
				break;
			}
		}
	}

	/**
	 * Objects arrive in field order target, first, second, third, with the action type as the last
	 * argument.
	 */
	public ShareActionRunnable(Object obj1, Object obj2, Object obj3, Object obj4, int i)
	{
		actionType = i;
		target = obj1;
		first = obj2;
		second = obj3;
		third = obj4;
	}
}
