/*
 * Network action that sends one of two password calls for an email: the reset request when isReset
 * is true, otherwise the resend. In both cases the service method is invoked first and the call is
 * then taken from the client. The call runs behind a wait dialog on the login activity. The
 * outcome goes to an ErrorCallback, which forwards it to the dialog's handleResetError.
 */
package account.ui;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Auth;

import app.connect.ConnectLog;
import app.connect.NetworkActions;
import app.connect.WaitDialogWrapper;
import app.remote.ApiCall;
import app.remote.ApiClient;

public final class PasswordResetRequest implements NetworkActions.NetworkAction {

    public PasswordResetRequest(SignUpDialog dialog, String email, boolean isReset) {
        this.dialog = dialog;
        this.email = email;
        this.isReset = isReset;
    }

    public final SignUpDialog dialog;
    public final String email;
    public final boolean isReset;

    @Override
    public final void execute() throws Throwable {
        ErrorCallback callback = new ErrorCallback(dialog, email);
        if (isReset) {
            ConnectManager connectManager = dialog.connectClient;
            ConnectLog.log("requestResetPassword");
            ApiClient client = connectManager.createRequest();
            // The proxy call's return value is not used. The request is taken from
            // client.createCall() afterwards.
            client.getService(Auth.class).resetPasswordRequest(email);
            ApiCall call = client.createCall();
            WaitDialogWrapper.wrap(connectManager.getLoginActivity(), call).execute(callback);
        } else {
            ConnectManager connectManager = dialog.connectClient;
            ConnectLog.log("resendPassword");
            ApiClient client = connectManager.createRequest();
            // The same pattern applies here: the call is taken from the client after the service
            // method runs.
            client.getService(Auth.class).resetPassword(email);
            ApiCall call = client.createCall();
            WaitDialogWrapper.wrap(connectManager.getLoginActivity(), call).execute(callback);
        }
    }
}
