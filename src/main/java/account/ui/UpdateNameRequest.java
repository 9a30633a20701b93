/*
 * Network action that sends the new display name through the current user's API. It wraps the call
 * in a wait dialog on the settings dialog's context and dispatches the outcome to an
 * UpdateNameCallback carrying the same name.
 */
package account.ui;

import app.connect.NetworkActions;
import app.connect.WaitDialogWrapper;
import connectcore.ConnectUser;
import app.remote.ApiCall;

public final class UpdateNameRequest implements NetworkActions.NetworkAction {

    public UpdateNameRequest(AccountSettingsDialog dialog, String name) {
        this.dialog = dialog;
        this.name = name;
    }

    public final AccountSettingsDialog dialog;
    public final String name;

    @Override
    public final void execute() throws Throwable {
        ConnectUser x = dialog.connectClient.getUser();
        ApiCall call = x.makeCall(x.getApi().updateName(name));
        WaitDialogWrapper.wrap(dialog.getContext(), call).dispatch(new UpdateNameCallback(dialog, name));
    }
}
