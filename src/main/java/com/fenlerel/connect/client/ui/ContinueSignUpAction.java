/*
 * Reopens the sign-up flow for the owner dialog. Email mode shows a new mail sign-up dialog. Phone
 * mode shows the phone sign-up dialog with an SMS verification dialog stacked on it for the last
 * entered number.
 */
package com.fenlerel.connect.client.ui;

import androidx.annotation.NonNull;

import app.util.NetworkActionRunner;

import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.office.util.UiUtils;

public final class ContinueSignUpAction implements NetworkActionRunner.NetworkAction
{
	public final boolean phoneMode;
	public final SignInDialog owner;

	public ContinueSignUpAction(@NonNull SignInDialog owner, boolean phoneMode)
	{
		this.owner = owner;
		this.phoneMode = phoneMode;
	}

	@Override
	public void execute() throws Throwable
	{
		if (!phoneMode)
		{
			AuthDialog dialog = new SignUpWithMailDialog(owner.connection, owner, owner.source, false, owner.dismissListener);
			UiUtils.showDialog(dialog);
		}
		else
		{
			SignUpWithPhoneDialog dialog = new SignUpWithPhoneDialog(owner.connection, owner, owner.source, false);
			UiUtils.showDialog(dialog);

			// -1 when no country code was saved, and passed to withCountryCode unchanged.
			int enteredCountryCode = SharedPrefsUtils.getSharedPreferences("lastEnteredData").getInt("enteredCountryCode", -1);
			String enteredPhone = AuthDialog.withCountryCode(enteredCountryCode, AuthDialog.getEnteredPhone());
			AuthDialog smsDialog = new SmsVerificationDialog(owner.connection, dialog, owner.source, enteredPhone);
			UiUtils.showDialog(smsDialog);
		}
	}
}
