/*
 * Handles the email sign-in result. A null error code counts as success and submits the
 * credentials. Known codes map to a message, a verification prompt or an offer to create an
 * account. Any other code shows an error only when it is not a connection error.
 */
package com.fenlerel.connect.client.ui;

import android.content.Context;

import app.connect.Action;
import app.connect.Result;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

public final class SignUpErrorCallback implements Action
{
	public final EmailSignInDialog dialog;
	public final String email;
	public final String password;

	public SignUpErrorCallback(EmailSignInDialog dlg, String email, String password)
	{
		dialog = dlg;
		this.email = email;
		this.password = password;
	}

	@Override
	public void onResult(ApiException e, boolean connectionError)
	{
		ApiErrorCode errorCode = Result.getErrorCode(e);

		if (errorCode == null)
		{
			dialog.submitCredentials(email, password);
		}
		else if (errorCode.in(ApiErrorCode.passwordDoesNotMatch))
		{
			dialog.showMessage(R.string.mess_icorrect_credentials2);
		}
		else if (errorCode.in(ApiErrorCode.phoneWrongCountryCode) || errorCode == ApiErrorCode.phoneMissingCodeOrWrongFormat)
		{
			dialog.showMessage(R.string.enter_valid_number);
		}
		else if (errorCode.in(ApiErrorCode.lockedOutAfterFailedSignIns))
		{
			dialog.showMessage(R.string.acc_locked_msg);
		}
		else if (errorCode.in(ApiErrorCode.identityNotValidatedYet))
		{
			Context c = dialog.getContext();
			EmailVerificationHelper dlg = new EmailVerificationHelper(dialog.connection, c, dialog);
			dlg.showVerificationPrompt(email);
		}
		else if (errorCode.in(ApiErrorCode.accountNotFound, ApiErrorCode.identityNotFound))
		{
			// The alert's create-account button runs AccountNotFoundHandler with the typed email
			// and the dialog's lastEmail.
			AccountNotFoundHandler handler = new AccountNotFoundHandler(dialog, email, dialog.lastEmail);
			String msg = dialog.getContext().getString(R.string.account_not_found);
			BaseDialog.showAlert(dialog.getContext(), 0, msg, R.string.create_new_account, handler, dialog.getContext().getString(R.string.cancel));
		}
		else
		{
			// Connection errors show nothing here.
			if (!connectionError)
			{
				dialog.showError(errorCode);
			}
		}

	}
}
