/*
 * Dismiss listener that finishes the login activity when the connection has no user and the
 * network is available; otherwise the dismissal has no further effect.
 */
package account.ui;

import android.content.DialogInterface;

import com.fenlerel.connect.client.connect.ConnectManager;

import java.util.concurrent.ExecutorService;

import app.connect.NetworkActions;
import app.util2.DialogUtils;

public final class LogoutOnDismissListener implements DialogInterface.OnDismissListener {

	public final ConnectManager connection;

	public LogoutOnDismissListener(ConnectManager connectManager) {
		this.connection = connectManager;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		if (!this.connection.hasUser()) {
			ExecutorService executor = DialogUtils.executor;
			if (NetworkActions.isNetworkAvailable()) {
				// Any exception while finishing is printed and swallowed, so the dismissal itself
				// does not fail.
				try {
					this.connection.getLoginActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
