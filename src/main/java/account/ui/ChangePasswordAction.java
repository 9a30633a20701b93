/*
 * Network action that sends a password change request for the current user behind a wait dialog.
 * The result goes to PasswordChangeCallback, which gets the new password so it can pass it to the
 * credential prompt. ChangePasswordDialog.submitPasswordChange queues it only after its field
 * checks pass.
 */
package account.ui;

import app.connect.NetworkActions;
import app.connect.WaitDialogWrapper;
import connectcore.ConnectUser;

public final class ChangePasswordAction implements NetworkActions.NetworkAction {

	public final String oldPassword;
	public final ChangePasswordDialog owner;
	public final String newPassword;

	public ChangePasswordAction(ChangePasswordDialog changePasswordDialog, String oldPassword, String newPassword) {
		this.owner = changePasswordDialog;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public final void execute() throws Throwable {
		ChangePasswordDialog changePasswordDialog = this.owner;
		String oldPassword = this.oldPassword;
		String newPassword = this.newPassword;
		ConnectUser user2 = changePasswordDialog.connectClient.getUser();
		WaitDialogWrapper.wrap(changePasswordDialog.getContext(), user2.makeCall(user2.getApi().changePassword(oldPassword, newPassword))).execute(new PasswordChangeCallback(changePasswordDialog, newPassword));
	}
}
