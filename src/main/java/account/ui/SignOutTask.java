/*
 * Runnable that signs out the current user through the client and reports back via an error
 * callback, or finishes at once when no user is signed in.
 */
package account.ui;

import app.connect.login.ProfileNames;
import com.fenlerel.connect.client.connect.ConnectManager;

import java.util.Objects;

public final class SignOutTask implements Runnable {
	public final SignOutHelper signOutHelper;

	@Override
	public final void run() {
		final SignOutHelper signOutHelper = this.signOutHelper;
		// With no user there is nothing to sign out, so a null code is passed straight in, which
		// still runs the helper's completion action.
		if (signOutHelper.connectClient.getUser() != null) {
			final ConnectManager connectClient = signOutHelper.connectClient;
			final SignOutErrorCallback signOutErrorCallback = new SignOutErrorCallback(signOutHelper);
			Objects.requireNonNull(connectClient);
			connectClient.signOut(signOutErrorCallback, null, new ProfileNames(false));
		} else {
			signOutHelper.onSignOutResult(null);
		}
	}

	public SignOutTask(final SignOutHelper signOutHelper) {
		this.signOutHelper = signOutHelper;
	}
}
