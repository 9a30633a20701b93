/*
 * Click handler for the manage-account button. Inside the network-action runner, it disables the
 * button and starts the MYACCOUNT login redirect from the current activity. A MonetizationCallback
 * bound to the settings dialog receives the outcome.
 */
package account.ui;

import android.view.View;

import app.connect.NetworkActions;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;

public final class MyAccountClickListener implements View.OnClickListener {

    public MyAccountClickListener(AccountSettingsDialog owner) {
        this.owner = owner;
    }

    public final AccountSettingsDialog owner;

    @Override
    public final void onClick(View v) {
        NetworkActions.runNetworkAction(owner.getConnectActivity(), new NetworkActions.NetworkAction() {
            @Override
            public void execute() throws Throwable {
                owner.manageAccountButton.setEnabled(false);
                BaseApplication.getLoginInstance().startLoginRedirect(BaseApplication.get().requireCurrentActivity(), ILogin.LoginRedirectType.MYACCOUNT, new MonetizationCallback(owner));
            }
        });
    }
}
