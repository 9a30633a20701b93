/*
 * Runs from EmailSignInDialog.submit. It reads email and password from the dialog, stores the
 * email in the "DialogSignUpWithEmail" personal preferences, then signs in with
 * SignUpErrorCallback handling the result.
 */
package com.fenlerel.connect.client.ui;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.util.NetworkActionRunner;

import com.fenlerel.content.SharedPrefsUtils;

public final class EmailSignUpAction implements NetworkActionRunner.NetworkAction
{
	public final EmailSignInDialog dialog;

	public EmailSignUpAction(EmailSignInDialog dlg)
	{
		dialog = dlg;
	}

	@Override
	public void execute() throws Throwable
	{
		final String email = ((TextView) dialog.findViewById(R.id.username)).getText().toString();
		final String password = ((TextView) dialog.findViewById(R.id.password)).getText().toString();

		SharedPreferences prefs = SharedPrefsUtils.getPersonalSharedPreferences("DialogSignUpWithEmail");
		SharedPrefsUtils.putString(prefs, "email", email);

		SignUpErrorCallback cb = new SignUpErrorCallback(dialog, email, password);
		// The dialog's lastEmail is passed along with the credentials.
		dialog.connection.signIn(email, password, cb, dialog.lastEmail);
	}
}
