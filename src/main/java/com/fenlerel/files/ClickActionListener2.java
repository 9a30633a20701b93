/*
 * Click listener serving two unrelated cases picked by actionType, with the three Object fields
 * cast differently in each. Type 0 treats target as the browser and the arguments as two URIs, and
 * navigates to that shortcut with a bundle requesting highlighting. Any other type treats them as
 * the vault login dialog, its password field and an animation, and plays the animation when
 * unlocking fails.
 */
package com.fenlerel.files;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import navigation.ShortcutNavigator;

public final class ClickActionListener2 implements View.OnClickListener
{
	public final int actionType;
	public final Object target;
	public final Object firstArg;
	public final Object secondArg;

	@Override
	public final void onClick(View view)
	{
		switch (actionType)
		{
			case 0:
			{
				SoldaTraBrowser browser = (SoldaTraBrowser) target;
				Uri uri = (Uri) firstArg;
				Uri root = (Uri) secondArg;
				Bundle bundle = new Bundle();
				bundle.putBoolean("highlightWhenScrolledTo", true);
				bundle.putBoolean("xargs-shortcut", true);
				ShortcutNavigator.navigate(browser, uri, root, bundle);
				break;
			}
			default:
				VaultLoginFullScreenDialog dialog = (VaultLoginFullScreenDialog) target;
				EditText password = (EditText) firstArg;
				Animation animation = (Animation) secondArg;

				// wrong password: play the animation and reset the check box
				if (!dialog.tryUnlock(password.getText().toString()))
				{
					dialog.passwordContainer.startAnimation(animation);
					dialog.checkBox.setChecked(false);
				}
		}
	}

	/**
	 * The int comes last, while the three objects fill target, firstArg and secondArg in that
	 * order.
	 */
	public ClickActionListener2(Object obj1, Object obj2, Object obj3, int i)
	{
		actionType = i;
		target = obj1;
		firstArg = obj2;
		secondArg = obj3;
	}
}
