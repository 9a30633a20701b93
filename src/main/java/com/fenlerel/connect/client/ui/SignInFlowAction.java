/*
 * Moves the sign-in flow on by posting new dialogs to ExecutorHolder, all built from the screen's
 * ConnectClient and pending email. With signUp set it posts a phone sign-up dialog and then an SMS
 * verification dialog chained to it. Otherwise it posts an email sign-up dialog that keeps the
 * screen's dismiss listener.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.connect.client.utils.NetworkActionRunner;
import com.fenlerel.soldatra.R;

import app.connect.dialogs.LoginBaseDialog;
import app.connect.dialogs.SignInDialog;
import app.connect.dialogs.SignUpEmailDialog;
import app.connect.dialogs.SignUpVerificationSmsDialog;
import app.connect.dialogs.SignUpWithPhoneDialog;

import concurrency.ExecutorHolder;

public class SignInFlowAction implements NetworkActionRunner.NetworkAction {
	public final SignInDialog screen;
	public final boolean signUp;

	public SignInFlowAction(SignInDialog screen, boolean signUp) {
		this.screen = screen;
		this.signUp = signUp;
	}

	@Override
	public void execute() throws Throwable {
		if (signUp) {
			SignInDialog screen2 = screen;
			SignUpWithPhoneDialog signUpDialog = new SignUpWithPhoneDialog(screen2.connectClient, screen2, screen2.pendingEmail, false);
			ExecutorHolder.post(signUpDialog);
			// The number for the SMS step comes from saved preferences, not from the screen:
			// withCountryCode joins the saved country code and saved phone.
			String code = LoginBaseDialog.withCountryCode(LoginBaseDialog.getSavedCountryCode(), LoginBaseDialog.getSavedPhone());

			// Posted after the phone dialog and given that dialog as its parent, with the sign-up
			// title resource.
			ExecutorHolder.post(new SignUpVerificationSmsDialog(screen.connectClient, signUpDialog, screen.pendingEmail, R.string.signup_title, code));
		} else {
			SignInDialog screen2 = screen;
			ExecutorHolder.post(new SignUpEmailDialog(screen2.connectClient, screen2, screen2.pendingEmail, false,
					screen2.dismissListener));
		}
	}
}
