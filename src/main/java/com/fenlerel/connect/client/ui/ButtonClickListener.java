package com.fenlerel.connect.client.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import app.dialog.ConfirmDialog;

/**
 * Shared click handler whose casts of dialog and data depend on kind.
 */
public final class ButtonClickListener implements View.OnClickListener
{
	public final int kind;
	public final AppCompatDialog dialog;
	public final Object data;

	public ButtonClickListener(final AppCompatDialog dialog, final Object data, final int kind)
	{
		this.kind = kind;
		this.dialog = dialog;
		this.data = data;
	}

	@Override
	public void onClick(final View view)
	{
		// 0: open sign up from the sign-in dialog; otherwise: negative button of a confirm dialog
		switch (kind)
		{
		case 0:
			// Kind 0 needs a EmailSignInDialog as dialog and a String email as data, or the casts
			// throw ClassCastException.
			EmailSignInDialog dlg = (EmailSignInDialog) dialog;
			AuthDialog.openSignUpDialog(dlg, null, (String) data);
			break;

		// Any other kind needs both dialog and data to be ConfirmDialog instances.
		default:
			((ConfirmDialog) dialog).onClick((ConfirmDialog) data, DialogInterface.BUTTON_NEGATIVE);
			break;
		}
	}
}
