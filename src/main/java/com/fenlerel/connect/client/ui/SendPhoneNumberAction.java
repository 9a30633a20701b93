/*
 * Phone password reset. Normalizes and stores the entered number, then shows a
 * ForgotPasswordDialog with a VerificationSmsDialog for that number stacked on it.
 */
package com.fenlerel.connect.client.ui;

import androidx.annotation.NonNull;

import app.util.NetworkActionRunner;

import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.office.util.UiUtils;

public final class SendPhoneNumberAction implements NetworkActionRunner.NetworkAction
{
	public final SignInDialog owner;

	public SendPhoneNumberAction(@NonNull SignInDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void execute() throws Throwable
	{
		String phone = AuthDialog.getEnteredPhone();
		// A number without a leading "+" gets the saved country code, or -1 if none was saved. A
		// number starting with "+" is kept as it is.
		if (!phone.startsWith("+"))
		{
			int code = SharedPrefsUtils.getSharedPreferences("lastEnteredData").getInt("enteredCountryCode", -1);
			phone = AuthDialog.withCountryCode(code, phone);
		}

		// Stored under "enteredPhone" in "lastEnteredData" before either dialog opens.
		SharedPrefsUtils.pushString("lastEnteredData", "enteredPhone", phone);
		ForgotPasswordDialog resetDialog = new ForgotPasswordDialog(owner.connection, owner, owner.source, null);
		UiUtils.showDialog(resetDialog);
		AuthDialog resetSmsDialog = new VerificationSmsDialog(owner.connection, resetDialog, owner.source, phone);
		UiUtils.showDialog(resetSmsDialog);
	}
}
