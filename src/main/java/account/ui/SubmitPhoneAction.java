/*
 * Network action for password recovery by phone. It makes sure the saved phone carries a country
 * code and saves it back, then runs a ForgotPasswordDialog and an SMS dialog for that number on
 * top of it.
 */
package account.ui;

import app.connect.NetworkActions;
import app.util2.DialogUtils;

public final class SubmitPhoneAction implements NetworkActions.NetworkAction {

	public final SignInDialog parentFragment;

	public SubmitPhoneAction(SignInDialog signInDialog) {
		this.parentFragment = signInDialog;
	}

	@Override
	public final void execute() throws Throwable {
		String savedPhone = SignUpDialog.getSavedPhone();
		String prefix = "+";
		// Numbers that already start with "+" are kept as they are; others get the saved country
		// code.
		if (!savedPhone.startsWith(prefix)) {
			savedPhone = SignUpDialog.withCountryCode(SignUpDialog.getSavedCountryCode(), savedPhone);
		}

		// Saved back so that later steps read the number with its country code.
		SignUpDialog.savePhone(savedPhone);
		SignInDialog dialog = this.parentFragment;
		ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(dialog.connectClient, dialog, dialog.pendingAccount, null);
		DialogUtils.runTask(forgotPasswordDialog);
		SignInDialog owner = this.parentFragment;
		DialogUtils.runTask(new ForgotPasswordSmsDialog(owner.connectClient, forgotPasswordDialog, owner.pendingAccount, savedPhone));
	}
}
