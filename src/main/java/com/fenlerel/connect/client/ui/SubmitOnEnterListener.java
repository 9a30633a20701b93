/*
 * Listens on the password field and submits the email sign-in dialog on the Enter key or the IME
 * Done action.
 */
package com.fenlerel.connect.client.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SubmitOnEnterListener implements TextView.OnEditorActionListener
{
	public final EmailSignInDialog dialog;

	public SubmitOnEnterListener(final EmailSignInDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
	{
		// Key-up events are ignored, so one Enter press submits once, on key-down. Other keys fall
		// through to the actionId check.
		if (event != null)
		{
			// Interprets Enter Key Down as our doneAction

			if (event.getAction() == KeyEvent.ACTION_UP)
				return false;

			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			{
				dialog.submit();
				return true;
			}
		}

		// Covers soft keyboards that deliver no key event, and key-downs other than Enter.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			dialog.submit();
			return true;
		}

		return false;
	}
}
