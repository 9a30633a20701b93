/*
 * Network action that opens the sign-up flow from the sign-in dialog. By email it runs one
 * SignUpEmailDialog. By SMS it runs a phone sign-up dialog and then an SMS verification dialog for
 * the saved country code and phone.
 */
package account.ui;

import app.connect.NetworkActions;
import app.util2.DialogUtils;

public final class SendVerificationAction implements NetworkActions.NetworkAction {

	public final boolean sendSms;
	public final SignInDialog parentFragment;

	public SendVerificationAction(SignInDialog signInDialog, boolean sendSms) {
		this.parentFragment = signInDialog;
		this.sendSms = sendSms;
	}

	@Override
	public final void execute() throws Throwable {
		if (!this.sendSms) {
			SignInDialog dialog = this.parentFragment;
			DialogUtils.runTask(new SignUpEmailDialog(dialog.connectClient, dialog, dialog.pendingAccount, false, dialog.bindingHelper));
			return;
		}
		SignInDialog dialog = this.parentFragment;
		SignUpWithPhoneDialog phoneDialog = new SignUpWithPhoneDialog(dialog.connectClient, dialog, dialog.pendingAccount, false);
		DialogUtils.runTask(phoneDialog);
		String withCountryCode = SignUpDialog.withCountryCode(SignUpDialog.getSavedCountryCode(), SignUpDialog.getSavedPhone());
		SignInDialog owner = this.parentFragment;
		// Order matters: the phone dialog runs first and is then passed as the parent of the
		// verification dialog.
		DialogUtils.runTask(new SignUpSmsVerificationDialog(owner.connectClient, phoneDialog, owner.pendingAccount, withCountryCode));
	}
}
