/*
 * Maps the error from a sign-in request to what the owning sign-in dialog shows. A null code
 * reopens the credential prompt with the stored email and name, and known codes get a specific
 * message. An unvalidated identity opens a resend-validation dialog, and a missing account or
 * identity offers a sign-up action. The email and name are fixed at construction and read on every
 * result.
 */
package account.ui;

import app.remote.ApiResult;
import app.remote.ErrorCallback;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import java.util.Objects;

public final class AccountErrorHandler implements ErrorCallback {
	public final SignInCustomDialog owner;
	public final String email;
	public final String name;

	@Override
	public final void onResult(final ApiException exception, final boolean b) {
		final SignInCustomDialog signInCustomDialog = this.owner;
		final String s = this.email;
		final String s2 = this.name;
		// The exception is reduced to an error code first, and a null code leads straight back to
		// the credential prompt.
		final ApiErrorCode errorCode = ApiResult.toErrorCode(exception);
		Objects.requireNonNull(signInCustomDialog);
		if (errorCode == null) {
			signInCustomDialog.showCredentialPrompt(s, s2);
		} else if (errorCode.in(ApiErrorCode.passwordDoesNotMatch)) {
			signInCustomDialog.showMessageRes(R.string.error_password_mismatch);
		} else if (errorCode.in(ApiErrorCode.phoneWrongCountryCode) || errorCode == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
			signInCustomDialog.showMessageRes(R.string.invalid_country_code_msg);
		} else if (errorCode.in(ApiErrorCode.lockedOutAfterFailedSignIns)) {
			signInCustomDialog.showMessageRes(R.string.locked_account_after_failed_sing_ins);
		} else if (errorCode.in(ApiErrorCode.identityNotValidatedYet)) {
			new ResendValidationHelper(signInCustomDialog.connectClient, signInCustomDialog.getContext(), signInCustomDialog).showUnvalidatedAccountDialog(s);
		} else if (errorCode.in(ApiErrorCode.accountNotFound, ApiErrorCode.identityNotFound)) {
			signInCustomDialog.showMessageWithAction(R.string.error_account_not_exist, R.string.signup_button, new SignUpRunnable(signInCustomDialog, s, signInCustomDialog.email));
		} else if (!b) {
			signInCustomDialog.showApiError(errorCode);
		}
	}

	public AccountErrorHandler(final SignInCustomDialog owner, final String email, final String name) {
		this.owner = owner;
		this.email = email;
		this.name = name;
	}
}
