/*
 * Handles the server reply to a password change. On success it passes the new password to the
 * credential prompt and, once the change receiver has been created, broadcasts the change to apps
 * that hold the accounts permission. A wrong old password gets its own message, and other errors
 * are shown unless already handled.
 */
package account.ui;

import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.auth.PasswordChangeReceiver;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import app.remote.ApiResult;
import app.remote.ErrorCallback;

public final class PasswordChangeCallback implements ErrorCallback {

	public final ChangePasswordDialog owner;
	public final String password;

	public PasswordChangeCallback(ChangePasswordDialog changePasswordDialog, String password) {
		this.owner = changePasswordDialog;
		this.password = password;
	}

	@Override
	public final void onResult(ApiException apiException, boolean handled) {
		ChangePasswordDialog changePasswordDialog = this.owner;
		String password = this.password;
		ApiErrorCode errorCode = ApiResult.toErrorCode(apiException);
		changePasswordDialog.getClass();
		if (errorCode == null) {
			// Success is a null error code; the account id and the new password go to the prompt
			// before the broadcast.
			changePasswordDialog.showCredentialPrompt(changePasswordDialog.connectClient.getAccountId(), password);
			// notify the other apps only once the receiver has been set up
			if (PasswordChangeReceiver.receiverLazy.isInitialized()) {
				// With FLAG_EXCLUDE_STOPPED_PACKAGES stopped apps do not receive it. The
				// extra carries the token keys.
				Intent intent = new Intent("com.fenlerel.connect.client.auth.FENLEREL_PASSWORD_CHANGED")
						.putExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS", AccountManagerUtilsKt.getTokenKeys())
						.setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
				// Passing the permission limits delivery to receivers that hold the accounts
				// permission.
				BaseApplication.get().sendBroadcast(intent, "com.fenlerel.connect.client.auth.permission.ACCOUNTS");
			}
		} else if (errorCode == ApiErrorCode.passwordDoesNotMatch) {
			changePasswordDialog.showMessageRes(R.string.error_password_mismatch);
		} else if (!handled) {
			changePasswordDialog.showApiError(errorCode);
		}
	}
}
