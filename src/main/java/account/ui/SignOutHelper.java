/*
 * Holds the client and a completion action for a sign-out. The task either issues the request or
 * skips it, and both paths end in onSignOutResult. That method logs a non-null error and then runs
 * the completion action.
 */
package account.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.connect.ConnectLog;
import app.prefs.SessionInfo;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;

public final class SignOutHelper implements SessionInfo {
	public static int signOutCount;
	public AlertDialog dialog;
	/**
	 * The sign-out message for premium users when set (a string resource id above zero).
	 */
	public static int premiumMessageRes;
	public ConnectManager connectClient;
	public Runnable onDone;

	public final Context getContext() {
		return this.connectClient.getLoginActivity();
	}

	/**
	 * The completion action runs whether or not an error arrived; a null code skips only the log
	 * line.
	 */
	public final void onSignOutResult(final ApiErrorCode apiErrorCode) {
		if (apiErrorCode != null) {
			ConnectLog.log("error sign out: ", apiErrorCode);
		}
		if (this.onDone != null) {
			this.onDone.run();
		}
	}

	public SignOutHelper(final ConnectManager connectClient, final Runnable onDone) {
		this.connectClient = connectClient;
		this.onDone = onDone;
	}
}
