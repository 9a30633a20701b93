/*
 * Network action that starts sign-in through the provider stored in the connection's extras under
 * connectId. The request is logged first, and the result goes to a new LoginResultCallback of the
 * sign-in dialog.
 */
package account.ui;

import com.fenlerel.connect.client.connect.ConnectManager;

import java.util.Objects;

import app.connect.login.SignInProvider;
import app.connect.ConnectLog;
import app.connect.NetworkActions;

public final class RequestConnectAction implements NetworkActions.NetworkAction {
	public final SignInDialog parentFragment;
	public final long connectId;

	public RequestConnectAction(SignInDialog signInDialog, long connectId) {
		this.parentFragment = signInDialog;
		this.connectId = connectId;
	}

	@Override
	public final void execute() throws Throwable {
		SignInDialog dialog = this.parentFragment;
		ConnectManager connectManager = dialog.connectClient;
		long connectId = this.connectId;
		SignInDialog.LoginResultCallback callback = dialog.new LoginResultCallback();
		Objects.requireNonNull(connectManager);
		ConnectLog.log("requestConnect", connectId);
		((SignInProvider) connectManager.extras.get(connectId)).signIn(callback);
	}
}
