/*
 * Forwards the outcome of a sign-out request to the helper as an error code, and the helper logs
 * it before running its completion action.
 */
package account.ui;

import app.remote.ApiResult;
import app.remote.ErrorCallback;
import com.fenlerel.connect.common.io.ApiException;

public final class SignOutErrorCallback implements ErrorCallback {
	public final SignOutHelper signOutHelper;

	@Override
	public final void onResult(final ApiException exception, final boolean b) {
		// The flag is ignored, so every result reaches the helper.
		this.signOutHelper.onSignOutResult(ApiResult.toErrorCode(exception));
	}

	public SignOutErrorCallback(final SignOutHelper signOutHelper) {
		this.signOutHelper = signOutHelper;
	}
}
